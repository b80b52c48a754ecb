/*
 * Feeds a list of wish or donation entries, held as fastjson objects, into rows of one shared
 * search-item layout. The who string, fixed at construction, picks which set of keys each row
 * reads. The pictures, title, description, category, nickname and address all come from the object
 * at the row's position. getView inflates a row only when the list has none to recycle and keeps
 * its looked-up views in a holder tagged on the row. On every call it rewrites all seven views, so
 * a recycled row never keeps another entry's data.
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

public class WishAndDonateListAdapter extends BaseAdapter {
    private Context context;
    /**
     * getCount and getView read this field on every call, so the rows follow whatever array it
     * holds when the list next asks; the no-argument constructor starts it empty, giving zero
     * rows.
     */
    public JSONArray jsonArray;
    /**
     * Exactly "wish" selects the wish keys and any other non-null value selects the donation keys;
     * a null value throws in getView as soon as a row is drawn.
     */
    private String who;
    /**
     * Leaves context and who unset, so it suits only an empty list, because getView needs both.
     */
    public WishAndDonateListAdapter(){
        jsonArray = new JSONArray();
    }
    public WishAndDonateListAdapter(Context context,JSONArray array,String who){
        this.context = context;
        this.jsonArray = array;
        this.who = who;
    }

    @Override
    public int getCount() {
        return jsonArray.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the row index, not its JSON object; callers needing the entry read jsonArray at
        // that position.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ContentViewHolder holder = null;
        if(convertView == null){
            holder = new ContentViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.main_search_list_item,null);
            holder.image = (ImageView) convertView.findViewById(R.id.main_search_list_item_image);
            holder.washTitle = (TextView) convertView.findViewById(R.id.main_search_list_item_title);
            holder.washContent = (TextView) convertView.findViewById(R.id.main_search_list_item_content);
            holder.lb = (TextView) convertView.findViewById(R.id.main_search_list_item_categray);
            holder.washUserIcon = (CircleImageView) convertView.findViewById(R.id.main_search_list_item_user_icon);
            holder.washUserName = (TextView) convertView.findViewById(R.id.main_search_list_item_user_name);
            holder.washUserAddress = (TextView) convertView.findViewById(R.id.main_search_list_item_user_address);
            convertView.setTag(holder);
        }else{
            holder = (ContentViewHolder) convertView.getTag();
        }
        // Both branches set the same views and differ only in the picture, title and description
        // keys; each text key must be present, since toString on a missing value throws.
        if(who.equals("wish")){
            // Image paths from the server are relative, so the fixed host prefix is put in front
            // before Glide loads them into the reused view.
            Glide.with(context).load("https://www.charity-server.example"+((JSONObject)jsonArray.get(position)).get("wishPic")).into(holder.image);
            Glide.with(context).load("https://www.charity-server.example"+((JSONObject)jsonArray.get(position)).get("userPic")).into(holder.washUserIcon);
            holder.washTitle.setText(((JSONObject)jsonArray.get(position)).get("wishName").toString());
            holder.washUserName.setText(((JSONObject)jsonArray.get(position)).get("userNickname").toString());
            holder.washContent.setText(((JSONObject)jsonArray.get(position)).get("wishDesc").toString());
            holder.washUserAddress.setText(((JSONObject)jsonArray.get(position)).get("addressName").toString());
            holder.lb.setText(((JSONObject)jsonArray.get(position)).get("loveType").toString());
        }else {
            Glide.with(context).load("https://www.charity-server.example"+((JSONObject)jsonArray.get(position)).get("donationPic")).into(holder.image);
            Glide.with(context).load("https://www.charity-server.example"+((JSONObject)jsonArray.get(position)).get("userPic")).into(holder.washUserIcon);
            holder.washTitle.setText(((JSONObject)jsonArray.get(position)).get("donationName").toString());
            holder.washUserName.setText(((JSONObject)jsonArray.get(position)).get("userNickname").toString());
            holder.washContent.setText(((JSONObject)jsonArray.get(position)).get("donationDesc").toString());
            holder.washUserAddress.setText(((JSONObject)jsonArray.get(position)).get("addressName").toString());
            holder.lb.setText(((JSONObject)jsonArray.get(position)).get("loveType").toString());
        }
        return convertView;
    }
    class ContentViewHolder{
        ImageView image;
        TextView washTitle;
        TextView washContent;
        TextView lb;
        CircleImageView washUserIcon;
        TextView washUserName;
        TextView washUserAddress;
    }
}
