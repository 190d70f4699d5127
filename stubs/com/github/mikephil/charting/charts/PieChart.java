/*
 * Stand-in for the chart library's pie chart (no registry serves that library): one slice per
 * entry by its share of the total, with its x label and value when asked, the hole and the
 * centre text.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;

public class PieChart extends Chart<PieData> {

    private final Paint centerTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float holeRadiusPercent = 50f;
    private float rotationAngle;
    private boolean drawXValues = true;
    private boolean drawYValues = true;
    private boolean drawHole = true;
    private boolean drawCenterText = true;
    private boolean drawUnitsInChart;
    private boolean rotationEnabled;
    private String centerText;
    private String unit = "";

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        centerTextPaint.setTextAlign(Paint.Align.CENTER);
        centerTextPaint.setTextSize(valuePaint.getTextSize());
    }

    public void setCenterTextTypeface(Typeface typeface) {
        centerTextPaint.setTypeface(typeface);
    }

    public void setValueTextSize(float size) {
        valuePaint.setTextSize(size * getResources().getDisplayMetrics().density);
    }

    public void setHoleRadius(float percent) {
        holeRadiusPercent = percent;
    }

    public void setDrawYValues(boolean drawYValues) {
        this.drawYValues = drawYValues;
    }

    public void setDrawXValues(boolean drawXValues) {
        this.drawXValues = drawXValues;
    }

    public void setDrawCenterText(boolean drawCenterText) {
        this.drawCenterText = drawCenterText;
    }

    public void setDrawHoleEnabled(boolean drawHole) {
        this.drawHole = drawHole;
    }

    public void setRotationAngle(float rotationAngle) {
        this.rotationAngle = rotationAngle;
    }

    /**
     * Stored but never read in this stub, so the pie cannot be turned by touch, unlike the
     * library, where enabling this lets the user rotate the chart with a finger.
     */
    public void setRotationEnabled(boolean rotationEnabled) {
        this.rotationEnabled = rotationEnabled;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public void setDrawUnitsInChart(boolean drawUnitsInChart) {
        this.drawUnitsInChart = drawUnitsInChart;
    }

    public void setCenterText(String centerText) {
        this.centerText = centerText;
    }

    public String getCenterText() {
        return centerText;
    }

    /**
     * This stub ignores both durations and only redraws at once, unlike the library, which
     * animates the chart along both axes over the given times.
     */
    public void animateXY(int durationMillisX, int durationMillisY) {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        if (data != null) {
            PieDataSet set = data.getDataSet();
            float total = 0;
            for (Entry entry : set.getYVals()) {
                total += entry.getVal();
            }
            RectF oval = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);
            float angle = rotationAngle;
            for (int i = 0; i < set.getYVals().size() && total > 0; i++) {
                Entry entry = set.getYVals().get(i);
                float sweep = 360f * entry.getVal() / total;
                shapePaint.setColor(set.getColor(i));
                canvas.drawArc(oval, angle, Math.max(0, sweep - set.getSliceSpace()), true, shapePaint);
                angle += sweep;
            }
            // Labels and values go on top of every slice, so a thin slice keeps its label.
            angle = rotationAngle;
            for (int i = 0; i < set.getYVals().size() && total > 0; i++) {
                Entry entry = set.getYVals().get(i);
                float sweep = 360f * entry.getVal() / total;
                double middle = Math.toRadians(angle + sweep / 2);
                float textRadius = radius * (1 + holeRadiusPercent / 100f) / 2;
                float x = cx + (float) Math.cos(middle) * textRadius;
                float y = cy + (float) Math.sin(middle) * textRadius;
                if (drawXValues) {
                    canvas.drawText(data.getXVals().get(entry.getXIndex()), x, y, valuePaint);
                }
                if (drawYValues) {
                    String value = drawUnitsInChart ? entry.getVal() + " " + unit : String.valueOf(entry.getVal());
                    canvas.drawText(value, x, y + valuePaint.getTextSize(), valuePaint);
                }
                angle += sweep;
            }
        }
        if (drawHole) {
            shapePaint.setColor(Color.WHITE);
            canvas.drawCircle(cx, cy, radius * holeRadiusPercent / 100f, shapePaint);
        }
        if (drawCenterText && centerText != null) {
            canvas.drawText(centerText, cx, cy, centerTextPaint);
        }
    }
}
