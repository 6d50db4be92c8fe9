/*
 * Shows a filterable list of metering points fetched from a web service, and sends a tapped row to
 * a detail, Bluetooth or recharge screen. onCreate reads the intent extras, builds the adapter and
 * column headers, then calls requestData. requestData posts the current filter values, a time
 * stamp and a computed dataMac to the meter service, and parses the <jsonList> part of the reply
 * into mResultData. The UI callback then appends mResultData to the adapter and shows or hides the
 * no-data view. The filter dialog writes new values into the inherited filter fields, empties the
 * current results and calls cleadata; the adapter and its two view holders choose a row layout by
 * userType.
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

import com.jallarix.Activity.ConnectBluetoothActivity
import com.jallarix.Activity.FlowMeterInfoDetailActivity
import com.jallarix.Activity.OnlineRecordDetailActivity
import com.jallarix.Activity.RechargeActivity
import com.jallarix.BaseTableActivity
import com.jallarix.CnmApplication
import com.jallarix.Contant.WebContant
import com.jallarix.Interface.RequestCallback
import com.jallarix.Interface.RequestHelperCallBack
import com.jallarix.R
import com.jallarix.adapter.BaseRecylerAdapter
import com.jallarix.dialog.BottomDialogView
import com.jallarix.entity.FlowMeterInfoEntity
import com.jallarix.util.JNITest
import com.jallarix.util.TimeUtil
import com.jallarix.util.Utils
import com.jallarix.webutil.JsonParserList
import com.jallarix.webutil.OkHttpUtils
import com.jallarix.webutil.RequestUtils

import java.io.IOException

import okhttp3.Call

import org.jetbrains.anko.textColor

/**
 * List screen built on BaseTableActivity; the filter fields (mUserId, mAreaName, mMeterId and the
 * rest), mResultData and mRecylerAdapter are inherited, and requestData and the dialog share them.
 */
class FlowMeterInfoActivity : BaseTableActivity<FlowMeterInfoEntity>() {
    /**
     * Copy of the "mType" extra. In OnItemClickListenerCall, "1" opens the meter detail, "2", "3"
     * and "4" pick recharge or Bluetooth, and any other value falls through to the URL_DETAIL_KEY
     * checks.
     */
    var type = ""
    val REQUEST_FILTER_CODE = 10000 //筛选录入数据常量
    var mFlowmeterinfolist: List<FlowMeterInfoEntity> = ArrayList<FlowMeterInfoEntity>()
    /**
     * Detail endpoint passed in by the caller; it stays empty when the extra is absent, and then a
     * click reaches the default branch.
     */
    var URL_DETAIL_KEY = ""

