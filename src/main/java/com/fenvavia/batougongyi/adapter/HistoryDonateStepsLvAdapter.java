/*
 * Lists step-donation records from a JSON array, showing each record's name, picture and three
 * integer counters. getView reuses rows through a ViewHolder tag and reads the counters with
 * getIntValue. It writes them as text and loads the picture through Glide from a fixed host prefix
 * plus the record's stepPic path.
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

public class HistoryDonateStepsLvAdapter extends BaseAdapter {
    private Context context;
    /**
     * Each element must be a JSONObject, since getView casts it.
     */
    private JSONArray jsonArray;

    public HistoryDonateStepsLvAdapter(Context context, JSONArray jsonArray) {
        this.context = context;
        this.jsonArray = jsonArray;
    }

    @Override
    public int getCount() {
        return jsonArray.size();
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

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {

        ViewHolder vh;

        // A row is inflated and its children are looked up only once; later binds read them from
        // the tag.
        if (view == null) {
            vh = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.history_donate_steps_layout,null);
            vh.historyTitle = (TextView) view.findViewById(R.id.history_donate_steps_item_title);
            vh.historyDonate = (TextView) view.findViewById(R.id.history_donate_steps_item_your_steps);
            vh.historyTimes = (TextView) view.findViewById(R.id.history_donate_steps_item_your_times);
            vh.historyAllDonate = (TextView) view.findViewById(R.id.history_donate_steps_item_all_donate);
            vh.image = (ImageView) view.findViewById(R.id.history_donate_steps_item_image);
            view.setTag(vh);
        }else {
            vh = (ViewHolder) view.getTag();
        }
        // getIntValue yields 0 for a missing counter, so such a row shows 0 instead of failing.
        int stepSelfSum = ((JSONObject) jsonArray.get(position)).getIntValue("stepSelfSum");
        int stepSelfCount = ((JSONObject) jsonArray.get(position)).getIntValue("stepSelfCount");
        int stepAllCount = ((JSONObject) jsonArray.get(position)).getIntValue("stepAllCount");

        // stepName and stepPic are read with get(...).toString(), so these two fields must be
        // present.
        vh.historyTitle.setText(((JSONObject) jsonArray.get(position)).get("stepName").toString());
        // Each int is turned into a String, because setText(int) would look it up as a string
        // resource id.
        vh.historyDonate.setText(String.valueOf(stepSelfSum));
        vh.historyTimes.setText(String.valueOf(stepSelfCount));
        vh.historyAllDonate.setText(String.valueOf(stepAllCount));

        Glide.with(context).load("https://www.charity.example"+((JSONObject) jsonArray.get(position)).get("stepPic").toString()).into(vh.image);

        return view;
    }

    /**
     * Cached child views of one row.
     */
    class ViewHolder{
        TextView historyTitle,historyDonate,historyTimes,historyAllDonate;
        ImageView image;
    }
}
