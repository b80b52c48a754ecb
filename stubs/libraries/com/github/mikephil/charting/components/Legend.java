// Stand-in for MPAndroidChart 3.0.x Legend (not the real library): the colour key under a chart, drawn when enabled.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
