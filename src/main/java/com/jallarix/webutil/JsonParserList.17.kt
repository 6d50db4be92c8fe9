package com.jallarix.webutil

import com.alibaba.fastjson.JSON
import com.jallarix.entity.FlowMeterInfoEntity
import com.jallarix.entity.RemoteOpEntity
import com.jallarix.util.Utils

class JsonParserList {

    /**
     * Turns a Table payload into one FlowMeterInfoEntity per data row. The payload must hold at
     * least two rows, or removeAt throws. With exactly two rows it returns an empty list.
     */
    fun getFlowMeterInfo(json: String): List<FlowMeterInfoEntity> {
        val list: MutableList<FlowMeterInfoEntity> = ArrayList()
        val homePageEntity = JSON.parseObject(json, Table::class.java)
        // Each column's position is looked up by name in the first row's "ColumnName" list. This
        // must happen before that row is removed, so every field after this reads by position in a
        // row.
        val metterIDIndex =
            Utils!!.getIndex(homePageEntity.Table[0]["ColumnName"]!!, "MeterID")
        val metterNamenIndex =
            Utils.getIndex(homePageEntity.Table[0]["ColumnName"]!!, "MeterName")
        val sailWayIndex = Utils.getIndex(homePageEntity.Table[0]["ColumnName"]!!, "SailWay")
        val codeIndex = Utils.getIndex(homePageEntity.Table[0]["ColumnName"]!!, "Code")
        val remainMoneyIndex =
            Utils.getIndex(homePageEntity.Table[0]["ColumnName"]!!, "RemainMoney")
        val gasPriceIndex =
            Utils.getIndex(homePageEntity.Table[0]["ColumnName"]!!, "GasPrice")
        val ICTypeIndex = Utils.getIndex(homePageEntity.Table[0]["ColumnName"]!!, "ICType")
        val userAddrIndex =
            Utils.getIndex(homePageEntity.Table[0]["ColumnName"]!!, "UserAddr")
        val userNameIndex =
            Utils.getIndex(homePageEntity.Table[0]["ColumnName"]!!, "UserName")
        val meterNoIndex = Utils.getIndex(homePageEntity.Table[0]["ColumnName"]!!, "MeterNo")
        val textColorIndex =
            Utils.getIndex(homePageEntity.Table[0]["ColumnName"]!!, "TextColor")
        // This keeps a reference to the header map. It stays usable after the row is removed from
        // Table, so it can still supply titles in the loop.
        val columnName = homePageEntity.Table[0]
        // The two leading rows are not data rows
        homePageEntity.Table.removeAt(0)
        homePageEntity.Table.removeAt(0)
        // Rows are read under the key "Index" plus their position after the removals. The third
        // row of the payload must be keyed "Index0", the fourth "Index1", and so on. A missing key
        // throws at !!.
        for (index in 0 until homePageEntity.Table.size) {
            val info = FlowMeterInfoEntity()
            // Every cell becomes a detail titled by the header entry at the same position. A row
            // longer than the header list throws here.
            for (i in (homePageEntity.table[index] as Map<String?, List<String?>>)["Index$index"]!!
                .indices) {
                val detail = FlowMeterInfoEntity.MeterDetail()
                detail.title = columnName["ColumnName"]!![i]
                // A null cell leaves the detail's data at its default, but the detail is still
                // added, so titles and positions stay aligned.
                if (homePageEntity.Table[index]["Index$index"]!![i] != null) {
                    val data = homePageEntity.Table[index]["Index$index"]!![i]
                    detail.data = data
                }
                info.list!!.add(detail)
            }
            // Each named field is filled only from a non-null cell. Null cells leave the entity's
            // default in place.
            if ((homePageEntity.table[index] as Map<String?, List<String?>>)["Index$index"]!![metterIDIndex] != null) {
                val MeterID =
                    (homePageEntity.table[index] as Map<String?, List<String?>>)["Index$index"]!![metterIDIndex]
                info.meterID = subZeroAndDot(MeterID!!)
            }
            if ((homePageEntity.table[index] as Map<String?, List<String?>>)["Index$index"]!![metterNamenIndex] != null) {
                val MeterName =
                    (homePageEntity.table[index] as Map<String?, List<String?>>)["Index$index"]!![metterNamenIndex]
                info.meterName = MeterName!!
            }
            if ((homePageEntity.table[index] as Map<String?, List<String?>>)["Index$index"]!![sailWayIndex] != null) {
                val SailWay =
                    (homePageEntity.table[index] as Map<String?, List<String?>>)["Index$index"]!![sailWayIndex]
                info.saleWay = SailWay!!
            }
            if ((homePageEntity.table[index] as Map<String?, List<String?>>)["Index$index"]!![codeIndex] != null) {
                val Code =
                    (homePageEntity.table[index] as Map<String?, List<String?>>)["Index$index"]!![codeIndex]
                info.code = Code!!
            }
            if ((homePageEntity.table[index] as Map<String?, List<String?>>)["Index$index"]!![remainMoneyIndex] != null) {
                val RemainMoney =
                    (homePageEntity.table[index] as Map<String?, List<String?>>)["Index$index"]!![remainMoneyIndex]
                info.remainMoney = RemainMoney!!
            }
            if ((homePageEntity.table[index] as Map<String?, List<String?>>)["Index$index"]!![gasPriceIndex] != null) {
                val GasPrice =
                    (homePageEntity.table[index] as Map<String?, List<String?>>)["Index$index"]!![gasPriceIndex]
                info.gasPrice = GasPrice!!
            }
            if ((homePageEntity.table[index] as Map<String?, List<String?>>)["Index$index"]!![ICTypeIndex] != null) {
                val ICType =
                    (homePageEntity.table[index] as Map<String?, List<String?>>)["Index$index"]!![ICTypeIndex]
                info.iCType = ICType!!
            }
            if ((homePageEntity.table[index] as Map<String?, List<String?>>)["Index$index"]!![userAddrIndex] != null) {
                val UserAddr =
                    (homePageEntity.table[index] as Map<String?, List<String?>>)["Index$index"]!![userAddrIndex]
                info.userAddr = UserAddr!!
            }
            if ((homePageEntity.table[index] as Map<String?, List<String?>>)["Index$index"]!![userNameIndex] != null) {
                val UserName =
                    (homePageEntity.table[index] as Map<String?, List<String?>>)["Index$index"]!![userNameIndex]
                info.userName = UserName!!
            }
            if ((homePageEntity.table[index] as Map<String?, List<String?>>)["Index$index"]!![meterNoIndex] != null) {
                val MeterNo =
                    (homePageEntity.table[index] as Map<String?, List<String?>>)["Index$index"]!![meterNoIndex]
                info.meterNo = MeterNo!!
            }
            if ((homePageEntity.table[index] as Map<String?, List<String?>>)["Index$index"]!![textColorIndex] != null) {
                val color =
                    (homePageEntity.table[index] as Map<String?, List<String?>>)["Index$index"]!![textColorIndex]
                info.textColor = color!!
            }
            list.add(info)
        }
        return list
    }

