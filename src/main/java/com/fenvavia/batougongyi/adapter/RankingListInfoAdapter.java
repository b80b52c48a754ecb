/*
 * Feeds a ListView with two sections, each led by a header row: completed wishes from washArray,
 * then completed donations from donateArray. Positions are mapped by arithmetic, with header 0,
 * wishes at 1 to w, a second header at w+1 and donations from w+2 on, where w is the wish count.
 * getItemViewType tells headers from content rows, and getView reuses recycled views per type
 * through tagged holder objects, picking the source array and offset from the position. Both
 * arrays are read again on each call, so they must keep their size while the list is showing.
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

import java.util.ArrayList;

public class RankingListInfoAdapter extends BaseAdapter{
    private Context context;
    public JSONArray washArray = new JSONArray(); // 存放愿望列表信息
    public JSONArray donateArray = new JSONArray(); // 存放捐赠列表信息
    /**
     * Header texts: index 0 heads the wish section and index 1 heads the donation section.
     */
    private ArrayList<String> text = new ArrayList<>();

    /**
     * Leaves context unset and the header text list empty, and both arrays empty.
     */
    public RankingListInfoAdapter(){

    }

    public RankingListInfoAdapter(Context context, JSONArray washArray, JSONArray donateArray){
        text.add("已完成心愿");
        text.add("已完成捐赠");
        this.context = context;
        // A null array is replaced by the empty default, so the two headers are still counted and
        // shown.
        if(washArray != null){
            this.washArray = washArray;
        }
        if(donateArray != null){
            this.donateArray = donateArray;
        }
    }

    @Override
    public int getCount() {
        // The two header rows are added to the entry counts. Example: 3 wishes and 2 donations
        // give 7 rows, with headers at 0 and 4.
        return washArray.size()+2+donateArray.size();
    }

    @Override
    public Object getItem(int item) {
        return item;
    }

    @Override
    public long getItemId(int id) {
        return id;
    }

    @Override
    public int getViewTypeCount() {
        // Must stay at 2 to match the two values getItemViewType returns; the ListView then only
        // recycles a view into a row of the same type, so each getTag cast finds the holder class
        // it expects.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Header positions are 0 and w+1. With 3 wishes, positions 0 and 4 are headers, and with
        // no wishes they are 0 and 1.
        if(position == 0||position == washArray.size()+1){
            return 0;
        }else{
            return 1;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        int type = getItemViewType(position);
        if(type==0){
            TitleViewHolder holder;
            if(convertView == null){
                holder = new TitleViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.ranking_text_layout,null);
                holder.title = (TextView) convertView.findViewById(R.id.ranking_text);
                convertView.setTag(holder);
            }else{
                holder = (TitleViewHolder)convertView.getTag();
            }
            // Any header that is not at position 0 is the donation header.
            if(position == 0){
                holder.title.setText(text.get(0));
            }else{
                holder.title.setText(text.get(1));
            }
        }else{
            ContentViewHolder holder;
            if(convertView == null){
                holder = new ContentViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.ranking_list_item,null);
                holder.image = (ImageView) convertView.findViewById(R.id.ranking_list_item_image);
                holder.washTitle = (TextView) convertView.findViewById(R.id.ranking_list_item_title);
                holder.washContent = (TextView) convertView.findViewById(R.id.ranking_list_item_content);
                holder.lb = (TextView) convertView.findViewById(R.id.ranking_list_item_categray);
                holder.washUserIcon = (CircleImageView) convertView.findViewById(R.id.ranking_list_item_user_icon);
                holder.washUserName = (TextView) convertView.findViewById(R.id.ranking_list_item_user_name);
                holder.washUserAddress = (TextView) convertView.findViewById(R.id.ranking_list_item_user_address);
                convertView.setTag(holder);
            }else{
                holder = (ContentViewHolder)convertView.getTag();
            }

            // Positions 1 to w are wishes, and position minus 1 indexes washArray. Example: with 3
            // wishes, position 2 reads washArray[1].
            if(position<(washArray.size()+2)){
                Glide.with(context).load("https://www.app-server.example"+((com.alibaba.fastjson.JSONObject)washArray.get(position-1)).get("wishPic")).into(holder.image);
                Glide.with(context).load("https://www.app-server.example"+((com.alibaba.fastjson.JSONObject)washArray.get(position-1)).get("userPic")).into(holder.washUserIcon);
                // Text fields use toString(), so each of these keys must be present in the wish
                // entry.
                holder.washTitle.setText(((com.alibaba.fastjson.JSONObject)washArray.get(position-1)).get("wishName").toString());
                holder.washUserName.setText(((com.alibaba.fastjson.JSONObject)washArray.get(position-1)).get("userNickname").toString());
                holder.washContent.setText(((com.alibaba.fastjson.JSONObject)washArray.get(position-1)).get("wishDesc").toString());
                holder.washUserAddress.setText(((com.alibaba.fastjson.JSONObject)washArray.get(position-1)).get("addressName").toString());
                holder.lb.setText(((com.alibaba.fastjson.JSONObject)washArray.get(position-1)).get("loveType").toString());

            }else{
                // Donation rows subtract the w wishes and both headers. Example: with 3 wishes,
                // position 5 reads donateArray[0]. The donation fields go into the same views that
                // the wish fields use.
                Glide.with(context).load("https://www.app-server.example" + ((com.alibaba.fastjson.JSONObject) donateArray.get(position - (washArray.size() + 2))).get("donationPic")).into(holder.image);
                Glide.with(context).load("https://www.app-server.example" + ((com.alibaba.fastjson.JSONObject) donateArray.get(position - (washArray.size() + 2))).get("userPic")).into(holder.washUserIcon);
                holder.washTitle.setText(((com.alibaba.fastjson.JSONObject) donateArray.get(position - (washArray.size() + 2))).get("donationName").toString());
                holder.washUserName.setText(((com.alibaba.fastjson.JSONObject) donateArray.get(position - (washArray.size() + 2))).get("userNickname").toString());
                holder.washContent.setText(((com.alibaba.fastjson.JSONObject) donateArray.get(position - (washArray.size() + 2))).get("donationDesc").toString());
                holder.washUserAddress.setText(((com.alibaba.fastjson.JSONObject) donateArray.get(position - (washArray.size() + 2))).get("addressName").toString());
                holder.lb.setText(((com.alibaba.fastjson.JSONObject) donateArray.get(position - (washArray.size() + 2))).get("loveType").toString());

            }
        }

        return convertView;
    }

    /**
     * A single content layout serves both wishes and donations, so its field names follow the wish
     * case.
     */
    class ContentViewHolder{
        ImageView image;
        TextView washTitle;
        TextView washContent;
        TextView lb;
        CircleImageView washUserIcon;
        TextView washUserName;
        TextView washUserAddress;
    }

    class TitleViewHolder{
        TextView title;
    }
}