    /**
     * index is used on both mResultData and the adapter, so the two must hold the same rows in the
     * same order.
     */
    override fun OnItemClickListenerCall(index: Int) {
        if (type == "1") {
            // A null row is ignored, so nothing opens.
            if (mResultData!![index] == null)
                return
            var intent = Intent(this@FlowMeterInfoActivity, FlowMeterInfoDetailActivity::class.java)
            intent.putExtra(OnlineRecordDetailActivity.USER_TYPE, userType)
            intent.putExtra(FlowMeterInfoDetailActivity.METERID_KEY, mResultData!![index].MeterID)
            intent.putExtra("CODE", mResultData!![index].Code)
            startActivity(intent)
        } else {
            val intent = Intent()
            // Branches are tested top to bottom, so a type of "2", "3" or "4" wins over any
            // URL_DETAIL_KEY match; only other types reach the endpoint comparisons.
            when {
                type == "3" -> {//建立蓝牙连接
                    intent.setClass(this@FlowMeterInfoActivity, ConnectBluetoothActivity::class.java)
                    intent.putExtra("mType", "1")
                }
                type == "2" -> {
                    intent.setClass(this@FlowMeterInfoActivity, RechargeActivity::class.java)
                    intent.putExtra("mType", "2")
                }
                type == "4" -> {
                    intent.setClass(this@FlowMeterInfoActivity, RechargeActivity::class.java)
                    intent.putExtra("mType", "3")
                }
                // Each endpoint branch opens its own detail screen and forwards the same endpoint
                // under URL_KEY, so that screen queries the matching service method.
                URL_DETAIL_KEY == WebContant.selectAppReportICChargeDetailListForApp -> {
                    intent.setClass(this@FlowMeterInfoActivity, SelectReportICChargeDetailActivity::class.java)//充值明细
                    intent.putExtra(SelectICChargeRecordActivity.URL_KEY, WebContant.selectAppReportICChargeDetailListForApp)
                }
                URL_DETAIL_KEY == WebContant.selectMeterParamDetailListForApp -> {
                    intent.setClass(this@FlowMeterInfoActivity, NowMeterDetailActivity::class.java)//当前表详细信息
                    intent.putExtra(SelectICChargeRecordActivity.URL_KEY, WebContant.selectMeterParamDetailListForApp)
                }
                URL_DETAIL_KEY == WebContant.selectReportInStateListForApp -> {
                    intent.setClass(this@FlowMeterInfoActivity, NowMeterDetailActivity::class.java)
                    intent.putExtra(SelectICChargeRecordActivity.URL_KEY, WebContant.selectReportInStateListForApp)
                }
                URL_DETAIL_KEY == WebContant.selectCardDataByDetailListForApp -> {
                    intent.setClass(this@FlowMeterInfoActivity, CardcontrolDetailActivity::class.java)//脚踏IC卡详情
                    intent.putExtra(SelectICChargeRecordActivity.URL_KEY, WebContant.selectCardDataByDetailListForApp)
                }
                URL_DETAIL_KEY == WebContant.SelectCardRecordByDetailListForApp -> {
                    intent.setClass(this@FlowMeterInfoActivity, CardcontrolRecordDetailActivity::class.java)
                    intent.putExtra(SelectICChargeRecordActivity.URL_KEY, WebContant.SelectCardRecordByDetailListForApp)
                }
                URL_DETAIL_KEY == WebContant.SelectDayMeterDataDetailListForApp -> {
                    intent.setClass(this@FlowMeterInfoActivity, NowMeterDetailActivity::class.java)
                    intent.putExtra(SelectICChargeRecordActivity.URL_KEY, WebContant.SelectDayMeterDataDetailListForApp)
                }
                URL_DETAIL_KEY == WebContant.selectReportAlarmDayListForApp -> {
                    intent.setClass(this@FlowMeterInfoActivity, NowMeterDetailActivity::class.java)
                    intent.putExtra(SelectICChargeRecordActivity.URL_KEY, WebContant.selectReportAlarmDayListForApp)
                }
                else -> {
                    // Default target when neither type nor URL_DETAIL_KEY matched, such as an
                    // empty URL_DETAIL_KEY.
                    intent.setClass(this@FlowMeterInfoActivity, SelectICChargeRecordDetailActivity::class.java)
                    intent.putExtra(SelectICChargeRecordActivity.URL_KEY, WebContant.SelectICChargeDetailListForApp)
                }

            }
            // Every target in the when above receives the same set of row extras below, whichever
            // screen was chosen.
            intent.putExtra(OnlineRecordActivity.CODE, mRecylerAdapter!!.getItem(index)!!.MeterID)
            intent.putExtra("SaleWay", mResultData!![index].SaleWay)
            intent.putExtra("MeterName", mResultData!![index].MeterName)
            intent.putExtra("MeterID", mResultData!![index].MeterID)
            intent.putExtra("RemainMoney", mResultData!![index].RemainMoney)
            intent.putExtra("ICType", mResultData!![index].ICType)
            intent.putExtra("meterNo", mResultData!![index].MeterNo)
            intent.putExtra("UserName", mResultData!![index].UserName)
            intent.putExtra("UserAddr", mResultData!![index].UserAddr)
            // A null GasPrice and an empty GasPrice both end up as "", so the receiver always gets
            // a non-null string; for example, "3.2" is passed as is and null becomes "".
            if (mResultData!![index].GasPrice != null)
                if (mResultData!![index].GasPrice != "")
                    intent.putExtra("GasPrice", mResultData!![index].GasPrice)
                else {
                    intent.putExtra("GasPrice", "")
                }
            else {
                intent.putExtra("GasPrice", "")
            }
            // Forwards userType under this class's own USER_TYPE key, while the type "1" path uses
            // OnlineRecordDetailActivity's key.
            intent.putExtra(USER_TYPE, userType)

            startActivity(intent)
        }
    }

