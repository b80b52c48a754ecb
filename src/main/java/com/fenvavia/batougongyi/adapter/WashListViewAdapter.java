/*
 * Binds a ListView of wish entries from washArray, one JSONObject per row, into wash_rv_item rows.
 * getView reuses a recycled view through its tagged ViewHolder and loads the wish picture and the
 * user's avatar with Glide by appending each stored path to a fixed host. It then fills the title,
 * nickname, description, address and category, and shows a pinned marker when isTop is 1.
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

public class WashListViewAdapter extends BaseAdapter {
    /**
     * Replaced by the array given to the constructor, which is kept by reference.
     */
    public JSONArray washArray = new JSONArray();
    private Context context;


    public  WashListViewAdapter(Context context ,JSONArray washArray){

        this.context = context;
        this.washArray = washArray;
    }
    @Override
    public int getCount() {
        return washArray.size();
    }

    @Override
    public Object getItem(int item) {
        // Returns the position rather than the wish object.
        return item;
    }

    @Override
    public long getItemId(int id) {
        return id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;
        // Views are inflated and looked up only for a new row; a recycled view holds its
        // ViewHolder as the tag.
        if(convertView == null){
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.wash_rv_item,null);
            holder.image = (ImageView) convertView.findViewById(R.id.wash_item_image);
            holder.washTitle = (TextView) convertView.findViewById(R.id.wash_item_title);
            holder.washContent = (TextView) convertView.findViewById(R.id.wash_item_content);
            holder.lb = (TextView) convertView.findViewById(R.id.wash_item_categray);
            holder.washUserIcon = (CircleImageView) convertView.findViewById(R.id.wash_item_user_icon);
            holder.washUserName = (TextView) convertView.findViewById(R.id.wash_item_user_name);
            holder.washUserAddress = (TextView) convertView.findViewById(R.id.wash_item_user_address);
            holder.isTopImage = (ImageView) convertView.findViewById(R.id.isTop);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder)convertView.getTag();
        }
        Glide.with(context).load("https://www.app-server.example"+((com.alibaba.fastjson.JSONObject)washArray.get(position)).get("wishPic")).into(holder.image);
        Glide.with(context).load("https://www.app-server.example"+((com.alibaba.fastjson.JSONObject)washArray.get(position)).get("userPic")).into(holder.washUserIcon);
        // getString returns null for a missing key, and a null text leaves the TextView empty.
        holder.washTitle.setText(((JSONObject)washArray.get(position)).getString("wishName"));
        holder.washUserName.setText(((JSONObject)washArray.get(position)).getString("userNickname"));
        holder.washContent.setText(((JSONObject)washArray.get(position)).getString("wishDesc"));
        holder.washUserAddress.setText(((JSONObject)washArray.get(position)).getString("addressName"));
        holder.lb.setText(((JSONObject)washArray.get(position)).getString("loveType"));
        // The value is read as a boxed Integer, so isTop must be stored as an integer and be
        // present for the comparison below.
        Integer isTop = (Integer) ((com.alibaba.fastjson.JSONObject) washArray.get(position)).get("isTop");
        // Both branches set the visibility, so a recycled row never keeps the previous row's
        // marker.
        if(isTop == 1){
            holder.isTopImage.setVisibility(View.VISIBLE);
        }else{
            holder.isTopImage.setVisibility(View.INVISIBLE);
        }
        notifyDataSetChanged();
        return convertView;

    }
    /**
     * Holds one row's views so that rebinding skips findViewById.
     */
    class ViewHolder{
        ImageView image;
        ImageView isTopImage;
        TextView washTitle;
        TextView washContent;
        TextView lb;
        CircleImageView washUserIcon;
        TextView washUserName;
        TextView washUserAddress;
    }
}
