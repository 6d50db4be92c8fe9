/*
 * Serializable holder for banner url, ID and typegroup, all null by default.
 */
package com.jallarix.entity

import java.io.Serializable

class BannerEntity : Serializable {
    var url: String? = null
    var ID: String? = null
    var typegroup: String? = null
}
