/*
 * Holds one recharge record; TotalAmount and StartTime stay unparsed Strings that start empty.
 */
package com.jallarix.entity

class RechargeRecordEntity {
    var BillNo: String = ""
    var StartTime: String = ""
    var Subject: String = ""
    var Remarks: String = ""
    var PayType: String = ""
    var StrResult: String = ""
    var TotalAmount: String = ""
}
