/*
 * Groups three String fields, each starting as an empty string.
 */
package com.jallarix.entity

class MeterFilterEntity {
    var MeterName: String = ""
    var Nameplate: String = ""
    var MeterID: String = ""
}