    /**
     * Same row layout as getRemoteOperationInfo's sibling: a header row at position 0, one more
     * non-data row, then rows keyed "Index0", "Index1", ... Fewer than two rows makes removeAt
     * throw.
     */
    fun getRemoteOperationInfo(json: String): List<RemoteOpEntity> {
        val table = JSON.parseObject(json, Table::class.java)
        // Positions come from the header row and must be read before the two removals below.
        val MeterID = Utils.getIndex(table.Table[0]["ColumnName"]!!, "MeterID")
        val MeterName = Utils.getIndex(table.Table[0]["ColumnName"]!!, "MeterName")
        val MeterCode = Utils.getIndex(table.Table[0]["ColumnName"]!!, "MeterCode")
        val AreaName = Utils.getIndex(table.Table[0]["ColumnName"]!!, "AreaName")
        val AreaCode = Utils.getIndex(table.Table[0]["ColumnName"]!!, "Areacode")
        val UserName = Utils.getIndex(table.Table[0]["ColumnName"]!!, "UserName")
        val GPRSCode = Utils.getIndex(table.Table[0]["ColumnName"]!!, "GPRSCode")
        val GPRSName = Utils.getIndex(table.Table[0]["ColumnName"]!!, "GPRSName")
        val textColor = Utils.getIndex(table.Table[0]["ColumnName"]!!, "TextColor")
        val CustomerName = Utils.getIndex(table.Table[0]["ColumnName"]!!, "CustomerName")
        val data: MutableList<RemoteOpEntity> = ArrayList()
        // The two leading rows are not data rows
        table.Table.removeAt(0)
        table.Table.removeAt(0)
        for (index in table.Table.indices) {
            val info = RemoteOpEntity()
            // Only the meter id and text colour pass through subZeroAndDot. The other fields are
            // copied as received, and null cells are skipped so the entity keeps its defaults.
            if (table.Table[index]["Index$index"]!![MeterID] != null) {
                info.meterid = subZeroAndDot(table.Table[index]["Index$index"]!![MeterID])
            }
            if (table.Table[index]["Index$index"]!![textColor] != null) {
                info.textColor = subZeroAndDot(table.Table[index]["Index$index"]!![textColor])
            }
            if (table.Table[index]["Index$index"]!![MeterName] != null) {
                info.metername = table.Table[index]["Index$index"]!![MeterName]
            }
            if (table.Table[index]["Index$index"]!![MeterCode] != null) {
                info.metercode = table.Table[index]["Index$index"]!![MeterCode]
            }
            if (table.Table[index]["Index$index"]!![AreaName] != null) {
                info.areaname = table.Table[index]["Index$index"]!![AreaName]
            }
            if (table.Table[index]["Index$index"]!![AreaCode] != null) {
                info.areacode = table.Table[index]["Index$index"]!![AreaCode]
            }
            if (table.Table[index]["Index$index"]!![UserName] != null) {
                info.username = table.Table[index]["Index$index"]!![UserName]
            }
            if (table.Table[index]["Index$index"]!![GPRSCode] != null) {
                info.gprscode = table.Table[index]["Index$index"]!![GPRSCode]
            }
            if (table.Table[index]["Index$index"]!![GPRSName] != null) {
                info.gprsname = table.Table[index]["Index$index"]!![GPRSName]
            }
            if (table.Table[index]["Index$index"]!![CustomerName] != null) {
                info.customer = table.Table[index]["Index$index"]!![CustomerName]
            }
            data.add(info)
        }
        return data
    }
}
