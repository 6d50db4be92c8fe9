// Stand-in for AChartEngine (org.achartengine, not served): the settings of an XY chart and its
// series renderers. The stand-in draws no zoom buttons and takes no pan or zoom gestures.
package org.achartengine.renderer;

import android.graphics.Color;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds plain settings read by XYChart, plus the per-series renderers that are matched to the
 * dataset by index. Unlike AChartEngine, it extends no DefaultRenderer, keeps a single y scale,
 * and does nothing with zoom and pan settings.
 */
public class XYMultipleSeriesRenderer {
    /**
     * Only HORIZONTAL exists here, whereas AChartEngine also has VERTICAL, which turns the chart.
     */
    public enum Orientation { HORIZONTAL }

    private final List<SimpleSeriesRenderer> renderers = new ArrayList<>();
    private final Map<Double, String> xTextLabels = new LinkedHashMap<>();
    private boolean showGridX, showGridY;
    private int yLabelsColor = Color.LTGRAY;
    private Orientation orientation = Orientation.HORIZONTAL;
    private boolean applyBackgroundColor = false;
    private int backgroundColor = Color.BLACK;
    private int marginsColor = Color.TRANSPARENT;
    private int axesColor = Color.LTGRAY;
    private String chartTitle = "";
    private String xTitle = "";
    private String yTitle = "";
    private Paint.Align yLabelsAlign = Paint.Align.CENTER;
    private int labelsColor = Color.LTGRAY;
    private float chartTitleTextSize = 15f;
    private float axisTitleTextSize = 12f;
    private float labelsTextSize = 10f;
    private float legendTextSize = 12f;
    private float pointSize = 3f;
    private float xLabelsPadding = 0f;
    private float yLabelsPadding = 0f;
    private int xLabels = 5;
    private boolean showCustomTextGrid = false;
    private boolean antialiasing = true;
    private boolean displayValues = false;
    private boolean fitLegend = false;
    private double xAxisMin = Double.NaN;
    private double xAxisMax = Double.NaN;
    private double yAxisMin = Double.NaN;
    private double yAxisMax = Double.NaN;
    private float xLabelsAngle = 0f;
    private int xLabelsColor = Color.LTGRAY;
    private Paint.Align xLabelsAlign = Paint.Align.CENTER;
    private double barSpacing = 0;
    private double[] zoomLimits = null;

    public Orientation getOrientation() {
        return orientation;
    }

    public void setOrientation(Orientation value) {
        orientation = value;
    }

    public boolean isApplyBackgroundColor() {
        return applyBackgroundColor;
    }

