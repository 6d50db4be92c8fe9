/*
 * Holds eight mutable String fields, each starting as an empty string.
 */
package com.jallarix.entity

import java.io.Serializable

/**
 * Implements Serializable and has only String fields, so instances can go through Java object
 * streams.
 */
class MyTableEntity : Serializable {
    var idNum: String = ""
    var AreaName: String = ""
    var GPRSName: String = ""
    var MeterID: String = ""
    var MeterSpec: String = ""
    var SaleWay: String = ""
    var MeterName: String = ""
    var pointName: String = ""
}
