// Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting, not served): the chart base, a
// ViewGroup with no children that keeps its data, axes, legend and description and draws them
// plainly (grid, axis labels, the subclass's data, values, legend, description). animateY grows the
// values from 0 over the given time.
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.github.mikephil.charting.components.ComponentBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * Takes no touch input here, so there is no tap highlighting, dragging or zooming, unlike
 * MPAndroidChart's touch-enabled charts.
 */
public abstract class Chart<T extends ChartData<? extends IDataSet<? extends Entry>>> extends ViewGroup {
    protected T data;
    private final Description description = new Description();
    private final Legend legend = new Legend();
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final ViewPortHandler viewPortHandler = new ViewPortHandler();
    private int maxVisibleValueCount = 100;
    private boolean pinchZoom;
    private float extraBottomOffset;
    protected float phaseY = 1f;
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final RectF content = new RectF();
    protected float dp;
    private float xMin, xMax;
    private final float[] leftRange = new float[2];
    private final float[] rightRange = new float[2];

    public Chart(Context context) {
        super(context);
        setWillNotDraw(false);
    }

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public ViewPortHandler getViewPortHandler() {
        return viewPortHandler;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
        invalidate();
    }

    /** Values are written beside the entries only while the data holds fewer entries than this. */
    public void setMaxVisibleValueCount(int count) {
        maxVisibleValueCount = count;
    }

    /** The stand-in takes no zoom gestures; the setting is kept. */
    public void setPinchZoom(boolean enabled) {
        pinchZoom = enabled;
    }

    /** Extra space below the chart, in dp. */
    public void setExtraBottomOffset(float offset) {
        extraBottomOffset = offset;
    }

    public void animateY(int durationMillis) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                phaseY = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    /** Bounds are read afresh from the data on every draw; this only asks for one. */
    public void notifyDataSetChanged() {
        invalidate();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    }

    /** Half the room an entry takes on the x axis beyond its x value. */
    protected abstract float xPadding();

    /** Whether the y range always holds 0 (bars grow from it). */
    protected abstract boolean yRangeHoldsZero();

    protected abstract void drawData(Canvas canvas);

    /** (x, y) in values to pixels, through the view port's matrix. */
    protected float[] toPixel(float x, float y) {
        float[] p = {content.left + (x - xMin) / (xMax - xMin) * content.width(),
                content.bottom - (y - leftRange[0]) / (leftRange[1] - leftRange[0]) * content.height()};
        viewPortHandler.getMatrixTouch().mapPoints(p);
        return p;
    }

    protected float leftAxisBase() {
        return Math.max(leftRange[0], Math.min(leftRange[1], 0f));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        dp = getResources().getDisplayMetrics().density;
        if (data == null || data.getEntryCount() == 0) {
            paint.setColor(Color.rgb(247, 189, 51));
            paint.setTextSize(12 * dp);
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText("No chart data available.", getWidth() / 2f, getHeight() / 2f, paint);
            return;
        }
        float pad = xPadding();
        xMin = xAxis.isAxisMinCustom() ? xAxis.getAxisMinimum() : data.getXMin() - pad;
        xMax = xAxis.isAxisMaxCustom() ? xAxis.getAxisMaximum() : data.getXMax() + pad;
        // A zero-width range becomes min to min + 1 here, so a lone line-chart entry at x = 3 sits
        // on the left edge of 3..4. MPAndroidChart widens such a range by 1 on each side, to 2..4.
        if (xMax <= xMin) xMax = xMin + 1;
        yRange(axisLeft, leftRange);
        yRange(axisRight, rightRange);
        boolean xLabels = xAxis.isEnabled() && xAxis.isDrawLabelsEnabled();
        float xLabelRoom = xLabels ? xAxis.getTextSize() * dp + 6 * dp : 0;
        float legendRoom = legend.isEnabled() && !legend.isDrawInsideEnabled()
                ? Math.max(legend.getFormSize(), legend.getTextSize()) * dp + 8 * dp : 0;
        boolean legendTop = legend.getVerticalAlignment() == Legend.LegendVerticalAlignment.TOP;
        boolean xTop = xAxis.getPosition() == XAxis.XAxisPosition.TOP;
        content.set(sideRoom(axisLeft), 10 * dp + (xTop ? xLabelRoom : 0) + (legendTop ? legendRoom : 0),
                getWidth() - sideRoom(axisRight),
                getHeight() - 10 * dp - extraBottomOffset * dp - (xTop ? 0 : xLabelRoom) - (legendTop ? 0 : legendRoom));
        drawAxes(canvas, xTop);
        canvas.save();
        canvas.clipRect(content);
        drawData(canvas);
        canvas.restore();
        drawValues(canvas);
        drawLegend(canvas, legendTop);
        if (description.isEnabled()) {
            text(description, Paint.Align.RIGHT);
            // Description has no setText here, so an enabled description always shows the same
            // fixed label; in MPAndroidChart the text can be set.
            canvas.drawText(description.getText(), getWidth() - 10 * dp, getHeight() - 10 * dp, paint);
        }
    }

