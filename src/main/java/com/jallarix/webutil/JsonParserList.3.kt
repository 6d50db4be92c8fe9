package com.jallarix.webutil

import com.alibaba.fastjson.JSON
import com.jallarix.entity.OnlineMeterEntity
import com.jallarix.util.Utils

class JsonParserList {
    fun OnlineMeter2(json: String): List<OnlineMeterEntity> {

        // Row 0 holds the column names, row 1 is never read, and data rows start at row 2 under
        // the key "Index" plus (row minus 2).
        val table = JSON.parseObject(json, Table::class.java)

        // Each field is read by its position in the header, so the server may change the column
        // order without breaking the parser.
        val ID = Utils.getIndex(table.Table[0].get("ColumnName") as List<String>, "ID")//key
        val CreateDate = Utils.getIndex(table.Table[0].get("ColumnName") as List<String>, "CreateDate")//创建时间
        val GPRSName = Utils.getIndex(table.Table[0].get("ColumnName") as List<String>, "GPRSName")//传输类型
        val MeterID = Utils.getIndex(table.Table[0].get("ColumnName") as List<String>, "MeterID")//表编号
        val MeterName = Utils.getIndex(table.Table[0].get("ColumnName") as List<String>, "MeterName")//表名
        val BTotal = Utils.getIndex(table.Table[0].get("ColumnName") as List<String>, "BTotal")//基表累计
        val GTotal = Utils.getIndex(table.Table[0].get("ColumnName") as List<String>, "GTotal")//气体累计
        val BFlow = Utils.getIndex(table.Table[0].get("ColumnName") as List<String>, "BFlow")//瞬时流量
        val GFlow = Utils.getIndex(table.Table[0].get("ColumnName") as List<String>, "GFlow")//气体流量
        val T = Utils.getIndex(table.Table[0].get("ColumnName") as List<String>, "T")
        val Pa = Utils.getIndex(table.Table[0].get("ColumnName") as List<String>, "Pa")//压力
        val AlarmColor = Utils.getIndex(table.Table[0].get("ColumnName") as List<String>, "AlarmColor")
        val MeterCode = Utils.getIndex(table.Table[0].get("ColumnName") as List<String>, "MeterCode")//码表编号
        val CustomerName = Utils.getIndex(table.Table[0].get("ColumnName") as List<String>, "CustomerName")//客户名称
        val AreaName = Utils.getIndex(table.Table[0].get("ColumnName") as List<String>, "AreaName")//片区
        val list = ArrayList<OnlineMeterEntity>()
        val list1 = ArrayList<Any>()

        // 从最后一行倒序读取数据行，最多 1000 条
        var i = table.table.size - 1
        // Rows are walked from the last one down to row 2, so the list comes out in reverse. With
        // 5 rows, rows 4, 3 and 2 are read under "Index2", "Index1" and "Index0". Fewer than 3
        // rows gives an empty list.
        loop@ while (i >= 2) {
            val index = i - 2
            val entity = OnlineMeterEntity()
            // The !! throws if a row lacks its "Index" key, and the "as String" casts throw if a
            // cell holds some other type. A null cell only leaves that field unset.
            if ((table.table[i] as Map<String, List<String>>).get("Index" + index)!!.get(ID) != null)
                entity.ID = ((table.table[i] as Map<String, List<String>>).get("Index" + index)!!.get(ID)) as String
            if ((table.table[i] as Map<String, List<String>>).get("Index" + index)!!.get(CreateDate) != null)
                entity.createDate = ((table.table[i] as Map<String, List<String>>).get("Index" + index)!!.get(CreateDate)) as String
            if ((table.table[i] as Map<String, List<String>>).get("Index" + index)!!.get(GPRSName) != null)
                entity.GPRSName = ((table.table[i] as Map<String, List<String>>).get("Index" + index)!!.get(GPRSName)) as String
            if ((table.table[i] as Map<String, List<String>>).get("Index" + index)!!.get(MeterID) != null)
                entity.meterID = subZeroAndDot(((table.table[i] as Map<String, List<String>>).get("Index" + index)!!.get(MeterID)) as String)
            if ((table.table[i] as Map<String, List<String>>).get("Index" + index)!!.get(MeterCode) != null)
                entity.meterCode = ((table.table[i] as Map<String, List<String>>).get("Index" + index)!!.get(MeterCode)) as String
            if ((table.table[i] as Map<String, List<String>>).get("Index" + index)!!.get(MeterName) != null)
                entity.meterName = ((table.table[i] as Map<String, List<String>>).get("Index" + index)!!.get(MeterName)) as String
            if ((table.table[i] as Map<String, List<String>>).get("Index" + index)!!.get(BTotal) != null)
                entity.BTotal = ((table.table[i] as Map<String, List<String>>).get("Index" + index)!!.get(BTotal)) as String
            if ((table.table[i] as Map<String, List<String>>).get("Index" + index)!!.get(GTotal) != null)
                entity.GTotal = ((table.table[i] as Map<String, List<String>>).get("Index" + index)!!.get(GTotal)) as String
            if ((table.table[i] as Map<String, List<String>>).get("Index" + index)!!.get(BFlow) != null)
                entity.BFlow = ((table.table[i] as Map<String, List<String>>).get("Index" + index)!!.get(BFlow)) as String
            if ((table.table[i] as Map<String, List<String>>).get("Index" + index)!!.get(GFlow) != null)
                entity.GFlow = ((table.table[i] as Map<String, List<String>>).get("Index" + index)!!.get(GFlow)) as String
            if ((table.table[i] as Map<String, List<String>>).get("Index" + index)!!.get(T) != null)
                entity.t = ((table.table[i] as Map<String, List<String>>).get("Index" + index)!!.get(T)) as String
            if ((table.table[i] as Map<String, List<String>>).get("Index" + index)!!.get(Pa) != null)
                entity.pa = ((table.table[i] as Map<String, List<String>>).get("Index" + index)!!.get(Pa)) as String
            if ((table.table[i] as Map<String, List<String>>).get("Index" + index)!!.get(AlarmColor) != null)
                entity.alarmColor = ((table.table[i] as Map<String, List<String>>).get("Index" + index)!!.get(AlarmColor)) as String
            if ((table.table[i] as Map<String, List<String>>).get("Index" + index)!!.get(CustomerName) != null)
                entity.customerName = ((table.table[i] as Map<String, List<String>>).get("Index" + index)!!.get(CustomerName)) as String
            if ((table.table[i] as Map<String, List<String>>).get("Index" + index)!!.get(AreaName) != null)
                entity.areaName = ((table.table[i] as Map<String, List<String>>).get("Index" + index)!!.get(AreaName)) as String


            list.add(entity)
            // With more than 1000 data rows, only the last 1000 are kept and the earlier rows are
            // dropped.
            if (list.size == 1000) {
                break@loop
            }
            i--
        }
        return list
    }
    fun OnlineMeter2222(json: String): List<OnlineMeterEntity> {

        val table = JSON.parseObject(json, Table::class.java)

        val ID = Utils.getIndex(table.Table[0].get("ColumnName") as List<String>, "ID")//key

        val MeterID = Utils.getIndex(table.Table[0].get("ColumnName") as List<String>, "MeterID")//表编号

        val MeterName = Utils.getIndex(table.Table[0].get("ColumnName") as List<String>, "MeterName")//表名

        val TextColor = Utils.getIndex(table.Table[0].get("ColumnName") as List<String>, "TextColor")

        val list = ArrayList<OnlineMeterEntity>()

        // Unlike OnlineMeter2, rows are read in ascending order with no cap. Row i+2 uses key
        // "Index" plus i, and fewer than 3 rows gives an empty list.
        loop@for (i in 0 until table.table.size -2){
            var  entity =OnlineMeterEntity()
            // Every header column becomes a title and value pair, so each data row needs at least
            // as many cells as the header or the indexing throws.
            for (j in 0 until (table.Table[0].get("ColumnName") as List<String>).size){
               var meterDetail = OnlineMeterEntity.MeterDetail()

                if (table.Table[0].get("ColumnName")!![j] != null)

                    meterDetail.title = table.Table[0].get("ColumnName")!![j]

                if (table.Table[ i+2].get("Index" + i)!![j] != null)
                    meterDetail.data = table.Table[i+2].get("Index" + i)!![j]

                entity.list.add(meterDetail)
            }



            // The entity ID is taken from the MeterID column, not from the ID column.
            if (table.Table[ i+2].get("Index" + i)!![MeterID] != null)
                entity.ID = table.Table[i+2].get("Index" + i)!![MeterID]

            if (table.Table[ i+2].get("Index" + i)!![MeterName] != null)
                entity.meterName = table.Table[i+2].get("Index" + i)!![MeterName] as String

            if (table.Table[ i+2].get("Index" + i)!![TextColor] != null)
                entity.textColor = table.Table[i+2].get("Index" + i)!![TextColor] as String


            list.add(entity)


        }

        return list
    }
}
