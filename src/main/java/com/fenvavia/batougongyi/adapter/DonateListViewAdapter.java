/*
 * Fills list rows with donation records from a JSON array: the donation picture, name and
 * description, and the donor's avatar, nickname and address. It uses the same donate_rv_item row
 * layout as DonateAdapter but reads different field names, and it sets no category label or pinned
 * marker. Recycled rows are reused through a ViewHolder tag. Both images are loaded by Glide from
 * a fixed host prefix joined to each record's relative path.
 */
package com.fenvavia.batougongyi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fenvavia.batougongyi.R;
import com.bumptech.glide.Glide;

import de.hdodenhof.circleimageview.CircleImageView;

public class DonateListViewAdapter extends BaseAdapter {

    private Context context;
    /**
     * Each element must be a JSONObject, since getView casts it.
     */
    private JSONArray donateArray;

    public DonateListViewAdapter(Context context,JSONArray donateArray) {
        this.context = context;
        this.donateArray = donateArray;
    }
    @Override
    public int getCount() {
        // The row count is the array's current size.
        return donateArray.size();
    }

    @Override
    public Object getItem(int item) {
        // Returns the position, not the record.
        return item;
    }

    @Override
    public long getItemId(int id) {
        return id;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {

        ViewHolder gvh;

        // A row is inflated and its children are looked up only once; later binds read them from
        // the tag.
        if (view == null) {
            gvh = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.donate_rv_item, null);
            gvh.image = (ImageView) view.findViewById(R.id.donate_item_image);
            gvh.donateTitle = (TextView) view.findViewById(R.id.donate_item_title);
            gvh.donateContent = (TextView) view.findViewById(R.id.donate_item_content);
            gvh.donateUserIcon = (CircleImageView) view.findViewById(R.id.donate_item_user_icon);
            gvh.donateUserName = (TextView) view.findViewById(R.id.donate_item_user_name);
            gvh.donateUserAddress = (TextView) view.findViewById(R.id.donate_item_user_address);
            view.setTag(gvh);

        } else {
            gvh = (ViewHolder) view.getTag();
        }

        // donationPic and userPic are appended to the host prefix. Glide replaces any load still
        // pending on a recycled ImageView.
        Glide.with(context).load("https://www.charity.example"+((JSONObject) donateArray.get(position)).get("donationPic")).into(gvh.image);

        Glide.with(context).load("https://www.charity.example"+((JSONObject) donateArray.get(position)).get("userPic")).into(gvh.donateUserIcon);

        // getString returns null for a missing field, and setText shows null as empty text. These
        // rows therefore bind without failing when a field is absent, unlike the toString() calls
        // in DonateAdapter.
        gvh.donateTitle.setText(((JSONObject) donateArray.get(position)).getString("donationName"));
        gvh.donateUserName.setText(((JSONObject) donateArray.get(position)).getString("userNickname"));
        gvh.donateContent.setText(((JSONObject) donateArray.get(position)).getString("donationDesc"));
        gvh.donateUserAddress.setText(((JSONObject) donateArray.get(position)).getString("addressName"));

        return view;
    }


    /**
     * Holds only the six views this adapter fills; the layout's label and pinned-marker views are
     * never looked up.
     */
    class ViewHolder{

        ImageView image;
        TextView donateTitle;
        TextView donateContent;
        CircleImageView donateUserIcon;
        TextView donateUserName;
        TextView donateUserAddress;

    }
}
