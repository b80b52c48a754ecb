// Stand-in for MPAndroidChart 3.0.x BarDataSet (not the real library): the bars of a bar chart.
package com.github.mikephil.charting.data;

import java.util.Collections;
import java.util.List;

public class BarDataSet extends DataSet<BarEntry> {
    public BarDataSet(List<BarEntry> entries, String label) {
        super(entries, label);
    }

    @Override
    public List<String> getLegendLabels() {
        return Collections.singletonList(getLabel());
    }
}
