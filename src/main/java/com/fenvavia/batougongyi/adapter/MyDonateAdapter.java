/*
 * Renders a JSONArray of donation records as ListView rows from my_donate_lv_item, reusing
 * recycled rows through a ViewHolder stored in the view tag. Each row shows donationName,
 * donationDesc and releaseTime, and a status label taken from donateState by the record's stateId.
 * getItem and getItemId return the position unchanged, so a caller that needs the record must
 * index the JSONArray directly.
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

public class MyDonateAdapter extends BaseAdapter {
    private JSONArray object;
    private Context context;
    /**
     * Holds seven stateId-to-label pairs once getView has run, and is empty before that.
     */
    private HashMap<String, Object> donateState = new HashMap<String, Object>();

    public MyDonateAdapter(Context context, JSONArray object) {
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
        // Refilled with the same seven pairs on each getView call, so the map never holds more
        // than seven entries.
        donateState.put("5", "已发布");
        donateState.put("6", "已领取");
        donateState.put("7", "已发出");
        donateState.put("10", "已完成");
        donateState.put("9", "退回");
        donateState.put("25", "已过期");
        donateState.put("32", "被撤销");

        if (convertView == null) {
            viewHolder = new ViewHolder();
            // With a null root, the inflater does not apply layout parameters declared on the
            // item's root view.
            convertView = LayoutInflater.from(context).inflate(R.layout.my_donate_lv_item, null);
            viewHolder.myDonateTitle = (TextView) convertView.findViewById(R.id.my_donate_lv_item_title);
            viewHolder.myDonateContent = (TextView) convertView.findViewById(R.id.my_donate_lv_item_content);
            viewHolder.myDonateTime = (TextView) convertView.findViewById(R.id.my_donate_lv_item_time);
            viewHolder.myDonateState = (TextView) convertView.findViewById(R.id.my_donate_lv_item_state);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.myDonateTitle.setText(((JSONObject) object.get(position)).getString("donationName"));
        viewHolder.myDonateContent.setText(((JSONObject) object.get(position)).getString("donationDesc"));
        viewHolder.myDonateTime.setText(((JSONObject) object.get(position)).getString("releaseTime"));
        // Branch order does not matter because each test is an exact string match, and each branch
        // looks up the very key it matched. A code not among the seven, such as "8", leaves the
        // state TextView with its previous text, which on a reused row is another record's label.
        String stateId = ((JSONObject) object.get(position)).getString("stateId");
        if (stateId.equals("5")) {
            viewHolder.myDonateState.setText(donateState.get("5").toString());
        } else if (stateId.equals("6")) {
            viewHolder.myDonateState.setText(donateState.get("6").toString());
        } else if (stateId.equals("7")) {
            viewHolder.myDonateState.setText(donateState.get("7").toString());
        } else if (stateId.equals("9")) {
            viewHolder.myDonateState.setText(donateState.get("9").toString());
        }else if (stateId.equals("10")) {
            viewHolder.myDonateState.setText(donateState.get("10").toString());
        } else if (stateId.equals("25")) {
            viewHolder.myDonateState.setText(donateState.get("25").toString());
        } else if (stateId.equals("32")) {
            viewHolder.myDonateState.setText(donateState.get("32").toString());
        }
        return convertView;
    }

    class ViewHolder {
        TextView myDonateTitle;
        TextView myDonateContent;
        TextView myDonateTime;
        TextView myDonateState;
    }
}
