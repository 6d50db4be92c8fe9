package com.jallarix.entity

import java.io.Serializable

/**
 * Every property starts as an empty string, so a new instance never holds null.
 */
class UserInfoMapEntity : Serializable { //人员信息
    /* 实体类属性 */
    var UserID: String = ""  //主键ID
    var UserTel: String = ""  //手机号
    var UserNo: String = ""  //卡号
    var CityCode: String = ""  //市代码
    var MapLevel: String = ""  //地图等级
    var UserName: String = ""  //人员姓名
    var UserAddr: String = ""  //人员地址
    var PostCode: String = ""  //邮编
    var EntryDayAreaID: String = ""  //入园地ID
    var RemainMoney: String = ""  //电子钱包余额
    var CTCode: String = ""  //城镇代码
    var OperatorID: String = ""  //操作员ID
    var CNCode: String = ""  //城区代码
    var EditDate: String = ""  //修改时间
    /**
     * Held as text, so compare against "0" to "3", not against numbers.
     */
    var EditFlag: String = ""  //修改标志：0-无操作、1-增加、2-修改、3-删除
    var SPCode: String = ""  //省市代号
    var Remarks: String = ""  //备注
    var DisplayName: String = ""  //显示名
    var Email: String = ""  //邮箱
    var Tel: String = ""  //手机
    var Fax: String = ""  //传真
    var Post: String = ""  //职务
    var Sex: String = ""  //性别
    var Addr: String = ""  //地址
    var IDCard: String = ""  //证件类型
    var BirthDate: String = ""  //出生日期
    var InJobDate: String = ""  //入职日期
    var Mobile: String = ""  //手机号
    var ProvinceCode: String = ""  //省份编码
    var EntryDay: String = ""  //入园号
    var IDNumber: String = ""  //证件号码

    var BirthDay: String = ""  //生日
    var Telephone: String = ""  //电话
    var CellPhone: String = ""  //电话
    var Address: String = ""  //住址
    var IDNum: String = ""  //证件号码

    var RightColor: String = ""  //所禁颜色
    var AlarmColor: String = ""  //报警颜色
    var IsAlarm: String = ""  //是否报警

    /* 嵌套类 */
    class User : Serializable {
        var ProvinceCode: String = ""
    }
}
