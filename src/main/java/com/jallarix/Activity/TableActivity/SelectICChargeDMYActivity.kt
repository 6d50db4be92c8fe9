/*
 * Shows a charge report summed by day, month or year, chosen by the OP_TYPE extra, as a paged list
 * with a date-range filter. onCreate sets the default range, picker flags and column headers
 * before the first requestData call. requestData sends the range, page and a computed dataMac to
 * the URL passed in, then cuts out the jsonList payload and parses it into mResultData. onUiTread
 * appends mResultData to RemoteAdapter, which picks its row layout and binding by user type. The
 * filter dialog rewrites mSData and mEData, then calls cleadata.
 */
package com.jallarix.Activity.TableActivity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.jallarix.Activity.DetailActivity.CollectionDetails
import com.jallarix.BaseTableActivity
import com.jallarix.CnmApplication
import com.jallarix.Contant.WebContant
import com.jallarix.Interface.RequestCallback
import com.jallarix.R
import com.jallarix.adapter.BaseRecylerAdapter
import com.jallarix.dialog.BottomDialogView
import com.jallarix.entity.SelectICChargeDMYReportEntity
import com.jallarix.util.JNITest
import com.jallarix.util.TimeUtil
import com.jallarix.util.Utils
import com.jallarix.webutil.JsonParserList
import com.jallarix.webutil.OkHttpUtils

import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Calendar

import okhttp3.Call

import org.jetbrains.anko.textColor

/**
 * Report rows are SelectICChargeDMYReportEntity items, shown by the nested RemoteAdapter.
 */
class SelectICChargeDMYActivity : BaseTableActivity<SelectICChargeDMYReportEntity>() {

    val REQUEST_FILTER_CODE = 10000

    companion object {

        val URL_KEY = "URL_KEY"
        val OPTYPE = "OP_TYPE"
    }

    /**
     * Sent as the rows parameter, so each requestData call asks for at most 20 entries of page
     * mCurrentPage.
     */
    private val ROW_STR = "20" //每次加载条数

    //获取传入的参数处理
    var mUrlString : String = ""

    var mDetailUrlString : String = "" //明细接口

    /**
     * "1" means daily, "2" monthly and "3" yearly; it sets the title, the default range and the
     * picker flags, and is also sent as sumType.
     */
    var mSumType : String = ""
    var mSelectICChargeDMYReportList : List<SelectICChargeDMYReportEntity> = ArrayList()

    /**
     * Padding added to a bare year from the filter dialog, so it becomes a start-of-year or
     * end-of-year date before being trimmed.
     */
    var mSMDate : String = "-01-01"
    var mEMDate : String = "-12-31"
    /**
     * Six flags passed to initTimePicker; onCreate narrows them by sumType (three true for daily,
     * two for monthly, one for yearly).
     */
    var byteArray : BooleanArray = booleanArrayOf(true, true, true, true, true, true)


