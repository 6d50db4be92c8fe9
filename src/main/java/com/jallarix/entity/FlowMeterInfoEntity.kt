/*
 * Holds flow meter, charge and customer fields as empty-default strings; amounts, prices and dates
 * are text too, so callers must parse them before arithmetic.
 */
package com.jallarix.entity

class FlowMeterInfoEntity {
    var AreaName: String = ""

    var GPRSName: String = ""

    var MeterID: String = ""

    var MeterName: String = ""

    var MeterSpec: String = ""

    var SaleWay: String = ""

    var MeterNo: String = ""

    var Code: String = ""

    var RemainMoney: String = ""

    var GasPrice: String = ""

    var UserAddr: String = ""

    var UserName: String = ""

    var ICType: String = ""

    var OtherSystemCharge: String = ""

    var ChargeType: String = ""

    var UserMoney: String = ""

    var ChargeDate: String = ""

    var Remarks: String = ""

    var chargeId: String = ""

    var customerName: String = ""

    var TextColor: String = ""

    /**
     * Detail entries are nullable title/data pairs, like the other entity lists.
     */
    var list: MutableList<MeterDetail?> = ArrayList<MeterDetail?>()

    class MeterDetail {
        var Title: String = ""
        var Data: String = ""
    }
}
