package com.jallarix.webutil

import com.alibaba.fastjson.JSON
import com.jallarix.entity.FlowMeterInfoEntity
import com.jallarix.util.Utils

class JsonParserList {
    /**
     * 解析流量计信息表
     * @param json JSON字符串
     * @return 流量计信息列表
     */
    fun FlowMeterinfo(json: String): List<FlowMeterInfoEntity> {
        val table: Table = JSON.parseObject(json, Table::class.java)
        // The first entry lists the column names in the same order as the values in every data
        // row.
        val fieldName = table.table[0]["ColumnName"] as List<String>
        // Each value is read by the column's position rather than by a fixed offset, so columns
        // can arrive in any order.
        var index = Utils.getIndex(fieldName, "AreaName")
        val AreaNameIndex = index
        index = Utils.getIndex(fieldName, "GPRSName")
        val GPRSNameIndex = index
        index = Utils.getIndex(fieldName, "MeterID")
        val MeterIDIndex = index
        index = Utils.getIndex(fieldName, "MeterName")
        val MeterNameIndex = index
        index = Utils.getIndex(fieldName, "MeterSpec")
        val MeterSpecIndex = index
        index = Utils.getIndex(fieldName, "SailWay")
        val SailWayIndex = index
        index = Utils.getIndex(fieldName, "Code")
        val CodeIndex = index
        index = Utils.getIndex(fieldName, "RemainMoney")
        val RemainMoneyIndex = index
        index = Utils.getIndex(fieldName, "GasPrice")
        val GasPriceIndex = index
        index = Utils.getIndex(fieldName, "ICType")
        val ICTypeIndex = index
        index = Utils.getIndex(fieldName, "UserName")
        val UserNameIndex = index
        index = Utils.getIndex(fieldName, "UserAddr")
        val UserAddrIndex = index
        index = Utils.getIndex(fieldName, "MeterNo")
        val MeterNoIndex = index
        index = Utils.getIndex(fieldName, "OtherSystemCharge")
        val OtherSystemChargeIndex = index
        index = Utils.getIndex(fieldName, "UseMoney")
        val UseMoneyIndex = index
        index = Utils.getIndex(fieldName, "ChargeType")
        val ChargeTypeIndex = index
        index = Utils.getIndex(fieldName, "ChargeDate")
        val ChargeDateIndex = index
        index = Utils.getIndex(fieldName, "Remarks")
        val RemarksIndex = index
        index = Utils.getIndex(fieldName, "ChargeID")
        val ChargeIDIndex = index
        index = Utils.getIndex(fieldName, "CustomerName")
        val CustomerNameIndex = index
        index = Utils.getIndex(fieldName, "TextColor")
        val textColorIndex = index
        // Rows below are read by their position after these removals, so the column-name entry and
        // the entry that follows it are dropped first.
        table.table.removeAt(0)
        table.table.removeAt(0)

        val flowMeterList: MutableList<FlowMeterInfoEntity> = ArrayList()
        val count = table.Table.size
        for (i in 0 until count) {
            val flowMeter = FlowMeterInfoEntity()
            // Each row sits under a key built from its position after the removals, so the first
            // data row is read from "Index0", the second from "Index1".
            val data = (table.table[i] as Map<String, Any>)["Index$i"] as List<String>
            // A null cell is skipped, so that field keeps whatever value a new entity starts with.
            if (data[ChargeDateIndex] != null) flowMeter.chargeDate = data[ChargeDateIndex]
            if (data[RemarksIndex] != null) flowMeter.remarks = data[RemarksIndex]
            if (data[UseMoneyIndex] != null) flowMeter.userMoney = data[UseMoneyIndex]
            if (data[ChargeTypeIndex] != null) flowMeter.chargeType = data[ChargeTypeIndex]
            if (data[OtherSystemChargeIndex] != null) flowMeter.otherSystemCharge =
                data[OtherSystemChargeIndex]
            
            if (data[AreaNameIndex] != null) flowMeter.areaName = data[AreaNameIndex]
            if (data[GPRSNameIndex] != null) flowMeter.gprsName = data[GPRSNameIndex]
            if (data[MeterIDIndex] != null) flowMeter.meterID = subZeroAndDot(data[MeterIDIndex])
            if (data[MeterNameIndex] != null) flowMeter.meterName = data[MeterNameIndex]
            if (data[MeterSpecIndex] != null) flowMeter.meterSpec = data[MeterSpecIndex]
            if (data[SailWayIndex] != null) flowMeter.saleWay = data[SailWayIndex]
            if (data[CodeIndex] != null) flowMeter.code = data[CodeIndex]
            if (data[RemainMoneyIndex] != null) {
                flowMeter.remainMoney = data[RemainMoneyIndex]
                // Thousands separators are stripped from the balance, so "1,234.50" is stored as
                // "1234.50".
                flowMeter.remainMoney= flowMeter.remainMoney!!.replace(",", "")
            }
            if (data[GasPriceIndex] != null) flowMeter.gasPrice = data[GasPriceIndex]
            if (data[ICTypeIndex] != null) flowMeter.icType = data[ICTypeIndex]
            if (data[UserNameIndex] != null) flowMeter.userName = data[UserNameIndex]
            if (data[UserAddrIndex] != null) flowMeter.userAddr = data[UserAddrIndex]
            if (data[MeterNoIndex] != null) flowMeter.meterNo = data[MeterNoIndex]
            if (data[ChargeIDIndex] != null) flowMeter.chargeId = data[ChargeIDIndex]
            if (data[CustomerNameIndex] != null) flowMeter.customerName = data[CustomerNameIndex]

            if (data[textColorIndex] != null) flowMeter.textColor = data[textColorIndex]
            flowMeterList.add(flowMeter)
        }
        return flowMeterList
    }

}
