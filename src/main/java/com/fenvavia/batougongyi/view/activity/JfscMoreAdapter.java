package com.fenvavia.batougongyi.view.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.fenvavia.batougongyi.R;

/**
 * More goods grid with a fixed cell count that reads no data; each cell shows what its layout holds.
 */
public class JfscMoreAdapter extends BaseAdapter {
    private Context context;

    public JfscMoreAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        // Always ten cells; the count does not come from any data. getItem and getItemId just echo
        // the position.
        return 10;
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
        // A recycled cell is returned as it is, since nothing in it depends on position.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.goods_grid_item, null);
        }
        return convertView;
    }
}
