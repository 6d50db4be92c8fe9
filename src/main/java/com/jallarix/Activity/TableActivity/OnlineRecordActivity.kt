/*
 * An activity that lists meter records fetched from a server, narrowed by filter values the user
 * picks in a bottom dialog. onCreate reads the user type and request URLs from the launching
 * intent, creates the adapter before the base class setup, sets the title from the data URL it was
 * given, and then calls requestData. requestData posts the current filter fields with a timestamp
 * and a MAC value. In onTread it parses the reply into mResultData, and in onUiTread it hands that
 * list to the adapter. The filter dialog writes the chosen values back into the shared filter
 * fields and calls cleadata. Tapping a row opens OnlineDataActivity with URLs chosen from the user
 * type and the current data URL.
 */
package com.jallarix.Activity.TableActivity

import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.jallarix.Activity.OnlineDataActivity
import com.jallarix.Activity.OnlineRecordDetailActivity
import com.jallarix.BaseTableActivity
import com.jallarix.CnmApplication
import com.jallarix.Contant.WebContant
import com.jallarix.Interface.RequestCallback
import com.jallarix.Interface.RequestHelperCallBack
import com.jallarix.R
import com.jallarix.adapter.BaseRecylerAdapter
import com.jallarix.dialog.BottomDialogView
import com.jallarix.entity.OnlineRecordEntity
import com.jallarix.util.JNITest
import com.jallarix.util.TimeUtil
import com.jallarix.util.Utils
import com.jallarix.webutil.JsonParserList
import com.jallarix.webutil.OkHttpUtils
import com.jallarix.webutil.RequestUtils

import java.io.IOException

import okhttp3.Call

import org.jetbrains.anko.textColor

class OnlineRecordActivity : BaseTableActivity<OnlineRecordEntity>(){
    /**
     * Endpoint that requestData posts to, read from the URL_KEY extra.
     */
    var mRequestUrl = ""
    /**
     * Data URL read from the URL_DATA_KEY extra; it is compared with WebContant constants to pick
     * the title in onCreate and the target URLs in OnItemClickListenerCall.
     */
    var mDataRequestUrl = ""
    /**
     * Passed on as URL_DETAIL_KEY only for user types other than "3333" and "2222".
     */
    var mDetailUrl = ""

    var gprsname = ""

    /**
     * Kept for the life of the activity; requestData calls OnlineRecord2222 or OnlineRecord on it
     * depending on userType.
     */
    var mJsonParserList = JsonParserList()

    /**
     * Intent extra keys; this activity reads them in onCreate and writes the same keys when it
     * launches OnlineDataActivity.
     */
    companion object {
        val FILTER_REQUESTCODE = 100001
        val URL_KEY = "URL_KEY"
        val URL_DATA_KEY = "URL_DATA_KEY"
        val CODE = "CODE"
        val URL_DETAIL_KEY = "URL_DETAIL_KEY"
    }

    /**
     * Builds rows in one of two ways: for usertype "2222" it fills add2_list_item with a title
     * plus one row per entry of item.list; for any other value it fills a fixed four-column
     * layout.
     */
    class OnlineRecordAdapter(var context: Context, var usertype:String) : BaseRecylerAdapter<OnlineRecordEntity>(context) {
        override fun createRecylerView(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            // The holder type depends only on usertype, and viewType is ignored, so every row of
            // one adapter uses the same holder class; the casts in bindItemViewHolder rely on this
            // same check.
            if (usertype.equals("2222")){
                val view = mInflater!!.inflate(R.layout.add2_list_item, parent,false)
                return ViewHolder2(view)
            }
            else{
                val view = mInflater!!.inflate(R.layout.online_monitor_table_item, parent,false)
                return ViewHolder(view)
            }
        }

