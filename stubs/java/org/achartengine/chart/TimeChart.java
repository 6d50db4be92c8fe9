// Stand-in for AChartEngine (org.achartengine, not served): a line chart whose x values are times,
// its numeric x labels written with the given date format.
package org.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeChart extends XYChart {
    private final SimpleDateFormat format;

    public TimeChart(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer, String format) {
        super(dataset, renderer);
        // A null format gives this one fixed pattern, unlike AChartEngine, whose TimeChart then
        // picks a date or time format from the span of the x values.
        this.format = new SimpleDateFormat(format == null ? "yyyy/MM/dd HH:mm" : format);
    }

    @Override
    protected String xLabel(double x) {
        return format.format(new Date((long) x));
    }

    @Override
    protected void drawSeries(Canvas canvas, Paint paint, XYSeries series, SimpleSeriesRenderer r, int seriesIndex) {
        XYSeriesRenderer line = r instanceof XYSeriesRenderer ? (XYSeriesRenderer) r : new XYSeriesRenderer();
        Path path = new Path();
        for (int i = 0; i < series.getItemCount(); i++) {
            float px = toX(series.getX(i)), py = toY(series.getY(i));
            if (i == 0) path.moveTo(px, py);
            else path.lineTo(px, py);
        }
        paint.setColor(r.getColor());
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(line.getLineWidth());
        canvas.drawPath(path, paint);
        if (line.getPointStyle() == PointStyle.CIRCLE) {
            paint.setStyle(line.isFillPoints() ? Paint.Style.FILL : Paint.Style.STROKE);
            for (int i = 0; i < series.getItemCount(); i++) {
                canvas.drawCircle(toX(series.getX(i)), toY(series.getY(i)), renderer.getPointSize(), paint);
            }
        }
        paint.setStyle(Paint.Style.FILL);
    }
}
