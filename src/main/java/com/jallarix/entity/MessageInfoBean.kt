/*
 * Holds one message record as mutable strings, empty by default: info content, link, date, alarm
 * id and payment details.
 */
package com.jallarix.entity

class MessageInfoBean {
    var  InfoID   : String="";
    var  InfoContent : String="";
    var InfoUrl : String="";
    var InfoDate : String=""
    var InfoPayType : String=""
    var AlarmID : String="";
    var PayWay : String=""
    var PayMoney : String=""
    var PayMeter : String=""
    var PayResult : String=""
    var PayRemark : String=""
}
