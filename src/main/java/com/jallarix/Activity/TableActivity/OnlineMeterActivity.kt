/*
 * Shows a refreshable table of online meter readings that the user can filter, and lets them
 * switch to a bar chart or back to the map. requestData sends the current filter fields, a
 * timestamp and a MAC from JNITest to a web service. It cuts the response text between XML tags
 * into JSON strings, which JsonParserList turns into the table rows in mResultData and the chart
 * lists mBarResultData and mBarResultData2. The filter dialog built in createdialog writes into
 * the same filter fields that requestData reads. userType comes from the launching Intent and
 * decides both the adapter's row layout and how a tapped row's code is found.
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

import com.jallarix.Activity.BarChartActivity
import com.jallarix.BaseTableActivity
import com.jallarix.CnmApplication
import com.jallarix.Contant.WebContant
import com.jallarix.Interface.RequestCallback
import com.jallarix.Interface.RequestHelperCallBack
import com.jallarix.MainActivity
import com.jallarix.R
import com.jallarix.adapter.BaseRecylerAdapter
import com.jallarix.dialog.BottomDialogView
import com.jallarix.entity.OnlineMeterEntity
import com.jallarix.util.JNITest
import com.jallarix.util.TimeUtil
import com.jallarix.util.Utils
import com.jallarix.webutil.JsonParserList
import com.jallarix.webutil.OkHttpUtils
import com.jallarix.webutil.RequestUtils

import java.io.IOException

import okhttp3.Call

import org.jetbrains.anko.textColor

class OnlineMeterActivity : BaseTableActivity<OnlineMeterEntity>() {
    /**
     * Parser for the table rows; the chart lists are parsed with fresh JsonParserList instances
     * instead.
     */
    var mJsonParserList = JsonParserList()
    /**
     * Opens the detail screen for the tapped row and passes the row code under
     * OnlineRecordActivity.CODE and the row's MeterID under ID_STR. A null item ends the method
     * before anything starts.
     */
    override fun OnItemClickListenerCall(index: Int) {
        val mIntent = Intent(this, OnlineMeterDetailActivity::class.java)
        if (null == mRecylerAdapter!!.getItem(index)) {
            return
        }
        // For "2222" the code is the entity's own ID; any other type searches the row's title/data
        // pairs for it.
        if (userType == "2222") {
            mIntent.putExtra(OnlineRecordActivity.CODE, mRecylerAdapter!!.getItem(index)!!.ID)
        } else {
            var value: String = ""
            // Every entry titled "MeterID" is checked, so the last match wins; with no match the
            // code stays an empty string.
            for (i in 0..(mRecylerAdapter!!.getItem(index))!!.list!!.size - 1) {
                if((mRecylerAdapter!!.getItem(index))!!.list!![i].Title == "MeterID") {
                    value =(mRecylerAdapter!!.getItem(index))!!.list!![i].Data
                }
            }
            mIntent.putExtra(OnlineRecordActivity.CODE, value)
        }

        mIntent.putExtra(com.jallarix.Activity.OnlineMeterDetailActivity.ID_STR, mRecylerAdapter!!.getItem(index)!!.MeterID)
        startActivity(mIntent)
    }

    /**
     * Starts the refresh spinner, builds the request from the filter fields and posts it; the
     * callbacks below fill the adapter and stop the spinner.
     */
    override fun requestData() {
        findViewById<SwipeRefreshLayout>(R.id.swiperefreshlayout).isRefreshing = true
        val params = HashMap<String, String>()
        params.put("userId", mUserId);
        params.put("code", mMeterCode);
        params.put("meterName", mMeterName);
        params.put("gprsName", mGPRSName);
        params.put("areaName", mAreaName);
        params.put("ctName", mCtName);
        params.put("chief", mChief);
        // The same timestamp is sent as dataTime and fed into the MAC, so both must come from this
        // one call.
        var time = TimeUtil.getTime2()
        params.put("dataTime", time);
        // The MAC input joins the filter values in this fixed order (code, meter, GPRS, area, ct,
        // chief, user), which differs from the order of the params above; changing either the
        // order or the values changes dataMac.
        var input =
            mMeterCode + mMeterName + mGPRSName + mAreaName + mCtName + mChief + mUserId
        var mac: String = JNITest.getMacByAppKey(
            input,
            time,
            CnmApplication.Companion.getApplication()!!.getuserKey()
        )
        params.put("dataMac", mac);
        // Reset before the call, so a response without a meterJsonList block leaves an empty list
        // and the table is cleared in onUiTread.
        mResultData = ArrayList<OnlineMeterEntity>()
        OkHttpUtils.request(this, WebContant.DATA_WSDL, WebContant.selectCurDataByListForApp, params,object : RequestCallback{
            // On a failed request the spinner stops, and the no-data view and toast appear only if
            // the table is already empty; rows already on screen are kept.
            override fun onFailure(call: Call, e: IOException) {
                findViewById<SwipeRefreshLayout>(R.id.swiperefreshlayout).isRefreshing = false
                if (mRecylerAdapter!!.itemCount == 0) {
                    findViewById<RelativeLayout>(R.id.rl_nodata).visibility = View.VISIBLE
                    Utils.showToast(this@OnlineMeterActivity, "暂无数据")
                }
            }

            // Only parses and assigns fields and touches no views; onUiTread applies the results
            // to the screen.
            override fun onTread(responseStr: String) {
                if (responseStr.contains("<meterJsonList>")) {
                    // 15 is the length of "<meterJsonList>", so start is the first character after
                    // the last opening tag; for "x<meterJsonList>[..]</meterJsonList>" the tag is
                    // at 1 and start is 16.
                    val start = responseStr.lastIndexOf("<meterJsonList>") + 15
                    val stop = responseStr.indexOf("</meterJsonList>")

                    val str = responseStr.substring(start, stop);
                    if (userType == "2222") {
                        mResultData = mJsonParserList.OnlineMeter2222(str);
                    } else {
                        mResultData = mJsonParserList.OnlineMeter2222(str)
                    }
                }

                if (responseStr.contains("<dataJsonList>")) {
                    // 14 is the length of "<dataJsonList>", so start skips past the opening tag in
                    // the same way.
                    val start = responseStr.lastIndexOf("<dataJsonList>") + 14
                    val stop = responseStr.indexOf("</dataJsonList>")

                    val str = responseStr.substring(start, stop);

                    // The same JSON feeds two lists: mBarResultData is only checked for emptiness
                    // before opening the chart, and mBarResultData2 is what convertToMap sends to
                    // it.
                    mBarResultData = JsonParserList().OnlineMeter(str);
                    mBarResultData2 = JsonParserList().OnlineMeter2(str);
                }
            }

            override fun onUiTread(responseStr: String) {
                findViewById<SwipeRefreshLayout>(R.id.swiperefreshlayout).isRefreshing = false
                // Paging is turned off; each response replaces the whole table instead of
                // appending a page.
                mRecylerAdapter!!.changeMoreStatus(BaseRecylerAdapter.UNABLE)
                if (null != mResultData) {
                    // Clear, then add, so a refresh never shows rows from an earlier filter.
                    mRecylerAdapter!!.clear()
                    mRecylerAdapter!!.addMoreItem(mResultData!!)
                    mRecylerAdapter!!.notifyDataSetChanged()
                    // For "3333" only, the first non-empty response adds filter fields named after
                    // the first five titles of the first row, skipping TextColor, MeterID and
                    // Header.
                    if(userType == "3333" && !isfirst && mResultData!!.size != 0 && mResultData!![0].list.size != 0){
                        for (i in 0..4) {
                            if((mResultData!![0].list[i].Title) != "TextColor" && (mResultData!![0].list[i].Title) != "MeterID" && (mResultData!![0].list[i].Title) != "Header")
                            addFiled(mResultData!![0].list[i].Title)
                        }
                        // Set so that later refreshes do not add the same fields again.
                        isfirst = true
                    }
                }
                // The no-data view follows the adapter count after the update, so an empty
                // response hides the table and a non-empty one hides the view again.
                if (mRecylerAdapter!!.itemCount == 0) {
                    findViewById<RelativeLayout>(R.id.rl_nodata).visibility = View.VISIBLE
                    Utils.showToast(this@OnlineMeterActivity, "暂无数据");
                } else {
                    findViewById<RelativeLayout>(R.id.rl_nodata).visibility = View.GONE
                }
            }
        });
    }

    /**
     * Guards the one-time field setup in onUiTread; it is never reset, so the fields reflect only
     * the first data received.
     */
    var isfirst = false
    override fun onCreate(savedInstanceState: Bundle?) {
        // userType and the adapter are set before super.onCreate, so both already hold values if
        // BaseTableActivity.onCreate uses them.
        userType = intent.getStringExtra(USER_TYPE)
        mRecylerAdapter = OnlineMeterAdapter(this@OnlineMeterActivity, userType)
        super.onCreate(savedInstanceState)

        setTitleName("在线监控")
        addImageView("筛选", object : View.OnClickListener {
            override fun onClick(v: View?) {
                createdialog()
            }
        })
        addImageView("柱图", object : View.OnClickListener {
            override fun onClick(v: View?) {
                // An empty list means the last response carried no chart data; the chart screen is
                // not opened then.
                if(mBarResultData!!.size == 0){
                    Utils.showToast(this@OnlineMeterActivity, "当前无数据,无法进入柱图模式")
                    return;
                }
                val intent = Intent(this@OnlineMeterActivity, BarChartActivity::class.java)
                // The chart receives the rows from mBarResultData2 as a list of maps under the
                // "DATA" key.
                val data = convertToMap()
                intent.putExtra("DATA",data)
                startActivity(intent)
            }
        })
        addImageView("地图", object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Asks the main activity to show its map, then closes this screen so the back
                // stack returns there.
                MainActivity.insert.checkmap()
                finish()
            }
        })
        // The first load runs with whatever filter values the fields hold at creation.
        requestData()
    }

    /**
     * Builds the filter sheet. Each field shows its current filter value, and tapping it loads the
     * choices through RequestUtils into the sheet. Confirming copies the chosen values back into
     * the filter fields.
     */
    private fun createdialog() {
        var dialog: BottomDialogView = BottomDialogView(this@OnlineMeterActivity, false,false,mUserId,object : BottomDialogView.PriorityListener {
            // Only keys present with a non-null value overwrite a filter field, so a field the
            // user left alone keeps its previous value; cleadata runs after all of them are
            // copied.
            override fun refreshPriorityUI(mlist: Map<String, String>) {
                if (mlist.get(BottomDialogView.AREA_NAME) != null){
                    mAreaName = mlist.get(BottomDialogView.AREA_NAME).toString()
                }
                if (mlist.get(BottomDialogView.GPRS_NAME) != null){
                    mGPRSName = mlist.get(BottomDialogView.GPRS_NAME).toString()
                }
                if (mlist.get(BottomDialogView.POINT_CODE) != null){
                    mMeterCode = mlist.get(BottomDialogView.POINT_CODE).toString()
                }
                if (mlist.get(BottomDialogView.POINT_NAME) != null){
                    mMeterName = mlist.get(BottomDialogView.POINT_NAME).toString()
                }
                if (mlist.get(BottomDialogView.PRODUCT_FAC) != null){
                    mCtName = mlist.get(BottomDialogView.PRODUCT_FAC).toString()
                }
                if (mlist.get(BottomDialogView.PERSION) != null){
                    mChief = mlist.get(BottomDialogView.PERSION).toString()
                }
                cleadata()
            }
        })
        dialog.setCancelable(true)
        dialog.addFiled(this@OnlineMeterActivity, BottomDialogView.AREA_NAME,mAreaName, View.OnClickListener {
            RequestUtils.requestAreaName(mUserId,"1",object :
                RequestHelperCallBack {
                // The loaded choices go to the sheet along with the current value for that field.
                override fun onReusltCallBack(strList: List<String>) {
                    dialog.setResultData(BottomDialogView.AREA_NAME,this@OnlineMeterActivity, strList,mAreaName)
                }

                // Shows the sheet's ly_add area once the option request has finished.
                override fun onUICallback( ) {
                    dialog.ly_add!!.visibility = View.VISIBLE
                }

            },this@OnlineMeterActivity)
        })
        dialog.addFiled(this@OnlineMeterActivity, BottomDialogView.GPRS_NAME,mGPRSName, View.OnClickListener {
            RequestUtils.requestMeterName(mUserId,"",true,object :
                RequestHelperCallBack {
                override fun onReusltCallBack(strList: List<String>) {
                    dialog.setResultData(BottomDialogView.GPRS_NAME,this@OnlineMeterActivity, strList,mGPRSName)
                }

                override fun onUICallback( ) {
                    dialog.ly_add!!.visibility = View.VISIBLE
                }

            },this@OnlineMeterActivity)
        })
        dialog.addFiled(this@OnlineMeterActivity, BottomDialogView.POINT_CODE,mMeterCode, View.OnClickListener {
            RequestUtils.requestPointName(mUserId,"","",false,object :
                RequestHelperCallBack {
                override fun onReusltCallBack(strList: List<String>) {
                    dialog.setResultData(BottomDialogView.POINT_CODE,this@OnlineMeterActivity, strList,mMeterCode)
                }

                override fun onUICallback( ) {
                    dialog.ly_add!!.visibility = View.VISIBLE
                }

            },this@OnlineMeterActivity)
        })
        dialog.addFiled(this@OnlineMeterActivity, BottomDialogView.POINT_NAME,mMeterName, View.OnClickListener {
            RequestUtils.requestPointName(mUserId,"","",true,object :
                RequestHelperCallBack {
                override fun onReusltCallBack(strList: List<String>) {
                    dialog.setResultData(BottomDialogView.POINT_NAME,this@OnlineMeterActivity, strList,mMeterName)
                }

                override fun onUICallback( ) {
                    dialog.ly_add!!.visibility = View.VISIBLE
                }

            },this@OnlineMeterActivity)
        })
        dialog.addFiled(this@OnlineMeterActivity, BottomDialogView.PRODUCT_FAC,mCtName, View.OnClickListener {
        })
        dialog.addFiled(this@OnlineMeterActivity, BottomDialogView.PERSION,mChief, View.OnClickListener {
            RequestUtils.requestAreaName(mUserId,"3",object :
                RequestHelperCallBack {
                override fun onReusltCallBack(strList: List<String>) {
                    dialog.setResultData(BottomDialogView.PERSION,this@OnlineMeterActivity, strList,mChief)
                }

                override fun onUICallback( ) {
                    dialog.ly_add!!.visibility = View.VISIBLE
                }

            },this@OnlineMeterActivity)
        })
        dialog.show()
    }

    /**
     * Turns each chart entity into a map with lowercase keys and strips every comma from the
     * values, e.g. a BTotal of "1,234.5" becomes "1234.5".
     */
    private fun convertToMap(): ArrayList<MutableMap<String, Any>> {
        val map = HashMap<String, Any>()
        val list = ArrayList<MutableMap<String, Any>>()

        for(map in mBarResultData2!!){
            // Each element is cast to OnlineMeterEntity; an element of another type would throw a
            // ClassCastException here.
            map as OnlineMeterEntity
            val data = HashMap<String, Any>()
            data.put("mGprsname",map.GPRSName.replace(",",""));
            data.put("btotal",map.BTotal.replace(",",""));
            data.put("metername",map.MeterName.replace(",",""));
            data.put("meterid",map.MeterID.replace(",",""));
            data.put("createdate",map.CreateDate.replace(",",""));
            data.put("alarmcolor",map.AlarmColor.replace(",",""));
            data.put("id",map.ID.replace(",",""));
            data.put("gtotal",map.GTotal.replace(",",""));
            data.put("gflow",map.GFlow.replace(",",""));
            data.put("bflow",map.BFlow.replace(",",""));
            data.put("t",map.T.replace(",",""));
            data.put("pa",map.Pa.replace(",",""));
            list.add(data);
        }
        return list
    }

    /**
     * Renders rows in one of two layouts chosen by userType; createRecylerView and
     * bindItemViewHolder test the same value, so the holder cast in bind always matches the holder
     * created.
     */
    class OnlineMeterAdapter(var context: Context,var userType:String) :
        BaseRecylerAdapter<OnlineMeterEntity>(context) {
        override fun bindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            var data = getItem(position) as OnlineMeterEntity
            if(userType == "2222"){
                var viewholder: ViewHolder2 = holder as ViewHolder2
                // Holders are recycled, so the dynamic child views are removed first; without this
                // each rebind would stack new rows under the old ones.
                viewholder.item_title.removeAllViews();
                viewholder.item_all1.removeAllViews();
                addTitle(viewholder.item_title, data.MeterName);
                for (i in 0 .. data.list.size - 1){
                    // TextColor is not shown as a row; its value is passed separately as
                    // data.TextColor.
                    if((data.list[i].Title) != "TextColor"){
                        addItem22222(viewholder.item_all1, context, data.list[i].Title,data.list[i].Data,data.TextColor);
                    }
                }
            }else{
                var viewholder: ViewHolder = holder as ViewHolder
                // Fixed positions 1 to 4 of the title/data list fill the four cells, so every row
                // needs at least five entries.
                viewholder.time_tv.text = data.list[1].Data
                viewholder.meterTv.text = data.list[2].Data
                viewholder.pointTv.text = data.list[3].Data
                viewholder.blow_tv.text = data.list[4].Data
                for (i in 0 .. data.list.size - 1)
                    // A TextColor entry, if present, colours all four cells; if there are several,
                    // the last one wins.
                    if(data.list[i].Title == "TextColor"){
                        val color = Utils.getTextColor(context,data.list[i].Data)
                        viewholder.time_tv.textColor = color
                        viewholder.meterTv.textColor = color
                        viewholder.pointTv.textColor = color
                        viewholder.blow_tv.textColor = color
                    }
            }
        }

        /**
         * Inflates a title row with no parent, sets its text to the given name and appends it to
         * the container.
         */
        protected fun addTitle(item_all1: LinearLayout, name: String) {
            var v = LayoutInflater.from(context).inflate(R.layout.title_item2, null, false)
            v.findViewById<TextView>(R.id.detail_name_tv).text = name

            item_all1.addView(v)
        }

        override fun createRecylerView(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            if(userType == "2222"){
                var view = mInflater!!.inflate(R.layout.add2_list_item, parent, false)
                return ViewHolder2(view)
            }else{
                var view = mInflater!!.inflate(R.layout.online_monitor_table_item, parent, false)
                return ViewHolder(view);
            }
        }

    }

    class ViewHolder2(itemView: View?) : RecyclerView.ViewHolder(itemView!!) {
        var item_all2: LinearLayout
        var item_all1: LinearLayout
        var item_title: LinearLayout

        init {
            // The root of add2_list_item has to be a LinearLayout, or this cast throws.
            itemView as LinearLayout;
            item_all2 = itemView.findViewById(R.id.item_all2)
            item_all1 = itemView.findViewById(R.id.item_all1)
            item_title = itemView.findViewById(R.id.item_title)
        }
    }

    class ViewHolder(itemView: View?) : RecyclerView.ViewHolder(itemView!!) {
        var time_tv: TextView
        var meterTv: TextView
        var pointTv: TextView
        var blow_tv: TextView

        init {
            // The same requirement holds for online_monitor_table_item: its root has to be a
            // LinearLayout.
            itemView as LinearLayout
            time_tv = itemView.findViewById(R.id.time_tv)
            meterTv = itemView.findViewById(R.id.monitor_tv)
            pointTv = itemView.findViewById(R.id.point_tv)
            blow_tv = itemView.findViewById(R.id.blow_tv)
        }
    }

    companion object {
        val FILTER_REQUESTCODE = 100001;

        /**
         * Intent extra key whose value onCreate reads into userType.
         */
        public val USER_TYPE = "USER_TYPE"
    }
}
