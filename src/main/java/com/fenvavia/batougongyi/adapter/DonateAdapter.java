/*
 * Lists charity project records from a JSON array. Each row shows a project image, title and
 * description, the posting user's avatar, name and address, a category label and a pinned marker.
 * getView reuses recycled rows through a ViewHolder kept in the view tag, then reads every field
 * from the JSONObject at that position. Both image fields hold relative paths, which are appended
 * to a fixed host prefix before Glide loads them.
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

/**
 * 显示捐赠(或其他公益活动)列表的适配器
 */

public class DonateAdapter extends BaseAdapter {

    private Context context;
    /**
     * This field is public and starts as an empty array, but the constructor replaces it with the
     * caller's array. Outside code that holds either reference therefore works on the list the
     * adapter counts.
     */
    public JSONArray doanteArray = new JSONArray();

    public DonateAdapter(Context context,JSONArray doanteArray) {
        this.context = context;
        this.doanteArray = doanteArray;
    }

    @Override
    public int getCount() {
        // The row count follows the current size of the shared array.
        return doanteArray.size();
    }

    @Override
    public Object getItem(int item) {
        // Returns the position, not the record.
        return item;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }



    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {

        ViewHolder gvh;

        // Inflation and findViewById run only for a fresh row; recycled rows reuse the tagged
        // holder.
        if (view == null) {
            gvh = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.donate_rv_item, null);
            gvh.image = (ImageView) view.findViewById(R.id.donate_item_image);
            gvh.donateTitle = (TextView) view.findViewById(R.id.donate_item_title);
            gvh.donateContent = (TextView) view.findViewById(R.id.donate_item_content);
            gvh.donateUserIcon = (CircleImageView) view.findViewById(R.id.donate_item_user_icon);
            gvh.donateUserName = (TextView) view.findViewById(R.id.donate_item_user_name);
            gvh.donateUserAddress = (TextView) view.findViewById(R.id.donate_item_user_address);
            gvh.lb = (TextView) view.findViewById(R.id.donate_item_lb);
            gvh.isTopImage = (ImageView) view.findViewById(R.id.isTop);
            view.setTag(gvh);

        }else {
            gvh = (ViewHolder) view.getTag();
        }

        // pic and userPic are paths relative to the host, and the same prefix is used for both
        // images. Glide cancels any load still pending on a recycled ImageView.
        Glide.with(context).load("https://www.charity.example"+((JSONObject) doanteArray.get(position)).get("pic")).into(gvh.image);

        Glide.with(context).load("https://www.charity.example"+((JSONObject) doanteArray.get(position)).get("userPic")).into(gvh.donateUserIcon);

        // Each text field is converted with toString(), so a record missing any of these five
        // fields throws a NullPointerException while the row binds.
        gvh.donateTitle.setText(((JSONObject) doanteArray.get(position)).get("name").toString());
        gvh.donateUserName.setText(((JSONObject) doanteArray.get(position)).get("userName").toString());
        gvh.donateContent.setText(((JSONObject) doanteArray.get(position)).get("desc").toString());
        gvh.donateUserAddress.setText(((JSONObject) doanteArray.get(position)).get("address").toString());
        gvh.lb.setText(((JSONObject) doanteArray.get(position)).get("loveType").toString());
        //这里的强制转型，若转型失败会闪退
        Integer isTop = (Integer) ((JSONObject) doanteArray.get(position)).get("isTop");
        // isTop equal to 1 shows the pinned marker; any other number hides it but keeps its space.
        // Both branches run because recycled rows retain their previous visibility.
        if (isTop == 1) {
            gvh.isTopImage.setVisibility(View.VISIBLE);
        }else {
            gvh.isTopImage.setVisibility(View.INVISIBLE);
        }
        return view;
    }

    /**
     * Cached child views of one row, stored as the row's tag.
     */
    class ViewHolder{

        ImageView image,isTopImage;
        TextView donateTitle;
        TextView donateContent;
        CircleImageView donateUserIcon;
        TextView donateUserName;
        TextView donateUserAddress;
        TextView lb;
    }
}
