// Stand-in for AChartEngine (org.achartengine, not served): the plain drawing shared by its XY
// charts: margins, background, titles, grid, axes, numeric and text labels, the series (left to the
// subclass), their values and a legend of series titles.
package org.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

import java.text.DecimalFormat;
import java.util.Map;

/**
 * Lays out and paints a whole XY chart in one call: the plot margins come from the renderer's text
 * sizes, the subclass draws each series clipped to the plot, and then the values and the legend
 * follow. Unlike AChartEngine's XYChart it has one y scale and no zoom or pan, and it spaces the x
 * labels evenly from minX to maxX instead of rounding them to tidy values.
 */
public abstract class XYChart {
    protected final XYMultipleSeriesDataset dataset;
    protected final XYMultipleSeriesRenderer renderer;
    protected final Rect plot = new Rect();
    protected double minX, maxX, minY, maxY;

    XYChart(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
        this.dataset = dataset;
        this.renderer = renderer;
    }

    /** Text of a numeric x label. */
    protected abstract String xLabel(double x);

    protected abstract void drawSeries(Canvas canvas, Paint paint, XYSeries series, SimpleSeriesRenderer r,
                                       int seriesIndex);

    protected float toX(double x) {
        return (float) (plot.left + (x - minX) / (maxX - minX) * plot.width());
    }

    protected float toY(double y) {
        return (float) (plot.bottom - (y - minY) / (maxY - minY) * plot.height());
    }

