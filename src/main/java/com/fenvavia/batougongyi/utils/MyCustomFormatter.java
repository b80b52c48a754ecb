/*
 * Maps a chart axis value to a label by its index.
 */
package com.fenvavia.batougongyi.utils;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import java.util.List;

/**
 * Shows the label at the x index of each bar.
 */
public class MyCustomFormatter implements IAxisValueFormatter {
    private List<String> labels;

    public MyCustomFormatter(List<String> labels) {
        this.labels = labels;
    }

    @Override
    public String getFormattedValue(float value, AxisBase axis) {
        // The cast truncates, so 2.7 shows the label at index 2; indexes below 0 or past the end
        // show an empty label.
        int index = (int) value;
        return index >= 0 && index < labels.size() ? labels.get(index) : "";
    }
}
