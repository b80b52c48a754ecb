// Stand-in for MPAndroidChart 3.0.x DataSet (not the real library): entries, their label and colours.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.Collections;
import java.util.List;

public abstract class DataSet<E> {
    private final List<E> mEntries;
    private final String mLabel;
    private List<Integer> mColors = Collections.singletonList(Color.rgb(140, 234, 255));

    public DataSet(List<E> entries, String label) {
        mEntries = entries;
        mLabel = label;
    }

    public List<E> getEntries() {
        return mEntries;
    }

    public String getLabel() {
        return mLabel;
    }

    public void setColors(List<Integer> colors) {
        mColors = colors;
    }

    public int getColor(int index) {
        return mColors.get(index % mColors.size());
    }

    /** The legend rows: one per colour key. */
    public abstract List<String> getLegendLabels();
}
