/*
 * A base screen for paged table lists. Subclasses supply requestData and the item-click handling,
 * while this class builds the header buttons, the column labels, a detail area and a RecyclerView
 * that sits in a load-more wrapper under a swipe refresh. onCreate sets the layout, wires the list
 * and sets a default 30-day window in mSData and mEData. A swipe refresh or a direct cleadata call
 * checks that window, clears the rows, resets mCurrentPage to 1 and calls requestData. onLoadMore
 * raises the page and calls requestData again until a row total or a page limit is reached.
 */
package com.jallarix

import android.annotation.SuppressLint
import android.os.Bundle
import android.os.Handler
import android.support.v4.content.ContextCompat
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.jallarix.adapter.BaseRecylerAdapter
import com.jallarix.entity.AlarmRecordEntity
import com.jallarix.util.AppConfig
import com.jallarix.util.Utils
import com.jallarix.webutil.UIHelper
import com.github.jdsjlzx.interfaces.OnLoadMoreListener
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter
import com.umeng.analytics.MobclickAgent

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar

import kotlinx.android.synthetic.main.table_layout.*
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.textColor

/**
 * T is the row entity type, shared by the adapter and the result lists.
 */
abstract class BaseTableActivity<T> : BaseActivity(),OnLoadMoreListener {

