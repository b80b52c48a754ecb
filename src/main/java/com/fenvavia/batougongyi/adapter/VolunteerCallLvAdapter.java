/*
 * Binds a ListView of volunteer calls, one JSONObject per row from listArray, into
 * volunteer_call_lv_item rows. getView reuses a recycled view through its tagged ViewHolder and
 * fills the title, description, counts of people who have joined and are needed, and the start and
 * end times cut to their first word. A corner marker shows a pinned entry, or an expired state
 * when stateId is 18, and is hidden otherwise.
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

public class VolunteerCallLvAdapter extends BaseAdapter{
    private Context context;
    private JSONArray listArray;

    public VolunteerCallLvAdapter(Context context,JSONArray listArray){
        this.context = context;
        this.listArray = listArray;
    }

    @Override
    public int getCount() {
        // listArray is used as passed, so its current size is the row count.
        return listArray.size();
    }

    @Override
    public Object getItem(int item) {
        // Returns the position, not the entry; data must be read from listArray.
        return item;
    }

    @Override
    public long getItemId(int id) {
        return id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;
        // Only a missing convertView leads to inflating and finding views; a recycled one gives
        // its holder back through getTag.
        if(convertView == null){
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.volunteer_call_lv_item,null);
            holder.title = (TextView) convertView.findViewById(R.id.volunteer_call_lv_item_title);
            holder.callContent = (TextView) convertView.findViewById(R.id.volunteer_call_lv_item_content);
            holder.callHave = (TextView) convertView.findViewById(R.id.volunteer_call_lv_item_have);
            holder.callNeed = (TextView) convertView.findViewById(R.id.volunteer_call_lv_item_need);
            holder.callStart = (TextView) convertView.findViewById(R.id.volunteer_call_lv_item_start_time);
            holder.callEnd = (TextView) convertView.findViewById(R.id.volunteer_call_lv_item_end_time);
            holder.isTop = (ImageView) convertView.findViewById(R.id.volunteer_call_lv_item_top);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        holder.title.setText(((JSONObject)listArray.get(position)).getString("projectName"));
        holder.callContent.setText(((JSONObject)listArray.get(position)).getString("projectDesc"));
        holder.callHave.setText(((JSONObject)listArray.get(position)).getString("projectHave"));
        holder.callNeed.setText(((JSONObject)listArray.get(position)).getString("projectNeed"));
        // getIntValue returns 0 when stateId is absent, which falls through to the plain case.
        int stateId = ((JSONObject)listArray.get(position)).getIntValue("stateId");
        // Keeps only the text before the first space, so a date followed by a time shows just the
        // date, and a value with no space is shown whole. A missing time value throws at split.
        String[] sTime = ((JSONObject)listArray.get(position)).getString("startTime").split(" ");
        holder.callStart.setText(sTime[0]);
        String[] eTime = ((JSONObject)listArray.get(position)).getString("endTime").split(" ");
        holder.callEnd.setText(eTime[0]);
        // Pinned rows take precedence over expired ones. The pinned branch puts back the layout's
        // own marker, as a recycled view may still carry the expired background.
        if(((JSONObject)listArray.get(position)).getIntValue("isTop")==1){
            holder.isTop.setVisibility(View.VISIBLE);
            holder.isTop.setBackgroundResource(R.drawable.placeholder_icon);
        }else if(stateId==18){
            holder.isTop.setVisibility(View.VISIBLE);
            holder.isTop.setBackgroundResource(R.drawable.expired);
        }else{
            // INVISIBLE rather than GONE keeps the marker's space in every row.
            holder.isTop.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

    class ViewHolder{
        TextView title;
        TextView callContent;
        TextView callHave;
        TextView callNeed;
        TextView callStart;
        TextView callEnd;
        ImageView isTop;
    }
}