    override fun onCreate(savedInstanceState: Bundle?) {
        userType = intent.getStringExtra(OnlineMeterActivity.USER_TYPE)
        mRecylerAdapter = RemoteAdapter(this,userType)
        mSTime = "00:00"
        mETime = "23:59"
        mIsHasPage = true
        // The adapter, times and paging flag are assigned before super.onCreate runs, so they are
        // already set during the base class's creation.
        super.onCreate(savedInstanceState)
        // A missing URL_KEY or OP_TYPE extra fails on these assignments because the fields are
        // non-null Strings.
        mUrlString = intent.getStringExtra(URL_KEY)
        mSumType = intent.getStringExtra(OPTYPE)
        mDataType = "1"

        val calendar = Calendar.getInstance()


        // Any other sumType keeps the inherited mSData and mEData, sets no title and leaves every
        // picker flag true.
        if (mSumType == "1") {
            setTitleName("收费日报表")
            //报表默认的日期
            val sdf = SimpleDateFormat("yyyy-MM-dd")
            val days30 = -30
            // Going back 30 days and then forward 30 returns the calendar to today, so the range
            // is the last 30 days up to today.
            calendar.add(Calendar.DATE, days30)
            mSData = sdf.format(calendar.time)
            calendar.add(Calendar.DATE, 30)
            mEData = sdf.format(calendar.time)
            byteArray = booleanArrayOf(true, true, true, false,false, false)
        } else if (mSumType == "2") {
            setTitleName("收费月报表")
            //报表默认的日期
            val sdf = SimpleDateFormat("yyyy-MM")
            val days365 = -365
            calendar.add(Calendar.DATE, days365)
            mSData = sdf.format(calendar.time)
            // Same round trip over 365 days; the yyyy-MM format leaves start and end as month
            // strings.
            calendar.add(Calendar.DATE, 365)
            mEData = sdf.format(calendar.time)
            byteArray = booleanArrayOf(true, true, false, false,false, false)
        }else if (mSumType == "3") {
            setTitleName("收费年报表")
            //报表默认的日期
            val sdf = SimpleDateFormat("yyyy")
            val days1 = -1
            calendar.add(Calendar.DATE, days1)
            // The yearly start is fixed, while the end is the current year because the one-day
            // step back is undone on the next line.
            mSData = "2000"
            calendar.add(Calendar.DATE, 1)
            mEData = sdf.format(calendar.time)
            byteArray = booleanArrayOf(true, false, false, false,false, false)
        }


        addFiled("时间")
        addFiled("应收金额")
        addFiled("实收金额")
        // The button opens the date filter dialog through createdialog.
        addRightButton("筛选", View.OnClickListener { o -> createdialog() })

        setListener()

        requestData()

    }

    /**
     * Opens CollectionDetails for the tapped row, passing the URL, sum type, the row entity and
     * the current title with "详情" appended.
     */
    override fun OnItemClickListenerCall(position: Int) {
        val intent = Intent(this, CollectionDetails::class.java)
        // A null item returns before any extras are added.
        if (mRecylerAdapter!!.getItem(position) == null) return
        intent.putExtra(OnlineMeterActivity.USER_TYPE, userType)
        intent.putExtra(SelectICChargeDMYDetialActivity.URL_KEY, mUrlString)
        intent.putExtra(SelectICChargeDMYDetialActivity.OPTYPE, mSumType)
        intent.putExtra(CollectionDetails.REMOTEOP_ENTITY, mRecylerAdapter!!.getItem(position))
        intent.putExtra(CollectionDetails.DETAILS_NAME, (findViewById(R.id.tv_title) as TextView).getText().toString() + "详情")
        // The intent is built for every user type, but it is started only when userType is "3333".
        if (userType == "3333")
            startActivity(intent)
    }

    private fun createdialog() {
        val dialog = BottomDialogView(this, false, false,mUserId, object : BottomDialogView.PriorityListener {

            override fun refreshPriorityUI(mlist: Map<String, String>) {
                if (mlist.get(BottomDialogView.STARDAY) != null) {
                    val folksNumlenth = mSData.length
                    // A value of four characters or fewer is treated as a year and padded with
                    // mSMDate and mSTime; a longer value is used as is.
                    mSData = if (mlist.get(BottomDialogView.STARDAY)!!.length <= 4)
                        mlist.get(BottomDialogView.STARDAY)!! + mSMDate + " " + mSTime
                    else
                        mlist.get(BottomDialogView.STARDAY)!!
                    // Cutting back to the previous length keeps the report's granularity: for the
                    // monthly format of length 7, a padded year of 16 characters keeps only the
                    // year plus "-01".
                    mSData = mSData!!.substring(0, folksNumlenth)
                }

                if (mlist.get(BottomDialogView.ENDDAY) != null) {
                    val folksNumlenth = mEData.length
                    mEData = if (mlist.get(BottomDialogView.ENDDAY)!!.length <= 4)
                        mlist.get(BottomDialogView.ENDDAY)!! + mEMDate + " "+ mETime
                    else
                        mlist.get(BottomDialogView.ENDDAY)!!
                    // The end bound is trimmed the same way, with mEMDate giving "-12-31" before
                    // the cut.
                    mEData = mEData!!.substring(0, folksNumlenth)
                }
                cleadata()

            }
        })
        dialog.setCancelable(true)

        // Both picker fields open initTimePicker with byteArray, so the pickers follow the flags
        // set for the current sum type.
        dialog.addTimeFiledyymmdd(
            this,
            BottomDialogView.STARDAY, mSData,
            View.OnClickListener {
                    v -> dialog.initTimePicker(v, BottomDialogView.STARDAY, byteArray)
            })
        dialog.addTimeFiledyymmdd(
            this,
            BottomDialogView.ENDDAY, mEData,
            View.OnClickListener {
                    v -> dialog.initTimePicker(v, BottomDialogView.ENDDAY, byteArray)
            })

        dialog.show()
    }

