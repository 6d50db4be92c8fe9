/*
 * Converts the server's table-shaped JSON into app entities. In the layout these parsers expect,
 * row 0 holds the column names under "ColumnName", row 1 is a second non-data row, and each data
 * row holds its cells under a key "Index<n>" numbered from 0. Most methods parse with fastjson
 * into Table and find column positions by name with Utils.getIndex. They then either drop the two
 * leading rows and read row i under "Index$i", or keep those rows and read position i + 2; a few
 * walk the rows from the end. GetGson is a separate Gson path that collapses the numbered keys so
 * rows fit TableEntity, and BottonGetGson refills the shared mHomeLineSearch list that
 * getHomeLineSearch returns, so BottonGetGson must run first.
 */
package com.jallarix.webutil

import com.jallarix.entity.BannerEntity
import com.jallarix.entity.HomeBottonEntity
import com.jallarix.entity.HomeLineSearchEntity
import com.jallarix.entity.TableEntity
import com.google.gson.Gson
import com.alibaba.fastjson.JSON
import com.jallarix.entity.AlarmRecordEntity
import com.jallarix.entity.AreaFilterEntity
import com.jallarix.entity.CustomerInfoEntity
import com.jallarix.entity.FlowMeterInfoEntity
import com.jallarix.entity.GPRSEntity
import com.jallarix.entity.GPRSFilterEntity
import com.jallarix.entity.InvoiceDetailEntity
import com.jallarix.entity.LocationEntity
import com.jallarix.entity.MapEntity
import com.jallarix.entity.MessageInfoBean
import com.jallarix.entity.MeterDetailEntity
import com.jallarix.entity.MeterFilterEntity
import com.jallarix.entity.MyTableEntity
import com.jallarix.entity.NowMeterEntity
import com.jallarix.entity.OnlineDataEntity
import com.jallarix.entity.OnlineMeterEntity
import com.jallarix.entity.OnlineRecordEntity
import com.jallarix.entity.OrgBean
import com.jallarix.entity.RechargeRecordEntity
import com.jallarix.entity.RemoteOpEntity
import com.jallarix.entity.SelectICChargeDMYReportEntity
import com.jallarix.entity.SelectICChargeRecordEntity
import com.jallarix.entity.SelectReportICChargeEntity
import com.jallarix.entity.SystemInfoEntity
import com.jallarix.entity.UserInfoMapEntity
import com.jallarix.util.Utils
import java.util.ArrayList

/**
 * Holds the Gson instance and the home-screen state, and parses table JSON into
 * home bottom entities, banner entities and line-search entries.
 */
class JsonParserList {

    /**
     * Shared Gson instance used only by GetGson for both of its parses; every other parser goes
     * through fastjson's static JSON.parseObject, and OnlineData declares a local value with the
     * same name that shadows this field.
     */
    val gson = Gson()

    /**
     * Parses the payload twice with Gson. The first parse is as-is and gives the row count; the
     * second runs after every numbered row key is renamed to plain "Index", so all rows fill the
     * same TableEntity field. Callers get the second model with its first two rows removed, so
     * they see data rows only; removing those two rows fails when the list holds fewer than two.
     */
    fun GetGson(json: String): TableEntity? {
        var json = json
        // This first parse is kept because its Table1 and Table2 lists are the fallback rows used
        // when the renamed parse leaves Table empty.
        val tableModel2 = gson.fromJson(json, TableEntity::class.java)
        val ListSize: Int
        // The count comes from the first non-empty list in the order Table, Table1, Table2; when
        // all three are empty it is Table2's size, zero, and no keys are renamed.
        ListSize = if (tableModel2.Table.size != 0) {
            tableModel2.Table.size
        } else if (tableModel2.Table1.size != 0) {
            tableModel2.Table1.size
        } else {
            tableModel2.Table2.size
        }
        // Numbered "IndexN" keys are collapsed to "Index" so every row maps to the same field
        if (ListSize >= 10) {
            for (i in 0 until ListSize) {
                json = json.replace("Index$i", "Index")
            }
        }
        for (i in 0 until ListSize) {
            json = json.replace("Index$i", "Index")
        }
        // The renamed JSON is parsed afresh, so each row's values now populate the single Index
        // field that the callers read.
        val tableModel = gson.fromJson(json, TableEntity::class.java)
        // When the primary Table list is empty, rows are taken from Table1 of the first parse, or
        // from its Table2 when Table1 is also empty, so callers can always read from Table.
        if (tableModel.Table.size == 0) {
            if (tableModel.Table1.size != 0) {
                tableModel.Table.addAll(tableModel2!!.Table1)
            } else {
                tableModel.Table.addAll(tableModel2!!.Table2)
            }
        }
        // The first two rows are dropped
        tableModel!!.Table.removeAt(0)
        tableModel.Table.removeAt(0)
        return tableModel
    }

    /**
     * Builds the home menu from GetGson's rows. Rows whose column 5 equals "1" become top-level
     * entries. Every other row is logged into mHomeLineSearch, and its values are appended to the
     * top-level entry whose tabID matches the row's column 4. Because the shared list is replaced
     * here, getHomeLineSearch only returns these rows after this method has run.
     */
    fun BottonGetGson(json: String): HomeBottonEntity? {
        val tableModel2 = GetGson(json)
        // When Table2 has rows, they replace what GetGson put in Table and lose two leading rows
        // here, because GetGson removed rows only from the list it placed in Table.
        if (tableModel2!!.Table2.size != 0) {
            tableModel2.Table = tableModel2.Table2
            tableModel2.Table.removeAt(0)
            tableModel2.Table.removeAt(0)
        }
        // A new list is assigned on every call rather than the old one being cleared, so a list
        // obtained earlier from getHomeLineSearch keeps the previous rows.
        mHomeLineSearch = ArrayList()
        val tlist0 = HomeBottonEntity.BootonEntity()
        val tlist1 = HomeBottonEntity.BootonEntity()
        val tlist2 = HomeBottonEntity.BootonEntity()
        val tlist3 = HomeBottonEntity.BootonEntity()
        val tlist4 = HomeBottonEntity.BootonEntity()
        val tlist5 = HomeBottonEntity.BootonEntity()
        val tlist6 = HomeBottonEntity.BootonEntity()
        val List = HomeBottonEntity()
        var i = 0
        val ListSize = tableModel2.Table.size
        // First pass: only rows whose column 5 equals "1" become top-level entries, taking tabID
        // from column 0, the title from column 2 and the image from column 3 when present. Column
        // 5 is cast to String, so a null cell there stops the parse with an exception.
        while (i < ListSize) {
            if ((tableModel2.Table[i].Index[5] as String) == "1") {
                val temp = HomeBottonEntity.BootonEntity()
                if (tableModel2.Table[i].Index[3] != null) {
                    temp.image = tableModel2.Table[i].Index[3]
                }
                temp.titlename = tableModel2.Table[i].Index[2]
                temp.tabID = tableModel2.Table[i].Index[0]
                List.list0.add(temp)
            }
            i++
        }
        // Size is taken after the first pass, so the inner loop below scans top-level entries
        // only.
        val Size = List.list0.size
        i = 0
        val j = tableModel2.Table.size
        // Second pass: each row whose column 5 is not "1" is logged through AddHomeLineSearch and
        // linked by column 4. For example, a row with column 5 "2" and column 4 "7" has all its
        // values appended to the Index list of the entry whose tabID is "7". A row whose parent
        // matches no entry is only logged.
        while (i < j) {
            if ((tableModel2.Table[i].Index[5] as String) != "1") {
                AddHomeLineSearch(i, tableModel2)
                // Every top-level entry is compared, so a parent id shared by several entries
                // appends the row's values to each of them.
                for (k in 0 until Size) {
                    if (tableModel2.Table[i].Index[4] != null) {
                        // The link is a plain string equality between the row's column 4 and the
                        // stored tabID; a null column 4 skips linking, but the row is still logged
                        // above.
                        if ((tableModel2.Table[i].Index[4] as String) == List.list0[k].tabID) {
                            List.list0[k].Index.addAll(tableModel2.Table[i].Index)
                        }
                    }
                }
            }
            i++
        }
        return List
    }

    /**
     * Builds banner entries from GetGson's rows. When Table1 has rows it is used instead, and its
     * two leading rows are dropped here because GetGson trimmed only Table. Each entry takes ID
     * from column 0, the image path from column 2 and typegroup from column 3.
     */
    fun BannerImage(json: String): List<BannerEntity>? {
        val tableModel2 = GetGson(json)
        if (tableModel2!!.Table1.size != 0) {
            tableModel2.Table = tableModel2.Table1
            tableModel2.Table.removeAt(0)
            tableModel2.Table.removeAt(0)
        }
        val bannerEntities: MutableList<BannerEntity> = ArrayList()
        // Each row yields exactly one banner, even when all of its cells are null, so the result
        // always has the same length as the chosen list.
        for (i in tableModel2.Table.indices) {
            val temp = BannerEntity()
            if (tableModel2.Table[i].Index[3] != null) {
                temp.typegroup = tableModel2.Table[i].Index[3] as String
            }
            if (tableModel2.Table[i].Index[2] != null) {
                // The stored URL is OkHttpUtils.ImageUrl followed by the cell text; when column 2
                // is null the url field is left at its initial value.
                temp.url = OkHttpUtils.ImageUrl + (tableModel2.Table[i].Index[2] as String?)!!
            }
            if (tableModel2.Table[i].Index[0] != null) {
                temp.ID = tableModel2.Table[i].Index[0] as String
            }
            bannerEntities.add(temp)
        }
        return bannerEntities
    }

    /**
     * Rows collected by the most recent BottonGetGson call. AddHomeLineSearch appends to this
     * list, and getHomeLineSearch hands out this same instance.
     */
    var mHomeLineSearch: MutableList<HomeLineSearchEntity> = ArrayList()
    var mHomeBottonEntity: HomeBottonEntity = HomeBottonEntity()
    /**
     * Copies columns 0 to 5 of row i into a new entry, skipping any null cell, and appends it to
     * mHomeLineSearch. Column 4 becomes ParentID and column 5 Level, the same columns
     * BottonGetGson uses to link and classify rows. i must be a valid position in
     * tableModel2.Table, and a null model fails the !! assertion.
     */
    fun AddHomeLineSearch(i: Int, tableModel2: TableEntity?) {
        val homeLineSearchEntity = HomeLineSearchEntity()
        if (tableModel2!!.Table[i].Index[0] != null) {
            homeLineSearchEntity.TabID = tableModel2.Table[i].Index[0]
        }
        if (tableModel2.Table[i].Index[1] != null) {
            homeLineSearchEntity.AllowAccess = tableModel2.Table[i].Index[1]
        }
        if (tableModel2.Table[i].Index[2] != null) {
            homeLineSearchEntity.TabName = tableModel2.Table[i].Index[2]
        }
        if (tableModel2.Table[i].Index[3] != null) {
            homeLineSearchEntity.IconFile = tableModel2.Table[i].Index[3]
        }
        if (tableModel2.Table[i].Index[4] != null) {
            homeLineSearchEntity.ParentID = tableModel2.Table[i].Index[4]
        }
        if (tableModel2.Table[i].Index[5] != null) {
            homeLineSearchEntity.Level = tableModel2.Table[i].Index[5]
        }
        mHomeLineSearch.add(homeLineSearchEntity)
    }



    /**
     * Returns the live shared list, not a copy, so its contents are whatever the last
     * BottonGetGson call and any later AddHomeLineSearch calls left there.
     */
    fun getHomeLineSearch():List<HomeLineSearchEntity>{
        return mHomeLineSearch
    }

    // Reads online meter rows from a JSON table, locating each column by name in the first row
    // and copying the values of every row (stored under "Index<i>") into entities.
    fun OnlineMeter(json: String): List<OnlineMeterEntity> {
        val table = JSON.parseObject(json, Table::class.java)
        // Each lookup asserts that row 0 has a "ColumnName" entry, so a payload without one fails
        // here before any data row is read.
        val id = Utils.getIndex(table.Table[0]["ColumnName"]!! as List<String?>?, "ID")
        val createdate = Utils.getIndex(table.Table[0]["ColumnName"]!! as List<String?>?, "CreateDate")
        val GPRSName = Utils.getIndex(table.Table[0]["ColumnName"]!! as List<String?>?, "GPRSName")
        val MeterID = Utils.getIndex(table.Table[0]["ColumnName"]!! as List<String?>?, "MeterID")
        val MeterName = Utils.getIndex(table.Table[0]["ColumnName"]!! as List<String?>?, "MeterName")
        val BTotal = Utils.getIndex(table.Table[0]["ColumnName"]!! as List<String?>?, "BTotal")
        val GTotal = Utils.getIndex(table.Table[0]["ColumnName"]!! as List<String?>?, "GTotal")
        val BFlow = Utils.getIndex(table.Table[0]["ColumnName"]!! as List<String?>?, "BFlow")
        val GFlow = Utils.getIndex(table.Table[0]["ColumnName"]!! as List<String?>?, "GFlow")
        val T = Utils.getIndex(table.Table[0]["ColumnName"]!! as List<String?>?, "T")
        val Pa = Utils.getIndex(table.Table[0]["ColumnName"]!! as List<String?>?, "Pa")
        val AlarmColor = Utils.getIndex(table.Table[0]["ColumnName"]!! as List<String?>?, "AlarmColor")
        val MeterCode = Utils.getIndex(table.Table[0]["ColumnName"]!! as List<String?>?, "MeterCode")
        val CustomerName = Utils.getIndex(table.Table[0]["ColumnName"]!! as List<String?>?, "CustomerName")
        val AreaName = Utils.getIndex(table.Table[0]["ColumnName"]!! as List<String?>?, "AreaName")
        // The two leading rows are removed only after all fifteen lookups, because row 0 is needed
        // for them; afterwards, position i and key "Index$i" name the same data row.
        table.table.removeAt(0)
        table.table.removeAt(0)
        val data: MutableList<OnlineMeterEntity> = ArrayList()
        // One entity is produced per remaining row, in payload order, and a cell is copied only
        // when it is non-null.
        for (i in table!!.Table.indices) {
            val map = OnlineMeterEntity()
            if (((table.table[i] as Map<*, *>)["Index$i"]!! as List<*>)[id] != null) {
                map.ID = ((table.table[i] as Map<*, *>)["Index$i"]!! as List<*>)[id] as String
            }
            if (((table.table[i] as Map<*, *>)["Index$i"]!! as List<*>)[createdate] != null) {
                map.CreateDate = ((table.table[i] as Map<*, *>)["Index$i"]!! as List<*>)[createdate] as String
            }
            if (((table.table[i] as Map<*, *>)["Index$i"]!! as List<*>)[GPRSName] != null) {
                map.GPRSName = ((table.table[i] as Map<*, *>)["Index$i"]!! as List<*>)[GPRSName] as String
            }

            if (((table.table[i] as Map<*, *>)["Index$i"]!! as List<*>)[MeterID] != null) {
                // MeterID is normalised, so a cell such as "1024.0" is stored as "1024".
                map.MeterID = subZeroAndDot(((table.table[i] as Map<*, *>)["Index$i"]!! as List<*>)[MeterID] as String)
            }
            if (((table.table[i] as Map<*, *>)["Index$i"]!! as List<*>)[MeterName] != null) {
                map.MeterName = ((table.table[i] as Map<*, *>)["Index$i"]!! as List<*>)[MeterName] as String
            }
            if (((table.table[i] as Map<*, *>)["Index$i"]!! as List<*>)[BTotal] != null) {
                map.BTotal = ((table.table[i] as Map<*, *>)["Index$i"]!! as List<*>)[BTotal] as String
            }
            if (((table.table[i] as Map<*, *>)["Index$i"]!! as List<*>)[GTotal] != null) {
                map.GTotal = ((table.table[i] as Map<*, *>)["Index$i"]!! as List<*>)[GTotal] as String
            }
            if (((table.table[i] as Map<*, *>)["Index$i"]!! as List<*>)[BFlow] != null) {
                map.BFlow = ((table.table[i] as Map<*, *>)["Index$i"]!! as List<*>)[BFlow] as String
            }
            if (((table.table[i] as Map<*, *>)["Index$i"]!! as List<*>)[GFlow] != null) {
                map.GFlow = ((table.table[i] as Map<*, *>)["Index$i"]!! as List<*>)[GFlow] as String
            }
            if (((table.table[i] as Map<*, *>)["Index$i"]!! as List<*>)[T] != null) {
                map.T = ((table.table[i] as Map<*, *>)["Index$i"]!! as List<*>)[T] as String
            }
            if (((table.table[i] as Map<*, *>)["Index$i"]!! as List<*>)[Pa] != null) {
                map.Pa = ((table.table[i] as Map<*, *>)["Index$i"]!! as List<*>)[Pa] as String
            }
            if (((table.table[i] as Map<*, *>)["Index$i"]!! as List<*>)[AlarmColor] != null) {
                map.AlarmColor = ((table.table[i] as Map<*, *>)["Index$i"]!! as List<*>)[AlarmColor] as String
            }
            if (((table.table[i] as Map<*, *>)["Index$i"]!! as List<*>)[MeterCode] != null) {
                map.MeterCode = ((table.table[i] as Map<*, *>)["Index$i"]!! as List<*>)[MeterCode] as String
            }
            if (((table.table[i] as Map<*, *>)["Index$i"]!! as List<*>)[CustomerName] != null) {
                map.customerName =
                    ((table.table[i] as Map<*, *>)["Index$i"]!! as List<*>)[CustomerName] as String
            }
            if (((table.table[i] as Map<*, *>)["Index$i"]!! as List<*>)[AreaName] != null) {
                map.AreaName = ((table.table[i] as Map<*, *>)["Index$i"]!! as List<*>)[AreaName] as String
            }
            data.add(map)
        }
        return data
    }

