package com.jallarix.webutil

import com.alibaba.fastjson.JSON
import com.jallarix.entity.GPRSEntity
import com.jallarix.entity.SelectICChargeDMYReportEntity
import com.jallarix.util.Utils

// Parses JSON table payloads into lists of GPRS entities and IC charge report entities,
// resolving column positions by name and reading each row's cells by index.
public class JsonParserList {

    /**
     * Every column position is looked up by name in the "ColumnName" list of row 0, so the cell
     * reads below do not depend on the column order in the payload.
     */
    fun ACQinfo(json: String): List<GPRSEntity> {
        val table = JSON.parseObject(json, Table::class.java)
        // These lookups must run before the rows are removed, because the first removal drops row
        // 0, which holds the column names.
        var index: Int = Utils.getIndex(table.Table.get(0)["ColumnName"]!!, "GPRSType")
        val GPRSType: Int = index
        index = Utils.getIndex(table.Table.get(0)["ColumnName"]!!, "GPRSCode")
        val GPRSCode: Int = index
        index = Utils.getIndex(table.Table.get(0)["ColumnName"]!!, "GPRSName")
        val GPRSName: Int = index
        index = Utils.getIndex(table.Table.get(0)["ColumnName"]!!, "Protocol")
        val Protocol: Int = index
        // drop the two leading rows so that only data rows remain
        table.table.removeAt(0)
        table.table.removeAt(0)
        val list: MutableList<GPRSEntity> = ArrayList<GPRSEntity>()
        var i = 0
        val length = table.Table.size
        while (i < length) {
            val binmapapp = GPRSEntity()
            // After the two removals, the row at position i holds its cells under the key "Index"
            // + i. For example, the third remaining row is read under "Index2". A null cell leaves
            // that entity field at its default.
            if (table.table.get(i)["Index" + i]!!.get(GPRSType) != null)
                binmapapp.GPRSType = table.table.get(i)["Index" + i]!!.get(GPRSType)
            if (table.table.get(i)["Index" + i]!!.get(GPRSCode) != null)
                binmapapp.GPRSCode = table.table.get(i)["Index" + i]!!.get(GPRSCode)
            if (table.table.get(i)["Index" + i]!!.get(GPRSName) != null)
                binmapapp.GPRSName = table.table.get(i)["Index" + i]!!.get(GPRSName)
            if (table.table.get(i)["Index" + i]!!.get(Protocol) != null)
                binmapapp.Protocol = table.table.get(i)["Index" + i]!!.get(Protocol)
            list.add(binmapapp)
            i++
        }
        return list
    }

    /**
     * Nothing is removed here, so the data rows start at position 2 and the row at i + 2 is keyed
     * "Index" + i.
     */
    fun ACQinfo2222(json: String): List<GPRSEntity> {
        val table = JSON.parseObject(json, Table::class.java)
        var index: Int = Utils.getIndex(table.Table.get(0)["ColumnName"]!!, "MeterName")
        val MeterName: Int = index
        val list: MutableList<GPRSEntity> = ArrayList<GPRSEntity>()
        // This runs size - 2 times. For example, 5 rows give i = 0..2, which reads positions 2..4.
        for (i in 0..table.table.size - 2 - 1) {
            val binmapapp = GPRSEntity()
            run {
                // Each entity gets one MeterDetail per column, pairing the column name with the
                // cell at the same index. The details are added in column order.
                for (j in 0..table.Table.get(0)["ColumnName"]!!.size - 1) {
                    val meterDetail: GPRSEntity.MeterDetail = GPRSEntity.MeterDetail()

                    if (table.Table.get(0)["ColumnName"]!!.get(j) != null)
                        meterDetail.title = table.Table.get(0)["ColumnName"]!!.get(j)
                    if (table.Table.get(i + 2)["Index" + i]!!.get(j) != null)
                        meterDetail.data = table.Table.get(i + 2)["Index" + i]!!.get(j)
                    binmapapp.list.add(meterDetail)
                }
            }
            list.add(binmapapp)
        }
        return list
    }

