/*
 * Shows a list of meter records loaded from a web service and sends a tap on a row to a detail,
 * Bluetooth or recharge screen, chosen by the "mType" intent extra. onCreate reads the user type,
 * builds the adapter from it and then triggers the first load. requestData posts the current
 * filter fields together with a time string and a MAC built from them. It parses the reply's
 * jsonList section into mResultData on the worker callback, then hands that list to the adapter on
 * the UI callback. The filter dialog writes its choices into the same inherited filter fields and
 * calls cleadata.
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
import com.jallarix.dialog.BottomDialogView.Companion.AREA_NAME
import com.jallarix.dialog.BottomDialogView.Companion.GPRS_NAME
import com.jallarix.dialog.BottomDialogView.Companion.POINT_CODE
import com.jallarix.dialog.BottomDialogView.Companion.POINT_NAME
import com.jallarix.entity.FlowMeterInfoEntity
import com.jallarix.util.JNITest
import com.jallarix.util.TimeUtil
import com.jallarix.util.Utils
import com.jallarix.webutil.JsonParserList
import com.jallarix.webutil.OkHttpUtils
import com.jallarix.webutil.RequestUtils

import java.io.IOException

import okhttp3.Call

/**
 * IC表信息
 */
class ICFlowMeterActivity : BaseTableActivity<FlowMeterInfoEntity>() {

    /**
     * Holds the "mType" extra: "1" opens the detail screen, "3" opens the Bluetooth screen, and
     * any other value opens the recharge screen.
     */
    var type = ""
    val REQUEST_FILTER_CODE = 10000
    var mFlowmeterinfolist: List<FlowMeterInfoEntity> = ArrayList()

    /**
     * Row holder for the default layout; the cast means the row layout's root must be a
     * LinearLayout or the constructor throws.
     */
    class ViewHolder(itemView: View?) : RecyclerView.ViewHolder(itemView!!) {
        var areacodeTv: TextView
        var areaNameTv: TextView
        var personTv: TextView

        init {
            areacodeTv = (itemView as LinearLayout).findViewById(R.id.filed_tv)
            areaNameTv = (itemView as LinearLayout).findViewById(R.id.monitor_tv)
            personTv = (itemView as LinearLayout).findViewById(R.id.point_tv)
        }
    }

    /**
     * Row holder for the "2222" layout, whose containers are filled with views at bind time
     * instead of having fixed text fields.
     */
    class ViewHolder2(itemView: View?) : RecyclerView.ViewHolder(itemView!!) {
        lateinit var item_all2: LinearLayout
        lateinit var item_all1: LinearLayout
        lateinit var item_title: LinearLayout

        init {
            item_all2 = (itemView as LinearLayout).findViewById(R.id.item_all2)
            item_all1 = itemView.findViewById(R.id.item_all1)
            item_title = itemView.findViewById(R.id.item_title)
        }
    }

    /**
     * The index is looked up in mResultData, the list from the most recent response, and selected
     * fields of that entry are passed on as intent extras.
     */
    override fun OnItemClickListenerCall(index: Int) {
        if (type == "1") {
            // Only this branch returns early for a null entry; the other branch reads the entry
            // directly.
            if (mResultData!!.get(index) == null) {
                return
            }
            val intent = Intent(this, FlowMeterInfoDetailActivity::class.java)
            intent.putExtra(OnlineRecordDetailActivity.USER_TYPE, userType)
            intent.putExtra(FlowMeterInfoDetailActivity.METERID_KEY, mResultData!!.get(index).MeterID)
            intent.putExtra("CODE", mResultData!!.get(index).Code)
            startActivity(intent)
        } else {
            val intent = Intent()
            if (type == "3") {
                intent.setClass(this, ConnectBluetoothActivity::class.java)
                intent.putExtra("mType", "1")
            } else {
                intent.setClass(this, RechargeActivity::class.java)
                intent.putExtra("mType", "2")
            }
            intent.putExtra("SaleWay", mResultData!!.get(index).SaleWay)
            intent.putExtra("MeterName", mResultData!!.get(index).MeterName)
            intent.putExtra("MeterID", mResultData!!.get(index).MeterID)
            intent.putExtra("RemainMoney", mResultData!!.get(index).RemainMoney)
            intent.putExtra("ICType", mResultData!!.get(index).ICType)
            // A null or empty GasPrice is sent as "1", so the target screen always receives some
            // price string.
            if (mResultData!!.get(index).GasPrice != null && mResultData!!.get(index).GasPrice != "")
                intent.putExtra("GasPrice", mResultData!!.get(index).GasPrice)
            else
                intent.putExtra("GasPrice", "1")
            startActivity(intent)
        }
    }

