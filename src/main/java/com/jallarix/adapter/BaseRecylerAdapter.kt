/*
 * Base RecyclerView adapter that keeps its rows in mResultList and can add one footer row for
 * load-more text. getItemCount and getItemViewType decide from mStaus whether that footer exists,
 * while onBindViewHolder picks the footer text from the companion's load_more_status, so the two
 * flags are set separately. Subclasses create and bind normal rows through createRecylerView and
 * bindItemViewHolder. The protected addItem helpers fill a LinearLayout with label/value rows for
 * detail views. The list mutators change data only, so callers must notify the RecyclerView
 * afterwards.
 */
package com.jallarix.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import com.jallarix.R
import com.jallarix.entity.MeterDetailEntity
import com.jallarix.util.Utils

import java.util.ArrayList

abstract class BaseRecylerAdapter<T>(context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    protected var mInflater: LayoutInflater? = null
    /**
     * Attached to each normal row in onCreateViewHolder, so it must be set before rows are
     * created; rows built earlier get no listener.
     */
    private var mOnClickLinstener: View.OnClickListener? = null
    protected var mResultList: MutableList<T>? = ArrayList()
    /**
     * setMeterDataList stores the caller's list itself rather than a copy, and clear empties it
     * together with the rows.
     */
    var mMeterDataList:MutableList<MeterDetailEntity> = ArrayList()

    /**
     * Read-only view of the live mResultList, so later adds and clears show through it.
     */
    val resultList: List<T>
        get() = mResultList!!

    // 上拉刷新
    protected val TYPE_ITEM = 0
    protected val TYPE_FOOTER = 1

    /**
     * Footer switch: UNABLE, the value set in init, means no footer row, and any other value adds
     * one after the last item.
     */
    var mStaus = 0

    init {
        mInflater = LayoutInflater.from(context)
        mStaus = UNABLE
    }

    fun setItemOnClickLinstener(clickLinstener: View.OnClickListener) {
        mOnClickLinstener = clickLinstener
    }

    /**
     * Called only for non-footer rows, after the row's tag has been set to its position.
     */
    abstract fun bindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int)
    abstract fun createRecylerView(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder

    /**
     * Normal rows come from the subclass. The footer type and any unknown type both inflate
     * recycler_load_more_layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == TYPE_ITEM) {
            val viewHolder = createRecylerView(parent, viewType)
            // All rows share one listener, which can tell them apart by the position tag set in
            // onBindViewHolder.
            if (mOnClickLinstener != null) {
                (viewHolder as RecyclerView.ViewHolder).itemView.setOnClickListener(mOnClickLinstener)
            }
            return viewHolder
        } else if (viewType == TYPE_FOOTER) {
            val view = mInflater!!.inflate(R.layout.recycler_load_more_layout, parent, false)
            return FootViewHolder(view)
        }

        val view = mInflater!!.inflate(R.layout.recycler_load_more_layout, parent, false)
        val footViewHolder = FootViewHolder(view)
        return footViewHolder
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is FootViewHolder) {
            val footViewHolder = holder
            // The footer text comes from the companion state, not from mStaus, so changeMoreStatus
            // affects the footers of every adapter.
            val currentStatus = load_more_status
            when (currentStatus) {
                PULLUP_LOAD_MORE -> {
                    footViewHolder.itemView.visibility = View.VISIBLE
                    footViewHolder.foot_view_item_tv.text = "上拉加载更多..."
                }

                LOADING_MORE -> {
                    footViewHolder.itemView.visibility = View.VISIBLE
                    footViewHolder.foot_view_item_tv.text = "正在加载更多数据..."
                }

                // GONE hides the footer and takes no space, even while mStaus still reserves its
                // slot.
                UNABLE -> {
                    footViewHolder.itemView.visibility = View.GONE
                    footViewHolder.foot_view_item_tv.text = ""
                }
            }
            // Footer rows stop here: they get no tag and never reach bindItemViewHolder.
            return
        }

        // The tag holds the position at bind time so the shared click listener can identify the
        // row.
        holder.itemView.tag = position
        bindItemViewHolder(holder, position)
    }

    class FootViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var foot_view_item_tv: TextView = view.findViewById<View>(R.id.foot_view_item_tv) as TextView
    }

    /**
     * Only the last position can be the footer. For example, 5 items with mStaus 0 give itemCount
     * 6 and position 5 is TYPE_FOOTER, while with mStaus UNABLE position 4 stays TYPE_ITEM.
     */
    override fun getItemViewType(position: Int): Int {
        if (position + 1 == itemCount) {
            return if (mStaus == UNABLE) {
                TYPE_ITEM
            } else {
                TYPE_FOOTER
            }
        } else {
            return TYPE_ITEM
        }
    }

    override fun getItemCount(): Int {
        // An empty list yields 0 rows, so no footer appears even when mStaus enables it.
        if (mResultList!!.size == 0)
            return 0
        else {
            return if (mStaus == UNABLE) {
                mResultList!!.size
            } else {
                // Adds one slot for the footer, so 10 items report 11.
                mResultList!!.size + 1
            }
        }
    }

    /**
     * Neither this nor addMoreItem or removeItem calls a notify method, so the caller must refresh
     * the RecyclerView.
     */
    fun addItem(newDatas: T) {
        mResultList!!.add(newDatas)
    }

    fun addMoreItem(newDatas: List<T>) {
        mResultList!!.addAll(newDatas)
    }

    /**
     * Removes every element equal to one in newDatas, so all duplicates in mResultList are
     * removed.
     */
    fun removeItem(newDatas: List<T>) {
        mResultList!!.removeAll(newDatas)
    }

    /**
     * Changes only the companion-level footer text state shared by all instances; whether a footer
     * exists still depends on mStaus.
     */
    fun changeMoreStatus(status: Int) {
        load_more_status = status
    }

    fun getItem(position: Int): T? {
        // Positions at or past the end, including the footer slot, return null. Only the upper
        // bound is checked.
        if (mResultList!!.size <= position) {
            return null
        }

        return mResultList!![position]
    }

    /**
     * Empties both the rows and the detail list, so itemCount drops to 0 and the footer disappears
     * too.
     */
    fun clear() {
        mResultList!!.clear()
        mMeterDataList.clear()
    }

    /**
     * Maps known field names to Chinese display labels and adds a row only when a name matches;
     * unknown names are dropped. Matching is exact and case-sensitive, and the first matching
     * branch wins. For example, "MeterID" gets 计量点ID while "MeterId" gets 计量点编号.
     */
    protected fun addItem2222(item_all1:LinearLayout,context: Context,title:String,valueStr:String,color:String){
        // 将字段名映射为显示名称，未知字段不显示
        var title1 = ""
        if (title.equals("AreaName") || title.equals("areaname")){
            title1 = "区域名称"
        }else if (title.equals("areacode") || title.equals("areaid")){
            title1 = "区域编号"
        }
        else if (title.equals("username")){
            title1 = "用户名称"
        }else if (title.equals("GPRSName") || title.equals("gprsname")){
            title1 = "采集仪名称"
        }
        else if (title.equals("gprscode") || title.equals("MeterID")){
            title1 = "计量点ID"
        }else if (title.equals("MeterName") || title.equals("metername")){
            title1 = "计量点名称"
        }else if (title.equals("SailWay")){
            title1 = "售气方式"
        }else if (title.equals("Code") || title.equals("metercode")){
            title1 = "计量点编号"
        }else if (title.equals("ICType")){
            title1 = "表类型"
        }else if (title.equals("RemainMoney")){
            title1 = "余额"
        }else if (title.equals("GasPrice")){
            title1 = "气价"
        }else if (title.equals("MeterSpec")){
            title1 = "计量点型号"
        }else if (title.equals("RecordID")){
            title1 = "数据ID"
        }else if (title.equals("EditDate")){
            title1 = "交易时间"
        }else if (title.equals("MeterNo")){
            title1 = "卡号"
        }else if (title.equals("SaleMoney")){
            title1 = "充值金额"
        }else if (title.equals("GasVol")){
            title1 = "充值气量"
        }else if (title.equals("AreaCode")){
            title1 = "区域编码"
        }else if (title.equals("AreaName")){
            title1 = "区域名称"
        }else if (title.equals("Chief")){
            title1 = "负责人"
        }else if (title.equals("Phone")){
            title1 = "电话"
        }
        else if (title.equals("YAndMAndD")){
            title1 = "时间"
        }
        else if (title.equals("CZQL")){
            title1 = "充值气量(方)"
        }
        else if (title.equals("GQL")){
            title1 = "购气量(方)"
        }
        else if (title.equals("TGQL")){
            title1 = "退购气量(方）"
        }
        else if (title.equals("CZJE")){
            title1 = "充值金额(元)"
        }
        else if (title.equals("TGJE")){
            title1 = "退购金额(元)"
        }
        else if (title.equals("GQJE")){
            title1 = "购气金额(元)"
        }
        else if (title.equals("QJJE")){
            title1 = "气费金额(元)"
        }
        else if (title.equals("DSJE")){
            title1 = "附加金额(元)"
        }
        else if (title.equals("SSJE")){
            title1 = "实收金额(元)"
        }
        else if (title.equals("Name")){
            title1 = "名称"
        }else if (title.equals("MeterId") || title.equals("MeterCode")){
            title1 = "计量点编号"
        }
        else if (title.equals("DisplayName")){
            title1 = "姓名"
        }
        else if (title.equals("CreateTime")){
            title1 = "时间"
        }
        else if (title.equals("CreateIP")){
            title1 = "系统"
        }
        else if (title.equals("LogID")){
            title1 = "系统日志ID"
        }
        else if (title.equals("UserName")){
            title1 = "用户名"
        }
        else if (title.equals("UserID")){
            title1 = "用户ID"
        }
        else if (title.equals("UserNo")){
            title1 = "用户编号"
        }
        else if (title.equals("Mobile")){
            title1 = "手机号"
        }
        else if (title.equals("GPRSCode")){
            title1 = "采集仪编号"
        }
        else if (title.equals("Protocol")){
            title1 = "协议"
        }
        else if (title.equals("Protocol")){
            title1 = "协议"
        }
        // An empty label means no branch matched, so the field is skipped.
        if (!title1.equals("")){
            addItem(item_all1,context,title1,valueStr,color)
        }
    }

    /**
     * Works the other way from addItem2222: the listed fields are skipped, and every other field
     * is shown with its raw name as the label. For example, "RemainMoney" appears as
     * "RemainMoney:".
     */
    protected fun addItem22222(item_all1:LinearLayout,context: Context,title:String,valueStr:String,color:String){
        // 以下字段不显示
        if (title.equals("MeterID")){
            return
        }
        if (title.equals("AreaName")){
            return
        }
        if (title.equals("CustomerName")){
            return
        }
        if (title.equals("GPRSName")){
            return
        }
        if (title.equals("MeterName")){
            return
        }
        if (title.equals("YAndMAndD")){
            return
        }

        if (title.equals("GQL")){
            return
        }
        if (title.equals("GQJE")){
            return
        }
        if (title.equals("Header")){
            return
        }
        if (title.equals("TextColor")){
            return
        }
        addItem(item_all1,context,title,valueStr,color);
    }


    /**
     * Builds one label/value row, with a colon after the label, and appends it to item_all1.
     */
    protected fun addItem(item_all1:LinearLayout,context: Context,name:String,valueStr:String,color:String){
        // Inflated with a null root, so the root's layout params are not applied; addView then
        // gives the row the container's default params.
        var detailsView = LayoutInflater.from(context).inflate(R.layout.base_detail_item_layout,null,false)

        detailsView.findViewById<TextView>(R.id.detail_name_tv).setText(name+":")
        detailsView.findViewById<TextView>(R.id.detail_value_tv).setText(valueStr)

        // An empty color keeps the layout's default text color. Otherwise both texts take the
        // value returned by Utils.getTextColor.
        if (color != ""){
            val color1 = Utils.getTextColor(context,color)
            detailsView.findViewById<TextView>(R.id.detail_name_tv).setTextColor(color1)
            detailsView.findViewById<TextView>(R.id.detail_value_tv).setTextColor(color1)
        }
        item_all1.addView(detailsView)
    }

    fun setMeterDataList(MeterDataList:MutableList<MeterDetailEntity>){
        mMeterDataList = MeterDataList
    }

    /**
     * Companion values are shared by all adapter instances. The three constants are the footer
     * states compared against mStaus and load_more_status.
     */
    companion object {
        /**
         * Starts at 0, which equals PULLUP_LOAD_MORE, so footers show the pull-up hint until
         * changeMoreStatus is called.
         */
        var load_more_status = 0;
        val PULLUP_LOAD_MORE = 0
        val LOADING_MORE = 1
        val UNABLE = 2
    }
}
