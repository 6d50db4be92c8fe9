package com.jallarix.webutil

import com.alibaba.fastjson.JSON
import com.jallarix.entity.MapEntity
import com.jallarix.util.Utils

class JsonParserList {

	/***
	 * 地图界面数据解析
	 */
	fun Mapinfo(json: String): List<MapEntity> {
		val jsonTable = JSON.parseObject(json, Table::class.java)
		var strKey: String
		val map_list = ArrayList<MapEntity>()
		// Every column index is read from the "ColumnName" entry of row 0, so all lookups must run
		// before the rows are removed below. A missing row 0 or "ColumnName" entry throws.
		val stateID = Utils.getIndex(jsonTable.Table[0]["ColumnName"]!!, "State")
		val onlineID = Utils.getIndex(jsonTable.Table[0]["ColumnName"]!!, "OnlineMinutes")
		val ParamID = Utils.getIndex(jsonTable.Table[0]["ColumnName"]!!, "Param")
		val MeterID = Utils.getIndex(jsonTable.Table[0]["ColumnName"]!!, "MeterID")
		val GPRSID = Utils.getIndex(jsonTable.Table[0]["ColumnName"]!!, "GPRSID")
		val GPRSNameID = Utils.getIndex(jsonTable.Table[0]["ColumnName"]!!, "GPRSName")
		val MeterNameID = Utils.getIndex(jsonTable.Table[0]["ColumnName"]!!, "MeterName")
		val ProtocolID = Utils.getIndex(jsonTable.Table[0]["ColumnName"]!!, "Protocol")
		val SpecID = Utils.getIndex(jsonTable.Table[0]["ColumnName"]!!, "Spec")
		val timeID = Utils.getIndex(jsonTable.Table[0]["ColumnName"]!!, "CreateDate")
		val GTotalID = Utils.getIndex(jsonTable.Table[0]["ColumnName"]!!, "GTotal")
		val BTotalID = Utils.getIndex(jsonTable.Table[0]["ColumnName"]!!, "BTotal")
		val GFlowID = Utils.getIndex(jsonTable.Table[0]["ColumnName"]!!, "GFlow")
		val BFlowID = Utils.getIndex(jsonTable.Table[0]["ColumnName"]!!, "BFlow")
		val TID = Utils.getIndex(jsonTable.Table[0]["ColumnName"]!!, "T")
		val PaID = Utils.getIndex(jsonTable.Table[0]["ColumnName"]!!, "Pa")
		val RemainGasID = Utils.getIndex(jsonTable.Table[0]["ColumnName"]!!, "RemainGas")
		val RemainMoneyID = Utils.getIndex(jsonTable.Table[0]["ColumnName"]!!, "RemainMoney")
		val TotalGasID = Utils.getIndex(jsonTable.Table[0]["ColumnName"]!!, "TotalGas")
		val TotalBuyMoneyID = Utils.getIndex(jsonTable.Table[0]["ColumnName"]!!, "TotalBuyMoney")
		val OrgNameID = Utils.getIndex(jsonTable.Table[0]["ColumnName"]!!, "OrgName")
		val AreaNameID = Utils.getIndex(jsonTable.Table[0]["ColumnName"]!!, "AreaName")
		val OrgCNCodeID = Utils.getIndex(jsonTable.Table[0]["ColumnName"]!!, "OrgCNCode")
		val AreaCNID = Utils.getIndex(jsonTable.Table[0]["ColumnName"]!!, "AreaCNCode")
		val MeterCNID = Utils.getIndex(jsonTable.Table[0]["ColumnName"]!!, "MeterCNCode")
		val GPRSCNID = Utils.getIndex(jsonTable.Table[0]["ColumnName"]!!, "GPRSCNCode")
		val LngID = Utils.getIndex(jsonTable.Table[0]["ColumnName"]!!, "Longtude")
		val LatID = Utils.getIndex(jsonTable.Table[0]["ColumnName"]!!, "Latitude")
		val ModelID = Utils.getIndex(jsonTable.Table[0]["ColumnName"]!!, "Def_Str2")
		val CardID = Utils.getIndex(jsonTable.Table[0]["ColumnName"]!!, "IsCard")
		val SailWayID = Utils.getIndex(jsonTable.Table[0]["ColumnName"]!!, "SailWay")

		// Drop the first two rows before reading the data rows
		jsonTable.Table.removeAt(0)
		// After the first call the former row 1 sits at index 0, so this call removes it. A table
		// with fewer than two rows throws here.
		jsonTable.Table.removeAt(0)

		// When the table held only the two leading rows, no entities are built and an empty list
		// is returned.
		if (jsonTable.Table.size != 0) {
			for (i in jsonTable.Table.indices) {
				val entity = MapEntity()
				// 状态
				if (jsonTable.Table[i]["Index$i"]!![stateID] != null) {
					entity.state = jsonTable.Table[i]["Index$i"]!![stateID]
				}
				// 在线时间
				if (jsonTable.Table[i]["Index$i"]!![onlineID] != null) {
					entity.onlineMinutes = jsonTable.Table[i]["Index$i"]!![onlineID]
				}
				// Param
				if (jsonTable.Table[i]["Index$i"]!![ParamID] != null) {
					entity.param = jsonTable.Table[i]["Index$i"]!![ParamID]
				}
				// 表编号
				if (jsonTable.Table[i]["Index$i"]!![MeterID] != null) {
					// The meter ID is the only value passed through subZeroAndDot before it is
					// stored.
					strKey = jsonTable.Table[i]["Index$i"]!![MeterID]
					strKey = subZeroAndDot(strKey)
					entity.meterID = strKey
				}
				// 集中器ID
				if (jsonTable.Table[i]["Index$i"]!![GPRSID] != null) {
					entity.gprsid = jsonTable.Table[i]["Index$i"]!![GPRSID]
				}
				// 集中器名
				if (jsonTable.Table[i]["Index$i"]!![GPRSNameID] != null) {
					entity.gprsName = jsonTable.Table[i]["Index$i"]!![GPRSNameID]
				}
				// 表名
				if (jsonTable.Table[i]["Index$i"]!![MeterNameID] != null) {
					entity.meterName = jsonTable.Table[i]["Index$i"]!![MeterNameID]
				}
				// 协议
				if (jsonTable.Table[i]["Index$i"]!![ProtocolID] != null) {
					entity.protocol = jsonTable.Table[i]["Index$i"]!![ProtocolID]
				}
				// 规格
				if (jsonTable.Table[i]["Index$i"]!![SpecID] != null) {
					entity.spec = jsonTable.Table[i]["Index$i"]!![SpecID]
				}
				// 时间
				if (jsonTable.Table[i]["Index$i"]!![timeID] != null) {
					entity.createDate = jsonTable.Table[i]["Index$i"]!![timeID]
				}
				// GTotal
				if (jsonTable.Table[i]["Index$i"]!![GTotalID] != null) {
					entity.gTotal = jsonTable.Table[i]["Index$i"]!![GTotalID]
				}
				// BTotal
				if (jsonTable.Table[i]["Index$i"]!![BTotalID] != null) {
					entity.bTotal = jsonTable.Table[i]["Index$i"]!![BTotalID]
				}
				// GFlow
				if (jsonTable.Table[i]["Index$i"]!![GFlowID] != null) {
					entity.gFlow = jsonTable.Table[i]["Index$i"]!![GFlowID]
				}
				// BFlow
				if (jsonTable.Table[i]["Index$i"]!![BFlowID] != null) {
					entity.bFlow = jsonTable.Table[i]["Index$i"]!![BFlowID]
				}
				// 温度
				if (jsonTable.Table[i]["Index$i"]!![TID] != null) {
					entity.t = jsonTable.Table[i]["Index$i"]!![TID]
				}
				// 压力
				if (jsonTable.Table[i]["Index$i"]!![PaID] != null) {
					entity.pa = jsonTable.Table[i]["Index$i"]!![PaID]
				}
				// 剩余气量
				if (jsonTable.Table[i]["Index$i"]!![RemainGasID] != null) {
					entity.remainGas = jsonTable.Table[i]["Index$i"]!![RemainGasID]
				}
				// 剩余金额
				if (jsonTable.Table[i]["Index$i"]!![RemainMoneyID] != null) {
					entity.remainMoney = jsonTable.Table[i]["Index$i"]!![RemainMoneyID]
				}
				// 总气量
				if (jsonTable.Table[i]["Index$i"]!![TotalGasID] != null) {
					entity.totalGas = jsonTable.Table[i]["Index$i"]!![TotalGasID]
				}
				// 购气金额
				if (jsonTable.Table[i]["Index$i"]!![TotalBuyMoneyID] != null) {
					entity.totalBuyMoney = jsonTable.Table[i]["Index$i"]!![TotalBuyMoneyID]
				}
				// OrgName
				if (jsonTable.Table[i]["Index$i"]!![OrgNameID] != null) {
					entity.orgName = jsonTable.Table[i]["Index$i"]!![OrgNameID]
				}
				// AreaName
				if (jsonTable.Table[i]["Index$i"]!![AreaNameID] != null) {
					entity.areaName = jsonTable.Table[i]["Index$i"]!![AreaNameID]
				}
				// Latitude
				if (jsonTable.Table[i]["Index$i"]!![LatID] != null) {
					entity.latitude = jsonTable.Table[i]["Index$i"]!![LatID]
				}
				// Longtude
				if (jsonTable.Table[i]["Index$i"]!![LngID] != null) {
					entity.longtude = jsonTable.Table[i]["Index$i"]!![LngID]
				}
				// Def_Str2
				if (jsonTable.Table[i]["Index$i"]!![ModelID] != null) {
					entity.def_Str2 = jsonTable.Table[i]["Index$i"]!![ModelID]
				}
				// IsCard
				if (jsonTable.Table[i]["Index$i"]!![CardID] != null) {
					entity.isCard = jsonTable.Table[i]["Index$i"]!![CardID]
				}
				// SailWay
				if (jsonTable.Table[i]["Index$i"]!![SailWayID] != null) {
					entity.sailWay = jsonTable.Table[i]["Index$i"]!![SailWayID]
				}
				// Entities are added in row order, so the list keeps the server's row order.
				map_list.add(entity)

			}
		}
		return map_list

	}
}