    override fun requestData() {
        val params = HashMap<String, String>()

        val startTime = mSData!!
        val endTime = mEData!!

        params.put("startTime", startTime)
        params.put("endTime", endTime)
        // mUserId must be non-null here, or the !! throws before any request is sent.
        params.put("userId", mUserId!!)
        params.put("rows", ROW_STR)
        params.put("page", mCurrentPage.toString())
        params.put("sumType", mSumType)

        val dataTime = TimeUtil.getTime2()!!
        params.put("dataTime", dataTime)

        // dataMac is computed from userId, startTime, endTime and sumType, together with dataTime
        // and the user key, so content has to change whenever those parameter values change.
        val content = mUserId  + startTime  + endTime + mSumType
        val dataMac = JNITest.getMacByAppKey(content, dataTime, CnmApplication.application!!.getuserKey())
        params.put("dataMac", dataMac)

        (findViewById(R.id.swiperefreshlayout) as SwipeRefreshLayout).isRefreshing = true
        //请求数据
        OkHttpUtils.request(this, WebContant.REMOTE_OPERATION_WSDL, mUrlString, params,
            object : RequestCallback {
                override fun onTread(responseStr: String) {
                    // The payload is taken from the last opening tag, shifted by 10 (the length of
                    // "<jsonList>"), up to the first closing tag; with no tag, mResultData is not
                    // assigned here.
                    val lastIndex = responseStr.lastIndexOf("<jsonList>")
                    if (responseStr.contains("<jsonList>")) {
                        val endIndex = responseStr.indexOf("</jsonList>")
                        val josnstring = responseStr.substring(lastIndex + 10, endIndex)
                        // Users of type "2222" get a separate parser, matching the separate row
                        // layout in RemoteAdapter.
                        mResultData = if (userType == "2222")JsonParserList().SelectICChargeDMY2222(josnstring) else JsonParserList().SelectICChargeDMY(josnstring)
                    }
                }

                // Stops the refresh spinner and appends the parsed page; the no-data view and
                // toast appear only when the adapter holds no items at all.
                override fun onUiTread(responseStr: String) {
                    (findViewById(R.id.swiperefreshlayout) as SwipeRefreshLayout).isRefreshing = false
                    mRecylerAdapter!!.changeMoreStatus(BaseRecylerAdapter.UNABLE)
                    if (mResultData != null) {
                        mRecylerAdapter!!.addMoreItem(mResultData!!)
                        mRecylerAdapter!!.notifyDataSetChanged()
                    }
                    if (mRecylerAdapter!!.itemCount == 0) {
                        (findViewById(R.id.rl_nodata) as RelativeLayout).setVisibility(View.VISIBLE)
                        Utils.showToast(this@SelectICChargeDMYActivity,"暂无数据")
                    } else {
                        (findViewById(R.id.rl_nodata) as RelativeLayout).setVisibility(View.GONE)
                    }
                }

                // On a failed request only the spinner is stopped, so the list keeps what it
                // already had.
                override fun onFailure(call: Call, e: IOException) {
                    (findViewById(R.id.swiperefreshlayout) as SwipeRefreshLayout).isRefreshing = false
                }
            })
    }


    private fun setListener() {

    }

    /**
     * Row holder for the three-column layout; it throws if the inflated root is not a
     * LinearLayout.
     */
    class ViewHolder(itemView: View?) : RecyclerView.ViewHolder(itemView!!) {
        var areaNameTv: TextView
        var personTv: TextView
        var gprsTv: TextView