    /**
     * Builds the request from the inherited filter fields, which stay empty until the filter
     * dialog fills them.
     */
    override fun requestData() {
        val data2 = HashMap<String, String>()
        // The same time string goes into dataTime and into the MAC, so both describe one request.
        val data = TimeUtil.getTime2()
        data2.put("userId", mUserId)
        data2.put("areaName", mAreaName)
        data2.put("meterId", mMeterId)
        data2.put("meterName", mMeterName)
        data2.put("gprsName", mGPRSName)
        data2.put("customerName", mCustomer)
        data2.put("gprsCode", mGPRSCode)
        data2.put("dataTime", data)

        // The MAC input joins the fields in this order, not the order they were put into the map.
        // For example, with only mUserId set to "u1" and the rest empty, the joined string is
        // "u1".
        var maddlist = mMeterId + mMeterName + mGPRSName + mAreaName + mUserId + mGPRSCode + mCustomer


        val mac = JNITest.getMacByAppKey(maddlist,
                data, CnmApplication.application!!.getuserKey()
        )

        data2.put("dataMac",mac)
        // Starts the refresh spinner; both onFailure and onUiTread turn it off again.
        findViewById<SwipeRefreshLayout>(R.id.swiperefreshlayout).isRefreshing = true
        OkHttpUtils.request(this@ICFlowMeterActivity, WebContant.METER_WSDL, WebContant.SelectMeterByUserid, data2, object : RequestCallback {
            override fun onFailure(call: Call, e: IOException) {
                findViewById<SwipeRefreshLayout>(R.id.swiperefreshlayout).isRefreshing = false
            }

            // Only parses here and stores the result in mResultData; the views are updated later
            // in onUiTread.
            override fun onTread(responseStr: String) {
                if (responseStr.contains("<jsonList>")) {
                    // The 10 skips the length of "<jsonList>". For "<a><jsonList>[]</jsonList>",
                    // lastIndexOf gives 3, so the substring starts at 13 and ends where
                    // "</jsonList>" begins. If the tag is absent, mResultData keeps its earlier
                    // value.
                    val juson = responseStr.substring(responseStr.lastIndexOf("<jsonList>") + 10, responseStr.indexOf("</jsonList>"))
                    // The "2222" user type uses a different parser, matching the adapter's
                    // different row layout.
                    if (userType == "2222") {
                        mResultData = JsonParserList().getFlowMeterInfo(juson)
                    } else {
                        mResultData = JsonParserList().FlowMeterinfo(juson)
                    }
                }
            }

            override fun onUiTread(responseStr: String) {
                findViewById<SwipeRefreshLayout>(R.id.swiperefreshlayout).isRefreshing = false
                // Turns off load-more, because a single response carries the whole list.
                mRecylerAdapter!!.changeMoreStatus(BaseRecylerAdapter.UNABLE)
                if (mResultData != null) {
                    // addMoreItem appends to the adapter's current items rather than replacing
                    // them.
                    mRecylerAdapter!!.addMoreItem(mResultData!!)
                    mRecylerAdapter!!.notifyDataSetChanged()
                }
                // The no-data panel and toast depend on the adapter's item count, so they also
                // appear when parsing gave nothing.
                if (mRecylerAdapter!!.getItemCount() == 0) {
                    findViewById<RelativeLayout>(R.id.rl_nodata).setVisibility(View.VISIBLE)
                    Utils.showToast(this@ICFlowMeterActivity, "暂无数据")
                } else {
                    findViewById<RelativeLayout>(R.id.rl_nodata).setVisibility(View.GONE)
                }
            }

        })
    }

    /**
     * Chooses its row layout from userType, which is fixed when the adapter is constructed.
     */
    class FlowMeterInfoAdapter constructor(var context: Context, var userType: String) : BaseRecylerAdapter<FlowMeterInfoEntity>(context) {

        override fun createRecylerView(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return if (userType == "2222")
                ViewHolder2(mInflater!!.inflate(R.layout.add2_list_item, parent, false))
            else
                ViewHolder(mInflater!!.inflate(R.layout.online_record_item_layout, parent, false))

        }

        override fun bindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val item2 = getItem(position) as FlowMeterInfoEntity
            if (userType == "2222") {
                val item = holder as ViewHolder2
                // Recycled holders still contain the views of an earlier row, so both containers
                // are cleared before new views are added.
                item.item_title.removeAllViews()
                item.item_all1.removeAllViews()
                addTitle(item.item_title, item2.MeterName)
                var i = 0
                val n = item2.list.size
                // Adds one Title/Data view per MeterDetail in the record's list; an empty list
                // leaves only the title.
                while (i < n) {
                    addItem2222(item.item_all1, context, (item2.list.get(i) as FlowMeterInfoEntity.MeterDetail).Title, (item2.list.get(i) as FlowMeterInfoEntity.MeterDetail).Data, "")
                    i++
                }
            } else {
                val item = holder as ViewHolder
                item.areacodeTv.setText(item2.MeterSpec)
                item.areaNameTv.setText(item2.MeterName)
                item.personTv.setText(item2.GPRSName)
            }
        }

