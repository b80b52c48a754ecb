/*
 * Shows question-and-answer rows from a JSONArray, with each row setting a question text and its
 * answer text. Recycled views are reused, but both text views are looked up by id on every bind
 * because no holder is kept.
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
 * 帮助中心常见问题：点击问题展开答案
 */
public class HelperCenterLvAdapter extends BaseAdapter {
    private Context context;
    private JSONArray jsonArray;

    public HelperCenterLvAdapter(Context context, JSONArray jsonArray) {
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
        // Inflates only when no recycled row is given. Otherwise the existing row is rebound in
        // place.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.helper_center_lv_item, null);
        }
        // Each element must be a JSONObject with question and answer keys. A missing key passes
        // null to setText.
        JSONObject item = (JSONObject) jsonArray.get(position);
        ((TextView) convertView.findViewById(R.id.expandable_toggle_button)).setText(item.getString("question"));
        ((TextView) convertView.findViewById(R.id.helper_center_item_answer)).setText(item.getString("answer"));
        return convertView;
    }
}
