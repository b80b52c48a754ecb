/*
 * Binds a JSON array of address records to list rows, each showing the recipient, phone, address
 * text and a read-only default-address checkbox. getView reads five fields from the record at a
 * position and writes them into child views that are looked up once per inflated row and kept in a
 * ViewHolder tag. It also sets two click handlers on every bind. The edit handler starts
 * EditAddressActivity with those five values as extras. The delete handler asks an
 * AddressEditAndDelPresenter to delete by address id and user id, drops the row locally unless it
 * is the default, and refreshes the list.
 */
package com.fenvavia.batougongyi.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fenvavia.batougongyi.R;
import com.fenvavia.batougongyi.presenters.presenter_impl.AddressEditAndDelPresenter;
import com.fenvavia.batougongyi.view.activity.EditAddressActivity;

public class AddressManagerAdapter extends BaseAdapter{

    private Context context;
    /**
     * Each element must be a JSONObject, since getView casts it. The delete handler removes rows
     * from this same array object, so the caller's reference sees the change.
     */
    private JSONArray addressList;
    /**
     * Passed together with the address id to the presenter's delete call.
     */
    private String userId;

    public AddressManagerAdapter(Context context, JSONArray addressList, String userId){
        this.context = context;
        this.addressList = addressList;
        this.userId = userId;
    }


    @Override
    public int getCount() {
        // The count follows the array's current size, so one removal followed by
        // notifyDataSetChanged shrinks the list by one row.
        return addressList.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the position itself rather than the record; code that needs the data must read
        // the array.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {

        ViewHolder viewHolder;

        // Child views are inflated and looked up only for a fresh row; a recycled row reuses the
        // holder stored in its tag.
        if (view==null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.person_address_lv_item,null);
            viewHolder.name = (TextView) view.findViewById(R.id.person_lv_item_name);
            viewHolder.phone = (TextView) view.findViewById(R.id.person_lv_item_phone);
            viewHolder.address = (TextView) view.findViewById(R.id.person_lv_item_address);
            viewHolder.defaultAddress = view.findViewById(R.id.person_lv_item_default);
            viewHolder.editAddress = view.findViewById(R.id.person_lv_item_edit);
            viewHolder.deleteAddress = view.findViewById(R.id.person_lv_item_delete);
            viewHolder.editLl = view.findViewById(R.id.person_lv_item_edit_ll);
            viewHolder.delLl = view.findViewById(R.id.person_lv_item_delete_ll);
            view.setTag(viewHolder);
        }else {
            viewHolder = (ViewHolder) view.getTag();
        }

        /**
         * AddressEditAndDelPresenter()的构造方法传入上下文
         */
        final AddressEditAndDelPresenter presenter = new AddressEditAndDelPresenter(context);

        // The values are captured as finals so the two listeners, which are replaced on every
        // bind, act on this position's record. getIntValue yields a primitive, while getInteger
        // can give null.
        final int addressId = ((JSONObject) addressList.get(position)).getIntValue("addressId");
        final String addressUser = ((JSONObject) addressList.get(position)).getString("addressUser");
        final String addressPhone = ((JSONObject) addressList.get(position)).getString("addressPhone");
        final String addressName = ((JSONObject) addressList.get(position)).getString("addressName");
        final Integer addressDefault = ((JSONObject) addressList.get(position)).getInteger("addressDefault");

        viewHolder.editLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The edit screen receives the record's fields under the same key names the JSON
                // uses.
                Intent intent = new Intent(context,EditAddressActivity.class);
                intent.putExtra("addressId",addressId);
                intent.putExtra("addressUser",addressUser);
                intent.putExtra("addressPhone",addressPhone);
                intent.putExtra("addressName",addressName);
                intent.putExtra("addressDefault",addressDefault);
                context.startActivity(intent);
            }
        });

        viewHolder.delLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The presenter is asked to delete on every tap. Only rows whose addressDefault is
                // not 1 are removed locally, so a default address stays in the list.
                presenter.delAddress(addressId,userId);
                if (addressDefault != 1) {
                    // After the refresh every row is rebound with new indices. For example,
                    // deleting row 2 of 5 leaves 4 rows, and the old row 3 is rebound as row 2.
                    addressList.remove(position);
                }
                AddressManagerAdapter.this.notifyDataSetChanged();
            }
        });

        viewHolder.name.setText(addressUser);
        viewHolder.phone.setText(addressPhone);
        viewHolder.address.setText(addressName);
        // The checkbox only displays the default flag; turning off clicks keeps taps from toggling
        // it.
        viewHolder.defaultAddress.setClickable(false);
        // Both branches set the state explicitly, because a recycled row can still carry the
        // previous record's checked state.
        if (addressDefault == 1) {
            viewHolder.defaultAddress.setChecked(true);
        }else {
            viewHolder.defaultAddress.setChecked(false);
        }

        return view;
    }

    /**
     * Caches one row's child views and is stored as the row's tag. The click listeners go on the
     * enclosing layouts editLl and delLl, not on the editAddress and deleteAddress text views.
     */
    class ViewHolder{

        TextView name;
        TextView phone;
        TextView address;
        CheckBox defaultAddress;
        TextView editAddress;
        TextView deleteAddress;
        LinearLayout editLl;
        LinearLayout delLl;

    }
}
