package com.jallarix.webutil

import com.alibaba.fastjson.JSON
import com.jallarix.entity.FlowMeterInfoEntity
import com.jallarix.entity.OnlineRecordEntity
import com.jallarix.util.Utils

// Table[0] holds the column names under "ColumnName"; the data rows start at Table[2]
// and the n-th data row is keyed "Index<n>".
class JsonParserList {

    /**
     * Builds one entity per data row, copying each named column into its field. A missing
     * "ColumnName" or "Index<n>" key throws NullPointerException and fails the whole list rather
     * than skipping that row.
     */
    fun OnlineRecord(json: String): List<OnlineRecordEntity> {
        val table = JSON.parseObject(json, Table::class.java)
        // Column positions are looked up by name, so columns may arrive in any order. These
        // lookups must run before the removals below, which take Table[0] away.
        val areaNameIndex: Int = Utils.getIndex((table.Table[0]["ColumnName"] ?: throw NullPointerException()) as List<Any>?, "AreaName")
        val gprsNameIndex: Int = Utils.getIndex((table.Table[0]["ColumnName"] ?: throw NullPointerException()) as List<Any>?, "GPRSName")
        val meterIdIndex: Int = Utils.getIndex((table.Table[0]["ColumnName"] ?: throw NullPointerException()) as List<Any>?, "MeterID")
        val meterNameIndex: Int = Utils.getIndex((table.Table[0]["ColumnName"] ?: throw NullPointerException()) as List<Any>?, "MeterName")
        val meterSpecIndex: Int = Utils.getIndex((table.Table[0]["ColumnName"] ?: throw NullPointerException()) as List<Any>?, "MeterSpec")
        val sailWayIndex: Int = Utils.getIndex((table.Table[0]["ColumnName"] ?: throw NullPointerException()) as List<Any>?, "SailWay")
        val codeIndex: Int = Utils.getIndex((table.Table[0]["ColumnName"] ?: throw NullPointerException()) as List<Any>?, "Code")
        val customerNameIndex: Int = Utils.getIndex((table.Table[0]["ColumnName"] ?: throw NullPointerException()) as List<Any>?, "CustomerName")
        val textColorIndex: Int = Utils.getIndex((table.Table[0]["ColumnName"] ?: throw NullPointerException()) as List<Any>?, "TextColor")

        //取出Table[2]到Table[n],并组合成Entity返回
        table.Table.removeAt(0)
        // After dropping Table[0] and Table[1], data row n sits at Table[n] and is still keyed
        // "Index<n>". With 5 entries, three rows remain, keyed Index0, Index1 and Index2 at
        // positions 0 to 2.
        table.Table.removeAt(0)
        val entityList: ArrayList<OnlineRecordEntity> = ArrayList<OnlineRecordEntity>()
        var i = 0
        val len = table.Table.size
        while (i < len) {
            val meter = OnlineRecordEntity()
            // A null cell leaves the field at its entity default. A non-null cell that is not a
            // String throws ClassCastException.
            if ((table.Table[i]["Index$i"] ?: throw NullPointerException())[areaNameIndex] != null)
                meter.areaName = ((table.Table[i]["Index$i"] ?: throw NullPointerException())[areaNameIndex] as String?)!!
            if ((table.Table[i]["Index$i"] ?: throw NullPointerException())[gprsNameIndex] != null)
                meter.gprsName = ((table.Table[i]["Index$i"] ?: throw NullPointerException())[gprsNameIndex] as String?)!!
            if ((table.Table[i]["Index$i"] ?: throw NullPointerException())[meterIdIndex] != null)
                // Unlike the other fields, the meter ID goes through subZeroAndDot before it is
                // stored.
                meter.meterID = subZeroAndDot((table.Table[i]["Index$i"] ?: throw NullPointerException())[meterIdIndex] as String)
            if ((table.Table[i]["Index$i"] ?: throw NullPointerException())[meterNameIndex] != null)
                meter.meterName = ((table.Table[i]["Index$i"] ?: throw NullPointerException())[meterNameIndex] as String?)!!
            if ((table.Table[i]["Index$i"] ?: throw NullPointerException())[meterSpecIndex] != null)
                meter.meterSpec = ((table.Table[i]["Index$i"] ?: throw NullPointerException())[meterSpecIndex] as String?)!!
            if ((table.Table[i]["Index$i"] ?: throw NullPointerException())[sailWayIndex] != null)
                meter.sailWay = ((table.Table[i]["Index$i"] ?: throw NullPointerException())[sailWayIndex] as String?)!!
            if ((table.Table[i]["Index$i"] ?: throw NullPointerException())[codeIndex] != null)
                meter.code = ((table.Table[i]["Index$i"] ?: throw NullPointerException())[codeIndex] as String?)!!
            if ((table.Table[i]["Index$i"] ?: throw NullPointerException())[customerNameIndex] != null)
                meter.customerName = ((table.Table[i]["Index$i"] ?: throw NullPointerException())[customerNameIndex] as String?)!!
            if ((table.table[i]["Index$i"] ?: throw NullPointerException())[textColorIndex] != null)
                meter.textColor = ((table.table[i]["Index$i"] ?: throw NullPointerException())[textColorIndex] as String?)!!
            entityList.add(meter)
            i++
        }
        return entityList
    }

