/*
 * Fills a grid of items for sale, each a fastjson object, with a picture, title and price. getView
 * reuses cells through a holder stored as the view's tag. It rebinds all three views from the
 * entry at that position on every call.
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

public class YiSaleGridAdapter extends BaseAdapter {
    private Context context;
    /**
     * Held by reference and read on every getCount and getView call, so it must not be null.
     */
    private JSONArray jsonArray;

    public YiSaleGridAdapter(Context context, JSONArray jsonArray){
        this.context = context;
        this.jsonArray = jsonArray;
    }
    @Override
    public int getCount() {
        return jsonArray.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position, not the sale entry; read jsonArray at that index for the data.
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
            convertView = LayoutInflater.from(context).inflate(R.layout.yi_sale_grid_item,null);
            holder.itemIamge = convertView.findViewById(R.id.yi_sale_gird_item_image);
            holder.itemTitle = convertView.findViewById(R.id.yi_sale_gird_item_title);
            holder.itemPrice = convertView.findViewById(R.id.yi_sale_gird_item_price);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        // getFloatValue yields 0 when sellPrice is absent, so such an item shows "0.0".
        float sellPrice = ((JSONObject)jsonArray.get(position)).getFloatValue("sellPrice");
        JSONArray pics = ((JSONObject) jsonArray.get(position)).getJSONArray("sellPics");
        String title = ((JSONObject) jsonArray.get(position)).getString("sellTitle");
        // Only the first picture is shown; an item without pictures shows none.
        Glide.with(context).load(pics == null || pics.isEmpty() ? null : "https://www.charity-server.example"+pics.get(0)).into(holder.itemIamge);
        holder.itemTitle.setText(title);
        // String.valueOf prints the float the way Java does, so 12.5 shows as "12.5" and 10 as
        // "10.0", with no currency sign or fixed decimals.
        holder.itemPrice.setText(String.valueOf(sellPrice));
        return convertView;
    }
    class ViewHolder{
        ImageView itemIamge;
        TextView itemTitle;
        TextView itemPrice;
    }
}
