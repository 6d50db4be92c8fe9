/*
 * Mutable holder of result, payment and amount fields, all Strings that start empty; amounts such
 * as payMoney are not parsed here.
 */
package com.jallarix.entity

class RechangeEntity {
    var CreateRemoteChargeForAppResult: String = ""
    var payUrl: String = ""
    var billNo: String = ""
    var CreateICBillForAppResult: String = ""
    var ICRechargeForAppResult: String = ""
    var rollBackStr: String = ""
    var buyMoney: String = ""
    var buyGas: String = ""
    var payMoney: String = ""
}
