/*
 * Stand-in for the chart library's x-axis labels (no registry serves that library): settings
 * that are stored; the bars are always labelled below.
 */
package com.github.mikephil.charting.utils;

import android.graphics.Typeface;

public class XLabels {

    public enum XLabelPosition {
        BOTTOM
    }

    private XLabelPosition position = XLabelPosition.BOTTOM;
    private boolean centerXLabelText;
    private Typeface typeface;

    public void setPosition(XLabelPosition position) {
        this.position = position;
    }

    public void setCenterXLabelText(boolean centerXLabelText) {
        this.centerXLabelText = centerXLabelText;
    }

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
    }

    public Typeface getTypeface() {
        return typeface;
    }
}
