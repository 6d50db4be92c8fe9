/*
 * Shows a paged detail list for one meter, with an endpoint, title and request signature chosen by
 * the method name passed in the URL_KEY extra. onCreate resolves that name into requestUrl and a
 * title, optionally adds a filter button, and starts the first load. requestData builds a signed
 * parameter map and sends it through OkHttpUtils. Its callback pulls JSON fragments and a
 * totalRows count out of the XML reply into mResultData and mTotalRows, then feeds the list to
 * OnlineMeterAdapter. The filter dialog rewrites the date range and other inherited filter fields,
 * clears the results and calls cleadata.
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
import com.jallarix.entity.NowMeterEntity
import com.jallarix.util.JNITest
import com.jallarix.util.TimeUtil
import com.jallarix.util.Utils
import com.jallarix.webutil.JsonParserList
import com.jallarix.webutil.OkHttpUtils
import com.jallarix.webutil.XmlParerString
import com.github.jdsjlzx.recyclerview.LRecyclerView
import java.io.ByteArrayInputStream
import java.io.IOException
import javax.xml.parsers.SAXParserFactory
import okhttp3.Call
import org.jetbrains.anko.textColor

/**
 * Paging state, filter fields and result lists (mSData, mEData, mCurrentPage, mResultData,
 * mTotalRows) come from BaseTableActivity and are shared by requestData, the filter dialog and the
 * adapter.
 */
class NowMeterDetailActivity : BaseTableActivity<MeterDetailEntity>() {
    var mNowMeterList: List<NowMeterEntity>? = null


    /**
     * Reused for the data rows only; the title rows at the meterJsonList step use a fresh
     * JsonParserList.
     */
    var mJsonParserList = JsonParserList()
    /**
     * Holds the service method name and is also the key compared against WebContant constants to
     * pick the endpoint, title, date handling and MAC layout.
     */
    var mUrl = ""
    var requestUrl = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        // Assigned before super.onCreate, so any use of mRecylerAdapter during the base setup
        // already sees this adapter.
        mRecylerAdapter = OnlineMeterAdapter(this)
        super.onCreate(savedInstanceState)
        mUrl = intent.getStringExtra(URL_KEY)
        mMeterId = intent.getStringExtra("CODE")

