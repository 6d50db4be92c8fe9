/*
 * Shows a paged table of remote-operation records fetched from one of four endpoints, chosen by
 * the URL passed in the launching intent. onCreate reads the intent extras, builds the adapter and
 * then sets the title and column headers for that endpoint before the first requestData call. The
 * filter dialog writes the inherited filter fields, and requestData sends those fields with a
 * timestamp and a MAC computed over them. Parsed rows are stored in mResultData and appended to
 * the adapter on the UI callback. Tapping a row opens RemoteRecordActivity for the recharge-record
 * URL and CollectionDetails for every other URL.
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

import com.jallarix.Activity.DetailActivity.CollectionDetails
import com.jallarix.BaseTableActivity
import com.jallarix.CnmApplication
import com.jallarix.Contant.WebContant
import com.jallarix.Interface.RequestCallback
import com.jallarix.Interface.RequestHelperCallBack
import com.jallarix.R
import com.jallarix.adapter.BaseRecylerAdapter
import com.jallarix.dialog.BottomDialogView
import com.jallarix.entity.RemoteOpEntity
import com.jallarix.util.JNITest
import com.jallarix.util.TimeUtil
import com.jallarix.util.Utils
import com.jallarix.webutil.JsonParserList
import com.jallarix.webutil.OkHttpUtils
import com.jallarix.webutil.RequestUtils
import com.github.jdsjlzx.recyclerview.LRecyclerView

import java.io.IOException
import java.util.HashMap

import okhttp3.Call

class RemoteOperationActivity : BaseTableActivity<RemoteOpEntity>() {

    /**
     * Endpoint for the list request; it is also compared against the WebContant constants to
     * choose the title, headers, MAC field order and click target.
     */
    var mUrlString = ""
    val REQUEST_FILTER_CODE = 10000
    var mOpType = ""
    /**
     * Forwarded to the detail screen, and only for some endpoints (see OnItemClickListenerCall).
     */
    var mDetailUrlString = ""
    /**
     * Read from the OPTYPE extra for the Selecticchargedmyreport endpoint only; "1", "2" and "3"
     * pick the day, month and year titles.
     */
    var mSumType=""
    private val ROW_STR = "20"

    /**
     * Intent extra keys shared with callers and with the screens this activity launches.
     */
    companion object {
        val URL_KEY = "URL_KEY"
        val URL_DETAIL_KEY = "URL_DETAIL_KEY"
        val URL_DATA_KEY = "URL_DATA_KEY"
        val USER_TYPE = "USER_TYPE"
        val OPTYPE = "OP_TYPE"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // USER_TYPE is optional; without it userType keeps the inherited value, which decides both
        // the adapter layout and the JSON parser.
        if (intent.getStringExtra(USER_TYPE) != null) {
            userType = intent.getStringExtra(USER_TYPE)
        }

        mUrlString = intent.getStringExtra(URL_KEY)
        mDetailUrlString = intent.getStringExtra(URL_DETAIL_KEY)

		// This early check has to run before the adapter is built, because RemoteAdapter copies
		// mDataType at construction.
		if (mUrlString == WebContant.appRechargeRecord) {
			mDataType = "2"
		}

		mRecylerAdapter = RemoteAdapter(this, userType, mDataType)

        mIsHasPage = true
        super.onCreate(savedInstanceState)

        // Each branch adds headers in the same order that RemoteAdapter fills its four columns:
        // area, customer, collector, point for type "2" and area, collector, point, customer
        // otherwise.
        if (mUrlString == WebContant.appRechargeRecord) {
            setTitleName("远程日志")
            mDataType = "2"
            addFiled("区域")
            addFiled("客户")
            addFiled("采集仪")
            addFiled("计量点")
        } else if (mUrlString == WebContant.SelectICChargeRecord) {
            addFiled("区域名称")
            addFiled("采集仪名称")
            addFiled("计量点名称")
            addFiled("客户名称")
            setTitleName("充值记录")
            mDataType = "1"
        }else if (mUrlString == WebContant.selectReportICCharge) {
            addFiled("区域名称")
            addFiled("采集仪名称")
            addFiled("计量点名称")
            addFiled("客户名称")
            setTitleName("收费明细报表")
            mDataType = "1"
        } else if (mUrlString == WebContant.Selecticchargedmyreport) {
            addFiled("区域名称")
            addFiled("采集仪名称")
            addFiled("计量点名称")
            addFiled("客户名称")
            mSumType = intent.getStringExtra(OPTYPE)
            mDataType = "1"

            // Any OPTYPE other than "1", "2" or "3" leaves the title unset by this branch.
            if (mSumType=="1"){
                setTitleName("收费日报表")
            }else if (mSumType=="2"){
                setTitleName("收费月报表")
            }else if (mSumType=="3"){
                setTitleName("收费年报表")
            }
        }

        // The only route to changing filters; the dialog reads its current values from the
        // inherited filter fields.
        addRightButton("筛选", object : View.OnClickListener {
            override fun onClick(p0: View?) {
                createdialog()

            }

        })

        setListener()
        requestData()
    }

    override fun OnItemClickListenerCall(index: Int) {
        // A null row at this index ends the method, so no screen is opened.
        mRecylerAdapter!!.getItem(index) ?: return
        val intent =Intent()
		if (mUrlString == WebContant.appRechargeRecord) {
			intent.setClass(this, RemoteRecordActivity::class.java)
			// The meter id is put under both CODE and REMOTE_METER_KEY.
			intent.putExtra(RemoteRecordActivity.CODE, mRecylerAdapter!!.getItem(index)!!.meterid)
            intent.putExtra(URL_DETAIL_KEY, mDetailUrlString)
            intent.putExtra(USER_TYPE, userType)
            intent.putExtra(RemoteRecordActivity.REMOTE_METER_KEY, mRecylerAdapter!!.getItem(index)!!.meterid)
		} else {
            intent.setClass(this, CollectionDetails::class.java)
            // Only the two IC charge endpoints receive a detail URL; the daily/monthly/yearly
            // report gets an empty string.
            if (mUrlString == WebContant.SelectICChargeRecord||mUrlString == WebContant.selectReportICCharge) {
                intent.putExtra(CollectionDetails.DETAILS_URL, mDetailUrlString)
            } else {
                intent.putExtra(CollectionDetails.DETAILS_URL, "")
            }
            intent.putExtra(CollectionDetails.REMOTEOP_ENTITY, mRecylerAdapter!!.getItem(index))
            // The detail screen is titled with whatever text the title view shows right now, so it
            // follows the branch chosen in onCreate.
            intent.putExtra(CollectionDetails.DETAILS_NAME, findViewById<TextView>(R.id.tv_title).text)
        }
        startActivity(intent)
    }

    private fun createdialog() {
        // The dialog returns its selections as a map keyed by BottomDialogView constants. A field
        // is overwritten only when its key is present with a non-null value, so a filter the user
        // did not touch keeps its previous value.
        var dialog = BottomDialogView(this, false, false, mUserId,  object : BottomDialogView.PriorityListener {
            override fun refreshPriorityUI(mlist: Map<String, String>) {
                if (mlist[BottomDialogView.AREA_NAME] != null) {
                    mAreaName = mlist[BottomDialogView.AREA_NAME].toString()
                }

                if (mlist[BottomDialogView.CUSTOMER] != null) {
                    mCustomer = mlist[BottomDialogView.CUSTOMER].toString()
                }

                if (mlist[BottomDialogView.GPRS_NAME] != null) {
                    mGPRSName = mlist[BottomDialogView.GPRS_NAME].toString()
                }

                if (mlist[BottomDialogView.GPRS_CODE] != null) {
                    mGPRSCode = mlist[BottomDialogView.GPRS_CODE].toString()
                }

                if (mlist[BottomDialogView.POINT_NAME] != null) {
                    mMeterName = mlist[BottomDialogView.POINT_NAME].toString()
                }

                if (mlist[BottomDialogView.POINT_CODE] != null) {
                    mMeterCode = mlist[BottomDialogView.POINT_CODE].toString()
                }

                if (mlist[BottomDialogView.STARDAY] != null) {
                    mSData = mlist[BottomDialogView.STARDAY]!!
                }

                if (mlist[BottomDialogView.ENDDAY] != null) {
                    mEData = mlist[BottomDialogView.ENDDAY]!!
                }

                // The nameplate is read under a literal key, not a BottomDialogView constant.
                if (mlist["铭牌号"] != null) {
                    nameplate = mlist["铭牌号"].toString()
                }

                // Runs only after every field has been updated, so it sees the complete new filter
                // set.
                cleadata()
            }

        })
        dialog.setCancelable(true)

        // The date fields are prefilled with the current range, and a click opens the picker for
        // that end of the range.
        dialog.addTimeFiledyymmdd(this, BottomDialogView.STARDAY,mSData, object : View.OnClickListener{
            override fun onClick(p0: View?) {
                dialog.initTimePicker(p0,BottomDialogView.STARDAY)
            }
        })

        dialog.addTimeFiledyymmdd(this, BottomDialogView.ENDDAY,mEData,object : View.OnClickListener{
            override fun onClick(p0: View?) {
                dialog.initTimePicker(p0,BottomDialogView.ENDDAY)
            }
        })

        // Each lookup field follows the same pattern: a click requests candidate values for
        // mUserId, setResultData hands them to the dialog with the current selection, and
        // onUICallback makes ly_add visible.
        dialog.addFiled(this,BottomDialogView.AREA_NAME,mAreaName, object : View.OnClickListener {
            override fun onClick(p0: View?) {
                RequestUtils.requestAreaName(mUserId,"1",object : RequestHelperCallBack {
                    override fun onReusltCallBack(strList: List<String>) {
                        dialog.setResultData(BottomDialogView.AREA_NAME,this@RemoteOperationActivity,strList,mAreaName)
                    }
                    override fun onUICallback() {
                        dialog.ly_add!!.visibility=View.VISIBLE
                    }
                },this@RemoteOperationActivity)
            }

        })

        dialog.addFiled(this,BottomDialogView.CUSTOMER,mCustomer, object : View.OnClickListener {
            override fun onClick(p0: View?) {
                RequestUtils.requestCusTomer(mUserId,"","","1",object : RequestHelperCallBack {
                    override fun onReusltCallBack(strList: List<String>) {
                        dialog.setResultData(BottomDialogView.CUSTOMER,this@RemoteOperationActivity,strList,mCustomer)
                    }
                    override fun onUICallback() {
                        dialog.ly_add!!.visibility=View.VISIBLE
                    }
                },this@RemoteOperationActivity)
            }

        })

        // The code and name lookups for collectors, and also for points, call with opposite
        // boolean flags (false for code, true for name); keep the pairing when adding fields.
        dialog.addFiled(this, BottomDialogView.GPRS_CODE, mGPRSCode,object : View.OnClickListener {
            override fun onClick(p0: View?) {
                RequestUtils.requestMeterNameOrCode(mUserId,"",false,object : RequestHelperCallBack {
                    override fun onReusltCallBack(strList: List<String>) {
                        dialog.setResultData(BottomDialogView.GPRS_CODE,this@RemoteOperationActivity,strList,mGPRSCode)
                    }
                    override fun onUICallback() {
                        dialog.ly_add!!.visibility=View.VISIBLE
                    }
                },this@RemoteOperationActivity)
            }

        })

        dialog.addFiled(this,BottomDialogView.GPRS_NAME,mGPRSName, object : View.OnClickListener {
            override fun onClick(p0: View?) {
                RequestUtils.requestMeterName(mUserId,"",true,object : RequestHelperCallBack {
                    override fun onReusltCallBack(strList: List<String>) {
                        dialog.setResultData(BottomDialogView.GPRS_NAME,this@RemoteOperationActivity,strList,mGPRSName)
                    }
                    override fun onUICallback() {
                        dialog.ly_add!!.visibility=View.VISIBLE
                    }
                },this@RemoteOperationActivity)
            }

        })

        dialog.addFiled(this,BottomDialogView.POINT_CODE,mMeterCode, object : View.OnClickListener {
            override fun onClick(p0: View?) {
                RequestUtils.requestPointName(mUserId,"","",false,object : RequestHelperCallBack {
                    override fun onReusltCallBack(strList: List<String>) {
                        dialog.setResultData(BottomDialogView.POINT_CODE,this@RemoteOperationActivity,strList,mMeterCode)
                    }
                    override fun onUICallback() {
                        dialog.ly_add!!.visibility=View.VISIBLE
                    }
                },this@RemoteOperationActivity)
            }

        })

        dialog.addFiled(this,BottomDialogView.POINT_NAME,mMeterName, object : View.OnClickListener {
            override fun onClick(p0: View?) {
                RequestUtils.requestPointName(mUserId,"","",true,object : RequestHelperCallBack {
                    override fun onReusltCallBack(strList: List<String>) {
                        dialog.setResultData(BottomDialogView.POINT_NAME,this@RemoteOperationActivity,strList,mMeterName)
                    }
                    override fun onUICallback() {
                        dialog.ly_add!!.visibility=View.VISIBLE
                    }
                },this@RemoteOperationActivity)
            }

        })
        dialog.addFiled(this,BottomDialogView.ID_CARD,nameplate, object : View.OnClickListener {
            override fun onClick(p0: View?) {
                // The four-argument overload of requestPointName is used here, without the boolean
                // flag.
                RequestUtils.requestPointName(mUserId,"","",object : RequestHelperCallBack {
                    override fun onReusltCallBack(strList: List<String>) {
                        dialog.setResultData(BottomDialogView.ID_CARD,this@RemoteOperationActivity,strList,nameplate)
                    }
                    override fun onUICallback() {
                        dialog.ly_add!!.visibility=View.VISIBLE
                    }
                },this@RemoteOperationActivity)
            }

        })

        dialog.show()
    }

    override fun requestData() {
        // Every filter is sent even when empty, so the server always receives the same set of
        // keys.
        var map: MutableMap<String, String> = HashMap()
        map["areaName"] = mAreaName
        map["userName"] = mCustomer
        map["gprsName"] = mGPRSName
        map["gprsCode"] = mGPRSCode
        map["meterName"] = mMeterName
        map["meterId"] = mMeterCode
        map["startTime"] = mSData
        map["endTime"] = mEData
        map["userId"] = mUserId
        map["nameplate"] = nameplate
        // The same timestamp must go both into dataTime and into the MAC below; computing a second
        // one would make the two disagree.
        val timestamp = TimeUtil.getTime2()
        map["dataTime"] = timestamp
        // The request is signed over the filter values; the field order depends on the endpoint
        if (mUrlString == WebContant.appRechargeRecord) {
            // For this endpoint the customer filter is also sent as customerName, alongside
            // userName.
            map["customerName"] = mCustomer
			// Field order for this endpoint: meter code, meter name, area, collector name,
			// collector code, customer, userId, start, end. Changing the order changes the MAC.
			// The nameplate is sent in the map but is not part of the MAC text.
			var text = mMeterCode + mMeterName + mAreaName + mGPRSName + mGPRSCode + mCustomer + mUserId + mSData + mEData
			var mac = JNITest.getMacByAppKey(text, timestamp, CnmApplication.getApplication()!!.getuserKey())
			map["dataMac"] = mac
		} else {
			// For every other endpoint the order is area, customer, collector name, collector
			// code, meter name, meter code, userId, start, end.
			var text = mAreaName + mCustomer + mGPRSName + mGPRSCode + mMeterName + mMeterCode + mUserId + mSData + mEData
			var mac = JNITest.getMacByAppKey(text, timestamp, CnmApplication.getApplication()!!.getuserKey())
			map["dataMac"] = mac
		}
       // The spinner is turned on here, and both onFailure and onUiTread turn it off.
       findViewById<SwipeRefreshLayout>(R.id.swiperefreshlayout).isRefreshing = true

        OkHttpUtils.request(this, WebContant.REMOTE_OPERATION_WSDL, mUrlString, map,object:RequestCallback{
                override fun onFailure(call: Call, e: IOException) {
                    findViewById<SwipeRefreshLayout>(R.id.swiperefreshlayout).isRefreshing = false
                    findViewById<LRecyclerView>(R.id.recycler_view).refreshComplete(10)
                }

                override fun onTread(responseStr: String) {
                    // A response without the <jsonList> tag leaves mResultData untouched by this
                    // callback.
                    if (responseStr.contains("<jsonList>")) {
                        // The +10 skips the 10 characters of "<jsonList>". For
                        // "<r><jsonList>[..]</jsonList>" the start is 3+10=13, and the end is the
                        // first "</jsonList>". The text between the last opening tag and that
                        // first closing tag is parsed.
                        var resultString = responseStr.substring(responseStr.lastIndexOf("<jsonList>") + 10, responseStr.indexOf("</jsonList>"))
                        // The parser choice uses the same userType test as the adapter's layout
                        // choice; the two have to stay in step.
                        if (userType == "2222") {
                            mResultData = JsonParserList().getRemoteOperationInfo2222(resultString)
                        } else {
                            mResultData = JsonParserList().getRemoteOperationInfo(resultString)
                        }
                    }
                }

                override fun onUiTread(responseStr: String) {
                    findViewById<LRecyclerView>(R.id.recycler_view).refreshComplete(10)
                    findViewById<SwipeRefreshLayout>(R.id.swiperefreshlayout).isRefreshing = false
                    // Sets the adapter's load-more status to UNABLE on every completed response.
                    mRecylerAdapter!!.changeMoreStatus(BaseRecylerAdapter.UNABLE)

                    if (mResultData != null) {
                        if (userType == "3333") {
                        }

                        // Rows are appended, not replaced, so the list grows with each response.
                        mRecylerAdapter!!.addMoreItem(mResultData!!)
                    }

                    // The empty-state view and toast depend on the adapter's total count, not on
                    // this response alone.
                    if (mRecylerAdapter!!.itemCount == 0) {
                        findViewById<RelativeLayout>(R.id.rl_nodata).visibility = View.VISIBLE
                        Utils.showToast(this@RemoteOperationActivity, "暂无数据")
                    } else {
                        findViewById<RelativeLayout>(R.id.rl_nodata).visibility = View.GONE
                    }
                    mRecylerAdapter!!.notifyDataSetChanged()
                }

            })
    }

    private fun setListener() {}

    /**
     * userType "2222" selects a free-form layout built from each entity's detail list; any other
     * value selects a fixed four-column row whose field mapping depends on mDataType.
     */
    class RemoteAdapter(context: Context, userType: String, mDataType: String) : BaseRecylerAdapter<RemoteOpEntity>(context) {
        var context=context
        var userType = userType
        var mDataType=mDataType
        override fun createRecylerView(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

            if (userType == "2222") {
                var view = mInflater!!.inflate(R.layout.add2_list_item, parent, false)
                return ViewHolder2(view)
            } else {
                var view = mInflater!!.inflate(R.layout.online_monitor_table_item, parent, false)
                return ViewHolder(view)
            }
        }

        override fun bindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // The cast assumes that every item in the adapter is a RemoteOpEntity.
            val itemEntity = this.getItem(position) as RemoteOpEntity
            if (userType == "2222") {
                var viewHolder = holder as ViewHolder2
                // Holders are recycled, so their dynamically added children must be cleared first;
                // otherwise rows from earlier bindings would pile up.
                viewHolder.item_title.removeAllViews()
                viewHolder.item_all1.removeAllViews()
                addTitle(viewHolder.item_title, itemEntity.metername)
                var size = itemEntity.list.size
                // With an empty list the range 0..-1 is empty and only the title is shown.
                for (i in 0..(size - 1)) {
                    // Each detail entry becomes one title/data line, colored with the entity's
                    // TextColor.
                    addItem22222(viewHolder.item_all1, context, (itemEntity.list[i] as RemoteOpEntity.MeterDetail).Title, (itemEntity.list[i] as RemoteOpEntity.MeterDetail).Data, itemEntity.TextColor)
                }
            } else {
                var viewHolder = holder as ViewHolder

                // The mapping mirrors the header order from onCreate. Type "2" puts customer
                // second and meter last, while other types put collector second and customer last.
                if (mDataType == "2") {
                    viewHolder.time_tv.text = itemEntity.areaname
                    viewHolder.meterTv.text = itemEntity.customer
                    viewHolder.pointTv.text = itemEntity.gprsname
                    viewHolder.blow_tv.text = itemEntity.metername
                } else {
                    viewHolder.time_tv.text = itemEntity.areaname
                    viewHolder.meterTv.text = itemEntity.gprsname
                    viewHolder.pointTv.text = itemEntity.metername
                    viewHolder.blow_tv.text = itemEntity.customer
                }

                // One color, derived from the entity's TextColor, is applied to all four columns.
                val textColor = Utils.getTextColor(context, itemEntity.TextColor)
                viewHolder.time_tv.setTextColor(textColor)
                viewHolder.meterTv.setTextColor(textColor)
                viewHolder.pointTv.setTextColor(textColor)
                viewHolder.blow_tv.setTextColor(textColor)
            }
        }

        protected fun addTitle(item_all1: LinearLayout, name: String) {
            // The view is inflated without a parent and then added to the given container.
            var view = LayoutInflater.from(context).inflate(R.layout.title_item2, null, false)
            view.findViewById<TextView>(R.id.detail_name_tv).text = name
            item_all1.addView(view)
        }
    }

    /**
     * The row's root view must be a LinearLayout or the cast in init throws. time_tv holds the
     * first column (area), not a time.
     */
    class ViewHolder(itemView: View?) : RecyclerView.ViewHolder(itemView!!) {
        lateinit var time_tv: TextView
        lateinit var meterTv: TextView
        lateinit var pointTv: TextView
        lateinit var blow_tv: TextView

        init {
            var layout = itemView as LinearLayout
            time_tv = layout.findViewById(R.id.time_tv)
            meterTv = layout.findViewById(R.id.monitor_tv)
            pointTv = layout.findViewById(R.id.point_tv)
            blow_tv = layout.findViewById(R.id.blow_tv)
        }
    }

    /**
     * Inflated from add2_list_item; its root must also be a LinearLayout.
     */
    class ViewHolder2(itemView: View?) : RecyclerView.ViewHolder(itemView!!) {
        lateinit var item_all2: LinearLayout
        lateinit var item_all1: LinearLayout
        lateinit var item_title: LinearLayout

        init {
            var layout = itemView as LinearLayout
            item_all2 = layout.findViewById(R.id.item_all2)
            item_all1 = layout.findViewById(R.id.item_all1)
            item_title = layout.findViewById(R.id.item_title)
        }
    }


}
