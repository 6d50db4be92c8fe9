/*
 * Shows a paged list of IC charge records from a web service, with a filter dialog for date range
 * and point name and a detail screen opened on tap. onCreate reads the service URLs and user type
 * from the launching Intent, then calls requestData. requestData signs the filters and sends them
 * through OkHttpUtils. onTread parses the reply into mResultData, and onUiTread appends it to the
 * RemoteAdapter. The user type "2222" decides both the parser and the row layout, so the two must
 * stay in step. The dialog writes new filter values into the inherited mSData, mEData and
 * mMeterName fields before calling cleadata.
 */
package com.jallarix.Activity.TableActivity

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

import com.jallarix.Activity.DetailActivity.SelectReportlChargeDetail
import com.jallarix.Activity.OnlineRecordDetailActivity
import com.jallarix.BaseTableActivity
import com.jallarix.CnmApplication
import com.jallarix.Contant.WebContant
import com.jallarix.Interface.RequestCallback
import com.jallarix.Interface.RequestHelperCallBack
import com.jallarix.R
import com.jallarix.adapter.BaseRecylerAdapter
import com.jallarix.dialog.BottomDialogView
import com.jallarix.entity.SelectICChargeRecordEntity
import com.jallarix.util.JNITest
import com.jallarix.util.TimeUtil
import com.jallarix.util.Utils
import com.jallarix.webutil.JsonParserList
import com.jallarix.webutil.OkHttpUtils
import com.jallarix.webutil.RequestUtils

import java.io.IOException

import okhttp3.Call

class SelectICChargeRecordActivity : BaseTableActivity<SelectICChargeRecordEntity>() {

    val REQUEST_FILTER_CODE = 10000

    /**
     * Page size, sent as "rows" with every request next to the current page number.
     */
    private val ROW_STR = "20"
    /**
     * Service method name passed to OkHttpUtils.request. mDetailUrlString is only forwarded to the
     * detail screen.
     */
    var mUrlString = ""
    var mDetailUrlString = ""
    /**
     * Sent as "sumType". Nothing in this class changes it from the empty start value.
     */
    var mSumType: String = ""
    var mSelectICChargeRecordList: List<SelectICChargeRecordEntity> =
        ArrayList<SelectICChargeRecordEntity>()

    /**
     * Intent extra keys. Callers put the service and detail URLs under URL_KEY and URL_DETAIL_KEY.
     */
    companion object {
        val URL_KEY = "URL_KEY"
        val URL_DETAIL_KEY = "URL_DETAIL_KEY"
        val USER_TYPE = "USER_TYPE"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The user type is read with OnlineRecordDetailActivity's key, not this class's USER_TYPE.
        val userType2 = intent.getStringExtra(OnlineRecordDetailActivity.USER_TYPE)
        this.userType = userType2
        // The adapter and paging flag are set before super.onCreate, so they are already in place
        // while the base onCreate runs. The URL extras are read only after it.
        this.mRecylerAdapter = RemoteAdapter(this@SelectICChargeRecordActivity, userType)
        this.mIsHasPage = true
        super.onCreate(savedInstanceState)
        this.mUrlString = intent.getStringExtra(URL_KEY)
        this.mDetailUrlString = intent.getStringExtra(URL_DETAIL_KEY)
        setTitleName("充值记录")
        // Sent as "dataType" on every request.
        this.mDataType = "1"
        // Column headers of the table, in display order.
        addFiled("铭牌号")
        addFiled("计量点名称")
        addFiled("采集仪编号")
        addRightButton("筛选", View.OnClickListener { createdialog() })

        setListener()
        requestData()
    }

    /**
     * Taps on positions with no item are ignored. Otherwise the row's MeterId goes under
     * OnlineRecordActivity.CODE, along with the fixed detail-list service and the detail URL
     * received by this screen.
     */
    override fun OnItemClickListenerCall(index: Int) {
        if (mRecylerAdapter!!.getItem(index) == null) return
        val intent = Intent()
        intent.setClass(this@SelectICChargeRecordActivity, SelectICChargeRecordDetailActivity::class.java)
        intent.putExtra(URL_KEY, WebContant.SelectICChargeDetailListForApp)
        intent.putExtra(OnlineRecordActivity.CODE, mRecylerAdapter!!.getItem(index)!!.MeterId)
        intent.putExtra(SelectReportlChargeDetail.URL_DETAIL_KEY, mDetailUrlString)
        startActivity(intent)

    }

