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
 * Rows of delivery ways for the ways dialog.
 */
public class WaysDialogAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<String> ways;

    public WaysDialogAdapter(Context context, ArrayList<String> ways) {
        this.context = context;
        this.ways = ways;
    }

    @Override
    public int getCount() {
        return ways.size();
    }

    @Override
    public Object getItem(int position) {
        return ways.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_ways_dialog, null);
        }
        TextView way = convertView.findViewById(R.id.item_ways_dialog_text);
        way.setText(ways.get(position));
        return convertView;
    }
}
