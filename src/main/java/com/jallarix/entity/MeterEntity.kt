/*
 * Holds a meter's summary as String fields, with a nested class that carries a wider set of
 * nullable String fields.
 */
package com.jallarix.entity

class MeterEntity {
    var State: String = ""
    var ID: String = ""
    var AreaCode: String = ""
    var Code: String = ""
    var Name: String = ""
    var Addr: String = ""
    var Def_Num1: String = ""
    var Def_Num2: String = ""
    /**
     * Unlike the other top-level fields, BTotal is nullable: it starts empty but may later hold
     * null, so readers must handle both.
     */
    var BTotal: String? = ""

    /**
     * Starts false, and nothing in this class changes it.
     */
    var mIsDetail: Boolean = false

    /**
     * Every field starts null rather than empty, so an unset field stays distinct from an empty
     * value.
     */
    class MererInfoDetail {
        var GasCount: String? = null
        var MeterCode: String? = null
        var State: String? = null
        var MeterNo: String? = null
        var GTotal: String? = null
        var GFlow: String? = null
        var Name: String? = null
        var Addr: String? = null
        var MeterID: String? = null
        var BTotal: String? = null
        var CreateDate: String? = null
        var BFlow: String? = null
        var Pa: String? = null
        var T: String? = null
        var OnlineMinutes: String? = null
        var GPRSCode: String? = null
        var GPRSName: String? = null
        var Code: String? = null
        var Protocol: String? = null
        var Chief: String? = null
        var RemainMoney: String? = null
        var TotalBuyMoney: String? = null
        var Def_Num2: String? = null
        var Def_Str2: String? = null
        var Param: String? = null
        var Price: String? = null
        var RemainGas: String? = null
        /**
         * Reads no field and returns true for every instance.
         */
        fun isGasOrPrice(): Boolean {
            return true
        }

        var TotalUsedGas: String? = null
        var Spec: String? = null
    }
}
