package com.jallarix.entity

class LocationEntity {//经纬度和缩放级别
    var LNG = ""// 经度
    var LAT = "" //纬度
    var MapLevel = "" // 缩放级别
}
