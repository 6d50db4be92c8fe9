/*
 * Holds one alarm record as plain mutable string fields, each defaulting to empty, plus a list of
 * title/data pairs for meter details.
 */
package com.jallarix.entity

/**
 * 告警记录
 */
class AlarmRecordEntity {
    /**
     *告警标识
     */
    var ID:String=""

    /**
     *告警时间
     */
    var CreateDate=""
    /**
     *小区名称
     */
    var AreaName=""
    /**
     *采集器名称
     */
    var GPRSName=""
    /**
     *TextColor文字颜色
     */
    var TextColor=""
    /**
     *气表名称
     */
    var MeterName=""
    /**
     *气表表识
     */
    var MeterId=""
    /**
     *客户姓名
     */
    var customerName=""
    /**
     * 气表详情
     */
    var list: MutableList<MeterDetail?> = ArrayList<MeterDetail?>()

    /**
     * One label/value pair; list entries are nullable, so readers must handle null items.
     */
    class MeterDetail {
        var Title: String = ""

        var Data: String = ""
    }
}
