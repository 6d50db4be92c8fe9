package com.jallarix.webutil

import com.alibaba.fastjson.JSON
import com.jallarix.entity.MeterDetailEntity
import com.jallarix.entity.NowMeterEntity
import com.jallarix.entity.OnlineDataEntity
import com.jallarix.entity.TableEntity
import com.jallarix.util.Utils

// Parses JSON tables into lists of meter, meter-detail and online-data entities.
class JsonParserList {
    /**
     * 解析JSON
     */
    fun NowMetet(json: String): List<NowMeterEntity> {
        // The first row must hold a "ColumnName" array, since every column index below is read
        // from it.
        val table = JSON.parseObject(json, Table::class.java)

        //•解析表头信息

        val ID = Utils.getIndex(table.Table[0]["ColumnName"]!!, "ID")
        // Columns are found by name, not position, so the server may reorder them without breaking
        // this mapping.
        val AreaName = Utils.getIndex(table.Table[0]["ColumnName"]!!, "AreaName")
        val MeterName = Utils.getIndex(table.Table[0]["ColumnName"]!!, "MeterName")
        val GPRSName = Utils.getIndex(table.Table[0]["ColumnName"]!!, "GPRSName")
        val MeterID = Utils.getIndex(table.Table[0]["ColumnName"]!!, "MeterID")
        val CreateDate = Utils.getIndex(table.Table[0]["ColumnName"]!!, "CreateDate")


        //去掉title数据
        table.table.removeAt(0)
        // The two title rows are dropped, so the data must have at least two leading rows. Each
        // remaining row i is then read under the key "Index$i", counted from the first data row.
        table.table.removeAt(0)
        GetGson(json)
        val list_now: MutableList<NowMeterEntity> = ArrayList()
        for (i in table.Table.indices) {
            val info_now = NowMeterEntity()
            // A null cell leaves the entity's default value in place instead of overwriting it.
            if (table.table[i]["Index$i"]!![ID] != null) {
                info_now.ID = table.table[i]["Index$i"]!![ID]
            }
            if (table.table[i]["Index$i"]!![AreaName] != null) {
                info_now.AreaName = table.table[i]["Index$i"]!![AreaName]
            }
            if (table.table[i]["Index$i"]!![MeterName] != null) {
                info_now.MeterName = table.table[i]["Index$i"]!![MeterName]
            }
            if (table.table[i]["Index$i"]!![GPRSName] != null) {
                info_now.GPRSName = table.table[i]["Index$i"]!![GPRSName]
            }
            if (table.table[i]["Index$i"]!![MeterID] != null) {
                info_now.MeterID = subZeroAndDot(table.table[i]["Index$i"]!![MeterID])
            }
            if (table.table[i]["Index$i"]!![CreateDate] != null) {
                info_now.CreateDate = table.table[i]["Index$i"]!![CreateDate]
            }

            list_now.add(info_now)
        }
        return list_now
    }

    fun NowMetet2222(json: String): List<NowMeterEntity> {
        val parserObject = JSON.parseObject(json, Table::class.java)

        //•解析表头信息

        val ID = Utils.getIndex(parserObject.Table[0]["ColumnName"]!!, "ID")
        val MeterName = Utils.getIndex(parserObject.Table[0]["ColumnName"]!!, "MeterName")
        val MeterID = Utils.getIndex(parserObject.Table[0]["ColumnName"]!!, "MeterID")
        val TextColor = Utils.getIndex(parserObject.Table[0]["ColumnName"]!!, "TextColor")


        // Data rows start after the two title rows
        val list_now: MutableList<NowMeterEntity> = ArrayList()
        // With five rows, i runs 0..2, reading Table[2..4] under keys Index0..Index2, which skips
        // the two title rows without removing them.
        for (i in 0 until parserObject.table.size - 2) {
            val info_now = NowMeterEntity()
            // Each column becomes one title/data pair, added in ColumnName order, so the list
            // lines up with the header.
            for (j in parserObject.Table[0]["ColumnName"]!!.indices) {

                val meterDetail = NowMeterEntity.MeterDetail()
                if (parserObject.Table[0]["ColumnName"]!![j] != null) {
                    meterDetail.title = parserObject.Table[0]["ColumnName"]!![j]
                }
                if (parserObject.Table[i + 2]["Index$i"]!![j] != null) {
                    meterDetail.data = parserObject.Table[i + 2]["Index$i"]!![j]
                }
                info_now.list.add(meterDetail)
            }
            if (parserObject.Table[i + 2]["Index$i"]!![ID] != null) {
                info_now.ID = parserObject.Table[i + 2]["Index$i"]!![ID]
            }
            if (parserObject.Table[i + 2]["Index$i"]!![MeterName] != null) {
                info_now.MeterName = parserObject.Table[i + 2]["Index$i"]!![MeterName]
            }
            if (parserObject.Table[i + 2]["Index$i"]!![MeterID] != null) {
                info_now.MeterID = subZeroAndDot(parserObject.Table[i + 2]["Index$i"]!![MeterID])
            }
            if (parserObject.Table[i + 2]["Index$i"]!![TextColor] != null) {
                info_now.TextColor =
                    subZeroAndDot(parserObject.Table[i + 2]["Index$i"]!![TextColor])
            }

            list_now.add(info_now)
        }
        return list_now
    }

