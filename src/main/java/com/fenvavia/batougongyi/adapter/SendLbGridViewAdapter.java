/*
 * Shows one text cell per string in a list, inflating a layout chosen at construction. The public
 * constructor picks the default category cell layout, and subclasses can pass their own.
 */
package com.fenvavia.batougongyi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenvavia.batougongyi.R;

import java.util.ArrayList;

/**
 * Category grid showing the given category names.
 */
public class SendLbGridViewAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<String> list;
    /**
     * The layout's root view must be a TextView, because getView casts the inflated view to
     * TextView.
     */
    private int layout;

    public SendLbGridViewAdapter(Context context, ArrayList<String> list) {
        this(context, list, R.layout.item_send_lb_grid_view);
    }

    /**
     * Protected so that subclasses can supply a different single-TextView layout.
     */
    protected SendLbGridViewAdapter(Context context, ArrayList<String> list, int layout) {
        this.context = context;
        this.list = list;
        this.layout = layout;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the string itself, unlike the adapters that return the position.
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates only when no recycled cell is given. The text is replaced on every bind.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(layout, null);
        }
        ((TextView) convertView).setText(list.get(position));
        return convertView;
    }
}
