/*
 * Renders a JSONArray of claim records as ListView rows inflated from my_claim_lv_item, reusing
 * recycled rows through a ViewHolder kept in the view tag. Each row shows wishName, wishDesc and
 * releaseTime, plus a status label found by looking up the record's stateId in claimState. getItem
 * and getItemId both just return the position, so callers reach a record by indexing the JSONArray
 * themselves.
 */
package com.fenvavia.batougongyi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fenvavia.batougongyi.R;

import java.util.HashMap;

public class MyClaimAdapter extends BaseAdapter {
    private JSONArray jsonArray;
    private Context context;
    /**
     * Maps stateId strings to label text. It stays empty until getView first runs.
     */
    private HashMap<String, Object> claimState = new HashMap<String, Object>();

    public MyClaimAdapter(Context context, JSONArray object) {
        this.context = context;
        jsonArray = object;
    }

    @Override
    public int getCount() {
        return jsonArray.size();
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
        // Refilled on every getView call, but putting the same six keys again only overwrites
        // identical values, so the map never grows.
        claimState.put("20", "已领取");
        claimState.put("21", "已发出");
        claimState.put("22", "已完成");
        claimState.put("23", "退回");
        claimState.put("24", "已过期");
        claimState.put("31", "被撤销");

        // A null convertView means no row is available for reuse. The layout is then inflated and
        // its four TextViews are cached in the tag, which the else branch reads back instead of
        // searching the view tree again.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.my_claim_lv_item, null);
            viewHolder.myClaimTitle = (TextView) convertView.findViewById(R.id.my_claim_lv_item_title);
            viewHolder.myClaimContent = (TextView) convertView.findViewById(R.id.my_claim_lv_item_content);
            viewHolder.myClaimTime = (TextView) convertView.findViewById(R.id.my_claim_lv_item_time);
            viewHolder.myClaimState = (TextView) convertView.findViewById(R.id.my_claim_lv_item_state);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.myClaimTitle.setText(((JSONObject) jsonArray.get(position)).getString("wishName"));
        viewHolder.myClaimContent.setText(((JSONObject) jsonArray.get(position)).getString("wishDesc"));
        viewHolder.myClaimTime.setText(((JSONObject) jsonArray.get(position)).getString("releaseTime"));
        // Each branch reads the key it just matched; for example, stateId "23" sets the label
        // stored under "23". A code outside the six leaves the state TextView unchanged, so a
        // reused row keeps the label it showed before.
        String stateId = ((JSONObject) jsonArray.get(position)).getString("stateId");
        if (stateId.equals("20")) {
            viewHolder.myClaimState.setText(claimState.get("20").toString());
        } else if (stateId.equals("21")) {
            viewHolder.myClaimState.setText(claimState.get("21").toString());
        } else if (stateId.equals("22")) {
            viewHolder.myClaimState.setText(claimState.get("22").toString());
        } else if (stateId.equals("23")) {
            viewHolder.myClaimState.setText(claimState.get("23").toString());
        } else if (stateId.equals("24")) {
            viewHolder.myClaimState.setText(claimState.get("24").toString());
        } else if (stateId.equals("31")) {
            viewHolder.myClaimState.setText(claimState.get("31").toString());
        }
        return convertView;
    }

    class ViewHolder {
        TextView myClaimTitle;
        TextView myClaimContent;
        TextView myClaimTime;
        TextView myClaimState;
    }
}
