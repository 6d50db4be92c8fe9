/*
 * Draws record data as an achartengine time chart, handing the date pattern "yyyy/MM/dd HH:mm" to
 * BaseRecordChart, which holds the type, data and layout that init sets.
 */
package com.jallarix.ChartData

import android.content.Context
import android.widget.LinearLayout

import org.achartengine.ChartFactory
import org.achartengine.GraphicalView

class TimeRecordChart(
        type: String, linearView: LinearLayout, data: List<Map<String, Any?>>) : BaseRecordChart("yyyy/MM/dd HH:mm") {

    init {
        super.type = type
        super.data = data
        super.linearView = linearView
    }

    override fun getChartGraphicalView(context: Context): GraphicalView {
        return ChartFactory.getTimeChartView(context, dataset, lineRenderer, formate);
    }
}
