/*
 * Lists joined project records from a JSONArray in a ListView, one my_yi_team_sign_lv row each,
 * reusing recycled rows through a ViewHolder stored as the view tag. Glide fills each row's image,
 * and the text views receive projectName, projectDesc and releaseTime. getItem and getItemId echo
 * the position, so callers look up records in the JSONArray.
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

public class MyYiTeamSignAdapter extends BaseAdapter{

    private Context context;
    private JSONArray myJoinProjectArray;

    public MyYiTeamSignAdapter(Context context, JSONArray myJoinProjectArray) {
        this.context = context;
        this.myJoinProjectArray = myJoinProjectArray;
    }

    @Override
    public int getCount() {
        return myJoinProjectArray.size();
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
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        ViewHolder viewHolder = null;
        // A fresh row is inflated and its four child views cached in the holder. A recycled row
        // skips that work and reads the holder back from its tag.
        if (convertView == null){
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.my_yi_team_sign_lv, null);
            viewHolder.imageView = (ImageView) convertView.findViewById(R.id.my_yi_team_sign_item_image);
            viewHolder.title = (TextView) convertView.findViewById(R.id.my_yi_team_sign_item_title);
            viewHolder.myYiContent = (TextView) convertView.findViewById(R.id.my_yi_team_sign_item_content);
            viewHolder.myYiDate = (TextView) convertView.findViewById(R.id.my_yi_team_sign_item_date);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder)convertView.getTag();
        }
        // Glide receives the fixed host prefix concatenated with projectPic. Concatenation turns a
        // missing projectPic into the text null rather than an exception.
        Glide.with(context).load("https://www.charity-portal.example"+((JSONObject)myJoinProjectArray.get(position)).get("projectPic")).into(viewHolder.imageView);
        // Unlike the image path, these fields use toString() on the fetched value, so every record
        // needs all three keys.
        viewHolder.title.setText(((JSONObject)myJoinProjectArray.get(position)).get("projectName").toString());
        viewHolder.myYiContent.setText(((JSONObject)myJoinProjectArray.get(position)).get("projectDesc").toString());
        viewHolder.myYiDate.setText(((JSONObject)myJoinProjectArray.get(position)).get("releaseTime").toString());
        return convertView;
    }

    class ViewHolder {
        ImageView imageView;
        TextView title,myYiContent,myYiDate;
    }
}