    /**
     * Same row layout as OnlineRecord, but Table is left intact, so data row i is read from
     * Table[i + 2] under key "Index<i>". Each entity also carries every column as a title/data
     * pair.
     */
    fun OnlineRecord2222(json: String): List<OnlineRecordEntity> {
        val table = JSON.parseObject(json, Table::class.java)
        val meterIdIndex: Int = Utils.getIndex((table.Table[0]["ColumnName"] ?: throw NullPointerException()) as List<Any>?, "MeterID")
        val meterNameIndex: Int = Utils.getIndex((table.Table[0]["ColumnName"] ?: throw NullPointerException()) as List<Any>?, "MeterName")
        val codeIndex: Int = Utils.getIndex((table.Table[0]["ColumnName"] ?: throw NullPointerException()) as List<Any>?, "Code")
        val textColorIndex: Int = Utils.getIndex((table.Table[0]["ColumnName"] ?: throw NullPointerException()) as List<Any>?, "TextColor")

        //取出Table[2]到Table[n],并组合成Entity返回
        val entityList: ArrayList<OnlineRecordEntity> = ArrayList<OnlineRecordEntity>()
        // The count leaves out the two leading entries, so i runs over data rows only.
        for (i in 0 until table.table.size - 2) {
            val meter = OnlineRecordEntity()
            // One detail is made per column, in column-name order, so list[j] pairs ColumnName[j]
            // with cell j of the row. A null name or cell leaves that part of the detail at its
            // default.
            for (j in 0 until ((table.Table[0]["ColumnName"] ?: throw NullPointerException()) as List<Any>).size) {
                val meterDetail = OnlineRecordEntity.MeterDetail()
                if ((table.Table[0]["ColumnName"] ?: throw NullPointerException())[j] != null)
                    meterDetail.title = ((table.Table[0]["ColumnName"] ?: throw NullPointerException())[j] as String?)!!
                if ((table.Table[i + 2]["Index$i"] ?: throw NullPointerException())[j] != null)
                    meterDetail.data = ((table.Table[i + 2]["Index$i"] ?: throw NullPointerException())[j] as String?)!!
                meter.list.add(meterDetail)
            }

            if ((table.Table[i + 2]["Index$i"] ?: throw NullPointerException())[meterIdIndex] != null)
                meter.meterID = subZeroAndDot((table.Table[i + 2]["Index$i"] ?: throw NullPointerException())[meterIdIndex] as String)
            if ((table.Table[i + 2]["Index$i"] ?: throw NullPointerException())[meterNameIndex] != null)
                meter.meterName = ((table.Table[i + 2]["Index$i"] ?: throw NullPointerException())[meterNameIndex] as String?)!!
            if ((table.Table[i + 2]["Index$i"] ?: throw NullPointerException())[codeIndex] != null)
                meter.code = ((table.Table[i + 2]["Index$i"] ?: throw NullPointerException())[codeIndex] as String?)!!
            if ((table.Table[i + 2]["Index$i"] ?: throw NullPointerException())[textColorIndex] != null)
                meter.textColor = ((table.Table[i + 2]["Index$i"] ?: throw NullPointerException())[textColorIndex] as String?)!!

            entityList.add(meter)
        }
        return entityList
    }

