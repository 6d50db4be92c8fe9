/*
 * Draws yearly record data as an achartengine time chart, handing the pattern "yyyy" to
 * BaseRecordChart; unlike TimeRecordChart, the constructor takes the data list before the layout.
 */
package com.jallarix.ChartData

import android.content.Context
import android.widget.LinearLayout

import org.achartengine.ChartFactory
import org.achartengine.GraphicalView

class YearRecordChart(type: String, data: ArrayList<Map<String, Any?>>, layout: LinearLayout) : BaseRecordChart("yyyy") {

    init {
        super.type = type
        super.data = data
        super.linearView = layout
    }

    override fun getChartGraphicalView(context: Context): GraphicalView {
        return ChartFactory.getTimeChartView(context, dataset, lineRenderer, formate)
    }

}
