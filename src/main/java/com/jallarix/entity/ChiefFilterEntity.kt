/*
 * Holds a user's display name and user name, both empty by default.
 */
package com.jallarix.entity

class ChiefFilterEntity {
    /*
    DisplayName：用户中文名称
UserName：用户名
     */
    var DisplayName: String = ""
    var UserName: String = ""
}