    /**
     * Builds the filter sheet pre-filled with the current filters. The callback copies only the
     * keys present in the returned map, so a missing key keeps its old filter. It then calls
     * cleadata.
     */
    private fun createdialog() {
        var dialog = BottomDialogView(this, false, false, mUserId, object : BottomDialogView.PriorityListener {
            override fun refreshPriorityUI(mlist: Map<String, String>) {
                if (mlist[BottomDialogView.STARDAY] != null) {
                    mSData = mlist[BottomDialogView.STARDAY]!!
                }
                if (mlist[BottomDialogView.ENDDAY] != null) {
                    mEData = mlist[BottomDialogView.ENDDAY]!!
                }
                if (mlist["计量点名称"] != null) {
                    mMeterName = mlist["计量点名称"].toString()

                }
                cleadata()

            }
        })
        createtime(dialog)
        dialog.setCancelable(true)

        // Tapping the point-name field fetches point names for this user, feeds them into the
        // dialog with the current name preselected, and makes ly_add visible.
        dialog.addFiled(this, BottomDialogView.POINT_NAME, mMeterName, View.OnClickListener {
            RequestUtils.requestPointName(mUserId, "", "", true, object : RequestHelperCallBack {
                override fun onReusltCallBack(strList: List<String>) {
                    dialog.setResultData(
                        BottomDialogView.POINT_NAME,
                        this@SelectICChargeRecordActivity,
                        strList,
                        mMeterName
                    )
                }

                override fun onUICallback() {
                    dialog.ly_add!!.visibility = View.VISIBLE
                }

            }, this@SelectICChargeRecordActivity)
        })
        dialog.show()
    }

    /**
     * Each date field opens a picker tagged with its own key, so the start and end dates fill the
     * matching field.
     */
    private fun createtime(dialog: BottomDialogView) {

        dialog.addTimeFiledyymmdd(
            this, BottomDialogView.STARDAY, mSData, View.OnClickListener {
                dialog.initTimePicker(it, BottomDialogView.STARDAY)
            })

        dialog.addTimeFiledyymmdd(
            this, BottomDialogView.ENDDAY, mEData, View.OnClickListener {
                dialog.initTimePicker(it, BottomDialogView.ENDDAY)
            })
    }

    /**
     * Sends one page of records for the current filters. A reply with a <jsonList> section is
     * parsed into mResultData, and onUiTread appends mResultData to the adapter.
     */
    override fun requestData() {
        val parmasMap = HashMap<String, String>()
        parmasMap.put("startDate", mSData)
        parmasMap.put("endDate", mEData)
        parmasMap.put("meterName", mMeterName)
        parmasMap.put("userType", mUserType)
        parmasMap.put("dataType", mDataType)
        parmasMap.put("userId", mUserId)
        parmasMap.put("rows", ROW_STR)
        parmasMap.put("page", mCurrentPage.toString())
        parmasMap.put("sumType", mSumType)
        // The same timestamp is sent as "dataTime" and fed into the MAC.
        val timestamp = TimeUtil.getTime2()
        parmasMap.put("dataTime", timestamp)
        // Only userId, start date, end date and meter name go into the MAC input. Page, rows,
        // types and sumType are sent but not covered by it.
        var str = mUserId + mSData + mEData + mMeterName
        val macByAppKey = JNITest.getMacByAppKey(str, timestamp, CnmApplication.getApplication()!!.getuserKey())
        parmasMap.put("dataMac", macByAppKey)
        // The refresh spinner is switched on here. onUiTread and onFailure both switch it off.
        findViewById<SwipeRefreshLayout>(R.id.swiperefreshlayout).setRefreshing(true)
        OkHttpUtils.request(this, WebContant.METER_WSDL, mUrlString, parmasMap, object : RequestCallback {
            override fun onTread(responseStr: String) {
                // Takes the text between the last opening tag and the first closing tag. For
                // "<r><jsonList>[]</jsonList></r>", lastIndexOf gives 3, plus 10 is 13, so the
                // substring is "[]". Without the tag, mResultData is not assigned here.
                if (responseStr.contains("<jsonList>")) {
                    // 10 is the length of the opening <jsonList> tag
                    var jsonStr = responseStr.substring(
                        responseStr.lastIndexOf("<jsonList>") + 10,
                        responseStr.indexOf("</jsonList>")
                    )
                    // "2222" replies use a different parser, matching the ViewHolder2 layout the
                    // adapter picks for that user type.
                    if (userType == "2222") {
                        mResultData = JsonParserList().SelectICCharge2222(jsonStr)
                    } else {
                        mResultData = JsonParserList().SelectICCharge(jsonStr)
                    }
                }
            }

            override fun onUiTread(responseStr: String) {
                findViewById<SwipeRefreshLayout>(R.id.swiperefreshlayout).setRefreshing(false)
                // The adapter's more-status is set to UNABLE after both success and failure.
                mRecylerAdapter!!.changeMoreStatus(BaseRecylerAdapter.UNABLE)
                if (mResultData != null) {
                    // Results are appended, so pages build up in one list.
                    mRecylerAdapter!!.addMoreItem(mResultData!!)
                    mRecylerAdapter!!.notifyDataSetChanged()
                }
                // The empty view depends on the adapter's total count, so an empty later page
                // still shows the rows loaded before it.
                if (mRecylerAdapter!!.itemCount == 0) {
                    findViewById<RelativeLayout>(R.id.rl_nodata).visibility = View.VISIBLE
                    Utils.showToast(this@SelectICChargeRecordActivity, "暂无数据")
                } else findViewById<RelativeLayout>(R.id.rl_nodata).visibility = View.GONE
            }

            // On network failure, loaded rows stay. The empty view appears only if nothing was
            // loaded, and no toast is shown.
            override fun onFailure(call: Call, e: IOException) {
                findViewById<SwipeRefreshLayout>(R.id.swiperefreshlayout).setRefreshing(false)
                mRecylerAdapter!!.changeMoreStatus(BaseRecylerAdapter.UNABLE)
                if (mRecylerAdapter!!.itemCount == 0) {
                    findViewById<RelativeLayout>(R.id.rl_nodata).visibility = View.VISIBLE
                }
            }

        })


    }

