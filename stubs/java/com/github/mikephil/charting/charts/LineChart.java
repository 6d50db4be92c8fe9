// Stand-in for MPAndroidChart 3.0.x's LineChart (com.github.mikephil.charting, not served): each
// data set as a line through its entries, with a circle on every entry.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

public class LineChart extends Chart<LineData> implements LineDataProvider {
    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public LineData getLineData() {
        return data;
    }

    @Override
    protected float xPadding() {
        return 0;
    }

    @Override
    protected boolean yRangeHoldsZero() {
        return false;
    }

    @Override
    protected void drawData(Canvas canvas) {
        for (int i = 0; i < data.getDataSetCount(); i++) {
            ILineDataSet set = data.getDataSetByIndex(i);
            Path path = new Path();
            for (int j = 0; j < set.getEntryCount(); j++) {
                Entry e = set.getEntryForIndex(j);
                float[] p = toPixel(e.getX(), e.getY() * phaseY);
                if (j == 0) path.moveTo(p[0], p[1]);
                else path.lineTo(p[0], p[1]);
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(set.getLineWidth() * dp);
            // The whole path takes the set's first colour here; MPAndroidChart draws each segment
            // in its own colour when the set has more than one.
            paint.setColor(set.getColor(0));
            canvas.drawPath(path, paint);
            paint.setStyle(Paint.Style.FILL);
            for (int j = 0; j < set.getEntryCount(); j++) {
                Entry e = set.getEntryForIndex(j);
                float[] p = toPixel(e.getX(), e.getY() * phaseY);
                paint.setColor(set.getCircleColor());
                canvas.drawCircle(p[0], p[1], 4 * dp, paint);
                paint.setColor(Color.WHITE);
                canvas.drawCircle(p[0], p[1], 2 * dp, paint);
            }
        }
    }
}
