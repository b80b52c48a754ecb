/*
 * Shows a list of wish entries, each a fastjson object, in rows of the wish_next_info_item layout.
 * The array passed to the constructor is kept by reference and read on every getCount and getView
 * call. getView inflates a row only when there is none to reuse and keeps the looked-up views in a
 * holder set as the row's tag. It then rebinds the wish picture, user avatar, title, nickname,
 * description, address and category from the entry at that position.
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

public class WishNextInfoAdapter extends BaseAdapter {
    private Context context;
    /**
     * Must be non-null, because getCount calls size on it and a null array throws as soon as the
     * list measures itself.
     */
    private JSONArray washArray;

    public WishNextInfoAdapter(Context context, JSONArray washArray){
        this.context = context;
        this.washArray = washArray;
    }
    @Override
    public int getCount() {
        return washArray.size();
    }

    @Override
    public Object getItem(int position) {
        // Hands back the index itself; the JSON entry for a row is washArray at that index.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if(convertView == null){
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.wish_next_info_item,null);
            holder.image = convertView.findViewById(R.id.wish_next_info_item_image);
            holder.washTitle = convertView.findViewById(R.id.wish_next_info_item_title);
            holder.washContent = convertView.findViewById(R.id.wish_next_info_item_content);
            holder.lb = convertView.findViewById(R.id.wish_next_info_item_categray);
            holder.washUserIcon = convertView.findViewById(R.id.wish_next_info_item_user_icon);
            holder.washUserName = convertView.findViewById(R.id.wish_next_info_item_user_name);
            holder.washUserAddress = convertView.findViewById(R.id.wish_next_info_item_user_address);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        // All seven views are written on each call, so a recycled row shows only this entry. A
        // missing text key makes toString throw, and picture paths get the fixed host prefix.
        Glide.with(context).load("https://www.charity-server.example"+((JSONObject)washArray.get(position)).get("wishPic")).into(holder.image);
        Glide.with(context).load("https://www.charity-server.example"+((JSONObject)washArray.get(position)).get("userPic")).into(holder.washUserIcon);
        holder.washTitle.setText(((JSONObject)washArray.get(position)).get("wishName").toString());
        holder.washUserName.setText(((JSONObject)washArray.get(position)).get("userNickname").toString());
        holder.washContent.setText(((JSONObject)washArray.get(position)).get("wishDesc").toString());
        holder.washUserAddress.setText(((JSONObject)washArray.get(position)).get("addressName").toString());
        holder.lb.setText(((JSONObject)washArray.get(position)).get("loveType").toString());
        return convertView;
    }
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
