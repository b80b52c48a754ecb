/*
 * Binds donation records from a JSON array to rows of the donate_next_info_item layout. Each row
 * shows a donation picture, name, description and category label, plus the donor's avatar,
 * nickname and address. getView reuses recycled rows through a ViewHolder tag and loads both
 * images with Glide from a fixed host prefix plus each record's relative path. Text fields are
 * converted with toString(). The other adapter methods report the array size and return positions
 * only.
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

import de.hdodenhof.circleimageview.CircleImageView;

public class DonateNextInfoAdapter  extends BaseAdapter {

    private Context context;

    /**
     * Each element must be a JSONObject, since getView casts it.
     */
    private JSONArray donateArray;

    public DonateNextInfoAdapter(Context context, JSONArray donateArray) {
        this.context = context;
        this.donateArray = donateArray;
    }


    /**
     * Builds or recycles a row, then rebinds every view from the record at this position.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {

        ViewHolder vh;

        // Inflation and child lookups happen only when no recycled view is supplied; otherwise the
        // holder comes from the tag.
        if (convertView == null) {
            vh = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.donate_next_info_item, null);
            vh.image = (ImageView) convertView.findViewById(R.id.donate_next_info_item_image);
            vh.washTitle = (TextView) convertView.findViewById(R.id.donate_next_info_item_title);
            vh.washContent = (TextView) convertView.findViewById(R.id.donate_next_info_item_content);
            vh.lb = (TextView) convertView.findViewById(R.id.donate_next_info_item_lb);
            vh.washUserIcon = (CircleImageView) convertView.findViewById(R.id.donate_next_info_item_user_icon);
            vh.washUserName = (TextView) convertView.findViewById(R.id.donate_next_info_item_user_name);
            vh.washUserAddress = (TextView) convertView.findViewById(R.id.donate_next_info_item_user_address);
            convertView.setTag(vh);

        }else {
            vh =(ViewHolder) convertView.getTag();
        }

        // Both image paths are relative and share the host prefix. Glide drops any earlier request
        // on a recycled ImageView.
        Glide.with(context).load("https://www.charity.example"+((JSONObject) donateArray.get(position)).get("donationPic")).into(vh.image);
        Glide.with(context).load("https://www.charity.example"+((JSONObject) donateArray.get(position)).get("userPic")).into(vh.washUserIcon);

        // get(...).toString() requires all five text fields, so a record lacking one throws a
        // NullPointerException while its row binds. loveType fills the category label.
        vh.washTitle.setText(((JSONObject) donateArray.get(position)).get("donationName").toString());
        vh.washUserName.setText(((JSONObject) donateArray.get(position)).get("userNickname").toString());
        vh.washContent.setText(((JSONObject) donateArray.get(position)).get("donationDesc").toString());
        vh.washUserAddress.setText(((JSONObject) donateArray.get(position)).get("addressName").toString());
        vh.lb.setText(((JSONObject) donateArray.get(position)).get("loveType").toString());

        return convertView;
    }

    @Override
    public int getCount() {
        // The row count is the array's current size.
        return donateArray.size();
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


    /**
     * Cached child views of one row, kept in the row's tag so recycled rows skip findViewById.
     */
    class ViewHolder{

        ImageView image;
        TextView washTitle;
        TextView washContent;
        TextView lb;
        CircleImageView washUserIcon;
        TextView washUserName;
        TextView washUserAddress;

    }

}
