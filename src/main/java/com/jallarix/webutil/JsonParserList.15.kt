package com.jallarix.webutil

import com.alibaba.fastjson.JSON
import com.jallarix.entity.CustomerInfoEntity
import com.jallarix.entity.GPRSFilterEntity
import com.jallarix.entity.MeterFilterEntity
import com.jallarix.entity.OrgBean
import com.jallarix.util.Utils

// This file is an excerpt of JsonParserList. It holds the methods that parse a JSON table
// into lists of entities. The class also declares other members in other parts.
// Used from other parts of the class:
//   fun subZeroAndDot(s: String): String
class JsonParserList {
    /**
     * Parses a table whose row 0 lists the column names under "ColumnName" and whose row 1 holds
     * no data. Data row n sits at position n + 2 under the key "Index<n>". Returns one entity per
     * data row, in order.
     */
    fun MeterByAreaGprs(json: String): List<MeterFilterEntity> {
        val tableTool = JSON.parseObject(json, Table::class.java)
        val selectGprsIdList: MutableList<MeterFilterEntity> = ArrayList()
        // Column positions must be looked up before row 0 is removed below.
        val MeterID = Utils.getIndex(tableTool.Table[0]["ColumnName"]!!, "MeterID")
        val MeterName = Utils.getIndex(tableTool.Table[0]["ColumnName"]!!, "MeterName")
        val Nameplate = Utils.getIndex(tableTool.Table[0]["ColumnName"]!!, "Nameplate")
        // Removing position 0 twice drops both leading rows, so afterwards Table[i] is the row
        // keyed "Index$i". For example, the row at position 5 becomes Table[3], with key "Index3".
        tableTool.Table.removeAt(0)
        tableTool.Table.removeAt(0)
        for (i in tableTool.Table.indices) {
            val selectGPRSEntity = MeterFilterEntity()
            // A null cell leaves the field at its default, but the entity is still added, so the
            // list size always equals the data row count. A row whose key does not match its
            // position throws.
            if (tableTool.Table[i]["Index$i"]!![MeterID] != null) {
                // Only the meter ID goes through subZeroAndDot. Name and nameplate are copied as
                // read.
                selectGPRSEntity.meterID = subZeroAndDot(tableTool.Table[i]["Index$i"]!![MeterID]!!)
            }
            if (tableTool.Table[i]["Index$i"]!![MeterName] != null) {
                selectGPRSEntity.meterName = tableTool.Table[i]["Index$i"]!![MeterName]
            }
            if (tableTool.Table[i]["Index$i"]!![Nameplate] != null) {
                selectGPRSEntity.nameplate = tableTool.Table[i]["Index$i"]!![Nameplate]
            }
            selectGprsIdList.add(selectGPRSEntity)
        }
        return selectGprsIdList
    }
    fun getGprs(json: String): List<GPRSFilterEntity> {
        val tableTool = JSON.parseObject(json, Table::class.java)
        val selectGprsIdList: MutableList<GPRSFilterEntity> = ArrayList()
        // Same table layout as MeterByAreaGprs.
        val GPRSID = Utils.getIndex(tableTool.Table[0]["ColumnName"]!!, "GPRSID")
        val GPRSName = Utils.getIndex(tableTool.Table[0]["ColumnName"]!!, "GPRSName")
        //去除第1,2条数据
        tableTool.Table.removeAt(0)
        tableTool.Table.removeAt(0)
        for (i in tableTool.Table.indices) {
            val selectGPRSEntity = GPRSFilterEntity()
            if (tableTool.Table[i]["Index$i"]!![GPRSID] != null) {
                selectGPRSEntity.gprsCode = tableTool.Table[i]["Index$i"]!![GPRSID]
            }
            if (tableTool.Table[i]["Index$i"]!![GPRSName] != null) {
                selectGPRSEntity.gprsName = tableTool.Table[i]["Index$i"]!![GPRSName]
            }
            selectGprsIdList.add(selectGPRSEntity)
        }
        return selectGprsIdList
    }
    /**
     * Same layout and null handling as MeterByAreaGprs, over five columns.
     */
    fun getCusTomer(json: String): List<CustomerInfoEntity> {
        val tableTool = JSON.parseObject(json, Table::class.java)
        val customerInfoEntityList: MutableList<CustomerInfoEntity> = ArrayList()
        val UserName = Utils.getIndex(tableTool.Table[0]["ColumnName"]!!, "UserName")
        val Mobile = Utils.getIndex(tableTool.Table[0]["ColumnName"]!!, "Mobile")
        val UserNo = Utils.getIndex(tableTool.Table[0]["ColumnName"]!!, "UserNo")
        val UserID = Utils.getIndex(tableTool.Table[0]["ColumnName"]!!, "UserID")
        val AreaName = Utils.getIndex(tableTool.Table[0]["ColumnName"]!!, "AreaName")
        tableTool.Table.removeAt(0)
        tableTool.Table.removeAt(0)
        for (i in tableTool.Table.indices) {
            val customerInfoEntity = CustomerInfoEntity()
            if (tableTool.Table[i]["Index$i"]!![UserName] != null) {
                customerInfoEntity.userName = tableTool.Table[i]["Index$i"]!![UserName]
            }
            if (tableTool.Table[i]["Index$i"]!![Mobile] != null) {
                customerInfoEntity.mobile = tableTool.Table[i]["Index$i"]!![Mobile]
            }
            if (tableTool.Table[i]["Index$i"]!![UserNo] != null) {
                customerInfoEntity.userNo = tableTool.Table[i]["Index$i"]!![UserNo]
            }
            if (tableTool.Table[i]["Index$i"]!![UserID] != null) {
                customerInfoEntity.userID = tableTool.Table[i]["Index$i"]!![UserID]
            }
            if (tableTool.Table[i]["Index$i"]!![AreaName] != null) {
                customerInfoEntity.areaName = tableTool.Table[i]["Index$i"]!![AreaName]
            }
            customerInfoEntityList.add(customerInfoEntity)
        }
        return customerInfoEntityList
    }
    fun getCusTomer2222(json: String): List<CustomerInfoEntity> {
        val tableTool = JSON.parseObject(json, Table::class.java)
        val customerInfoEntityList: MutableList<CustomerInfoEntity> = ArrayList()
        val UserID = Utils.getIndex(tableTool.Table[0]["ColumnName"]!!, "UserID")

        // 0 1为标题
        val length = tableTool.table.size - 2
        for (i in 0 until length) {
            val customerInfoEntity = CustomerInfoEntity()
            // Builds one MeterDetail per column, pairing the column title with this row's cell.
            // Every entity's list therefore holds as many entries as there are columns, and null
            // titles or cells stay at their defaults.
            for (m in tableTool.Table[0]["ColumnName"]!!.indices) {
                val meter_detail = CustomerInfoEntity.MeterDetail()
                if (tableTool.Table[0]["ColumnName"]!![m] != null) {
                    meter_detail.title = tableTool.Table[0]["ColumnName"]!![m]
                }
                if (tableTool.Table[i + 2]["Index$i"]!![m] != null) {
                    meter_detail.data = tableTool.Table[i + 2]["Index$i"]!![m]
                }
                customerInfoEntity.list.add(meter_detail)
            }
            // userID is filled as its own field as well as appearing in the list.
            if (tableTool.Table[i + 2]["Index$i"]!![UserID] != null) {
                customerInfoEntity.userID = tableTool.Table[i + 2]["Index$i"]!![UserID]
            }
            customerInfoEntityList.add(customerInfoEntity)
        }
        return customerInfoEntityList
    }
    fun getOrgNameOrCode(json: String): List<OrgBean> {
        val tableTool = JSON.parseObject(json, Table::class.java)
        val orgBeanList: MutableList<OrgBean> = ArrayList()
        val UserName = Utils.getIndex(tableTool.Table[0]["ColumnName"]!!, "UserName")
        val UserTel = Utils.getIndex(tableTool.Table[0]["ColumnName"]!!, "UserTel")
        //Index0是标题,Index1是枚举顺序分割线
        tableTool.Table.removeAt(0)
        tableTool.Table.removeAt(0)
        for (i in tableTool.Table.indices) {
            val orgBean = OrgBean()
            if (tableTool.Table[i]["Index$i"]!![UserName] != null) {
                orgBean.orgCode = tableTool.Table[i]["Index$i"]!![UserName]
            }
            if (tableTool.Table[i]["Index$i"]!![UserTel] != null) {
                orgBean.orgName = tableTool.Table[i]["Index$i"]!![UserTel]
            }
            orgBeanList.add(orgBean)
        }
        return orgBeanList
    }
    fun getCard(json: String): List<OrgBean> {
        val tableTool = JSON.parseObject(json, Table::class.java)
        val orgBeanList: MutableList<OrgBean> = ArrayList()
        // CardName and CardNo look up the "UserName" and "UserTel" columns, as getOrgNameOrCode
        // does.
        val CardName = Utils.getIndex(tableTool.Table[0]["ColumnName"]!!, "UserName")
        val CardNo = Utils.getIndex(tableTool.Table[0]["ColumnName"]!!, "UserTel")
        //Index0是标题,Index1是枚举顺序分割线
        tableTool.Table.removeAt(0)
        tableTool.Table.removeAt(0)
        for (i in tableTool.Table.indices) {
            val orgBean = OrgBean()
            if (tableTool.Table[i]["Index$i"]!![CardName] != null) {
                orgBean.orgCode = tableTool.Table[i]["Index$i"]!![CardName]
            }
            if (tableTool.Table[i]["Index$i"]!![CardNo] != null) {
                orgBean.orgName = tableTool.Table[i]["Index$i"]!![CardNo]
            }
            orgBeanList.add(orgBean)
        }
        return orgBeanList
    }
}
