/*
 * Gathers card check fields as strings, each preset to a default so an unfilled field still
 * carries a value.
 */
package com.jallarix.entity

class CheckCardEntity {
    var cmdJson: String = ""

    var cmdMac: String = ""

    var opType: String = ""

    /**
     * Kept as a string so the default's leading zeros survive, which a numeric type would drop.
     */
    var cardId: String = "0000000039"

    var cardSpare: String = "0"

    var usedGas: String = "0"

    var boughtGas: String = "0"

    var gasCount: String = "0"

    /**
     * The "00" default keeps two characters, unlike the single "0" used by most count fields.
     */
    var meterType: String = "00"

    var cardType: String = "0"

    var alarmValue: String = "0"

    var inputValue: String = "0"

    var overValue: String = "0"

    var cardCount: String = "00"

    var areaCode: String = "1001"

    var regist: String = "00000000"

    var price: String = "0"

    var companyId: String = "88888888" //厂商号
}
