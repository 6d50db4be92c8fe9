/*
 * Serializable holder pairing a payment URL with its bill number; both start empty.
 */
package com.jallarix.pay

import java.io.Serializable

class PayEntity : Serializable {
    var payUrl = ""
    var billNo = ""
}
