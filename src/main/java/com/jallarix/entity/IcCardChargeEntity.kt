/*
 * Stores one card charge record's date, card number and two volumes as strings.
 */
package com.jallarix.entity

class IcCardChargeEntity {
    var date = ""
    var cardNo = ""
    var rechargeVol = ""
    var withdrawVol = ""
}
