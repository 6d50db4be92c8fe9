/*
 * Shows a paged table of IC charge report details whose period form (day, month or year) is chosen
 * by the OP_TYPE intent extra. onCreate sets the adapter and base fields, then picks a default
 * date range and date-picker column mask for that period before calling requestData. The filter
 * dialog rewrites mSData and mEData in the same date form and then calls cleadata. requestData
 * signs the query and posts it; the response is split into tagged JSON segments whose parsed rows
 * go into mResultData, and the UI callback appends them to RemoteAdapter.
 */
package com.jallarix.Activity.TableActivity

import android.content.Context
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.jallarix.BaseTableActivity
import com.jallarix.CnmApplication
import com.jallarix.Contant.WebContant
import com.jallarix.Interface.RequestCallback
import com.jallarix.R
import com.jallarix.adapter.BaseRecylerAdapter
import com.jallarix.dialog.BottomDialogView
import com.jallarix.entity.MeterDetailEntity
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

class SelectICChargeDMYDetialActivity : BaseTableActivity<MeterDetailEntity>() {
    val REQUEST_FILTER_CODE = 10000
    /**
     * Page size sent as the rows parameter on every request.
     */
    private val ROW_STR = "20"
    var mUrlString = ""
    var mDetailUrlString = ""
    var mSumType = ""
    var mSelectICChargeDMYReportList: List<SelectICChargeDMYReportEntity> = ArrayList()
    /**
     * Suffixes padded onto a year-only pick from the filter dialog before trimming, e.g. "2021"
     * becomes "2021-01-01 00:00".
     */
    var mSMDate = "-01-01"
    var mEMDate = "-12-31"
    /**
     * Column mask passed to the date picker; onCreate sets as many leading true values as the
     * period's date format has fields: three for day, two for month, one for year.
     */
    var byteArray = booleanArrayOf(true, true, true, true, true, true)

    /**
     * Intent extra keys: URL_KEY carries the service method name and OP_TYPE the sumType.
     */
    companion object {
        val URL_KEY = "URL_KEY"
        val OPTYPE = "OP_TYPE"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // These fields are set before super.onCreate, so they already hold their values while the
        // base class's onCreate runs.
        userType = intent.getStringExtra(OnlineMeterActivity.USER_TYPE)
        mRecylerAdapter = RemoteAdapter(this, userType)
        mSTime = "00:00"
        mETime = "23:59"
        mIsHasPage = true
        super.onCreate(savedInstanceState)
        // Both extras are assigned to non-null fields, so callers must supply URL_KEY and OP_TYPE.
        mUrlString = intent.getStringExtra(URL_KEY)
        mSumType = intent.getStringExtra(OPTYPE)
        mDataType = "1"
        val calendar = Calendar.getInstance()
        if (mSumType == "1") {
            setTitleName("收费日报表详情")
            var dateFormat = SimpleDateFormat("yyyy-MM-dd")
            // Daily default spans the last 30 days: move back 30 days for the start, then forward
            // 30 to return to today for the end, both as yyyy-MM-dd.
            calendar.add(Calendar.DAY_OF_MONTH, -30)
            var str = dateFormat.format(calendar.time)
            mSData = str
            calendar.add(Calendar.DAY_OF_MONTH, 30)
            str = dateFormat.format(calendar.time)
            mEData = str
            byteArray = booleanArrayOf(
                true, true, true,
                false, false, false
            )
        } else if (mSumType == "2") {
            setTitleName("收费月报表详情")
            var dateFormat = SimpleDateFormat("yyyy-MM")
            // Monthly default uses the same back-and-forward step with 365 days, formatted
            // yyyy-MM, so the range covers about a year of months.
            calendar.add(Calendar.DAY_OF_MONTH, -365)
            var str = dateFormat.format(calendar.time)
            mSData = str
            calendar.add(Calendar.DAY_OF_MONTH, 365)
            str = dateFormat.format(calendar.time)
            mEData = str
            byteArray = booleanArrayOf(
                true, true,
                false, false, false, false
            )
        } else if (mSumType == "3") {
            setTitleName("收费年报表详情")
            var dateFormat = SimpleDateFormat("yyyy")
            // The minus-one and plus-one day steps cancel out; the yearly range starts at the
            // fixed year 2000 and ends at the current year.
            calendar.add(Calendar.DAY_OF_MONTH, -1)
            mSData = "2000"
            calendar.add(Calendar.DAY_OF_MONTH, 1)
            val str = dateFormat.format(calendar.time)
            mEData = str
            byteArray = booleanArrayOf(
                true, false,
                false, false, false, false
            )
        }
        dissmss()
        addRightButton("筛选", object : View.OnClickListener {
            override fun onClick(v: View?) {
                createdialog()
            }
        })
        setListener()
        requestData()
    }

