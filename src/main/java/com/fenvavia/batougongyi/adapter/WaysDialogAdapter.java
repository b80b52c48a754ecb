package com.fenvavia.batougongyi.adapter;

import android.content.Context;

import com.fenvavia.batougongyi.R;

import java.util.ArrayList;

/**
 * Rows of delivery ways for the ways dialog.
 */
public class WaysDialogAdapter extends SendLbGridViewAdapter {

    public WaysDialogAdapter(Context context, ArrayList<String> ways) {
        // Reuses the name binding with a dialog row layout whose root must be a TextView.
        super(context, ways, R.layout.item_ways_dialog);
    }
}