        init {
            areaNameTv = (itemView as LinearLayout).findViewById(R.id.filed_tv) as TextView
            personTv = itemView.findViewById(R.id.monitor_tv) as TextView
            gprsTv = itemView.findViewById(R.id.point_tv) as TextView
        }
    }

    /**
     * Row holder for the "2222" layout, whose title and item container are refilled on each bind.
     */
    class ViewHolder2(itemView: View?) : RecyclerView.ViewHolder(itemView!!) {
        var item_all2 : LinearLayout
        var item_all1 : LinearLayout
        var item_title :LinearLayout
        init {
            item_all2 = (itemView as LinearLayout).findViewById(R.id.item_all2) as LinearLayout
            item_all1 = itemView.findViewById(R.id.item_all1) as LinearLayout
            item_title = itemView.findViewById(R.id.item_title) as LinearLayout
        }
    }

    /**
     * createRecylerView and bindItemViewHolder both branch on userType, so each holder cast in the
     * binding matches the layout created for it.
     */
    class RemoteAdapter(context: Context, userType: String) : BaseRecylerAdapter<SelectICChargeDMYReportEntity>(context) {
        var userType : String
        var context : Context

        init {
            this.context = context
            this.userType = userType
        }

        override fun createRecylerView(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder{
            if (userType == "2222") {
                val view = mInflater!!.inflate(R.layout.add2_list_item, parent, false)
                return SelectICChargeDMYActivity.ViewHolder2(view)
            }else{
            val view = mInflater!!.inflate(R.layout.online_record_item_layout, parent, false)
            return SelectICChargeDMYActivity.ViewHolder(view)
            }
        }

        @SuppressLint("NewApi")
        override fun bindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // Holders are recycled, so the "2222" branch clears both containers before adding
            // views, or old rows would stay.
            val mSelectICChargeDMYReportEntity = getItem(position) as SelectICChargeDMYReportEntity
            if (userType.equals("2222")) {
                val viewHolder2 : ViewHolder2 = holder as ViewHolder2
                viewHolder2.item_title.removeAllViews()
                viewHolder2.item_all1.removeAllViews()
                this.addTitle(viewHolder2.item_title,mSelectICChargeDMYReportEntity.Header)
                val count = mSelectICChargeDMYReportEntity.list.size
                for (i in 0..count-1) {
                    // Entries titled "TextColor" are skipped; the entity's TextColor is passed to
                    // each row instead.
                    if (mSelectICChargeDMYReportEntity.list[i].Title !="TextColor")
                    addItem22222(viewHolder2.item_all1, context, mSelectICChargeDMYReportEntity.list[i].Title,mSelectICChargeDMYReportEntity.list[i].Data,mSelectICChargeDMYReportEntity.TextColor)
                }
            } else {
            val viewHolder = holder as ViewHolder
                viewHolder.areaNameTv.setText(mSelectICChargeDMYReportEntity.YAndMAndD)
                viewHolder.personTv.setText(mSelectICChargeDMYReportEntity.GQJE)
                viewHolder.gprsTv.setText(mSelectICChargeDMYReportEntity.GQL)
                // The color is applied only when TextColor is non-empty; it is converted by
                // Utils.getTextColor and set on all three columns.
                if (mSelectICChargeDMYReportEntity.TextColor.length>0) {
                    val textColor: Int = Utils.getTextColor(context, mSelectICChargeDMYReportEntity.TextColor)
                    viewHolder.areaNameTv.textColor = textColor
                    viewHolder.personTv.textColor = textColor
                    viewHolder.gprsTv.textColor = textColor
                }
            }
        }

        /**
         * Inflates one title_item2 view without a parent, sets its label and appends it to the
         * container given.
         */
        protected fun addTitle(item_all1: LinearLayout, name: String) {
            val view = LayoutInflater.from(context).inflate(R.layout.title_item2, null, false) as View//加载布局
            val product_address: TextView = view.findViewById(R.id.detail_name_tv) as TextView
            product_address.setText(name)
            item_all1.addView(view)
        }
    }
}
