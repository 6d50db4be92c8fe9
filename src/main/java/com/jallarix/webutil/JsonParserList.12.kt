package com.jallarix.webutil

import com.alibaba.fastjson.JSON
import com.jallarix.entity.LocationEntity
import com.jallarix.entity.OnlineDataEntity
import com.jallarix.entity.SystemInfoEntity
import com.jallarix.util.Utils

class JsonParserList {

    fun getLocation(json: String): LocationEntity {
        // Row 0 carries the "ColumnName" list and row 1 a station row; data rows follow, and each
        // is keyed "Index" plus its position counted after those two rows.
        val jsonObject = JSON.parseObject(json, Table::class.java)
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
        // With no data rows left, a blank LocationEntity is returned.
        if (jsonObject.table.isNotEmpty()) {
            // The key "Index$i" only lines up with i because both header rows were removed first;
            // a row without that key throws at !!.
            for ((i, item) in jsonObject.Table.withIndex()) {
                if (item["Index$i"]!![indexlng] != null) {
                    entity.LNG = item["Index$i"]!![indexlng]
                }
                if (item["Index$i"]!![indexlat] != null) {
                    entity.LAT = item["Index$i"]!![indexlat]
                }

                if (item["Index$i"]!![indexlevel] != null) {
                    entity.mapLevel = item["Index$i"]!![indexlevel]
                }
            }
            locationEntity = entity
        }
        return locationEntity
    }


    //实时系统日志
    fun getSystem(json: String): List<SystemInfoEntity> {
        // The column positions are read before the header rows are removed, because Table[0] stops
        // being the column-name row after removeAt.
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
        // Each data row becomes a new entity, so the list keeps row order and an empty table gives
        // an empty list.
        var list = mutableListOf<SystemInfoEntity>()
        if (jsonObject.table.isNotEmpty()) {
            for ((i, item) in jsonObject.Table.withIndex()) {
                var entity = SystemInfoEntity()
                if (item["Index$i"]!![indexLogID] != null) {
                    entity.logID = item["Index$i"]!![indexLogID]
                }
                if (item["Index$i"]!![indexCreate] != null) {
                    entity.createTime = item["Index$i"]!![indexCreate]
                }
                if (item["Index$i"]!![indexUser] != null) {
                    entity.userName = item["Index$i"]!![indexUser]
                }
                if (item["Index$i"]!![indexDisplay] != null) {
                    entity.displayName = item["Index$i"]!![indexDisplay]
                }
                if (item["Index$i"]!![indexIp] != null) {
                    entity.createIP = item["Index$i"]!![indexIp]
                }
                list.add(entity)
            }
        }
        return list
    }

    //系统查询
    fun getSystem2222(json: String): List<SystemInfoEntity> {
        val jsonObject = JSON.parseObject(json, Table::class.java)
        // This method keeps both header rows in the table, so data rows are read at i + 2.
        val indexSystem = Utils.getIndex(jsonObject.Table[0]["ColumnName"]!!, "系统")
        val indexUser = Utils.getIndex(jsonObject.Table[0]["ColumnName"]!!, "姓名")
        val indexIp = Utils.getIndex(jsonObject.Table[0]["ColumnName"]!!, "IP")
        val indexTime = Utils.getIndex(jsonObject.Table[0]["ColumnName"]!!, "时间")
        val indexPerate = Utils.getIndex(jsonObject.Table[0]["ColumnName"]!!, "操作")
        val indexColor = Utils.getIndex(jsonObject.Table[0]["ColumnName"]!!, "TextColor")
        var list = mutableListOf<SystemInfoEntity>()
        // Five rows give i = 0..2, reading Table[2..4] with keys Index0..Index2; fewer than two
        // rows give an empty range.
        for (i in 0 until (jsonObject.table.size) - 2) {
            var entity = SystemInfoEntity()
            // One MeterDetail per column pairs the header title with this row's cell, so
            // entity.list always has as many entries as there are column names.
            for (index in jsonObject.Table[0]["ColumnName"]!!.indices) {
                var mData = SystemInfoEntity.MeterDetail()
                if (jsonObject.Table[0]["ColumnName"]!![index] != null) {
                    mData.title = jsonObject.Table[0]["ColumnName"]!![index]
                }
                if (jsonObject.Table[i + 2]["Index$i"]!![index] != null) {
                    mData.data = jsonObject.Table[i + 2]["Index$i"]!![index]
                }

                entity.list.add(mData)
            }
            if (jsonObject.Table[i + 2]["Index$i"]!![indexUser] != null) {
                entity.userName = jsonObject.Table[i + 2]["Index$i"]!![indexUser]
            }
            if (jsonObject.Table[i + 2]["Index$i"]!![indexIp] != null) {
                entity.createIP = jsonObject.Table[i + 2]["Index$i"]!![indexIp]
            }
            if (jsonObject.Table[i + 2]["Index$i"]!![indexTime] != null) {
                entity.createTime = jsonObject.Table[i + 2]["Index$i"]!![indexTime]
            }
            if (jsonObject.Table[i + 2]["Index$i"]!![indexSystem] != null) {
                entity.system = jsonObject.Table[i + 2]["Index$i"]!![indexSystem]
            }
            if (jsonObject.Table[i + 2]["Index$i"]!![indexColor] != null) {
                entity.textColor = jsonObject.Table[i + 2]["Index$i"]!![indexColor]
            }
            if (jsonObject.Table[i + 2]["Index$i"]!![indexPerate] != null) {
                entity.sumType = jsonObject.Table[i + 2]["Index$i"]!![indexPerate]
            }
            list.add(entity)
        }
        return list
    }

    /**
     * Same layout as getSystem, so at least two rows are needed before removeAt.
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
        // No isNotEmpty check is needed here, since an empty table simply skips the loop.
        for ((i, item) in jsonObject.Table.withIndex()) {
            var entity = OnlineDataEntity()
            if (item["Index$i"]!![indexID] != null) {
                entity.ID = item["Index$i"]!![indexID]
            }
            if (item["Index$i"]!![indexCreate] != null) {
                entity.createDate = item["Index$i"]!![indexCreate]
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
}
