/*
 * Drives a picture grid with one cell per path in the list, plus one trailing cell that shows the
 * add control. The list is held by reference, so the grid uses its size at the time it is laid
 * out.
 */
package com.fenvavia.batougongyi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.fenvavia.batougongyi.R;

import java.util.ArrayList;

/**
 * Picture grid: a thumbnail for each chosen picture, then a cell for adding one more.
 */
public class GridViewAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<String> paths;

    public GridViewAdapter(Context context, ArrayList<String> paths) {
        this.context = context;
        this.paths = paths;
    }

    @Override
    public int getCount() {
        // One more than the list size, for the add cell. An empty list still yields a single add
        // cell.
        return paths.size() + 1;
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
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_grid_view, null);
            holder.image = convertView.findViewById(R.id.item_grid_view_image);
            holder.add = convertView.findViewById(R.id.item_grid_view_add);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Positions below the list size are pictures, and the position equal to the size is the
        // add cell. With two paths, positions 0 and 1 show images and position 2 shows add. Both
        // branches set both visibilities because a recycled cell may come from either kind.
        if (position < paths.size()) {
            holder.image.setVisibility(View.VISIBLE);
            holder.add.setVisibility(View.GONE);
            // Glide loads the path string into the image view.
            Glide.with(context).load(paths.get(position)).into(holder.image);
        } else {
            holder.image.setVisibility(View.GONE);
            holder.add.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    class ViewHolder {
        ImageView image;
        TextView add;
    }
}
