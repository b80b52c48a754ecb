// Stand-in for MPAndroidChart 3.0.x ChartData (not the real library): a data set plus how its values are written.
package com.github.mikephil.charting.data;

import android.graphics.Color;

/**
 * Holds a single data set, where the library's ChartData holds a list of them.
 */
public abstract class ChartData<T extends DataSet<?>> {
    private final T mDataSet;
    private boolean mDrawValues = true;
    private int mValueTextColor = Color.BLACK;
    private float mValueTextSize = 9f;

    public ChartData(T dataSet) {
        mDataSet = dataSet;
    }

    public T getDataSet() {
        return mDataSet;
    }

    public void setDrawValues(boolean enabled) {
        mDrawValues = enabled;
    }

    public boolean isDrawValuesEnabled() {
        return mDrawValues;
    }

    public void setValueTextColor(int color) {
        mValueTextColor = color;
    }

    public int getValueTextColor() {
        return mValueTextColor;
    }

    public void setValueTextSize(float sizeDp) {
        mValueTextSize = sizeDp;
    }

    public float getValueTextSize() {
        return mValueTextSize;
    }
}
