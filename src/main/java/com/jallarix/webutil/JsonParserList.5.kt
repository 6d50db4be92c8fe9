package com.jallarix.webutil

import com.alibaba.fastjson.JSON
import com.jallarix.entity.AlarmRecordEntity
import com.jallarix.entity.OnlineDataEntity
import com.jallarix.util.Utils

// This file is part 5 of a larger class. It shows two parsers that turn a JSON table
// into lists of entities, reading column positions from the header row.
// Members used here but declared elsewhere in the class:
//   fun GetGson(json: String): TableEntity
class JsonParserList {

    /**
     * 解析Table数据表,并遍历
     */
    fun OnlineData2(json: String): List<OnlineDataEntity> {

        // 获取标题栏字段的索引
        val table = JSON.parseObject(json, Table::class.java)
        // The header row must be read before the two removeAt(0) calls below, because they drop
        // it; each index is a column position reused for every data row. An empty table throws
        // here.
        val indexId = Utils.getIndex(table.Table[0]["ColumnName"]!!, "ID")
        val indexCreateDate = Utils.getIndex(table.Table[0]["ColumnName"]!!, "CreateDate")
        val indexBTotal = Utils.getIndex(table.Table[0]["ColumnName"]!!, "BTotal")
        val indexGTotal = Utils.getIndex(table.Table[0]["ColumnName"]!!, "GTotal")
        val indexGVagFlow = Utils.getIndex(table.Table[0]["ColumnName"]!!, "GVagFlow")
        val indexBVagFlow = Utils.getIndex(table.Table[0]["ColumnName"]!!, "BVagFlow")


        // 移除前两行
        table.table.removeAt(0)
        // A table with fewer than two rows throws here. Once two rows are removed, the rows shift
        // down: with 5 rows, 3 remain, read as positions 0 to 2.
        table.table.removeAt(0)
        // 创建实体类集合
        val list = ArrayList<OnlineDataEntity>()
        for (it in 0 until table.Table.size) {
            val entity = OnlineDataEntity()
            // Each row is read under the key "Index" plus its position after the removal, so the
            // first remaining row uses "Index0". The !! throws if that key is absent; a null cell
            // leaves the entity field at its default.
            if (table.table[it]["Index$it"]!![indexId] != null) {
                entity.ID = table.table[it]["Index$it"]!![indexId]
            }
            if (table.table[it]["Index$it"]!![indexCreateDate] != null) {
                entity.CreateDate = table.table[it]["Index$it"]!![indexCreateDate]
            }
            if (table.table[it]["Index$it"]!![indexGTotal] != null) {
                entity.GTotal = table.table[it]["Index$it"]!![indexGTotal]
            }
            if (table.table[it]["Index$it"]!![indexBTotal] != null) {
                entity.BTotal = table.table[it]["Index$it"]!![indexBTotal]
            }
            if (table.table[it]["Index$it"]!![indexGVagFlow] != null) {
                entity.GVagFlow = table.table[it]["Index$it"]!![indexGVagFlow]
            }
            if (table.table[it]["Index$it"]!![indexBVagFlow] != null) {
                entity.BVagFlow = table.table[it]["Index$it"]!![indexBVagFlow]
            }
            list.add(entity)
        }
        return list
    }

    /**
     * 报警记录
     */
    fun AlarmRecord(json: String): List<AlarmRecordEntity> {
        // Column positions come from row 0 of this parse, which must happen before the removals
        // below.
        val table = JSON.parseObject(json, Table::class.java)
        // 获取标题栏字段的索引
        val indexMeterId = Utils.getIndex(table.Table[0]["ColumnName"]!!, "MeterId")
        val indexCreateDate = Utils.getIndex(table.Table[0]["ColumnName"]!!, "CreateDate")
        val indexAreaName = Utils.getIndex(table.Table[0]["ColumnName"]!!, "AreaName")
        val indexGPRSName = Utils.getIndex(table.Table[0]["ColumnName"]!!, "GPRSName")
        val indexTextColor = Utils.getIndex(table.Table[0]["ColumnName"]!!, "TextColor")
        val indexMeterName = Utils.getIndex(table.Table[0]["ColumnName"]!!, "MeterName")
        // This lookup and the "MeterId" one differ only in case; "MeterId" fills entity.ID and
        // "MeterID" fills entity.MeterId.
        val indexMeterID = Utils.getIndex(table.Table[0]["ColumnName"]!!, "MeterID")
        val indexCustomerName = Utils.getIndex(table.Table[0]["ColumnName"]!!, "CustomerName")
        // 移除前两行
        table.Table.removeAt(0)
        table.Table.removeAt(0)
        // GetGson parses the same json separately, so the rows removed above are still in things.
        val things = GetGson(json)
        // 创建实体类集合
        val list = ArrayList<AlarmRecordEntity>()
        // The loop count comes from things, but every cell is read from table.
        for (it in 0 until things.table.size) {
            val entity = AlarmRecordEntity()
            if (table.Table[it]["Index$it"]!![indexMeterId] != null) {
                entity.ID = table.Table[it]["Index$it"]!![indexMeterId]
            }
            if (table.Table[it]["Index$it"]!![indexCreateDate] != null) {
                entity.CreateDate = table.Table[it]["Index$it"]!![indexCreateDate]
            }
            if (table.Table[it]["Index$it"]!![indexAreaName] != null) {
                entity.AreaName = table.Table[it]["Index$it"]!![indexAreaName]
            }
            if (table.Table[it]["Index$it"]!![indexGPRSName] != null) {
                entity.GPRSName = table.Table[it]["Index$it"]!![indexGPRSName]
            }
            if (table.Table[it]["Index$it"]!![indexTextColor] != null) {
                entity.TextColor = table.Table[it]["Index$it"]!![indexTextColor]
            }
            if (table.Table[it]["Index$it"]!![indexMeterName] != null) {
                entity.MeterName = table.Table[it]["Index$it"]!![indexMeterName]
            }
            if (table.Table[it]["Index$it"]!![indexMeterID] != null) {
                entity.MeterId = table.Table[it]["Index$it"]!![indexMeterID]
            }
            if (table.Table[it]["Index$it"]!![indexCustomerName] != null) {
                entity.CustomerName = table.Table[it]["Index$it"]!![indexCustomerName]
            }
            list.add(entity)
        }
        return list
    }
}
