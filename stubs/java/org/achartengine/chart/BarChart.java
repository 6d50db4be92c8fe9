// Stand-in for AChartEngine (org.achartengine, not served): a bar per point, grown from 0 (or the
// axis bottom), a unit wide less the bar spacing, side by side when there are several series.
package org.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.Paint;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

import java.text.DecimalFormat;

public class BarChart extends XYChart {
    public enum Type { DEFAULT }

    public BarChart(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer, Type type) {
        super(dataset, renderer);
    }

    @Override
    protected String xLabel(double x) {
        return new DecimalFormat("#.##").format(x);
    }

    @Override
    protected void drawSeries(Canvas canvas, Paint paint, XYSeries series, SimpleSeriesRenderer r, int seriesIndex) {
        int count = Math.max(1, dataset.getSeriesCount());
        float unit = plot.width() / (float) (maxX - minX);
        float width = (float) (unit / (1 + renderer.getBarSpacing())) / count;
        float base = toY(Math.max(minY, Math.min(maxY, 0)));
        paint.setColor(r.getColor());
        paint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < series.getItemCount(); i++) {
            float left = toX(series.getX(i)) - width * count / 2 + width * seriesIndex;
            float top = toY(series.getY(i));
            canvas.drawRect(left, Math.min(top, base), left + width, Math.max(top, base), paint);
        }
    }
}