    /**
     * Compared with the adapter's item count in onLoadMore to decide whether more rows remain.
     */
    var mTotalRows = 0
    var mRecylerAdapter: BaseRecylerAdapter<T>? = null
    var mLinearLayoutManager: LinearLayoutManager? = null
    var mResultData: List<T>? =null
    var mBarResultData: List<T>? =null
    /**
     * One-based page number: cleadata resets it to 1 and onLoadMore increments it.
     */
    var mCurrentPage=1
    /**
     * onCreate overwrites mSData and mEData with full "yyyy-MM-dd HH:mm" strings; mSTime and
     * mETime are not changed here.
     */
    var mSData = "23:59"
    var mSTime = "00:00"
    var mEData = ""
    var mETime = ""
    var mAreaName = ""      //区域名称
    var mAreaId = ""        //区域Id
    var mUserName = ""      //用户名称
    var mGPRSName = ""      //gprs名称
    var mGPRSCode = ""      //gprs编号
    var mMeterName = ""     //表计名称
    var mMeterCode = ""      //表计编号
    var mUserType="users"
    var mDataType="2"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentViewHead2(R.layout.table_layout,"")
        initRecylerView()
        // The calendar goes back 30 days for the start, then forward 30 to today for the end, so
        // the window runs from that day's 00:00 to today's 23:59; the fixed zero-padded format
        // lets cleadata compare the two as strings.
        val check= Calendar.getInstance()
        var sdf= SimpleDateFormat("yyyy-MM-dd")
        check.add(Calendar.DAY_OF_MONTH, -30)
        mSData=sdf.format(check.time)+" 00:00"
        check.add(Calendar.DAY_OF_MONTH, 30)
        mEData=sdf.format(check.time)+" 23:59"
    }


    /**
     * Appends a 38x35dp label with white 15sp text to the header row, in call order; with a null
     * listener no click handler is attached.
     */
    fun addRightButton(buttonName: String, buttonClickListener: View.OnClickListener?) {
        val mButton = TextView(this)
        val layoutParams = LinearLayout.LayoutParams(
            Utils.Dp2Px(this, 38f),
            Utils.Dp2Px(this, 35f)
        )
        layoutParams.rightMargin = Utils.Dp2Px(this, 15f)
        mButton.setPadding(5, 15, 5, 15)
        mButton.layoutParams = layoutParams
        mButton.gravity = Gravity.CENTER
        mButton.setText(buttonName)
        mButton.textColor = ContextCompat.getColor(this, R.color.white)
        mButton.textSize = 15f
        if (buttonClickListener != null) {
            mButton.setOnClickListener(buttonClickListener)
        }
        button_ll.addView(mButton)
    }

    fun addImageView(bgname: String, buttonClickListener: View.OnClickListener?){
        val mButton = ImageView(this)
        val layoutParams = LinearLayout.LayoutParams(
            Utils.Dp2Px(this, 35f),
            Utils.Dp2Px(this, 35f)
        )
        layoutParams.rightMargin = Utils.Dp2Px(this, 5f)
        mButton.layoutParams = layoutParams
        mButton.setPadding(20,20,0,20)
        // Any label other than the three matched below keeps the map icon.
        var du= R.drawable.map_image
        when(bgname){
            "筛选"->{
                du= R.drawable.select_image
            }"线图"->{
                du= R.drawable.line_chart_image
            }"柱图"->{
                du= R.drawable.cylindrical_image
            }
        }
        mButton.setImageDrawable(resources.getDrawable(du))
        if (buttonClickListener != null) {
            mButton.setOnClickListener(buttonClickListener)
        }
        button_ll.addView(mButton)
    }

    fun setTitleName(titleName: String){
        tv_title.text=titleName
    }

    fun getName(): String {
        return tv_title.text.toString()
    }


    /**
     * Each column label has zero width and weight 1, so labels share the row equally: four calls
     * give four quarter-width columns.
     */
    fun addFiled(filedName: String){
        val mFiled= TextView(this)
        mFiled.layoutParams=LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT,1f)
        mFiled.gravity= Gravity.CENTER_HORIZONTAL
        mFiled.setText(filedName)
        mFiled.textSize=16f
        mFiled.textColor=ContextCompat.getColor(this,R.color.black)
        mFiled.backgroundResource=R.color.bg_color
        filed_ll.addView(mFiled)
    }


    abstract fun requestData()

    abstract fun OnItemClickListenerCall(index: Int)

    @SuppressLint("NewApi")
    fun initRecylerView() {
        swiperefreshlayout.setColorSchemeResources(
            android.R.color.holo_blue_light, android.R.color.holo_red_light,
            android.R.color.holo_orange_light, android.R.color.holo_green_light
        )
        swiperefreshlayout.setProgressViewOffset(
            false, 0, TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24f, resources.getDisplayMetrics())
                .toInt()
        )
        mLinearLayoutManager = LinearLayoutManager(this)
        mLinearLayoutManager!!.orientation = LinearLayoutManager.VERTICAL
        recycler_view.layoutManager = mLinearLayoutManager
        // The userType codes "2222" and "1111" hide the column-label row for these users.
        if (userType=="2222"||userType=="1111"){
            dissmss()
        }
        // Pull refresh on the list stays off because the surrounding SwipeRefreshLayout handles
        // refresh.
        recycler_view.adapter = LRecyclerViewAdapter(mRecylerAdapter)
        recycler_view.setLoadMoreEnabled(true)
        recycler_view.setPullRefreshEnabled(false)
        recycler_view.setOnLoadMoreListener(this)
        recycler_view.setItemViewCacheSize(10)
        recycler_view.setFooterViewColor(R.color.blue_2, R.color.blue_2, android.R.color.white)
        swiperefreshlayout.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
            // Posting runs cleadata on a later pass of the main message loop, not inside the
            // refresh callback.
            android.os.Handler().post(object:Runnable{
                override fun run() {
                  cleadata()
                }
            })
            }
        })
        // re-enable pull-to-refresh once the touch on the scroll view ends
        scroll.setOnTouchListener(View.OnTouchListener { v, event ->
            when (event.action) {
                MotionEvent.ACTION_UP -> swiperefreshlayout.isEnabled = true
                MotionEvent.ACTION_CANCEL -> swiperefreshlayout.isEnabled = true
                else -> {}
            }
            // Returning false leaves the touch unconsumed, so the scroll view still scrolls
            // normally.
            false
        })

        // If no adapter was set before this point, row clicks are never wired.
        if(mRecylerAdapter==null) return

        mRecylerAdapter!!.setItemOnClickLinstener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // The adapter must store the row index as an Int tag on each clicked view; any
                // other tag type throws ClassCastException here.
                val index = v!!.tag as Int
                OnItemClickListenerCall(index)
            }

        })
    }


    fun dissmss(){
        filed_ll.visibility= View.GONE
    }
    fun undissmss(){
        filed_ll.visibility= View.VISIBLE
    }

    /**
     * Switches to the scrolling detail view and hides the list and column labels; setunvisable
     * reverses all three.
     */
    fun setvisable(){
        dissmss()
        scroll.visibility=View.VISIBLE
        recycler_view.visibility=View.GONE
    }
    fun setunvisable(){
        undissmss()
        scroll.visibility=View.GONE
        recycler_view.visibility=View.VISIBLE
    }



    /**
     * Rows added here and by addItem2 and addItem3 build up until cleadata removes all children of
     * item_ll and item_ll2.
     */
    protected fun addItem(name: String, valueStr: String){
        val itemView=LayoutInflater.from(this).inflate(R.layout.detail_item,null,false)
        itemView.findViewById<TextView>(R.id.tv_test).text=name
        itemView.findViewById<TextView>(R.id.tv_value).text=valueStr
        item_ll.addView(itemView)
    }

    protected fun addItem2(name: String, valueStr: String){
        val itemView=LayoutInflater.from(this).inflate(R.layout.detail_item,null,false)
        itemView.findViewById<TextView>(R.id.tv_test).text=name
        itemView.findViewById<TextView>(R.id.tv_value).text=valueStr
        item_ll2.addView(itemView)
    }
    protected fun addItem3(name: String, valueStr: String){
        val itemView=LayoutInflater.from(this).inflate(R.layout.base_detail_item_layout,null,false)
        itemView.findViewById<TextView>(R.id.detail_name_tv).text="$name:"
        itemView.findViewById<TextView>(R.id.detail_value_tv).text=valueStr
        item_ll.addView(itemView)
    }

    /**
     * Reads userType from preferences only when it is empty; the returned value is an empty
     * string.
     */
    fun getUserTypeString(): String {
        if (userType.length==0){
            userType= mShare!!.getString(AppConfig.USERTYPE,"")
        }
     return ""
    }

    protected fun addTitle(item_all1: LinearLayout, name: String, valueStr: String){
        val itemView=LayoutInflater.from(this).inflate(R.layout.base_detail_item_layout,null,false)
        itemView.findViewById<TextView>(R.id.detail_name_tv).text=name
        itemView.findViewById<TextView>(R.id.detail_value_tv).text=valueStr
        item_all1.addView(itemView)
    }

    /**
     * The start and end strings are compared by character: "…-05 00:00" against "…-03 23:59" gives
     * a positive result, so a message is shown and nothing is cleared or requested.
     */
    fun cleadata(){
        if (mEData.isNotEmpty()&&mSData.isNotEmpty()){
            if(mSData.compareTo(mEData)>0){
                UIHelper.show(this,"开始时间不能大于结束时间!")
                return
            }
        }
        // The adapter is cleared only once a result list exists, but the detail views and page
        // counter are reset either way.
        if (mResultData!=null){
            mRecylerAdapter!!.clear()
            mResultTitleData= AlarmRecordEntity()
            mResultData=ArrayList()
        }
        item_ll.removeAllViews()
        item_ll2.removeAllViews()
        // This dereference throws if no adapter was ever set.
        mRecylerAdapter!!.notifyDataSetChanged()
        mCurrentPage = 1
        rl_nodata.visibility= View.GONE
        requestData()
    }

    var mAllPage=0

    var mIsHasPage=false

    var mResultTitleData: AlarmRecordEntity?=null

    var mResultData2: List<T>?=null
    var mBarResultData2: List<T>?=null
    var mAlarmInfo=""
    var mGprsName = ""
    var mCtName = ""
    var mChief =""
    var mGprsCode = ""

    var mCustomer=""
    var mMobile=""
    var mAddress=""
    var mIDcard=""
    var mOrgId=""

    public var lastVisibleItem=0

    var mStartTime=""
    var mEndTime=""
    var mCode=""

    var mMeterId=""

    // 处理结尾的0
    fun subZeroAndDot(s: String): String {
        var s =s
        if (s.indexOf(".") > 0) {
             s = s.replace(Regex("0+?$"), "") //去掉多余的0
            s = s.replace(Regex("[.]$"), "") //如最后一位是.则去掉
        }
        return s
    }

    var nameplate=""


    /**
     * Returns epoch milliseconds for the first day of the current month at 00:00:00 local time;
     * the millisecond field is not reset, so it keeps the current clock's millisecond value.
     */
    fun getMonthFirstDay(): Long {
        val calendar = Calendar.getInstance()
        calendar.add(Calendar.MONTH, 0)
        calendar[Calendar.DAY_OF_MONTH] = 1
        calendar[Calendar.HOUR_OF_DAY] = 0
        calendar[Calendar.MINUTE] = 0
        calendar[Calendar.SECOND] = 0
        val time = calendar.timeInMillis
        println(time)
        return calendar.timeInMillis
    }


    override fun onLoadMore() {
        Handler().post(Runnable {
            // A new page is requested only while the page number is below 4 and the adapter holds
            // fewer than mTotalRows rows, so at most pages 1 to 4 are loaded. With 20 rows per
            // page and 100 in total, the call after page 4 (80 rows) stops.
            if (mCurrentPage != 4 && mRecylerAdapter!!.itemCount < mTotalRows) {
                mCurrentPage++
                requestData()
            }else{
            // Marks the list as finished so the footer stops asking for more, and ends the loading
            // state.
            recycler_view.setNoMore(true)
            recycler_view.refreshComplete(30)
        }

    })
}


    override fun onResume() {
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
        // Reports the pause to the Umeng analytics agent.
        MobclickAgent.onPause(this)
    }


}
