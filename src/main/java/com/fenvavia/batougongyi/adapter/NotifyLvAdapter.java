/*
 * Lists messages from a JSONArray, each row showing a title, content and time. Recycled rows are
 * reused through a ViewHolder stored as the view's tag, so id lookups happen only when a row is
 * first inflated.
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

/**
 * 我的消息列表
 */
public class NotifyLvAdapter extends BaseAdapter {
    private Context context;
    private JSONArray jsonArray;

    public NotifyLvAdapter(Context context, JSONArray jsonArray) {
        this.context = context;
        this.jsonArray = jsonArray;
    }

    @Override
    public int getCount() {
        return jsonArray.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new holder is made only with a newly inflated row. Recycled rows must come from this
        // adapter so the tag cast succeeds.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.notify_lv_item, null);
            holder.title = convertView.findViewById(R.id.notify_item_title);
            holder.content = convertView.findViewById(R.id.notify_item_content);
            holder.time = convertView.findViewById(R.id.notify_item_time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Each element must be a JSONObject. Missing msgTitle, msgContent or msgTime keys pass
        // null to setText.
        JSONObject msg = (JSONObject) jsonArray.get(position);
        holder.title.setText(msg.getString("msgTitle"));
        holder.content.setText(msg.getString("msgContent"));
        holder.time.setText(msg.getString("msgTime"));
        return convertView;
    }

    class ViewHolder {
        TextView title;
        TextView content;
        TextView time;
    }
}