    //添加适配器并开启适配器onCreate
    override fun onCreate(savedInstanceState: Bundle?) {
        // userType decides both the row layout in the adapter and the parser chosen in onTread, so
        // it must be read before the adapter is built.
        userType = intent.getStringExtra(USER_TYPE)
        // The adapter and URL_DETAIL_KEY are assigned before super.onCreate runs, so the base
        // class's setup already sees them.
        mRecylerAdapter = FlowMeterInfoAdapter(this@FlowMeterInfoActivity, userType)
        if (intent.getStringExtra(SelectICChargeRecordActivity.URL_DETAIL_KEY) != null) {
            URL_DETAIL_KEY = intent.getStringExtra(SelectICChargeRecordActivity.URL_DETAIL_KEY)
        }
        super.onCreate(savedInstanceState)
        // A missing "name" extra becomes "", which selects the default title below.
        val titleName = if (intent.getStringExtra("name") != null) intent.getStringExtra("name") else ""
        if (titleName != "") {
            setTitleName(titleName)
        } else {
            setTitleName("计量点信息")
        }

        // Column headers in the same order as the four text views that bindItemViewHolder fills:
        // area, customer, GPRSName, MeterName.
        addFiled("区域")
        addFiled("客户名称")
        addFiled("采集仪")
        addFiled("计量点")
        // Read after super.onCreate, but it is only needed when a row is clicked.
        type = intent.getStringExtra("mType")
        // The filter button opens createdialog, whose listener writes the new filter values before
        // the list is cleared.
        addRightButton("筛选", View.OnClickListener {
            createdialog()
        })
        if (userType == "2222") {
            dissmss()
        }
        // The first load uses whatever filter fields hold at this point.
        requestData()
    }

    /**
     * 请求筛选数据
     */
    override fun requestData() {

        // Request parameters mirror the filter fields, so an unset filter is sent as its current
        // value.
        val map = HashMap<String, String>().apply {
            // The same time value is sent as dataTime and fed into the MAC, so both describe one
            // moment.
            var date = TimeUtil.getTime2()
            put("userId", mUserId)
            put("areaName", mAreaName)
            put("meterId", mMeterId)
            put("meterName", mMeterName)
            put("gprsName", mGPRSName)
            put("customerName", mCustomer)
            put("gprsCode", mGPRSCode)
            put("nameplate", nameplate)
            put("dataTime", date)
            // The MAC source joins the values in a different order from the put calls and leaves
            // out nameplate; with meterId "A1", gprsCode "G7" and all others empty, the source is
            // "A1G7".
            var macSource = mMeterId + mMeterName + mGPRSName + mAreaName + mUserId + mGPRSCode + mCustomer
            // dataMac comes from the concatenated source, the time and the application's user key,
            // so changing any filter value or the join order changes the value sent.
            put("dataMac", JNITest.getMacByAppKey(macSource, date, CnmApplication.application!!.getuserKey()))
        }
        // The spinner is turned off again in both onFailure and onUiTread.
        findViewById<SwipeRefreshLayout>(R.id.swiperefreshlayout).setRefreshing(true)
            OkHttpUtils.request(this, WebContant.METER_WSDL, WebContant.SelectMeterByUserid, map,
                    object : RequestCallback {
                        // A failed request only stops the spinner; the list and mResultData keep
                        // their previous contents.
                        override fun onFailure(call: Call, e: IOException) {
                            findViewById<SwipeRefreshLayout>(R.id.swiperefreshlayout).setRefreshing(false)
                        }

                        // Parses in the callback before the UI step; onUiTread reads the
                        // mResultData set here.
                        override fun onTread(responseStr: String) {
                            // If the reply has no <jsonList> tag, mResultData is not reassigned
                            // and keeps its earlier value.
                            if (responseStr.contains("<jsonList>")) {
                                // "<jsonList>" is 10 characters long, so +10 skips past the
                                // opening tag. For "<r><jsonList>[{}]</jsonList></r>", the text
                                // taken is "[{}]".
                                val json = responseStr.substring(responseStr.lastIndexOf("<jsonList>") + 10, responseStr.indexOf("</jsonList>"))
                                // The "2222" user type uses getFlowMeterInfo, which yields the
                                // entries that bindItemViewHolder lists row by row; other types
                                // use FlowMeterinfo.
                                mResultData = if (userType == "2222") {
                                    JsonParserList().getFlowMeterInfo(json)
                                } else {
                                    JsonParserList().FlowMeterinfo(json)
                                }
                            }
                        }

                        override fun onUiTread(responseStr: String) {
                            findViewById<SwipeRefreshLayout>(R.id.swiperefreshlayout).setRefreshing(false)
                            // Marks the adapter's load-more state as UNABLE, because this screen
                            // loads everything in one request.
                            mRecylerAdapter!!.changeMoreStatus(BaseRecylerAdapter.UNABLE)
                            // Appends rather than replaces, so earlier rows stay unless something
                            // clears the adapter first.
                            if (mResultData != null) {
                                mRecylerAdapter!!.addMoreItem(mResultData!!)
                                mRecylerAdapter!!.notifyDataSetChanged()
                            }
                            // An empty adapter shows the no-data layout and a "暂无数据" toast;
                            // otherwise that layout is hidden.
                            if (mRecylerAdapter!!.getItemCount() == 0) {
                                findViewById<RelativeLayout>(R.id.rl_nodata).setVisibility(View.VISIBLE)
                                Utils.showToast(this@FlowMeterInfoActivity, "暂无数据")
                            } else {
                                findViewById<RelativeLayout>(R.id.rl_nodata).setVisibility(View.GONE)
                            }
                        }
                    })
    }

