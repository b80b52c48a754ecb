/*
 * Shows a JSONArray of project records in a ListView using rows from my_yi_team_initiated_lv,
 * recycling rows through a ViewHolder kept in the view tag. Each row gets an image loaded by Glide
 * plus projectName, projectDesc and releaseTime text. getItem and getItemId return the position
 * rather than the record.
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

public class MyYiTeamInitiatedAdapter extends BaseAdapter{

    private Context context;
    private JSONArray myProjectArray;

    public MyYiTeamInitiatedAdapter(Context context, JSONArray myProjectArray) {
        this.context = context;
        this.myProjectArray = myProjectArray;
    }

    @Override
    public int getCount() {
        return myProjectArray.size();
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
        // Rows are inflated and their four views looked up only when no recycled row is passed in.
        // Otherwise, the holder comes back from the tag.
        if (convertView == null){
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.my_yi_team_initiated_lv, null);
            viewHolder.imageView = (ImageView) convertView.findViewById(R.id.my_yi_team_initiated_item_image);
            viewHolder.title = (TextView) convertView.findViewById(R.id.my_yi_team_initiated_item_title);
            viewHolder.myYiContent = (TextView) convertView.findViewById(R.id.my_yi_team_initiated_item_content);
            viewHolder.myYiDate = (TextView) convertView.findViewById(R.id.my_yi_team_initiated_item_date);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder)convertView.getTag();
        }
        // The image address is a fixed host prefix joined to projectPic by string concatenation,
        // so an absent projectPic appends the text null to the prefix instead of throwing.
        Glide.with(context).load("https://www.charity-portal.example"+((JSONObject)myProjectArray.get(position)).get("projectPic")).into(viewHolder.imageView);
        // These three fields call toString() on the raw value, so each key must exist on every
        // record.
        viewHolder.title.setText(((JSONObject)myProjectArray.get(position)).get("projectName").toString());
        viewHolder.myYiContent.setText(((JSONObject)myProjectArray.get(position)).get("projectDesc").toString());
        viewHolder.myYiDate.setText(((JSONObject)myProjectArray.get(position)).get("releaseTime").toString());
        return convertView;
    }

    class ViewHolder {
        ImageView imageView;
        TextView title,myYiContent,myYiDate;
    }
}
