package com.jallarix.webutil

import com.alibaba.fastjson.JSON
import com.jallarix.entity.MessageInfoBean
import com.jallarix.entity.MeterDetailEntity
import com.jallarix.entity.OnlineDataEntity
import com.jallarix.util.Utils

import java.util.ArrayList

/**
 * Turns a server "Table" payload into beans. Entry 0 carries the "ColumnName" list and the first
 * two entries are headers; each data row at position i is keyed "Index$i".
 */
class JsonParserList {
    /**
     * 获取信息
     *
     * @return 解析后 的 数据
     */
    fun getMessageInfo(json: String): List<MessageInfoBean> {
        val result = JSON.parseObject(
            json,
            Table::class.java
        )

        val indexId: Int
        val indexContent: Int
        val indexUrl: Int
        val indexDate: Int
        val indexPayType: Int
        val indexAlarmId: Int
        val indexPayWay: Int
        val indexPayMoney: Int
        val indexPayMeter: Int
        val indexPayResult: Int
        val indexPayRemark: Int
        // Column positions are looked up by name before the header entries are removed, because
        // entry 0 is the only place that holds "ColumnName". A missing "ColumnName" key throws
        // here.
        indexId = Utils.getIndex(result.Table.get(0).get("ColumnName")!!, "InfoID")
        indexContent = Utils.getIndex(result.Table.get(0).get("ColumnName")!!, "InfoContent")
        indexUrl = Utils.getIndex(result.Table.get(0).get("ColumnName")!!, "InfoUrl")
        indexDate = Utils.getIndex(result.Table.get(0).get("ColumnName")!!, "InfoDate")
        indexPayType = Utils.getIndex(result.Table.get(0).get("ColumnName")!!, "InfoPayType")
        indexAlarmId = Utils.getIndex(result.Table.get(0).get("ColumnName")!!, "AlarmID")
        indexPayWay = Utils.getIndex(result.Table.get(0).get("ColumnName")!!, "PayWay")
        indexPayMoney = Utils.getIndex(result.Table.get(0).get("ColumnName")!!, "PayMoney")
        indexPayMeter = Utils.getIndex(result.Table.get(0).get("ColumnName")!!, "PayMeter")
        indexPayResult = Utils.getIndex(result.Table.get(0).get("ColumnName")!!, "PayResult")
        indexPayRemark = Utils.getIndex(result.Table.get(0).get("ColumnName")!!, "PayRemark")

        //  移除 前两个
        result.Table.removeAt(0)
        // The payload needs at least two entries, or removeAt throws. After both removals, data
        // row i is the one keyed "Index$i", so the keys count from zero again.
        result.Table.removeAt(0)
        val list: MutableList<MessageInfoBean> = ArrayList()
        for (i in result.Table.indices) {

            val bean = MessageInfoBean()
            // A null cell is skipped, so that field keeps the value MessageInfoBean starts with.
            if (result.Table.get(i).get("Index$i")!![indexId] != null) bean.infoID =
                result.Table.get(i).get("Index$i")!![indexId]

            if (result.Table.get(i).get("Index$i")!![indexUrl] != null) bean.infoUrl =
                result.Table.get(i).get("Index$i")!![indexUrl]

            if (result.Table.get(i).get("Index$i")!![indexContent] != null) bean.infoContent =
                result.Table.get(i).get("Index$i")!![indexContent]

            if (result.Table.get(i).get("Index$i")!![indexDate] != null) bean.infoDate =
                result.Table.get(i).get("Index$i")!![indexDate]

            if (result.Table.get(i).get("Index$i")!![indexPayType] != null) bean.infoPayType =
                result.Table.get(i).get("Index$i")!![indexPayType]

            if (result.Table.get(i).get("Index$i")!![indexAlarmId] != null) bean.alarmID =
                result.Table.get(i).get("Index$i")!![indexAlarmId]

            if (result.Table.get(i).get("Index$i")!![indexPayWay] != null) bean.payWay =
                result.Table.get(i).get("Index$i")!![indexPayWay]

            if (result.Table.get(i).get("Index$i")!![indexPayMoney] != null) bean.payMoney =
                result.Table.get(i).get("Index$i")!![indexPayMoney]

            if (result.Table.get(i).get("Index$i")!![indexPayMeter] != null) bean.payMeter =
                result.Table.get(i).get("Index$i")!![indexPayMeter]

            if (result.Table.get(i).get("Index$i")!![indexPayResult] != null) bean.payResult =
                result.Table.get(i).get("Index$i")!![indexPayResult]

            if (result.Table.get(i).get("Index$i")!![indexPayRemark] != null) bean.payRemark =
                result.Table.get(i).get("Index$i")!![indexPayRemark]
            list.add(bean)
        }
        return list
    }

    /**
     * 获取仪表数据
     */
    fun getOnlineDataInfo(json: String): List<OnlineDataEntity?> {
        val result =
            JSON.parseObject(json, Table::class.java)
        // The title entry is kept before it is removed from the list, so its "ColumnName" list is
        // still readable in the loop below.
        val titles = result.Table.get(0)

        val list: MutableList<OnlineDataEntity?> = ArrayList()
        //  移除 前两个

        result.Table.removeAt(0)
        result.Table.removeAt(0)
        for (k in result.Table.indices) {
            val entity = OnlineDataEntity()
            // The row's own length drives the loop. "ColumnName" must have at least as many
            // entries, or the title lookup throws.
            for (t in result.Table.get(k).get("Index$k")!!.indices)
                run {
                    val detail: OnlineDataEntity.MeterDetail = OnlineDataEntity.MeterDetail()

                    // Titles pair with cells by position. For example, cell 2 gets the title
                    // ColumnName[2].
                    detail.title = titles.get("ColumnName")!![t]

                    if (result.Table.get(k).get("Index$k")!![t] != null) detail.data =
                        result.Table.get(k).get("Index$k")!![t]
                    entity.list!!.add(detail)
                }
            list.add(entity)
        }
        return list
    }

    /**
     * 远传 数据 记录
     */
    fun getRemoteRecordInfo(json: String): List<MeterDetailEntity?> {
        val result =
            JSON.parseObject(json, Table::class.java)
        val titles = result.Table.get(0)

        val list: MutableList<MeterDetailEntity?> = ArrayList()
        //  移除 前两个

        result.Table.removeAt(0)
        result.Table.removeAt(0)
        for (k in result.Table.indices) {
            val entity = MeterDetailEntity()
            // Same pairing as in getOnlineDataInfo: each cell t takes the title at ColumnName[t],
            // and a null cell leaves detail.data unset.
            for (t in result.Table.get(k).get("Index$k")!!.indices)
                run {
                    val detail: MeterDetailEntity.MeterDetail = MeterDetailEntity.MeterDetail()

                    detail.title = titles.get("ColumnName")!![t]
                    if (result.Table.get(k).get("Index$k")!![t] != null) detail.data =
                        result.Table.get(k).get("Index$k")!![t]
                    entity.list!!.add(detail)
                }
            list.add(entity)
        }
        return list
    }

}
