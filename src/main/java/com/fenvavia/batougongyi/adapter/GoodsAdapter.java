/*
 * Backs a grid of goods from a fastjson JSONArray, each cell showing a picture loaded with Glide,
 * a description and a price in points. Cells are built in getView, which reuses recycled cells
 * through the ViewHolder kept in the view's tag.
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
import com.bumptech.glide.Glide;
import com.fenvavia.batougongyi.R;
import com.fenvavia.batougongyi.contants.Contant;

/**
 * 积分商城商品宫格：图片、描述和所需积分
 */
public class GoodsAdapter extends BaseAdapter {
    private Context context;
    private JSONArray jsonArray;

    public GoodsAdapter(Context context, JSONArray jsonArray) {
        this.context = context;
        this.jsonArray = jsonArray;
    }

    @Override
    public int getCount() {
        // The count follows the array directly, so the array must not be null.
        return jsonArray.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the goods object, so callers that need the data must
        // read the array.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A fresh cell is inflated only when no recycled one is given. Its ViewHolder is stored as
        // the tag, so later binds skip the findViewById lookups.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.goods_grid_item, null);
            holder.itemImage = convertView.findViewById(R.id.goods_item_image);
            holder.itemDesc = convertView.findViewById(R.id.goods_item_desc);
            holder.itemPrice = convertView.findViewById(R.id.goods_item_price);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Each element must be a JSONObject or this cast throws.
        JSONObject goods = (JSONObject) jsonArray.get(position);
        // The picture field holds a path that is appended to the server address prefix from
        // Contant.
        Glide.with(context).load(Contant.IP_ADDRESS + goods.getString("goodspic")).into(holder.itemImage);
        holder.itemDesc.setText(goods.getString("goodsDesc"));
        // getIntValue yields 0 when the price is missing, so such goods show 0 followed by the
        // points suffix.
        holder.itemPrice.setText(goods.getIntValue("goodsPrice") + "积分");
        return convertView;
    }

    class ViewHolder {
        ImageView itemImage;
        TextView itemDesc;
        TextView itemPrice;
    }
}
