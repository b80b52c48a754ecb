/*
 * Fills a grid with one text cell per JSONArray element, using each element's loveName value.
 * Recycled cells are reused, but the name view is looked up on every bind because no holder is
 * kept.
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
 * Category grid showing the loveName of each category.
 */
public class LbGridViewAdapter extends BaseAdapter {
    private Context context;
    private JSONArray jsonArray;

    public LbGridViewAdapter(Context context, JSONArray jsonArray) {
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
        // Inflates only when no recycled cell is given. A recycled cell keeps its old text until
        // the setText below replaces it.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_lb_grid_view, null);
        }
        TextView name = convertView.findViewById(R.id.item_lb_grid_view_name);
        // Elements must be JSONObjects or the cast throws. A missing loveName passes null to
        // setText.
        name.setText(((JSONObject) jsonArray.get(position)).getString("loveName"));
        return convertView;
    }
}
