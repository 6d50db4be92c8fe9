/*
 * A plain, non-serializable data bean; each string field defaults to an empty string instead of
 * null.
 */
package com.jallarix.entity

/**
 * <pre>远程开关阀记录实体类</pre>
 *
 */
class RemoteRecordEntity {
    var id: String = ""
    var cratedate: String = ""
    var chargeinfo: String = ""
    var issucceed: String = ""
    var alarmcolor: String = ""
    var meterid: String = ""
    var GPRSCode: String = ""
}
