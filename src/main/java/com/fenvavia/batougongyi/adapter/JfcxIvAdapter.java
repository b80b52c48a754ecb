/*
 * Lists points records from a JSONArray, showing each record's name, time and a signed amount. The
 * sign comes from the reqType fixed at construction together with each record's scoreType.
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
 * 积分明细：reqType 0 全部（按每条的 scoreType），1 获得，2 消费
 */
public class JfcxIvAdapter extends BaseAdapter {
    private Context context;
    private JSONArray jsonArray;
    /**
     * Fixed for the adapter's lifetime. 2 treats every row as spending, 0 decides row by row, and
     * any other value shows every row as a gain.
     */
    private int reqType;

    public JfcxIvAdapter(Context context, JSONArray jsonArray, int reqType) {
        this.context = context;
        this.jsonArray = jsonArray;
        this.reqType = reqType;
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
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.jfcx_lv_item, null);
            viewHolder.title = convertView.findViewById(R.id.jfcx_item_title);
            viewHolder.date = convertView.findViewById(R.id.jfcx_item_date);
            viewHolder.number = convertView.findViewById(R.id.jfcx_item_number);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        JSONObject score = (JSONObject) jsonArray.get(position);
        // A row counts as spending when the whole list has type 2, or when the list has type 0 and
        // the row's scoreType equals pay. The constant-first equals tolerates a missing scoreType.
        // For reqType 0 and a row with scoreType pay and score 30, the amount reads -30.
        boolean pay = reqType == 2 || (reqType == 0 && "pay".equals(score.getString("scoreType")));
        viewHolder.title.setText(score.getString("scoreName"));
        viewHolder.date.setText(score.getString("scoreTime"));
        // The sign is prepended to the integer value, so a missing score shows as +0 or -0.
        viewHolder.number.setText((pay ? "-" : "+") + score.getIntValue("score"));
        return convertView;
    }

    class ViewHolder {
        TextView title;
        TextView date;
        TextView number;
    }
}
