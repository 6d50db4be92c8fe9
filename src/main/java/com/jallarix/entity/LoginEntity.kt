/*
 * Carries login and account values as mutable strings that start empty, so unset fields read as
 * empty rather than null.
 */
package com.jallarix.entity

import java.io.Serializable

/**
 * With no serialVersionUID declared, Java derives one from the class shape, so adding or renaming
 * fields breaks reading older serialized copies.
 */
class LoginEntity :Serializable{
    var AppCheckLoginResult : String = ""
    var  userId: String = ""
    var  checkWord: String =""
    var  errMsg: String = ""
    var  GetQuickLoginPassWordResult: String = ""
    var  GetCheckWordForAppResult: String = ""
    var  GetCheckWordByFindPWResult: String = ""
    var  GetQuickLoginPassWordForAppResult: String = ""
    var  GetCheckWordChangeMobileForAppResult: String = ""
    var  GetAutoCheckNumForAppResult: String = ""
    var  autoPassWord: String = ""
    var  GetAutoPassWordForAppResult: String = ""
    var  GetCheckWordResult: String = ""
    var  FindPassWordForAppResult: String = ""
    var userType: String = ""
    var meterId: String = ""
    var  userKey: String = ""
    var  gprsCode: String = ""
    var  areaCode: String = ""
    var  customerId: String = ""
    var passWord: String = ""
}