    public void draw(Canvas canvas, int x, int y, int width, int height, Paint paint) {
        XYMultipleSeriesRenderer r = renderer;
        paint.setAntiAlias(r.getAntialiasing());
        bounds();
        float labels = r.getLabelsTextSize();
        // The legend is drawn only when fitLegend is set and a series exists, whereas AChartEngine
        // draws it whenever showLegend is on, which is the default.
        int legend = r.isFitLegend() && dataset.getSeriesCount() > 0 ? (int) (r.getLegendTextSize() * 1.5f) : 0;
        plot.set(x + (int) (labels * 3 + r.getAxisTitleTextSize() * 1.5f),
                y + (int) (r.getChartTitleTextSize() * 1.5f + 10),
                x + width - 20,
                y + height - (int) (labels * 1.5f + r.getXLabelsPadding() + r.getAxisTitleTextSize() * 1.5f) - legend - 10);
        if (r.getMarginsColor() != 0) {
            paint.setColor(r.getMarginsColor());
            canvas.drawRect(x, y, x + width, y + height, paint);
        }
        if (r.isApplyBackgroundColor()) {
            paint.setColor(r.getBackgroundColor());
            canvas.drawRect(plot, paint);
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(r.getLabelsColor());
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(r.getChartTitleTextSize());
        text(canvas, paint, r.getChartTitle(), x + width / 2f, y + r.getChartTitleTextSize(), 0);
        paint.setTextSize(r.getAxisTitleTextSize());
        text(canvas, paint, r.getXTitle(), plot.centerX(), y + height - legend - 5, 0);
        text(canvas, paint, r.getYTitle(), x + r.getAxisTitleTextSize(), plot.centerY(), -90);
        drawGridAndLabels(canvas, paint);
        paint.setColor(r.getAxesColor());
        paint.setStrokeWidth(1);
        canvas.drawLine(plot.left, plot.bottom, plot.right, plot.bottom, paint);
        canvas.drawLine(plot.left, plot.top, plot.left, plot.bottom, paint);
        int n = Math.min(dataset.getSeriesCount(), r.getSeriesRendererCount());
        canvas.save();
        canvas.clipRect(plot);
        for (int i = 0; i < n; i++) drawSeries(canvas, paint, dataset.getSeriesAt(i), r.getSeriesRendererAt(i), i);
        canvas.restore();
        for (int i = 0; i < n; i++) drawValues(canvas, paint, dataset.getSeriesAt(i), r.getSeriesRendererAt(i));
        if (legend > 0) {
            paint.setTextSize(r.getLegendTextSize());
            paint.setTextAlign(Paint.Align.LEFT);
            float lx = plot.left;
            for (int i = 0; i < n; i++) {
                String title = dataset.getSeriesAt(i).getTitle() == null ? "" : dataset.getSeriesAt(i).getTitle();
                paint.setColor(r.getSeriesRendererAt(i).getColor());
                canvas.drawRect(lx, y + height - legend, lx + 10, y + height - legend + 10, paint);
                canvas.drawText(title, lx + 14, y + height - legend + 10, paint);
                lx += 24 + paint.measureText(title);
            }
        }
    }

    private void bounds() {
        minX = minY = Double.MAX_VALUE;
        maxX = maxY = -Double.MAX_VALUE;
        for (int i = 0; i < dataset.getSeriesCount(); i++) {
            XYSeries s = dataset.getSeriesAt(i);
            if (s.getItemCount() == 0) continue;
            minX = Math.min(minX, s.getMinX());
            maxX = Math.max(maxX, s.getMaxX());
            minY = Math.min(minY, s.getMinY());
            maxY = Math.max(maxY, s.getMaxY());
        }
        if (minX > maxX) minX = minY = maxX = maxY = 0;
        if (!Double.isNaN(renderer.getXAxisMin())) minX = renderer.getXAxisMin();
        if (!Double.isNaN(renderer.getXAxisMax())) maxX = renderer.getXAxisMax();
        if (!Double.isNaN(renderer.getYAxisMin())) minY = renderer.getYAxisMin();
        if (!Double.isNaN(renderer.getYAxisMax())) maxY = renderer.getYAxisMax();
        if (maxX <= minX) maxX = minX + 1;
        if (maxY <= minY) maxY = minY + 1;
    }

    private void drawGridAndLabels(Canvas canvas, Paint paint) {
        XYMultipleSeriesRenderer r = renderer;
        paint.setTextSize(r.getLabelsTextSize());
        paint.setStrokeWidth(1);
        // Grid lines always take this fixed colour, whereas AChartEngine's renderer lets the grid
        // colour be set.
        int gridColor = 0x66888888;
        float xLabelY = plot.bottom + r.getLabelsTextSize() + r.getXLabelsPadding();
        for (int i = 0; i < r.getXLabels(); i++) {
            double v = minX + i * (maxX - minX) / Math.max(1, r.getXLabels() - 1);
            xTick(canvas, paint, toX(v), xLabel(v), xLabelY, r.isShowGridX());
        }
        for (Map.Entry<Double, String> label : r.getXTextLabels().entrySet()) {
            double v = label.getKey();
            if (v < minX || v > maxX) continue;
            xTick(canvas, paint, toX(v), label.getValue(), xLabelY, r.isShowGridX() || r.isShowCustomTextGrid());
        }
        DecimalFormat number = new DecimalFormat("#.##");
        // There are always five y labels, at quarter steps of the range, whereas in AChartEngine
        // the count follows the renderer's yLabels setting.
        for (int i = 0; i <= 4; i++) {
            double v = minY + i * (maxY - minY) / 4;
            float py = toY(v);
            if (r.isShowGridY()) {
                paint.setColor(gridColor);
                canvas.drawLine(plot.left, py, plot.right, py, paint);
            }
            paint.setColor(r.getYLabelsColor(0));
            paint.setTextAlign(r.getYLabelsAlign());
            float px = r.getYLabelsAlign() == Paint.Align.LEFT ? plot.left - r.getLabelsTextSize() * 2.5f
                    : plot.left - r.getYLabelsPadding() - 2;
            canvas.drawText(number.format(v), px, py + r.getLabelsTextSize() / 3, paint);
        }
    }

    private void xTick(Canvas canvas, Paint paint, float px, String text, float labelY, boolean grid) {
        if (grid) {
            paint.setColor(0x66888888);
            canvas.drawLine(px, plot.top, px, plot.bottom, paint);
        }
        paint.setColor(renderer.getXLabelsColor());
        paint.setTextAlign(renderer.getXLabelsAlign());
        text(canvas, paint, text, px, labelY, renderer.getXLabelsAngle());
    }

    private void drawValues(Canvas canvas, Paint paint, XYSeries series, SimpleSeriesRenderer r) {
        if (!r.isDisplayChartValues()) return;
        DecimalFormat number = new DecimalFormat("#.##");
        paint.setColor(r.getColor());
        paint.setTextSize(r.getChartValuesTextSize());
        paint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < series.getItemCount(); i++) {
            float px = toX(series.getX(i)), py = toY(series.getY(i));
            if (px < plot.left || px > plot.right) continue;
            canvas.drawText(number.format(series.getY(i)), px, py - r.getChartValuesSpacing(), paint);
        }
    }

    private static void text(Canvas canvas, Paint paint, String text, float x, float y, float angle) {
        if (text == null || text.isEmpty()) return;
        canvas.save();
        canvas.rotate(angle, x, y);
        canvas.drawText(text, x, y, paint);
        canvas.restore();
    }
}