    /**
     * 筛选部分
     */
    private fun createdialog() {
        // Builds the bottom filter dialog. Its listener receives the chosen values, and each
        // addFiled row fetches its candidate list on click.
        val dialog = BottomDialogView(this@FlowMeterInfoActivity, false, false, mUserId,
                object : BottomDialogView.PriorityListener {
                    // Only keys present with non-null values overwrite a filter, so fields the
                    // dialog does not return keep their old values.
                    override fun refreshPriorityUI(mlist: Map<String, String>) {
                        if (mlist.get(BottomDialogView.AREA_NAME) != null)
                            mAreaName = mlist.get(BottomDialogView.AREA_NAME).toString()
                        if (mlist.get(BottomDialogView.GPRS_NAME) != null)
                            mGPRSName = mlist.get(BottomDialogView.GPRS_NAME).toString()
                        if (mlist.get(BottomDialogView.POINT_CODE) != null)
                            mMeterId = mlist.get(BottomDialogView.POINT_CODE).toString()
                        if (mlist.get(BottomDialogView.POINT_NAME) != null)
                            mMeterName = mlist.get(BottomDialogView.POINT_NAME).toString()
                        // The GPRS code and customer values are read under literal keys rather
                        // than BottomDialogView constants, so the dialog must use exactly these
                        // strings.
                        if (mlist.get("采集仪编号") != null)
                            mGPRSCode = mlist.get("采集仪编号").toString()
                        if (mlist.get("客户名称") != null)
                            mCustomer = mlist.get("客户名称").toString()
                        if (mlist.get(BottomDialogView.ID_CARD) != null)
                            nameplate = mlist.get(BottomDialogView.ID_CARD).toString()
                        // Empties the current result list before cleadata, so old rows are not
                        // mixed with rows loaded under the new filter.
                        if (mResultData != null)
                            (mResultData!! as MutableList).clear()
                        cleadata()
                    }
                })

        dialog.setCancelable(true)
        // Each field starts with the current filter value, so reopening the dialog shows the
        // previous choices.
        dialog.addFiled(this@FlowMeterInfoActivity, BottomDialogView.AREA_NAME, mAreaName,
                View.OnClickListener {
                    // On click, fetches candidate area names. onReusltCallBack hands the list to
                    // the dialog, and onUICallback makes the dialog's ly_add panel visible.
                    RequestUtils.requestAreaName(mUserId, "1", object : RequestHelperCallBack {
                        override fun onReusltCallBack(strList: List<String>) {
                            dialog.setResultData(BottomDialogView.AREA_NAME, this@FlowMeterInfoActivity, strList, mAreaName)
                        }

                        override fun onUICallback() {
                            dialog.ly_add!!.visibility = View.VISIBLE
                        }

                    }, this@FlowMeterInfoActivity)
                })
        // Same pattern for customers: fetch the list, pass it to setResultData, then reveal
        // ly_add.
        dialog.addFiled(this@FlowMeterInfoActivity, BottomDialogView.CUSTOMER, mCustomer,
                View.OnClickListener {
                    RequestUtils.requestCusTomer(mUserId, "", "", "1", object : RequestHelperCallBack {
                        override fun onReusltCallBack(strList: List<String>) {
                            dialog.setResultData(BottomDialogView.CUSTOMER, this@FlowMeterInfoActivity, strList, mCustomer)
                        }

                        override fun onUICallback() {
                            dialog.ly_add!!.visibility = View.VISIBLE
                        }

                    }, this@FlowMeterInfoActivity)
                })
        dialog.addFiled(this@FlowMeterInfoActivity, BottomDialogView.GPRS_CODE, mGPRSCode,
                View.OnClickListener {
                    // requestMeterName is called with false here and with true for GPRS_NAME
                    // below; the flag is the only difference between the two fetches.
                    RequestUtils.requestMeterName(mUserId, "", false, object : RequestHelperCallBack {
                        override fun onReusltCallBack(strList: List<String>) {
                            dialog.setResultData(BottomDialogView.GPRS_CODE, this@FlowMeterInfoActivity, strList, mGPRSCode)
                        }

                        override fun onUICallback() {
                            dialog.ly_add!!.visibility = View.VISIBLE
                        }

                    }, this@FlowMeterInfoActivity)
                })
        dialog.addFiled(this@FlowMeterInfoActivity, BottomDialogView.GPRS_NAME, mGPRSName,
                View.OnClickListener {
                    RequestUtils.requestMeterName(mUserId, "", true, object : RequestHelperCallBack {
                        override fun onReusltCallBack(strList: List<String>) {
                            dialog.setResultData(BottomDialogView.GPRS_NAME, this@FlowMeterInfoActivity, strList, mGPRSName)
                        }

                        override fun onUICallback() {
                            dialog.ly_add!!.visibility = View.VISIBLE
                        }

                    }, this@FlowMeterInfoActivity)
                })
        // requestPointName is called with false for POINT_CODE and true for POINT_NAME, and the
        // ID_CARD field below uses the overload without the flag.
        dialog.addFiled(this@FlowMeterInfoActivity, BottomDialogView.POINT_CODE, mMeterId,
                View.OnClickListener {
                    RequestUtils.requestPointName(mUserId, "", "", false, object : RequestHelperCallBack {
                        override fun onReusltCallBack(strList: List<String>) {
                            dialog.setResultData(BottomDialogView.POINT_CODE, this@FlowMeterInfoActivity, strList, mMeterId)
                        }

                        override fun onUICallback() {
                            dialog.ly_add!!.visibility = View.VISIBLE
                        }

                    }, this@FlowMeterInfoActivity)
                })
        dialog.addFiled(this@FlowMeterInfoActivity, BottomDialogView.POINT_NAME, mMeterName,
                View.OnClickListener {
                    RequestUtils.requestPointName(mUserId, "", "", true, object : RequestHelperCallBack {
                        override fun onReusltCallBack(strList: List<String>) {
                            dialog.setResultData(BottomDialogView.POINT_NAME, this@FlowMeterInfoActivity, strList, mMeterName)
                        }

                        override fun onUICallback() {
                            dialog.ly_add!!.visibility = View.VISIBLE
                        }

                    }, this@FlowMeterInfoActivity)
                })
        // The ID_CARD field is stored in nameplate, the value that requestData sends as
        // "nameplate".
        dialog.addFiled(this@FlowMeterInfoActivity, BottomDialogView.ID_CARD, nameplate,
                View.OnClickListener {
                    RequestUtils.requestPointName(mUserId, "", "", object : RequestHelperCallBack {
                        override fun onReusltCallBack(strList: List<String>) {
                            dialog.setResultData(BottomDialogView.ID_CARD, this@FlowMeterInfoActivity, strList, nameplate)
                        }

                        override fun onUICallback() {
                            dialog.ly_add!!.visibility = View.VISIBLE
                        }

                    }, this@FlowMeterInfoActivity)
                })

        // Shown only after every field is added, so all rows are present when the dialog appears.
        dialog.show()
    }

