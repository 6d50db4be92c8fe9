package com.jallarix.webutil

import com.alibaba.fastjson.JSON
import com.jallarix.entity.SelectReportICChargeEntity
import com.jallarix.entity.UserInfoMapEntity
import com.jallarix.util.Utils

class JsonParserList {

    fun SelectReportICCharge(json: String): List<SelectReportICChargeEntity> {
        // Row 0 must carry a "ColumnName" list; an empty table or a missing key throws here rather
        // than returning an empty list.
        val table = JSON.parseObject(json, Table::class.java)
        // Column positions are looked up once by name from the header row. Cells are then read by
        // position, so the column order in the response does not matter.
        val recordIdIndex = Utils.getIndex(table.Table[0]["ColumnName"]!!, "RecordID")
        val meterIdIndex = Utils.getIndex(table.Table[0]["ColumnName"]!!, "MeterId")
        val opTypeIndex = Utils.getIndex(table.Table[0]["ColumnName"]!!, "OpType")
        val opTimeIndex = Utils.getIndex(table.Table[0]["ColumnName"]!!, "opTime")
        val meterNameIndex = Utils.getIndex(table.Table[0]["ColumnName"]!!, "MeterName")
        val yAndMAndDIndex = Utils.getIndex(table.Table[0]["ColumnName"]!!, "YAndMAndD")
        val meterCodeIndex = Utils.getIndex(table.Table[0]["ColumnName"]!!, "MeterCode")
        val gprsCodeIndex = Utils.getIndex(table.Table[0]["ColumnName"]!!, "GPRSCode")


        // The first two rows are not data. Removing both shifts the first data row to position 0,
        // so row i is the one keyed "Index$i". For example, 4 rows give 2 entities read from
        // "Index0" and "Index1".
        table.Table.removeAt(0)
        table.Table.removeAt(0)

        val meterList = ArrayList<SelectReportICChargeEntity>()

        for (i in 0 until table.Table.size ){
            val selectReportICChargeEntity = SelectReportICChargeEntity()
            // A null cell is skipped, so that field keeps the entity's default value.
            if (table.Table[i]["Index$i"]!![recordIdIndex] != null) {
                selectReportICChargeEntity.setRecordId(table.Table[i]["Index$i"]!![recordIdIndex])
            }
            if (table.Table[i]["Index$i"]!![meterIdIndex] != null) {
                selectReportICChargeEntity.setMeterId(subZeroAndDot(table.Table[i]["Index$i"]!![meterIdIndex]))
            }
            if (table.Table[i]["Index$i"]!![opTypeIndex] != null) {
                selectReportICChargeEntity.setOpType(table.Table[i]["Index$i"]!![opTypeIndex])
            }
            if (table.Table[i]["Index$i"]!![opTimeIndex] != null) {
                selectReportICChargeEntity.setOpTime(table.Table[i]["Index$i"]!![opTimeIndex])
            }
            if (table.Table[i]["Index$i"]!![meterNameIndex] != null) {
                selectReportICChargeEntity.setMeterName(table.Table[i]["Index$i"]!![meterNameIndex])
            }
            if (table.Table[i]["Index$i"]!![yAndMAndDIndex] != null) {
                selectReportICChargeEntity.setYAndMAndD(table.Table[i]["Index$i"]!![yAndMAndDIndex])
            }
            if (table.Table[i]["Index$i"]!![meterNameIndex] != null) {
                selectReportICChargeEntity.setMeterName(table.Table[i]["Index$i"]!![meterNameIndex])
            }
            if (table.Table[i]["Index$i"]!![gprsCodeIndex] != null) {
                selectReportICChargeEntity.setGPRSCode(subZeroAndDot(table.Table[i]["Index$i"]!![gprsCodeIndex]))
            }
            if (table.Table[i]["Index$i"]!![meterCodeIndex] != null) {
                selectReportICChargeEntity.setMeterCode(table.Table[i]["Index$i"]!![meterCodeIndex])
            }

            meterList.add(selectReportICChargeEntity)
        }
        return meterList
    }

