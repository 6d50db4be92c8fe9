/*
 * Shows metering devices on a Baidu map, grouped into clusters, with a search box that filters
 * them by collector name, meter name, company or area, matched on the text or on its pinyin.
 * onCreate sets up the map, search and drawer listeners, builds the cluster manager and then calls
 * requestData. requestData posts a signed request; from the reply it parses the meter list into
 * mMapLis and the saved map view into mLocationEntity, then draws clusters and recentres the map.
 * Typing runs searchCity over mMapLis, which fills the suggestion list and mRightresult; picking a
 * suggestion redraws only mRightresult through loadaddMarker. Tapping a cluster lists its meters
 * in a side panel, and tapping a single marker draws a detail card held in mMarkerDetail, which
 * any map tap removes.
 */
package com.jallarix.Activity

import android.content.Context
import android.content.SharedPreferences
import android.graphics.Point
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.PopupWindow
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import com.ashokvarma.bottomnavigation.utils.Utils
import com.baidu.mapapi.map.BaiduMap
import com.baidu.mapapi.map.BitmapDescriptorFactory
import com.baidu.mapapi.map.MapPoi
import com.baidu.mapapi.map.MapStatus
import com.baidu.mapapi.map.MapStatusUpdateFactory
import com.baidu.mapapi.map.MapView
import com.baidu.mapapi.map.MarkerOptions
import com.baidu.mapapi.map.Overlay
import com.baidu.mapapi.model.LatLng
import com.jallarix.CnmApplication
import com.jallarix.Contant.WebContant
import com.jallarix.Interface.RequestCallback
import com.jallarix.R
import com.jallarix.adapter.MarkListAdapter
import com.jallarix.adapter.MenuLayoutAdapter
import com.jallarix.adapter.ResultListAdapter
import com.jallarix.entity.LocationEntity
import com.jallarix.entity.MapEntity
import com.jallarix.util.AppConfig
import com.jallarix.util.JNITest
import com.jallarix.util.TimeUtil
import com.jallarix.util.WindowUiProxy
import com.jallarix.util.markercluster.Cluster
import com.jallarix.util.markercluster.ClusterManager
import com.jallarix.util.markercluster.MyItem
import com.jallarix.webutil.JsonParserList
import com.jallarix.webutil.OkHttpUtils
import com.jallarix.webutil.Table
import com.tuacy.fuzzysearchlibrary.PinyinUtil

import java.io.IOException
import java.text.DecimalFormat
import java.util.ArrayList
import java.util.HashMap
import java.util.regex.Pattern

import kotlinx.android.synthetic.main.map_fragment.*
import okhttp3.Call

/**
 * Holds the map state the listeners share. mMapLis is the full loaded device list, mRightresult
 * holds the matches of the last search, and mClusterManager owns the markers drawn on the map.
 * Each redraw clears the map and the manager, then refills the manager from one of those two
 * lists.
 */
class MapActivity : AppCompatActivity() {
    var adapter: MenuLayoutAdapter? = null

    var dialog: WindowUiProxy? = null

    var mResultAdapter: ResultListAdapter? = null
    var mMarkAdapter: MarkListAdapter? = null
    var mUserId = ""
    var mShare: SharedPreferences? = null
    var table: Table? = null
    /**
     * Full device list from the last successful response. requestData replaces it with an empty
     * list before each request, so a search made during loading finds nothing.
     */
    var mMapLis: MutableList<MapEntity>? = ArrayList()
    var mMapLis2: MutableList<MapEntity>? = ArrayList()
    var mList = ArrayList<String>()
    var mLocationEntity: LocationEntity? = null
    /**
     * True only while a suggestion's text is being written into the search box. It tells
     * afterTextChanged to draw that suggestion's matches instead of showing suggestions again.
     */
    var flag = false
    var flag2 = false
    /**
     * latLng holds the latitude and lotlng the longitude of the last picked suggestion.
     */
    var latLng = 0.0
    var lotlng = 0.0
    internal var mBaiduMap: BaiduMap? = null
    internal var mMapView: MapView? = null
    private val CUSTOM_FILE_NAME_CX = "5f62ff482e8e0c49f99627871ec71dc2.sty"
    /**
     * Zoom level used when recentring. It starts at 12 and is replaced by the saved MapLevel from
     * the server when one is present.
     */
    private var mMapLevel = 12f

    /**
     * The last tapped marker whose extra info had IS_DETAIL_KEY set. It is hidden again when an
     * ordinary marker is tapped.
     */
    private var mMarker: Overlay? = null
    /**
     * Detail card overlay drawn by queryMeterInfo. Map taps and marker taps remove it and reset it
     * to null; requestData removes it without resetting it.
     */
    private var mMarkerDetail: Overlay? = null
    private var Overlays: List<Overlay>? = null
    //窗口实例
    var window: PopupWindow? = null

