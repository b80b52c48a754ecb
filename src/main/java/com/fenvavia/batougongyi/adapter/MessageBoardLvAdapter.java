/*
 * Supplies a list of ten rows, each an inflated message board item layout with no data bound to
 * it.
 */
package com.fenvavia.batougongyi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.fenvavia.batougongyi.R;

/**
 * Team message board with a fixed row count that reads no data, like YiTeamAdapter.
 */
public class MessageBoardLvAdapter extends BaseAdapter {
    private Context context;

    public MessageBoardLvAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        // Fixed at 10 whatever data exists elsewhere.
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
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.message_board_lv_item, null);
        }
        // Recycled rows are returned unchanged, since nothing is bound per position.
        return convertView;
    }
}