    /**
     * Each row yields both a generic title/data list, built as in ACQinfo2222, and named report
     * fields read through the column positions looked up below.
     */
    fun SelectICChargeDMY(json: String): List<SelectICChargeDMYReportEntity> {
        val table = JSON.parseObject(json, Table::class.java)
        var index: Int = Utils.getIndex(table.Table.get(0)["ColumnName"]!!, "YAndMAndD")
        val YAndMAndD: Int = index
        // These names must match the column name text in the payload exactly, including the
        // bracketed units, or the lookup will not find that column.
        index = Utils.getIndex(table.Table.get(0)["ColumnName"]!!, "充值气量(方)")

        // 气量
        val czql: Int = index
        index = Utils.getIndex(table.Table.get(0)["ColumnName"]!!, "退购气量(方)")

        // 退购气量
        val tgql: Int = index
        index = Utils.getIndex(table.Table.get(0)["ColumnName"]!!, "购气量(方)")

        // 购气量
        val qql: Int = index
        index = Utils.getIndex(table.Table.get(0)["ColumnName"]!!, "充值气量(方)")

        // 充值气量
        val czql2: Int = index
        index = Utils.getIndex(table.Table.get(0)["ColumnName"]!!, "退气金额(元)")

        // 退气金额
        val tgje: Int = index
        index = Utils.getIndex(table.Table.get(0)["ColumnName"]!!, "GQJE")
        val gqje: Int = index
        index = Utils.getIndex(table.Table.get(0)["ColumnName"]!!, "GQL")
        val gqql: Int = index
        index = Utils.getIndex(table.Table.get(0)["ColumnName"]!!, "气价金额(元)")
        val qjje: Int = index
        index = Utils.getIndex(table.Table.get(0)["ColumnName"]!!, "代收金额(元)")
        val dsje: Int = index
        index = Utils.getIndex(table.Table.get(0)["ColumnName"]!!, "实收金额(元)")
        val ssje: Int = index
        index = Utils.getIndex(table.Table.get(0)["ColumnName"]!!, "TextColor")
        val TextColor: Int = index
        val list: MutableList<SelectICChargeDMYReportEntity> = ArrayList<SelectICChargeDMYReportEntity>()
        // Rows are not removed in this method, so the i + 2 offset skips the two leading rows. For
        // example, 4 rows give i = 0..1.
        for (i in 0..table.Table.size - 2 - 1) {
            val binmapapp = SelectICChargeDMYReportEntity()
            run {
                for (j in 0..table.Table.get(0)["ColumnName"]!!.size - 1) {
                    val meterDetail: SelectICChargeDMYReportEntity.MeterDetail = SelectICChargeDMYReportEntity.MeterDetail()

                    if (table.Table.get(0)["ColumnName"]!!.get(j) != null)
                        meterDetail.title = table.Table.get(0)["ColumnName"]!!.get(j)
                    if (table.Table.get(i + 2)["Index" + i]!!.get(j) != null)
                        meterDetail.data = table.Table.get(i + 2)["Index" + i]!!.get(j)
                    binmapapp.list.add(meterDetail)
                }
            }
            if (table.table.get(i + 2)["Index" + i]!!.get(YAndMAndD) != null)
                binmapapp.yAndMAndD = table.table.get(i + 2)["Index" + i]!!.get(YAndMAndD)
            if (table.table.get(i + 2)["Index" + i]!!.get(czql) != null)
                binmapapp.czql = table.table.get(i + 2)["Index" + i]!!.get(czql)
            if (table.table.get(i + 2)["Index" + i]!!.get(tgql) != null)
                binmapapp.tgql = table.table.get(i + 2)["Index" + i]!!.get(tgql)
            if (table.table.get(i + 2)["Index" + i]!!.get(qql) != null) {
                if (qql == 0)

                // purchase column at index 0: read the GQL column instead
                    binmapapp.gql = table.table.get(i + 2)["Index" + i]!!.get(gqql) else
                    binmapapp.gql = table.table.get(i + 2)["Index" + i]!!.get(qql)
            }
            if (table.table.get(i + 2)["Index" + i]!!.get(czql2) != null)
                binmapapp.czje = table.table.get(i + 2)["Index" + i]!!.get(czql2)
            if (table.table.get(i + 2)["Index" + i]!!.get(tgje) != null)
                binmapapp.tgje = table.table.get(i + 2)["Index" + i]!!.get(tgje)
            if (table.table.get(i + 2)["Index" + i]!!.get(gqje) != null)
                binmapapp.gqje = table.table.get(i + 2)["Index" + i]!!.get(gqje)
            if (table.table.get(i + 2)["Index" + i]!!.get(qjje) != null)
                binmapapp.qjje = table.table.get(i + 2)["Index" + i]!!.get(qjje)
            if (table.table.get(i + 2)["Index" + i]!!.get(dsje) != null)
                binmapapp.dsje = table.table.get(i + 2)["Index" + i]!!.get(dsje)
            if (table.table.get(i + 2)["Index" + i]!!.get(ssje) != null)
                binmapapp.ssje = table.table.get(i + 2)["Index" + i]!!.get(ssje)
            if (table.table.get(i + 2)["Index" + i]!!.get(TextColor) != null)
                binmapapp.textColor = table.table.get(i + 2)["Index" + i]!!.get(TextColor)
            list.add(binmapapp)
        }
        return list
    }
}