    /**
     * Entities matched by the last searchCity call, kept without de-duplication; loadaddMarker
     * draws these. After a load it points at the same list object as mMapLis.
     */
    var mRightresult: MutableList<MapEntity>? = ArrayList()
    private var mClusterManager: ClusterManager<MyItem>? = null

    /**
     * Bundle keys for marker extra info. IS_DETAIL_KEY is true on detail cards and false on
     * per-meter markers, and DATA_KEY carries the meter's index.
     */
    companion object {
        val IS_DETAIL_KEY = "IS_DETAIL_KEY"
        val DATA_KEY = "DATA_KEY"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.map_fragment)
        // The user id saved at login is sent with every request; it is an empty string when none
        // is saved.
        mShare = this.getSharedPreferences(AppConfig.SHARE_LOGIN_TAG, Context.MODE_PRIVATE)
        mUserId = mShare!!.getString(AppConfig.SHARE_USERID, "")
        // Loading dialog that requestData shows and then dismisses on both success and failure.
        dialog = WindowUiProxy(this)
        dialog!!.createLoadingDialog(this)
        //获取地图控件引用
        mMapView = findViewById(R.id.bmapView)

        mBaiduMap = mMapView!!.map
        // One object serves as both a view click listener and the map click listener. Each of its
        // handlers hides the cluster list panel rl_mark and removes any detail card, so the card
        // closes on any tap that misses a marker.
        mBaiduMap!!.setOnMapClickListener(object : View.OnClickListener, BaiduMap.OnMapClickListener {
            override fun onClick(view: View?) {
                rl_mark.visibility = View.GONE
                if (mMarkerDetail != null) {
                    mMarkerDetail!!.remove()
                    mMarkerDetail = null
                }
            }

            override fun onMapClick(p0: LatLng?) {
                rl_mark.visibility = View.GONE
                if (mMarkerDetail != null) {
                    mMarkerDetail!!.remove()
                    mMarkerDetail = null
                }
            }

            override fun onMapPoiClick(p0: MapPoi?) {
                rl_mark.visibility = View.GONE
                if (mMarkerDetail != null) {
                    mMarkerDetail!!.remove()
                    mMarkerDetail = null
                }
            }
        })

        val linearLayoutManager = LinearLayoutManager(this)
        linearLayoutManager.orientation = LinearLayoutManager.VERTICAL

        // The type label picked in this popup decides which field searchCity matches on.
        tv_select_type.setOnClickListener(View.OnClickListener {
            popWindow()
        })
        iv_refresh.setOnClickListener(View.OnClickListener {
            // Recentres on the position saved on the server. mLocationEntity is non-null here
            // because requestData, called at the end of onCreate, assigns it before any click can
            // arrive. An empty LAT or LNG means no saved position, and the tap does nothing. For
            // example, LAT "30.5", LNG "114.3" and MapLevel "15" move the map to that point at
            // zoom 15.
            if (mLocationEntity!!.LAT != "" && mLocationEntity!!.LNG != "") {
                if (mLocationEntity!!.MapLevel != "") {
                    mMapLevel = mLocationEntity!!.MapLevel.toFloat()
                }
                val latLng = LatLng(mLocationEntity!!.LAT.toDouble(), mLocationEntity!!.LNG.toDouble())
                val update = MapStatusUpdateFactory
                        .newMapStatus(MapStatus.Builder().target(latLng).zoom(mMapLevel).build())
                mBaiduMap!!.setMapStatus(update)
            }
        })

        iv_navigation_icon.setOnClickListener(View.OnClickListener {
            id_drawer_layout.openDrawer(Gravity.END)
        })
        // Picking a suggestion writes its name into the search box while flag is set. setText
        // calls the text watcher synchronously, so afterTextChanged sees flag true and draws the
        // matches instead of reopening the list. The map then moves to the picked entry, unless
        // its latitude or its longitude is zero.
        mResultAdapter = ResultListAdapter(this, null, object : ResultListAdapter.Resultinterface {
            override fun getitem(position: Int, typename: String) {
                flag = true
                et_search_nametype.setText(typename)
                // Puts the cursor at the end of the inserted name.
                et_search_nametype.setSelection(et_search_nametype.length())
                flag = false
                latLng = mResultAdapter!!.getItem(position)!!.Latitude.toDouble()
                lotlng = mResultAdapter!!.getItem(position)!!.Longtude.toDouble()
                if (latLng != 0.0 && lotlng != 0.0) {
                    val latLng_search = LatLng(latLng, lotlng)
                    val update = MapStatusUpdateFactory
                            .newMapStatus(MapStatus.Builder().target(latLng_search).zoom(mMapLevel).build())
                    mBaiduMap!!.setMapStatus(update)
                }
            }
        })
        recycler_fuzzy_search_list.adapter = mResultAdapter

        mMarkAdapter = MarkListAdapter(this, null)
        marklist.adapter = mMarkAdapter

