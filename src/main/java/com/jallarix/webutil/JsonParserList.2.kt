package com.jallarix.webutil

import com.alibaba.fastjson.JSON
import com.jallarix.entity.OnlineMeterEntity
import com.jallarix.util.Utils

class JsonParserList {
    // Reads online meter rows from a JSON table, locating each column by name in the first row
    // and copying the values of every row (stored under "Index<i>") into entities.
    fun OnlineMeter(json: String): List<OnlineMeterEntity> {
        // The JSON is bound to Table with fastjson, so the input must match that shape.
        val table = JSON.parseObject(json, Table::class.java)
        // Every column position comes from the "ColumnName" list in the first row. An empty table
        // fails at [0], and a first row without "ColumnName" fails at the !!.
        val id = Utils.getIndex(table.Table[0]["ColumnName"]!! as List<String?>?, "ID")
        val createdate = Utils.getIndex(table.Table[0]["ColumnName"]!! as List<String?>?, "CreateDate")
        val GPRSName = Utils.getIndex(table.Table[0]["ColumnName"]!! as List<String?>?, "GPRSName")
        val MeterID = Utils.getIndex(table.Table[0]["ColumnName"]!! as List<String?>?, "MeterID")
        val MeterName = Utils.getIndex(table.Table[0]["ColumnName"]!! as List<String?>?, "MeterName")
        val BTotal = Utils.getIndex(table.Table[0]["ColumnName"]!! as List<String?>?, "BTotal")
        val GTotal = Utils.getIndex(table.Table[0]["ColumnName"]!! as List<String?>?, "GTotal")
        val BFlow = Utils.getIndex(table.Table[0]["ColumnName"]!! as List<String?>?, "BFlow")
        val GFlow = Utils.getIndex(table.Table[0]["ColumnName"]!! as List<String?>?, "GFlow")
        val T = Utils.getIndex(table.Table[0]["ColumnName"]!! as List<String?>?, "T")
        val Pa = Utils.getIndex(table.Table[0]["ColumnName"]!! as List<String?>?, "Pa")
        val AlarmColor = Utils.getIndex(table.Table[0]["ColumnName"]!! as List<String?>?, "AlarmColor")
        val MeterCode = Utils.getIndex(table.Table[0]["ColumnName"]!! as List<String?>?, "MeterCode")
        val CustomerName = Utils.getIndex(table.Table[0]["ColumnName"]!! as List<String?>?, "CustomerName")
        val AreaName = Utils.getIndex(table.Table[0]["ColumnName"]!! as List<String?>?, "AreaName")
        // The first two rows are removed before the loop, so only the rows after them become
        // entities. The column positions were read before this point, while row 0 still held
        // "ColumnName".
        table.table.removeAt(0)
        table.table.removeAt(0)
        val data: MutableList<OnlineMeterEntity> = ArrayList()
        for (i in table!!.Table.indices) {
            val map = OnlineMeterEntity()
            // Each row's cells sit under the key "Index<i>" for its own position i, and the !!
            // throws if that key is absent. A null cell leaves the field at the entity's default.
            // Any other cell must already be a String, or the cast throws ClassCastException.
            if (((table.table[i] as Map<*, *>)["Index$i"]!! as List<*>)[id] != null) {
                map.ID = ((table.table[i] as Map<*, *>)["Index$i"]!! as List<*>)[id] as String
            }
            if (((table.table[i] as Map<*, *>)["Index$i"]!! as List<*>)[createdate] != null) {
                map.CreateDate = ((table.table[i] as Map<*, *>)["Index$i"]!! as List<*>)[createdate] as String
            }
            if (((table.table[i] as Map<*, *>)["Index$i"]!! as List<*>)[GPRSName] != null) {
                map.GPRSName = ((table.table[i] as Map<*, *>)["Index$i"]!! as List<*>)[GPRSName] as String
            }

            if (((table.table[i] as Map<*, *>)["Index$i"]!! as List<*>)[MeterID] != null) {
                // Unlike the other fields, MeterID passes through subZeroAndDot before it is
                // stored.
                map.MeterID = subZeroAndDot(((table.table[i] as Map<*, *>)["Index$i"]!! as List<*>)[MeterID] as String)
            }
            if (((table.table[i] as Map<*, *>)["Index$i"]!! as List<*>)[MeterName] != null) {
                map.MeterName = ((table.table[i] as Map<*, *>)["Index$i"]!! as List<*>)[MeterName] as String
            }
            if (((table.table[i] as Map<*, *>)["Index$i"]!! as List<*>)[BTotal] != null) {
                map.BTotal = ((table.table[i] as Map<*, *>)["Index$i"]!! as List<*>)[BTotal] as String
            }
            if (((table.table[i] as Map<*, *>)["Index$i"]!! as List<*>)[GTotal] != null) {
                map.GTotal = ((table.table[i] as Map<*, *>)["Index$i"]!! as List<*>)[GTotal] as String
            }
            if (((table.table[i] as Map<*, *>)["Index$i"]!! as List<*>)[BFlow] != null) {
                map.BFlow = ((table.table[i] as Map<*, *>)["Index$i"]!! as List<*>)[BFlow] as String
            }
            if (((table.table[i] as Map<*, *>)["Index$i"]!! as List<*>)[GFlow] != null) {
                map.GFlow = ((table.table[i] as Map<*, *>)["Index$i"]!! as List<*>)[GFlow] as String
            }
            if (((table.table[i] as Map<*, *>)["Index$i"]!! as List<*>)[T] != null) {
                map.T = ((table.table[i] as Map<*, *>)["Index$i"]!! as List<*>)[T] as String
            }
            if (((table.table[i] as Map<*, *>)["Index$i"]!! as List<*>)[Pa] != null) {
                map.Pa = ((table.table[i] as Map<*, *>)["Index$i"]!! as List<*>)[Pa] as String
            }
            if (((table.table[i] as Map<*, *>)["Index$i"]!! as List<*>)[AlarmColor] != null) {
                map.AlarmColor = ((table.table[i] as Map<*, *>)["Index$i"]!! as List<*>)[AlarmColor] as String
            }
            if (((table.table[i] as Map<*, *>)["Index$i"]!! as List<*>)[MeterCode] != null) {
                map.MeterCode = ((table.table[i] as Map<*, *>)["Index$i"]!! as List<*>)[MeterCode] as String
            }
            if (((table.table[i] as Map<*, *>)["Index$i"]!! as List<*>)[CustomerName] != null) {
                map.CustomerName =
                    ((table.table[i] as Map<*, *>)["Index$i"]!! as List<*>)[CustomerName] as String
            }
            if (((table.table[i] as Map<*, *>)["Index$i"]!! as List<*>)[AreaName] != null) {
                map.AreaName = ((table.table[i] as Map<*, *>)["Index$i"]!! as List<*>)[AreaName] as String
            }
            // One entity is added per remaining row, in table order, even when every cell in that
            // row is null.
            data.add(map)
        }
        return data
    }
}
