package com.jallarix.webutil

import com.alibaba.fastjson.JSON
import com.jallarix.entity.AlarmRecordEntity
import com.jallarix.entity.MeterDetailEntity
import com.jallarix.util.Utils

class JsonParserList {

    // Table[0] holds the column names under "ColumnName"; row i is stored under "Index$i" at Table[i + 2].
    fun Realtime(json: String): List<MeterDetailEntity> {
        // Every "!!" below throws if Table[0] lacks "ColumnName" or a row lacks its "Index$i" key.
        val table = JSON.parseObject(json, Table::class.java)
        val index = Utils.getIndex(table.Table[0]["ColumnName"]!!, "标况累计量(方)")
        val index1 = Utils.getIndex(table.Table[0]["ColumnName"]!!, "工况累计量(方)")
        var index2 = Utils.getIndex(table.Table[0]["ColumnName"]!!, "标况流量(方/小时)")
        var index3 = Utils.getIndex(table.Table[0]["ColumnName"]!!, "工况流量(方/小时)")
        // A result of 0 from getIndex is taken as a missing flow column, so the consumption
        // columns are looked up instead.
        if (index2 == 0) {
            index2 = Utils.getIndex(table.Table[0]["ColumnName"]!!, "标况用气量(方)")
        }
        if (index3 == 0) {
            index3 = Utils.getIndex(table.Table[0]["ColumnName"]!!, "工况用气量(方)")
        }
        val index4 = Utils.getIndex(table.Table[0]["ColumnName"]!!, "温度(℃)")
        val index5 = Utils.getIndex(table.Table[0]["ColumnName"]!!, "压力(kPa)")
        val index6 = Utils.getIndex(table.Table[0]["ColumnName"]!!, "采集时间")
        val index7 = Utils.getIndex(table.Table[0]["ColumnName"]!!, "Header")
        val index8 = Utils.getIndex(table.Table[0]["ColumnName"]!!, "TextColor")
        val list: MutableList<MeterDetailEntity> = ArrayList()
        // Table[1] is skipped and rows start at Table[2], so 5 entries give 3 rows (Index0 to
        // Index2). With fewer than 2 entries no rows are built, but Table[0] is read before this,
        // so an empty table still throws.
        val size: Int = table.getTable().size - 2
        for (i in 0 until size) {
            val detailEntity = MeterDetailEntity()

            // One title/data pair per column name, matched by position, so every row needs at
            // least as many values as there are column names.
            for (i1 in table.Table[0]["ColumnName"]!!.indices) {
                val meterDetail = MeterDetailEntity.MeterDetail()
                if (table.Table[0]["ColumnName"]!![i1] != null) {
                    meterDetail.title = table.Table[0]["ColumnName"]!![i1]
                }
                if (table.Table[i + 2]["Index$i"]!![i1] != null) {
                    meterDetail.data = table.Table[i + 2]["Index$i"]!![i1]
                }
                if (table.Table[0]["ColumnName"]!![i1] != null) {
                    // The "alarmcolor" column also sets the row colour, besides being added to the
                    // list.
                    if (table.Table[0]["ColumnName"]!![i1] == "alarmcolor") {
                        detailEntity.color = table.Table[i + 2]["Index$i"]!![i1]
                    }
                }
                detailEntity.list.add(meterDetail)
            }
            // A null value leaves the field at its default rather than overwriting it.
            if (table.Table[i + 2]["Index$i"]!![index] != null) {
                detailEntity.btotal = (table.Table[i + 2]["Index$i"]!![index])
            }
            if (table.Table[i + 2]["Index$i"]!![index1] != null) {
                detailEntity.gtotal = (table.Table[i + 2]["Index$i"]!![index1])
            }
            if (table.Table[i + 2]["Index$i"]!![index2] != null) {
                detailEntity.bflow = (table.Table[i + 2]["Index$i"]!![index2])
            }
            if (table.Table[i + 2]["Index$i"]!![index3] != null) {
                detailEntity.gflow = (table.Table[i + 2]["Index$i"]!![index3])
            }
            // Temperature and pressure are copied only when their column index is nonzero; the
            // other fields are read at whatever index getIndex returned.
            if (index4 != 0) {
                if (table.Table[i + 2]["Index$i"]!![index4] != null) {
                    detailEntity.t = (table.Table[i + 2]["Index$i"]!![index4])
                }
            }
            if (index5 != 0) {
                if (table.Table[i + 2]["Index$i"]!![index5] != null) {
                    detailEntity.pa = (table.Table[i + 2]["Index$i"]!![index5])
                }
            }
            if (table.Table[i + 2]["Index$i"]!![index6] != null) {
                detailEntity.createdate = (table.Table[i + 2]["Index$i"]!![index6])
            }
            if (table.Table[i + 2]["Index$i"]!![index7] != null) {
                detailEntity.header = (table.Table[i + 2]["Index$i"]!![index7])
            }
            if (table.Table[i + 2]["Index$i"]!![index8] != null) {
                detailEntity.textColor = (table.Table[i + 2]["Index$i"]!![index8])
            }
            list.add(detailEntity)
        }


        return list
    }