    private fun setListener() {

    }

    /**
     * Row holder for layout online_monitor_table_item. The inflated root is cast to LinearLayout,
     * so that layout's root must be one. A null view throws at item!!.
     */
    class ViewHolder(item: View?) : RecyclerView.ViewHolder(item!!) {
        lateinit var timeTv: TextView
        lateinit var monitor_tv: TextView
        lateinit var point_tv: TextView
        lateinit var blow_tv: TextView

        init {

            run {
                val ll = item as LinearLayout
                timeTv = ll.findViewById(R.id.time_tv)
                monitor_tv = ll.findViewById(R.id.monitor_tv)
                point_tv = ll.findViewById(R.id.point_tv)
                blow_tv = ll.findViewById(R.id.blow_tv)
            }
        }

    }

    /**
     * Row holder for layout add2_list_item. The title and data rows are filled into separate
     * containers.
     */
    class ViewHolder2(item: View?) : RecyclerView.ViewHolder(item!!) {
        lateinit var item_all2: LinearLayout
        lateinit var item_all1: LinearLayout
        lateinit var item_title: LinearLayout

        init {
            run {
                val ll = item as LinearLayout
                item_all2 = ll.findViewById(R.id.item_all2)
                item_all1 = ll.findViewById(R.id.item_all1)
                item_title = ll.findViewById(R.id.item_title)
            }
        }

    }

    /**
     * The layout choice is fixed by the usertype given at construction, so one adapter never mixes
     * the two holder types.
     */
    class RemoteAdapter(context: Context, usertype: String) :
        BaseRecylerAdapter<SelectICChargeRecordEntity>(context) {
        var context: Context = context
        var usertype = usertype

        override fun createRecylerView(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            if (usertype == "2222") {
                val layout = mInflater!!.inflate(R.layout.add2_list_item, parent, false)
                return ViewHolder2(layout)
            } else {
                val layout = mInflater!!.inflate(R.layout.online_monitor_table_item, parent, false)
                return ViewHolder(layout)
            }
        }

        /**
         * For "2222", both containers are cleared before filling because holders are reused across
         * positions. An item with 3 list entries gets one title view and 3 rows from addItem2222.
         */
        override fun bindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            var item = getItem(position) as SelectICChargeRecordEntity
            if (usertype == "2222") {
                val holder2 = holder as ViewHolder2
                holder2!!.item_title.removeAllViews()
                holder2!!.item_all1.removeAllViews()
                addTitle(holder2.item_title, item.MeterName)
                var count = item.list.size
                for (i in 0 until count) {
                    addItem2222(
                        holder2.item_all1, context,
                        item.list[i].Title,
                        item.list[i].Data, ""
                    )
                }
            } else {
                val holder = holder as ViewHolder
            }
        }

        /**
         * Inflated without a parent, so the layout_ attributes on title_item2's root are not
         * applied. addView then gives the view default layout parameters.
         */
        protected fun addTitle(item_all1: LinearLayout, name: String) {
            val titleView = LayoutInflater.from(context).inflate(
                R.layout.title_item2,
                null as ViewGroup?,
                false
            )
            titleView.findViewById<TextView>(R.id.detail_name_tv).setText(name)
            item_all1.addView(titleView)
        }
    }
}
