/*
 * Shows a JSONArray of wish records in a ListView using my_wash_lv_item rows, reusing recycled
 * rows through a ViewHolder kept in the view tag. Each row receives wishName, wishDesc and
 * releaseTime, and its status label comes from wishState keyed by the record's stateId. getItem
 * and getItemId return the position itself, not the record, so callers index the JSONArray to get
 * the data.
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

import java.util.HashMap;

public class MyWashAdapter extends BaseAdapter {
    private JSONArray object;
    private Context context;
    /**
     * Holds seven stateId-to-label pairs after the first getView call, and is empty before it.
     */
    private HashMap<String, Object> wishState = new HashMap<String, Object>();

    public MyWashAdapter(Context context, JSONArray object) {
        this.context = context;
        this.object = object;
    }

    @Override
    public int getCount() {
        return object.size();
    }

    @Override
    public Object getItem(int item) {
        return item;
    }

    @Override
    public long getItemId(int id) {
        return id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        ViewHolder viewHolder = null;
        // The same seven entries are put again on each getView call, which overwrites them with
        // equal values rather than adding new ones.
        wishState.put("19", "已发布");
        wishState.put("20", "已领取");
        wishState.put("21", "已发出");
        wishState.put("22", "已完成");
        wishState.put("23", "退回");
        wishState.put("24", "已过期");
        wishState.put("31", "被撤销");

        // Only a null convertView triggers inflation and lookup of the four TextViews. Otherwise,
        // the holder cached in the tag is reused.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.my_wash_lv_item, null);
            viewHolder.myWishTitle = (TextView) convertView.findViewById(R.id.my_wash_lv_item_title);
            viewHolder.myWishContent = (TextView) convertView.findViewById(R.id.my_wash_lv_item_content);
            viewHolder.myWishTime = (TextView) convertView.findViewById(R.id.my_wash_lv_item_time);
            viewHolder.myWishState = (TextView) convertView.findViewById(R.id.my_wash_lv_item_state);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.myWishTitle.setText(((JSONObject) object.get(position)).getString("wishName"));
        viewHolder.myWishContent.setText(((JSONObject) object.get(position)).getString("wishDesc"));
        viewHolder.myWishTime.setText(((JSONObject) object.get(position)).getString("releaseTime"));
        // Each branch matches one code exactly and reads that same key; for example, "19" shows
        // the label stored under "19". Codes not listed leave the state TextView untouched, so a
        // reused row may keep a previous record's label.
        String stateId = ((JSONObject) object.get(position)).getString("stateId");
        if (stateId.equals("19")) {
            viewHolder.myWishState.setText(wishState.get("19").toString());
        } else if (stateId.equals("20")) {
            viewHolder.myWishState.setText(wishState.get("20").toString());
        } else if (stateId.equals("21")) {
            viewHolder.myWishState.setText(wishState.get("21").toString());
        } else if (stateId.equals("22")) {
            viewHolder.myWishState.setText(wishState.get("22").toString());
        } else if (stateId.equals("23")) {
            viewHolder.myWishState.setText(wishState.get("23").toString());
        } else if (stateId.equals("24")) {
            viewHolder.myWishState.setText(wishState.get("24").toString());
        } else if (stateId.equals("31")) {
            viewHolder.myWishState.setText(wishState.get("31").toString());
        }
        return convertView;
    }

    class ViewHolder {
        TextView myWishTitle;
        TextView myWishContent;
        TextView myWishTime;
        TextView myWishState;
    }
}
