/*
 * RecyclerView adapter that shows notice records from a JSON array, each with a title, lead text,
 * formatted time and image. It reports item clicks through its own listener interface.
 * onCreateViewHolder gives each new holder the listener registered through setOnItemClickListener,
 * and the holder forwards row clicks together with its position. The listener is read only when a
 * holder is created, so it must be set before the list creates rows. Holders made earlier keep
 * whatever listener they got, or none.
 */
package com.fenvavia.batougongyi.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fenvavia.batougongyi.R;
import com.bumptech.glide.Glide;

public class MainListViewAdapter extends RecyclerView.Adapter<MainListViewAdapter.MyViewHolder> {
    /**
     * Holds the most recently inflated row; each onCreateViewHolder call overwrites it.
     */
    private View view;
    private Context context;
    private JSONArray list;


    public MainListViewAdapter(Context context,JSONArray list){
        this.context = context;
        this.list = list;
    }

    @Override
    public MainListViewAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against the parent without attaching applies the item layout's parameters and
        // leaves attachment to RecyclerView.
        view = LayoutInflater.from(context).inflate(R.layout.main_list_item,parent,false);
        MainListViewAdapter.MyViewHolder myHolder = new MainListViewAdapter.MyViewHolder(view,recycleListener);
        return myHolder;
    }

    @Override
    public void onBindViewHolder(MainListViewAdapter.MyViewHolder holder, int position) {


        // Every field is read with get(...).toString(), so a record missing any of the four fields
        // throws a NullPointerException during binding.
        holder.title.setText(((JSONObject) list.get(position)).get("noticeTitle").toString());
        holder.content.setText(((JSONObject) list.get(position)).get("noticeLead").toString());
        holder.time.setText(((JSONObject) list.get(position)).get("timeFormat").toString());

        // noticePiclist is used as a full address; no host prefix is added.
        Glide.with(context).load(((JSONObject) list.get(position)).get("noticePiclist").toString()).into(holder.image);

    }

    @Override
    public int getItemCount() {
        // The item count is the array's current size.
        return list.size();
    }

    //定义ViewHolder里面的内容
    class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        OnRecycleItemClickListener listener;
        TextView title,content,time;
        ImageView image;


        public MyViewHolder(View view, OnRecycleItemClickListener listener) {
            super(view);
            this.listener = listener;

            // Only holders given a listener register as click handlers, so rows created while none
            // was set ignore taps.
            if (listener != null) {
                view.setOnClickListener(this);
            }

            title = (TextView) view.findViewById(R.id.main_list_item_title);
            content = (TextView) view.findViewById(R.id.main_list_item_content);
            time = (TextView) view.findViewById(R.id.main_list_item_time);
            image = (ImageView) view.findViewById(R.id.main_list_item_img);
        }

        @Override
        public void onClick(View view) {
            if (listener != null) {
                // The position is read at click time rather than at creation, so it matches
                // whatever item the holder is bound to now.
                listener.onItemClick(view,getPosition());
            }
        }
    }

    //定义一个接口->点击事件 ->因为recyclerview没有item点击事件的方法提供，只有自己定义一个

    public interface OnRecycleItemClickListener{
        /**
         * Receives the clicked row view and its position in the list.
         */
        public void onItemClick(View view, int position);
    }

    /**
     * Read by onCreateViewHolder. Replacing it does not update holders that already exist.
     */
    private OnRecycleItemClickListener recycleListener;

    /**
     * Call before the RecyclerView lays out rows so that every holder gets this listener.
     */
    public void setOnItemClickListener(OnRecycleItemClickListener listener){
        recycleListener = listener;
    }
}