    /**
     * Reads the same fifteen fields as OnlineMeter but leaves the two leading rows in place. It
     * walks the data rows from the last one backwards, so the result is in reverse row order and
     * holds at most 1000 entities.
     */
    fun OnlineMeter2(json: String): List<OnlineMeterEntity> {

        val table = JSON.parseObject(json, Table::class.java)

        // All column positions are taken from row 0, which this method never removes.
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
        // Position i holds data row i - 2. With 5 rows, positions 4, 3 and 2 are read under keys
        // "Index2", "Index1" and "Index0", and positions 0 and 1 are never visited.
        loop@ while (i >= 2) {
            val index = i - 2
            val entity = OnlineMeterEntity()
            // Each row is treated as a map from key to a list of strings; a row whose "Index<i-2>"
            // key is missing fails the !! assertion.
            if ((table.table[i] as Map<String, List<String>>).get("Index" + index)!!.get(ID) != null)
                entity.ID = ((table.table[i] as Map<String, List<String>>).get("Index" + index)!!.get(ID)) as String
            if ((table.table[i] as Map<String, List<String>>).get("Index" + index)!!.get(CreateDate) != null)
                entity.CreateDate = ((table.table[i] as Map<String, List<String>>).get("Index" + index)!!.get(CreateDate)) as String
            if ((table.table[i] as Map<String, List<String>>).get("Index" + index)!!.get(GPRSName) != null)
                entity.GPRSName = ((table.table[i] as Map<String, List<String>>).get("Index" + index)!!.get(GPRSName)) as String
            if ((table.table[i] as Map<String, List<String>>).get("Index" + index)!!.get(MeterID) != null)
                entity.MeterID = subZeroAndDot(((table.table[i] as Map<String, List<String>>).get("Index" + index)!!.get(MeterID)) as String)
            if ((table.table[i] as Map<String, List<String>>).get("Index" + index)!!.get(MeterCode) != null)
                entity.MeterCode = ((table.table[i] as Map<String, List<String>>).get("Index" + index)!!.get(MeterCode)) as String
            if ((table.table[i] as Map<String, List<String>>).get("Index" + index)!!.get(MeterName) != null)
                entity.MeterName = ((table.table[i] as Map<String, List<String>>).get("Index" + index)!!.get(MeterName)) as String
            if ((table.table[i] as Map<String, List<String>>).get("Index" + index)!!.get(BTotal) != null)
                entity.BTotal = ((table.table[i] as Map<String, List<String>>).get("Index" + index)!!.get(BTotal)) as String
            if ((table.table[i] as Map<String, List<String>>).get("Index" + index)!!.get(GTotal) != null)
                entity.GTotal = ((table.table[i] as Map<String, List<String>>).get("Index" + index)!!.get(GTotal)) as String
            if ((table.table[i] as Map<String, List<String>>).get("Index" + index)!!.get(BFlow) != null)
                entity.BFlow = ((table.table[i] as Map<String, List<String>>).get("Index" + index)!!.get(BFlow)) as String
            if ((table.table[i] as Map<String, List<String>>).get("Index" + index)!!.get(GFlow) != null)
                entity.GFlow = ((table.table[i] as Map<String, List<String>>).get("Index" + index)!!.get(GFlow)) as String
            if ((table.table[i] as Map<String, List<String>>).get("Index" + index)!!.get(T) != null)
                entity.T = ((table.table[i] as Map<String, List<String>>).get("Index" + index)!!.get(T)) as String
            if ((table.table[i] as Map<String, List<String>>).get("Index" + index)!!.get(Pa) != null)
                entity.Pa = ((table.table[i] as Map<String, List<String>>).get("Index" + index)!!.get(Pa)) as String
            if ((table.table[i] as Map<String, List<String>>).get("Index" + index)!!.get(AlarmColor) != null)
                entity.AlarmColor = ((table.table[i] as Map<String, List<String>>).get("Index" + index)!!.get(AlarmColor)) as String
            if ((table.table[i] as Map<String, List<String>>).get("Index" + index)!!.get(CustomerName) != null)
                entity.customerName = ((table.table[i] as Map<String, List<String>>).get("Index" + index)!!.get(CustomerName)) as String
            if ((table.table[i] as Map<String, List<String>>).get("Index" + index)!!.get(AreaName) != null)
                entity.AreaName = ((table.table[i] as Map<String, List<String>>).get("Index" + index)!!.get(AreaName)) as String


            list.add(entity)
            // With 1500 data rows, only Index1499 down to Index500 are returned, and the earlier
            // rows are not read at all.
            if (list.size == 1000) {
                break@loop
            }
            i--
        }
        return list
    }
    /**
     * Builds one entity per data row without removing the leading rows. Every column becomes a
     * Title/Data pair in entity.list in header order, and a few columns are also copied into named
     * fields. Data row i sits at position i + 2 under key "Index<i>".
     */
    fun OnlineMeter2222(json: String): List<OnlineMeterEntity> {

        val table = JSON.parseObject(json, Table::class.java)

        val ID = Utils.getIndex(table.Table[0].get("ColumnName") as List<String>, "ID")//key

        val MeterID = Utils.getIndex(table.Table[0].get("ColumnName") as List<String>, "MeterID")//表编号

        val MeterName = Utils.getIndex(table.Table[0].get("ColumnName") as List<String>, "MeterName")//表名

        val TextColor = Utils.getIndex(table.Table[0].get("ColumnName") as List<String>, "TextColor")

        val list = ArrayList<OnlineMeterEntity>()

        // size - 2 is the data-row count, so a table holding only the two leading rows gives an
        // empty list.
        loop@for (i in 0 until table.table.size -2){
            var  entity =OnlineMeterEntity()
            // The inner loop is bounded by the header length, so every data row must have at least
            // as many cells as the header has names.
            for (j in 0 until (table.Table[0].get("ColumnName") as List<String>).size){
               var meterDetail = OnlineMeterEntity.MeterDetail()

                // Title and Data come from the same position j, so a detail pairs each value with
                // its column name.
                if (table.Table[0].get("ColumnName")!![j] != null)

                    meterDetail.Title = table.Table[0].get("ColumnName")!![j]

                if (table.Table[ i+2].get("Index" + i)!![j] != null)
                    meterDetail.Data = table.Table[i+2].get("Index" + i)!![j]

                entity.list.add(meterDetail)
            }



            if (table.Table[ i+2].get("Index" + i)!![MeterID] != null)
                entity.ID = table.Table[i+2].get("Index" + i)!![MeterID]

            if (table.Table[ i+2].get("Index" + i)!![MeterName] != null)
                entity.MeterName = table.Table[i+2].get("Index" + i)!![MeterName] as String

            if (table.Table[ i+2].get("Index" + i)!![TextColor] != null)
                entity.TextColor = table.Table[i+2].get("Index" + i)!![TextColor] as String


            list.add(entity)


        }

        return list
    }