        //增加搜索框监听
        addtext()
        // A marker tap first removes any open detail card. A marker whose extra info has
        // IS_DETAIL_KEY true is remembered in mMarker and made visible. Any other marker recentres
        // the map on itself; the screen-point round trip then recentres on the point the
        // projection maps back to, and the remembered marker is hidden. A marker without extra
        // info only closes the card. Returning false leaves the tap unconsumed.
        mBaiduMap!!.setOnMarkerClickListener(BaiduMap.OnMarkerClickListener { marker ->
            val extraInfo = marker.getExtraInfo()
            if (mMarkerDetail != null) {
                mMarkerDetail!!.remove()
                mMarkerDetail = null
            }
            extraInfo?.let {
                val isDetail = extraInfo.getBoolean(IS_DETAIL_KEY)
                val data = extraInfo.getInt(DATA_KEY)
                if (isDetail) {
                    val bundle = Bundle()
                    bundle.putBoolean(IS_DETAIL_KEY, false)
                    bundle.putInt(DATA_KEY, data)
                    mMarker = marker
                    mMarker!!.isVisible = true
                } else {
                    val update = MapStatusUpdateFactory
                            .newMapStatus(MapStatus.Builder().target(marker.position).build())
                    mBaiduMap!!.setMapStatus(update)
                    val p = mBaiduMap!!.projection.toScreenLocation(marker.position)
                    val po = Point(p.x, p.y)
                    val latLng = mBaiduMap!!.projection.fromScreenLocation(po)
                    val update1 = MapStatusUpdateFactory
                            .newMapStatus(MapStatus.Builder().target(latLng).build())
                    mBaiduMap!!.setMapStatus(update1)

                    if (mMarker != null) {
                        mMarker!!.isVisible = false
                    }
                }
            }
            false
        })

        mBaiduMap!!.setViewPadding(30, 0, 30, 20)

        //聚合
        initCluster()

