// Stand-in for MPAndroidChart 3.0.x PieData (not the real library): what a PieChart draws.
package com.github.mikephil.charting.data;

public class PieData extends ChartData<PieDataSet> {
    public PieData(PieDataSet dataSet) {
        super(dataSet);
    }
}
