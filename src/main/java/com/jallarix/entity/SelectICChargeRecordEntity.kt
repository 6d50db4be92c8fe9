/*
 * A non-serializable bean of string fields defaulting to empty, plus a per-instance mutable list
 * of Title/Data detail rows.
 */
package com.jallarix.entity

/**
 * <pre>查询单个表IC卡冲值信息列表</pre>
 *
 */
class SelectICChargeRecordEntity {
    var RecordlD: String = ""
    var MeterID: String = ""
    var EditDate: String = ""
    var GasVol: String = ""
    var SaleMoney: String = ""
    var MeterName: String = ""
    var MeterCode: String = ""
    var GPRSCode: String = ""
    var MeterId: String = ""
    var list: MutableList<MeterDetail> = ArrayList()

    class MeterDetail {
        var Title: String = ""
        var Data: String = ""
    }
}
