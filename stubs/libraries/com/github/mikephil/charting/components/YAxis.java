// Stand-in for MPAndroidChart 3.0.x YAxis (not the real library): a value axis at the left or right of a bar chart.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
}
