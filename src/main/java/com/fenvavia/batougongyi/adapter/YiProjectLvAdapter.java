/*
 * Binds charity project entries, each a fastjson object, to rows showing a picture, name,
 * description and release time, plus at most one of three marker images. getView reuses rows
 * through a tagged holder. It then reads stateId, projectTypeId and isTop from the entry to choose
 * the marker, checking them in a fixed order. The ended state wins over the type, and the top
 * marker is considered only for type 2.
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

public class YiProjectLvAdapter extends BaseAdapter {
    private Context context;
    /**
     * Kept by reference from the constructor; getCount and getView read it live, so changes show
     * on the list's next query.
     */
    private JSONArray jsonArray;

    public YiProjectLvAdapter(Context context, JSONArray jsonArray){
        this.context = context;
        this.jsonArray = jsonArray;
    }
    @Override
    public int getCount() {
        return jsonArray.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the index rather than the project object; look the project up in jsonArray.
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
            convertView = LayoutInflater.from(context).inflate(R.layout.yi_project_lv_item,null);
            holder.yiProjectIcon = convertView.findViewById(R.id.yi_project_lv_item_icon);
            holder.yiProjectTitle = convertView.findViewById(R.id.yi_project_lv_item_title);
            holder.yiProjectContent = convertView.findViewById(R.id.yi_project_lv_item_content);
            holder.yiProjectDate = convertView.findViewById(R.id.yi_project_lv_item_date);
            holder.isTopImage = convertView.findViewById(R.id.yi_pro_is_top);
            holder.isGf = convertView.findViewById(R.id.yi_pro_is_gf);
            holder.isEnd = convertView.findViewById(R.id.yi_pro_is_end);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        Glide.with(context).load("https://www.charity-server.example"+((JSONObject)jsonArray.get(position)).get("projectPic")).into(holder.yiProjectIcon);
        holder.yiProjectTitle.setText(((JSONObject)jsonArray.get(position)).get("projectName").toString());
        holder.yiProjectContent.setText(((JSONObject)jsonArray.get(position)).get("projectDesc").toString());
        holder.yiProjectDate.setText(((JSONObject)jsonArray.get(position)).get("releaseTime").toString());
        // getString turns a numeric stateId into text, which the string comparison below relies
        // on; a missing stateId gives null and the equals call throws.
        String stateId = ((JSONObject) jsonArray.get(position)).getString("stateId");
        // These casts expect the parser to have produced Integer values; a missing key gives null,
        // which throws once it is unboxed in a comparison that is reached.
        Integer projectTypeId = (Integer) ((JSONObject)jsonArray.get(position)).get("projectTypeId");
        Integer isTop = (Integer)((JSONObject) jsonArray.get(position)).get("isTop");
        // state "18" shows the ended marker
        if(stateId.equals("18")){
            holder.isEnd.setVisibility(View.VISIBLE);
            holder.isTopImage.setVisibility(View.INVISIBLE);
            holder.isGf.setVisibility(View.INVISIBLE);
        }else if(projectTypeId==1){
            holder.isGf.setVisibility(View.VISIBLE);
            holder.isEnd.setVisibility(View.INVISIBLE);
            holder.isTopImage.setVisibility(View.INVISIBLE);
        }else if(projectTypeId==2){
            // Example: stateId "7", projectTypeId 2 and isTop 1 show only the top marker, while
            // isTop 0 shows none.
            if(isTop==1){
                holder.isGf.setVisibility(View.INVISIBLE);
                holder.isEnd.setVisibility(View.INVISIBLE);
                holder.isTopImage.setVisibility(View.VISIBLE);
            }else{
                holder.isEnd.setVisibility(View.INVISIBLE);
                holder.isTopImage.setVisibility(View.INVISIBLE);
                holder.isGf.setVisibility(View.INVISIBLE);
            }

        }else{
            // Every branch sets all three markers explicitly, because a recycled row still carries
            // the visibility left by the entry it showed before.
            holder.isEnd.setVisibility(View.INVISIBLE);
            holder.isTopImage.setVisibility(View.INVISIBLE);
            holder.isGf.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }
    class ViewHolder{
        ImageView yiProjectIcon;
        TextView yiProjectTitle;
        TextView yiProjectContent;
        TextView yiProjectDate;
        ImageView isTopImage;
        ImageView isEnd;
        ImageView isGf;
    }
}
