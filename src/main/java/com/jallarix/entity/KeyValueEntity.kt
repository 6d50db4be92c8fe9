/*
 * Serializable pair of a nullable string key and a double value that defaults to zero.
 */
package com.jallarix.entity

import java.io.Serializable

class KeyValueEntity : Serializable {
    var key: String? = null
    var value = 0.0

    companion object {
        private val serialVersionUID = 1L
    }
}
