/*
 * Pairs an OrgCode with an OrgName, both empty until set.
 */
package com.jallarix.entity

class OrgBean {
    var OrgCode: String = ""
    var OrgName: String = ""
}
