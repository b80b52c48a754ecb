/*
 * Backs a RecyclerView ranking list in which each entry of jArray is itself a JSONArray holding a
 * user name at index 0, an avatar path at index 1 and a score at index 2. onCreateViewHolder
 * builds a RankViewHolder from the ranking_lv_item layout, and onBindViewHolder fills it from the
 * entry at that position, marking the top three rows with medal images. Clicks reach the listener
 * stored by setOnItemClickListener, but only in holders created after it was set. loadMoreData
 * merges a further page into jArray, skipping users already listed, and leaves redrawing to the
 * caller.
 */
package com.fenvavia.batougongyi.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.fenvavia.batougongyi.R;
import com.bumptech.glide.Glide;

import de.hdodenhof.circleimageview.CircleImageView;

public class RankingLVAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    /**
     * Backing data, read again on every getItemCount and bind, so replacing or growing it takes
     * effect the next time the adapter is notified.
     */
    public JSONArray jArray = new JSONArray();
    private Context context;
    /**
     * Holds only the most recently inflated row view; each new holder overwrites it.
     */
    private View view;
    private OnRecycleItemClickListener recycleListener;
    /**
     * Scratch flag for loadMoreData, reset to false after each incoming entry so one match does
     * not carry over to the next.
     */
    boolean isSame = false;
    /**
     * Set by the three-argument constructor and 0 otherwise.
     */
    public int rankLVType = 0;

    public RankingLVAdapter(Context context,JSONArray jArray){
        this.context = context;
        this.jArray = jArray;
    }

    public RankingLVAdapter(Context context,JSONArray jArray,int type){
        this(context,jArray);
        this.rankLVType = type;
    }

    /**
     * Looks up the row's views once so that binding does not search the layout again.
     */
    class RankViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        OnRecycleItemClickListener listener;
        ImageView rankingIcon;
        TextView rankingNum;
        CircleImageView rankingUserIcon;
        TextView rankingUserName;
        TextView integral;
        public RankViewHolder(View itemView,final OnRecycleItemClickListener listener) {
            super(itemView);
            this.listener = listener;
            // The listener is captured when the holder is built, so holders created before
            // setOnItemClickListener is called never react to clicks.
            if(listener!=null){
                itemView.setOnClickListener(this);
            }
            rankingIcon = (ImageView) itemView.findViewById(R.id.ranking_icon);
            rankingNum = (TextView) itemView.findViewById(R.id.ranking_num);
            rankingUserIcon = (CircleImageView) itemView.findViewById(R.id.ranking_user_icon);
            rankingUserName = (TextView) itemView.findViewById(R.id.ranking_user_name);
            integral = (TextView) itemView.findViewById(R.id.integral);
        }

        @Override
        public void onClick(View view) {
            if(listener!=null){
                // Passes the holder's current adapter position, which is also the index into
                // jArray.
                listener.onItemClick(view,getPosition());
            }
        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        view = LayoutInflater.from(context).inflate(R.layout.ranking_lv_item,null);
        // The current recycleListener is handed over here, which is why the listener must be set
        // before the list first lays out its rows.
        RankViewHolder holder = new RankViewHolder(view,recycleListener);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Rows 0 to 2 get medal icons and any later row shows its 1-based number instead, e.g.
        // position 3 shows "4". A recycled holder may come from another row, so the medal, the
        // number and the score color are first put back as the item layout has them.
        ((RankViewHolder) holder).rankingIcon.setVisibility(View.VISIBLE);
        ((RankViewHolder) holder).rankingNum.setVisibility(View.INVISIBLE);
        ((RankViewHolder) holder).integral.setTextColor(Color.parseColor("#D32F2F"));
        if(position == 0){
            ((RankViewHolder) holder).rankingIcon.setImageResource(R.drawable.gold);
            ((RankViewHolder) holder).integral.setTextColor(Color.RED);
        }else if(position == 1){
            ((RankViewHolder) holder).rankingIcon.setImageResource(R.drawable.silver);
        }else if(position == 2){
            ((RankViewHolder) holder).rankingIcon.setImageResource(R.drawable.copper);
        }else{
            ((RankViewHolder) holder).rankingIcon.setVisibility(View.INVISIBLE);
            ((RankViewHolder) holder).rankingNum.setVisibility(View.VISIBLE);
            ((RankViewHolder) holder).rankingNum.setText(String.valueOf(position+1));
        }
        // A null entry leaves the name, avatar and score untouched, so only the rank marker is
        // bound for it.
        if(jArray.get(position)!=null){
            ((RankViewHolder) holder).rankingUserName.setText(((JSONArray)jArray.get(position)).get(0).toString());
            // The avatar path from index 1 is appended to a fixed host to form the image address
            // that Glide loads.
            Glide.with(context).load("https://www.app-server.example"+((JSONArray)jArray.get(position)).get(1)).into(((RankViewHolder) holder).rankingUserIcon);
            ((RankViewHolder) holder).integral.setText(String.valueOf(((JSONArray)jArray.get(position)).get(2)));
        }
    }

    @Override
    public int getItemCount() {
        return jArray.size();
    }

    public void setOnItemClickListener(OnRecycleItemClickListener listener) {
        // Takes effect only for holders created after this call (see RankViewHolder).
        this.recycleListener = listener;
    }

    public static interface OnRecycleItemClickListener {
        void onItemClick(View view, int position);
    }

    // Appends entries whose first field is not already present
    public void loadMoreData(JSONArray jsonArray) {
        // A null page is ignored. The adapter is never notified here, so the caller must call
        // notifyDataSetChanged for new rows to appear.
        if(jsonArray != null) {
            // Users are matched by the name at index 0 only. Since jArray grows while the loop
            // runs, a repeat inside the same page is also dropped. Example: jArray holds A and B,
            // the page holds B, C, C; B matches, the first C is added and the second C then
            // matches it, which leaves A, B, C.
            if (jArray.size() > 0) {
                     for (int i = 0; i < jsonArray.size(); i++) {
                         for (int j = 0; j < jArray.size(); j++) {
                             if (((JSONArray) jArray.get(j)).get(0).equals(((JSONArray) jsonArray.get(i)).get(0))) {
                                 isSame = true;
                                 break;
                             }
                         }
                         if (!isSame) {
                             jArray.add(jsonArray.get(i));
                         }
                         isSame = false;
                     }
            } else {
                // With nothing loaded yet, the page is adopted as it stands, by reference and
                // without the duplicate check.
                jArray =jsonArray;
            }
        }
    }
}
