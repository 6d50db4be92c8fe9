/*
 * Plots monthly records whose createdate keys follow yyyy/MM through the base chart flow;
 * getChartGraphicalView builds a fresh renderer on each call, so bounds come from the latest
 * dataset.
 */
package com.jallarix.ChartData

import android.content.Context
import android.widget.LinearLayout

import org.achartengine.ChartFactory
import org.achartengine.GraphicalView

class MonthRecordChart(type: String, data: List<Map<String, Any?>>, linearLayout: LinearLayout) :
    BaseRecordChart("yyyy/MM") {
    init {
        this.type = type
        this.data = data
        this.linearView = linearLayout
    }

    override fun getChartGraphicalView(context: Context): GraphicalView {
        return ChartFactory.getTimeChartView(
            context,
            dataset,
            lineRenderer,
            formate
        )
    }

}
