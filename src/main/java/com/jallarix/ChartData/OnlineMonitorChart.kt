/*
 * Builds a blue achartengine bar chart with one bar per meter, taking the values from a list of
 * row maps. The caller calls getOnlineChartGraphicalView, which picks a data key and a unit from
 * type and rescales cumulative totals by a power of ten. It then builds the dataset, the renderer
 * and the meter-name labels, in that order. The order matters because the dataset step computes
 * the y-axis bounds that the renderer reads.
 */
package com.jallarix.ChartData

import android.content.Context
import android.graphics.Color
import android.graphics.Paint.Align
import android.widget.LinearLayout

import com.jallarix.util.Utils

import org.achartengine.ChartFactory
import org.achartengine.GraphicalView
import org.achartengine.model.CategorySeries
import org.achartengine.model.XYMultipleSeriesDataset
import org.achartengine.renderer.SimpleSeriesRenderer
import org.achartengine.renderer.XYMultipleSeriesRenderer

/**
 * The init block stores type and linearView, and the constructor stores data; countNum starts at
 * 0, so the exponent label reads (10^0) unless a caller sets it first.
 */
class OnlineMonitorChart(type: String, linearView: LinearLayout, var data: List<Map<String, Any?>>) {
    lateinit var renderer: XYMultipleSeriesRenderer
    lateinit var dataset: XYMultipleSeriesDataset
    var type: String
    var userNameArray: Array<String>? = null
    lateinit var getShowData: DoubleArray
    lateinit var unitName: String
    /**
     * getBarDataset fills these and setCharSettings reads them, so they stay 0.0 until a dataset
     * has been built.
     */
    private var maxValue: Double = 0.0
    private var minValue: Double = 0.0
    var countNum: Int
    lateinit var numName: String
    var linearView: LinearLayout

    fun getOnlineChartGraphicalView(context: Context): GraphicalView {
        type = type
        // Meter names come from the "metername" key of each row and become the x-axis text labels
        // in initNames.
        userNameArray = Utils.turnListToArray(data, "metername")
        if ("标况累计量" == type) {
            // The container's old chart views are removed only when type matches one of the six
            // known labels.
            linearView.removeAllViews()
            getShowData = Utils.turnListToDoubleArray(data, "btotal")
            unitName = "(单位:m³)"
        } else if ("工况累计量" == type) {
            linearView.removeAllViews()
            getShowData = Utils.turnListToDoubleArray(data, "gtotal")
            unitName = "(单位:m³)"
        } else if ("标况流量" == type) {
            linearView.removeAllViews()
            getShowData = Utils.turnListToDoubleArray(data, "bflow")
            unitName = "(单位:m³/h)"
        } else if ("工况流量" == type) {
            linearView.removeAllViews()
            getShowData = Utils.turnListToDoubleArray(data, "gflow")
            unitName = "(单位:m³/h)"
        } else if ("温度" == type) {
            linearView.removeAllViews()
            getShowData = Utils.turnListToDoubleArray(data, "t")
            unitName = "(单位:℃)"
        } else if ("压力" == type) {
            linearView.removeAllViews()
            getShowData = Utils.turnListToDoubleArray(data, "pa")
            unitName = "(单位:kPa)"
        }
        // Only the two cumulative types are rescaled with countNum, and the y title then carries
        // the exponent through numName.
        if ("标况累计量" == type) {
            numName = "(10^$countNum)"
            getShowData = Utils.turnDoubleArraySci(getShowData, countNum)
        } else if ("工况累计量" == type) {
            numName = "(10^$countNum)"
            getShowData = Utils.turnDoubleArraySci(getShowData, countNum)
        } else {
            numName = ""
        }
        // getBarDataset must run first because it sets maxValue and minValue, which getBarRenderer
        // passes on to setCharSettings as the y-axis bounds.
        dataset = getBarDataset(getShowData)
        renderer = getBarRenderer(maxValue)
        initNames()
        return getChartGraphicalView(context)
    }

    fun getChartGraphicalView(context: Context): GraphicalView {
        return ChartFactory.getBarChartView(context, dataset, renderer, null)
    }

    private fun getBarRenderer(maxYValue: Double): XYMultipleSeriesRenderer {
        val renderer = XYMultipleSeriesRenderer()
        val r = SimpleSeriesRenderer()
        r.color = Color.BLUE
        renderer.addSeriesRenderer(r)
        setCharSettings(renderer, maxYValue)
        return renderer
    }

    private fun setCharSettings(renderer: XYMultipleSeriesRenderer, maxYValue: Double) {
        renderer.chartTitle = type
        renderer.xTitle = "计量点名称"
        renderer.yTitle = "$type$unitName $numName"
        renderer.axesColor = Color.BLACK
        // The x window from 0.5 to 10.5 shows ten bars, at positions 1 to 10, and panning reaches
        // any further bars.
        renderer.xAxisMin = 0.5
        renderer.xAxisMax = 10.5
        renderer.barSpacing = 1.0
        renderer.xLabelsAngle = 10f
        renderer.yAxisMin = minValue
        renderer.yAxisMax = maxYValue
        renderer.setYLabelsAlign(Align.LEFT)
        renderer.marginsColor = Color.GRAY
        renderer.setShowGrid(true)
        renderer.setShowGridY(true)
        // Numeric x labels are hidden, so only the meter-name text labels added by initNames show.
        renderer.xLabels = 0
        renderer.xLabelsAlign = Align.CENTER
        renderer.setDisplayChartValues(true)
        renderer.setPanEnabled(true, true)
        renderer.axisTitleTextSize = 20f
        renderer.chartTitleTextSize = 20f
        renderer.labelsTextSize = 20f
        renderer.setFitLegend(true)
        renderer.xLabelsColor = Color.BLACK
        renderer.setYLabelsColor(0, Color.BLACK)
        // Zoom stays within x from 0 to 5×max and y from 0 to max plus a sixth; with a max of 60
        // that gives x 0–300 and y 0–70.
        renderer.zoomLimits = doubleArrayOf(0.0, 5 * maxYValue, 0.0, maxYValue + maxYValue / 6)
    }

    private fun getBarDataset(moneys: DoubleArray): XYMultipleSeriesDataset {
        val dataset = XYMultipleSeriesDataset()
        val incomeSeries = CategorySeries(type)
        for (i in moneys) {
            incomeSeries.add(i)
        }
        val series = incomeSeries.toXYSeries()
        // Each bound is widened by 20% away from the data: maxY 50 gives 60, maxY -5 gives -4,
        // minY 10 gives 8 and minY -10 gives -12.
        maxValue = if (series.maxY < 0) series.maxY * 0.8 else series.maxY * 1.2
        minValue = if (series.minY < 0) series.minY * 1.2 else series.minY * 0.8
        dataset.addSeries(series)
        return dataset
    }

    private fun initNames() {
        for (i in userNameArray!!.indices) {
            renderer.addTextLabel(i + 1.toDouble(),
                    Utils.substring(userNameArray!![i], 0, 8))
        }
    }

    init {
        countNum = 0
        this.type = type
        this.linearView = linearView
    }
}
