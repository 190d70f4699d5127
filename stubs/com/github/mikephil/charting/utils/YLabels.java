/*
 * Stand-in for the chart library's y-axis labels (no registry serves that library): settings
 * that are stored; the bar chart draws no value axis.
 */
package com.github.mikephil.charting.utils;

import android.graphics.Typeface;

public class YLabels {

    public enum YLabelPosition {
        LEFT
    }

    private YLabelPosition position = YLabelPosition.LEFT;
    private Typeface typeface;
    private int labelCount;

    public void setPosition(YLabelPosition position) {
        this.position = position;
    }

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
    }

    public void setLabelCount(int labelCount) {
        this.labelCount = labelCount;
    }
}
