/*
 * Lists school entries by reusing AnnouncementLvAdapter's row building, with the given JSONArray
 * passed through unchanged.
 */
package com.fenvavia.batougongyi.adapter;

import android.content.Context;

import com.alibaba.fastjson.JSONArray;

/**
 * 公益学堂列表，行与公告列表相同
 */
public class GySchoolLvAdapter extends AnnouncementLvAdapter {
    public GySchoolLvAdapter(Context context, JSONArray jsonArray) {
        super(context, jsonArray);
    }
}