        /**
         * Inflates with a null parent and then adds the view to the given container.
         */
        protected fun addTitle(item_all1: LinearLayout, name: String) {
            val itemView = LayoutInflater.from(context).inflate(R.layout.title_item2, null, false)
            (itemView.findViewById(R.id.detail_name_tv) as TextView).setText(name)
            item_all1.addView(itemView)
        }
    }

    /**
     * Reads the user type first, because the adapter constructor captures it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        val type = getIntent().getStringExtra(USER_TYPE)
        userType = type
        // The adapter is assigned before super.onCreate is called.
        mRecylerAdapter = FlowMeterInfoAdapter(this, userType)
        super.onCreate(savedInstanceState)
        setTitleName("计量点信息")
        addFiled("名牌号")
        addFiled("计量点名称")
        addFiled("采集仪名称")
        // The row-click mode is read after the base setup; it is used only when a row is tapped.
        this.type = getIntent().getStringExtra("mType")
        addRightButton("筛选", View.OnClickListener {
            createdialog()
        })
        // For user type "2222" this calls dissmss before the first load.
        if (userType == "2222") {
            dissmss()
        }
        // Starts the first load as soon as the screen is set up.
        requestData()
    }

    /**
     * 创建dialog
     */
    private fun createdialog() {
        // Each key present in the returned map overwrites its filter field, and missing keys leave
        // the old value. cleadata then runs after every confirmation.
        val dialog = BottomDialogView(this@ICFlowMeterActivity, false, false, mUserId, object : BottomDialogView.PriorityListener {
            override fun refreshPriorityUI(mlist: Map<String, String>) {
                if (mlist.get(AREA_NAME) != null)
                    mAreaName = mlist.get(AREA_NAME).toString()
                if (mlist.get(GPRS_NAME) != null)
                    mGPRSName = mlist.get(GPRS_NAME).toString()
                if (mlist.get(POINT_CODE) != null)
                    mMeterId = mlist.get(POINT_CODE).toString()
                if (mlist.get(POINT_NAME) != null)
                    mMeterName = mlist.get(POINT_NAME).toString()
                cleadata()
            }
        })
        dialog.setCancelable(true)
        // Each field's click loads its option list through RequestUtils. It passes the results and
        // the current value to setResultData, and shows ly_add in the UI callback.
        dialog.addFiled(this@ICFlowMeterActivity, AREA_NAME, mAreaName, object : View.OnClickListener {

            override fun onClick(v: View?) {
                RequestUtils.requestAreaName(mUserId, "1", object : RequestHelperCallBack {
                    override fun onReusltCallBack(strList: List<String>) {
                        dialog.setResultData(AREA_NAME, this@ICFlowMeterActivity, strList, mAreaName)
                    }

                    override fun onUICallback() {
                        dialog.ly_add!!.visibility = View.VISIBLE
                    }
                }, this@ICFlowMeterActivity)
            }
        })
        dialog.addFiled(this@ICFlowMeterActivity, GPRS_NAME, mGPRSName, object : View.OnClickListener {

            override fun onClick(v: View?) {
                RequestUtils.requestMeterName(mUserId, "", true, object : RequestHelperCallBack {
                    override fun onReusltCallBack(strList: List<String>) {
                        dialog.setResultData(GPRS_NAME, this@ICFlowMeterActivity, strList, mGPRSName)
                    }

                    override fun onUICallback() {
                        dialog.ly_add!!.visibility = View.VISIBLE
                    }
                }, this@ICFlowMeterActivity)
            }
        })

        dialog.addFiled(this@ICFlowMeterActivity, POINT_CODE, mMeterId, object : View.OnClickListener {

            override fun onClick(v: View?) {
                // Point code and point name use the same request and differ only in the boolean
                // flag.
                RequestUtils.requestPointName(mUserId, "", "", false, object : RequestHelperCallBack {
                    override fun onReusltCallBack(strList: List<String>) {
                        dialog.setResultData(POINT_CODE, this@ICFlowMeterActivity, strList, mMeterId)
                    }

                    override fun onUICallback() {
                        dialog.ly_add!!.visibility = View.VISIBLE
                    }
                }, this@ICFlowMeterActivity)
            }
        })
        dialog.addFiled(this@ICFlowMeterActivity, POINT_NAME, mMeterName, object : View.OnClickListener {

            override fun onClick(v: View?) {
                RequestUtils.requestPointName(mUserId, "", "", true, object : RequestHelperCallBack {
                    override fun onReusltCallBack(strList: List<String>) {
                        dialog.setResultData(POINT_NAME, this@ICFlowMeterActivity, strList, mMeterName)
                    }

                    override fun onUICallback() {
                        dialog.ly_add!!.visibility = View.VISIBLE
                    }
                }, this@ICFlowMeterActivity)
            }
        })
        dialog.show()
    }

    /**
     * Intent extra key used by callers to pass the user type that onCreate reads.
     */
    companion object {
        var USER_TYPE = "USER_TYPE"
    }
}
