/*
 * Lists received donation records from a JSONArray in a ListView, one my_receive_lv_item row each,
 * recycling rows through a ViewHolder kept as the view tag. Every row shows donationName,
 * donationDesc and releaseTime, plus a status label chosen by matching the record's stateId
 * against receiveState. getItem and getItemId simply echo the position, so the backing JSONArray
 * is the only way to reach a record.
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

public class MyReceiveAdapter extends BaseAdapter {
    private JSONArray jsonArray;
    private Context context;
    /**
     * Maps seven stateId codes to label text. It is populated lazily, inside getView.
     */
    private HashMap<String, Object> receiveState = new HashMap<String, Object>();

    public MyReceiveAdapter(Context context, JSONArray object) {
        this.context = context;
        jsonArray = object;
    }

    @Override
    public int getCount() {
        return jsonArray.size();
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

        // Reinserting these pairs on every call leaves the map's content the same each time,
        // because the keys and values never change.
        receiveState.put("5", "已发布");
        receiveState.put("6", "已领取");
        receiveState.put("7", "已发出");
        receiveState.put("10", "已完成");
        receiveState.put("9", "退回");
        receiveState.put("25", "已过期");
        receiveState.put("32", "被撤销");

        // Inflation and the four findViewById lookups happen only for a fresh row. A recycled row
        // returns its cached holder from the tag, so the row layout and the holder fields must
        // stay in step.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.my_receive_lv_item, null);
            viewHolder.myReceiveTitle = (TextView) convertView.findViewById(R.id.my_receive_lv_item_title);
            viewHolder.myReceiveContent = (TextView) convertView.findViewById(R.id.my_receive_lv_item_content);
            viewHolder.myReceiveTime = (TextView) convertView.findViewById(R.id.my_receive_lv_item_time);
            viewHolder.myReceiveState = (TextView) convertView.findViewById(R.id.my_receive_lv_item_state);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.myReceiveTitle.setText(((JSONObject) jsonArray.get(position)).getString("donationName"));
        viewHolder.myReceiveContent.setText(((JSONObject) jsonArray.get(position)).getString("donationDesc"));
        viewHolder.myReceiveTime.setText(((JSONObject) jsonArray.get(position)).getString("releaseTime"));
        // An exact string match picks the label; for example, stateId "25" shows the text stored
        // under "25". Any code outside the seven leaves the state TextView as it was, so a
        // recycled row can still show an earlier record's label.
        String stateId = ((JSONObject) jsonArray.get(position)).getString("stateId");
        if (stateId.equals("5")) {
            viewHolder.myReceiveState.setText(receiveState.get("5").toString());
        } else if (stateId.equals("6")) {
            viewHolder.myReceiveState.setText(receiveState.get("6").toString());
        } else if (stateId.equals("7")) {
            viewHolder.myReceiveState.setText(receiveState.get("7").toString());
        } else if (stateId.equals("9")) {
            viewHolder.myReceiveState.setText(receiveState.get("9").toString());
        } else if (stateId.equals("10")) {
            viewHolder.myReceiveState.setText(receiveState.get("10").toString());
        } else if (stateId.equals("25")) {
            viewHolder.myReceiveState.setText(receiveState.get("25").toString());
        } else if (stateId.equals("32")) {
            viewHolder.myReceiveState.setText(receiveState.get("32").toString());
        }
        return convertView;
    }

    class ViewHolder {
        TextView myReceiveTitle;
        TextView myReceiveContent;
        TextView myReceiveTime;
        TextView myReceiveState;
    }
}