        requestData()
    }


    override fun onResume() {
        super.onResume()
        // The MapView must be given each activity lifecycle step: onResume and onPause here,
        // onDestroy below.
        mMapView!!.onResume()
    }


    override fun onPause() {
        super.onPause()
        mMapView!!.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        //在activity执行onDestroy时执行mMapView.onDestroy()，实现地图生命周期管理
        if (mMapView != null) {
            mMapView!!.onDestroy()
        }
    }


    /**
     * Attaches the search box watcher. onTextChanged strips spaces, and afterTextChanged picks one
     * of three paths: a picked suggestion (flag is set), an empty box that redraws every located
     * device, or a keyword that refreshes the suggestion list.
     */
    fun addtext() {
        et_search_nametype.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                //判断是否有空格 如果有去掉空格
                if (!s.toString().contains(" ")) {
                    return
                }

                var resultStr = ""
                val editSplit = s.toString().split(" ".toRegex(), 0).dropLastWhile { it.isEmpty() }.toTypedArray()
                for (i in editSplit.indices) {
                    resultStr += editSplit[i]
                }

                // setText fires this watcher again with the cleaned text, which has no spaces and
                // so returns at the check above. The cursor goes back to the edit's start offset.
                et_search_nametype.setText(resultStr)
                et_search_nametype.setSelection(start)
            }

            override fun afterTextChanged(s: Editable) {
                var keyword = et_search_nametype.getText().toString()

                // Taken only while a suggestion is being written in. searchCity is called for its
                // side effect of refilling mRightresult, which loadaddMarker then draws.
                if (flag) {
                    layout_fuzzy_search.visibility = View.GONE
                    recycler_fuzzy_search_list.visibility = View.GONE
                    searchCity(keyword, mMapLis!!)
                    loadaddMarker()
                    return
                }

                //如果关键词为空，搜索显示全部的
                if (TextUtils.isEmpty(keyword)) {
                    mBaiduMap!!.clear()
                    mClusterManager!!.clearItems()
                    var list = ArrayList<MyItem>()
                    for (entity in mMapLis!!) {
                        val lg = entity.Longtude.toDouble()
                        val lat = entity.Latitude.toDouble()
                        if (lat == 0.0 && lg == 0.0) {
                            continue
                        }
                        val latLng = LatLng(lat, lg)
                        list.add(MyItem(latLng, entity))
                    }
                    mClusterManager!!.addItems(list)
                    mClusterManager!!.cluster()

                    layout_fuzzy_search.visibility = View.GONE
                    recycler_fuzzy_search_list.visibility = View.GONE
                } else {
                    // A keyword with matches shows the suggestion list, labelled with the current
                    // type; a keyword with no matches hides both views.
                    val result = searchCity(keyword, mMapLis!!)
                    if (result.isNotEmpty()) {
                        layout_fuzzy_search.visibility = View.VISIBLE
                        recycler_fuzzy_search_list.visibility = View.VISIBLE
                        mResultAdapter!!.changeData(result as MutableList<MapEntity>, tv_select_type.text.toString())
                    } else {
                        layout_fuzzy_search.visibility = View.GONE
                        recycler_fuzzy_search_list.visibility = View.GONE
                    }
                }

                // Any non-empty keyword keeps the search layout visible, even when the list inside
                // it was hidden for having no matches.
                if (keyword.isNotEmpty()) {
                    layout_fuzzy_search.visibility = View.VISIBLE
                }

                Runtime.getRuntime().gc()
            }
        })
    }

    /**
     *弹出选择类型的窗口
     */
    fun popWindow() {
        // A popup that is already showing is not opened a second time.
        if (window != null) {
            if (window!!.isShowing) {
                return
            }
        }
        val view = layoutInflater.inflate(R.layout.pop_zhuan, null)
        // Choosing a type relabels tv_select_type. When the box holds text, it reruns searchCity
        // under the new type so the suggestions follow it, then closes the popup.
        view.findViewById<RadioGroup>(R.id.rg_pop).setOnCheckedChangeListener { group, id ->
            val radioButton = view.findViewById<RadioButton>(id)
            tv_select_type.text = radioButton.text

            if (et_search_nametype.getText().toString().isNotEmpty()) {
                val result = searchCity(et_search_nametype.getText().toString(), mMapLis!!)
                if (result.isNotEmpty()) {
                    layout_fuzzy_search.visibility = View.VISIBLE
                    recycler_fuzzy_search_list.visibility = View.VISIBLE
                    mResultAdapter!!.changeData(result as MutableList<MapEntity>, tv_select_type.text.toString())
                } else {
                    layout_fuzzy_search.visibility = View.GONE
                    recycler_fuzzy_search_list.visibility = View.GONE
                }
            }

            window!!.dismiss()
        }
        // The popup is 100 by 150 dp and anchored below the type label; a tap outside it closes
        // it.
        window = PopupWindow(view, Utils.dp2px(this, 100f), Utils.dp2px(this, 150f))
        //设置外部是否可以点击
        window!!.isOutsideTouchable = true
        //显示窗口
        window!!.showAsDropDown(tv_select_type)
        window!!.update()

        window!!.setOnDismissListener {
            window!!.dismiss()
        }
    }

    fun requestData() {
        // Reloads the device list. It first clears markers, overlays and the cluster manager and
        // resets mMapLis, mRightresult and mLocationEntity, so a failed request leaves an empty
        // map. The request carries userId, dataTime and dataMac. dataMac comes from
        // JNITest.getMacByAppKey, given the user id, that same time string and the user key held
        // by the application.
        mClusterManager!!.clearItems()

        if (mMarkerDetail != null) {
            mMarkerDetail!!.remove()
        }

        if (mMarker != null) {
            mMarker!!.remove()
        }

        if (mMapView != null)
            mMapView!!.overlay.clear()
        if (mBaiduMap != null)
            mBaiduMap!!.clear()
        mMapLis = ArrayList()
        mRightresult = ArrayList()
        Runtime.getRuntime().gc()
        dialog!!.showingDilog("加载中")
        val paramters_map = HashMap<String, String>()
        paramters_map["userId"] = mUserId
        val datatime = TimeUtil.getTime2()
        paramters_map["dataTime"] = datatime
        val sb = paramters_map["dataTime"].toString()
        val dataMac = JNITest.getMacByAppKey(mUserId, sb, CnmApplication.application!!.getuserKey())
        paramters_map["dataMac"] = dataMac

        val list = ArrayList<String>()

        // A fresh entity means a response without area data cannot recentre on a position from an
        // earlier load.
        mLocationEntity = LocationEntity()

        // The reply is text in which two JSON payloads sit between tags. onUiTread reads the
        // mMapLis and mLocationEntity that onTread assigns, so it depends on onTread having run
        // for the same response.
        OkHttpUtils.request(this, WebContant.METER_WSDL, WebContant.SelectAppMapMeters, paramters_map, object : RequestCallback {
            override fun onTread(responseStr: String) {
                if (responseStr.contains("<meterJsonList>")) {
                    //表具信息
                    val meterJsonList = responseStr.substring(responseStr.lastIndexOf("<meterJsonList>") + 15, responseStr.indexOf("</meterJsonList>"))
                    mMapLis = JsonParserList().Mapinfo(meterJsonList) as MutableList<MapEntity>
                    // fillData writes pinyin fields onto the same entity objects held in mMapLis,
                    // and searchCity later matches against those fields.
                    fillData(mMapLis!!)

                    mRightresult = mMapLis
                }
                // The area payload starts 14 characters after its last opening tag, 14 being the
                // length of "<areaJsonList>". It holds the saved centre and zoom.
                if (responseStr.contains("<areaJsonList>")) {
                    //区域信息
                    val location_info = responseStr.substring(responseStr.lastIndexOf("<areaJsonList>") + 14, responseStr.indexOf("</areaJsonList>"))
                    //  表示的信息json 地图最新编辑信息
                    mLocationEntity = JsonParserList().getLocation(location_info)
                }

            }

            // On failure only the dialog is closed; the map stays cleared and mMapLis stays empty.
            override fun onFailure(call: Call, e: IOException) {
                dialog!!.dismisLoadingDialog()
            }

            // Redraws every located device through the cluster manager. It then recentres on the
            // saved position at the saved zoom when both coordinates are present, the same way the
            // refresh button does.
            override fun onUiTread(responseStr: String) {
                mMapView!!.overlay.clear()
                mBaiduMap!!.clear()
                val list = ArrayList<MyItem>()
                mClusterManager!!.clearItems()

                for (entity in mMapLis!!) {
                    val lg = entity.Longtude.toDouble()
                    val lat = entity.Latitude.toDouble()
                    if (lat == 0.0 && lg == 0.0) {
                        continue
                    }
                    val latLng = LatLng(lat, lg)
                    list.add(MyItem(latLng, entity))
                }
                mClusterManager!!.addItems(list)
                mClusterManager!!.cluster()

                //        将地图的中点设置成保存的位置
                if (mLocationEntity!!.LAT != "" && mLocationEntity!!.LNG != "") {
                    if (mLocationEntity!!.MapLevel != "") {
                        mMapLevel = mLocationEntity!!.MapLevel.toFloat()
                    }
                    val latLng = LatLng(mLocationEntity!!.LAT.toDouble(), mLocationEntity!!.LNG.toDouble())
                    val update = MapStatusUpdateFactory
                            .newMapStatus(MapStatus.Builder().target(latLng).zoom(mMapLevel).build())
                    mBaiduMap!!.setMapStatus(update)
                }

                dialog!!.dismisLoadingDialog()
                Runtime.getRuntime().gc()
            }
        })
    }


    //查询监测仪器详细信息（包含返回值集合）
    fun queryMeterInfo(mMererInfoDetail: MapEntity) {

        // Recentres on the device while keeping the current zoom. When devices are loaded, it then
        // renders a card view into a marker icon at the device's position. State "0" uses the
        // normal layout and background, with readings and balances. Any other state uses the error
        // layout: state "1" shows the time since the last data and state "2" shows Def_Str2.
        val latLng = LatLng(mMererInfoDetail.Latitude.toDouble(),
                mMererInfoDetail.Longtude.toDouble())
        val builder = MapStatus.Builder()
        builder.target(latLng).zoom(mBaiduMap!!.mapStatus.zoom)
        val update = MapStatusUpdateFactory.newMapStatus(builder.build())
        mBaiduMap!!.setMapStatus(update)

        if (mMapLis != null) {
            var dview: View? = null
            if (mMapLis!!.size > 0) {
                if (mMererInfoDetail.State == "0") {
                    dview = LayoutInflater.from(this).inflate(R.layout.map_marker_right_detail, null)
                } else {
                    dview = LayoutInflater.from(this).inflate(R.layout.map_detail_wrong_detail, null)
                }
                val name = dview!!.findViewById<TextView>(R.id.device_name_tv);
                val devName = dview.findViewById<TextView>(R.id.tv_userid)

                val mic_find = dview.findViewById<TextView>(R.id.tv_model)
                val times = dview.findViewById<TextView>(R.id.tv_params)
                val iot_sim = dview.findViewById<TextView>(R.id.tv_collect_time)
                name.text = mMererInfoDetail.GPRSName
                devName.text = mMererInfoDetail.MeterName
                mic_find.text = mMererInfoDetail.Spec
                times.text = mMererInfoDetail.Param
                // The "T" between the date and the time becomes a space.
                iot_sim.text = mMererInfoDetail.CreateDate!!.replace("T", " ")

                var format = DecimalFormat("#,###.##")

                // Each reading is written only when it is non-empty, so empty fields keep the
                // layout's default text.
                if (mMererInfoDetail.State == "0") {
                    val tv_bflow = dview.findViewById<TextView>(R.id.tv_standard_acc)
                    if (mMererInfoDetail.BTotal != "") {
                        tv_bflow.text = mMererInfoDetail.BTotal
                    }
                    val tv_flow = dview.findViewById<TextView>(R.id.tv_standard_flow)
                    if (mMererInfoDetail.BFlow != "") {
                        tv_flow.text = mMererInfoDetail.BFlow
                    }
                    val tv_gtotal = dview.findViewById<TextView>(R.id.tv_work_acc)
                    if (mMererInfoDetail.GTotal != "") {
                        tv_gtotal.text = mMererInfoDetail.GTotal
                    }
                    val tv_gflow = dview.findViewById<TextView>(R.id.tv_work_flow)
                    if (mMererInfoDetail.GFlow != "") {
                        tv_gflow.text = mMererInfoDetail.GFlow
                    }
                    val tv_t = dview.findViewById<TextView>(R.id.tv_temperature)
                    if (mMererInfoDetail.T != "") {
                        tv_t.text = mMererInfoDetail.T
                    }
                    val tv_pa = dview.findViewById<TextView>(R.id.tv_pressure)
                    if (mMererInfoDetail.Pa != "") {
                        tv_pa.text = mMererInfoDetail.Pa
                    }

                    val tv_total1_name = dview.findViewById<TextView>(R.id.tv_total1_name)
                    val tv_total2_name = dview.findViewById<TextView>(R.id.tv_total2_name)
                    val tv_total1 = dview.findViewById<TextView>(R.id.tv_total1)
                    val tv_total2 = dview.findViewById<TextView>(R.id.tv_total2)

                    // When IsCard and SailWay are both "1", the card shows money balances; any
                    // other combination shows gas volume balances.
                    if (mMererInfoDetail.IsCard == "1" && mMererInfoDetail.SailWay == "1") {
                        tv_total1_name.visibility = View.VISIBLE
                        tv_total2_name.visibility = View.VISIBLE
                        tv_total1_name.text = "剩余金额(元)"
                        tv_total2_name.text = "总购金额(元)"
                        format = DecimalFormat("#,###.##")
                        if (mMererInfoDetail.RemainMoney != "") {
                            tv_total1.text = mMererInfoDetail.RemainMoney
                        }
                        if (mMererInfoDetail.TotalBuyMoney != "") {
                            tv_total2.text = mMererInfoDetail.TotalBuyMoney
                        }
                    } else {
                        tv_total1_name.visibility = View.VISIBLE
                        tv_total2_name.visibility = View.VISIBLE
                        tv_total1_name.text = "剩余气量(m³)"
                        tv_total2_name.text = "总购气量(m³)"
                        if (mMererInfoDetail.RemainGas != "") {
                            tv_total1.text = mMererInfoDetail.RemainGas
                        }
                        if (mMererInfoDetail.TotalGas != "") {
                            tv_total2.text = mMererInfoDetail.TotalGas
                        }
                    }

                } else if (mMererInfoDetail.State == "1") {
                    val txt_wrong = dview.findViewById<TextView>(R.id.tv_wrong)
                    // OnlineMinutes must be an integer string; getTimeStr turns it into days,
                    // hours and minutes.
                    txt_wrong.text = String.format("距今已%s未采集到数据,请及时检查相关设备", getTimeStr(mMererInfoDetail.OnlineMinutes!!))
                } else if (mMererInfoDetail.State == "2") {
                    val txt_wrong = dview.findViewById<TextView>(R.id.tv_wrong)
                    txt_wrong.text = mMererInfoDetail.Def_Str2
                }

                if (mMererInfoDetail.State == "0") {
                    dview.setBackgroundResource(R.drawable.map_detail_background_small)
                } else {
                    dview.setBackgroundResource(R.drawable.map_detail_red_background_small)
                }

                // fromView renders the filled view into a bitmap that serves as the marker icon.
                val bitmap = BitmapDescriptorFactory.fromView(dview)
                val bundle = Bundle()
                // Only IS_DETAIL_KEY is stored, so reading DATA_KEY with getInt for this marker
                // returns the Bundle default of 0.
                bundle.putBoolean(IS_DETAIL_KEY, true)

                // add marker overlay
                val la = mMererInfoDetail.Latitude.toDouble()
                val lg = mMererInfoDetail.Longtude.toDouble()
                val od = LatLng(la, lg)
                val option = MarkerOptions().position(od).icon(bitmap)

                // Kept in this field so map taps and marker taps can remove the card.
                mMarkerDetail = mBaiduMap!!.addOverlay(option)
                mMarkerDetail!!.setExtraInfo(bundle)
            }
        }
    }

    // 添加地图标注，显示仪器响应总览信息
    fun addMarker(info: MapEntity, index: Int) {
        // Adds one plain marker that shows the meter name and BTotal, tagged with its index under
        // DATA_KEY and with IS_DETAIL_KEY false. A device at 0.0, 0.0 gets no marker. The overlay
        // goes straight onto the map, not through the cluster manager.
        val lg = info.Longtude.toDouble()
        val lat = info.Latitude.toDouble()
        if (lat == 0.0 && lg == 0.0) {
            return
        }
        val latLng = LatLng(lat, lg)
        val bundle = Bundle()

        //点击燃气表时的详细信息
        bundle.putInt(DATA_KEY, index)
        bundle.putBoolean(IS_DETAIL_KEY, false)

        val marker_detail = LayoutInflater.from(this).inflate(R.layout.map_marker_view, null)

        val icon_marker = marker_detail.findViewById<TextView>(R.id.icon_marker)
        val tv_flow = marker_detail.findViewById<TextView>(R.id.tv_bflow)

        if (info.State == "0") {
            marker_detail.setBackgroundResource(R.drawable.map_detail_background_small)
        } else {
            marker_detail.setBackgroundResource(R.drawable.map_detail_red_background_small)
        }

        val format = DecimalFormat("#,###.##")

        icon_marker.text = info.MeterName
        if (info.BTotal != "") {
            tv_flow.text = info.BTotal
        }
        val bitmap = BitmapDescriptorFactory.fromView(marker_detail)
        val lop = MarkerOptions().position(latLng).icon(bitmap)
        mBaiduMap!!.addOverlay(lop).setExtraInfo(bundle)
    }


    /**
     * 将分钟数转换为 天小时分钟的格式
     */
    private fun getTimeStr(minStr: String): String {
        // Integer.valueOf throws on non-numeric input. For 1505 minutes: totalHour is 25, day is
        // 1, hour is 25 - 24 = 1 and minu is 1505 - 1500 = 5, which gives "1天1小时5分钟".
        val minute = Integer.valueOf(minStr)
        val totalHour = minute / 60
        val day = totalHour / 24 //几天
        val hour = totalHour - day * 24 //几小时
        val minu = minute - totalHour * 60 //几分钟
        return String.format("%d天%d小时%d分钟", day, hour, minu)
    }

    private fun fillData(date: List<MapEntity>): List<MapEntity> {
        // Adds pinyin lists and initials for the collector, meter, area and company names, setting
        // them on each entity itself. An entity whose lookup throws is left out of the returned
        // list and keeps only the fields set before the exception.
        val mEntity = ArrayList<MapEntity>()
        for (t in date) {
            try {
                t.GPRSCNCode = PinyinUtil.getPinYinList(t.GPRSName)
                t.GPRSletter = addPinyinList(t.GPRSCNCode!!)
                t.MeterCNCode = PinyinUtil.getPinYinList(t.MeterName)
                t.Meterletter = addPinyinList(t.MeterCNCode!!)
                t.AreaCNCode = PinyinUtil.getPinYinList(t.AreaName)
                t.Arealetter = addPinyinList(t.AreaCNCode!!)
                t.OrgCNCode = PinyinUtil.getPinYinList(t.OrgName)
                t.OrgCnletter = addPinyinList(t.OrgCNCode!!)

                mEntity.add(t)
            } catch (e: Exception) {
            }
        }
        return mEntity
    }

    /**
     * 返回拼音首字母大写A～Z，否则返回#
     */
    private fun addPinyinList(item: List<String>): String {
        // An empty list gives "#". Otherwise the first character of the first syllable is
        // uppercased and kept only if it is A to Z, so ["zhang", "san"] gives "Z" and a list that
        // starts with a digit gives "#".
        if (item == null || item.isEmpty()) {
            return "#"
        }
        val str = item[0].substring(0, 1).toUpperCase()
        return if (Pattern.matches("[A-Z]", str)) {
            str.toUpperCase()
        } else {
            "#"
        }
    }

    /**
     * 模糊查询
     */
    fun searchCity(keyword: String, p: List<MapEntity>): List<MapEntity> {
        // Resets mRightresult on every call, so it always holds the matches of the latest search,
        // which loadaddMarker draws.
        mRightresult = ArrayList()
        val mEntity = ArrayList<MapEntity>()

        // 关键词按字面匹配，不按正则解析
        val compile = Pattern.compile(Pattern.quote(keyword), Pattern.CASE_INSENSITIVE)
        // 用户搜索
        if (tv_select_type.text == "采集仪") {
            // The type label picks the field: "采集仪" matches GPRSName, "流量计" MeterName, "公司"
            // OrgName, and any other label AreaName. An entity matches on the name itself or on
            // the string form of its pinyin list, so a syllable such as "zhang" finds a name whose
            // list contains it.
            for (i in p!!.indices) {
                if (compile.matcher(p[i].GPRSName).find()) {
                    mEntity.add(p[i])
                    mRightresult!!.add(p[i])
                } else if (compile.matcher(p[i].GPRSCNCode.toString()).find()) {
                    mEntity.add(p[i])
                    mRightresult!!.add(p[i])
                }
            }
        } else if (tv_select_type.text == "流量计") {
            for (i in p.indices) {
                if (compile.matcher(p[i].MeterName).find()) {
                    mEntity.add(p[i])
                    mRightresult!!.add(p[i])
                } else if (compile.matcher(p[i].MeterCNCode.toString()).find()) {
                    mEntity.add(p[i])
                    mRightresult!!.add(p[i])
                }
            }
        } else if (tv_select_type.text == "公司") {
            for (i in p.indices) {
                if (compile.matcher(p[i].OrgName).find()) {
                    mEntity.add(p[i])
                    mRightresult!!.add(p[i])
                } else if (compile.matcher(p[i].OrgCNCode.toString()).find()) {
                    mEntity.add(p[i])
                    mRightresult!!.add(p[i])
                }
            }

            // Company and area results keep one entry per name, while mRightresult keeps every
            // match. For example, five matching devices spread over two areas give two suggestions
            // but five markers. After a removal, i-- cancels the i++ so the element that slid into
            // slot i is also checked.
            var i = 0
            while (i < mEntity.size) {
                val x = mEntity[i]
                for (j in 0 until i) {
                    if (x.OrgName == mEntity!![j].OrgName) { // 后的 temp 删除重复元素
                        mEntity.remove(mEntity[i])
                        i--
                        break
                    }
                }
                i++
            }
        } else {
            for (i in p.indices) {
                if (compile.matcher(p.get(i).AreaName).find()) {
                    mEntity.add(p.get(i))
                    mRightresult!!.add(p.get(i))
                } else if (compile.matcher(p.get(i).AreaCNCode.toString()).find()) {
                    mEntity.add(p.get(i))
                    mRightresult!!.add(p.get(i))
                }
            }

            // Same per-name reduction as the company branch, this time by AreaName.
            var i = 0

            while (i < mEntity.size) {
                val x = mEntity!![i]
                for (j in 0 until i) {
                    if (x.AreaName == mEntity[j].AreaName) { // 后的 temp 删除重复元素
                        mEntity.remove(mEntity[i])
                        i--
                        break
                    }
                }
                i++
            }
        }
        return mEntity
    }

    /**
     * 模糊查询
     */
    fun search(keyword: String, p: List<MapEntity>): List<MapEntity> {
        // Matches on MeterName or its pinyin only, like the flow-meter branch of searchCity, but
        // it leaves mRightresult and the type label alone.
        val compile = Pattern.compile(Pattern.quote(keyword), Pattern.CASE_INSENSITIVE)
        val mEntity = ArrayList<MapEntity>()
        for (i in p!!.indices) {
            if (compile.matcher(p[i].MeterName).find()) {
                mEntity.add(p[i])
            } else if (compile.matcher(p[i].MeterCNCode.toString()).find()) {
                mEntity.add(p[i])
            }
        }
        return mEntity
    }

    /**
     * 在搜索结果的时候 地图加载歌仪表的详细信息
     */
    fun loadaddMarker() {
        // With no matches, the map keeps whatever it already showed. Otherwise the map is cleared
        // and only the located devices in mRightresult are clustered.
        if (mRightresult!!.size <= 0) {
            return
        }

        mBaiduMap!!.clear()
        val list = ArrayList<MyItem>()
        mClusterManager!!.clearItems()
        for (entity in mRightresult!!) {
            val lg = entity.Longtude.toDouble()
            val lat = entity.Latitude.toDouble()
            if (lat == 0.0 && lg == 0.0) {
                continue
            }
            val latLng = LatLng(lat, lg)
            list.add(MyItem(latLng, entity))
        }
        mClusterManager!!.addItems(list)
        mClusterManager!!.cluster()
    }

    private fun initCluster() {
        // The cluster manager is registered for map status changes and marker taps, and the two
        // listeners below receive its cluster and single-item taps.
        mClusterManager = ClusterManager<MyItem>(this, mBaiduMap)
        mBaiduMap!!.setOnMapStatusChangeListener(mClusterManager)
        mBaiduMap!!.setOnMarkerClickListener(mClusterManager)
        // 聚合被点击事件监听
        mClusterManager!!.setOnClusterClickListener(object : ClusterManager.OnClusterClickListener<MyItem> {
            override fun onClusterClick(cluster: Cluster<MyItem>?): Boolean {
                // A cluster tap lists all of its devices in the side panel rl_mark. The panel
                // slides in with the dialog_left animation, and its rows are labelled with the
                // current search type.
                val points = cluster!!.items
                val mapEntities = ArrayList<MapEntity>()
                for (myItem in points) {
                    val info = myItem.getInfo()
                    mapEntities.add(info)
                }

                rl_mark.visibility = View.VISIBLE
                val animation = AnimationUtils.loadAnimation(this@MapActivity, R.anim.dialog_left)
                rl_mark.startAnimation(animation)
                rl_mark.setPadding(0, 0, 0, 0)
                mMarkAdapter!!.changeData(mapEntities, tv_select_type.text.toString())

                return false
            }
        })
        // 聚合中单个标注被点击事件监听
        mClusterManager!!.setOnClusterItemClickListener(object : ClusterManager.OnClusterItemClickListener<MyItem> {
            override fun onClusterItemClick(item: MyItem?): Boolean {
                // Tapping a single device marker draws its detail card through queryMeterInfo.
                queryMeterInfo(item!!.getInfo())
                return false
            }
        })
    }

}