    private fun createdialog() {
        lateinit var dialog: BottomDialogView
        dialog = BottomDialogView(this, false, false, mUserId,
            object : BottomDialogView.PriorityListener {
                override fun refreshPriorityUI(mlist: Map<String, String>) {
                    // A picked value of at most four characters is a bare year, so it is padded
                    // with mSMDate and mSTime. The result is then cut to the length of the
                    // previous mSData. A pick of "2021" becomes "2021" in yearly mode, "2021-01"
                    // in monthly mode and "2021-01-01" in daily mode.
                    if (mlist[BottomDialogView.STARDAY] != null) {
                        val startTime = mSData
                        val length = startTime.length
                        mSData = (
                            if (mlist[BottomDialogView.STARDAY]!!.length <= 4) {
                                mlist[BottomDialogView.STARDAY]!! + mSMDate + " " + mSTime
                            } else {
                                mlist[BottomDialogView.STARDAY]!!
                            }
                        )
                        // trim the new value to the length of the previous one
                        mSData = mSData.substring(0, length)
                    }
                    // Same padding and trimming for the end bound, using mEMDate, so a year-only
                    // pick of "2021" in monthly mode becomes "2021-12".
                    if (mlist[BottomDialogView.ENDDAY] != null) {
                        val endTime = mEData
                        val length = endTime.length
                        mEData = (
                            if (mlist[BottomDialogView.ENDDAY]!!.length <= 4) {

                                mlist[BottomDialogView.ENDDAY]!! + mEMDate + " " + mETime
                            } else {
                                mlist[BottomDialogView.ENDDAY]!!
                            }
                        )
                        mEData = mEData.substring(0, length)
                    }
                    cleadata()
                }
            })
        dialog.setCancelable(true)
        val context: Context = this
        // Both pickers open on the current bounds and use the period's column mask from onCreate.
        dialog.addTimeFiledyymmdd(context, BottomDialogView.STARDAY, mSData, object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                dialog.initTimePicker(v, BottomDialogView.STARDAY, byteArray)
            }
        })
        dialog.addTimeFiledyymmdd(context, BottomDialogView.ENDDAY, mEData, object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                dialog.initTimePicker(v, BottomDialogView.ENDDAY, byteArray)
            }
        })
        dialog.show()

    }


    public override fun requestData() {
        // mCurrentPage and mUserId come from BaseTableActivity; only the filter bounds and sumType
        // vary inside this class.
        var params: MutableMap<String, String> = HashMap()
        var startTime = mSData
        var endTime = mEData
        params.put("startTime", startTime)
        params.put("endTime", endTime)
        params.put("userId", mUserId)
        params["rows"] = ROW_STR
        params.put("page", mCurrentPage.toString() + "")
        params["sumType"] = mSumType

        // The same timestamp has to go both into dataTime and into the MAC input, so it is read
        // once.
        var time = TimeUtil.getTime2()
        params.put("dataTime", time)

        // The MAC covers only userId, both bounds and sumType, concatenated without separators;
        // rows and page are not included in it.
        var pass = mUserId + startTime + endTime + mSumType
        var mac = JNITest.getMacByAppKey(pass, time, CnmApplication.getApplication()!!.getuserKey())
        params.put("dataMac", mac)
        findViewById<SwipeRefreshLayout>(R.id.swiperefreshlayout).isRefreshing = true
        var datalist: List<MeterDetailEntity> = ArrayList()
        // The result holder is replaced with an empty list before each request, so the callback
        // only sees rows from this response.
        mResultData = ArrayList()
        OkHttpUtils.request(this, WebContant.REMOTE_OPERATION_WSDL, mUrlString, params,
            object : RequestCallback {
                override fun onTread(responseStr: String) {
                    // Each segment runs from just after the last opening tag (the offset is the
                    // tag length, 10 here) up to the first closing tag.
                    if (responseStr.contains("<jsonList>")) {
                        var jsonStr =
                            responseStr.substring(
                                responseStr.lastIndexOf("<jsonList>") + 10,
                                responseStr.indexOf("</jsonList>")
                            )
                        datalist = JsonParserList().Realtime(
                            jsonStr
                        )
                    }
                    // Header rows from meterJsonList replace mResultData, so they come before the
                    // data rows appended after parsing (offset 15 is the tag length).
                    if (responseStr.contains("<meterJsonList>")) {
                        var jsonStr =
                            responseStr.substring(
                                responseStr.lastIndexOf("<meterJsonList>") + 15,
                                responseStr.indexOf("</meterJsonList>")
                            )
                        mResultData =
                            JsonParserList().Realtimetitle(
                                jsonStr
                            )
                    }

                    // dataJsonList is parsed last (offset 14 is the tag length), so if jsonList
                    // also appeared its rows are overwritten. Only one of the two lists is
                    // appended after the header rows.
                    if (responseStr.contains("<dataJsonList>")) {
                        var jsonStr =
                            responseStr.substring(
                                responseStr.lastIndexOf("<dataJsonList>") + 14,
                                responseStr.indexOf("</dataJsonList>")
                            )
                        datalist = JsonParserList().Realtime(
                            jsonStr
                        )
                    }
                    (mResultData!! as MutableList).addAll(datalist)
                }

                override fun onUiTread(responseStr: String) {
                    findViewById<SwipeRefreshLayout>(R.id.swiperefreshlayout).isRefreshing = false
                    // New rows are appended to the rows already in the adapter rather than
                    // replacing them.
                    mRecylerAdapter!!.changeMoreStatus(BaseRecylerAdapter.UNABLE)
                    if (mResultData != null) {
                        mRecylerAdapter!!.addMoreItem(mResultData!!)
                        mRecylerAdapter!!.notifyDataSetChanged()
                    }
                    // The empty-state view depends on the adapter's total count, so it only
                    // appears when no page has produced any rows.
                    if (mRecylerAdapter!!.itemCount == 0) {
                        findViewById<RelativeLayout>(R.id.rl_nodata).visibility = View.VISIBLE
                        Utils.showToast(this@SelectICChargeDMYDetialActivity, "暂无数据")
                    } else {
                        findViewById<RelativeLayout>(R.id.rl_nodata).visibility = View.GONE
                    }
                }

                // On a network failure only the refresh indicator and load-more state are reset.
                // No message is shown and the rows already loaded stay.
                override fun onFailure(call: Call, e: IOException) {
                    findViewById<SwipeRefreshLayout>(R.id.swiperefreshlayout).isRefreshing = false
                    mRecylerAdapter!!.changeMoreStatus(BaseRecylerAdapter.UNABLE)
                }
            })
    }

    private fun setListener() {
    }


    /**
     * Holds the three row containers found in add2_list_item; the adapter fills item_title and
     * item_all1.
     */
    class ViewHolder2(itemView: View?) : RecyclerView.ViewHolder(itemView!!) {
        var item_all2: LinearLayout = (itemView as LinearLayout).findViewById(R.id.item_all2)
        var item_all1: LinearLayout = (itemView as LinearLayout).findViewById(R.id.item_all1)
        var item_title: LinearLayout = (itemView as LinearLayout).findViewById(R.id.item_title)

    }

    class ViewHolder(itemView: View?) : RecyclerView.ViewHolder(itemView!!) {
        var areaNameTv: TextView = (itemView as LinearLayout).findViewById(R.id.filed_tv)
        var personTv: TextView = (itemView as LinearLayout).findViewById(R.id.monitor_tv)
        var gprsTv: TextView = (itemView as LinearLayout).findViewById(R.id.point_tv)
    }

    override fun OnItemClickListenerCall(position: Int) {
    }

    /**
     * Renders each MeterDetailEntity as a title followed by name/value lines built from its list
     * of Title/Data pairs.
     */
    class RemoteAdapter(context: android.content.Context, userType: String) :
        com.jallarix.adapter.BaseRecylerAdapter<MeterDetailEntity>(context) {
        var context: android.content.Context = context
        var userType: String = userType;
        /**
         * Every row uses add2_list_item and ViewHolder2, whatever the viewType.
         */
        override fun createRecylerView(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val view = mInflater!!.inflate(R.layout.add2_list_item, parent, false)
            return ViewHolder2(view)

        }

        /**
         * Recycled holders still carry views from their last binding, so both containers are
         * emptied first. The title is read from list[0], so each entity's list must be non-empty.
         */
        override fun bindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val item = getItem(position) as MeterDetailEntity
            val viewholder = holder as ViewHolder2
            viewholder.item_title.removeAllViews()
            viewholder.item_all1.removeAllViews()
            addTitle(viewholder.item_title, item.list[0].Data)
            // entries from the first summary field onwards are not shown
            for (i in 0 until item.list.size) {
                // Rendering stops at the first stop title; for example, with titles [A, B, GQL, C]
                // rows A and B are shown and C is not. Entry 0 supplies the title and is also
                // listed as a row unless its own title is a stop title.
                if (item.list[i].Title.equals("YAndMAndD")
                ) {
                    break
                } else if (item.list.get(i).Title.equals("GQL") ||
                    item.list[i].Title.equals("GQJE") ||
                    item.list[i].Title.equals("TextColor") ||
                    item.list[i].Title.equals("Header")
                ) {
                    break
                } else {

                    addItem(viewholder.item_all1, item.list[i].Title, item.list[i].Data)
                }
            }
        }

        /**
         * Inflating with a null parent means layout parameters declared on the item layout's root
         * are ignored when the view is added.
         */
        protected fun addItem(item_all1: LinearLayout, name: String, valueStr: String) {
            val view: View = LayoutInflater.from(context)
                .inflate(R.layout.base_detail_item_layout, null, false)
            view.findViewById<TextView>(R.id.detail_name_tv).text = name + ":"
            view.findViewById<TextView>(R.id.detail_value_tv).text = valueStr
            item_all1.addView(view)
        }

        /**
         * Same as addItem, but uses base_detail_item_layout2.
         */
        protected fun addItem2(item_all1: LinearLayout, name: String, valueStr: String) {
            val view: View = LayoutInflater.from(context)
                .inflate(R.layout.base_detail_item_layout2, null, false)
            view.findViewById<TextView>(R.id.detail_name_tv).text = name + ":"
            view.findViewById<TextView>(R.id.detail_value_tv).text = valueStr
            item_all1.addView(view)
        }

        /**
         * Adds a single text view showing the given name to the container, without a colon suffix.
         */
        protected fun addTitle(item_all1: LinearLayout, name: String) {
            val view: View =
                LayoutInflater.from(context).inflate(R.layout.title_item2, null, false)
            view.findViewById<TextView>(R.id.detail_name_tv).text = name
            item_all1.addView(view)
        }
    }
}
