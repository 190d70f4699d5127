/*
 * Stand-in for the chart library's bar chart (no registry serves that library): one bar per
 * entry, scaled to the largest, in its data set's colours, with its value inside and its x label
 * below.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.utils.XLabels;
import com.github.mikephil.charting.utils.YLabels;

public class BarChart extends Chart<BarData> {

    private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final XLabels xLabels = new XLabels();
    private final YLabels yLabels = new YLabels();
    private boolean drawVerticalGrid;
    private boolean drawGridBackground;

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        labelPaint.setTextAlign(Paint.Align.CENTER);
        labelPaint.setTextSize(valuePaint.getTextSize());
        labelPaint.setColor(Color.DKGRAY);
    }

    public XLabels getXLabels() {
        return xLabels;
    }

    public YLabels getYLabels() {
        return yLabels;
    }

    /**
     * The flag is only stored and onDraw never draws a grid, unlike the library, which draws
     * vertical grid lines when this is on.
     */
    public void setDrawVerticalGrid(boolean drawVerticalGrid) {
        this.drawVerticalGrid = drawVerticalGrid;
    }

    public void setDrawGridBackground(boolean drawGridBackground) {
        this.drawGridBackground = drawGridBackground;
    }

    /**
     * durationMillis is ignored and the chart is only redrawn at once, unlike the library, which
     * animates the bars along Y over that time.
     */
    public void animateY(int durationMillis) {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (data == null || data.getXVals().isEmpty()) {
            return;
        }
        float max = 0;
        for (BarDataSet set : data.getDataSets()) {
            for (BarEntry entry : set.getYVals()) {
                max = Math.max(max, entry.getVal());
            }
        }
        float slot = getWidth() / (float) data.getXVals().size();
        float labelHeight = valuePaint.getTextSize() * 1.5f;
        float chartHeight = getHeight() - labelHeight;
        labelPaint.setTypeface(xLabels.getTypeface());
        for (int i = 0; i < data.getXVals().size(); i++) {
            canvas.drawText(data.getXVals().get(i), slot * i + slot / 2, getHeight() - labelHeight / 4, labelPaint);
        }
        for (BarDataSet set : data.getDataSets()) {
            float space = slot * set.getBarSpacePercent() / 200f;
            for (int i = 0; i < set.getYVals().size(); i++) {
                BarEntry entry = set.getYVals().get(i);
                float left = slot * entry.getXIndex() + space;
                float top = max > 0 ? chartHeight * (1 - entry.getVal() / max) : chartHeight;
                shapePaint.setColor(set.getColor(i));
                canvas.drawRect(left, top, left + slot - 2 * space, chartHeight, shapePaint);
                canvas.drawText(String.format("%.1f", entry.getVal()), slot * entry.getXIndex() + slot / 2,
                        chartHeight - labelHeight / 4, valuePaint);
            }
        }
    }
}