        override fun bindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val item = getItem(position) as OnlineRecordEntity
            if (usertype.equals("2222")){
                val holder2 = holder as ViewHolder2
                // Holders are recycled, so the views added by an earlier bind are removed first;
                // otherwise the title and fields of several items would pile up in one row.
                holder2.item_title.removeAllViews()
                holder2.item_all1.removeAllViews()
                addTitle(holder2.item_title,item.MeterName  )

                // Entries titled "TextColor" are skipped; each other entry becomes one row through
                // addItem22222 with the item's TextColor. For example, a list of three entries
                // where one is "TextColor" produces two rows.
                var size = item.list.size
                for(index in 0 until size){
                    if (item.list[index].Title.equals("TextColor")){
                        continue
                    }
                    addItem22222(holder2.item_all1,context,item.list[index].Title,item.list[index].Data , item.TextColor )
                }
            }
            else{
                val holverview = holder as ViewHolder
                // This layout always shows ly1 and hides ly2.
                holverview.ly1.visibility = View.VISIBLE
                holverview.ly2.visibility = View.GONE
                holverview.time_tv.text = item.AreaName
                holverview.meterTv.text = item.customerName
                holverview.pointTv.text = item.GPRSName
                holverview.blow_tv.text = item.MeterName

                // An empty textColor restores the text colours the row's layout started with.
                var hasColor = item.TextColor.length>0

                if (hasColor){
                    // One colour converted from the item's colour string is applied to all four
                    // text views.
                    val color = Utils.getTextColor(context, item.TextColor)

                    holverview.time_tv.textColor = color
                    holverview.meterTv.textColor = color
                    holverview.pointTv.textColor = color
                    holverview.blow_tv.textColor = color
                } else {
                    // Because holders are reused, this branch is needed: without it, a colour set
                    // for an earlier item would stay on a later item that has none. The indices
                    // match the order in which ViewHolder filled defaultColors.
                    holverview.time_tv.setTextColor(holverview.defaultColors[0])
                    holverview.meterTv.setTextColor(holverview.defaultColors[1])
                    holverview.pointTv.setTextColor(holverview.defaultColors[2])
                    holverview.blow_tv.setTextColor(holverview.defaultColors[3])
                }
            }


        }
        /**
         * Inflates title_item2 without a parent and then appends it, so the root layout_
         * attributes in that XML are not applied when it is inflated.
         */
        protected fun addTitle(item_all1: LinearLayout, name: String) {
            val view = LayoutInflater.from(context).inflate(
                R.layout.title_item2, null, false)
            val name_tv = view.findViewById<TextView>(R.id.detail_name_tv)
            name_tv.text = name
            item_all1.addView(view)
        }
    }


    /**
     * The root view must be a LinearLayout containing all of these ids, or the casts in init
     * throw.
     */
    class ViewHolder(itemView: View?) : RecyclerView.ViewHolder(itemView!!){
        var ly1: LinearLayout
        var ly2: LinearLayout
        var time_tv: TextView
        var meterTv: TextView
        var pointTv: TextView
        var blow_tv: TextView
        var defaultColors: List<ColorStateList>

        init {
            this.ly1 = (itemView as LinearLayout).findViewById<View>(R.id.ly_1) as LinearLayout
            this.ly2 = itemView.findViewById<View>(R.id.ly_2) as LinearLayout
            this.time_tv = itemView!!.findViewById<View>(R.id.time_tv) as TextView
            this.meterTv = itemView!!.findViewById<View>(R.id.monitor_tv) as TextView
            this.pointTv = itemView!!.findViewById<View>(R.id.point_tv) as TextView
            this.blow_tv = itemView.findViewById<View>(R.id.blow_tv) as TextView
            // Records the XML text colours once, when the holder is created and before any bind
            // changes them. The order is time, meter, point, blow, matching indices 0 to 3 in
            // bindItemViewHolder.
            this.defaultColors = listOf(time_tv.textColors, meterTv.textColors, pointTv.textColors, blow_tv.textColors)
        }
    }

    /**
     * Holds the containers for the "2222" layout; the root must be a LinearLayout.
     */
    class ViewHolder2(itemView: View?) : RecyclerView.ViewHolder(itemView!!){
        var item_all2: LinearLayout
        var item_all1: LinearLayout
        var item_title: LinearLayout

        init {
            this.item_all2 = (itemView as LinearLayout).findViewById<View>(R.id.item_all2) as LinearLayout
            this.item_all1 = itemView.findViewById<View>(R.id.item_all1) as LinearLayout
            this.item_title = itemView.findViewById<View>(R.id.item_title) as LinearLayout
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {

        // userType and mRecylerAdapter are assigned before super.onCreate, so both are already set
        // while the base class's onCreate runs.
        userType = intent.getStringExtra(OnlineRecordDetailActivity.USER_TYPE)
        mRecylerAdapter = OnlineRecordAdapter(this@OnlineRecordActivity, userType)

        super.onCreate(savedInstanceState)

        // If one of these reads throws, the exception is printed and the remaining fields keep
        // their current values, which start as empty strings.
        try{
            mRequestUrl = intent.getStringExtra(URL_KEY)
            mDataRequestUrl = intent.getStringExtra(URL_DATA_KEY)
            mDetailUrl = intent.getStringExtra(URL_DETAIL_KEY)
        }catch(e:Exception){
            e.printStackTrace()
        }

        // The title is chosen by matching mDataRequestUrl against six constants; if none matches,
        // no title is set here. OnItemClickListenerCall later compares getName() with the
        // real-time title, so this choice also affects navigation.
        if(mDataRequestUrl == WebContant.selectDataByMeterid){
            setTitleName("实时记录")
        }
        else if(mDataRequestUrl == WebContant.selectUseHourByMeterid){
            setTitleName("远传时报表")
        }
        else if(mDataRequestUrl == WebContant.selectUseDayByMeterid){
            setTitleName("远传日报表")
        }
        else if(mDataRequestUrl == WebContant.selectUseMonthByMeterid){
            setTitleName("远传月报表")
        }
        else if(mDataRequestUrl == WebContant.selectUseYearByMeterid){
            setTitleName("远传年报表")
        }else if (mDataRequestUrl == WebContant.selectByMeterid){
            setTitleName("仪表系数")
        }

        // The right-hand button opens the filter dialog.
        addRightButton("筛选", object : View.OnClickListener {
            override fun onClick(v: View?) {
                createdialog()
            }
        })

        // The four headers follow the order in which the default row fills its text views:
        // AreaName, customerName, GPRSName, MeterName.
        addFiled("区域")
        addFiled("客户名称")
        addFiled("采集仪")
        addFiled("计量点")

        // The first load uses whatever values the filter fields hold when the activity starts.
        requestData()
    }

    /**
     * Builds a new dialog on each call and seeds every field row with the current filter value. A
     * row loads its choices only when tapped: a RequestUtils lookup passes the list to
     * setResultData and shows ly_add from onUICallback.
     */
    private fun createdialog() {

        var dialog: BottomDialogView
        dialog = BottomDialogView(this@OnlineRecordActivity, false, false, mUserId,
            object : BottomDialogView.PriorityListener {
                // Only keys that are present with a non-null value overwrite a field. For example,
                // a map holding just the area name changes mAreaName and leaves mMeterId and the
                // other fields unchanged before cleadata runs.
                override fun refreshPriorityUI(mlist: Map<String, String>) {
                    if (mlist["区域名称"] != null) {
                        mAreaName = mlist["区域名称"].toString()
                    }
                    if (mlist["采集仪名称"] != null) {
                        mGPRSName = mlist["采集仪名称"].toString()
                    }
                    if (mlist["计量点编号"] != null) {
                        mMeterId = mlist["计量点编号"].toString()
                    }
                    if (mlist["计量点名称"] != null) {
                        mMeterName = mlist["计量点名称"].toString()
                    }
                    if (mlist["采集仪编号"] != null) {
                        mGPRSCode = mlist["采集仪编号"].toString()
                    }
                    if (mlist["客户名称"] != null) {
                        mCustomer = mlist["客户名称"].toString()
                    }
                    if (mlist["铭牌号"] != null) {
                        nameplate = mlist.get("铭牌号").toString()
                    }

                    cleadata()
                }

            })
        dialog!!.setCancelable(true)

        // Each addFiled call links a dialog field constant, the current value and a listener that
        // fetches candidate values for that field.
        dialog!!.addFiled(this, BottomDialogView.AREA_NAME, mAreaName, object : View.OnClickListener{
            override fun onClick(p0: View?) {
                RequestUtils.requestAreaName(mUserId, "1", object : RequestHelperCallBack{
                    override fun onReusltCallBack(strList: List<String>) {
                        dialog.setResultData(BottomDialogView.AREA_NAME, this@OnlineRecordActivity,
                            strList, mAreaName)
                    }

                    override fun onUICallback() {
                        dialog.ly_add!!.visibility = View.VISIBLE
                    }

                },this@OnlineRecordActivity)
            }

        })

        dialog!!.addFiled(this, BottomDialogView.CUSTOMER, mCustomer, object : View.OnClickListener{
            override fun onClick(p0: View?) {
                RequestUtils.requestCusTomer(mUserId, "", "", "1", object :RequestHelperCallBack{
                    override fun onReusltCallBack(strList: List<String>) {
                        dialog.setResultData(BottomDialogView.CUSTOMER,this@OnlineRecordActivity,
                            strList, mCustomer)
                    }

                    override fun onUICallback() {
                        dialog.ly_add!!.visibility = View.VISIBLE
                    }

                } ,this@OnlineRecordActivity)
            }

        })
        // GPRS_CODE and GPRS_NAME both call requestMeterName and differ only in the boolean
        // argument; POINT_CODE and POINT_NAME do the same with requestPointName.
        dialog!!.addFiled(this, BottomDialogView.GPRS_CODE, mGPRSCode, object : View.OnClickListener{
            override fun onClick(p0: View?) {
                RequestUtils.requestMeterName(mUserId, "", false, object :RequestHelperCallBack{
                    override fun onReusltCallBack(strList: List<String>) {
                        dialog.setResultData(BottomDialogView.GPRS_CODE,this@OnlineRecordActivity,
                            strList, mGPRSCode)
                    }

                    override fun onUICallback() {
                        dialog.ly_add!!.visibility = View.VISIBLE
                    }

                } ,this@OnlineRecordActivity)
            }
        })
        dialog!!.addFiled(this, BottomDialogView.GPRS_NAME, mGPRSName, object : View.OnClickListener{
            override fun onClick(p0: View?) {
                RequestUtils.requestMeterName(mUserId, "", true, object :RequestHelperCallBack{
                    override fun onReusltCallBack(strList: List<String>) {
                        dialog.setResultData(BottomDialogView.GPRS_NAME, this@OnlineRecordActivity,
                            strList, mGPRSName)
                    }

                    override fun onUICallback() {
                        dialog.ly_add!!.visibility = View.VISIBLE
                    }

                } ,this@OnlineRecordActivity)
            }

        })
        dialog!!.addFiled(this, BottomDialogView.POINT_CODE, mMeterId, object : View.OnClickListener{
            override fun onClick(p0: View?) {
                RequestUtils.requestPointName(mUserId, "","", false, object :RequestHelperCallBack{
                    override fun onReusltCallBack(strList: List<String>) {
                        dialog.setResultData(BottomDialogView.POINT_CODE,this@OnlineRecordActivity,
                            strList, mMeterId)
                    }

                    override fun onUICallback() {
                        dialog.ly_add!!.visibility = View.VISIBLE
                    }

                } ,this@OnlineRecordActivity)
            }

        })
        dialog!!.addFiled(this, BottomDialogView.POINT_NAME, mMeterName, object : View.OnClickListener{
            override fun onClick(p0: View?) {
                RequestUtils.requestPointName(mUserId, "", "", true, object :RequestHelperCallBack{
                    override fun onReusltCallBack(strList: List<String>) {
                        dialog.setResultData(BottomDialogView.POINT_NAME, this@OnlineRecordActivity,
                            strList, mMeterName)
                    }

                    override fun onUICallback() {
                        dialog.ly_add!!.visibility = View.VISIBLE
                    }

                } ,this@OnlineRecordActivity)
            }
        })
        // This row is seeded with nameplate, which refreshPriorityUI updates from the nameplate
        // key of the dialog's map.
        dialog!!.addFiled(this, BottomDialogView.ID_CARD, nameplate, object : View.OnClickListener{
            override fun onClick(p0: View?) {
                RequestUtils.requestPointName(mUserId, "", "", object :RequestHelperCallBack{
                    override fun onReusltCallBack(strList: List<String>) {
                        dialog.setResultData(BottomDialogView.ID_CARD, this@OnlineRecordActivity,
                            strList, nameplate)
                    }

                    override fun onUICallback() {
                        dialog.ly_add!!.visibility = View.VISIBLE
                    }

                } ,this@OnlineRecordActivity)
            }
        })

        dialog!!.show()
    }

    /**
     * Extras with the same key overwrite each other, so the last putExtra decides. For example,
     * userType "3333" with selectUseDayByMeterid sets both URL_KEY and URL_DATA_KEY to
     * SelectUseDayByDetaiListForApp. With selectDataByMeterid the code reaches the final else,
     * which keeps the list URL and adds URL_DETAIL_KEY.
     */
    override fun OnItemClickListenerCall(index: Int) {
        val monitorDetailEntity = mRecylerAdapter!!.getItem(index)
        val intent = Intent(this, OnlineDataActivity::class.java)

        intent.putExtra(URL_DATA_KEY, WebContant.selectDataListByMeterIdForApp)

        if(userType.equals("3333")  || userType.equals("2222") ) {
            if (WebContant.selectUseYearByMeterid == mDataRequestUrl){
                intent.putExtra(URL_KEY, WebContant.SelectUseYearByDetaiListForApp)
                intent.putExtra(URL_DATA_KEY, WebContant.SelectUseYearByDetaiListForApp)
            }
            else if (WebContant.selectUseHourByMeterid == mDataRequestUrl){
                intent.putExtra(URL_KEY, WebContant.SelectUseHourByDetaiListForApp)
                intent.putExtra(URL_DATA_KEY, WebContant.SelectUseHourByDetaiListForApp)
            }
            else if (WebContant.selectUseDayByMeterid == mDataRequestUrl){
                intent.putExtra(URL_KEY, WebContant.SelectUseDayByDetaiListForApp)
                intent.putExtra(URL_DATA_KEY, WebContant.SelectUseDayByDetaiListForApp)
            }
            else if (WebContant.selectUseMonthByMeterid == mDataRequestUrl){
                intent.putExtra(URL_KEY, WebContant.SelectUseMonthByDetaiListForApp)
                intent.putExtra(URL_DATA_KEY, WebContant.SelectUseMonthByDetaiListForApp)
            }
            else if (WebContant.selectByMeterid == mDataRequestUrl){
                intent.putExtra(URL_DATA_KEY, WebContant.selectDataDetailByMeteridForApp)
            }
            else{
                intent.putExtra(URL_DETAIL_KEY, WebContant.selectDataListByMeterIdForApp)
            }
        }
        else{
            // For other user types the detail URL is passed on. The real-time title sends the list
            // endpoint; any other title passes this activity's own data URL.
            intent.putExtra(URL_DETAIL_KEY, mDetailUrl)
            if(getName().equals("实时记录")){
                intent.putExtra(URL_DATA_KEY, WebContant.selectDataListByMeterIdForApp)
            }
            else{
                intent.putExtra(URL_DATA_KEY, mDataRequestUrl)
            }
        }

        intent.putExtra(OnlineRecordDetailActivity.USER_TYPE, userType)
        // The tapped item's MeterID is sent under both the CODE and METER_ID keys.
        intent.putExtra(OnlineRecordDetailActivity.CODE, monitorDetailEntity!!.MeterID)
        intent.putExtra(OnlineDataActivity.METER_ID, monitorDetailEntity.MeterID)
        intent.putExtra(OnlineDataActivity.METER_NAME, monitorDetailEntity.MeterName)

        // NAME is set to "1" for every data URL except the real-time one.
        if (mDataRequestUrl != WebContant.selectDataByMeterid) {
            intent.putExtra(OnlineDataActivity.NAME, "1")
        }

        startActivity(intent)
    }


    override fun requestData() {
        // The refresh indicator turns on here and is turned off in both onFailure and onUiTread.
        findViewById<SwipeRefreshLayout>(R.id.swiperefreshlayout).isRefreshing = true

        // Empty filter fields are still sent, as empty strings.
        val params = HashMap<String, String>()
        params.put("userId", mUserId)
        params.put("meterId", mMeterId)
        params.put("meterName", mMeterName)
        params.put("gprsName", mGPRSName)
        params.put("areaName", mAreaName)
        params.put("gprsCode", mGPRSCode)
        params.put("customerName", mCustomer)
        params.put("nameplate" , nameplate)

        // The timestamp is read once, so the value sent as dataTime is the same one used to
        // compute the MAC.
        val dataTime = TimeUtil.getTime2()

        params.put("dataTime", dataTime)

        // Request signature built from the filter values, the timestamp and the user's key
        val returnStr = mMeterId + mMeterName + mGPRSName + mAreaName +
                mUserId + mGPRSCode + mCustomer
        // nameplate and dataTime are not in returnStr; the timestamp goes to getMacByAppKey as a
        // separate argument. The concatenation has no separators, so with mMeterId "12", mUserId
        // "u" and all other fields empty, returnStr is "12u".
        val key = CnmApplication.getApplication()!!.getuserKey()
        val Mac = JNITest.getMacByAppKey(returnStr, params["dataTime"]as String, key)
        params.put("dataMac", Mac)


        OkHttpUtils.request(this@OnlineRecordActivity, WebContant.METER_WSDL,mRequestUrl, params, object : RequestCallback{
            override fun onFailure(call: Call, e: IOException) {
                findViewById<SwipeRefreshLayout>(R.id.swiperefreshlayout).isRefreshing = false
            }

            override fun onTread(responseStr: String) {
                // If the reply has no <jsonList> tag, mResultData is left as it was. The +10 skips
                // the ten characters of the opening tag, so "<r><jsonList>[..]</jsonList></r>"
                // yields "[..]".
                if (responseStr.contains("<jsonList>")) {
                    val jsonList = responseStr.substring(responseStr.lastIndexOf("<jsonList>") + 10, responseStr.indexOf("</jsonList>"))
                    if (userType.equals("2222")){
                            mResultData = mJsonParserList.OnlineRecord2222(jsonList)
                    }else{
                        mResultData = mJsonParserList.OnlineRecord(jsonList)
                    }
                }
            }

            override fun onUiTread(responseStr: String) {
                findViewById<SwipeRefreshLayout>(R.id.swiperefreshlayout).isRefreshing = false
                // Load-more is turned off because each request returns its whole result at once.
                mRecylerAdapter!!.changeMoreStatus(BaseRecylerAdapter.UNABLE)
                // Parsed items are appended to the adapter with addMoreItem rather than replacing
                // the existing ones.
                if (mResultData != null) {

                    mRecylerAdapter!!.addMoreItem(mResultData!!)
                    mRecylerAdapter!!.notifyDataSetChanged()
                }
                // The empty-state view and toast depend on the adapter's count after the append,
                // not on the size of this response.
                if (mRecylerAdapter!!.itemCount == 0) {
                    findViewById<RelativeLayout>(R.id.rl_nodata).visibility = View.VISIBLE
                    Utils.showToast(this@OnlineRecordActivity, "暂无数据")
                } else {
                    findViewById<RelativeLayout>(R.id.rl_nodata).visibility = View.GONE
                }
            }
        })
    }
}
