/*
 * Holds a payUrl and billNo as Strings, both empty until set.
 */
package com.jallarix.entity

class PayEntity {
    var payUrl: String = ""
    var billNo: String = ""
}
