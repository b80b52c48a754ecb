/*
 * Builds a grid of icon-and-title cells from two parallel arrays, one of drawable resource ids and
 * one of titles. Position i takes images[i] and titles[i].
 */
package com.fenvavia.batougongyi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvavia.batougongyi.R;

/**
 * 首页宫格：图标和名字
 */
public class MainGridAdapter extends BaseAdapter {
    private Context context;
    private int[] images;
    private String[] titles;

    public MainGridAdapter(Context context, int[] images, String[] titles) {
        this.context = context;
        this.images = images;
        this.titles = titles;
    }

    @Override
    public int getCount() {
        // The count follows titles only, so images needs at least as many entries. Otherwise
        // ArrayIndexOutOfBoundsException is thrown once its end is passed.
        return titles.length;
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
        // Inflates only when no recycled cell is given. Both views are then looked up by id and
        // rebound on every call.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.main_grid_item, null);
        }
        ((ImageView) convertView.findViewById(R.id.main_grid_item_image)).setImageResource(images[position]);
        ((TextView) convertView.findViewById(R.id.main_grid_item_title)).setText(titles[position]);
        return convertView;
    }
}