    /**
     * The header rows stay in place here, so data row i is read at position i + 2 but still under
     * the key "Index$i".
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

            // Adds one MeterDetail per header column. Each entity therefore keeps every column as
            // a title/data pair, including columns that have no named field. A null cell leaves
            // that pair's default.
            for (j in 0 until table.Table[0]["ColumnName"]!!.size) {
                val meterDetail = SelectReportICChargeEntity.MeterDetail()
                if (table.Table[0]["ColumnName"]!![j] != null) {
                    meterDetail.title = table.Table[0]["ColumnName"]!![j]
                }
                // For example, i = 0 reads Table[2]["Index0"].
                if (table.Table[i + 2]["Index$i"]!![j] != null) {
                    meterDetail.data = table.Table[i + 2]["Index$i"]!![j]
                }
                electricMeterEntity.list.add(meterDetail)
            }

            // The same cells are also copied into the named fields used directly by callers.
            if (table.Table[i + 2]["Index$i"]!![recordIdIndex] != null) {
                electricMeterEntity.recordId =
                    table.Table[i + 2]["Index$i"]!![recordIdIndex]
            }


            if (table.Table[i + 2]["Index$i"]!![meterNameIndex] != null) {
                electricMeterEntity.meterName =
                    table.Table[i + 2]["Index$i"]!![meterNameIndex]
            }

            if (table.Table[i + 2]["Index$i"]!![gprsCodeIndex] != null) {
                electricMeterEntity.gprsCode =
                    subZeroAndDot(table.Table[i + 2]["Index$i"]!![gprsCodeIndex])
            }

            if (table.Table[i + 2]["Index$i"]!![meterCodeIndex] != null) {
                electricMeterEntity.meterCode =
                    table.Table[i + 2]["Index$i"]!![meterCodeIndex]
            }

            if (table.Table[i + 2]["Index$i"]!![meterIdIndex] != null) {
                electricMeterEntity.meterId =
                    table.Table[i + 2]["Index$i"]!![meterIdIndex]
            }
            meterList.add(electricMeterEntity)

        }
        return meterList

    }

    /**
     * Only the first data row, Table[2] under "Index0", is read. Any further rows are ignored.
     */
    fun MyAccountinfo(json: String): UserInfoMapEntity {
        val table = JSON.parseObject(json, Table::class.java)
        // These lookups sit outside the try, so a missing header row or "ColumnName" key throws to
        // the caller.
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
        // Any exception in this block, such as a table with fewer than three rows, is swallowed.
        // The entity is then returned with only the fields set before the failure.
        try {
            if (table.table.size != 0) {

                if (table.Table[2]["Index0"]!![displayNameIndex] != null) {
                    substationGroupDetailEntity.displayName =
                        table.Table[2]["Index0"]!![displayNameIndex]
                }
                if (table.Table[2]["Index0"]!![iDNumIndex] != null) {
                    substationGroupDetailEntity.iDNum =
                        table.Table[2]["Index0"]!![iDNumIndex]
                }
                if (table.Table[2]["Index0"]!![telephoneIndex] != null) {
                    substationGroupDetailEntity.telephone =
                        table.Table[2]["Index0"]!![telephoneIndex]
                }
                if (table.Table[2]["Index0"]!![cellPhoneIndex] != null) {
                    substationGroupDetailEntity.cellPhone =
                        table.Table[2]["Index0"]!![cellPhoneIndex]
                }
                if (table.Table[2]["Index0"]!![alarmColorIndex] != null) {
                    substationGroupDetailEntity.alarmColor =
                        table.Table[2]["Index0"]!![alarmColorIndex]
                }
                if (table.Table[2]["Index0"]!![rightColorIndex] != null) {
                    substationGroupDetailEntity.rightColor =
                        table.Table[2]["Index0"]!![rightColorIndex]
                }

            }


        } catch (e: Exception) {
        }

        return substationGroupDetailEntity
    }


}
