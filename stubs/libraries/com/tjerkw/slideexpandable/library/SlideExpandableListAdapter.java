// Stand-in for tjerkw SlideExpandableListAdapter (not the real library): wraps a ListAdapter; tapping a row's toggle view shows or hides its expandable view, one row open at a time.
package com.tjerkw.slideexpandable.library;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

public class SlideExpandableListAdapter extends BaseAdapter {
    private final ListAdapter wrapped;
    private final int toggleButtonId;
    private final int expandableViewId;
    private int openPosition = -1;

    public SlideExpandableListAdapter(ListAdapter wrapped, int toggleButtonId, int expandableViewId) {
        this.wrapped = wrapped;
        this.toggleButtonId = toggleButtonId;
        this.expandableViewId = expandableViewId;
    }

    @Override
    public int getCount() {
        return wrapped.getCount();
    }

    @Override
    public Object getItem(int position) {
        return wrapped.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return wrapped.getItemId(position);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = wrapped.getView(position, convertView, parent);
        // Rows open and close at once by switching visibility, with no slide animation, unlike the
        // library, which animates the expandable view open and shut.
        view.findViewById(expandableViewId).setVisibility(position == openPosition ? View.VISIBLE : View.GONE);
        view.findViewById(toggleButtonId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPosition = openPosition == position ? -1 : position;
                notifyDataSetChanged();
            }
        });
        return view;
    }
}
