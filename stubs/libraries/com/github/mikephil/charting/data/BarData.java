// Stand-in for MPAndroidChart 3.0.x BarData (not the real library): what a BarChart draws.
package com.github.mikephil.charting.data;

public class BarData extends ChartData<BarDataSet> {
    public BarData(BarDataSet dataSet) {
        super(dataSet);
    }
}
