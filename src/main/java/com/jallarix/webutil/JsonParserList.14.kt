package com.jallarix.webutil

import com.alibaba.fastjson.JSON
import com.jallarix.entity.MeterDetailEntity
import com.jallarix.entity.MyTableEntity
import com.jallarix.entity.OnlineDataEntity
import com.jallarix.util.Utils

// Parsers that turn JSON table payloads into lists of meter entities:
// realtime data, realtime titles, online data and the meter table.
object JsonParserList {


    //实时数据

    fun Realtime2(json: String): List<MeterDetailEntity> {
        var gtotal = -1
        var btotal = -1
        var gflow = -1
        var bflow = -1
        var temp = -1
        var pa = -1
        var createdate = -1
        val jsonObject = JSON.parseObject(json, Table::class.java)

        gtotal = Utils.getIndex(jsonObject.Table[0]["ColumnName"]!!, "工况累计量(方)") //取得索引
        btotal = Utils.getIndex(jsonObject.Table[0]["ColumnName"]!!, "标况累计量(方)")
        gflow = Utils.getIndex(jsonObject.Table[0]["ColumnName"]!!, "工况流量(方/小时)")
        bflow = Utils.getIndex(jsonObject.Table[0]["ColumnName"]!!, "标况流量(方/小时)")
        // A flow column index of 0 is treated as absent, and the consumption column for the same
        // condition is used instead.
        if (bflow == 0) {
            bflow = Utils.getIndex(jsonObject.Table[0]["ColumnName"]!!, "标况用气量(方)")
        }
        // Same fallback for the working-condition flow: index 0 falls back to the
        // working-condition consumption column.
        if (gflow == 0) {
            gflow = Utils.getIndex(jsonObject.Table[0]["ColumnName"]!!, "工况用气量(方)")
        }
        temp = Utils.getIndex(jsonObject.Table[0]["ColumnName"]!!, "温度(℃)")
        pa = Utils.getIndex(jsonObject.Table[0]["ColumnName"]!!, "压力(kPa)")
        createdate = Utils.getIndex(jsonObject.Table[0]["ColumnName"]!!, "采集时间")
        val list = ArrayList<MeterDetailEntity>()

        // Entry 0 holds the column names and entry 1 holds the types, so rows start at 2 and are
        // keyed "Index" plus (i - 2). Rows are walked from last to first, so the output list is in
        // reverse order. With 5 entries, i runs 4, 3, 2 and reads Index2, Index1, Index0. With 2
        // or fewer entries, the result is empty.
        for (i in jsonObject.getTable().size - 1 downTo 2) { //i=Table的next循环

            var p = i - 2 //i的index
            var super1 = MeterDetailEntity() //MeterDetailEntity

            for (j in 0 until jsonObject.Table[0]["ColumnName"]!!.size) {//j = 每列的index

                var super2 = MeterDetailEntity.MeterDetail()
                //列数据（标题）
                if (jsonObject.Table[0]["ColumnName"]!!.get(j) != null
                ) {
                    super2.title = jsonObject.Table[0]["ColumnName"]!!.get(j)
                }
                //列数据（内容）
                if (jsonObject.Table[i]["Index$p"]!!.get(j) != null
                ) {
                    super2.data = jsonObject.Table[i]["Index$p"]!!.get(j)

                }
                //颜色
                if (jsonObject.Table[0]["ColumnName"]!![j] != null) {
                    // The row colour comes from the cell under the column titled "alarmcolor".
                    // That cell is also kept in the detail list like any other column.
                    if (jsonObject.Table[0]["ColumnName"]!![j] == "alarmcolor") {
                        super1.color = jsonObject.Table[i]["Index$p"]!![j]

                    }
                }
                // Every column, including the ones copied to dedicated fields below, is added to
                // the detail list.
                super1.list.add(super2)
            }
            //标况累积量  工况累积量  标况流量  工况流量 温度 压力 采集时间 单独拿出来
            if (jsonObject.Table[i]["Index$p"]!!.get(btotal) != null
            ) {
                super1.btotal = jsonObject.Table[i]["Index$p"]!!.get(btotal)
            }
            if (jsonObject.Table[i]["Index$p"]!!.get(gtotal) != null
            ) {
                super1.gtotal = jsonObject.Table[i]["Index$p"]!!.get(gtotal)
            }
            if (jsonObject.Table[i]["Index$p"]!!.get(bflow) != null
            ) {
                super1.bflow = jsonObject.Table[i]["Index$p"]!!.get(bflow)
            }
            if (jsonObject.Table[i]["Index$p"]!!.get(gflow) != null
            ) {
                super1.gflow = jsonObject.Table[i]["Index$p"]!!.get(gflow)
            }
            // Temperature and pressure are set only when their column index is not 0, so a 0 index
            // leaves the default value.
            if (temp != 0) {
                if (jsonObject.Table[i]["Index$p"]!!.get(temp) != null
                ) {
                    super1.t = jsonObject.Table[i]["Index$p"]!!.get(temp)
                }
            }
            if (pa != 0) {
                if (jsonObject.Table[i]["Index$p"]!!.get(pa) != null
                ) {
                    super1.pa = jsonObject.Table[i]["Index$p"]!!.get(pa)
                }
            }
            if (jsonObject.Table[i]["Index$p"]!!.get(
                    createdate
                ) != null
            ) {
                super1.createdate = jsonObject.Table[i]["Index$p"]!!.get(createdate)

            }
            list.add(super1)
        }
        return list
    }