    fun NowMeterDetail(json: String): List<MeterDetailEntity> {
        val parserObject = JSON.parseObject(json, Table::class.java)
        val list_now: MutableList<MeterDetailEntity> = ArrayList()


        // When several tables are present, a non-empty GetTable wins over table1, which wins over
        // Table. Empty lists are ignored.
        if (parserObject.table1 != null && parserObject.table1.size != 0) {
            parserObject.Table = parserObject.table1
        }

        if (parserObject.GetTable != null && parserObject.GetTable.size != 0) {
            parserObject.Table = parserObject.GetTable
        }

        //去掉title数据
        parserObject.Table.removeAt(0)
        parserObject.Table.removeAt(0)
        for (i in parserObject.Table.indices) {
            val info_now = MeterDetailEntity()
            // Column 0 holds the label and column 1 holds the value. Any further columns are not
            // read.
            if (parserObject.Table[i]["Index$i"]!![0] != null) {
                info_now.title = parserObject.Table[i]["Index$i"]!![0]
            }
            if (parserObject.Table[i]["Index$i"]!![1] != null) {
                info_now.data = parserObject.Table[i]["Index$i"]!![1]
            }

            list_now.add(info_now)
        }
        return list_now
    }

    fun NowMeterDetail2(json: String): List<MeterDetailEntity> {
        val parserObject = JSON.parseObject(json, Table::class.java)
        val list_now: MutableList<MeterDetailEntity> = ArrayList()

        // A non-empty table1 replaces GetTable, so GetTable is read only when table1 is absent or
        // empty.
        if (parserObject.table1 != null && parserObject.table1.size != 0) {
            parserObject.GetTable = parserObject.table1
        }

        //去掉title数据
        parserObject.GetTable.removeAt(0)
        parserObject.GetTable.removeAt(0)
        for (i in parserObject.GetTable.indices) {
            val info_now = MeterDetailEntity()
            if (parserObject.GetTable[i]["Index$i"]!![0] != null) {
                info_now.title = parserObject.GetTable[i]["Index$i"]!![0]
            }
            if (parserObject.GetTable[i]["Index$i"]!![1] != null) {
                info_now.data = parserObject.GetTable[i]["Index$i"]!![1]
            }

            list_now.add(info_now)
        }
        return list_now
    }

    fun OnlineData(json: String): List<OnlineDataEntity> {
        val gson = GetGson(json)
        val list: MutableList<OnlineDataEntity> = ArrayList()
        // No title rows are skipped here, and fields are read by fixed position 0..7 rather than
        // by column name.
        for (i in gson.table.indices) {
            val info = OnlineDataEntity()
            if (gson.table[i].index.get(0) != null) {
                // A non-null cell that is not a String makes the cast throw ClassCastException.
                info.ID = gson.table[i].index.get(0) as String
            }
            if (gson.table[i].index.get(1) != null) {
                info.CreateDate = gson.table[i].index.get(1) as String
            }
            if (gson.table[i].index.get(2) != null) {
                info.GTotal = gson.table[i].index.get(2) as String
            }
            if (gson.table[i].index.get(3) != null) {
                info.BTotal = gson.table[i].index.get(3) as String
            }
            if (gson.table[i].index.get(4) != null) {
                info.GFlow = gson.table[i].index.get(4) as String
            }
            if (gson.table[i].index.get(5) != null) {
                info.BFlow = gson.table[i].index.get(5) as String
            }
            if (gson.table[i].index.get(6) != null) {
                info.T = gson.table[i].index.get(6) as String
            }
            if (gson.table[i].index.get(7) != null) {
                info.Pa = gson.table[i].index.get(7) as String
            }
            list.add(info)
        }
        return list
    }
}
