// Stand-in for MPAndroidChart 3.0.x's BarChart (com.github.mikephil.charting, not served): one bar
// of the data's bar width per entry, grown from 0, with an optional grey shadow behind it.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

public class BarChart extends Chart<BarData> {
    private boolean drawBarShadow;

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDrawBarShadow(boolean enabled) {
        drawBarShadow = enabled;
        invalidate();
    }

    /**
     * Half a bar's width is always added at both x ends here. MPAndroidChart adds it only after
     * setFitBars(true); otherwise the first and last bars stand half outside the x range.
     */
    @Override
    protected float xPadding() {
        return data.getBarWidth() / 2;
    }

    @Override
    protected boolean yRangeHoldsZero() {
        return true;
    }

    @Override
    protected void drawData(Canvas canvas) {
        float half = data.getBarWidth() / 2;
        paint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < data.getDataSetCount(); i++) {
            IBarDataSet set = data.getDataSetByIndex(i);
            for (int j = 0; j < set.getEntryCount(); j++) {
                BarEntry e = set.getEntryForIndex(j);
                float[] a = toPixel(e.getX() - half, e.getY() * phaseY);
                float[] b = toPixel(e.getX() + half, leftAxisBase());
                if (drawBarShadow) {
                    paint.setColor(Color.rgb(215, 215, 215));
                    canvas.drawRect(a[0], content.top, b[0], content.bottom, paint);
                }
                paint.setColor(set.getColor(j));
                canvas.drawRect(a[0], Math.min(a[1], b[1]), b[0], Math.max(a[1], b[1]), paint);
            }
        }
    }
}
