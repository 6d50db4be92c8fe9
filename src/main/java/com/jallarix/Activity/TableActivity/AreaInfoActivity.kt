/*
 * Lists the areas returned for the current user and opens an area's detail when a row is clicked.
 * onCreate stores the user type and creates AreaInfoAdapter before the base onCreate runs, then
 * adds three column headers and calls requestData. requestData sends the user id with a time stamp
 * and a MAC, and onTread parses the jsonList part of the response into mResultData. onUiTread then
 * hands that data to the adapter and toggles the no-data view. The adapter picks one of two row
 * layouts by user type.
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
import com.jallarix.Activity.AreaInfoDetailActivity
import com.jallarix.Activity.OnlineRecordDetailActivity
import com.jallarix.BaseTableActivity
import com.jallarix.CnmApplication
import com.jallarix.Contant.WebContant
import com.jallarix.Interface.RequestCallback
import com.jallarix.R
import com.jallarix.adapter.BaseRecylerAdapter
import com.jallarix.entity.AreaFilterEntity
import com.jallarix.util.JNITest
import com.jallarix.util.TimeUtil
import com.jallarix.util.Utils
import com.jallarix.webutil.JsonParserList
import com.jallarix.webutil.OkHttpUtils
import java.io.IOException
import okhttp3.Call

class AreaInfoActivity:BaseTableActivity<AreaFilterEntity>(){
    /**
     * This holds a three-column row; itemView is asserted non-null and cast to LinearLayout, so a
     * null or differently rooted view throws.
     */
    class ViewHolder (itemView: View?) :RecyclerView.ViewHolder(itemView!!) {
        var areacodeTv:TextView
        var areaNameTv:TextView
        var personTv:TextView
        init {
            (itemView as LinearLayout).apply {
                areacodeTv=findViewById(R.id.filed_tv)
                areaNameTv=findViewById(R.id.monitor_tv)
                personTv=findViewById(R.id.point_tv)
            }
        }
    }
    class ViewHolder2(itemView: View?) :RecyclerView.ViewHolder(itemView!!) {
        var item_all2:LinearLayout
        var item_all1:LinearLayout
        var item_title:LinearLayout
        init {
            (itemView as LinearLayout).apply {
                item_all2=findViewById(R.id.item_all2)
                item_all1=findViewById(R.id.item_all1)
                item_title=findViewById(R.id.item_title)
            }
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        // userType and mRecylerAdapter are set before super.onCreate, so both are already in place
        // when the base class's onCreate runs.
        userType= intent.getStringExtra(OnlineRecordDetailActivity.USER_TYPE)
        mRecylerAdapter = AreaInfoAdapter(this,userType)
        super.onCreate(savedInstanceState)
        setTitleName("区域信息")
        addFiled("区域编码")
        addFiled("区域名称")
        addFiled("负责人")
        requestData()
    }

    class AreaInfoAdapter(var context: Context,var userType:String)
        :BaseRecylerAdapter<AreaFilterEntity>(context){
        override fun createRecylerView(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return when {
                // A userType of "3333" gets the three-column row. Any other value gets the
                // ViewHolder2 from SelectReportICChargeActivity, and bindItemViewHolder casts to
                // that same type, so the two methods must choose alike.
                userType=="3333" -> {
                    val view = mInflater!!.inflate(R.layout.online_record_item_layout,parent, false)
                    return  ViewHolder(view)
                }
                else ->{
                    val view = mInflater!!.inflate(R.layout.add2_list_item,parent, false)
                    SelectReportICChargeActivity.ViewHolder2(view)
                }
            }
        }
        override fun bindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            var obj=getItem(position) as AreaFilterEntity
            if (userType=="3333") {
                val viewHolder=holder as ViewHolder
                viewHolder.apply {
                    areacodeTv.text= obj.AreaCode
                    areaNameTv.text= obj.AreaName
                    personTv.text=obj.Chief
                }
            }else {
                val viewHolder=holder as SelectReportICChargeActivity.ViewHolder2
                viewHolder.apply {
                    // Holders are reused, so both containers are emptied first; otherwise a
                    // recycled row would keep the previous item's rows.
                    item_title.removeAllViews()
                    item_all1.removeAllViews()
                    addTitle(item_title,"")
                    // Each Title/Data pair in the item's list becomes one row, and a null entry
                    // throws at the !! assertion.
                    for (index in 0 until obj.list.size){
                        addItem2222(item_all1,
                        context, obj.list[index]!!.Title,
                        obj.list[index]!!.Data,"")
                    }
                }
            }
        }
        /**
         * Inflates a title_item2 header, sets its name text and appends it to the given container.
         */
        protected fun addTitle(item_all1: LinearLayout,name:String) {
            var item_title= LayoutInflater.from(context).inflate(R.layout.title_item2,null,false)
            item_title.apply {
                findViewById<TextView>(R.id.detail_name_tv).text =name
            }
            item_all1.addView(item_title)
        }
    }

    override fun requestData() {
        val time = TimeUtil.getTime2()
        // The MAC is computed natively from the user id, this time stamp and the application's
        // user key, and it is sent with that same time stamp as dataTime.
        val mac = JNITest.getMacByAppKey(mUserId, time, CnmApplication.application!!.getuserKey())
        var map = mapOf("userId" to mUserId,"dataTime" to time,
                "dataMac" to mac)
        // The refresh spinner is switched on here and switched off again in both onUiTread and
        // onFailure.
        findViewById<SwipeRefreshLayout>(R.id.swiperefreshlayout).isRefreshing=true
        OkHttpUtils.request(this, WebContant.AREA_WSDL,
                WebContant.selectAreaByUserid, map, object : RequestCallback {
            override fun onTread(responseStr: String) {
                if (responseStr.contains("<jsonList>")) {
                    val contactJson = responseStr.substring(responseStr.lastIndexOf("<jsonList>") + 10,
                            responseStr.indexOf("</jsonList>"))
                    // The parsed list is kept in mResultData for onUiTread; if the tag is missing,
                    // mResultData keeps whatever value it had before.
                    mResultData = JsonParserList().areaNameorCode(contactJson)
                }
            }

            override fun onUiTread(responseStr: String) {
                findViewById<SwipeRefreshLayout>(R.id.swiperefreshlayout).isRefreshing=false
                // Sets the adapter's load-more state to UNABLE after every response, before any
                // items are added.
                mRecylerAdapter!!.changeMoreStatus(BaseRecylerAdapter.UNABLE)
                if (mResultData != null) {
                    mRecylerAdapter!!.addMoreItem(mResultData!!)
                    mRecylerAdapter!!.notifyDataSetChanged()
                }
                // The no-data layout and a toast appear only when the adapter is still empty;
                // onFailure shows the layout but no toast.
                if(mRecylerAdapter!!.itemCount==0){
                    findViewById<RelativeLayout>(R.id.rl_nodata).visibility=View.VISIBLE
                    Utils.showToast(this@AreaInfoActivity,"暂无数据")
                }else {
                    findViewById<RelativeLayout>(R.id.rl_nodata).visibility=View.GONE
                }
            }

            override fun onFailure(call: Call, e: IOException) {
                findViewById<SwipeRefreshLayout>(R.id.swiperefreshlayout).isRefreshing=false
                if(mRecylerAdapter!!.itemCount==0){
                    findViewById<RelativeLayout>(R.id.rl_nodata).visibility=View.VISIBLE
                }
            }
        })
    }
    override fun OnItemClickListenerCall(index: Int) {
        // A null item at the clicked index is ignored; otherwise its AreaCode is passed to
        // AreaInfoDetailActivity under AREACODE_KEY.
        if(mRecylerAdapter!!.getItem(index)==null){
            return
        }
        val intent=Intent(this,AreaInfoDetailActivity::class.java)
        intent.putExtra(AreaInfoDetailActivity.AREACODE_KEY,
                mRecylerAdapter!!.getItem(index)!!.AreaCode)
        startActivity(intent)
    }
}
