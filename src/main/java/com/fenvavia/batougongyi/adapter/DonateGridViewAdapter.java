package com.fenvavia.batougongyi.adapter;

import android.content.Context;

import java.util.ArrayList;

/**
 * Picture grid with a trailing add cell, the same as GridViewAdapter.
 */
public class DonateGridViewAdapter extends GridViewAdapter {
    /**
     * Behaves like GridViewAdapter. The paths list is held, not copied, so changes to it show
     * after notifyDataSetChanged.
     */
    public DonateGridViewAdapter(Context context, ArrayList<String> paths) {
        super(context, paths);
    }
}
