/*
 * Draws per-day records as an indexed line chart: the Map overload of getDateDataset places each
 * value at x positions 0, 1, 2 and so on, and labels each position with its key text on mRenderer.
 * The init block reads lineRenderer once so mRenderer exists before that overload uses it. Each
 * later read of lineRenderer replaces mRenderer, and getChartGraphicalView draws with the
 * inherited renderer field rather than a fresh one.
 */
package com.jallarix.ChartData

import android.content.Context
import android.graphics.Color
import android.graphics.Paint
import android.widget.LinearLayout

import org.achartengine.ChartFactory
import org.achartengine.GraphicalView
import org.achartengine.chart.PointStyle
import org.achartengine.model.XYMultipleSeriesDataset
import org.achartengine.model.XYSeries
import org.achartengine.renderer.XYMultipleSeriesRenderer
import org.achartengine.renderer.XYSeriesRenderer
import kotlin.math.abs

class DayRecordChart(type: String, data: ArrayList<Map<String, Any>>, linearView: LinearLayout) : BaseRecordChart("yyyy/MM/dd"){
    private var series: XYSeries? = null
    private var mRenderer: XYMultipleSeriesRenderer? = null

    init {
        this.type = type
        this.data = data
        this.linearView = linearView
        // Read only for its side effect of creating mRenderer; minValue and maxValue are still 0.0
        // at this point.
        lineRenderer
    }

    /**
     * Same build as the base renderer except for black axes and labels, a fixed "PEF" Y title and
     * no X label angle; the result is also kept in mRenderer.
     */
    override val lineRenderer: XYMultipleSeriesRenderer
        get() {
            mRenderer = XYMultipleSeriesRenderer().also {
                it.orientation = XYMultipleSeriesRenderer.Orientation.HORIZONTAL
                it.isApplyBackgroundColor = true // 设置是否显示背景色
                it.setBackgroundColor(Color.WHITE) // 设置背景色
                it.setMarginsColor(Color.GRAY) // 设置通道外边界背景色
                it.setAxesColor(Color.parseColor("#000000")) // 设置坐标轴颜色
                it.yTitle="PEF"
                it.setYLabelsAlign(Paint.Align.LEFT)
                it.setLabelsColor(Color.BLACK) //设置坐标轴上刻带单位标签文本的颜色
                it.setChartTitleTextSize(20f)
                it.setAxisTitleTextSize(20f) //设置坐标轴上单位标签的文本大小
                it.setChartTitleTextSize(20f)
                it.setLabelsTextSize(20f) //设置坐标轴上单位标签文本的大小
                it.setLegendTextSize(20f)
                it.setPointSize(4f)
                it.setXLabelsPadding(2f) //设置X轴与X轴的数字的单位间距
                it.xLabels = 10 //设置X轴显示的标签个数
                it.setZoomRate(1.4f) // 设置图表放大比例
                it.setYLabelsPadding(2f) //// 设置Y轴的位置与Y轴的数字的单位间距
                it.setShowCustomTextGrid(true) //设置是否显示格子
                it.setPanEnabled(true, true) // 拖动是否可用
                it.antialiasing = true // 应用消除线锯齿
                it.isDisplayValues = true // 设置是否显示数值
                it.isShowGrid = true // false则格子不显示
                it.isFitLegend = true // 设置图例是否可以调整图表本身的空间，使适合
                it.yAxisMax = maxValue
                it.yAxisMin = minValue
                it.setXLabelsColor(Color.BLACK) //设置坐标轴上带刻度标签文本颜色
                it.setYLabelsColor(0, Color.BLACK)
            }
            val r = XYSeriesRenderer().also {
                it.color = Color.BLUE
                it.pointStyle = PointStyle.CIRCLE
                it.isFillPoints = true
                it.isDisplayChartValues = false
                it.chartValuesSpacing = 10f
                it.chartValuesTextSize = 25f
                it.lineWidth = 3f
            }
            mRenderer!!.addSeriesRenderer(r)
            return mRenderer as XYMultipleSeriesRenderer
        }

    /**
     * Points follow the map's iteration order. Bounds are padded by 50% of their magnitude: values
     * from 10 to 40 give minValue 5 and maxValue 60.
     */
    protected fun getDateDataset(data: Map<String, Double>): XYMultipleSeriesDataset {
        var i = 0
        val dataset = XYMultipleSeriesDataset()
        series = XYSeries(type)
        for ((key, value) in data) {
            series!!.add(i.toDouble(), value)
            // Labels go onto whichever renderer mRenderer holds now; a later lineRenderer read
            // starts a new renderer without them.
            mRenderer!!.addXTextLabel(i.toDouble(), key)
            ++i
        }
        maxValue = series!!.maxY + abs(series!!.maxY) * 0.5
        minValue = series!!.minY - abs(series!!.minY) * 0.5
        dataset.addSeries(series)
        return dataset
    }

    /**
     * Uses renderer, which getTimeRecordChartGraphicalView sets after addChart, so its bounds
     * match the dataset.
     */
    override fun getChartGraphicalView(context: Context): GraphicalView {
        return ChartFactory.getTimeChartView(
            context,
            dataset,
            renderer,
            formate
        )
    }
 
}
