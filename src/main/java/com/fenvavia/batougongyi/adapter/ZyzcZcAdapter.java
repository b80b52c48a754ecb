/*
 * Lists policy entries by reusing AnnouncementLvAdapter's row building, with the given JSONArray
 * passed through unchanged.
 */
package com.fenvavia.batougongyi.adapter;

import android.content.Context;

import com.alibaba.fastjson.JSONArray;

/**
 * 志愿者政策列表，行与公告列表相同
 */
public class ZyzcZcAdapter extends AnnouncementLvAdapter {
    public ZyzcZcAdapter(Context context, JSONArray jsonArray) {
        super(context, jsonArray);
    }
}