    public void setApplyBackgroundColor(boolean value) {
        applyBackgroundColor = value;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(int value) {
        backgroundColor = value;
    }

    public int getMarginsColor() {
        return marginsColor;
    }

    public void setMarginsColor(int value) {
        marginsColor = value;
    }

    public int getAxesColor() {
        return axesColor;
    }

    public void setAxesColor(int value) {
        axesColor = value;
    }

    public String getChartTitle() {
        return chartTitle;
    }

    public void setChartTitle(String value) {
        chartTitle = value;
    }

    public String getXTitle() {
        return xTitle;
    }

    public void setXTitle(String value) {
        xTitle = value;
    }

    public String getYTitle() {
        return yTitle;
    }

    public void setYTitle(String value) {
        yTitle = value;
    }

    public Paint.Align getYLabelsAlign() {
        return yLabelsAlign;
    }

    public void setYLabelsAlign(Paint.Align value) {
        yLabelsAlign = value;
    }

    /** Colour of the chart and axis titles. */
    public int getLabelsColor() {
        return labelsColor;
    }

    public void setLabelsColor(int value) {
        labelsColor = value;
    }

    public float getChartTitleTextSize() {
        return chartTitleTextSize;
    }

    public void setChartTitleTextSize(float value) {
        chartTitleTextSize = value;
    }

    public float getAxisTitleTextSize() {
        return axisTitleTextSize;
    }

    public void setAxisTitleTextSize(float value) {
        axisTitleTextSize = value;
    }

    public float getLabelsTextSize() {
        return labelsTextSize;
    }

    public void setLabelsTextSize(float value) {
        labelsTextSize = value;
    }

    public float getLegendTextSize() {
        return legendTextSize;
    }

    public void setLegendTextSize(float value) {
        legendTextSize = value;
    }

    public float getPointSize() {
        return pointSize;
    }

    public void setPointSize(float value) {
        pointSize = value;
    }

    public float getXLabelsPadding() {
        return xLabelsPadding;
    }

    public void setXLabelsPadding(float value) {
        xLabelsPadding = value;
    }

    public float getYLabelsPadding() {
        return yLabelsPadding;
    }

    public void setYLabelsPadding(float value) {
        yLabelsPadding = value;
    }

    /** About how many numeric x labels to draw; 0 draws only the text labels. */
    public int getXLabels() {
        return xLabels;
    }

    public void setXLabels(int value) {
        xLabels = value;
    }

    /** Whether grid lines are drawn at the text labels too. */
    public boolean isShowCustomTextGrid() {
        return showCustomTextGrid;
    }

    public void setShowCustomTextGrid(boolean value) {
        showCustomTextGrid = value;
    }

    public boolean getAntialiasing() {
        return antialiasing;
    }

    public void setAntialiasing(boolean value) {
        antialiasing = value;
    }

    /** Kept for the renderer's pie-chart use; XY values follow each series renderer. */
    public boolean isDisplayValues() {
        return displayValues;
    }

    public void setDisplayValues(boolean value) {
        displayValues = value;
    }

    /** Whether the bottom margin grows to hold the legend. */
    public boolean isFitLegend() {
        return fitLegend;
    }

    public void setFitLegend(boolean value) {
        fitLegend = value;
    }

    /** NaN (unset) follows the data; likewise the other three bounds. */
    public double getXAxisMin() {
        return xAxisMin;
    }

    public void setXAxisMin(double value) {
        xAxisMin = value;
    }

    public double getXAxisMax() {
        return xAxisMax;
    }

    public void setXAxisMax(double value) {
        xAxisMax = value;
    }

    public double getYAxisMin() {
        return yAxisMin;
    }

    public void setYAxisMin(double value) {
        yAxisMin = value;
    }

    public double getYAxisMax() {
        return yAxisMax;
    }

    public void setYAxisMax(double value) {
        yAxisMax = value;
    }

    public float getXLabelsAngle() {
        return xLabelsAngle;
    }

    public void setXLabelsAngle(float value) {
        xLabelsAngle = value;
    }

    public int getXLabelsColor() {
        return xLabelsColor;
    }

    public void setXLabelsColor(int value) {
        xLabelsColor = value;
    }

    public Paint.Align getXLabelsAlign() {
        return xLabelsAlign;
    }

    public void setXLabelsAlign(Paint.Align value) {
        xLabelsAlign = value;
    }

    /** Gap between bars as a share of a bar's width. */
    public double getBarSpacing() {
        return barSpacing;
    }

    public void setBarSpacing(double value) {
        barSpacing = value;
    }

    /** The stand-in has no zoom or pan, so the limits are only kept. */
    public double[] getZoomLimits() {
        return zoomLimits;
    }

    public void setZoomLimits(double[] value) {
        zoomLimits = value;
    }

    public boolean isShowGrid() {
        return showGridX && showGridY;
    }

    public void setShowGrid(boolean show) {
        showGridX = showGridY = show;
    }

    public void setShowGridY(boolean show) {
        showGridY = show;
    }

    public boolean isShowGridX() {
        return showGridX;
    }

    public boolean isShowGridY() {
        return showGridY;
    }

    /**
     * The scale argument is ignored here and in the getter, so one colour serves every y label,
     * whereas AChartEngine keeps a colour for each scale.
     */
    public void setYLabelsColor(int scale, int color) {
        yLabelsColor = color;
    }

    public int getYLabelsColor(int scale) {
        return yLabelsColor;
    }

    /** No zoom buttons are drawn. */
    public void setZoomRate(float rate) {
    }

    /** No pan gestures are taken. */
    public void setPanEnabled(boolean enabledX, boolean enabledY) {
    }

    /** Sets whether every series renderer added so far writes its values. */
    public void setDisplayChartValues(boolean display) {
        for (SimpleSeriesRenderer r : renderers) r.setDisplayChartValues(display);
    }

    public void addSeriesRenderer(SimpleSeriesRenderer renderer) {
        renderers.add(renderer);
    }

    public int getSeriesRendererCount() {
        return renderers.size();
    }

    public SimpleSeriesRenderer getSeriesRendererAt(int index) {
        return renderers.get(index);
    }

    public synchronized void addXTextLabel(double x, String text) {
        xTextLabels.put(x, text);
    }

    /** The older name of addXTextLabel. */
    public void addTextLabel(double x, String text) {
        addXTextLabel(x, text);
    }

    public synchronized Map<Double, String> getXTextLabels() {
        return new LinkedHashMap<>(xTextLabels);
    }
}
