package com.jallarix.webutil

import com.alibaba.fastjson.JSON
import com.jallarix.entity.RechargeRecordEntity
import com.jallarix.entity.RemoteOpEntity
import com.jallarix.util.Utils

/**
 * Both parsers expect the same layout: Table[0]["ColumnName"] lists the column names, and data row
 * i sits under the key "Index$i". Column positions are looked up by name, so the server may
 * reorder columns.
 */
object JsonParserList {

    fun getRemoteOperationInfo2222(json: String): List<RemoteOpEntity> {
        // Row i is read from Table[i + 2]. For example, five entries give three rows, Index0 to
        // Index2, at positions 2 to 4.
        val table = JSON.parseObject(json, Table::class.java)

        // 列名下标
        val idColumn = Utils.getIndex(table.Table[0]["ColumnName"]!!, "MeterID") //设备ID
        val meterNameColumn = Utils.getIndex(table.Table[0]["ColumnName"]!!, "metername") //表名称
        val meterCodeColumn = Utils.getIndex(table.Table[0]["ColumnName"]!!, "metercode") //表编号

        val areaNameColumn = Utils.getIndex(table.Table[0]["ColumnName"]!!, "areaname") //地区名称
        val areaCodeColumn = Utils.getIndex(table.Table[0]["ColumnName"]!!, "areacode") //地区编号

        val userNameColumn = Utils.getIndex(table.Table[0]["ColumnName"]!!, "username") // 用户名称

        val gprsCodeColumn = Utils.getIndex(table.Table[0]["ColumnName"]!!, "gprscode") // gprs编号
        val gprsNameColumn = Utils.getIndex(table.Table[0]["ColumnName"]!!, "gprsname") //gprs名称

        val textColorColumn = Utils.getIndex(table.Table[0]["ColumnName"]!!, "TextColor") //字体颜色值
        val list = ArrayList<RemoteOpEntity>()
        // The first two entries are not rows. With two or fewer entries the range is empty and an
        // empty list is returned.
        for (i in 0 until table.Table.size - 2) {
            val entity = RemoteOpEntity()

            //生成显示字段表数据
            for (j in 0 until table.Table[0]["ColumnName"]!!.size) {
                val meterDetail = RemoteOpEntity.MeterDetail()
                if (table.Table[0]["ColumnName"]!![j] != null) {
                    meterDetail.title = table.Table[0]["ColumnName"]!![j]
                }
                // If an entry lacks its "Index$i" key, the !! throws instead of skipping the row.
                if (table.Table[i + 2]["Index$i"]!![j] != null) {
                    meterDetail.data = table.Table[i + 2]["Index$i"]!![j]
                }
                entity.list.add(meterDetail)
            }


            // A null cell leaves the entity's default value unchanged.
            if (table.Table[i + 2]["Index$i"]!![textColorColumn] != null) {
                entity.textColor =
                    subZeroAndDot(table.Table[i + 2]["Index$i"]!![textColorColumn])
            }

            if (table.Table[i + 2]["Index$i"]!![idColumn] != null) {
                entity.meterid =
                    subZeroAndDot(table.Table[i + 2]["Index$i"]!![idColumn])
            }

            if (table.Table[i + 2]["Index$i"]!![meterNameColumn] != null) {
                entity.metername =
                    table.Table[i + 2]["Index$i"]!![meterNameColumn]
            }

            if (table.Table[i + 2]["Index$i"]!![meterCodeColumn] != null) {
                entity.metercode =
                    table.Table[i + 2]["Index$i"]!![meterCodeColumn]
            }

            if (table.Table[i + 2]["Index$i"]!![areaNameColumn] != null) {
                entity.areaname =
                    table.Table[i + 2]["Index$i"]!![areaNameColumn]
            }

            if (table.Table[i + 2]["Index$i"]!![areaCodeColumn] != null) {
                entity.areacode =
                    table.Table[i + 2]["Index$i"]!![areaCodeColumn]
            }

            if (table.Table[i + 2]["Index$i"]!![userNameColumn] != null) {
                entity.username =
                    table.Table[i + 2]["Index$i"]!![userNameColumn]
            }

            if (table.Table[i + 2]["Index$i"]!![gprsCodeColumn] != null) {
                entity.gprscode =
                    table.Table[i + 2]["Index$i"]!![gprsCodeColumn]
            }

            if (table.Table[i + 2]["Index$i"]!![gprsNameColumn] != null) {
                entity.gprsname = table.Table[i + 2]["Index$i"]!![gprsNameColumn]
            }
            list.add(entity)
        }
        return list
    }

    /**
     * 充值记录
     */
    fun getRecharge(json: String): List<RechargeRecordEntity> {
        val table = JSON.parseObject(json, Table::class.java)
        val currentTable = table.Table
        // The column indices must be read before the removals below, because the header entry is
        // deleted there.
        val billNoColumn = Utils.getIndex(table.Table[0]["ColumnName"]!!, "BillNo") //充值单号
        val startTimeColumn = Utils.getIndex(table.Table[0]["ColumnName"]!!, "StartTime") //充值时间
        val subjectColumn = Utils.getIndex(table.Table[0]["ColumnName"]!!, "Subject") //备注
        val remarksColumn = Utils.getIndex(table.Table[0]["ColumnName"]!!, "Remarks") //充值单位
        val payTypeColumn = Utils.getIndex(table.Table[0]["ColumnName"]!!, "PayType") //充值方式
        val strResultColumn = Utils.getIndex(table.Table[0]["ColumnName"]!!, "StrResult") //充值结果
        val totalAmountColumn = Utils.getIndex(table.Table[0]["ColumnName"]!!, "TotalAmount") //充值金额

        val list = ArrayList<RechargeRecordEntity>()
        // After the first two entries are dropped, position i holds the key "Index$i", matching
        // the +2 offset in getRemoteOperationInfo2222.
        table.Table.removeAt(0)
        table.Table.removeAt(0)
        for (i in table.Table!!.indices) {
            val entity = RechargeRecordEntity()

            if (table.Table[i]["Index$i"]!![billNoColumn] != null) {
                entity.billNo = currentTable[i]["Index$i"]!![billNoColumn]
            }

            if (table.Table[i]["Index$i"]!![startTimeColumn] != null) {
                entity.startTime = currentTable[i]["Index$i"]!![startTimeColumn]
            }

            if (table.Table[i]["Index$i"]!![subjectColumn] != null) {
                entity.subject = currentTable[i]["Index$i"]!![subjectColumn]
            }

            if (table.Table[i]["Index$i"]!![remarksColumn] != null) {
                entity.remarks = currentTable[i]["Index$i"]!![remarksColumn]
            }
            if (table.Table[i]["Index$i"]!![payTypeColumn] != null) {
                entity.payType = currentTable[i]["Index$i"]!![payTypeColumn]
            }

            if (table.Table[i]["Index$i"]!![strResultColumn] != null) {
                entity.strResult = currentTable[i]["Index$i"]!![strResultColumn]
            }

            if (table.Table[i]["Index$i"]!![totalAmountColumn] != null) {
                entity.totalAmount = currentTable[i]["Index$i"]!![totalAmountColumn]
            }
            list.add(entity)
        }
        return list
    }

}
