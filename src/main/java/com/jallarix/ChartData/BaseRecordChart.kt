/*
 * Turns a list of row maps into a single-line time chart with AChartEngine.
 * getTimeRecordChartGraphicalView maps the type label to a column key. addChart then pulls
 * (createdate, value) pairs for that column through Utils, and getDateDataset turns them into a
 * TimeSeries while storing padded Y-axis bounds in maxValue and minValue. lineRenderer reads those
 * bounds, so it must be read after the dataset is built. Subclasses set type, data and linearView
 * in their init blocks and pass in the date pattern.
 */
package com.jallarix.ChartData

import android.content.Context
import android.graphics.Color
import android.graphics.Paint
import android.widget.LinearLayout

import com.jallarix.entity.KeyValueEntity
import com.jallarix.util.Utils

import org.achartengine.ChartFactory
import org.achartengine.GraphicalView
import org.achartengine.chart.PointStyle
import org.achartengine.model.TimeSeries
import org.achartengine.model.XYMultipleSeriesDataset
import org.achartengine.renderer.XYMultipleSeriesRenderer
import org.achartengine.renderer.XYSeriesRenderer
import kotlin.math.abs

/**
 * The constructor's pattern replaces the "HH:mm" default; it both parses each createdate key and
 * formats the time chart's labels.
 */
open class BaseRecordChart(formate: String) {
    protected lateinit var dataset: XYMultipleSeriesDataset
    protected lateinit var renderer: XYMultipleSeriesRenderer
    /**
     * Padded Y-axis bounds written by getDateDataset and read by lineRenderer; both stay 0.0 until
     * a dataset has been built.
     */
    protected var maxValue = 0.0
    protected var minValue = 0.0
    protected var formate = "HH:mm"
    protected var type: String? = null
    protected var linearView: LinearLayout? = null
    protected var data: List<Map<String, Any?>>? = null
    protected lateinit var getShowData: ArrayList<KeyValueEntity>
    protected var countNum = 0
    protected lateinit var getDate: Array<String>

    init {
        this.formate = formate
    }

    /**
     * A getter, so every read builds a new renderer with one blue, circle-marked series, taking
     * the Y title from type and the Y range from the current minValue and maxValue.
     */
    protected open val lineRenderer: XYMultipleSeriesRenderer
        protected get() {
            val mRenderer = XYMultipleSeriesRenderer()
            val mRenderer2 = XYMultipleSeriesRenderer()
            mRenderer2.orientation = XYMultipleSeriesRenderer.Orientation.HORIZONTAL
            mRenderer2.isApplyBackgroundColor = true // 设置是否显示背景色
            mRenderer2.setBackgroundColor(Color.WHITE) // 设置背景色
            mRenderer2.setMarginsColor(Color.GRAY) // 设置通道外边界背景色
            mRenderer2.setAxesColor(Color.rgb(25, 110, 172)) // 设置坐标轴颜色
            mRenderer2.yTitle=type
            mRenderer2.setYLabelsAlign(Paint.Align.LEFT)
            mRenderer2.setLabelsColor(Color.rgb(25, 110, 172)) //设置坐标轴上刻带单位标签文本的颜色
            mRenderer2.setChartTitleTextSize(20f)
            mRenderer2.setAxisTitleTextSize(20f) //设置坐标轴上单位标签的文本大小
            mRenderer2.setChartTitleTextSize(20f)
            mRenderer2.setLabelsTextSize(20f) //设置坐标轴上单位标签文本的大小
            mRenderer2.setLegendTextSize(20f)
            mRenderer2.setPointSize(4f)
            mRenderer2.setXLabelsPadding(2f) //设置X轴与X轴的数字的单位间距
            mRenderer2.xLabels = 10 //设置X轴显示的标签个数
            mRenderer2.setZoomRate(1.4f) // 设置图表放大比例
            mRenderer2.setYLabelsPadding(2f) //// 设置Y轴的位置与Y轴的数字的单位间距
            mRenderer2.setShowCustomTextGrid(true) //设置是否显示格子
            mRenderer2.setPanEnabled(true, true) // 拖动是否可用
            mRenderer2.antialiasing = true // 应用消除线锯齿
            mRenderer2.isDisplayValues = true // 设置是否显示数值
            mRenderer2.isShowGrid = true // false则格子不显示
            mRenderer2.isFitLegend = true // 设置图例是否可以调整图表本身的空间，使适合
            mRenderer2.yAxisMin = minValue
            mRenderer2.yAxisMax = maxValue
            mRenderer2.setXLabelsAngle(10f)
            mRenderer2.setXLabelsColor(Color.BLACK) //设置坐标轴上带刻度标签文本颜色
            mRenderer2.setYLabelsColor(0, Color.BLACK)
            val r = XYSeriesRenderer()
            r.setColor(Color.BLUE)
            r.setPointStyle(PointStyle.CIRCLE)
            r.setFillPoints(true)
            r.setDisplayChartValues(false)
            r.setChartValuesSpacing(10f)
            r.setChartValuesTextSize(25f)
            r.setLineWidth(3f)
            mRenderer2.addSeriesRenderer(r)
            return mRenderer2
        }

    /**
     * type must be one of the labels below; for any other label this call builds no dataset, and
     * if none was built earlier, reading the lateinit dataset throws.
     */
    fun getTimeRecordChartGraphicalView(context: Context): GraphicalView {
        getDate = Utils.turnListToStringArray(data, "createdate")
        if ("工况累积量" == type) {
            addChart("gtotal")
        } else if ("标况累积量" == type) {
            addChart("btotal")
        } else if ("工况流量" == type || "工况用气量" == type) {
            addChart("gflow")
        } else if ("标况流量" == type || "标况用气量" == type) {
            addChart("bflow")
        } else if ("温度" == type) {
            addChart("t")
        } else if ("压力" == type) {
            addChart("pa")
        }
        // Read only after addChart so the renderer picks up the bounds getDateDataset just
        // computed.
        renderer = lineRenderer
        return getChartGraphicalView(context)
    }

    /**
     * The parameter is the column key and shadows the type field; the series title still comes
     * from the field. linearView must already be set, or the !! throws.
     */
    private fun addChart(type: String) {
        linearView!!.removeAllViews()
        getShowData =
            Utils.turnListToDoubleMap(
                data,
                "createdate",
                type
            )
        dataset = getDateDataset(getShowData)
    }

    /**
     * Each key is parsed to a date with formate; a null key or value throws at the !!. Bounds are
     * padded by 20% of their magnitude: values from 10 to 50 give minValue 8 and maxValue 60, and
     * a minimum of -10 gives -12.
     */
    protected fun getDateDataset(data: ArrayList<KeyValueEntity>): XYMultipleSeriesDataset {
        val series =
            TimeSeries(type)
        val dataset = XYMultipleSeriesDataset()
        data.forEach {
            series.add(
                Utils.turnStringToDate(
                    it.key!!,
                    formate
                ), it.value!!
            )
        }
        maxValue = series.maxY + abs(series.maxY) * 0.2
        minValue = series.minY - abs(series.minY) * 0.2
        dataset.addSeries(series)
        return dataset
    }

    /**
     * Passes a freshly built lineRenderer rather than the renderer field, so the bounds come from
     * the latest getDateDataset call.
     */
    protected open fun getChartGraphicalView(context: Context): GraphicalView {
        return ChartFactory.getTimeChartView(
            context,
            dataset,
            lineRenderer,
            formate
        )
    }
}
