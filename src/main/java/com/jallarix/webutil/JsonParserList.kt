package com.jallarix.webutil

import com.jallarix.entity.BannerEntity
import com.jallarix.entity.HomeBottonEntity
import com.jallarix.entity.HomeLineSearchEntity
import com.jallarix.entity.TableEntity
import com.google.gson.Gson

/**
 * Holds the Gson instance and the home-screen state, and parses table JSON into
 * home bottom entities, banner entities and line-search entries.
 */
class JsonParserList {

    val gson = Gson()

    fun GetGson(json: String): TableEntity? {
        var json = json
        // This first parse keeps the original keys and is used only to count rows and as a
        // fallback row source.
        val tableModel2 = gson.fromJson(json, TableEntity::class.java)
        val ListSize: Int
        ListSize = if (tableModel2.table.size != 0) {
            tableModel2.table.size
        } else if (tableModel2.table1.size != 0) {
            tableModel2.table1.size
        } else {
            tableModel2.table2.size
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
        val tableModel = gson.fromJson(json, TableEntity::class.java)
        // If the renamed parse leaves table empty, rows are copied from the first parse's table1,
        // or else its table2.
        if (tableModel.table.size == 0) {
            if (tableModel.table1.size != 0) {
                tableModel.table.addAll(tableModel2!!.table1)
            } else {
                tableModel.table.addAll(tableModel2!!.table2)
            }
        }
        // The first two rows are dropped
        tableModel!!.table.removeAt(0)
        tableModel.table.removeAt(0)
        return tableModel
    }

    fun BottonGetGson(json: String): HomeBottonEntity? {
        val tableModel2 = GetGson(json)
        // A non-empty table2 replaces table and loses its own first two rows as well.
        if (tableModel2!!.table2.size != 0) {
            tableModel2.table = tableModel2.table2
            tableModel2.table.removeAt(0)
            tableModel2.table.removeAt(0)
        }
        // Each call starts a new line-search list, so getHomeLineSearch only reflects the latest
        // parse.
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
        val ListSize = tableModel2.table.size
        while (i < ListSize) {
            // Rows whose index[5] is "1" become top-level tabs; a null index[5] fails the cast.
            if ((tableModel2.table[i].index[5] as String) == "1") {
                val temp = HomeBottonEntity.BootonEntity()
                if (tableModel2.table[i].index[3] != null) {
                    temp.image = tableModel2.table[i].index[3]
                }
                temp.titlename = tableModel2.table[i].index[2]
                temp.tabID = tableModel2.table[i].index[0]
                List.list0.add(temp)
            }
            i++
        }
        val Size = List.list0.size
        i = 0
        val j = tableModel2.table.size
        while (i < j) {
            if ((tableModel2.table[i].index[5] as String) != "1") {
                AddHomeLineSearch(i, tableModel2)
                // A child row is attached to every tab whose tabID equals its index[4], so
                // duplicate tab IDs each receive it.
                for (k in 0 until Size) {
                    if (tableModel2.table[i].index[4] != null) {
                        if ((tableModel2.table[i].index[4] as String) == List.list0[k].tabID) {
                            // The child's raw field values are appended, not a separate entity.
                            List.list0[k].index.addAll(tableModel2.table[i].index)
                        }
                    }
                }
            }
            i++
        }
        return List
    }

    fun BannerImage(json: String): List<BannerEntity>? {
        val tableModel2 = GetGson(json)
        if (tableModel2!!.table1.size != 0) {
            tableModel2.table = tableModel2.table1
            tableModel2.table.removeAt(0)
            tableModel2.table.removeAt(0)
        }
        val bannerEntities: MutableList<BannerEntity> = ArrayList()
        for (i in tableModel2.table.indices) {
            val temp = BannerEntity()
            if (tableModel2.table[i].index[3] != null) {
                temp.typegroup = tableModel2.table[i].index[3] as String
            }
            if (tableModel2.table[i].index[2] != null) {
                temp.url = OkHttpUtils.imageUrl + (tableModel2.table[i].index[2] as String?)!!
            }
            if (tableModel2.table[i].index[0] != null) {
                temp.id = tableModel2.table[i].index[0] as String
            }
            bannerEntities.add(temp)
        }
        return bannerEntities
    }

    var mHomeLineSearch: MutableList<HomeLineSearchEntity> = ArrayList()
    var mHomeBottonEntity: HomeBottonEntity = HomeBottonEntity()
    fun AddHomeLineSearch(i: Int, tableModel2: TableEntity?) {
        val homeLineSearchEntity = HomeLineSearchEntity()
        if (tableModel2!!.table[i].index[0] != null) {
            homeLineSearchEntity.tabID = tableModel2.table[i].index[0]
        }
        if (tableModel2.table[i].index[1] != null) {
            homeLineSearchEntity.allowAccess = tableModel2.table[i].index[1]
        }
        if (tableModel2.table[i].index[2] != null) {
            homeLineSearchEntity.tabName = tableModel2.table[i].index[2]
        }
        if (tableModel2.table[i].index[3] != null) {
            homeLineSearchEntity.iconFile = tableModel2.table[i].index[3]
        }
        if (tableModel2.table[i].index[4] != null) {
            homeLineSearchEntity.parentID = tableModel2.table[i].index[4]
        }
        if (tableModel2.table[i].index[5] != null) {
            homeLineSearchEntity.level = tableModel2.table[i].index[5]
        }
        mHomeLineSearch.add(homeLineSearchEntity)
    }



    /**
     * Returns the live list, which is replaced on the next BottonGetGson call.
     */
    fun getHomeLineSearch():List<HomeLineSearchEntity>{
        return mHomeLineSearch
    }
}
