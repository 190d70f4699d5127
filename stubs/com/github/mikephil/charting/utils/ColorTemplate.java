/*
 * Stand-in for the chart library's colour template (no registry serves that library).
 */
package com.github.mikephil.charting.utils;

import android.content.Context;

import java.util.ArrayList;

import com.github.mikephil.charting.R;

public class ColorTemplate {

    public static final int[] COLORFUL_COLORS = {
            R.color.colorful_1, R.color.colorful_2, R.color.colorful_3, R.color.colorful_4, R.color.colorful_5
    };

    /**
     * Resolves colour resource ids to colours.
     */
    public static ArrayList<Integer> createColors(Context context, int[] colorResources) {
        ArrayList<Integer> colors = new ArrayList<Integer>();
        for (int colorResource : colorResources) {
            colors.add(context.getResources().getColor(colorResource));
        }
        return colors;
    }
}
