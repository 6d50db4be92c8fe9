package com.jallarix.webutil

import com.alibaba.fastjson.JSON
import com.jallarix.entity.OnlineDataEntity
import com.jallarix.entity.SelectICChargeDMYReportEntity
import com.jallarix.entity.SelectICChargeRecordEntity
import com.jallarix.util.Utils

// Parses fixed-layout JSON tables into entity lists.
class JsonParserList {
    fun SelectICCharge(json: String): List<SelectICChargeRecordEntity> {
        var table: Table = JSON.parseObject(json, Table::class.java)
        // Column positions come from header row 0 and must be read before the header rows are
        // removed below. A row without a "ColumnName" key throws at the !!.
        var RecordIDIndex = Utils.getIndex(table.Table[0]["ColumnName"]!!, "RecordID")
        var MeterIdIndex = Utils.getIndex(table.Table[0]["ColumnName"]!!, "MeterId")
        var EditDateIndex = Utils.getIndex(table.Table[0]["ColumnName"]!!, "EditDate")
        var GasVolIndex = Utils.getIndex(table.Table[0]["ColumnName"]!!, "GasVol")
        var SaleMoneyIndex = Utils.getIndex(table.Table[0]["ColumnName"]!!, "SaleMoney")
        var MeterCodeIndex = Utils.getIndex(table.Table[0]["ColumnName"]!!, "MeterCode")
        var MeterNameIndex = Utils.getIndex(table.Table[0]["ColumnName"]!!, "MeterName")
        var GPRSCodeIndex = Utils.getIndex(table.Table[0]["ColumnName"]!!, "GPRSCode")
        // Drop the two header rows; the remaining row i holds its values under "Index$i"
        table.Table.removeAt(0)
        table.Table.removeAt(0)
        var list = ArrayList<SelectICChargeRecordEntity>()
        // After removal, a five-row table yields three rows, keyed "Index0", "Index1" and
        // "Index2".
        for (i in 0 until table.Table.size) {
            var entity = SelectICChargeRecordEntity()
            // A null cell leaves the entity's field at its default value.
            if (table.Table[i]["Index$i"]!![RecordIDIndex] != null) {
                entity.recordlD = table.Table[i]["Index$i"]!![RecordIDIndex]
            }
            if (table.Table[i]["Index$i"]!![MeterIdIndex] != null) {
                entity.meterId = subZeroAndDot(table.Table[i]["Index$i"]!![MeterIdIndex].toString())
            }
            if (table.Table[i]["Index$i"]!![EditDateIndex] != null) {
                entity.editDate = table.Table[i]["Index$i"]!![EditDateIndex]
            }
            if (table.Table[i]["Index$i"]!![GasVolIndex] != null) {
                entity.gasVol = table.Table[i]["Index$i"]!![GasVolIndex]
            }
            if (table.Table[i]["Index$i"]!![SaleMoneyIndex] != null) {
                entity.saleMoney = table.Table[i]["Index$i"]!![SaleMoneyIndex]
            }
            if (table.Table[i]["Index$i"]!![MeterCodeIndex] != null) {
                entity.meterCode = table.Table[i]["Index$i"]!![MeterCodeIndex]
            }
            if (table.Table[i]["Index$i"]!![MeterNameIndex] != null) {
                entity.meterName = table.Table[i]["Index$i"]!![MeterNameIndex]
            }
            if (table.Table[i]["Index$i"]!![GPRSCodeIndex] != null) {
                entity.GPRSCode = table.Table[i]["Index$i"]!![GPRSCodeIndex]
            }
            list.add(entity)
        }
        return list
    }

