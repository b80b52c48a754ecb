/*
 * Shows announcement records from a JSON array as list rows with a title, lead text, formatted
 * time, a Glide-loaded image and a pinned marker. getView inflates a row only when no recycled
 * view is supplied and caches its children in a ViewHolder tag. It then fills every view from the
 * JSONObject at that position.
 */
package com.fenvavia.batougongyi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fenvavia.batougongyi.R;
import com.bumptech.glide.Glide;

public class AnnouncementLvAdapter extends BaseAdapter {
    private Context context;
    /**
     * Elements must be JSONObjects; getView casts each one.
     */
    private JSONArray jsonArray;

    public AnnouncementLvAdapter(Context context,JSONArray jsonArray) {
        this.context = context;
        this.jsonArray = jsonArray;
    }

    @Override
    public int getCount() {
        return jsonArray.size();
    }

    @Override
    public Object getItem(int item) {
        // Returns the position, not the record.
        return item;
    }

    @Override
    public long getItemId(int id) {
        return id;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {

        ViewHolder vh;
        // Child lookups happen once per inflated row; recycled rows take their holder from the
        // tag.
        if (view == null) {
            vh = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.announcement_item,null);
            vh.announcementTitle = (TextView) view.findViewById(R.id.announcement_item_title);
            vh.announcementContent = (TextView) view.findViewById(R.id.announcement_item_content);
            vh.announcementTime = (TextView) view.findViewById(R.id.announcement_item_time);
            vh.announcementImage = (ImageView) view.findViewById(R.id.announcement_item_image);
            vh.isTopImage = (ImageView) view.findViewById(R.id.announce_is_top);
            view.setTag(vh);
        }else {
            vh = (ViewHolder) view.getTag();
        }
        vh.announcementTitle.setText(((JSONObject) jsonArray.get(position)).getString("noticeTitle"));
        vh.announcementContent.setText(((JSONObject) jsonArray.get(position)).getString("noticeLead"));
        vh.announcementTime.setText(((JSONObject) jsonArray.get(position)).getString("timeFormat"));
        // noticePiclist is handed to Glide unchanged, so it must be a complete loadable address.
        // Glide replaces any earlier request on a recycled ImageView.
        Glide.with(context).load(((JSONObject) jsonArray.get(position)).getString("noticePiclist")).into(vh.announcementImage);
        // The raw value is cast to Boolean and unboxed, so noticeTop must be a JSON true or false.
        boolean isTop = (Boolean) ((JSONObject) jsonArray.get(position)).get("noticeTop");
        // Both branches are needed because recycled rows keep their last visibility. INVISIBLE
        // keeps the marker's space, so the row layout does not shift.
        if (isTop) {
            vh.isTopImage.setVisibility(View.VISIBLE);
        }else {
            vh.isTopImage.setVisibility(View.INVISIBLE);
        }
        return view;
    }

    class ViewHolder{

        TextView announcementTitle,announcementContent,announcementTime;
        ImageView announcementImage,isTopImage;
    }
}