    /**
     * Row adapter. userType fixes the view holder type for every row, so "2222" rows use
     * ViewHolder2 and all others use ViewHolder.
     */
    class FlowMeterInfoAdapter(
            var context: Context, var userType: String) : BaseRecylerAdapter<FlowMeterInfoEntity>(context) {
        /**
         * The layout chosen here must match the cast in bindItemViewHolder, because both test the
         * same userType.
         */
        override fun createRecylerView(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            if (userType == "2222") {
                val view = mInflater!!.inflate(R.layout.add2_list_item,
                        parent, false)
                return ViewHolder2(view)
            }
            val view = mInflater!!.inflate(R.layout.online_monitor_table_item,
                    parent, false)
            return ViewHolder(view)
        }


        /**
         * Inflates with no parent, and the row is attached by addView; the annotation silences the
         * lint warning about the null root.
         */
        @SuppressLint("InflateParams")
        protected fun addTitle(item_all1: LinearLayout, name: String) {
            val view = LayoutInflater.from(context).inflate(R.layout.title_item2, null, false)
            view.findViewById<TextView>(R.id.detail_name_tv).setText(name)
            item_all1.addView(view)
        }

        /**
         * Binds one row; the branch must agree with createRecylerView, or the holder cast fails.
         */
        override fun bindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val itemData = getItem(position)
            if (userType == "2222"){
                val myholder = holder as ViewHolder2
                // Recycled holders still contain the views added for an earlier row, so both
                // containers are emptied before new children are added.
                myholder.item_title.removeAllViews()
                myholder.item_all1.removeAllViews()
                addTitle(myholder.item_title, itemData!!.MeterName)
                // Adds one child per list entry; an empty list leaves only the title.
                for (i in 0 until itemData!!.list.size) {
                    // An entry titled "TextColor" is skipped as a row, and the item's TextColor is
                    // passed to every added row.
                    if (!itemData!!.list[i]!!.Title.equals("TextColor")) {
                        addItem22222(myholder.item_all1, context, itemData!!.list[i]!!.Title, itemData!!.list[i]!!.Data,itemData!!.TextColor)
                    }
                }
            }else{
                // Text view names do not match their contents: time_tv shows AreaName and meterTv
                // shows customerName, in the order of the column headers.
                val myholder = holder as ViewHolder
                myholder.time_tv.setText(itemData!!.AreaName)
                myholder.meterTv.setText(itemData!!.customerName)
                myholder.pointTv.setText(itemData!!.GPRSName)
                myholder.blow_tv.setText(itemData!!.MeterName)
                // The colour is applied only when TextColor is non-empty, and the same colour goes
                // to all four cells.
                if (itemData!!.TextColor.length>0){
                    var mColor = Utils.getTextColor(context, itemData.TextColor)
                    myholder.time_tv.textColor = mColor
                    myholder.meterTv.textColor = mColor
                    myholder.pointTv.textColor = mColor
                    myholder.blow_tv.textColor = mColor
                }
            }
        }

    }

    companion object{
        /**
         * Intent key for the user type, read in onCreate and sent on with most row clicks.
         */
        var USER_TYPE  = "USER_TYPE"
    }

    /**
     * Holder for the "2222" layout; the root of add2_list_item must be a LinearLayout, or the cast
     * in init fails.
     */
    class ViewHolder2 constructor(itemView: View?) : RecyclerView.ViewHolder(itemView!!) {
        public var item_all2: LinearLayout
        var item_all1: LinearLayout
        var item_title: LinearLayout


        init {
            item_all2 = (itemView as LinearLayout).findViewById(R.id.item_all2)
            item_all1 = itemView.findViewById(R.id.item_all1)
            item_title = itemView.findViewById(R.id.item_title)


        }
    }

    /**
     * Holder for the four-column layout; the root of online_monitor_table_item must be a
     * LinearLayout and contain all four ids.
     */
    class ViewHolder constructor(itemView: View?) : RecyclerView.ViewHolder(itemView!!) {
        public var time_tv: TextView
        var meterTv: TextView
        var pointTv: TextView
        var blow_tv: TextView

        init {
            time_tv = (itemView as LinearLayout).findViewById(R.id.time_tv)
            meterTv = itemView.findViewById(R.id.monitor_tv)
            pointTv = itemView.findViewById(R.id.point_tv)
            blow_tv = itemView.findViewById(R.id.blow_tv)
        }
    }

}