    fun AlarmRecord1111(json: String): List<AlarmRecordEntity> {
        val table = JSON.parseObject(json, Table::class.java)
        val index = Utils.getIndex(table.Table[0]["ColumnName"]!!, "ID")
        val index1 = Utils.getIndex(table.Table[0]["ColumnName"]!!, "CreateDate")
        val index2 = Utils.getIndex(table.Table[0]["ColumnName"]!!, "AreaName")
        val index3 = Utils.getIndex(table.Table[0]["ColumnName"]!!, "GPRSName")
        val index4 = Utils.getIndex(table.Table[0]["ColumnName"]!!, "TextColor")
        val index5 = Utils.getIndex(table.Table[0]["ColumnName"]!!, "MeterName")
        val index6 = Utils.getIndex(table.Table[0]["ColumnName"]!!, "MeterID")
        val list: MutableList<AlarmRecordEntity> = ArrayList()
        // Same layout as Realtime: column names in Table[0], row i under "Index$i" at Table[i +
        // 2].
        val size: Int = table.getTable().size - 2
        for (i in 0 until size) {
            val meterEntity = AlarmRecordEntity()
            // Each row keeps every column as a title/data pair, plus the named fields picked out
            // below.
            for (i1 in table.Table[0]["ColumnName"]!!.indices) {
                val alarmDetail = AlarmRecordEntity.MeterDetail()
                if (table.Table[0]["ColumnName"]!![i1] != null) {
                    alarmDetail.title = table.Table[0]["ColumnName"]!![i1]
                }
                if (table.Table[i + 2]["Index$i"]!![i1] != null) {
                    alarmDetail.data = table.Table[i + 2]["Index$i"]!![i1]
                }
                meterEntity.list.add(alarmDetail)
            }
            if (table.Table[i + 2]["Index$i"]!![index] != null) {
                meterEntity.ID = table.Table[i + 2]["Index$i"]!![index]
            }
            if (table.Table[i + 2]["Index$i"]!![index1] != null) {
                meterEntity.createDate = table.Table[i + 2]["Index$i"]!![index1]
            }
            if (table.Table[i + 2]["Index$i"]!![index2] != null) {
                meterEntity.areaName = table.Table[i + 2]["Index$i"]!![index2]
            }
            if (table.Table[i + 2]["Index$i"]!![index3] != null) {
                meterEntity.GPRSName = table.Table[i + 2]["Index$i"]!![index3]
            }
            if (table.Table[i + 2]["Index$i"]!![index4] != null) {
                meterEntity.textColor = table.Table[i + 2]["Index$i"]!![index4]
            }
            if (table.Table[i + 2]["Index$i"]!![index5] != null) {
                meterEntity.meterName = table.Table[i + 2]["Index$i"]!![index5]
            }
            if (table.Table[i + 2]["Index$i"]!![index6] != null) {
                meterEntity.meterId = table.Table[i + 2]["Index$i"]!![index6]
            }
            list.add(meterEntity)
        }


        return list
    }
}
