/*
 * Supplies ten rows of the team list layout with no data behind them. getView inflates a row,
 * attaches a click handler to its button and tags the holder on the view, but only when there is
 * no row to reuse. A reused row is returned as it is. The holder's text and image views are looked
 * up but never written here, so each row shows whatever the layout itself contains.
 */
package com.fenvavia.batougongyi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvavia.batougongyi.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class YiTeamAdapter extends BaseAdapter {
    private Context context;

    public YiTeamAdapter(Context context){
        this.context = context;
    }
    @Override
    public int getCount() {
        // Fixed count: the list always shows ten rows whatever the data, with positions running
        // from 0 to 9.
        return 10;
    }

    @Override
    public Object getItem(int position) {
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
            convertView = LayoutInflater.from(context).inflate(R.layout.yi_team_lv_item,null);
            holder.teamIcon = convertView.findViewById(R.id.yi_team_icon);
            holder.teamName = convertView.findViewById(R.id.yi_team_name);
            holder.leaderName = convertView.findViewById(R.id.yi_team_item_name);
            holder.onlinePerson = convertView.findViewById(R.id.yi_team_item_online);
            holder.count = convertView.findViewById(R.id.yi_team_item_count);
            holder.sort = convertView.findViewById(R.id.yi_team_item_sort);
            holder.teamBm = convertView.findViewById(R.id.yi_team_item_bm);
            // Set once per inflated row; recycling keeps the listener, so each row's button shows
            // the same short toast from the adapter's context.
            holder.teamBm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toast.makeText(context,"我要报名",Toast.LENGTH_SHORT).show();
                }
            });
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        return convertView;
    }
    class ViewHolder{
        CircleImageView teamIcon;
        TextView teamName;
        TextView leaderName;
        TextView onlinePerson;
        TextView count;
        TextView sort;
        ImageButton teamBm;
    }
}