    fun SelectICChargeDMY2222(json: String): List<SelectICChargeDMYReportEntity> {
        var table: Table = JSON.parseObject(json, Table::class.java)
        var MeterNameIndex = Utils.getIndex(table.Table[0]["ColumnName"]!!, "MeterName")
        var TextColorIndex = Utils.getIndex(table.Table[0]["ColumnName"]!!, "TextColor")
        var HeaderIndex = Utils.getIndex(table.Table[0]["ColumnName"]!!, "Header")
        var list = ArrayList<SelectICChargeDMYReportEntity>()
        // The header rows stay in place here, so data row i sits at position i + 2 but is keyed
        // "Index$i". With fewer than two rows the range is empty and an empty list is returned.
        for (i in 0 until (table.Table.size - 2)) {
            var entity = SelectICChargeDMYReportEntity()
            // Every column becomes one detail titled by its header name, so each entity's detail
            // list follows column order.
            for (j in 0 until table.Table[0]["ColumnName"]!!.size) {
                var item = SelectICChargeDMYReportEntity.MeterDetail()
                if (table.Table[0]["ColumnName"]!![j] != null) {
                    item.title = table.Table[0]["ColumnName"]!![j]
                }
                if (table.Table[i + 2]["Index$i"]!![j] != null) {
                    item.data = table.Table[i + 2]["Index$i"]!![j]
                }
                entity.list.add(item)
            }
            if (table.Table[i + 2]["Index$i"]!![MeterNameIndex] != null) {
                entity.meterName = table.Table[i + 2]["Index$i"]!![MeterNameIndex]
            }
            if (table.Table[i + 2]["Index$i"]!![TextColorIndex] != null) {
                entity.textColor = table.Table[i + 2]["Index$i"]!![TextColorIndex]
            }
            if (table.Table[i + 2]["Index$i"]!![HeaderIndex] != null) {
                entity.header = table.Table[i + 2]["Index$i"]!![HeaderIndex]
            }
            list.add(entity)
        }
        return list
    }

    fun SelectICCharge2222(json: String): List<SelectICChargeRecordEntity>{
        var table: Table = JSON.parseObject(json, Table::class.java)
        var MeterNameIndex = Utils.getIndex(table.Table[0]["ColumnName"]!!, "MeterName")
        var RecordIDIndex = Utils.getIndex(table.Table[0]["ColumnName"]!!, "RecordID")
        var MeterIdIndex = Utils.getIndex(table.Table[0]["ColumnName"]!!, "MeterId")
        var MeterCodeIndex = Utils.getIndex(table.Table[0]["ColumnName"]!!, "MeterCode")
        var GPRSCodeIndex = Utils.getIndex(table.Table[0]["ColumnName"]!!, "GPRSCode")
        var table1 = ArrayList<SelectICChargeRecordEntity>()
        // Same layout as above: a five-row table yields three entities, read from rows 2 to 4
        // under "Index0" to "Index2".
        for (i in 0 until (table.Table.size - 2)) {
            var entity = SelectICChargeRecordEntity()
            for (j in 0 until table.Table[0]["ColumnName"]!!.size) {
                var item=SelectICChargeRecordEntity.MeterDetail()
                if (table.Table[0]["ColumnName"]!![j] != null) {
                    item.title = table.Table[0]["ColumnName"]!![j]
                }
                if (table.Table[i + 2]["Index$i"]!![j] != null) {
                    item.data = table.Table[i + 2]["Index$i"]!![j]
                }
                entity.list.add(item)
            }
            if (table.Table[i + 2]["Index$i"]!![RecordIDIndex] != null) {
                entity.recordlD = table.Table[i + 2]["Index$i"]!![RecordIDIndex]
            }
            if (table.Table[i + 2]["Index$i"]!![MeterIdIndex] != null) {
                entity.meterId = subZeroAndDot(table.Table[i + 2]["Index$i"]!![MeterIdIndex].toString())
            }
            if (table.Table[i + 2]["Index$i"]!![MeterNameIndex] != null) {
                entity.meterName = table.Table[i + 2]["Index$i"]!![MeterNameIndex]
            }
            if (table.Table[i + 2]["Index$i"]!![GPRSCodeIndex] != null) {
                // Here GPRSCode goes through subZeroAndDot, while SelectICCharge assigns it
                // unchanged.
                entity.GPRSCode = subZeroAndDot(table.Table[i + 2]["Index$i"]!![GPRSCodeIndex].toString())
            }
            if (table.Table[i+2]["Index$i"]!![MeterCodeIndex]!=null){
                entity.meterCode=table.Table[i+2]["Index$i"]!![MeterCodeIndex]
            }
            table1.add(entity)
        }
        return table1
    }

    fun SelectICCharge1111(json:String):List<OnlineDataEntity>{
        var table: Table =
            JSON.parseObject(json, Table::class.java)
        var columnName = table.Table[0]
        var list= ArrayList<OnlineDataEntity>()
        // Loop position i selects column i of the header and of row 2's "Index0" values, so one
        // entity with a single detail is made per table row.
        for (i in table.Table.indices){
            val onlineData = OnlineDataEntity()
            var item = OnlineDataEntity.MeterDetail()
            item.title = columnName["ColumnName"]!![i]
            if (table.Table[2]["Index0"]!![i] != null) {
                item.data = table.Table[2]["Index0"]!![i]
            }
            onlineData.list!!.add(item)
            list.add(onlineData)
        }
        return list
    }
}
