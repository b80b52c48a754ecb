// Stand-in for MPAndroidChart 3.0.x PieDataSet (not the real library): the slices of a pie chart.
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

public class PieDataSet extends DataSet<PieEntry> {
    private float mSliceSpace;

    public PieDataSet(List<PieEntry> entries, String label) {
        super(entries, label);
    }

    /**
     * Unclamped here, unlike the library's 0 to 20 dp.
     */
    public void setSliceSpace(float spaceDp) {
        mSliceSpace = spaceDp;
    }

    public float getSliceSpace() {
        return mSliceSpace;
    }

    @Override
    public List<String> getLegendLabels() {
        List<String> labels = new ArrayList<>();
        for (PieEntry entry : getEntries()) {
            labels.add(entry.getLabel());
        }
        return labels;
    }
}
