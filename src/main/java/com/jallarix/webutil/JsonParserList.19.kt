package com.jallarix.webutil

import com.alibaba.fastjson.JSON
import com.jallarix.entity.AreaFilterEntity
import com.jallarix.entity.UserInfoMapEntity
import com.jallarix.util.Utils

/**
 * Parses table-shaped JSON replies. The first entry's "ColumnName" list names the columns, and
 * data row n sits under the key "Index" + n, so every field is found by its column position.
 */
class JsonParserList {

    /**
     * Reads only the first data row. It needs at least three entries, because Table[0] is read
     * again after two removals.
     */
    fun MyAccountinfo2(json: String): UserInfoMapEntity {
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
        // After both removals the former third entry, the first data row, is at index 0 under
        // "Index0".
        table.Table.removeAt(0)

        GetGson(json)
        var Accountinfo = UserInfoMapEntity()
        Accountinfo = UserInfoMapEntity()

        //存入键值对
        if (table.Table[0]["Index0"]!!.get(Sex) != null) {
            Accountinfo.setSex(table.Table[0]["Index0"]!!.get(Sex) as String)
        }

        if (table.Table[0]["Index0"]!!.get(UserName) != null) {
            Accountinfo.setUserName(table.Table[0]["Index0"]!!.get(UserName) as String)
        }
        if (table.Table[0]["Index0"]!!.get(IDNumber) != null) {
            Accountinfo.setIDNumber(table.Table[0]["Index0"]!!.get(IDNumber) as String)
        }
        if (table.Table[0]["Index0"]!!.get(ProvinceCode) != null) {
            Accountinfo.setProvinceCode(table.Table[0]["Index0"]!!.get(ProvinceCode) as String)
        }
        if (table.Table[0]["Index0"]!!.get(CityCode) != null) {
            Accountinfo.setCityCode(table.Table[0]["Index0"]!!.get(CityCode) as String)
        }
        if (table.Table[0]["Index0"]!!.get(BirthDay) != null) {
            Accountinfo.setBirthDay(table.Table[0]["Index0"]!!.get(BirthDay) as String)
        }
        if (table.Table[0]["Index0"]!!.get(EntryDay) != null) {
            Accountinfo.setEntryDay(table.Table[0]["Index0"]!!.get(EntryDay) as String)
        }
        if (table.Table[0]["Index0"]!!.get(Email) != null) {
            Accountinfo.setEmail(table.Table[0]["Index0"]!!.get(Email) as String)
        }
        if (table.Table[0]["Index0"]!!.get(Telephone) != null) {
            Accountinfo.setTelephone(table.Table[0]["Index0"]!!.get(Telephone) as String)
        }
        if (table.Table[0]["Index0"]!!.get(CellPhone) != null) {
            Accountinfo.setCellPhone(table.Table[0]["Index0"]!!.get(CellPhone) as String)
        }
        if (table.Table[0]["Index0"]!!.get(Fax) != null) {
            Accountinfo.setFax(table.Table[0]["Index0"]!!.get(Fax) as String)
        }
        if (table.Table[0]["Index0"]!!.get(AlarmColor) != null) {
            Accountinfo.setAlarmColor(table.Table[0]["Index0"]!!.get(AlarmColor) as String)
        }
        if (table.Table[0]["Index0"]!!.get(RightColor) != null) {
            Accountinfo.setRightColor(table.Table[0]["Index0"]!!.get(RightColor) as String)
        }
        if (table.Table[0]["Index0"]!!.get(Post) != null) {
            Accountinfo.setPost(table.Table[0]["Index0"]!!.get(Post) as String)
        }
        if (table.Table[0]["Index0"]!!.get(Address) != null) {
            Accountinfo.setAddress(table.Table[0]["Index0"]!!.get(Address) as String)
        }
        if (table.Table[0]["Index0"]!!.get(DisplayName) != null) {
            Accountinfo.setDisplayName(table.Table[0]["Index0"]!!.get(DisplayName) as String)
        }
        if (table.Table[0]["Index0"]!!.get(MapLevel) != null) {
            Accountinfo.setMapLevel(table.Table[0]["Index0"]!!.get(MapLevel) as String)
        }
        if (table.Table[0]["Index0"]!!.get(IsAlarm) != null) {
            Accountinfo.setIsAlarm(table.Table[0]["Index0"]!!.get(IsAlarm) as String)
        }

        return Accountinfo
    }

    //区域字典
    fun areaNameorCode(json: String): MutableList<AreaFilterEntity> {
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

        // With 5 entries areaCount is 3, so rows 0..2 are read from Table[2]["Index0"] through
        // Table[4]["Index2"]. With fewer than two entries areaCount is negative, the range is
        // empty, and an empty list is returned.
        for (rowIndex in 0..<areaCount) {
            areaEntity = AreaFilterEntity()

            // Adds one detail per header column, so every row's list has the header's length. Data
            // cells are read at the same position as their title.
            for (cellIndex in table.Table[0]["ColumnName"]!!.indices) {
                detailEntity = AreaFilterEntity.MeterDetail()

                //获取表头items
                if (table.Table[0]["ColumnName"]!!.get(cellIndex) != null) {
                    detailEntity.setTitle(table.Table[0]["ColumnName"]!!.get(cellIndex) as String)
                }

                if (table.Table[rowIndex + 2]["Index" + rowIndex]!!.get(cellIndex) != null) {
                    detailEntity.setData(table.Table[rowIndex + 2]["Index" + rowIndex]!!.get(cellIndex) as String)
                }
                areaEntity.getList().add(detailEntity)
            }


            // These fields are read from the named columns and can also appear in the detail list
            // above.
            if (table.Table[rowIndex + 2]["Index" + rowIndex]!!.get(AreaCode) != null) {
                areaEntity.areaCode = (table.Table[rowIndex + 2]["Index" + rowIndex]!!.get(AreaCode) as String)
            }
            if (table.Table[rowIndex + 2]["Index" + rowIndex]!!.get(AreaName) != null) {
                areaEntity.areaName = table.Table[rowIndex + 2]["Index" + rowIndex]!!
                    .get(AreaName) as String
            }

            if (table.Table[rowIndex + 2]["Index" + rowIndex]!!.get(Chief) != null) {
                areaEntity.chief = table.Table[rowIndex + 2]["Index" + rowIndex]!!.get(Chief) as String
            }
            if (table.Table[rowIndex + 2]["Index" + rowIndex]!!.get(Phone) != null) {
                areaEntity.phone = table.Table[rowIndex + 2]["Index" + rowIndex]!!.get(Phone) as String
            }

            alterList.add(areaEntity)
        }

        return alterList
    }
}
