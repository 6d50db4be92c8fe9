/*
 * Holds one record as string properties that start empty, and a fresh mutable list per instance
 * for Title/Data pairs.
 */
package com.jallarix.entity

/**
 *
 * <pre>查询异常IC卡数据统计</pre>
 *
 */
class SelectReportICChargeEntity {
    var RecordId: String = ""
    var opType: String = ""
    var opTime: String = ""
    var MeterName: String = ""
    var YAndMAndD: String = ""
    var MeterCode: String = ""
    var GPRSCode: String = ""
    var MeterId: String = ""
    var list: MutableList<MeterDetail> = ArrayList()

    class MeterDetail {
        var Title: String = ""
        var Data: String = ""
    }
}