    /**
     * Builds the same per-column title/data list as OnlineRecord2222. Of the named columns, only
     * MeterID and MeterName are copied into fields.
     */
    fun FlowMeterinfo2222(json: String): List<FlowMeterInfoEntity> {
        val table = JSON.parseObject(json, Table::class.java)
        val AreaNameIndex: Int = Utils.getIndex((table.Table[0]["ColumnName"] ?: throw NullPointerException()) as List<Any>?, "AreaName")
        val GPRSNameIndex: Int = Utils.getIndex((table.Table[0]["ColumnName"] ?: throw NullPointerException()) as List<Any>?, "GPRSName")
        val meterIdIndex: Int = Utils.getIndex((table.Table[0]["ColumnName"] ?: throw NullPointerException()) as List<Any>?, "MeterID")
        val meterNameIndex: Int = Utils.getIndex((table.Table[0]["ColumnName"] ?: throw NullPointerException()) as List<Any>?, "MeterName")
        val MeterSpecIndex: Int = Utils.getIndex((table.Table[0]["ColumnName"] ?: throw NullPointerException()) as List<Any>?, "MeterSpec")
        val SailWayIndex: Int = Utils.getIndex((table.Table[0]["ColumnName"] ?: throw NullPointerException()) as List<Any>?, "SailWay")
        val CodeIndex: Int = Utils.getIndex((table.Table[0]["ColumnName"] ?: throw NullPointerException()) as List<Any>?, "Code")
        val RemainMoneyIndex: Int = Utils.getIndex((table.Table[0]["ColumnName"] ?: throw NullPointerException()) as List<Any>?, "RemainMoney")
        val GasPriceIndex: Int = Utils.getIndex((table.Table[0]["ColumnName"] ?: throw NullPointerException()) as List<Any>?, "GasPrice")
        val ICTypeIndex: Int = Utils.getIndex((table.Table[0]["ColumnName"] ?: throw NullPointerException()) as List<Any>?, "ICType")

        //取出Table[2]到Table[n],并组合成Entity返回
        val entityList: ArrayList<FlowMeterInfoEntity> = ArrayList<FlowMeterInfoEntity>()
        // With 5 entries, i runs 0..2 and reads Table[2..4]. With a single entry the range is
        // empty and an empty list is returned.
        for (i in 0 until table.Table.size - 2) {
            val meter = FlowMeterInfoEntity()
            for (j in 0 until ((table.Table[0]["ColumnName"] ?: throw NullPointerException()) as List<Any>).size) {
                val meterDetail = FlowMeterInfoEntity.MeterDetail()
                if ((table.Table[0]["ColumnName"] ?: throw NullPointerException())[j] != null)
                    meterDetail.title = ((table.Table[0]["ColumnName"] ?: throw NullPointerException())[j] as String?)!!
                if ((table.Table[i + 2]["Index$i"] ?: throw NullPointerException())[j] != null)
                    meterDetail.data = ((table.Table[i + 2]["Index$i"] ?: throw NullPointerException())[j] as String?)!!
                meter.list.add(meterDetail)
            }

            if ((table.table[i + 2]["Index$i"] ?: throw NullPointerException())[meterIdIndex] != null)
                meter.meterID = subZeroAndDot((table.table[i + 2]["Index$i"] ?: throw NullPointerException())[meterIdIndex] as String)
            if ((table.table[i + 2]["Index$i"] ?: throw NullPointerException())[meterNameIndex] != null)
                meter.meterName = ((table.table[i + 2]["Index$i"] ?: throw NullPointerException())[meterNameIndex] as String?)!!

            entityList.add(meter)
        }

        return entityList
    }
}
