/*
 * Shows a history of exchanges from a JSON array. Each row gives the item name, the time it was
 * bought, a key string and the score spent. getView reuses rows through a ViewHolder tag and
 * writes the score as a negative amount.
 */
package com.fenvavia.batougongyi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fenvavia.batougongyi.R;

public class ExChangeIvAdapter extends BaseAdapter {
    private Context context;
    /**
     * Each element must be a JSONObject, since getView casts it.
     */
    private JSONArray jsonArray;

    public ExChangeIvAdapter(Context context,JSONArray jsonArray) {
        this.context = context;
        this.jsonArray = jsonArray;
    }

    @Override
    public int getCount() {
        return jsonArray.size();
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
    public View getView(final int position, View convertView, ViewGroup viewGroup) {

        ViewHolder viewHolder;

        // Child views are found once per inflated row; recycled rows reuse the tagged holder.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.exchange_lv_item,null);
            viewHolder.title = convertView.findViewById(R.id.exchange_item_title);
            viewHolder.date = convertView.findViewById(R.id.exchange_item_date);
            viewHolder.code = convertView.findViewById(R.id.exchange_item_code);
            viewHolder.number = convertView.findViewById(R.id.exchange_item_number);
            convertView.setTag(viewHolder);
        }else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        String goodsName = ((JSONObject) jsonArray.get(position)).getString("goodsName");
        // getIntValue returns 0 when buyScore is absent, so that row shows "-0".
        final int buyScore = ((JSONObject) jsonArray.get(position)).getIntValue("buyScore");
        String buyTime = ((JSONObject) jsonArray.get(position)).getString("buyTime");
        // The JSON key buyKey supplies the text for the code view.
        String goodsKey = ((JSONObject) jsonArray.get(position)).getString("buyKey");

        viewHolder.title.setText(goodsName);
        viewHolder.code.setText(goodsKey);
        viewHolder.date.setText(buyTime);
        // The minus sign is added as text, so a buyScore of 120 shows as "-120". String.valueOf is
        // needed because setText(int) would treat the number as a resource id.
        viewHolder.number.setText("-"+String.valueOf(buyScore));

        return convertView;
    }

    /**
     * Cached child views of one row, stored as its tag.
     */
    class ViewHolder{
        TextView title;
        TextView date;
        TextView code;
        TextView number;
    }
}