    // Parses JSON tables into lists of meter, meter-detail and online-data entities.
    /**
     * 解析JSON
     */
    fun NowMetet(json: String): List<NowMeterEntity> {
        // Reads the current-meter list. Six columns are found by name in row 0 and the two leading
        // rows are dropped; each remaining row then becomes one entity, with null cells left unset
        // and MeterID normalised by subZeroAndDot.
        val table = JSON.parseObject(json, Table::class.java)

        //•解析表头信息

        val ID = Utils.getIndex(table.Table[0]["ColumnName"]!!, "ID")
        val AreaName = Utils.getIndex(table.Table[0]["ColumnName"]!!, "AreaName")
        val MeterName = Utils.getIndex(table.Table[0]["ColumnName"]!!, "MeterName")
        val GPRSName = Utils.getIndex(table.Table[0]["ColumnName"]!!, "GPRSName")
        val MeterID = Utils.getIndex(table.Table[0]["ColumnName"]!!, "MeterID")
        val CreateDate = Utils.getIndex(table.Table[0]["ColumnName"]!!, "CreateDate")


        //去掉title数据
        table.table.removeAt(0)
        table.table.removeAt(0)
        GetGson(json)
        val list_now: MutableList<NowMeterEntity> = ArrayList()
        for (i in table.Table.indices) {
            val info_now = NowMeterEntity()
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
                // subZeroAndDot trims trailing zeros after a point, e.g. "56.00" becomes "56".
                info_now.MeterID = subZeroAndDot(table.table[i]["Index$i"]!![MeterID])
            }
            if (table.table[i]["Index$i"]!![CreateDate] != null) {
                info_now.CreateDate = table.table[i]["Index$i"]!![CreateDate]
            }

            list_now.add(info_now)
        }
        return list_now
    }

    /**
     * Keeps the leading rows in place. For each data row at position i + 2, every column is
     * recorded as a Title/Data pair, and then ID, MeterName, MeterID and TextColor are copied into
     * named fields.
     */
    fun NowMetet2222(json: String): List<NowMeterEntity> {
        val parserObject = JSON.parseObject(json, Table::class.java)

        //•解析表头信息

        val ID = Utils.getIndex(parserObject.Table[0]["ColumnName"]!!, "ID")
        val MeterName = Utils.getIndex(parserObject.Table[0]["ColumnName"]!!, "MeterName")
        val MeterID = Utils.getIndex(parserObject.Table[0]["ColumnName"]!!, "MeterID")
        val TextColor = Utils.getIndex(parserObject.Table[0]["ColumnName"]!!, "TextColor")


        // Data rows start after the two title rows
        val list_now: MutableList<NowMeterEntity> = ArrayList()
        for (i in 0 until parserObject.table.size - 2) {
            val info_now = NowMeterEntity()
            // One detail per header column, in header order, is added before the named fields are
            // set.
            for (j in parserObject.Table[0]["ColumnName"]!!.indices) {

                val meterDetail = NowMeterEntity.MeterDetail()
                if (parserObject.Table[0]["ColumnName"]!![j] != null) {
                    meterDetail.Title = parserObject.Table[0]["ColumnName"]!![j]
                }
                // Cells are matched to titles purely by position j, so the row must follow the
                // header's column order.
                if (parserObject.Table[i + 2]["Index$i"]!![j] != null) {
                    meterDetail.Data = parserObject.Table[i + 2]["Index$i"]!![j]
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
            // TextColor is also passed through subZeroAndDot, so a numeric value like "3.0" is
            // stored as "3".
            if (parserObject.Table[i + 2]["Index$i"]!![TextColor] != null) {
                info_now.TextColor =
                    subZeroAndDot(parserObject.Table[i + 2]["Index$i"]!![TextColor])
            }

            list_now.add(info_now)
        }
        return list_now
    }

    /**
     * Reads a two-column key/value table: cell 0 of each data row becomes Title and cell 1 becomes
     * Data. The working list is Table unless table1 or GetTable has rows; GetTable is checked
     * second, so it wins when both are filled.
     */
    fun NowMeterDetail(json: String): List<MeterDetailEntity> {
        val parserObject = JSON.parseObject(json, Table::class.java)
        val list_now: MutableList<MeterDetailEntity> = ArrayList()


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
            // Only cells 0 and 1 are read; any further cells are ignored, and a row with fewer
            // than two cells fails.
            if (parserObject.Table[i]["Index$i"]!![0] != null) {
                info_now.Title = parserObject.Table[i]["Index$i"]!![0]
            }
            if (parserObject.Table[i]["Index$i"]!![1] != null) {
                info_now.Data = parserObject.Table[i]["Index$i"]!![1]
            }

            list_now.add(info_now)
        }
        return list_now
    }

    /**
     * Uses the same two-cell reading as NowMeterDetail, but the working list is GetTable, replaced
     * by table1 when table1 has rows; Table is never consulted here.
     */
    fun NowMeterDetail2(json: String): List<MeterDetailEntity> {
        val parserObject = JSON.parseObject(json, Table::class.java)
        val list_now: MutableList<MeterDetailEntity> = ArrayList()

        if (parserObject.table1 != null && parserObject.table1.size != 0) {
            parserObject.GetTable = parserObject.table1
        }

        //去掉title数据
        parserObject.GetTable.removeAt(0)
        parserObject.GetTable.removeAt(0)
        for (i in parserObject.GetTable.indices) {
            val info_now = MeterDetailEntity()
            if (parserObject.GetTable[i]["Index$i"]!![0] != null) {
                info_now.Title = parserObject.GetTable[i]["Index$i"]!![0]
            }
            if (parserObject.GetTable[i]["Index$i"]!![1] != null) {
                info_now.Data = parserObject.GetTable[i]["Index$i"]!![1]
            }

            list_now.add(info_now)
        }
        return list_now
    }

    /**
     * Reads the GetGson result by fixed positions rather than by column name. Cells 0 to 7 map to
     * ID, CreateDate, GTotal, BTotal, GFlow, BFlow, T and Pa. GetGson has already dropped the
     * leading rows and collapsed each row's values into its Index list.
     */
    fun OnlineData(json: String): List<OnlineDataEntity> {
        val gson = GetGson(json)!!
        val list: MutableList<OnlineDataEntity> = ArrayList()
        for (i in gson.Table.indices) {
            val info = OnlineDataEntity()
            // A row with fewer than eight cells fails at the first missing position, and each
            // non-null cell is cast to String.
            if (gson.Table[i].Index.get(0) != null) {
                info.ID = gson.Table[i].Index.get(0) as String
            }
            if (gson.Table[i].Index.get(1) != null) {
                info.CreateDate = gson.Table[i].Index.get(1) as String
            }
            if (gson.Table[i].Index.get(2) != null) {
                info.GTotal = gson.Table[i].Index.get(2) as String
            }
            if (gson.Table[i].Index.get(3) != null) {
                info.BTotal = gson.Table[i].Index.get(3) as String
            }
            if (gson.Table[i].Index.get(4) != null) {
                info.GFlow = gson.Table[i].Index.get(4) as String
            }
            if (gson.Table[i].Index.get(5) != null) {
                info.BFlow = gson.Table[i].Index.get(5) as String
            }
            if (gson.Table[i].Index.get(6) != null) {
                info.T = gson.Table[i].Index.get(6) as String
            }
            if (gson.Table[i].Index.get(7) != null) {
                info.Pa = gson.Table[i].Index.get(7) as String
            }
            list.add(info)
        }
        return list
    }

    /**
     * 解析Table数据表,并遍历
     */
    fun OnlineData2(json: String): List<OnlineDataEntity> {

        // 获取标题栏字段的索引
        val table = JSON.parseObject(json, Table::class.java)
        // Columns are located by name here instead of by position as in OnlineData, so their order
        // in the payload does not matter; the flow fields come from the GVagFlow and BVagFlow
        // columns.
        val indexId = Utils.getIndex(table.Table[0]["ColumnName"]!!, "ID")
        val indexCreateDate = Utils.getIndex(table.Table[0]["ColumnName"]!!, "CreateDate")
        val indexBTotal = Utils.getIndex(table.Table[0]["ColumnName"]!!, "BTotal")
        val indexGTotal = Utils.getIndex(table.Table[0]["ColumnName"]!!, "GTotal")
        val indexGVagFlow = Utils.getIndex(table.Table[0]["ColumnName"]!!, "GVagFlow")
        val indexBVagFlow = Utils.getIndex(table.Table[0]["ColumnName"]!!, "BVagFlow")


        // 移除前两行
        table.table.removeAt(0)
        table.table.removeAt(0)
        // 创建实体类集合
        val list = ArrayList<OnlineDataEntity>()
        // it serves both as the list position and as the key number, which line up only because
        // the two leading rows were removed first.
        for (it in 0 until table.Table.size) {
            val entity = OnlineDataEntity()
            if (table.table[it]["Index$it"]!![indexId] != null) {
                entity.ID = table.table[it]["Index$it"]!![indexId]
            }
            if (table.table[it]["Index$it"]!![indexCreateDate] != null) {
                entity.CreateDate = table.table[it]["Index$it"]!![indexCreateDate]
            }
            if (table.table[it]["Index$it"]!![indexGTotal] != null) {
                entity.GTotal = table.table[it]["Index$it"]!![indexGTotal]
            }
            if (table.table[it]["Index$it"]!![indexBTotal] != null) {
                entity.BTotal = table.table[it]["Index$it"]!![indexBTotal]
            }
            if (table.table[it]["Index$it"]!![indexGVagFlow] != null) {
                entity.GVagFlow = table.table[it]["Index$it"]!![indexGVagFlow]
            }
            if (table.table[it]["Index$it"]!![indexBVagFlow] != null) {
                entity.BVagFlow = table.table[it]["Index$it"]!![indexBVagFlow]
            }
            list.add(entity)
        }
        return list
    }

    /**
     * 报警记录
     */
    fun AlarmRecord(json: String): List<AlarmRecordEntity> {
        // Reads alarm rows from the fastjson parse, but the number of rows read is taken from a
        // second, Gson-based parse, so both parses must yield the same number of data rows.
        val table = JSON.parseObject(json, Table::class.java)
        // 获取标题栏字段的索引
        val indexMeterId = Utils.getIndex(table.Table[0]["ColumnName"]!!, "MeterId")
        val indexCreateDate = Utils.getIndex(table.Table[0]["ColumnName"]!!, "CreateDate")
        val indexAreaName = Utils.getIndex(table.Table[0]["ColumnName"]!!, "AreaName")
        val indexGPRSName = Utils.getIndex(table.Table[0]["ColumnName"]!!, "GPRSName")
        val indexTextColor = Utils.getIndex(table.Table[0]["ColumnName"]!!, "TextColor")
        val indexMeterName = Utils.getIndex(table.Table[0]["ColumnName"]!!, "MeterName")
        val indexMeterID = Utils.getIndex(table.Table[0]["ColumnName"]!!, "MeterID")
        val indexCustomerName = Utils.getIndex(table.Table[0]["ColumnName"]!!, "CustomerName")
        // 移除前两行
        table.Table.removeAt(0)
        table.Table.removeAt(0)
        // GetGson parses the same JSON again and trims its own two leading rows; only the size of
        // its Table is used, to bound the loop below.
        val things = GetGson(json)!!
        // 创建实体类集合
        val list = ArrayList<AlarmRecordEntity>()
        // If the Gson count were larger than the fastjson row count, reading table.Table[it] would
        // go out of range, so the two must agree.
        for (it in 0 until things.Table.size) {
            val entity = AlarmRecordEntity()
            // Two similarly named lookups feed different fields: the "MeterId" column fills
            // entity.ID and the "MeterID" column fills entity.MeterId.
            if (table.Table[it]["Index$it"]!![indexMeterId] != null) {
                entity.ID = table.Table[it]["Index$it"]!![indexMeterId]
            }
            if (table.Table[it]["Index$it"]!![indexCreateDate] != null) {
                entity.CreateDate = table.Table[it]["Index$it"]!![indexCreateDate]
            }
            if (table.Table[it]["Index$it"]!![indexAreaName] != null) {
                entity.AreaName = table.Table[it]["Index$it"]!![indexAreaName]
            }
            if (table.Table[it]["Index$it"]!![indexGPRSName] != null) {
                entity.GPRSName = table.Table[it]["Index$it"]!![indexGPRSName]
            }
            if (table.Table[it]["Index$it"]!![indexTextColor] != null) {
                entity.TextColor = table.Table[it]["Index$it"]!![indexTextColor]
            }
            if (table.Table[it]["Index$it"]!![indexMeterName] != null) {
                entity.MeterName = table.Table[it]["Index$it"]!![indexMeterName]
            }
            if (table.Table[it]["Index$it"]!![indexMeterID] != null) {
                entity.MeterId = table.Table[it]["Index$it"]!![indexMeterID]
            }
            if (table.Table[it]["Index$it"]!![indexCustomerName] != null) {
                entity.customerName = table.Table[it]["Index$it"]!![indexCustomerName]
            }
            list.add(entity)
        }
        return list
    }

    // Table[0] holds the column names under "ColumnName"; the data rows start at Table[2]
    // and the n-th data row is keyed "Index<n>".
    fun OnlineRecord(json: String): List<OnlineRecordEntity> {
        val table = JSON.parseObject(json, Table::class.java)
        // Each lookup throws NullPointerException when row 0 has no "ColumnName" entry. Each read
        // below throws the same way when a row lacks its "Index$i" key, so one malformed row stops
        // the whole parse.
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
        table.Table.removeAt(0)
        val entityList: ArrayList<OnlineRecordEntity> = ArrayList<OnlineRecordEntity>()
        // i advances once per data row and serves both as the position and as the key number,
        // since the leading rows are already removed.
        var i = 0
        val len = table.Table.size
        while (i < len) {
            val meter = OnlineRecordEntity()
            if ((table.Table[i]["Index$i"] ?: throw NullPointerException())[areaNameIndex] != null)
                meter.AreaName = ((table.Table[i]["Index$i"] ?: throw NullPointerException())[areaNameIndex] as String?)!!
            if ((table.Table[i]["Index$i"] ?: throw NullPointerException())[gprsNameIndex] != null)
                meter.GPRSName = ((table.Table[i]["Index$i"] ?: throw NullPointerException())[gprsNameIndex] as String?)!!
            if ((table.Table[i]["Index$i"] ?: throw NullPointerException())[meterIdIndex] != null)
                // MeterID is normalised, e.g. "305.00" becomes "305".
                meter.MeterID = subZeroAndDot((table.Table[i]["Index$i"] ?: throw NullPointerException())[meterIdIndex] as String)
            if ((table.Table[i]["Index$i"] ?: throw NullPointerException())[meterNameIndex] != null)
                meter.MeterName = ((table.Table[i]["Index$i"] ?: throw NullPointerException())[meterNameIndex] as String?)!!
            if ((table.Table[i]["Index$i"] ?: throw NullPointerException())[meterSpecIndex] != null)
                meter.MeterSpec = ((table.Table[i]["Index$i"] ?: throw NullPointerException())[meterSpecIndex] as String?)!!
            if ((table.Table[i]["Index$i"] ?: throw NullPointerException())[sailWayIndex] != null)
                meter.SailWay = ((table.Table[i]["Index$i"] ?: throw NullPointerException())[sailWayIndex] as String?)!!
            if ((table.Table[i]["Index$i"] ?: throw NullPointerException())[codeIndex] != null)
                meter.Code = ((table.Table[i]["Index$i"] ?: throw NullPointerException())[codeIndex] as String?)!!
            if ((table.Table[i]["Index$i"] ?: throw NullPointerException())[customerNameIndex] != null)
                meter.customerName = ((table.Table[i]["Index$i"] ?: throw NullPointerException())[customerNameIndex] as String?)!!
            if ((table.table[i]["Index$i"] ?: throw NullPointerException())[textColorIndex] != null)
                meter.TextColor = ((table.table[i]["Index$i"] ?: throw NullPointerException())[textColorIndex] as String?)!!
            entityList.add(meter)
            i++
        }
        return entityList
    }

    /**
     * Builds per-column Title/Data pairs for every data row without removing the leading rows,
     * then copies MeterID (normalised), MeterName, Code and TextColor. A missing "ColumnName" or
     * "Index<i>" ends the parse with NullPointerException.
     */
    fun OnlineRecord2222(json: String): List<OnlineRecordEntity> {
        val table = JSON.parseObject(json, Table::class.java)
        val meterIdIndex: Int = Utils.getIndex((table.Table[0]["ColumnName"] ?: throw NullPointerException()) as List<Any>?, "MeterID")
        val meterNameIndex: Int = Utils.getIndex((table.Table[0]["ColumnName"] ?: throw NullPointerException()) as List<Any>?, "MeterName")
        val codeIndex: Int = Utils.getIndex((table.Table[0]["ColumnName"] ?: throw NullPointerException()) as List<Any>?, "Code")
        val textColorIndex: Int = Utils.getIndex((table.Table[0]["ColumnName"] ?: throw NullPointerException()) as List<Any>?, "TextColor")

        //取出Table[2]到Table[n],并组合成Entity返回
        val entityList: ArrayList<OnlineRecordEntity> = ArrayList<OnlineRecordEntity>()
        // With 4 rows the loop runs twice: i = 0 reads position 2 under "Index0" and i = 1 reads
        // position 3 under "Index1".
        for (i in 0 until table.table.size - 2) {
            val meter = OnlineRecordEntity()
            // A detail is created for every header column, even when its title or data cell is
            // null; the null parts are simply left unset.
            for (j in 0 until ((table.Table[0]["ColumnName"] ?: throw NullPointerException()) as List<Any>).size) {
                val meterDetail = OnlineRecordEntity.MeterDetail()
                if ((table.Table[0]["ColumnName"] ?: throw NullPointerException())[j] != null)
                    meterDetail.Title = ((table.Table[0]["ColumnName"] ?: throw NullPointerException())[j] as String?)!!
                if ((table.Table[i + 2]["Index$i"] ?: throw NullPointerException())[j] != null)
                    meterDetail.Data = ((table.Table[i + 2]["Index$i"] ?: throw NullPointerException())[j] as String?)!!
                meter.list.add(meterDetail)
            }

            if ((table.Table[i + 2]["Index$i"] ?: throw NullPointerException())[meterIdIndex] != null)
                meter.MeterID = subZeroAndDot((table.Table[i + 2]["Index$i"] ?: throw NullPointerException())[meterIdIndex] as String)
            if ((table.Table[i + 2]["Index$i"] ?: throw NullPointerException())[meterNameIndex] != null)
                meter.MeterName = ((table.Table[i + 2]["Index$i"] ?: throw NullPointerException())[meterNameIndex] as String?)!!
            if ((table.Table[i + 2]["Index$i"] ?: throw NullPointerException())[codeIndex] != null)
                meter.Code = ((table.Table[i + 2]["Index$i"] ?: throw NullPointerException())[codeIndex] as String?)!!
            if ((table.Table[i + 2]["Index$i"] ?: throw NullPointerException())[textColorIndex] != null)
                meter.TextColor = ((table.Table[i + 2]["Index$i"] ?: throw NullPointerException())[textColorIndex] as String?)!!

            entityList.add(meter)
        }
        return entityList
    }

    /**
     * Uses the same layout as OnlineRecord2222 for flow meters: every column goes into the
     * entity's detail list, and MeterID, normalised, and MeterName are also set as fields.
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
        for (i in 0 until table.Table.size - 2) {
            val meter = FlowMeterInfoEntity()
            for (j in 0 until ((table.Table[0]["ColumnName"] ?: throw NullPointerException()) as List<Any>).size) {
                val meterDetail = FlowMeterInfoEntity.MeterDetail()
                if ((table.Table[0]["ColumnName"] ?: throw NullPointerException())[j] != null)
                    meterDetail.Title = ((table.Table[0]["ColumnName"] ?: throw NullPointerException())[j] as String?)!!
                if ((table.Table[i + 2]["Index$i"] ?: throw NullPointerException())[j] != null)
                    meterDetail.Data = ((table.Table[i + 2]["Index$i"] ?: throw NullPointerException())[j] as String?)!!
                meter.list.add(meterDetail)
            }

            if ((table.table[i + 2]["Index$i"] ?: throw NullPointerException())[meterIdIndex] != null)
                meter.MeterID = subZeroAndDot((table.table[i + 2]["Index$i"] ?: throw NullPointerException())[meterIdIndex] as String)
            if ((table.table[i + 2]["Index$i"] ?: throw NullPointerException())[meterNameIndex] != null)
                meter.MeterName = ((table.table[i + 2]["Index$i"] ?: throw NullPointerException())[meterNameIndex] as String?)!!

            entityList.add(meter)
        }

        return entityList
    }

    /**
     * 解析流量计信息表
     * @param json JSON字符串
     * @return 流量计信息列表
     */
    fun FlowMeterinfo(json: String): List<FlowMeterInfoEntity> {
        // Every column position is resolved from the header while it still exists; the reused
        // index variable only carries each lookup into its own named value before the two leading
        // rows are removed.
        val table: Table = JSON.parseObject(json, Table::class.java)
        val fieldName = table.table[0]["ColumnName"] as List<String>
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
        table.table.removeAt(0)
        table.table.removeAt(0)

        val flowMeterList: MutableList<FlowMeterInfoEntity> = ArrayList()
        // The count is taken after the removals, so it equals the number of data rows.
        val count = table.Table.size
        for (i in 0 until count) {
            val flowMeter = FlowMeterInfoEntity()
            // Each row's cells are taken as a list of strings under "Index$i"; position i matches
            // the key only because the removal happened first.
            val data = (table.table[i] as Map<String, Any>)["Index$i"] as List<String>
            if (data[ChargeDateIndex] != null) flowMeter.ChargeDate = data[ChargeDateIndex]
            if (data[RemarksIndex] != null) flowMeter.Remarks = data[RemarksIndex]
            // The "UseMoney" column is stored in UserMoney; further down, "SailWay" goes into
            // SaleWay and "ChargeID" into chargeId.
            if (data[UseMoneyIndex] != null) flowMeter.UserMoney = data[UseMoneyIndex]
            if (data[ChargeTypeIndex] != null) flowMeter.ChargeType = data[ChargeTypeIndex]
            if (data[OtherSystemChargeIndex] != null) flowMeter.OtherSystemCharge =
                data[OtherSystemChargeIndex]
            
            if (data[AreaNameIndex] != null) flowMeter.AreaName = data[AreaNameIndex]
            if (data[GPRSNameIndex] != null) flowMeter.GPRSName = data[GPRSNameIndex]
            if (data[MeterIDIndex] != null) flowMeter.MeterID = subZeroAndDot(data[MeterIDIndex])
            if (data[MeterNameIndex] != null) flowMeter.MeterName = data[MeterNameIndex]
            if (data[MeterSpecIndex] != null) flowMeter.MeterSpec = data[MeterSpecIndex]
            if (data[SailWayIndex] != null) flowMeter.SaleWay = data[SailWayIndex]
            if (data[CodeIndex] != null) flowMeter.Code = data[CodeIndex]
            // Commas are stripped from RemainMoney, so "1,250.80" is stored as "1250.80"; the
            // other columns, GasPrice included, are kept as received.
            if (data[RemainMoneyIndex] != null) {
                flowMeter.RemainMoney = data[RemainMoneyIndex]
                flowMeter.RemainMoney= flowMeter.RemainMoney!!.replace(",", "")
            }
            if (data[GasPriceIndex] != null) flowMeter.GasPrice = data[GasPriceIndex]
            if (data[ICTypeIndex] != null) flowMeter.ICType = data[ICTypeIndex]
            if (data[UserNameIndex] != null) flowMeter.UserName = data[UserNameIndex]
            if (data[UserAddrIndex] != null) flowMeter.UserAddr = data[UserAddrIndex]
            if (data[MeterNoIndex] != null) flowMeter.MeterNo = data[MeterNoIndex]
            if (data[ChargeIDIndex] != null) flowMeter.chargeId = data[ChargeIDIndex]
            if (data[CustomerNameIndex] != null) flowMeter.customerName = data[CustomerNameIndex]

            if (data[textColorIndex] != null) flowMeter.TextColor = data[textColorIndex]
            flowMeterList.add(flowMeter)
        }
        return flowMeterList
    }

    // Parses JSON table payloads into lists of GPRS entities and IC charge report entities,
    // resolving column positions by name and reading each row's cells by index.
    fun ACQinfo(json: String): List<GPRSEntity> {
        // Reads GPRS rows. Four columns (GPRSType, GPRSCode, GPRSName, Protocol) are located in
        // row 0, the leading rows are dropped, and each data row fills one entity, with null cells
        // left unset.
        val table = JSON.parseObject(json, Table::class.java)
        var index: Int = Utils.getIndex(table.Table.get(0)["ColumnName"]!!, "GPRSType")
        val GPRSType: Int = index
        index = Utils.getIndex(table.Table.get(0)["ColumnName"]!!, "GPRSCode")
        val GPRSCode: Int = index
        index = Utils.getIndex(table.Table.get(0)["ColumnName"]!!, "GPRSName")
        val GPRSName: Int = index
        index = Utils.getIndex(table.Table.get(0)["ColumnName"]!!, "Protocol")
        val Protocol: Int = index
        // drop the two leading rows so that only data rows remain
        table.table.removeAt(0)
        table.table.removeAt(0)
        val list: MutableList<GPRSEntity> = ArrayList<GPRSEntity>()
        var i = 0
        // length is taken after the removals, so it counts data rows only, and i doubles as the
        // key number.
        val length = table.Table.size
        while (i < length) {
            val binmapapp = GPRSEntity()
            if (table.table.get(i)["Index" + i]!!.get(GPRSType) != null)
                binmapapp.GPRSType = table.table.get(i)["Index" + i]!!.get(GPRSType)
            if (table.table.get(i)["Index" + i]!!.get(GPRSCode) != null)
                binmapapp.GPRSCode = table.table.get(i)["Index" + i]!!.get(GPRSCode)
            if (table.table.get(i)["Index" + i]!!.get(GPRSName) != null)
                binmapapp.GPRSName = table.table.get(i)["Index" + i]!!.get(GPRSName)
            if (table.table.get(i)["Index" + i]!!.get(Protocol) != null)
                binmapapp.Protocol = table.table.get(i)["Index" + i]!!.get(Protocol)
            list.add(binmapapp)
            i++
        }
        return list
    }

    /**
     * Turns each data row into a list of Title/Data pairs only; no named fields are set. The range
     * 0..size - 2 - 1 equals 0 until size - 2, so 5 rows give i = 0, 1, 2, read from positions 2,
     * 3 and 4.
     */
    fun ACQinfo2222(json: String): List<GPRSEntity> {
        val table = JSON.parseObject(json, Table::class.java)
        var index: Int = Utils.getIndex(table.Table.get(0)["ColumnName"]!!, "MeterName")
        val MeterName: Int = index
        val list: MutableList<GPRSEntity> = ArrayList<GPRSEntity>()
        for (i in 0..table.table.size - 2 - 1) {
            val binmapapp = GPRSEntity()
            run {
                for (j in 0..table.Table.get(0)["ColumnName"]!!.size - 1) {
                    val meterDetail: GPRSEntity.MeterDetail = GPRSEntity.MeterDetail()

                    if (table.Table.get(0)["ColumnName"]!!.get(j) != null)
                        meterDetail.Title = table.Table.get(0)["ColumnName"]!!.get(j)
                    if (table.Table.get(i + 2)["Index" + i]!!.get(j) != null)
                        meterDetail.Data = table.Table.get(i + 2)["Index" + i]!!.get(j)
                    binmapapp.list.add(meterDetail)
                }
            }
            list.add(binmapapp)
        }
        return list
    }

    /**
     * Builds one report entity per data row. Every column becomes a Title/Data pair, and volume
     * and amount columns found by their header titles are also copied into fields. The leading
     * rows stay in place, and data row i is read at position i + 2 under "Index<i>".
     */
    fun SelectICChargeDMY(json: String): List<SelectICChargeDMYReportEntity> {
        val table = JSON.parseObject(json, Table::class.java)
        var index: Int = Utils.getIndex(table.Table.get(0)["ColumnName"]!!, "YAndMAndD")
        val YAndMAndD: Int = index
        index = Utils.getIndex(table.Table.get(0)["ColumnName"]!!, "充值气量(方)")

        // 气量
        val czql: Int = index
        index = Utils.getIndex(table.Table.get(0)["ColumnName"]!!, "退购气量(方)")

        // 退购气量
        val tgql: Int = index
        index = Utils.getIndex(table.Table.get(0)["ColumnName"]!!, "购气量(方)")

        // 购气量
        val qql: Int = index
        index = Utils.getIndex(table.Table.get(0)["ColumnName"]!!, "充值金额(元)")

        // 充值金额
        val czql2: Int = index
        index = Utils.getIndex(table.Table.get(0)["ColumnName"]!!, "退气金额(元)")

        // 退气金额
        val tgje: Int = index
        // GQJE fills the GQJE field, while GQL is used only as the source for the GQL field when
        // the other purchase-volume lookup gives 0.
        index = Utils.getIndex(table.Table.get(0)["ColumnName"]!!, "GQJE")
        val gqje: Int = index
        index = Utils.getIndex(table.Table.get(0)["ColumnName"]!!, "GQL")
        val gqql: Int = index
        index = Utils.getIndex(table.Table.get(0)["ColumnName"]!!, "气价金额(元)")
        val qjje: Int = index
        index = Utils.getIndex(table.Table.get(0)["ColumnName"]!!, "代收金额(元)")
        val dsje: Int = index
        index = Utils.getIndex(table.Table.get(0)["ColumnName"]!!, "实收金额(元)")
        val ssje: Int = index
        index = Utils.getIndex(table.Table.get(0)["ColumnName"]!!, "TextColor")
        val TextColor: Int = index
        val list: MutableList<SelectICChargeDMYReportEntity> = ArrayList<SelectICChargeDMYReportEntity>()
        // 0..size - 2 - 1 covers exactly the data rows, e.g. i = 0..3 for a 6-row table.
        for (i in 0..table.Table.size - 2 - 1) {
            val binmapapp = SelectICChargeDMYReportEntity()
            run {
                for (j in 0..table.Table.get(0)["ColumnName"]!!.size - 1) {
                    val meterDetail: SelectICChargeDMYReportEntity.MeterDetail = SelectICChargeDMYReportEntity.MeterDetail()

                    if (table.Table.get(0)["ColumnName"]!!.get(j) != null)
                        meterDetail.Title = table.Table.get(0)["ColumnName"]!!.get(j)
                    if (table.Table.get(i + 2)["Index" + i]!!.get(j) != null)
                        meterDetail.Data = table.Table.get(i + 2)["Index" + i]!!.get(j)
                    binmapapp.list.add(meterDetail)
                }
            }
            if (table.table.get(i + 2)["Index" + i]!!.get(YAndMAndD) != null)
                binmapapp.YAndMAndD = table.table.get(i + 2)["Index" + i]!!.get(YAndMAndD)
            if (table.table.get(i + 2)["Index" + i]!!.get(czql) != null)
                binmapapp.CZQL = table.table.get(i + 2)["Index" + i]!!.get(czql)
            if (table.table.get(i + 2)["Index" + i]!!.get(tgql) != null)
                binmapapp.TGQL = table.table.get(i + 2)["Index" + i]!!.get(tgql)
            // The null test always reads the qql cell, even when the value then comes from gqql.
            // With qql = 0 and gqql = 5, cell 0 decides whether cell 5 is copied.
            if (table.table.get(i + 2)["Index" + i]!!.get(qql) != null) {
                if (qql == 0)

                // purchase column at index 0: read the GQL column instead
                    binmapapp.GQL = table.table.get(i + 2)["Index" + i]!!.get(gqql) else
                    binmapapp.GQL = table.table.get(i + 2)["Index" + i]!!.get(qql)
            }
            // czql2 holds a money column despite its name, and it fills CZJE.
            if (table.table.get(i + 2)["Index" + i]!!.get(czql2) != null)
                binmapapp.CZJE = table.table.get(i + 2)["Index" + i]!!.get(czql2)
            if (table.table.get(i + 2)["Index" + i]!!.get(tgje) != null)
                binmapapp.TGJE = table.table.get(i + 2)["Index" + i]!!.get(tgje)
            if (table.table.get(i + 2)["Index" + i]!!.get(gqje) != null)
                binmapapp.GQJE = table.table.get(i + 2)["Index" + i]!!.get(gqje)
            if (table.table.get(i + 2)["Index" + i]!!.get(qjje) != null)
                binmapapp.QJJE = table.table.get(i + 2)["Index" + i]!!.get(qjje)
            if (table.table.get(i + 2)["Index" + i]!!.get(dsje) != null)
                binmapapp.DSJE = table.table.get(i + 2)["Index" + i]!!.get(dsje)
            if (table.table.get(i + 2)["Index" + i]!!.get(ssje) != null)
                binmapapp.SSJE = table.table.get(i + 2)["Index" + i]!!.get(ssje)
            if (table.table.get(i + 2)["Index" + i]!!.get(TextColor) != null)
                binmapapp.TextColor = table.table.get(i + 2)["Index" + i]!!.get(TextColor)
            list.add(binmapapp)
        }
        return list
    }

    // Parses fixed-layout JSON tables into entity lists.
    fun SelectICCharge(json: String): List<SelectICChargeRecordEntity> {
        // Reads IC charge records after dropping the two leading rows. MeterId is converted with
        // toString and then subZeroAndDot, and RecordID is stored in the field spelled RecordlD.
        var table: Table = JSON.parseObject(json, Table::class.java)
        var RecordIDIndex = Utils.getIndex(table.Table[0]["ColumnName"]!!, "RecordID")
        var MeterIdIndex = Utils.getIndex(table.Table[0]["ColumnName"]!!, "MeterId")
        var EditDateIndex = Utils.getIndex(table.Table[0]["ColumnName"]!!, "EditDate")
        var GasVolIndex = Utils.getIndex(table.Table[0]["ColumnName"]!!, "GasVol")
        var SaleMoneyIndex = Utils.getIndex(table.Table[0]["ColumnName"]!!, "SaleMoney")
        var MeterCodeIndex = Utils.getIndex(table.Table[0]["ColumnName"]!!, "MeterCode")
        var MeterNameIndex = Utils.getIndex(table.Table[0]["ColumnName"]!!, "MeterName")
        var GPRSCodeIndex = Utils.getIndex(table.Table[0]["ColumnName"]!!, "GPRSCode")
        // Drop the two header rows; the remaining row i holds its values under "Index$i"
        table.Table.removeAt(0)
        table.Table.removeAt(0)
        var list = ArrayList<SelectICChargeRecordEntity>()
        for (i in 0 until table.Table.size) {
            var entity = SelectICChargeRecordEntity()
            if (table.Table[i]["Index$i"]!![RecordIDIndex] != null) {
                entity.RecordlD = table.Table[i]["Index$i"]!![RecordIDIndex]
            }
            if (table.Table[i]["Index$i"]!![MeterIdIndex] != null) {
                entity.MeterId = subZeroAndDot(table.Table[i]["Index$i"]!![MeterIdIndex].toString())
            }
            if (table.Table[i]["Index$i"]!![EditDateIndex] != null) {
                entity.EditDate = table.Table[i]["Index$i"]!![EditDateIndex]
            }
            if (table.Table[i]["Index$i"]!![GasVolIndex] != null) {
                entity.GasVol = table.Table[i]["Index$i"]!![GasVolIndex]
            }
            if (table.Table[i]["Index$i"]!![SaleMoneyIndex] != null) {
                entity.SaleMoney = table.Table[i]["Index$i"]!![SaleMoneyIndex]
            }
            if (table.Table[i]["Index$i"]!![MeterCodeIndex] != null) {
                entity.MeterCode = table.Table[i]["Index$i"]!![MeterCodeIndex]
            }
            if (table.Table[i]["Index$i"]!![MeterNameIndex] != null) {
                entity.MeterName = table.Table[i]["Index$i"]!![MeterNameIndex]
            }
            if (table.Table[i]["Index$i"]!![GPRSCodeIndex] != null) {
                entity.GPRSCode = table.Table[i]["Index$i"]!![GPRSCodeIndex]
            }
            list.add(entity)
        }
        return list
    }

    /**
     * A lighter variant of SelectICChargeDMY: each data row gets its full Title/Data list, and
     * only MeterName, TextColor and Header become named fields. The leading rows stay, and row i
     * is read at position i + 2.
     */
    fun SelectICChargeDMY2222(json: String): List<SelectICChargeDMYReportEntity> {
        var table: Table = JSON.parseObject(json, Table::class.java)
        var MeterNameIndex = Utils.getIndex(table.Table[0]["ColumnName"]!!, "MeterName")
        var TextColorIndex = Utils.getIndex(table.Table[0]["ColumnName"]!!, "TextColor")
        var HeaderIndex = Utils.getIndex(table.Table[0]["ColumnName"]!!, "Header")
        var list = ArrayList<SelectICChargeDMYReportEntity>()
        for (i in 0 until (table.Table.size - 2)) {
            var entity = SelectICChargeDMYReportEntity()
            for (j in 0 until table.Table[0]["ColumnName"]!!.size) {
                var item = SelectICChargeDMYReportEntity.MeterDetail()
                if (table.Table[0]["ColumnName"]!![j] != null) {
                    item.Title = table.Table[0]["ColumnName"]!![j]
                }
                if (table.Table[i + 2]["Index$i"]!![j] != null) {
                    item.Data = table.Table[i + 2]["Index$i"]!![j]
                }
                entity.list.add(item)
            }
            if (table.Table[i + 2]["Index$i"]!![MeterNameIndex] != null) {
                entity.MeterName = table.Table[i + 2]["Index$i"]!![MeterNameIndex]
            }
            if (table.Table[i + 2]["Index$i"]!![TextColorIndex] != null) {
                entity.TextColor = table.Table[i + 2]["Index$i"]!![TextColorIndex]
            }
            if (table.Table[i + 2]["Index$i"]!![HeaderIndex] != null) {
                entity.Header = table.Table[i + 2]["Index$i"]!![HeaderIndex]
            }
            list.add(entity)
        }
        return list
    }

    /**
     * Keeps the leading rows, records every column of each data row as a Title/Data pair and
     * copies five columns into fields. MeterId and GPRSCode both pass through subZeroAndDot, so
     * "17.0" becomes "17".
     */
    fun SelectICCharge2222(json: String): List<SelectICChargeRecordEntity>{
        var table: Table = JSON.parseObject(json, Table::class.java)
        var MeterNameIndex = Utils.getIndex(table.Table[0]["ColumnName"]!!, "MeterName")
        var RecordIDIndex = Utils.getIndex(table.Table[0]["ColumnName"]!!, "RecordID")
        var MeterIdIndex = Utils.getIndex(table.Table[0]["ColumnName"]!!, "MeterId")
        var MeterCodeIndex = Utils.getIndex(table.Table[0]["ColumnName"]!!, "MeterCode")
        var GPRSCodeIndex = Utils.getIndex(table.Table[0]["ColumnName"]!!, "GPRSCode")
        var table1 = ArrayList<SelectICChargeRecordEntity>()
        for (i in 0 until (table.Table.size - 2)) {
            var entity = SelectICChargeRecordEntity()
            for (j in 0 until table.Table[0]["ColumnName"]!!.size) {
                var item=SelectICChargeRecordEntity.MeterDetail()
                if (table.Table[0]["ColumnName"]!![j] != null) {
                    item.Title = table.Table[0]["ColumnName"]!![j]
                }
                if (table.Table[i + 2]["Index$i"]!![j] != null) {
                    item.Data = table.Table[i + 2]["Index$i"]!![j]
                }
                entity.list.add(item)
            }
            if (table.Table[i + 2]["Index$i"]!![RecordIDIndex] != null) {
                // The RecordID column is stored in the field spelled RecordlD.
                entity.RecordlD = table.Table[i + 2]["Index$i"]!![RecordIDIndex]
            }
            if (table.Table[i + 2]["Index$i"]!![MeterIdIndex] != null) {
                entity.MeterId = subZeroAndDot(table.Table[i + 2]["Index$i"]!![MeterIdIndex].toString())
            }
            if (table.Table[i + 2]["Index$i"]!![MeterNameIndex] != null) {
                entity.MeterName = table.Table[i + 2]["Index$i"]!![MeterNameIndex]
            }
            if (table.Table[i + 2]["Index$i"]!![GPRSCodeIndex] != null) {
                entity.GPRSCode = subZeroAndDot(table.Table[i + 2]["Index$i"]!![GPRSCodeIndex].toString())
            }
            if (table.Table[i+2]["Index$i"]!![MeterCodeIndex]!=null){
                entity.MeterCode=table.Table[i+2]["Index$i"]!![MeterCodeIndex]
            }
            table1.add(entity)
        }
        return table1
    }

    /**
     * Reads only the first data row, at position 2 under "Index0", so a payload without that row
     * fails on the first column.
     */
    fun SelectICCharge1111(json:String):List<OnlineDataEntity>{
        var table: Table =
            JSON.parseObject(json, Table::class.java)
        var columnName = table.Table[0]
        var list= ArrayList<OnlineDataEntity>()
        // Loop position i selects column i of the header and of row 2's "Index0" values, so one
        // entity with a single detail is made per column.
        for (i in columnName["ColumnName"]!!.indices){
            val onlineData = OnlineDataEntity()
            var item = OnlineDataEntity.MeterDetail()
            item.Title = columnName["ColumnName"]!![i]
            // Data is set only when the cell is non-null, whereas Title above is assigned directly
            // from the header cell.
            if (table.Table[2]["Index0"]!![i] != null) {
                item.Data = table.Table[2]["Index0"]!![i]
            }
            onlineData.list!!.add(item)
            list.add(onlineData)
        }
        return list
    }

    /**
     * Drops the leading rows and fills one entity per data row from eight named columns; MeterId
     * and GPRSCode are normalised with subZeroAndDot. The "opTime" lookup uses a lowercase first
     * letter, unlike the other names.
     */
    fun SelectReportICCharge(json: String): List<SelectReportICChargeEntity> {
        val table = JSON.parseObject(json, Table::class.java)
        val recordIdIndex = Utils.getIndex(table.Table[0]["ColumnName"]!!, "RecordID")
        val meterIdIndex = Utils.getIndex(table.Table[0]["ColumnName"]!!, "MeterId")
        val opTypeIndex = Utils.getIndex(table.Table[0]["ColumnName"]!!, "OpType")
        val opTimeIndex = Utils.getIndex(table.Table[0]["ColumnName"]!!, "opTime")
        val meterNameIndex = Utils.getIndex(table.Table[0]["ColumnName"]!!, "MeterName")
        val yAndMAndDIndex = Utils.getIndex(table.Table[0]["ColumnName"]!!, "YAndMAndD")
        val meterCodeIndex = Utils.getIndex(table.Table[0]["ColumnName"]!!, "MeterCode")
        val gprsCodeIndex = Utils.getIndex(table.Table[0]["ColumnName"]!!, "GPRSCode")


        table.Table.removeAt(0)
        table.Table.removeAt(0)

        val meterList = ArrayList<SelectReportICChargeEntity>()

        for (i in 0 until table.Table.size ){
            val selectReportICChargeEntity = SelectReportICChargeEntity()
            if (table.Table[i]["Index$i"]!![recordIdIndex] != null) {
                selectReportICChargeEntity.RecordId = table.Table[i]["Index$i"]!![recordIdIndex]
            }
            if (table.Table[i]["Index$i"]!![meterIdIndex] != null) {
                selectReportICChargeEntity.MeterId = subZeroAndDot(table.Table[i]["Index$i"]!![meterIdIndex])
            }
            if (table.Table[i]["Index$i"]!![opTypeIndex] != null) {
                selectReportICChargeEntity.opType = table.Table[i]["Index$i"]!![opTypeIndex]
            }
            if (table.Table[i]["Index$i"]!![opTimeIndex] != null) {
                selectReportICChargeEntity.opTime = table.Table[i]["Index$i"]!![opTimeIndex]
            }
            if (table.Table[i]["Index$i"]!![meterNameIndex] != null) {
                selectReportICChargeEntity.MeterName = table.Table[i]["Index$i"]!![meterNameIndex]
            }
            if (table.Table[i]["Index$i"]!![yAndMAndDIndex] != null) {
                selectReportICChargeEntity.YAndMAndD = table.Table[i]["Index$i"]!![yAndMAndDIndex]
            }
            if (table.Table[i]["Index$i"]!![meterNameIndex] != null) {
                selectReportICChargeEntity.MeterName = table.Table[i]["Index$i"]!![meterNameIndex]
            }
            if (table.Table[i]["Index$i"]!![gprsCodeIndex] != null) {
                selectReportICChargeEntity.GPRSCode = subZeroAndDot(table.Table[i]["Index$i"]!![gprsCodeIndex])
            }
            if (table.Table[i]["Index$i"]!![meterCodeIndex] != null) {
                selectReportICChargeEntity.MeterCode = table.Table[i]["Index$i"]!![meterCodeIndex]
            }

            meterList.add(selectReportICChargeEntity)
        }
        return meterList
    }

    /**
     * Keeps the leading rows, builds each row's Title/Data list and copies five columns. Here only
     * GPRSCode is normalised; MeterId is stored as received.
     */
    fun SelectReportICCharge2222(json: String):
            List<SelectReportICChargeEntity> {
        val table = JSON.parseObject(json, Table::class.java)
        val recordIdIndex = Utils.getIndex(table.Table[0]["ColumnName"]!!, "RecordID")
        val meterNameIndex = Utils.getIndex(table.Table[0]["ColumnName"]!!, "MeterName")
        val meterCodeIndex = Utils.getIndex(table.Table[0]["ColumnName"]!!, "MeterCode")
        val gprsCodeIndex = Utils.getIndex(table.Table[0]["ColumnName"]!!, "GPRSCode")
        val meterIdIndex = Utils.getIndex(table.Table[0]["ColumnName"]!!, "MeterId")


        val meterList = java.util.ArrayList<SelectReportICChargeEntity>()

        // The first two rows hold the column names and are skipped
        for (i in 0 until table.table.size -2){
            val electricMeterEntity = SelectReportICChargeEntity()

            for (j in 0 until table.Table[0]["ColumnName"]!!.size) {
                val meterDetail = SelectReportICChargeEntity.MeterDetail()
                if (table.Table[0]["ColumnName"]!![j] != null) {
                    meterDetail.Title = table.Table[0]["ColumnName"]!![j]
                }
                if (table.Table[i + 2]["Index$i"]!![j] != null) {
                    meterDetail.Data = table.Table[i + 2]["Index$i"]!![j]
                }
                electricMeterEntity.list.add(meterDetail)
            }

            if (table.Table[i + 2]["Index$i"]!![recordIdIndex] != null) {
                electricMeterEntity.RecordId =
                    table.Table[i + 2]["Index$i"]!![recordIdIndex]
            }


            if (table.Table[i + 2]["Index$i"]!![meterNameIndex] != null) {
                electricMeterEntity.MeterName =
                    table.Table[i + 2]["Index$i"]!![meterNameIndex]
            }

            if (table.Table[i + 2]["Index$i"]!![gprsCodeIndex] != null) {
                electricMeterEntity.GPRSCode =
                    subZeroAndDot(table.Table[i + 2]["Index$i"]!![gprsCodeIndex])
            }

            if (table.Table[i + 2]["Index$i"]!![meterCodeIndex] != null) {
                electricMeterEntity.MeterCode =
                    table.Table[i + 2]["Index$i"]!![meterCodeIndex]
            }

            if (table.Table[i + 2]["Index$i"]!![meterIdIndex] != null) {
                electricMeterEntity.MeterId =
                    table.Table[i + 2]["Index$i"]!![meterIdIndex]
            }
            meterList.add(electricMeterEntity)

        }
        return meterList

    }

    /**
     * Reads a single account from the first data row, at position 2 under "Index0". The try block
     * swallows any exception, so a payload with only the two leading rows returns an entity with
     * no fields set instead of failing. The lookups above the try can still throw.
     */
    fun MyAccountinfo(json: String): UserInfoMapEntity {
        val table = JSON.parseObject(json, Table::class.java)
        val displayNameIndex =
            Utils.getIndex(table.Table[0]["ColumnName"]!!, "DisplayName")
        val iDNumIndex = Utils.getIndex(table.Table[0]["ColumnName"]!!, "IDNum")
        val telephoneIndex =
            Utils.getIndex(table.Table[0]["ColumnName"]!!, "Telephone")
        val cellPhoneIndex =
            Utils.getIndex(table.Table[0]["ColumnName"]!!, "CellPhone")
        val alarmColorIndex =
            Utils.getIndex(table.Table[0]["ColumnName"]!!, "AlarmColor")
        val rightColorIndex =
            Utils.getIndex(table.Table[0]["ColumnName"]!!, "RightColor")

        val substationGroupDetailEntity = UserInfoMapEntity()
        try {
            if (table.table.size != 0) {

                // Every read uses the fixed position 2 and key "Index0", so any later data rows
                // are ignored.
                if (table.Table[2]["Index0"]!![displayNameIndex] != null) {
                    substationGroupDetailEntity.DisplayName =
                        table.Table[2]["Index0"]!![displayNameIndex]
                }
                if (table.Table[2]["Index0"]!![iDNumIndex] != null) {
                    substationGroupDetailEntity.IDNum =
                        table.Table[2]["Index0"]!![iDNumIndex]
                }
                if (table.Table[2]["Index0"]!![telephoneIndex] != null) {
                    substationGroupDetailEntity.Telephone =
                        table.Table[2]["Index0"]!![telephoneIndex]
                }
                if (table.Table[2]["Index0"]!![cellPhoneIndex] != null) {
                    substationGroupDetailEntity.CellPhone =
                        table.Table[2]["Index0"]!![cellPhoneIndex]
                }
                if (table.Table[2]["Index0"]!![alarmColorIndex] != null) {
                    substationGroupDetailEntity.AlarmColor =
                        table.Table[2]["Index0"]!![alarmColorIndex]
                }
                if (table.Table[2]["Index0"]!![rightColorIndex] != null) {
                    substationGroupDetailEntity.RightColor =
                        table.Table[2]["Index0"]!![rightColorIndex]
                }

            }


        } catch (e: Exception) {
        }

        return substationGroupDetailEntity
    }

	/***
	 * 地图界面数据解析
	 */
	fun Mapinfo(json: String): List<MapEntity> {
		// Builds map entries. Thirty-one columns are located by name, the two leading rows are
		// dropped, and each data row becomes a MapEntity with null cells left unset. Only MeterID
		// is rewritten, through subZeroAndDot; the coordinates and the other values are kept as
		// received.
		val jsonTable = JSON.parseObject(json, Table::class.java)
		// Temporary holder for the MeterID cell while it is normalised.
		var strKey: String
		val map_list = ArrayList<MapEntity>()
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
		// Header names must match as written here, including "Longtude" and "Def_Str2".
		val LngID = Utils.getIndex(jsonTable.Table[0]["ColumnName"]!!, "Longtude")
		val LatID = Utils.getIndex(jsonTable.Table[0]["ColumnName"]!!, "Latitude")
		val ModelID = Utils.getIndex(jsonTable.Table[0]["ColumnName"]!!, "Def_Str2")
		val CardID = Utils.getIndex(jsonTable.Table[0]["ColumnName"]!!, "IsCard")
		val SailWayID = Utils.getIndex(jsonTable.Table[0]["ColumnName"]!!, "SailWay")

		// Drop the first two rows before reading the data rows
		jsonTable.Table.removeAt(0)
		jsonTable.Table.removeAt(0)

		// With no data rows after the removal, the empty list is returned.
		if (jsonTable.Table.size != 0) {
			for (i in jsonTable.Table.indices) {
				val entity = MapEntity()
				// 状态
				if (jsonTable.Table[i]["Index$i"]!![stateID] != null) {
					entity.State = jsonTable.Table[i]["Index$i"]!![stateID]
				}
				// 在线时间
				if (jsonTable.Table[i]["Index$i"]!![onlineID] != null) {
					entity.OnlineMinutes = jsonTable.Table[i]["Index$i"]!![onlineID]
				}
				// Param
				if (jsonTable.Table[i]["Index$i"]!![ParamID] != null) {
					entity.Param = jsonTable.Table[i]["Index$i"]!![ParamID]
				}
				// 表编号
				if (jsonTable.Table[i]["Index$i"]!![MeterID] != null) {
					strKey = jsonTable.Table[i]["Index$i"]!![MeterID]
					strKey = subZeroAndDot(strKey)
					entity.MeterID = strKey
				}
				// 集中器ID
				if (jsonTable.Table[i]["Index$i"]!![GPRSID] != null) {
					entity.GPRSID = jsonTable.Table[i]["Index$i"]!![GPRSID]
				}
				// 集中器名
				if (jsonTable.Table[i]["Index$i"]!![GPRSNameID] != null) {
					entity.GPRSName = jsonTable.Table[i]["Index$i"]!![GPRSNameID]
				}
				// 表名
				if (jsonTable.Table[i]["Index$i"]!![MeterNameID] != null) {
					entity.MeterName = jsonTable.Table[i]["Index$i"]!![MeterNameID]
				}
				// 协议
				if (jsonTable.Table[i]["Index$i"]!![ProtocolID] != null) {
					entity.Protocol = jsonTable.Table[i]["Index$i"]!![ProtocolID]
				}
				// 规格
				if (jsonTable.Table[i]["Index$i"]!![SpecID] != null) {
					entity.Spec = jsonTable.Table[i]["Index$i"]!![SpecID]
				}
				// 时间
				if (jsonTable.Table[i]["Index$i"]!![timeID] != null) {
					entity.CreateDate = jsonTable.Table[i]["Index$i"]!![timeID]
				}
				// GTotal
				if (jsonTable.Table[i]["Index$i"]!![GTotalID] != null) {
					entity.GTotal = jsonTable.Table[i]["Index$i"]!![GTotalID]
				}
				// BTotal
				if (jsonTable.Table[i]["Index$i"]!![BTotalID] != null) {
					entity.BTotal = jsonTable.Table[i]["Index$i"]!![BTotalID]
				}
				// GFlow
				if (jsonTable.Table[i]["Index$i"]!![GFlowID] != null) {
					entity.GFlow = jsonTable.Table[i]["Index$i"]!![GFlowID]
				}
				// BFlow
				if (jsonTable.Table[i]["Index$i"]!![BFlowID] != null) {
					entity.BFlow = jsonTable.Table[i]["Index$i"]!![BFlowID]
				}
				// 温度
				if (jsonTable.Table[i]["Index$i"]!![TID] != null) {
					entity.T = jsonTable.Table[i]["Index$i"]!![TID]
				}
				// 压力
				if (jsonTable.Table[i]["Index$i"]!![PaID] != null) {
					entity.Pa = jsonTable.Table[i]["Index$i"]!![PaID]
				}
				// 剩余气量
				if (jsonTable.Table[i]["Index$i"]!![RemainGasID] != null) {
					entity.RemainGas = jsonTable.Table[i]["Index$i"]!![RemainGasID]
				}
				// 剩余金额
				if (jsonTable.Table[i]["Index$i"]!![RemainMoneyID] != null) {
					entity.RemainMoney = jsonTable.Table[i]["Index$i"]!![RemainMoneyID]
				}
				// 总气量
				if (jsonTable.Table[i]["Index$i"]!![TotalGasID] != null) {
					entity.TotalGas = jsonTable.Table[i]["Index$i"]!![TotalGasID]
				}
				// 购气金额
				if (jsonTable.Table[i]["Index$i"]!![TotalBuyMoneyID] != null) {
					entity.TotalBuyMoney = jsonTable.Table[i]["Index$i"]!![TotalBuyMoneyID]
				}
				// OrgName
				if (jsonTable.Table[i]["Index$i"]!![OrgNameID] != null) {
					entity.OrgName = jsonTable.Table[i]["Index$i"]!![OrgNameID]
				}
				// AreaName
				if (jsonTable.Table[i]["Index$i"]!![AreaNameID] != null) {
					entity.AreaName = jsonTable.Table[i]["Index$i"]!![AreaNameID]
				}
				// Latitude
				if (jsonTable.Table[i]["Index$i"]!![LatID] != null) {
					entity.Latitude = jsonTable.Table[i]["Index$i"]!![LatID]
				}
				// Longtude
				if (jsonTable.Table[i]["Index$i"]!![LngID] != null) {
					entity.Longtude = jsonTable.Table[i]["Index$i"]!![LngID]
				}
				// Def_Str2
				if (jsonTable.Table[i]["Index$i"]!![ModelID] != null) {
					entity.Def_Str2 = jsonTable.Table[i]["Index$i"]!![ModelID]
				}
				// IsCard
				if (jsonTable.Table[i]["Index$i"]!![CardID] != null) {
					entity.IsCard = jsonTable.Table[i]["Index$i"]!![CardID]
				}
				// SailWay
				if (jsonTable.Table[i]["Index$i"]!![SailWayID] != null) {
					entity.SailWay = jsonTable.Table[i]["Index$i"]!![SailWayID]
				}
				map_list.add(entity)

			}
		}
		return map_list

	}

    /**
     * Reads the map view settings. LNG, LAT and MapLevel are located by name, the leading rows are
     * removed, and every data row is then scanned into one entity.
     */
    fun getLocation(json: String): LocationEntity {
        val jsonObject = JSON.parseObject(json, Table::class.java)
        // This stays a freshly created entity unless at least one data row exists, in which case
        // it is replaced by the filled one.
        var locationEntity = LocationEntity()
        // one entity collects the values of all rows; later non-null cells overwrite earlier ones
        var entity = LocationEntity()
        //判断LNG的 Index 在哪列
        var indexlng = Utils.getIndex(jsonObject.Table[0]["ColumnName"]!!, "LNG")
        //判断LAT的 Index 在哪列
        var indexlat = Utils.getIndex(jsonObject.Table[0]["ColumnName"]!!, "LAT")
        //判断MapLevel的 Index 在哪列
        var indexlevel = Utils.getIndex(jsonObject.Table[0]["ColumnName"]!!, "MapLevel")
        //删除列名
        jsonObject.Table.removeAt(0)
        //删除测站列
        jsonObject.Table.removeAt(0)
        // The emptiness test runs after the removals, so it checks for data rows only.
        if (jsonObject.table.isNotEmpty()) {
            for ((i, item) in jsonObject.Table.withIndex()) {
                if (item["Index$i"]!![indexlng] != null) {
                    entity.LNG = item["Index$i"]!![indexlng]
                }
                if (item["Index$i"]!![indexlat] != null) {
                    entity.LAT = item["Index$i"]!![indexlat]
                }

                if (item["Index$i"]!![indexlevel] != null) {
                    entity.MapLevel = item["Index$i"]!![indexlevel]
                }
            }
            locationEntity = entity
        }
        return locationEntity
    }


    //实时系统日志
    fun getSystem(json: String): List<SystemInfoEntity> {
        // Turns system log rows into entities with LogID, CreateTime, UserName, DisplayName and
        // CreateIP after dropping the two leading rows; an empty table gives an empty list.
        val jsonObject = JSON.parseObject(json, Table::class.java)
        //获取系统实时
        //判断LogID的 Index 在哪列
        var indexLogID = Utils.getIndex(jsonObject.Table[0]["ColumnName"]!!, "LogID")
        //判断CreateTime的 Index 在哪列
        var indexCreate = Utils.getIndex(jsonObject.Table[0]["ColumnName"]!!, "CreateTime")
        //判断UserName的 Index 在哪列
        var indexUser = Utils.getIndex(jsonObject.Table[0]["ColumnName"]!!, "UserName")
        //判断DisplayName的 Index 在哪列
        var indexDisplay = Utils.getIndex(jsonObject.Table[0]["ColumnName"]!!, "DisplayName")
        //判断CreateIP的 Index 在哪列
        var indexIp = Utils.getIndex(jsonObject.Table[0]["ColumnName"]!!, "CreateIP")
        // 删除列名
        jsonObject.Table.removeAt(0)
        //删除测站
        jsonObject.Table.removeAt(0)
        var list = mutableListOf<SystemInfoEntity>()
        if (jsonObject.table.isNotEmpty()) {
            for ((i, item) in jsonObject.Table.withIndex()) {
                var entity = SystemInfoEntity()
                if (item["Index$i"]!![indexLogID] != null) {
                    entity.LogID = item["Index$i"]!![indexLogID]
                }
                if (item["Index$i"]!![indexCreate] != null) {
                    entity.CreateTime = item["Index$i"]!![indexCreate]
                }
                if (item["Index$i"]!![indexUser] != null) {
                    entity.UserName = item["Index$i"]!![indexUser]
                }
                if (item["Index$i"]!![indexDisplay] != null) {
                    entity.DisplayName = item["Index$i"]!![indexDisplay]
                }
                if (item["Index$i"]!![indexIp] != null) {
                    entity.CreateIP = item["Index$i"]!![indexIp]
                }
                list.add(entity)
            }
        }
        return list
    }

    //系统查询
    fun getSystem2222(json: String): List<SystemInfoEntity> {
        // Reads the system query result without removing the leading rows. Every column becomes a
        // Title/Data pair, and the columns found by their display titles fill system, UserName,
        // CreateIP, CreateTime, sumType and TextColor.
        val jsonObject = JSON.parseObject(json, Table::class.java)
        val indexSystem = Utils.getIndex(jsonObject.Table[0]["ColumnName"]!!, "系统")
        val indexUser = Utils.getIndex(jsonObject.Table[0]["ColumnName"]!!, "姓名")
        val indexIp = Utils.getIndex(jsonObject.Table[0]["ColumnName"]!!, "IP")
        val indexTime = Utils.getIndex(jsonObject.Table[0]["ColumnName"]!!, "时间")
        val indexPerate = Utils.getIndex(jsonObject.Table[0]["ColumnName"]!!, "操作")
        val indexColor = Utils.getIndex(jsonObject.Table[0]["ColumnName"]!!, "TextColor")
        var list = mutableListOf<SystemInfoEntity>()
        // size - 2 is the data-row count; row i is read at position i + 2 under "Index$i".
        for (i in 0 until (jsonObject.table.size) - 2) {
            var entity = SystemInfoEntity()
            for (index in jsonObject.Table[0]["ColumnName"]!!.indices) {
                var mData = SystemInfoEntity.MeterDetail()
                if (jsonObject.Table[0]["ColumnName"]!![index] != null) {
                    mData.Title = jsonObject.Table[0]["ColumnName"]!![index]
                }
                if (jsonObject.Table[i + 2]["Index$i"]!![index] != null) {
                    mData.Data = jsonObject.Table[i + 2]["Index$i"]!![index]
                }

                entity.list.add(mData)
            }
            if (jsonObject.Table[i + 2]["Index$i"]!![indexUser] != null) {
                entity.UserName = jsonObject.Table[i + 2]["Index$i"]!![indexUser]
            }
            if (jsonObject.Table[i + 2]["Index$i"]!![indexIp] != null) {
                entity.CreateIP = jsonObject.Table[i + 2]["Index$i"]!![indexIp]
            }
            if (jsonObject.Table[i + 2]["Index$i"]!![indexTime] != null) {
                entity.CreateTime = jsonObject.Table[i + 2]["Index$i"]!![indexTime]
            }
            if (jsonObject.Table[i + 2]["Index$i"]!![indexSystem] != null) {
                entity.system = jsonObject.Table[i + 2]["Index$i"]!![indexSystem]
            }
            if (jsonObject.Table[i + 2]["Index$i"]!![indexColor] != null) {
                entity.TextColor = jsonObject.Table[i + 2]["Index$i"]!![indexColor]
            }
            if (jsonObject.Table[i + 2]["Index$i"]!![indexPerate] != null) {
                entity.sumType = jsonObject.Table[i + 2]["Index$i"]!![indexPerate]
            }
            list.add(entity)
        }
        return list
    }

    /**
     * Reads ID, CreateDate, F and H for each data row after dropping the leading rows. withIndex
     * supplies i, which matches the "Index$i" key only because the removal comes first.
     */
    fun Meterinfo(json: String): List<OnlineDataEntity> {
        var mData = mutableListOf<OnlineDataEntity>()
        val jsonObject = JSON.parseObject(json, Table::class.java)
        //判断ID的 Index 在哪列
        var indexID = Utils.getIndex(jsonObject.Table[0]["ColumnName"]!!, "ID")
        //判断CreateDate的 Index 在哪列
        var indexCreate = Utils.getIndex(jsonObject.Table[0]["ColumnName"]!!, "CreateDate")
        //判断F的 Index 在哪列
        var indexF = Utils.getIndex(jsonObject.Table[0]["ColumnName"]!!, "F")
        //判断H的 Index 在哪列
        var indexH = Utils.getIndex(jsonObject.Table[0]["ColumnName"]!!, "H")
        // 删除列名
        jsonObject.Table.removeAt(0)
        //删除测站
        jsonObject.Table.removeAt(0)
        for ((i, item) in jsonObject.Table.withIndex()) {
            var entity = OnlineDataEntity()
            if (item["Index$i"]!![indexID] != null) {
                entity.ID = item["Index$i"]!![indexID]
            }
            if (item["Index$i"]!![indexCreate] != null) {
                entity.CreateDate = item["Index$i"]!![indexCreate]
            }
            if (item["Index$i"]!![indexF] != null) {
                entity.F = item["Index$i"]!![indexF]
            }
            if (item["Index$i"]!![indexH] != null) {
                entity.H = item["Index$i"]!![indexH]
            }
            mData.add(entity)
        }
        return mData
    }

    // Table[0] holds the column names under "ColumnName"; row i is stored under "Index$i" at Table[i + 2].
    fun Realtime(json: String): List<MeterDetailEntity> {
        // Builds real-time detail entities. Each data row keeps its full Title/Data list, and
        // totals, flows, temperature, pressure, time, Header and TextColor are also copied into
        // fields. A column titled "alarmcolor" sets the entity's Color.
        val table = JSON.parseObject(json, Table::class.java)
        val index = Utils.getIndex(table.Table[0]["ColumnName"]!!, "标况累计量(方)")
        val index1 = Utils.getIndex(table.Table[0]["ColumnName"]!!, "工况累计量(方)")
        var index2 = Utils.getIndex(table.Table[0]["ColumnName"]!!, "标况流量(方/小时)")
        var index3 = Utils.getIndex(table.Table[0]["ColumnName"]!!, "工况流量(方/小时)")
        // When the flow lookup gives 0, the second title for the same field is tried, so tables
        // using that alternative column still fill bflow and gflow.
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
        // size counts data rows only; the leading rows at positions 0 and 1 are never removed in
        // this method.
        val size: Int = table.getTable().size - 2
        for (i in 0 until size) {
            val detailEntity = MeterDetailEntity()

            for (i1 in table.Table[0]["ColumnName"]!!.indices) {
                val meterDetail = MeterDetailEntity.MeterDetail()
                if (table.Table[0]["ColumnName"]!![i1] != null) {
                    meterDetail.Title = table.Table[0]["ColumnName"]!![i1]
                }
                if (table.Table[i + 2]["Index$i"]!![i1] != null) {
                    meterDetail.Data = table.Table[i + 2]["Index$i"]!![i1]
                }
                if (table.Table[0]["ColumnName"]!![i1] != null) {
                    // The comparison is exact, so only a column titled exactly "alarmcolor" sets
                    // Color, and its cell is copied even when null.
                    if (table.Table[0]["ColumnName"]!![i1] == "alarmcolor") {
                        detailEntity.Color = table.Table[i + 2]["Index$i"]!![i1]
                    }
                }
                detailEntity.list.add(meterDetail)
            }
            // index feeds btotal and index1 feeds gtotal; unlike the flows, these have no fallback
            // title.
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
            // Temperature and pressure are skipped when their lookup gives 0, so the cell at
            // position 0 is never used for t or pa.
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
                detailEntity.Header = (table.Table[i + 2]["Index$i"]!![index7])
            }
            if (table.Table[i + 2]["Index$i"]!![index8] != null) {
                detailEntity.TextColor = (table.Table[i + 2]["Index$i"]!![index8])
            }
            list.add(detailEntity)
        }


        return list
    }

    /**
     * Reads the same alarm fields as AlarmRecord, but from the fastjson table alone and with the
     * leading rows kept. Each row gets a full Title/Data list, and ID comes from the "ID" column
     * rather than "MeterId".
     */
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
        val size: Int = table.getTable().size - 2
        for (i in 0 until size) {
            val meterEntity = AlarmRecordEntity()
            for (i1 in table.Table[0]["ColumnName"]!!.indices) {
                val alarmDetail = AlarmRecordEntity.MeterDetail()
                if (table.Table[0]["ColumnName"]!![i1] != null) {
                    alarmDetail.Title = table.Table[0]["ColumnName"]!![i1]
                }
                if (table.Table[i + 2]["Index$i"]!![i1] != null) {
                    alarmDetail.Data = table.Table[i + 2]["Index$i"]!![i1]
                }
                meterEntity.list.add(alarmDetail)
            }
            if (table.Table[i + 2]["Index$i"]!![index] != null) {
                meterEntity.ID = table.Table[i + 2]["Index$i"]!![index]
            }
            if (table.Table[i + 2]["Index$i"]!![index1] != null) {
                meterEntity.CreateDate = table.Table[i + 2]["Index$i"]!![index1]
            }
            if (table.Table[i + 2]["Index$i"]!![index2] != null) {
                meterEntity.AreaName = table.Table[i + 2]["Index$i"]!![index2]
            }
            if (table.Table[i + 2]["Index$i"]!![index3] != null) {
                meterEntity.GPRSName = table.Table[i + 2]["Index$i"]!![index3]
            }
            if (table.Table[i + 2]["Index$i"]!![index4] != null) {
                meterEntity.TextColor = table.Table[i + 2]["Index$i"]!![index4]
            }
            if (table.Table[i + 2]["Index$i"]!![index5] != null) {
                meterEntity.MeterName = table.Table[i + 2]["Index$i"]!![index5]
            }
            if (table.Table[i + 2]["Index$i"]!![index6] != null) {
                meterEntity.MeterId = table.Table[i + 2]["Index$i"]!![index6]
            }
            list.add(meterEntity)
        }


        return list
    }

    // Parsers that turn JSON table payloads into lists of meter entities:
    // realtime data, realtime titles, online data and the meter table.
    //实时数据

    fun Realtime2(json: String): List<MeterDetailEntity> {
        // A reverse-order variant of Realtime: rows are walked from the last one down to position
        // 2, so the output lists data rows last to first. The -1 defaults are replaced by the
        // lookups below before any use.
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
        // Same fallback as Realtime: a 0 from a flow lookup switches to the alternative title.
        if (bflow == 0) {
            bflow = Utils.getIndex(jsonObject.Table[0]["ColumnName"]!!, "标况用气量(方)")
        }
        if (gflow == 0) {
            gflow = Utils.getIndex(jsonObject.Table[0]["ColumnName"]!!, "工况用气量(方)")
        }
        temp = Utils.getIndex(jsonObject.Table[0]["ColumnName"]!!, "温度(℃)")
        pa = Utils.getIndex(jsonObject.Table[0]["ColumnName"]!!, "压力(kPa)")
        createdate = Utils.getIndex(jsonObject.Table[0]["ColumnName"]!!, "采集时间")
        val list = ArrayList<MeterDetailEntity>()

        // With 4 rows, i = 3 reads key "Index1" and then i = 2 reads "Index0"; p always equals i -
        // 2.
        for (i in jsonObject.getTable().size - 1 downTo 2) { //i=Table的next循环

            var p = i - 2 //i的index
            var super1 = MeterDetailEntity() //MeterDetailEntity

            for (j in 0 until jsonObject.Table[0]["ColumnName"]!!.size) {//j = 每列的index

                var super2 = MeterDetailEntity.MeterDetail()
                //列数据（标题）
                if (jsonObject.Table[0]["ColumnName"]!!.get(j) != null
                ) {
                    super2.Title = jsonObject.Table[0]["ColumnName"]!!.get(j)
                }
                //列数据（内容）
                if (jsonObject.Table[i]["Index$p"]!!.get(j) != null
                ) {
                    super2.Data = jsonObject.Table[i]["Index$p"]!!.get(j)

                }
                //颜色
                if (jsonObject.Table[0]["ColumnName"]!![j] != null) {
                    if (jsonObject.Table[0]["ColumnName"]!![j] == "alarmcolor") {
                        super1.Color = jsonObject.Table[i]["Index$p"]!![j]

                    }
                }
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
            // As in Realtime, a lookup result of 0 means the temperature and pressure fields are
            // left unset.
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
        // Produces the same per-column Title/Data pairs as the detail parsers, but stores them in
        // titlelist and sets no named fields; the leading rows stay, and row i is read at i + 2.
        val jsonObject =
            JSON.parseObject(json, Table::class.java)
        val list = ArrayList<MeterDetailEntity>()
        for (i in 0 until jsonObject.table.size - 2) { //i=Table的next循环
            var super1 = MeterDetailEntity() //MeterDetailEntity
            for (j in 0 until jsonObject.Table[0]["ColumnName"]!!.size) {//j = 每列的index
                val super2 = MeterDetailEntity.MeterDetail() //MeterDetail
                //列数据（标题）

                if (jsonObject.Table[0]["ColumnName"]!!.get(j) != null
                ) {
                    super2.Title = jsonObject.Table[0]["ColumnName"]!!.get(j)
                }
                //列数据（内容）

                if (jsonObject.table.get(i + 2)["Index$i"]!!.get(j) != null
                ) {
                    super2.Data = jsonObject.table.get(i + 2)["Index$i"]!!.get(j)
                }
                super1.titlelist.add(super2)
            }
            list.add(super1)
        }
        return list
    }


    //在线数据

    fun Realtime11111(json: String): List<OnlineDataEntity> {
        // Builds OnlineDataEntity rows whose list holds one Title/Data pair per column and sets no
        // named fields; row i is read at position i + 2 under "Index<i>".
        val jsonObject =
            JSON.parseObject(json, Table::class.java)
        val list = ArrayList<OnlineDataEntity>()
        for (i in 0 until jsonObject.table.size - 2) { //i=Table的next循环
            var super1 = OnlineDataEntity() //OnlineDataEntity
            for (j in 0 until jsonObject.Table[0]["ColumnName"]!!.size) {//j = 每列的index
                val super2 = OnlineDataEntity.MeterDetail() //MeterDetail
                //列数据（标题）

                if (jsonObject.Table[0]["ColumnName"]!!.get(j) != null
                ) {
                    super2.Title = jsonObject.Table[0]["ColumnName"]!!.get(j)
                }
                //列数据（内容）

                if (jsonObject.table.get(i + 2)["Index$i"]!!.get(j) != null
                ) {
                    super2.Data = jsonObject.table.get(i + 2)["Index$i"]!!.get(j)
                }
                super1.list.add(super2)
            }
            list.add(super1)
        }
        return list
    }


    //获取表格

    fun MyTable(json: String): List<MyTableEntity> {
        // Reads meter table rows after dropping the leading rows. Six columns are copied, with
        // SailWay stored in SaleWay and MeterID normalised.
        val jsonObject = JSON.parseObject(json, Table::class.java)
        val list = ArrayList<MyTableEntity>()

        //取得每列的索引
        val areaIndex = Utils.getIndex(jsonObject.table[0]["ColumnName"]!!, "AreaName")
        val gprsIndex = Utils.getIndex(jsonObject.Table[0]["ColumnName"]!!, "GPRSName")
        val meterIDIndex = Utils.getIndex(jsonObject.Table[0]["ColumnName"]!!, "MeterID")
        val meterNameIndex = Utils.getIndex(jsonObject.Table[0]["ColumnName"]!!, "MeterName")
        val meterSpecIndex = Utils.getIndex(jsonObject.Table[0]["ColumnName"]!!, "MeterSpec")
        val saleWayIndex = Utils.getIndex(jsonObject.Table[0]["ColumnName"]!!, "SailWay")

        //删除字段名称和类型
        jsonObject.table.removeAt(0)
        jsonObject.table.removeAt(0)
        // The lowercase table list is iterated after its first two entries are removed, so i
        // matches the "Index$i" key.
        for (i in jsonObject.table.indices) {
            val myTable = MyTableEntity()
            //取对应列的数据    区域
            if (jsonObject.table[i]["Index$i"]!![areaIndex] != null) {
                myTable.AreaName =
                    jsonObject.table[i]["Index$i"]!![areaIndex]
            }
            //取对应列的数据    网关名称
            if (jsonObject.table[i]["Index$i"]!![gprsIndex] != null) {
                myTable.GPRSName =
                    jsonObject.table[i]["Index$i"]!![gprsIndex]
            }
            //取对应列的数据    表编号
            if (jsonObject.table[i]["Index$i"]!![meterIDIndex] != null) {
                // MeterID is normalised, so "88.10" becomes "88.1".
                myTable.MeterID =
                    subZeroAndDot(jsonObject.table[i]["Index$i"]!![meterIDIndex]!!)
            }
            //取对应列的数据    表名称
            if (jsonObject.table[i]["Index$i"]!![meterNameIndex] != null) {
                myTable.MeterName =
                    jsonObject.table[i]["Index$i"]!![meterNameIndex]
            }
            //取对应列的数据    表规格
            if (jsonObject.table[i]["Index$i"]!![meterSpecIndex] != null) {
                myTable.MeterSpec =
                    jsonObject.table[i]["Index$i"]!![meterSpecIndex]
            }
            //取对应列的数据    用途
            if (jsonObject.table[i]["Index$i"]!![saleWayIndex] != null) {
                myTable.SaleWay =
                    jsonObject.table[i]["Index$i"]!![saleWayIndex]
            }
            list.add(myTable)
        }
        return list
    }

    /**
     * Returns MeterID (normalised), MeterName and Nameplate for each data row after the two
     * leading rows are dropped.
     */
    fun MeterByAreaGprs(json: String): List<MeterFilterEntity> {
        val tableTool = JSON.parseObject(json, Table::class.java)
        val selectGprsIdList: MutableList<MeterFilterEntity> = ArrayList()
        val MeterID = Utils.getIndex(tableTool.Table[0]["ColumnName"]!!, "MeterID")
        val MeterName = Utils.getIndex(tableTool.Table[0]["ColumnName"]!!, "MeterName")
        val Nameplate = Utils.getIndex(tableTool.Table[0]["ColumnName"]!!, "Nameplate")
        tableTool.Table.removeAt(0)
        tableTool.Table.removeAt(0)
        for (i in tableTool.Table.indices) {
            val selectGPRSEntity = MeterFilterEntity()
            if (tableTool.Table[i]["Index$i"]!![MeterID] != null) {
                selectGPRSEntity.MeterID = subZeroAndDot(tableTool.Table[i]["Index$i"]!![MeterID]!!)
            }
            if (tableTool.Table[i]["Index$i"]!![MeterName] != null) {
                selectGPRSEntity.MeterName = tableTool.Table[i]["Index$i"]!![MeterName]
            }
            if (tableTool.Table[i]["Index$i"]!![Nameplate] != null) {
                selectGPRSEntity.Nameplate = tableTool.Table[i]["Index$i"]!![Nameplate]
            }
            selectGprsIdList.add(selectGPRSEntity)
        }
        return selectGprsIdList
    }
    /**
     * Reads GPRS filter options after dropping the leading rows; the "GPRSID" column is stored in
     * GPRSCode.
     */
    fun getGprs(json: String): List<GPRSFilterEntity> {
        val tableTool = JSON.parseObject(json, Table::class.java)
        val selectGprsIdList: MutableList<GPRSFilterEntity> = ArrayList()
        val GPRSID = Utils.getIndex(tableTool.Table[0]["ColumnName"]!!, "GPRSID")
        val GPRSName = Utils.getIndex(tableTool.Table[0]["ColumnName"]!!, "GPRSName")
        //去除第1,2条数据
        tableTool.Table.removeAt(0)
        tableTool.Table.removeAt(0)
        for (i in tableTool.Table.indices) {
            val selectGPRSEntity = GPRSFilterEntity()
            if (tableTool.Table[i]["Index$i"]!![GPRSID] != null) {
                selectGPRSEntity.GPRSCode = tableTool.Table[i]["Index$i"]!![GPRSID]
            }
            if (tableTool.Table[i]["Index$i"]!![GPRSName] != null) {
                selectGPRSEntity.GPRSName = tableTool.Table[i]["Index$i"]!![GPRSName]
            }
            selectGprsIdList.add(selectGPRSEntity)
        }
        return selectGprsIdList
    }
    /**
     * Reads customer rows with UserName, Mobile, UserNo, UserID and AreaName after dropping the
     * two leading rows; null cells leave fields unset.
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
                customerInfoEntity.UserName = tableTool.Table[i]["Index$i"]!![UserName]
            }
            if (tableTool.Table[i]["Index$i"]!![Mobile] != null) {
                customerInfoEntity.Mobile = tableTool.Table[i]["Index$i"]!![Mobile]
            }
            if (tableTool.Table[i]["Index$i"]!![UserNo] != null) {
                customerInfoEntity.UserNo = tableTool.Table[i]["Index$i"]!![UserNo]
            }
            if (tableTool.Table[i]["Index$i"]!![UserID] != null) {
                customerInfoEntity.UserID = tableTool.Table[i]["Index$i"]!![UserID]
            }
            if (tableTool.Table[i]["Index$i"]!![AreaName] != null) {
                customerInfoEntity.AreaName = tableTool.Table[i]["Index$i"]!![AreaName]
            }
            customerInfoEntityList.add(customerInfoEntity)
        }
        return customerInfoEntityList
    }
    /**
     * Keeps the leading rows and gives each customer row a full Title/Data list; only UserID is
     * also set as a field.
     */
    fun getCusTomer2222(json: String): List<CustomerInfoEntity> {
        val tableTool = JSON.parseObject(json, Table::class.java)
        val customerInfoEntityList: MutableList<CustomerInfoEntity> = ArrayList()
        val UserID = Utils.getIndex(tableTool.Table[0]["ColumnName"]!!, "UserID")

        // 0 1为标题
        val length = tableTool.table.size - 2
        for (i in 0 until length) {
            val customerInfoEntity = CustomerInfoEntity()
            for (m in tableTool.Table[0]["ColumnName"]!!.indices) {
                val meter_detail = CustomerInfoEntity.MeterDetail()
                if (tableTool.Table[0]["ColumnName"]!![m] != null) {
                    meter_detail.Title = tableTool.Table[0]["ColumnName"]!![m]
                }
                if (tableTool.Table[i + 2]["Index$i"]!![m] != null) {
                    meter_detail.Data = tableTool.Table[i + 2]["Index$i"]!![m]
                }
                customerInfoEntity.list.add(meter_detail)
            }
            if (tableTool.Table[i + 2]["Index$i"]!![UserID] != null) {
                customerInfoEntity.UserID = tableTool.Table[i + 2]["Index$i"]!![UserID]
            }
            customerInfoEntityList.add(customerInfoEntity)
        }
        return customerInfoEntityList
    }
    /**
     * Reads two columns per data row: the "UserName" column is stored as OrgCode and "UserTel" as
     * OrgName.
     */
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
                orgBean.OrgCode = tableTool.Table[i]["Index$i"]!![UserName]
            }
            if (tableTool.Table[i]["Index$i"]!![UserTel] != null) {
                orgBean.OrgName = tableTool.Table[i]["Index$i"]!![UserTel]
            }
            orgBeanList.add(orgBean)
        }
        return orgBeanList
    }
    /**
     * Uses the same columns and mapping as getOrgNameOrCode, "UserName" to OrgCode and "UserTel"
     * to OrgName, under the local names CardName and CardNo.
     */
    fun getCard(json: String): List<OrgBean> {
        val tableTool = JSON.parseObject(json, Table::class.java)
        val orgBeanList: MutableList<OrgBean> = ArrayList()
        val CardName = Utils.getIndex(tableTool.Table[0]["ColumnName"]!!, "UserName")
        val CardNo = Utils.getIndex(tableTool.Table[0]["ColumnName"]!!, "UserTel")
        //Index0是标题,Index1是枚举顺序分割线
        tableTool.Table.removeAt(0)
        tableTool.Table.removeAt(0)
        for (i in tableTool.Table.indices) {
            val orgBean = OrgBean()
            if (tableTool.Table[i]["Index$i"]!![CardName] != null) {
                orgBean.OrgCode = tableTool.Table[i]["Index$i"]!![CardName]
            }
            if (tableTool.Table[i]["Index$i"]!![CardNo] != null) {
                orgBean.OrgName = tableTool.Table[i]["Index$i"]!![CardNo]
            }
            orgBeanList.add(orgBean)
        }
        return orgBeanList
    }

    /**
     * 获取信息
     *
     * @return 解析后 的 数据
     */
    fun getMessageInfo(json: String): List<MessageInfoBean> {
        // Reads message rows. Eleven columns are located by name, the two leading rows are
        // removed, and each data row becomes one bean, with null cells left unset.
        val result = JSON.parseObject(
            json,
            Table::class.java
        )

        val indexId: Int
        val indexContent: Int
        val indexUrl: Int
        val indexDate: Int
        val indexPayType: Int
        val indexAlarmId: Int
        val indexPayWay: Int
        val indexPayMoney: Int
        val indexPayMeter: Int
        val indexPayResult: Int
        val indexPayRemark: Int
        indexId = Utils.getIndex(result.Table.get(0).get("ColumnName")!!, "InfoID")
        indexContent = Utils.getIndex(result.Table.get(0).get("ColumnName")!!, "InfoContent")
        indexUrl = Utils.getIndex(result.Table.get(0).get("ColumnName")!!, "InfoUrl")
        indexDate = Utils.getIndex(result.Table.get(0).get("ColumnName")!!, "InfoDate")
        indexPayType = Utils.getIndex(result.Table.get(0).get("ColumnName")!!, "InfoPayType")
        indexAlarmId = Utils.getIndex(result.Table.get(0).get("ColumnName")!!, "AlarmID")
        indexPayWay = Utils.getIndex(result.Table.get(0).get("ColumnName")!!, "PayWay")
        indexPayMoney = Utils.getIndex(result.Table.get(0).get("ColumnName")!!, "PayMoney")
        indexPayMeter = Utils.getIndex(result.Table.get(0).get("ColumnName")!!, "PayMeter")
        indexPayResult = Utils.getIndex(result.Table.get(0).get("ColumnName")!!, "PayResult")
        indexPayRemark = Utils.getIndex(result.Table.get(0).get("ColumnName")!!, "PayRemark")

        //  移除 前两个
        result.Table.removeAt(0)
        result.Table.removeAt(0)
        val list: MutableList<MessageInfoBean> = ArrayList()
        for (i in result.Table.indices) {

            val bean = MessageInfoBean()
            if (result.Table.get(i).get("Index$i")!![indexId] != null) bean.InfoID =
                result.Table.get(i).get("Index$i")!![indexId]

            if (result.Table.get(i).get("Index$i")!![indexUrl] != null) bean.InfoUrl =
                result.Table.get(i).get("Index$i")!![indexUrl]

            if (result.Table.get(i).get("Index$i")!![indexContent] != null) bean.InfoContent =
                result.Table.get(i).get("Index$i")!![indexContent]

            if (result.Table.get(i).get("Index$i")!![indexDate] != null) bean.InfoDate =
                result.Table.get(i).get("Index$i")!![indexDate]

            if (result.Table.get(i).get("Index$i")!![indexPayType] != null) bean.InfoPayType =
                result.Table.get(i).get("Index$i")!![indexPayType]

            if (result.Table.get(i).get("Index$i")!![indexAlarmId] != null) bean.AlarmID =
                result.Table.get(i).get("Index$i")!![indexAlarmId]

            if (result.Table.get(i).get("Index$i")!![indexPayWay] != null) bean.PayWay =
                result.Table.get(i).get("Index$i")!![indexPayWay]

            if (result.Table.get(i).get("Index$i")!![indexPayMoney] != null) bean.PayMoney =
                result.Table.get(i).get("Index$i")!![indexPayMoney]

            if (result.Table.get(i).get("Index$i")!![indexPayMeter] != null) bean.PayMeter =
                result.Table.get(i).get("Index$i")!![indexPayMeter]

            if (result.Table.get(i).get("Index$i")!![indexPayResult] != null) bean.PayResult =
                result.Table.get(i).get("Index$i")!![indexPayResult]

            if (result.Table.get(i).get("Index$i")!![indexPayRemark] != null) bean.PayRemark =
                result.Table.get(i).get("Index$i")!![indexPayRemark]
            list.add(bean)
        }
        return list
    }

    /**
     * 获取仪表数据
     */
    fun getOnlineDataInfo(json: String): List<OnlineDataEntity?> {
        // Builds one entity per data row whose list pairs each cell with the column name at the
        // same position. The header row is held in titles before the removals so it stays
        // readable. The result never contains null, despite its nullable element type.
        val result =
            JSON.parseObject(json, Table::class.java)
        val titles = result.Table.get(0)

        val list: MutableList<OnlineDataEntity?> = ArrayList()
        //  移除 前两个

        result.Table.removeAt(0)
        result.Table.removeAt(0)
        for (k in result.Table.indices) {
            val entity = OnlineDataEntity()
            // The loop is bounded by the row's own cell count, not the header's, so a row longer
            // than the header fails on its extra cell.
            for (t in result.Table.get(k).get("Index$k")!!.indices)
                run {
                    val detail: OnlineDataEntity.MeterDetail = OnlineDataEntity.MeterDetail()

                    detail.Title = titles.get("ColumnName")!![t]

                    if (result.Table.get(k).get("Index$k")!![t] != null) detail.Data =
                        result.Table.get(k).get("Index$k")!![t]
                    entity.list!!.add(detail)
                }
            list.add(entity)
        }
        return list
    }

    /**
     * 远传 数据 记录
     */
    fun getRemoteRecordInfo(json: String): List<MeterDetailEntity?> {
        // Uses the same per-cell pairing as getOnlineDataInfo and produces MeterDetailEntity rows.
        val result =
            JSON.parseObject(json, Table::class.java)
        val titles = result.Table.get(0)

        val list: MutableList<MeterDetailEntity?> = ArrayList()
        //  移除 前两个

        result.Table.removeAt(0)
        result.Table.removeAt(0)
        for (k in result.Table.indices) {
            val entity = MeterDetailEntity()
            for (t in result.Table.get(k).get("Index$k")!!.indices)
                run {
                    val detail: MeterDetailEntity.MeterDetail = MeterDetailEntity.MeterDetail()

                    detail.Title = titles.get("ColumnName")!![t]
                    if (result.Table.get(k).get("Index$k")!![t] != null) detail.Data =
                        result.Table.get(k).get("Index$k")!![t]
                    entity.list!!.add(detail)
                }
            list.add(entity)
        }
        return list
    }

    /**
     * Combines both styles: each data row gets a Title/Data pair per cell, titled from the saved
     * header, and eleven columns are also copied into fields. MeterID is normalised and SailWay is
     * stored in SaleWay.
     */
    fun getFlowMeterInfo(json: String): List<FlowMeterInfoEntity> {
        val list: MutableList<FlowMeterInfoEntity> = ArrayList()
        val homePageEntity = JSON.parseObject(json, Table::class.java)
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
        // The header row is held before the removals, so titles stay available for the inner loop.
        val columnName = homePageEntity.Table[0]
        // The two leading rows are not data rows
        homePageEntity.Table.removeAt(0)
        homePageEntity.Table.removeAt(0)
        for (index in 0 until homePageEntity.Table.size) {
            val info = FlowMeterInfoEntity()
            // The inner loop runs over the row's own cells, and each cell is titled from the saved
            // header at the same position.
            for (i in (homePageEntity.table[index] as Map<String?, List<String?>>)["Index$index"]!!
                .indices) {
                val detail = FlowMeterInfoEntity.MeterDetail()
                detail.Title = columnName["ColumnName"]!![i]
                if (homePageEntity.Table[index]["Index$index"]!![i] != null) {
                    val data = homePageEntity.Table[index]["Index$index"]!![i]
                    detail.Data = data
                }
                info.list!!.add(detail)
            }
            if ((homePageEntity.table[index] as Map<String?, List<String?>>)["Index$index"]!![metterIDIndex] != null) {
                val MeterID =
                    (homePageEntity.table[index] as Map<String?, List<String?>>)["Index$index"]!![metterIDIndex]
                info.MeterID = subZeroAndDot(MeterID!!)
            }
            if ((homePageEntity.table[index] as Map<String?, List<String?>>)["Index$index"]!![metterNamenIndex] != null) {
                val MeterName =
                    (homePageEntity.table[index] as Map<String?, List<String?>>)["Index$index"]!![metterNamenIndex]
                info.MeterName = MeterName!!
            }
            if ((homePageEntity.table[index] as Map<String?, List<String?>>)["Index$index"]!![sailWayIndex] != null) {
                val SailWay =
                    (homePageEntity.table[index] as Map<String?, List<String?>>)["Index$index"]!![sailWayIndex]
                info.SaleWay = SailWay!!
            }
            if ((homePageEntity.table[index] as Map<String?, List<String?>>)["Index$index"]!![codeIndex] != null) {
                val Code =
                    (homePageEntity.table[index] as Map<String?, List<String?>>)["Index$index"]!![codeIndex]
                info.Code = Code!!
            }
            if ((homePageEntity.table[index] as Map<String?, List<String?>>)["Index$index"]!![remainMoneyIndex] != null) {
                val RemainMoney =
                    (homePageEntity.table[index] as Map<String?, List<String?>>)["Index$index"]!![remainMoneyIndex]
                // Unlike FlowMeterinfo, RemainMoney is stored as received, commas included.
                info.RemainMoney = RemainMoney!!
            }
            if ((homePageEntity.table[index] as Map<String?, List<String?>>)["Index$index"]!![gasPriceIndex] != null) {
                val GasPrice =
                    (homePageEntity.table[index] as Map<String?, List<String?>>)["Index$index"]!![gasPriceIndex]
                info.GasPrice = GasPrice!!
            }
            if ((homePageEntity.table[index] as Map<String?, List<String?>>)["Index$index"]!![ICTypeIndex] != null) {
                val ICType =
                    (homePageEntity.table[index] as Map<String?, List<String?>>)["Index$index"]!![ICTypeIndex]
                info.ICType = ICType!!
            }
            if ((homePageEntity.table[index] as Map<String?, List<String?>>)["Index$index"]!![userAddrIndex] != null) {
                val UserAddr =
                    (homePageEntity.table[index] as Map<String?, List<String?>>)["Index$index"]!![userAddrIndex]
                info.UserAddr = UserAddr!!
            }
            if ((homePageEntity.table[index] as Map<String?, List<String?>>)["Index$index"]!![userNameIndex] != null) {
                val UserName =
                    (homePageEntity.table[index] as Map<String?, List<String?>>)["Index$index"]!![userNameIndex]
                info.UserName = UserName!!
            }
            if ((homePageEntity.table[index] as Map<String?, List<String?>>)["Index$index"]!![meterNoIndex] != null) {
                val MeterNo =
                    (homePageEntity.table[index] as Map<String?, List<String?>>)["Index$index"]!![meterNoIndex]
                info.MeterNo = MeterNo!!
            }
            if ((homePageEntity.table[index] as Map<String?, List<String?>>)["Index$index"]!![textColorIndex] != null) {
                val color =
                    (homePageEntity.table[index] as Map<String?, List<String?>>)["Index$index"]!![textColorIndex]
                info.TextColor = color!!
            }
            list.add(info)
        }
        return list
    }

    /**
     * Fills RemoteOpEntity rows from ten named columns after dropping the leading rows. MeterID
     * and TextColor go through subZeroAndDot, CustomerName is stored in customer, and the area
     * code is looked up as "Areacode".
     */
    fun getRemoteOperationInfo(json: String): List<RemoteOpEntity> {
        val table = JSON.parseObject(json, Table::class.java)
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
            if (table.Table[index]["Index$index"]!![MeterID] != null) {
                info.meterid = subZeroAndDot(table.Table[index]["Index$index"]!![MeterID])
            }
            if (table.Table[index]["Index$index"]!![textColor] != null) {
                // TextColor is normalised too, so "2.0" becomes "2".
                info.TextColor = subZeroAndDot(table.Table[index]["Index$index"]!![textColor])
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

    /**
     * Keeps the leading rows, builds each row's Title/Data list and copies nine columns, most of
     * them looked up by lowercase names such as "metername"; meterid and TextColor are normalised.
     */
    fun getRemoteOperationInfo2222(json: String): List<RemoteOpEntity> {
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
        for (i in 0 until table.Table.size - 2) {
            val entity = RemoteOpEntity()

            //生成显示字段表数据
            for (j in 0 until table.Table[0]["ColumnName"]!!.size) {
                val meterDetail = RemoteOpEntity.MeterDetail()
                if (table.Table[0]["ColumnName"]!![j] != null) {
                    meterDetail.Title = table.Table[0]["ColumnName"]!![j]
                }
                if (table.Table[i + 2]["Index$i"]!![j] != null) {
                    meterDetail.Data = table.Table[i + 2]["Index$i"]!![j]
                }
                entity.list.add(meterDetail)
            }


            if (table.Table[i + 2]["Index$i"]!![textColorColumn] != null) {
                entity.TextColor =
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
        // Reads recharge records with seven named columns after dropping the two leading rows.
        // Null checks go through table.Table, while values are read through currentTable, which
        // was captured before the removal.
        val table = JSON.parseObject(json, Table::class.java)
        val currentTable = table.Table
        val billNoColumn = Utils.getIndex(table.Table[0]["ColumnName"]!!, "BillNo") //充值单号
        val startTimeColumn = Utils.getIndex(table.Table[0]["ColumnName"]!!, "StartTime") //充值时间
        val subjectColumn = Utils.getIndex(table.Table[0]["ColumnName"]!!, "Subject") //备注
        val remarksColumn = Utils.getIndex(table.Table[0]["ColumnName"]!!, "Remarks") //充值单位
        val payTypeColumn = Utils.getIndex(table.Table[0]["ColumnName"]!!, "PayType") //充值方式
        val strResultColumn = Utils.getIndex(table.Table[0]["ColumnName"]!!, "StrResult") //充值结果
        val totalAmountColumn = Utils.getIndex(table.Table[0]["ColumnName"]!!, "TotalAmount") //充值金额

        val list = ArrayList<RechargeRecordEntity>()
        table.Table.removeAt(0)
        table.Table.removeAt(0)
        for (i in table.Table!!.indices) {
            val entity = RechargeRecordEntity()

            if (table.Table[i]["Index$i"]!![billNoColumn] != null) {
                entity.BillNo = currentTable[i]["Index$i"]!![billNoColumn]
            }

            if (table.Table[i]["Index$i"]!![startTimeColumn] != null) {
                entity.StartTime = currentTable[i]["Index$i"]!![startTimeColumn]
            }

            if (table.Table[i]["Index$i"]!![subjectColumn] != null) {
                entity.Subject = currentTable[i]["Index$i"]!![subjectColumn]
            }

            if (table.Table[i]["Index$i"]!![remarksColumn] != null) {
                entity.Remarks = currentTable[i]["Index$i"]!![remarksColumn]
            }
            if (table.Table[i]["Index$i"]!![payTypeColumn] != null) {
                entity.PayType = currentTable[i]["Index$i"]!![payTypeColumn]
            }

            if (table.Table[i]["Index$i"]!![strResultColumn] != null) {
                entity.StrResult = currentTable[i]["Index$i"]!![strResultColumn]
            }

            if (table.Table[i]["Index$i"]!![totalAmountColumn] != null) {
                entity.TotalAmount = currentTable[i]["Index$i"]!![totalAmountColumn]
            }
            list.add(entity)
        }
        return list
    }

    fun MyAccountinfo2(json: String): UserInfoMapEntity {
        // Reads one account from the first data row only, which sits at position 0 under "Index0"
        // after the leading rows are removed. Each of eighteen named columns is copied when
        // non-null and cast to String. There is no try block here, so a payload with no data row
        // throws.
        val table = JSON.parseObject(json, Table::class.java)
        //获取索引值
        val UserName = Utils.getIndex(table.Table[0]["ColumnName"]!!, "UserName")
        val Sex = Utils.getIndex(table.Table[0]["ColumnName"]!!, "Sex")
        val IDNumber = Utils.getIndex(table.Table[0]["ColumnName"]!!, "IDNumber")
        val ProvinceCode = Utils.getIndex(table.Table[0]["ColumnName"]!!, "ProvinceCode")
        val CityCode = Utils.getIndex(table.Table[0]["ColumnName"]!!, "CityCode")
        val BirthDay = Utils.getIndex(table.Table[0]["ColumnName"]!!, "BirthDay")
        val EntryDay = Utils.getIndex(table.Table[0]["ColumnName"]!!, "EntryDay")
        val Email = Utils.getIndex(table.Table[0]["ColumnName"]!!, "Email")
        val Telephone = Utils.getIndex(table.Table[0]["ColumnName"]!!, "Telephone")
        val CellPhone = Utils.getIndex(table.Table[0]["ColumnName"]!!, "CellPhone")
        val Fax = Utils.getIndex(table.Table[0]["ColumnName"]!!, "Fax")
        val Post = Utils.getIndex(table.Table[0]["ColumnName"]!!, "Post")
        val Address = Utils.getIndex(table.Table[0]["ColumnName"]!!, "Address")
        val MapLevel = Utils.getIndex(table.Table[0]["ColumnName"]!!, "MapLevel")
        val DisplayName = Utils.getIndex(table.Table[0]["ColumnName"]!!, "DisplayName")
        val AlarmColor = Utils.getIndex(table.Table[0]["ColumnName"]!!, "AlarmColor")
        val RightColor = Utils.getIndex(table.Table[0]["ColumnName"]!!, "RightColor")
        val IsAlarm = Utils.getIndex(table.Table[0]["ColumnName"]!!, "IsAlarm")

        //移除前两条字段信息
        table.Table.removeAt(0)
        table.Table.removeAt(0)

        GetGson(json)
        var Accountinfo = UserInfoMapEntity()
        Accountinfo = UserInfoMapEntity()

        //存入键值对
        if (table.Table[0]["Index0"]!!.get(Sex) != null) {
            Accountinfo.Sex = table.Table[0]["Index0"]!!.get(Sex) as String
        }

        if (table.Table[0]["Index0"]!!.get(UserName) != null) {
            Accountinfo.UserName = table.Table[0]["Index0"]!!.get(UserName) as String
        }
        if (table.Table[0]["Index0"]!!.get(IDNumber) != null) {
            Accountinfo.IDNumber = table.Table[0]["Index0"]!!.get(IDNumber) as String
        }
        if (table.Table[0]["Index0"]!!.get(ProvinceCode) != null) {
            Accountinfo.ProvinceCode = table.Table[0]["Index0"]!!.get(ProvinceCode) as String
        }
        if (table.Table[0]["Index0"]!!.get(CityCode) != null) {
            Accountinfo.CityCode = table.Table[0]["Index0"]!!.get(CityCode) as String
        }
        if (table.Table[0]["Index0"]!!.get(BirthDay) != null) {
            Accountinfo.BirthDay = table.Table[0]["Index0"]!!.get(BirthDay) as String
        }
        if (table.Table[0]["Index0"]!!.get(EntryDay) != null) {
            Accountinfo.EntryDay = table.Table[0]["Index0"]!!.get(EntryDay) as String
        }
        if (table.Table[0]["Index0"]!!.get(Email) != null) {
            Accountinfo.Email = table.Table[0]["Index0"]!!.get(Email) as String
        }
        if (table.Table[0]["Index0"]!!.get(Telephone) != null) {
            Accountinfo.Telephone = table.Table[0]["Index0"]!!.get(Telephone) as String
        }
        if (table.Table[0]["Index0"]!!.get(CellPhone) != null) {
            Accountinfo.CellPhone = table.Table[0]["Index0"]!!.get(CellPhone) as String
        }
        if (table.Table[0]["Index0"]!!.get(Fax) != null) {
            Accountinfo.Fax = table.Table[0]["Index0"]!!.get(Fax) as String
        }
        if (table.Table[0]["Index0"]!!.get(AlarmColor) != null) {
            Accountinfo.AlarmColor = table.Table[0]["Index0"]!!.get(AlarmColor) as String
        }
        if (table.Table[0]["Index0"]!!.get(RightColor) != null) {
            Accountinfo.RightColor = table.Table[0]["Index0"]!!.get(RightColor) as String
        }
        if (table.Table[0]["Index0"]!!.get(Post) != null) {
            Accountinfo.Post = table.Table[0]["Index0"]!!.get(Post) as String
        }
        if (table.Table[0]["Index0"]!!.get(Address) != null) {
            Accountinfo.Address = table.Table[0]["Index0"]!!.get(Address) as String
        }
        if (table.Table[0]["Index0"]!!.get(DisplayName) != null) {
            Accountinfo.DisplayName = table.Table[0]["Index0"]!!.get(DisplayName) as String
        }
        if (table.Table[0]["Index0"]!!.get(MapLevel) != null) {
            Accountinfo.MapLevel = table.Table[0]["Index0"]!!.get(MapLevel) as String
        }
        if (table.Table[0]["Index0"]!!.get(IsAlarm) != null) {
            Accountinfo.IsAlarm = table.Table[0]["Index0"]!!.get(IsAlarm) as String
        }

        return Accountinfo
    }

    //区域字典
    fun areaNameorCode(json: String): MutableList<AreaFilterEntity> {
        // Keeps the leading rows, gives each area row a Title/Data list and copies AreaCode,
        // AreaName, Chief and Phone into fields.
        val table = JSON.parseObject(json, Table::class.java)
        //获取索引值
        val AreaCode = Utils.getIndex(table.Table[0]["ColumnName"]!!, "AreaCode")
        val AreaName = Utils.getIndex(table.Table[0]["ColumnName"]!!, "AreaName")
        val Phone = Utils.getIndex(table.Table[0]["ColumnName"]!!, "Phone")
        val Chief = Utils.getIndex(table.Table[0]["ColumnName"]!!, "Chief")
        val alterList: MutableList<AreaFilterEntity> = ArrayList()

        val areaList: List<AreaFilterEntity> = ArrayList()


        var areaEntity: AreaFilterEntity
        var detailEntity: AreaFilterEntity.MeterDetail

        // The first two entries are header rows; data row i is stored at i + 2 under "Index" + i
        var areaCount = table.Table.size - 2

        for (rowIndex in 0 until areaCount) {
            areaEntity = AreaFilterEntity()

            for (cellIndex in table.Table[0]["ColumnName"]!!.indices) {
                detailEntity = AreaFilterEntity.MeterDetail()

                //获取表头items
                if (table.Table[0]["ColumnName"]!!.get(cellIndex) != null) {
                    detailEntity.Title = table.Table[0]["ColumnName"]!!.get(cellIndex) as String
                }

                if (table.Table[rowIndex + 2]["Index" + rowIndex]!!.get(cellIndex) != null) {
                    detailEntity.Data = table.Table[rowIndex + 2]["Index" + rowIndex]!!.get(cellIndex) as String
                }
                areaEntity.list.add(detailEntity)
            }


            // Each copied cell is cast to String, and cells that are null leave the field unset.
            if (table.Table[rowIndex + 2]["Index" + rowIndex]!!.get(AreaCode) != null) {
                areaEntity.AreaCode = (table.Table[rowIndex + 2]["Index" + rowIndex]!!.get(AreaCode) as String)
            }
            if (table.Table[rowIndex + 2]["Index" + rowIndex]!!.get(AreaName) != null) {
                areaEntity.AreaName = table.Table[rowIndex + 2]["Index" + rowIndex]!!
                    .get(AreaName) as String
            }

            if (table.Table[rowIndex + 2]["Index" + rowIndex]!!.get(Chief) != null) {
                areaEntity.Chief = table.Table[rowIndex + 2]["Index" + rowIndex]!!.get(Chief) as String
            }
            if (table.Table[rowIndex + 2]["Index" + rowIndex]!!.get(Phone) != null) {
                areaEntity.Phone = table.Table[rowIndex + 2]["Index" + rowIndex]!!.get(Phone) as String
            }

            alterList.add(areaEntity)
        }

        return alterList
    }

    // Turns JSON tables into lists of meter detail and invoice detail entities.
    // Row 0 of a table holds the column names; data rows start at index 2 and are
    // keyed "Index" + (row - 2).
fun getinvoiceToJson(json: String):List<InvoiceDetailEntity> {

    // Reads buyer invoice records from the last data row back to position 2, so the output is in
    // reverse row order; seventeen named columns are copied when non-null.
    val oBJECT = JSON.parseObject(json, Table::class.java)

    val invoiceids: Int = Utils.getIndex(oBJECT.Table[0]["ColumnName"]!!, "BuyerInvoiceInfoID")//ID

    val customerIDs: Int = Utils.getIndex(oBJECT.Table[0]["ColumnName"]!!, "CustomerID")//客户ID

    val taxNames: Int = Utils.getIndex(oBJECT.Table[0]["ColumnName"]!!, "TaxName")
    val taxNos: Int = Utils.getIndex(oBJECT.Table[0]["ColumnName"]!!, "TaxNo")
    val addresss: Int = Utils.getIndex(oBJECT.Table[0]["ColumnName"]!!, "Address")
    val tels: Int = Utils.getIndex(oBJECT.Table[0]["ColumnName"]!!, "Tel")
    val mobiles: Int = Utils.getIndex(oBJECT.Table[0]["ColumnName"]!!, "Mobile")
    val bankNames: Int = Utils.getIndex(oBJECT.Table[0]["ColumnName"]!!, "BankName")
    val bankNos: Int = Utils.getIndex(oBJECT.Table[0]["ColumnName"]!!, "BankNo")
    val orgIDs: Int = Utils.getIndex(oBJECT.Table[0]["ColumnName"]!!, "OrgID")
    val emails: Int = Utils.getIndex(oBJECT.Table[0]["ColumnName"]!!, "Email")
    val statuss: Int = Utils.getIndex(oBJECT.Table[0]["ColumnName"]!!, "Status")
    val remarkss: Int = Utils.getIndex(oBJECT.Table[0]["ColumnName"]!!, "Remarks")
    val userIDs: Int = Utils.getIndex(oBJECT.Table[0]["ColumnName"]!!, "UserID")
    val editDates: Int = Utils.getIndex(oBJECT.Table[0]["ColumnName"]!!, "EditDate")
    val personTaxNames: Int = Utils.getIndex(oBJECT.Table[0]["ColumnName"]!!, "PersonTaxName")
    val CustomerInvoiceTypes: Int = Utils.getIndex(oBJECT.Table[0]["ColumnName"]!!, "CustomerInvoiceType")
    val listf= mutableListOf<InvoiceDetailEntity>()
    // Starts at the last row and counts i down to 2, so the two leading rows are never read.
    var i = oBJECT.Table.size - 1
    var ss = i - 2
    // ss is the data-row number used in the key; with 6 rows, i runs 5 to 2 and ss runs 3 to 0.
    while (i >= 2) {
        ss = i - 2
        val entity = InvoiceDetailEntity()

        if (oBJECT.Table[i]["Index$ss"]!![invoiceids] != null)
            entity.BuyerInvoiceInfoID = oBJECT.Table[i]["Index$ss"]!![invoiceids] as String
        if (oBJECT.Table[i]["Index$ss"]!![customerIDs] != null)
            entity.CustomerID = oBJECT.Table[i]["Index$ss"]!![customerIDs] as String
        if (oBJECT.Table[i]["Index$ss"]!![taxNames] != null)
            entity.TaxName = oBJECT.Table[i]["Index$ss"]!![taxNames] as String
        if (oBJECT.Table[i]["Index$ss"]!![taxNos] != null)
            entity.TaxNo = oBJECT.Table[i]["Index$ss"]!![taxNos] as String
        if (oBJECT.Table[i]["Index$ss"]!![addresss] != null)
            entity.Address = oBJECT.Table[i]["Index$ss"]!![addresss] as String
        if (oBJECT.Table[i]["Index$ss"]!![tels] != null)
            entity.Tel = oBJECT.Table[i]["Index$ss"]!![tels] as String
        if (oBJECT.Table[i]["Index$ss"]!![mobiles] != null)
            entity.Mobile = oBJECT.Table[i]["Index$ss"]!![mobiles] as String
        if (oBJECT.Table[i]["Index$ss"]!![bankNames] != null)
            entity.BankName = oBJECT.Table[i]["Index$ss"]!![bankNames] as String
        if (oBJECT.Table[i]["Index$ss"]!![bankNos] != null)
            entity.BankNo = oBJECT.Table[i]["Index$ss"]!![bankNos] as String
        if (oBJECT.Table[i]["Index$ss"]!![orgIDs] != null)
            entity.OrgID = oBJECT.Table[i]["Index$ss"]!![orgIDs] as String
        if (oBJECT.Table[i]["Index$ss"]!![emails] != null)
            entity.Email = oBJECT.Table[i]["Index$ss"]!![emails] as String
        if (oBJECT.Table[i]["Index$ss"]!![statuss] != null)
            entity.Status = oBJECT.Table[i]["Index$ss"]!![statuss] as String
        if (oBJECT.Table[i]["Index$ss"]!![remarkss] != null)
            entity.Remarks = oBJECT.Table[i]["Index$ss"]!![remarkss] as String
        if (oBJECT.Table[i]["Index$ss"]!![userIDs] != null)
            entity.UserID = oBJECT.Table[i]["Index$ss"]!![userIDs] as String
        if (oBJECT.Table[i]["Index$ss"]!![editDates] != null)
            entity.EditDate = oBJECT.Table[i]["Index$ss"]!![editDates] as String
        if (oBJECT.Table[i]["Index$ss"]!![personTaxNames] != null)
            entity.PersonTaxName = oBJECT.Table[i]["Index$ss"]!![personTaxNames] as String
        if (oBJECT.Table[i]["Index$ss"]!![CustomerInvoiceTypes] != null)
            entity.CustomerInvoiceType = oBJECT.Table[i]["Index$ss"]!![CustomerInvoiceTypes] as String

        listf.add(entity)
        i--
    }
    return listf
}
 /**
  * A reverse-order reader that keeps each row's full Title/Data list, sets Color from an
  * "alarmcolor" column when present, and sets ImageUrl from the "ImageUrl" column.
  */
 fun invoiceToJson(json: String): List<MeterDetailEntity> {

    val oBJECT = JSON.parseObject(json, Table::class.java)

    val indexS: Int = Utils.getIndex(oBJECT.Table[0]["ColumnName"]!!, "ImageUrl");

    val listf= mutableListOf<MeterDetailEntity>()
    var i = oBJECT.Table.size - 1
    var ss = i - 2
    while (i >= 2) {
        ss = i - 2
        val entity = MeterDetailEntity()
        // j is the header length, recomputed for each row; every column gets one detail pair.
        val j = oBJECT.Table[0]["ColumnName"]!!.size
        var k = 0
        while (k < j) {
            val detail = MeterDetailEntity.MeterDetail()
            if (oBJECT.Table[0]["ColumnName"]!![k] != null) {
                detail.Title = oBJECT.Table[0]["ColumnName"]!![k] as String
            }
            if (oBJECT.Table[i]["Index$ss"]!![k] != null) {
                detail.Data = oBJECT.Table[i]["Index$ss"]!![k] as String
            }
            // As in Realtime, only an exact "alarmcolor" title sets Color.
            if (oBJECT.Table[0]["ColumnName"]!![k] != null)
                if (oBJECT.Table[0]["ColumnName"]!![k] as String == "alarmcolor") {
                    entity.Color = oBJECT.Table[i]["Index$ss"]!![k] as String
                }
            entity.list.add(detail)
            k++
        }
        // ImageUrl is copied only when its cell is non-null and is cast to String.
        if (oBJECT.Table[i]["Index$ss"]!![indexS] != null)
            entity.ImageUrl = oBJECT.Table[i]["Index$ss"]!![indexS] as String
        listf.add(entity)
        i--
    }
    return listf
}

/**
 * Strips trailing zeros after a decimal point and then a dangling point: "12.500" becomes "12.5",
 * "100.0" becomes "100." and then "100", and "1200" has no point and is unchanged.
 */
fun subZeroAndDot(s: String): String {
    var s = s
    // indexOf(".") > 0 requires a point after the first character, so a value like ".50" or one
    // without a point is returned untouched, and zeros in a plain integer are never removed.
    if (s.indexOf(".") > 0) {

        // Only the run of zeros at the very end is removed; in "100.0" the zeros before the point
        // are followed by other characters and stay.
        s = s.replace("0+?$".toRegex(), "")//去掉多余的0

        s = s.replace("[.]$".toRegex(), "")//如最后一位是.则去掉
    }
    return s
}
}