    //实时数据标题

    fun Realtimetitle(json: String): List<MeterDetailEntity> {
        val jsonObject =
            JSON.parseObject(json, Table::class.java)
        val list = ArrayList<MeterDetailEntity>()
        // Entry i + 2 holds row i under the key "Index" plus i. A table of n entries gives n - 2
        // entries, in input order.
        for (i in 0 until jsonObject.table.size - 2) { //i=Table的next循环
            var super1 = MeterDetailEntity() //MeterDetailEntity
            for (j in 0 until jsonObject.Table[0]["ColumnName"]!!.size) {//j = 每列的index
                val super2 = MeterDetailEntity.MeterDetail() //MeterDetail
                //列数据（标题）

                if (jsonObject.Table[0]["ColumnName"]!!.get(j) != null
                ) {
                    super2.title = jsonObject.Table[0]["ColumnName"]!!.get(j)
                }
                //列数据（内容）

                if (jsonObject.table.get(i + 2)["Index$i"]!!.get(j) != null
                ) {
                    super2.data = jsonObject.table.get(i + 2)["Index$i"]!!.get(j)
                }
                super1.titlelist.add(super2)
            }
            list.add(super1)
        }
        return list
    }


    //在线数据

    fun Realtime11111(json: String): List<OnlineDataEntity> {
        val jsonObject =
            JSON.parseObject(json, Table::class.java)
        val list = ArrayList<OnlineDataEntity>()
        // Same layout as the title parser: row i is read from entry i + 2 under "Index" plus i.
        for (i in 0 until jsonObject.table.size - 2) { //i=Table的next循环
            var super1 = OnlineDataEntity() //OnlineDataEntity
            for (j in 0 until jsonObject.Table[0]["ColumnName"]!!.size) {//j = 每列的index
                val super2 = OnlineDataEntity.MeterDetail() //MeterDetail
                //列数据（标题）

                if (jsonObject.Table[0]["ColumnName"]!!.get(j) != null
                ) {
                    super2.title = jsonObject.Table[0]["ColumnName"]!!.get(j)
                }
                //列数据（内容）

                if (jsonObject.table.get(i + 2)["Index$i"]!!.get(j) != null
                ) {
                    super2.data = jsonObject.table.get(i + 2)["Index$i"]!!.get(j)
                }
                super1.list.add(super2)
            }
            list.add(super1)
        }
        return list
    }


    //获取表格

    fun MyTable(json: String): List<MyTableEntity> {
        val jsonObject = JSON.parseObject(json, Table::class.java)
        val list = ArrayList<MyTableEntity>()

        //取得每列的索引
        val areaIndex = Utils.getIndex(jsonObject.table[0]["ColumnName"]!!, "AreaName")
        val gprsIndex = Utils.getIndex(jsonObject.Table[0]["ColumnName"]!!, "GPRSName")
        val meterIDIndex = Utils.getIndex(jsonObject.Table[0]["ColumnName"]!!, "MeterID")
        val meterNameIndex = Utils.getIndex(jsonObject.Table[0]["ColumnName"]!!, "MeterName")
        val meterSpecIndex = Utils.getIndex(jsonObject.Table[0]["ColumnName"]!!, "MeterName")
        val saleWayIndex = Utils.getIndex(jsonObject.Table[0]["ColumnName"]!!, "MeterName")

        //删除字段名称和类型
        jsonObject.table.removeAt(0)
        jsonObject.table.removeAt(0)
        // After the removal, position i is read with the key "Index" plus i.
        for (i in jsonObject.table.indices) {
            val myTable = MyTableEntity()
            //取对应列的数据    区域
            if (jsonObject.table[i]["Index$i"]!![areaIndex] != null) {
                myTable.areaName =
                    jsonObject.table[i]["Index$i"]!![areaIndex]
            }
            //取对应列的数据    网关名称
            if (jsonObject.table[i]["Index$i"]!![gprsIndex] != null) {
                myTable.gprsName =
                    jsonObject.table[i]["Index$i"]!![gprsIndex]
            }
            //取对应列的数据    表编号
            if (jsonObject.table[i]["Index$i"]!![meterIDIndex] != null) {
                myTable.meterID =
                    subZeroAndDot(jsonObject.table[i]["Index$i"]!![meterIDIndex]!!)
            }
            //取对应列的数据    表名称
            if (jsonObject.table[i]["Index$i"]!![meterNameIndex] != null) {
                myTable.meterName =
                    jsonObject.table[i]["Index$i"]!![meterNameIndex]
            }
            //取对应列的数据    表规格
            if (jsonObject.table[i]["Index$i"]!![meterSpecIndex] != null) {
                myTable.meterSpec =
                    jsonObject.table[i]["Index$i"]!![meterSpecIndex]
            }
            //取对应列的数据    用途
            if (jsonObject.table[i]["Index$i"]!![saleWayIndex] != null) {
                myTable.saleWay =
                    jsonObject.table[i]["Index$i"]!![saleWayIndex]
            }
            list.add(myTable)
        }
        return list
    }
}
