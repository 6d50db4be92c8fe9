/*
 * Plots records whose createdate keys follow yyyy/MM/dd HH:mm, reusing the base chart flow
 * unchanged and only setting type, data and linearView at construction.
 */
package com.jallarix.ChartData

import android.content.Context
import android.widget.LinearLayout

import org.achartengine.ChartFactory
import org.achartengine.GraphicalView

class HourRecordChart(type: String, data: ArrayList<Map<String, Any>>, linearLayout: LinearLayout) : BaseRecordChart("yyyy/MM/dd HH:mm"){

    init {
        this.type=type
        this.data=data
        linearView=linearLayout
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