    private void yRange(YAxis axis, float[] range) {
        float min = data.getYMin(), max = data.getYMax();
        if (yRangeHoldsZero()) {
            min = Math.min(min, 0f);
            max = Math.max(max, 0f);
        }
        float span = max - min == 0 ? 1f : max - min;
        range[0] = axis.isAxisMinCustom() ? axis.getAxisMinimum()
                : (yRangeHoldsZero() && min == 0 ? 0 : min - span * axis.getSpaceBottom() / 100f);
        range[1] = axis.isAxisMaxCustom() ? axis.getAxisMaximum() : max + span * axis.getSpaceTop() / 100f;
        if (range[1] <= range[0]) range[1] = range[0] + 1;
    }

    private float sideRoom(YAxis axis) {
        return axis.isEnabled() && axis.isDrawLabelsEnabled()
                && axis.getPosition() == YAxis.YAxisLabelPosition.OUTSIDE_CHART ? 40 * dp : 10 * dp;
    }

    private void text(ComponentBase c, Paint.Align align) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(c.getTextColor());
        paint.setTextSize(c.getTextSize() * dp);
        paint.setTextAlign(align);
    }

    private void line(Canvas canvas, float x0, float y0, float x1, float y1, int color) {
        paint.setColor(color);
        paint.setStrokeWidth(dp);
        canvas.drawLine(x0, y0, x1, y1, paint);
    }

    private void drawAxes(Canvas canvas, boolean xTop) {
        int grid = Color.rgb(224, 224, 224), axisColor = Color.GRAY;
        if (xAxis.isEnabled()) {
            float step = (xMax - xMin) / xAxis.getLabelCount();
            if (xAxis.isGranularityEnabled() && xAxis.getGranularity() > 0) {
                step = (float) Math.ceil(step / xAxis.getGranularity()) * xAxis.getGranularity();
            }
            for (float v = (float) Math.ceil(xMin / step) * step; v <= xMax + step / 1000; v += step) {
                float x = toPixel(v, leftRange[0])[0];
                if (x < content.left - 1 || x > content.right + 1) continue;
                if (xAxis.isDrawGridLinesEnabled()) line(canvas, x, content.top, x, content.bottom, grid);
                if (xAxis.isDrawLabelsEnabled()) {
                    text(xAxis, Paint.Align.CENTER);
                    canvas.drawText(xAxis.getValueFormatter().getFormattedValue(v, xAxis), x,
                            xTop ? content.top - 4 * dp : content.bottom + xAxis.getTextSize() * dp + 2 * dp, paint);
                }
            }
            if (xAxis.isDrawAxisLineEnabled()) {
                float y = xTop ? content.top : content.bottom;
                line(canvas, content.left, y, content.right, y, axisColor);
            }
        }
        drawYAxis(canvas, axisLeft, leftRange, true, grid, axisColor);
        drawYAxis(canvas, axisRight, rightRange, false, grid, axisColor);
    }

    private void drawYAxis(Canvas canvas, YAxis axis, float[] range, boolean left, int grid, int axisColor) {
        if (!axis.isEnabled()) return;
        boolean outside = axis.getPosition() == YAxis.YAxisLabelPosition.OUTSIDE_CHART;
        float edge = left ? content.left : content.right;
        // Labels here fall on n evenly spaced values from the range's bottom to its top. The
        // library rounds the step to a neat number unless the count is forced.
        int n = axis.getLabelCount();
        for (int i = 0; i < n; i++) {
            float v = range[0] + i * (range[1] - range[0]) / (n - 1);
            float y = content.bottom - (v - range[0]) / (range[1] - range[0]) * content.height();
            if (axis.isDrawGridLinesEnabled()) line(canvas, content.left, y, content.right, y, grid);
            if (axis.isDrawLabelsEnabled()) {
                boolean toLeft = left == outside;
                text(axis, toLeft ? Paint.Align.RIGHT : Paint.Align.LEFT);
                canvas.drawText(axis.getValueFormatter().getFormattedValue(v, axis),
                        toLeft ? edge - 4 * dp : edge + 4 * dp, y + axis.getTextSize() * dp / 3, paint);
            }
        }
        if (axis.isDrawAxisLineEnabled()) line(canvas, edge, content.top, edge, content.bottom, axisColor);
    }

    private void drawValues(Canvas canvas) {
        // Compares the plain entry count; MPAndroidChart multiplies the limit by the current x
        // zoom.
        if (!data.isDrawValuesEnabled() || data.getEntryCount() >= maxVisibleValueCount) return;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.BLACK);
        paint.setTextSize(data.getValueTextSize() * dp);
        paint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < data.getDataSetCount(); i++) {
            IDataSet<? extends Entry> set = data.getDataSetByIndex(i);
            for (int j = 0; j < set.getEntryCount(); j++) {
                Entry e = set.getEntryForIndex(j);
                float[] p = toPixel(e.getX(), e.getY() * phaseY);
                if (!content.contains(p[0], p[1])) continue;
                canvas.drawText(set.getValueFormatter().getFormattedValue(e.getY(), e, i, viewPortHandler),
                        p[0], p[1] - 5 * dp, paint);
            }
        }
    }

    private void drawLegend(Canvas canvas, boolean top) {
        if (!legend.isEnabled()) return;
        float form = legend.getFormSize() * dp, space = legend.getXEntrySpace() * dp;
        text(legend, Paint.Align.LEFT);
        float width = 0;
        for (int i = 0; i < data.getDataSetCount(); i++) {
            String label = data.getDataSetByIndex(i).getLabel();
            width += form + 4 * dp + (label == null ? 0 : paint.measureText(label)) + space;
        }
        float x = legend.getHorizontalAlignment() == Legend.LegendHorizontalAlignment.LEFT ? content.left
                : legend.getHorizontalAlignment() == Legend.LegendHorizontalAlignment.RIGHT ? content.right - width
                : (content.left + content.right - width) / 2;
        float y = legend.isDrawInsideEnabled() ? (top ? content.top + form + 4 * dp : content.bottom - 4 * dp)
                : (top ? 10 * dp + form : getHeight() - 10 * dp - extraBottomOffset * dp);
        for (int i = 0; i < data.getDataSetCount(); i++) {
            IDataSet<? extends Entry> set = data.getDataSetByIndex(i);
            // Gives each set one form in its first colour. MPAndroidChart gives a set with several
            // colours one form per colour, with the label after the last one.
            paint.setColor(set.getColor(0));
            if (legend.getForm() == Legend.LegendForm.CIRCLE) {
                canvas.drawCircle(x + form / 2, y - form / 2, form / 2, paint);
            } else if (legend.getForm() == Legend.LegendForm.LINE) {
                paint.setStrokeWidth(3 * dp);
                canvas.drawLine(x, y - form / 2, x + form, y - form / 2, paint);
            } else {
                canvas.drawRect(x, y - form, x + form, y, paint);
            }
            x += form + 4 * dp;
            if (set.getLabel() != null) {
                text(legend, Paint.Align.LEFT);
                canvas.drawText(set.getLabel(), x, y, paint);
                x += paint.measureText(set.getLabel());
            }
            x += space;
        }
    }
}