        // Parameter-detail, card-data and any unmatched method use METER_DATA_WSDL; the two state
        // lists use REMOTE_OPERATION_WSDL.
        if (mUrl == WebContant.selectMeterParamDetailListForApp) {
            requestUrl = WebContant.METER_DATA_WSDL
            setTitleName("当前仪表系数详情")
        } else if (mUrl == WebContant.selectReportInStateListForApp) {
            requestUrl = WebContant.REMOTE_OPERATION_WSDL
            setTitleName("当前仪表状态详情")
        } else if (mUrl == WebContant.selectReportAlarmDayListForApp) {
            requestUrl = WebContant.REMOTE_OPERATION_WSDL
            setTitleName("每日仪表状态详情")
        } else if (mUrl == WebContant.selectCardDataByDetailListForApp) {
            requestUrl = WebContant.METER_DATA_WSDL
            setTitleName("卡控信息详情")
        } else {
            requestUrl = WebContant.METER_DATA_WSDL
            setTitleName("每日仪表系数详情")
        }
        dissmss()
        // The filter button is only offered for the daily detail lists
        if (mUrl == WebContant.selectReportInStateListForApp || mUrl == WebContant.selectMeterParamDetailListForApp || mUrl == WebContant.selectCardDataByDetailListForApp) {

        } else {
            // The button opens createdialog, whose callback updates the filters and triggers a
            // reload.
            addRightButton("筛选", View.OnClickListener { createdialog() })


        }
        requestData()

    }

    override fun OnItemClickListenerCall(index: Int) {

    }

    /**
     * Sends one page request; the spinner is shown here and hidden again in onUiTread or
     * onFailure.
     */
    override fun requestData() {
        val map = HashMap<String, String>()

        map.put("userId", mUserId!!)
        // Except for the parameter-detail list, both dates are cut to their first 10 characters,
        // so they must be non-null and at least that long; the shortened values stay in the fields
        // for later calls and for the dialog.
        if (mUrl != WebContant.selectMeterParamDetailListForApp) {
            mSData = mSData!!.substring(0, 10)
            mEData = mEData!!.substring(0, 10)


        }
        map.put("meterId", mMeterId!!)
        map.put("startDate", mSData!!)
        map.put("endDate", mEData!!)
        // rowNum carries the current page number, not a row count.
        map.put("rowNum", mCurrentPage.toString())
        val time2 = TimeUtil.getTime2()


        // The same timestamp is sent and mixed into the MAC, so both must come from this one
        // value.
        map.put("dataTime", time2)
        // The concatenation order is part of the signed value. With userId "u1", meterId "m7",
        // start "S", end "E" and page 2, the state lists sign "m7SEu12" and all other lists sign
        // "u1m7SE2".
        if (mUrl == WebContant.selectReportAlarmDayListForApp || mUrl == WebContant.selectReportInStateListForApp) {
            val str = mMeterId!! + mSData!! + mEData!! + mUserId + mCurrentPage
            // The MAC is derived from the joined fields, the timestamp and the user key held by
            // the application object.
            val dataMAC = JNITest.getMacByAppKey(str, map["dataTime"].toString(), CnmApplication.application!!.getuserKey())

            map.put("dataMac", dataMAC)


        } else {
            val str = mUserId!! + mMeterId!! + mSData!! + mEData!! + mCurrentPage
            val dataMAC = JNITest.getMacByAppKey(str, map["dataTime"].toString(), CnmApplication.application!!.getuserKey())

            map.put("dataMac", dataMAC)

        }
        val swipe = findViewById(R.id.swiperefreshlayout) as SwipeRefreshLayout
        swipe.setRefreshing(true)

        // Starts as an empty list so the later addAll still works when the reply has no
        // dataJsonList element.
        var datalist: List<MeterDetailEntity>? = ArrayList<MeterDetailEntity>()
        // Each request replaces mResultData, so a failed request leaves it empty.
        mResultData = ArrayList<MeterDetailEntity>()


        OkHttpUtils.request(this, requestUrl, mUrl, map,

                object : RequestCallback {
                    // Parses the raw reply and leaves its results in mResultData and mTotalRows
                    // for onUiTread to display.
                    override fun onTread(responseStr: String) {
                        if (responseStr.contains("<meterJsonList>")) {

                            // 15 is the length of the opening tag, so the substring is the text
                            // between the last opening tag and the first closing tag.
                            val meterJsonList = responseStr.substring(responseStr.lastIndexOf("<meterJsonList>") + 15, responseStr.indexOf("</meterJsonList>"))
                            // Title entries come first in mResultData; the data rows are appended
                            // after them. This relies on Realtimetitle returning a list that can
                            // be cast to MutableList.
                            mResultData = JsonParserList().Realtimetitle(meterJsonList)


                        }


                        if (responseStr.contains("<dataJsonList>")) {


                            val dataJsonList = responseStr.substring(responseStr.lastIndexOf("<dataJsonList>") + 14, responseStr.indexOf("</dataJsonList>"))

                            // These rows are appended to the title entries from the meterJsonList
                            // step; 14 is the length of the opening tag.
                            datalist = mJsonParserList.Realtime(dataJsonList)


                        }

                        (mResultData!! as MutableList).addAll(datalist!!)


                        // totalRows is read inside the element named after the method plus
                        // "Response"; for example, mUrl "X" gives "XResponse".
                        val qName = mUrl + "Response"
                        val XmlParerListener = XmlParerString("totalRows", qName)
                        /**
                         * 新建SAX解析器实例
                         */
                        val factory = SAXParserFactory.newInstance()
                        val parser = factory.newSAXParser()
                        parser.parse(ByteArrayInputStream(responseStr.toByteArray()), XmlParerListener)
                        // An empty or missing value keeps the previous mTotalRows; a non-numeric
                        // value makes parseInt throw.
                        if (XmlParerListener.mResultStr != null && XmlParerListener.mResultStr != "") {
                            mTotalRows = Integer.parseInt(XmlParerListener.mResultStr)

                        }


                    }

                    // Updates the views from what onTread stored.
                    override fun onUiTread(responseStr: String) {
                        val swipe = findViewById(R.id.swiperefreshlayout) as SwipeRefreshLayout

                        swipe.isRefreshing = false
                        var recyclerViews = findViewById(R.id.recycler_view) as LRecyclerView
                        // Reports the number of parsed entries, titles included, to the list so it
                        // can finish its refresh.
                        recyclerViews.refreshComplete(mResultData!!.size)

                        if (mResultTitleData != null) {


                            if (mResultTitleData!!.list.size != 0) {

                                for (i in 0 until mResultTitleData!!.list.size) {

                                }
                            }
                        }




                        // Load-more is disabled before the new entries are appended.
                        mRecylerAdapter!!.changeMoreStatus(BaseRecylerAdapter.UNABLE)
                        if (mResultData != null) {


                            // Appends to whatever the adapter already holds rather than replacing
                            // it.
                            mRecylerAdapter!!.addMoreItem(mResultData!!)
                            mRecylerAdapter!!.notifyDataSetChanged()
                        }
                        // An item count of 1 is treated as empty, the same as 0.
                        if (mRecylerAdapter!!.getItemCount() == 1 || mRecylerAdapter!!.getItemCount() == 0) {
                            (findViewById(R.id.rl_nodata) as RelativeLayout).visibility = View.VISIBLE
                            Utils.showToast(this@NowMeterDetailActivity, "暂无数据")

                        } else {
                            (findViewById(R.id.rl_nodata) as RelativeLayout).visibility = View.GONE
                        }
                    }

                    // Stops the spinner and completes the refresh with zero items; no message is
                    // shown and mResultData stays empty.
                    override fun onFailure(call: Call, e: IOException) {
                        val swipe = findViewById(R.id.swiperefreshlayout) as SwipeRefreshLayout
                        swipe.isRefreshing = false
                        (findViewById(R.id.recycler_view) as LRecyclerView).refreshComplete(0)
                    }
                })

    }

    private fun createdialog() {
        // Each non-null value in the callback's map overwrites the matching filter field; a
        // missing key leaves that field unchanged.
        val dialog = BottomDialogView(this, false, false, mUserId!!, object : BottomDialogView.PriorityListener {


            override fun refreshPriorityUI(mlist: Map<String, String>) {


                if (mlist[BottomDialogView.AREA_NAME] != null)
                    mAreaName = mlist[BottomDialogView.AREA_NAME]!!
                if (mlist[BottomDialogView.GPRS_NAME] != null)
                    mGPRSName = mlist[BottomDialogView.GPRS_NAME]!!

                if (mlist[BottomDialogView.ID_CARD] != null)
                    mIDcard = mlist[BottomDialogView.ID_CARD]!!

                if (mlist[BottomDialogView.POINT_NAME] != null)
                    mMeterName = mlist[BottomDialogView.POINT_NAME]!!
                if (mlist[BottomDialogView.POINT_CODE] != null)
                    mMeterCode = mlist[BottomDialogView.POINT_CODE]!!
                // The old results are cleared before the dates change and cleadata runs.
                if (mResultData != null) {
                    (mResultData!! as MutableList).clear()

                }
                // The parameter-detail list takes the picked start as it is; the others cut it to
                // the current length, so a picked value longer than the current 10-character date
                // is trimmed to 10.
                if (mlist[BottomDialogView.STARDAY] != null) {
                    if (mUrl == WebContant.selectMeterParamDetailListForApp) {
                        mSData = mlist[BottomDialogView.STARDAY]!!
                    } else {
                        // Keep the picked date in the same format length as the current one
                        val length = mSData!!.length
                        mSData = mlist[BottomDialogView.STARDAY]!!
                        mSData = mSData!!.substring(0, length)

                    }


                }
                // The end date follows the same rule as the start date, measured against the
                // current mEData length.
                if (mlist[BottomDialogView.ENDDAY] != null) {
                    if (mUrl == WebContant.selectMeterParamDetailListForApp) {
                        mEData = mlist[BottomDialogView.ENDDAY]!!
                    } else {

                        val length = mEData!!.length
                        mEData = mlist[BottomDialogView.ENDDAY]!!
                        mEData = mEData!!.substring(0, length)

                    }

                }
                // Runs only after every filter field and both dates are updated, so it sees the
                // complete new filter.
                cleadata()
            }

        })
        dialog.setCancelable(true)
        // The date fields are added before show so they appear when the dialog opens.
        createtime(dialog)

        dialog.show()
    }

    /**
     * Adds start and end fields prefilled with mSData and mEData. Clicking a field opens the
     * picker: the parameter-detail list uses its default form, and every other list passes the
     * year-month-day mask.
     */
    private fun createtime(dialog: BottomDialogView) {
        var baseContext = this
        // Picker shows year, month and day only
        val byteArray = booleanArrayOf(true, true, true, false, false, false)
        dialog.addTimeFiledyymmdd(baseContext, BottomDialogView.STARDAY, mSData, View.OnClickListener { v ->
            if (mUrl == WebContant.selectMeterParamDetailListForApp) {
                dialog.initTimePicker(v, BottomDialogView.STARDAY)
            } else {

                dialog.initTimePicker(v, BottomDialogView.STARDAY, byteArray)
            }
        })


        dialog.addTimeFiledyymmdd(baseContext, BottomDialogView.ENDDAY, mEData, View.OnClickListener { v ->
            if (mUrl == WebContant.selectMeterParamDetailListForApp) {
                dialog.initTimePicker(v, BottomDialogView.ENDDAY)
            } else {

                dialog.initTimePicker(v, BottomDialogView.ENDDAY, byteArray)
            }
        })


    }


    /**
     * Renders one entity per row: position 0 also gets the title pairs, and every row lists its
     * name/value pairs in the entity's colour.
     */
    class OnlineMeterAdapter(context: Context) : BaseRecylerAdapter<MeterDetailEntity>(context) {

        var context = context
        override fun bindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            var holder = holder as ViewHolder

            var entity = getItem(position) as MeterDetailEntity

            // Recycled holders still hold views from their previous bind, so both containers are
            // emptied first.
            holder.item_all2.removeAllViews()
            holder.item_title.removeAllViews()

            // Only the first row shows titlelist, so the header appears once at the top.
            if (position == 0) {
                for (i1 in 0..entity.titlelist.size - 1) {
                    addItem2(holder.item_title, (entity.titlelist[i1] as MeterDetailEntity.MeterDetail).Title, (entity.titlelist[i1] as MeterDetailEntity.MeterDetail).Data)
                }
            }


            for (i in 0..entity.list.size - 1) {
                // Pairs titled "TextColor" are not shown as rows; every shown pair is coloured
                // with entity.TextColor.
                if ((entity.list[i] as MeterDetailEntity.MeterDetail).Title.equals("TextColor")) {


                } else {


                    addItem(holder.item_all2, (entity.list[i] as MeterDetailEntity.MeterDetail).Title, (entity.list[i] as MeterDetailEntity.MeterDetail).Data, entity.TextColor)

                }

            }

        }

        /**
         * The root of addl_list_item must be a LinearLayout, because ViewHolder casts it.
         */
        override fun createRecylerView(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val view = mInflater!!.inflate(R.layout.addl_list_item, parent, false)

            return ViewHolder(view)
        }


        /**
         * Appends one pair as "name:" and its value, with both texts coloured by the value
         * resolved from Utils.getTextColor.
         */
        protected fun addItem(item_all1: LinearLayout, name: String, valueStr: String, color: String) {
            val view = LayoutInflater.from(context).inflate(R.layout.base_detail_item_layout, null, false)


            view.findViewById<TextView>(R.id.detail_name_tv).text = name + ":"

            view.findViewById<TextView>(R.id.detail_value_tv).text = valueStr

            var textColor = Utils.getTextColor(context, color)
            view.findViewById<TextView>(R.id.detail_name_tv).textColor = textColor
            view.findViewById<TextView>(R.id.detail_value_tv).textColor = textColor



            item_all1.addView(view)
        }


        /**
         * Appends a header pair in the same way as addItem, but with the second layout and no
         * colouring.
         */
        protected fun addItem2(item_all1: LinearLayout, name: String, valueStr: String) {
            val view = LayoutInflater.from(context).inflate(R.layout.base_detail_item_layout2, null, false)


            view.findViewById<TextView>(R.id.detail_name_tv).text = name + ":"

            view.findViewById<TextView>(R.id.detail_value_tv).text = valueStr


            item_all1.addView(view)
        }

    }


    /**
     * The child layouts are looked up once when the holder is built; itemView must not be null and
     * must contain all three ids.
     */
    class ViewHolder(itemView: View?) : RecyclerView.ViewHolder(itemView!!) {
        var item_all2 = (itemView as LinearLayout).findViewById(R.id.item_all2) as LinearLayout
        var item_all1 = (itemView as LinearLayout).findViewById(R.id.item_all1) as LinearLayout
        var item_title = (itemView as LinearLayout).findViewById(R.id.item_title) as LinearLayout
    }

    companion object {

        /**
         * Key of the intent extra whose value becomes mUrl in onCreate.
         */
        val URL_KEY = "URL_KEY"
        val USER_TYPE = "USER_TYPE"
        val URL_DETAIL_KEY = "URL_DETAIL_KEY"
        val URL_DATA_KEY = "URL_DATA_KEY"
    }


}
