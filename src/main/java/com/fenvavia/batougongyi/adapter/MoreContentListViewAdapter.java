/*
 * Feeds a RecyclerView from a fastjson JSONArray of notice objects, one more_content_list_item row
 * per element. onCreateViewHolder inflates a row and passes it the listener stored by
 * setOnItemClickListener. onBindViewHolder copies text fields into the holder's views and has
 * Glide load an image. The listener has to be set before rows are created, because each holder
 * captures it only once, at construction.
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

public class MoreContentListViewAdapter extends RecyclerView.Adapter<MoreContentListViewAdapter.MyViewHolder>{

    private Context context;
    /**
     * Only ever holds the latest inflated row, since each onCreateViewHolder call replaces it.
     */
    private View view;
    private OnRecycleItemClickListener recycleListener;

    private JSONArray list = new JSONArray();

    public MoreContentListViewAdapter(Context context, JSONArray list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        view = LayoutInflater.from(context).inflate(R.layout.more_content_list_item, parent, false);
        MyViewHolder holder = new MyViewHolder(view, recycleListener);
        return holder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // Each of the four keys is read with get(...).toString(), so a missing key on any element
        // throws while binding. The noticePiclist value is handed to Glide unchanged, as a string.
        holder.title.setText(((JSONObject)list.get(position)).get("noticeTitle").toString());
        holder.content.setText(((JSONObject)list.get(position)).get("noticeLead").toString());
        holder.time.setText(((JSONObject)list.get(position)).get("timeFormat").toString());
        Glide.with(context).load(((JSONObject)list.get(position)).get("noticePiclist").toString()).into(holder.image);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        private ImageView image;
        private TextView title,content,time;
        private OnRecycleItemClickListener listener;

        public MyViewHolder(View view, OnRecycleItemClickListener listener) {
            super(view);
            this.listener=listener;
            // A holder built while no listener was set never registers a click handler, so a
            // listener set afterwards reaches only rows created later.
            if (listener!=null) {
                view.setOnClickListener(this);
            }
            title = (TextView)view.findViewById(R.id.more_content_list_item_title);
            content = (TextView)view.findViewById(R.id.more_content_list_item_content);
            time = (TextView)view.findViewById(R.id.more_content_list_item_time);
            image = (ImageView) view.findViewById(R.id.more_content_list_item_img);
        }

        @Override
        public void onClick(View v) {
            if (listener!=null) {
                listener.onItemClick(v, getPosition());
            }
        }
    }

    public void setOnItemClickListener(OnRecycleItemClickListener listener) {
        this.recycleListener = listener;
    }

    /**
     * The position passed here is the holder's getPosition() value, used to index the same
     * JSONArray given to the constructor.
     */
    public interface OnRecycleItemClickListener {
        void onItemClick(View v, int position);
    }
}
