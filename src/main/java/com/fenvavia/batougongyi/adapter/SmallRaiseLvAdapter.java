/*
 * Binds a ListView of fundraising entries, each a JSONObject from crowdList, into
 * small_raise_lv_item rows. getView reuses a recycled view through the ViewHolder stored in its
 * tag and fills the name, image, amount raised and target. A corner marker shows a pinned entry,
 * or a finished state when crowdState is 49, and is hidden otherwise.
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

public class SmallRaiseLvAdapter extends BaseAdapter{
    private Context context;
    private JSONArray crowdList;

    public SmallRaiseLvAdapter(Context context,JSONArray crowdList){
        this.context = context;
        this.crowdList = crowdList;
    }

    @Override
    public int getCount() {
        // crowdList is kept as passed and never copied, so changes the caller makes to it show up
        // in the count.
        return crowdList.size();
    }

    @Override
    public Object getItem(int item) {
        // Returns the position itself rather than the entry; callers read crowdList to get the
        // data.
        return item;
    }

    @Override
    public long getItemId(int id) {
        return id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;
        // A view is inflated and looked up only when there is none to recycle; a reused view
        // already holds its ViewHolder in its tag.
        if(convertView == null){
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.small_raise_lv_item,null);
            holder.samllRaiseInfo = (TextView) convertView.findViewById(R.id.small_raise_lv_item_info);
            holder.samllRaiseGet = (TextView) convertView.findViewById(R.id.small_raise_lv_item_get);
            holder.samllRaiseGoal = (TextView) convertView.findViewById(R.id.small_raise_lv_item_goal);
            holder.raiseIsTop = (ImageView) convertView.findViewById(R.id.small_raise_lv_item_is_top);
            holder.samllRaiseImage = (ImageView) convertView.findViewById(R.id.small_raise_lv_item_image);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        holder.samllRaiseInfo.setText(((JSONObject)crowdList.get(position)).getString("crowdName"));
        // getIntValue yields 0 for a missing key, so such an entry never takes the finished
        // branch.
        int crowdState = ((JSONObject)crowdList.get(position)).getIntValue("crowdState");
        // The picture path is appended to a fixed host to form the image address.
        Glide.with(context).load("https://www.app-server.example"+((JSONObject)crowdList.get(position)).getString("crowdPics")).into(holder.samllRaiseImage);
        holder.samllRaiseGet.setText(String.valueOf(((JSONObject)crowdList.get(position)).getString("crowdHave")));
        // The target goes through a float, so a stored 500 is shown as "500.0".
        holder.samllRaiseGoal.setText(String.valueOf(((JSONObject)crowdList.get(position)).getFloat("crowdTarget")));
        Integer isTop = ((JSONObject)crowdList.get(position)).getInteger("isTop");
        // Pinned rows take precedence over the finished state; the pinned branch puts back the pinned
        // background, as a recycled view may still carry the finished one.
        if(isTop == 1){
            holder.raiseIsTop.setVisibility(View.VISIBLE);
            holder.raiseIsTop.setBackgroundResource(R.drawable.placeholder_icon);
        }else if(crowdState==49){
            holder.raiseIsTop.setVisibility(View.VISIBLE);
            holder.raiseIsTop.setBackgroundResource(R.drawable.finished);
        }else{
            // The marker is hidden but keeps its space in the layout, so the rows stay aligned.
            holder.raiseIsTop.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

    class ViewHolder{
        ImageView samllRaiseImage;
        TextView samllRaiseInfo;
        TextView samllRaiseGet;
        TextView samllRaiseGoal;
        ImageView raiseIsTop;
    }
}
