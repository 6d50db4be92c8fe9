/*
 * Shows metering devices as markers on a map, with a searchable list in a right-hand drawer.
 * requestData fetches the device list and an area location from a web service, fills pinyin fields
 * for fuzzy search, draws one marker per device and moves the camera to the area's position.
 * Typing in the search field or choosing a type in the popup runs searchCity, which rebuilds
 * mRightresult and feeds both the suggestion list and the drawer. Choosing a suggestion or
 * toggling a drawer item redraws markers from mRightresult. Each marker carries its position in
 * mMarkerList in its extraInfo bundle, and a click on it has queryMeterInfo add a detail overlay
 * for that entry.
 */
package com.jallarix.fragment

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.graphics.Point
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.widget.DrawerLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.ListView
import android.widget.PopupWindow
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.ashokvarma.bottomnavigation.utils.Utils
import com.baidu.mapapi.SDKInitializer
import com.baidu.mapapi.map.BaiduMap
import com.baidu.mapapi.map.BitmapDescriptorFactory
import com.baidu.mapapi.map.MapStatus
import com.baidu.mapapi.map.MapStatusUpdateFactory
import com.baidu.mapapi.map.MapView
import com.baidu.mapapi.map.Marker
import com.baidu.mapapi.map.MarkerOptions
import com.baidu.mapapi.map.Overlay
import com.baidu.mapapi.model.LatLng
import com.jallarix.CnmApplication
import com.jallarix.Contant.WebContant
import com.jallarix.Interface.RequestCallback
import com.jallarix.R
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

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.text.DecimalFormat
import java.util.regex.Pattern

import okhttp3.Call

/**
 * The layout comes from map_fragment, so every requireView() lookup below works only while the
 * fragment's view exists, from onViewCreated on.
 */
class OldMapFragment : Fragment() {

    //地图view
    internal var mMapView: MapView? = null
    //百度地图引用
    internal var mBaiduMap: BaiduMap? = null
    private val CUSTOM_FILE_NAME_CX = "5f62ff482e8e0c49f99627871ec71dc2.sty"
    /**
     * Zoom used every time the camera is moved. It stays 12 until a loaded area supplies a
     * MapLevel, and then keeps the last value loaded.
     */
    private var mMapLevel: Float = 12.toFloat()

    var mShare: SharedPreferences? = null
    var mUserId = ""

    var adapter: MenuLayoutAdapter? = null
    /**
     * Full device list from the last successful load. requestData replaces it with an empty list
     * before each request, so it is empty until a response is parsed.
     */
    var mMapLis: MutableList<MapEntity>? = ArrayList()
    var mMapLis2: MutableList<MapEntity>? = ArrayList()
    var mList: ArrayList<String> = ArrayList()
    /**
     * True only while getitem writes a chosen suggestion into the search field, so
     * afterTextChanged can tell that write apart from typing.
     */
    var flag: Boolean = false
    var flag2: Boolean = false
    var window: PopupWindow? = null

    //加载中弹窗
    var dialog: WindowUiProxy? = null

    var table: Table? = null

    /**
     * Coordinates of the suggestion last chosen in the result list, parsed from its Longtude and
     * Latitude strings.
     */
    var lotlng: Double = 0.0
    var latLng: Double = 0.0
    //搜索之后 存右边表的数据
    var mRightresult: MutableList<MapEntity>? = ArrayList()
    // The list the markers on the map were last drawn from; marker indices point into it.
    private var mMarkerList: MutableList<MapEntity>? = ArrayList()
    //搜索后的adapter
    var mResultAdapter: ResultListAdapter? = null

    var mLocationEntity: LocationEntity? = null

    /**
     * Detail overlay last clicked. It is hidden again when a normal marker is clicked.
     */
    private var mMarker: Overlay? = null
    /**
     * The one detail overlay on the map, or null. Each marker click removes it before anything
     * else runs.
     */
    private var mMarkerDetail: Overlay? = null

    private var mClusterManager: ClusterManager<MyItem>? = null
    private var Overlays: List<Overlay>? = null


    /**
     * Runs before onViewCreated. It sets up the SDK, the user id and the loading dialog that
     * requestData shows and hides.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // The map SDK needs this before any MapView is created, so it runs before the layout that
        // holds bmapView is inflated.
        SDKInitializer.initialize(activity!!.applicationContext)

        mShare = activity!!.getSharedPreferences(AppConfig.SHARE_LOGIN_TAG, Context.MODE_PRIVATE)
        // An empty string when no user id is stored. requestData sends whatever value is here.
        mUserId = mShare!!.getString(AppConfig.SHARE_USERID, "")

        //加载弹窗
        dialog = WindowUiProxy(activity)
        dialog!!.createLoadingDialog(activity as Activity)

        return inflater.inflate(R.layout.map_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)


        mMapView = requireView().findViewById<View>(R.id.bmapView) as MapView
        mBaiduMap = mMapView!!.map


        // Called when a drawer item's visibility is toggled. It copies the item's ishow flag to
        // every entry in mRightresult with the same MeterName, then redraws only the entries
        // marked shown.
        var onitemlinsert = object : MenuLayoutAdapter.Onitemlinsert {
            override fun InitemCheck(list: MapEntity) {
                if (mRightresult!!.isNotEmpty()) {
                    var i = mRightresult!!.size
                    for (j in 0 until i) {
                        if (list.MeterName == mRightresult!![j].MeterName) {
                            mRightresult!![j].ishow = list.ishow
                        }
                    }
                    // Clearing also removes any detail overlay. The redraw then makes mRightresult
                    // the list that marker indices resolve against.
                    mBaiduMap!!.clear()
                    mMarkerList = mRightresult
                    var ii = 0
                    for (info in mRightresult!!) {
                        if (info.ishow == true) {
                            addMarker(info, ii)
                        }
                        // Counts hidden entries too, so a marker's index is still its position in
                        // mMarkerList. For example, if entry 0 is hidden, entry 1's marker still
                        // stores 1.
                        ii++
                    }
                }


            }

        }
        adapter = MenuLayoutAdapter(this.context!!, null, onitemlinsert)

//设置RecyclerView 布局
        val layoutManager = LinearLayoutManager(activity)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        requireView().findViewById<RecyclerView>(R.id.recycler_view).layoutManager = layoutManager
        requireView().findViewById<RecyclerView>(R.id.recycler_view).adapter = adapter

        requireView().findViewById<TextView>(R.id.tv_select_type).setOnClickListener {
            popWindow()
        }



        // A refresh reloads everything from the server and drops the current search results.
        requireView().findViewById<ImageView>(R.id.iv_refresh).setOnClickListener {
            requestData()
        }

        requireView().findViewById<ImageView>(R.id.iv_navigation_icon).setOnClickListener {
            requireView().findViewById<DrawerLayout>(R.id.id_drawer_layout).openDrawer(Gravity.END)
        }
        requireView().findViewById<ImageView>(R.id.iv_navigation_icon_out).setOnClickListener {
            requireView().findViewById<DrawerLayout>(R.id.id_drawer_layout).closeDrawer(Gravity.END)
        }

        // Called when a fuzzy-search suggestion is tapped. It writes the chosen name into the
        // search field and centres the map on that item at mMapLevel.
        var mResultInterface = object : ResultListAdapter.Resultinterface {
            override fun getitem(i: Int, typename: String) {
                // setText fires the TextWatcher synchronously. While flag is true,
                // afterTextChanged hides the suggestion list and redraws markers from the search
                // hits instead of showing suggestions.
                flag = true
                requireView().findViewById<EditText>(R.id.et_search_nametype).setText(typename)
                requireView().findViewById<EditText>(R.id.et_search_nametype).setSelection(
                    requireView().findViewById<EditText>(R.id.et_search_nametype).length()
                )
                flag = false
                latLng = mResultAdapter!!.getItem(i)!!.Latitude.toDouble()
                lotlng = mResultAdapter!!.getItem(i)!!.Longtude.toDouble()
                // An item with a 0.0 latitude or longitude leaves the camera where it is.
                if (latLng != 0.0 && lotlng != 0.0) {
                    var ll = LatLng(latLng, lotlng)
                    var status = MapStatus.Builder()
                            .target(ll)
                            .zoom(mMapLevel)
                            .build()
                    val msu = MapStatusUpdateFactory.newMapStatus(status)
                    mBaiduMap!!.setMapStatus(msu)
                }

            }
        }

        mResultAdapter = ResultListAdapter(activity as Context, null, mResultInterface)
        requireView().findViewById<ListView>(R.id.recycler_fuzzy_search_list).adapter = mResultAdapter
        addtext()

        // Every marker added here carries a bundle with DATA_KEY (an index into mMarkerList) and
        // IS_DETAIL_KEY. Normal markers come from addMarker and detail overlays from
        // queryMeterInfo.
        mBaiduMap!!.setOnMarkerClickListener(object : BaiduMap.OnMarkerClickListener {
            override fun onMarkerClick(marker: Marker): Boolean {
                val data = marker.extraInfo
                val isDetail = data.getBoolean(IS_DETAIL_KEY)
                val index = data.getInt(DATA_KEY)

                // The current detail overlay is removed first. A click on that overlay itself
                // therefore closes it, and a click on a normal marker replaces it.
                if (mMarkerDetail != null) {
                    mMarkerDetail!!.remove()
                    mMarkerDetail = null
                }

                if (isDetail) {
                    val bundle = Bundle()
                    bundle.putBoolean(IS_DETAIL_KEY, false)
                    bundle.putInt(DATA_KEY, index)
                    mMarker = marker
                    mMarker!!.isVisible = true
                } else {
                    // queryMeterInfo may first move the camera to the area position at mMapLevel.
                    // The two status updates below then recentre on the marker and keep that zoom,
                    // because they set no zoom of their own.
                    queryMeterInfo(index)
                    var status1: MapStatus? = MapStatus.Builder()
                            .target(marker.position)
                            .build()
                    val msu1 = MapStatusUpdateFactory.newMapStatus(status1)
                    mBaiduMap!!.setMapStatus(msu1)

                    // The marker position is turned into a screen point and back into map
                    // coordinates, and the map is centred on the result.
                    var point = mBaiduMap!!.projection
                        .toScreenLocation(marker.position)
                    var markerLocatPoint = Point(point.x, point.y)
                    //然后再把已经生成的point转化为地理坐标
                    var newLoc = mBaiduMap!!.projection.fromScreenLocation(markerLocatPoint)
                    val status2 = MapStatus.Builder()
                            .target(newLoc)
                            .build()

                    val msu2 = MapStatusUpdateFactory.newMapStatus(status2)
                    mBaiduMap!!.setMapStatus(msu2)

                    if (mMarker != null) {
                        mMarker!!.isVisible = false
                    }
                }

                return false
            }
        })

        // Padding in pixels for left, top, right and bottom.
        mBaiduMap!!.setViewPadding(30,0,30,20)
        // Runs last, because the response handler uses the adapter and the map set up above.
        requestData()
    }



    override fun onResume() {
        super.onResume()
        //在activity执行onResume时执行mMapView. onResume ()，实现地图生命周期管理
        mMapView!!.onResume()
    }

    override fun onPause() {
        super.onPause()
        //在activity执行onPause时执行mMapView. onPause ()，实现地图生命周期管理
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
     * Installs the search field's watcher. Spaces are removed as they are typed, and each change
     * reruns searchCity for the type shown in tv_select_type.
     */
    fun addtext() {
        requireView().findViewById<EditText>(R.id.et_search_nametype).addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                var sql = ""
                val str = s.toString()
                // Spaces are removed by rewriting the field. For example, typing a space after
                // "ab" in "abc" gives start = 2 and the text "abc", with the cursor put back at 2.
                // The rewrite fires this watcher again, but the new text has no spaces, so it
                // stops there.
                if (str.contains(" ")) {
                    val spar = str.split(" ".toRegex()).dropLastWhile { it.isEmpty() }
                        .toTypedArray()
                    for (element in spar) {
                        sql += element
                    }
                    requireView().findViewById<EditText>(R.id.et_search_nametype).setText(sql)
                    requireView().findViewById<EditText>(R.id.et_search_nametype).setSelection(start)
                }
            }

            override fun beforeTextChanged(
                s: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) {

            }

            override fun afterTextChanged(s: Editable) {
                // Reads the field rather than s, so it sees the text as rewritten by
                // onTextChanged.
                var searchText: String = requireView().findViewById<EditText>(R.id.et_search_nametype).text.toString()
                if (flag) {
                    requireView().findViewById<RelativeLayout>(R.id.layout_fuzzy_search).visibility = View.GONE
                    requireView().findViewById<ListView>(R.id.recycler_fuzzy_search_list).visibility = View.GONE
                    // searchCity rebuilds mRightresult as a side effect. The drawer and the
                    // markers are then drawn from those hits, and loadaddMarker leaves the map as
                    // it was if there are none.
                    searchCity(searchText, mMapLis!!)
                    adapter!!.changeData(mRightresult!!)
                    loadaddMarker()
                    return

                } else {
                    // An empty field restores the full list: every device gets a marker again, and
                    // marker indices point into mMapLis.
                    if (TextUtils.isEmpty(searchText)) {
                        mBaiduMap!!.clear()
                        adapter!!.changeData(mMapLis!!)
                        mMarkerList = mMapLis
                        var ii = 0
                        for (info in mMapLis!!) {
                            addMarker(info, ii)
                            ii++
                        }
                        requireView().findViewById<RelativeLayout>(R.id.layout_fuzzy_search).visibility = View.GONE
                        requireView().findViewById<ListView>(R.id.recycler_fuzzy_search_list).visibility = View.GONE
                    } else {

                    // The suggestion list gets the de-duplicated hits returned here. The drawer
                    // gets mRightresult, which searchCity fills with every hit, duplicates
                    // included.
                    var newlist = searchCity(searchText, mMapLis!!)

                    //如果搜索列表的size为0 隐藏ListView
                    if (newlist.isNotEmpty()) {
                        requireView().findViewById<RelativeLayout>(R.id.layout_fuzzy_search).visibility = View.VISIBLE
                        requireView().findViewById<ListView>(R.id.recycler_fuzzy_search_list).visibility = View.VISIBLE

                        // searchCity builds an ArrayList, so this cast holds.
                        mResultAdapter!!.changeData(newlist as MutableList<MapEntity>, requireView().findViewById<TextView>(R.id.tv_select_type).text.toString())
                        adapter!!.changeData(mRightresult!!)
                    } else {
                        requireView().findViewById<RelativeLayout>(R.id.layout_fuzzy_search).visibility = View.GONE
                        requireView().findViewById<ListView>(R.id.recycler_fuzzy_search_list).visibility = View.GONE
                    }
                    }
                }

                //文本不为空时显示搜索布局
                if (searchText.isNotEmpty()) {
                    requireView().findViewById<RelativeLayout>(R.id.layout_fuzzy_search).visibility = View.VISIBLE
                }
                Runtime.getRuntime().gc()

            }
        })
    }




    /**弹出层方法*/
    fun popWindow() {
        // At most one type-picker popup is shown at a time.
        if (window != null && window!!.isShowing) {
            return
        }
        val popView: View = layoutInflater.inflate(R.layout.pop_zhuan, null)
        //选择框的选择
        popView.findViewById<RadioGroup>(R.id.rg_pop).setOnCheckedChangeListener(object :
        RadioGroup.OnCheckedChangeListener {
            // Shows the chosen type in tv_select_type, then reruns the current search under that
            // type before closing the popup. An empty search field only changes the label.
            override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
                val rdo: RadioButton = popView.findViewById(checkedId)
                requireView().findViewById<TextView>(R.id.tv_select_type).setText(rdo.getText())

                if (requireView().findViewById<EditText>(R.id.et_search_nametype).text.toString().isNotEmpty()) {

                    var searchText: String = requireView().findViewById<EditText>(R.id.et_search_nametype).text.toString()
                    val newList = searchCity(searchText, mMapLis!!)
                    if (newList.isNotEmpty()) {
                        requireView().findViewById<RelativeLayout>(R.id.layout_fuzzy_search).visibility = View.VISIBLE
                        requireView().findViewById<ListView>(R.id.recycler_fuzzy_search_list).visibility = View.VISIBLE

                        mResultAdapter!!.changeData(newList as MutableList<MapEntity>, requireView().findViewById<TextView>(R.id.tv_select_type).text.toString())
                        // Unlike afterTextChanged, this gives the drawer the de-duplicated list
                        // rather than mRightresult.
                        adapter!!.changeData(newList as MutableList<MapEntity>)
                    } else {
                        requireView().findViewById<RelativeLayout>(R.id.layout_fuzzy_search).visibility = View.GONE
                        requireView().findViewById<ListView>(R.id.recycler_fuzzy_search_list).visibility = View.GONE
                    }
                }




                window!!.dismiss()
            }
        })

        // The popup is 100 by 150 dp and drops down below the type label.
        window = PopupWindow(
            popView,
            Utils.dp2px(activity, 100f),
            Utils.dp2px(activity, 150f)
        )
        window!!.isOutsideTouchable = true
        window!!.showAsDropDown(requireView().findViewById<TextView>(R.id.tv_select_type))
        window!!.update()

        //监听关闭
        window!!.setOnDismissListener(object : PopupWindow.OnDismissListener {
            override fun onDismiss() {
                window!!.dismiss()
            }
        })
    }



    //从服务端请求数据
    fun requestData() {
        // Removes detail overlays, markers and view overlays before reloading, so the map shows
        // only the new data.
        if (mMarkerDetail != null) {
            mMarkerDetail!!.remove()
        }

        if (mMarker != null) {
            mMarker!!.remove()
        }
        if (mMapView != null) {
            mMapView?.getOverlay()?.clear()
        }
        if (mBaiduMap != null) {
            mBaiduMap!!.clear()
        }

        //        重置集合
        mMapLis = ArrayList()
        //右侧列表数据

        mRightresult = ArrayList()
        Runtime.getRuntime().gc()
        dialog!!.showingDilog("加载中")
        //将请求参数封装到map中
        val map = HashMap<String, String>()
        map["userId"] = mUserId
        // dataMac is computed from the user id, this exact dataTime string and the application's
        // user key, so the three values must come from the same call.
        map["dataTime"] = TimeUtil.getTime2()
        map["dataMac"] = JNITest.getMacByAppKey(
                mUserId, map["dataTime"].toString(),
                CnmApplication.application!!.getuserKey()
        )

        val listEntity: List<MapEntity> = ArrayList()

        mLocationEntity = LocationEntity()
        OkHttpUtils.request(
                activity, WebContant.METER_WSDL, WebContant.SelectAppMapMeters, map,
                object : RequestCallback {
                    // On failure only the dialog is closed. The markers and lists cleared above
                    // are not restored.
                    override fun onFailure(call: Call, e: IOException) {
                        dialog!!.dismisLoadingDialog()
                    }

                    // Parses the response and stores the results in fields. onUiTread draws from
                    // mMapLis and mLocationEntity, so it relies on this having run first.
                    override fun onTread(responseStr: String) {
                        if (responseStr.contains("<meterJsonList>")) {
                            // The JSON lies between the tags. The offset 15 is the length of
                            // "<meterJsonList>", so the substring starts just after the opening
                            // tag.
                            val jsontemp = responseStr.substring(
                                    responseStr.lastIndexOf("<meterJsonList>") + 15,
                                    responseStr.indexOf("</meterJsonList>")
                            )
                            mMapLis = JsonParserList().Mapinfo(jsontemp) as MutableList<MapEntity>
                            // fillData sets the pinyin fields on the entities in place. mMapLis
                            // keeps every parsed entity, including any whose conversion threw.
                            fillData(mMapLis!!)
                            // mRightresult now refers to the same list as mMapLis until the next
                            // searchCity call.
                            mRightresult = mMapLis
                        }

                        if (responseStr.contains("<areaJsonList>")) {
                            // The offset 14 is the length of "<areaJsonList>".
                            val jsontemp = responseStr.substring(
                                    responseStr.lastIndexOf("<areaJsonList>") + 14,
                                    responseStr.indexOf("</areaJsonList>")
                            )
                            mLocationEntity = JsonParserList().getLocation(jsontemp)
                        }
                    }

                    // Draws every device, hands the list to the drawer and, when the area has both
                    // LAT and LNG, moves the camera there at the area's MapLevel. If MapLevel is
                    // empty, the previous zoom is kept.
                    override fun onUiTread(responseStr: String) {

                        mMapView!!.overlay.clear()
                        mBaiduMap!!.clear()
                        //本地集合数据
                        mMarkerList = mMapLis
                        var ii = 0
                        for (info in mMapLis!!) {
                            addMarker(info, ii)
                            ii++
                        }
                        adapter!!.changeData(mMapLis!!)
                        // mLocationEntity is set to a fresh LocationEntity before the request, so
                        // it is non-null here even if the response had no area section.
                        if (mLocationEntity!!.LAT != "") {
                            if (mLocationEntity!!.LNG != "") {
                                if (mLocationEntity!!.MapLevel != "") {
                                    mMapLevel = mLocationEntity!!.MapLevel.toFloat()
                                }
                                val lognpoint: Double = mLocationEntity!!.LAT.toDouble()
                                val latpoint: Double = mLocationEntity!!.LNG.toDouble()

                                val ll = LatLng(lognpoint, latpoint)
                                val status = MapStatus.Builder()

                                        .target(ll)
                                        .zoom(mMapLevel)
                                        .build()
                                val msu = MapStatusUpdateFactory.newMapStatus(status)
                                mBaiduMap!!.setMapStatus(msu)
                            }
                        }


                        dialog!!.dismisLoadingDialog()
                        Runtime.getRuntime().gc()

                    }
                }
        )


    }

    /**
     * Builds a detail card as a bitmap marker for the entry that a clicked marker's index points
     * to, and places it at that entry's coordinates. It is called from the marker click listener,
     * which removes the previous detail overlay first.
     */
    fun queryMeterInfo(index:Int) {

        var data: MapEntity



        // A marker's index is resolved against the list the markers were last drawn from.
        data = mMarkerList!!.get(index)



        // A coordinate of exactly "0.00" in the mMarkerList entry makes the entry at the same
        // index in mRightresult be used instead.
        if (data.Longtude == "0.00" || data.Latitude == "0.00") {
            data = mRightresult!!.get(index)
        }

            // Moves the camera to the loaded area position at mMapLevel. When called from a marker
            // click, the listener recentres on the marker right afterwards.
            if (mLocationEntity != null) {
                if (mLocationEntity!!.LAT != null) {
                    if (mLocationEntity!!.LAT != "") {
                        val lognpoint: Double = mLocationEntity!!.LAT.toDouble()
                        val latpoint: Double = mLocationEntity!!.LNG.toDouble()

                        var ll = LatLng(lognpoint, latpoint)
                        var status = MapStatus.Builder()
                                .target(ll)
                                .zoom(mMapLevel)
                                .build()
                        var msu = MapStatusUpdateFactory.newMapStatus(status)
                        mBaiduMap!!.setMapStatus(msu)
                    }
                }

            }


        // No card is built while mMapLis is empty, for example during a reload.
        if (mMapLis != null) {
            if (mMapLis!!.size > 0) {
                // State "0" gets the normal card. Any other state gets the layout with the
                // tv_wrong message.
                val view = if (data.State == "0") {
                    LayoutInflater.from(activity).inflate(R.layout.map_marker_right_detail, null)
                } else {
                    LayoutInflater.from(activity).inflate(R.layout.map_detail_wrong_detail, null)
                }

                val meterNameTv = view.findViewById<View>(R.id.device_name_tv) as TextView
                val meterSerialTv = view.findViewById<View>(R.id.tv_userid) as TextView
                val meterSpecTv = view.findViewById<View>(R.id.tv_model) as TextView
                val flowDevTv = view.findViewById<View>(R.id.tv_params) as TextView
                val proTimeTv = view.findViewById<View>(R.id.tv_collect_time) as TextView

                meterNameTv.text = data.GPRSName
                meterSerialTv.text = data.MeterName
                meterSpecTv.text = data.Spec
                flowDevTv.text = data.Param
                // Shows a value of the form "dateTtime" as "date time".
                proTimeTv.text = data.CreateDate!!.replace("T", " ")

                var df = DecimalFormat("#,###.##")
                if (data.State == "0") {
                    val standardAccount = view.findViewById<View>(R.id.tv_standard_acc) as TextView
                    // An empty value leaves the layout's default text in place. The same rule
                    // holds for each field below.
                    if (data.BTotal != "") {
                        standardAccount.text = data.BTotal
                    }

                    val standardFlow = view.findViewById<View>(R.id.tv_standard_flow) as TextView
                    if (data.BFlow != "") {
                        standardFlow.text = data.BFlow
                    }

                    val workAccount = view.findViewById<View>(R.id.tv_work_acc) as TextView
                    if (data.GTotal != "") {
                        workAccount.text = data.GTotal
                    }
                    val workFlow = view.findViewById<View>(R.id.tv_work_flow) as TextView
                    if (data.GFlow != "") {
                        workFlow.text = data.GFlow
                    }
                    val temperature = view.findViewById<View>(R.id.tv_temperature) as TextView
                    if (data.T != "") {
                        temperature.text = data.T
                    }

                    val atmpress = view.findViewById<View>(R.id.tv_pressure) as TextView
                    if (data.Pa != "") {
                        atmpress.text = data.Pa
                    }

                    val tvTotal1Name = view.findViewById<TextView>(R.id.tv_total1_name)
                    val tvTotal2Name = view.findViewById<TextView>(R.id.tv_total2_name)

                    val tvTotal1 = view.findViewById<TextView>(R.id.tv_total1)
                    val tvTotal2 = view.findViewById<TextView>(R.id.tv_total2)


                    // Card meters sold by money (IsCard and SailWay both "1") show remaining and
                    // total purchased money. All others show remaining and total purchased gas
                    // volume.
                    if (data.IsCard == "1" && data.SailWay == "1") {
                        tvTotal1Name.visibility = TextView.VISIBLE
                        tvTotal2Name.visibility = TextView.VISIBLE
                        tvTotal1Name.text = "剩余金额(元)"
                        tvTotal2Name.text = "总购金额(元)"
                        val df2 = DecimalFormat("#,###.##")
                        if (data.RemainMoney != "") {
                            tvTotal1.text = data.RemainMoney
                        }

                        if (data.TotalBuyMoney != "") {
                            tvTotal2.text = data.TotalBuyMoney
                        }
                    } else {
                        tvTotal1Name.visibility = TextView.VISIBLE
                        tvTotal2Name.visibility = TextView.VISIBLE
                        tvTotal1Name.text = "剩余气量(m³)"
                        tvTotal2Name.text = "总购气量(m³)"
                        if (data.RemainGas != "") {
                            tvTotal1.text = data.RemainGas
                        }

                        if (data.TotalGas != "") {
                            tvTotal2.text = data.TotalGas
                        }
                    }
                } else if (data.State == "1") {
                    val tvWrong = view.findViewById<View>(R.id.tv_wrong) as TextView
                    // OnlineMinutes must be an integer string. getTimeStr throws otherwise.
                    val onlineTime = String.format(
                        "距今已%s未采集到数据,请及时检查相关设备",
                        getTimeStr(data.OnlineMinutes!!)
                    )
                    tvWrong.text = onlineTime
                } else if (data.State == "2") {
                    val tvWrong = view.findViewById<View>(R.id.tv_wrong) as TextView
                    // State "2" shows the text in Def_Str2. Other non-zero states leave tv_wrong
                    // as the layout sets it.
                    tvWrong.text = data.Def_Str2
                }

                if (data.State == "0") {
                    view.setBackgroundResource(R.drawable.map_detail_background_small)
                } else {
                    view.setBackgroundResource(R.drawable.map_detail_red_background_small)
                }

                val bitmap = BitmapDescriptorFactory.fromView(view)
                // IS_DETAIL_KEY true makes a click on this card close it, while the index stays
                // the one that was clicked.
                val bundle = Bundle()
                bundle.putBoolean(IS_DETAIL_KEY, true)
                bundle.putInt(DATA_KEY, index)
                // Parsing throws if Latitude or Longtude is not numeric.
                val lat = data.Latitude.toDouble()
                val lng = data.Longtude.toDouble()
                val latLng = LatLng(lat, lng)
                val option = MarkerOptions()
                        .position(latLng)
                        .icon(bitmap)

                // Only the newest card is tracked. The click listener removes it before
                // queryMeterInfo runs again.
                mMarkerDetail = mBaiduMap!!.addOverlay(option)
                mMarkerDetail!!.extraInfo = bundle







            }
        }

    }

    /**
     * Adds one marker showing the meter name and BTotal. index must be info's position in the list
     * just stored in mMarkerList, because clicks resolve it there.
     */
    fun addMarker(info: MapEntity, index: Int) {

        val lng = info.Longtude.toDouble()
        val lat = info.Latitude.toDouble()

        // Only an entry with both coordinates at 0.0 is skipped, and its index is used by no
        // marker. Non-numeric coordinates throw before this check.
        if (lat == 0.00 && lng == 0.00) {
            return
        }

        //        定义Maker坐标点
        val point = LatLng(lat, lng)
        val bundle = Bundle()
        bundle.putInt(DATA_KEY, index)
        bundle.putBoolean(IS_DETAIL_KEY, false)

        val view = LayoutInflater.from(activity).inflate(R.layout.map_marker_view, null)

        val name = view.findViewById<View>(R.id.icon_marker) as TextView
        val parmeter = view.findViewById<View>(R.id.tv_bflow) as TextView

        // Background for state "0" differs from the one for every other state, the same choice
        // queryMeterInfo makes for its card.
        if (info.State == "0") {
            view.setBackgroundResource(R.drawable.map_detail_background_small)
        } else {
            view.setBackgroundResource(R.drawable.map_detail_red_background_small)
        }

        val df = DecimalFormat("#,###.##")

        name.text = info.MeterName

        if (info.BTotal != "") {
            parmeter.text = info.BTotal
        }

        val bitmap = BitmapDescriptorFactory.fromView(view)
        val option = MarkerOptions()
                .position(point)
                .icon(bitmap)

        val marker = mBaiduMap!!.addOverlay(option)
        marker.extraInfo = bundle

    }

    /**
     * Splits a minute count into days, hours and minutes by integer division. For 1530: day = 1530
     * / 60 / 24 = 1, hour = 25 - 24 = 1, min = 1530 - 25 * 60 = 30, giving "1天1小时30分钟".
     */
    private fun getTimeStr(minStr: String): String {
        val spu = minStr.toInt()
        val day = spu / 60 / 24
        val hour = spu / 60 - day * 24
        val min = spu - (hour + day * 24) * 60

        return String.format("%d天%d小时%d分钟", day, hour, min)
    }

    /**
     * Sets pinyin lists and first letters for the device, meter, area and organisation names of
     * each entity, changing the entities themselves. An entity whose conversion throws is left out
     * of the returned list but not removed from date.
     */
    private fun fillData(date: List<MapEntity>): List<MapEntity> {
        val mSortList = ArrayList<MapEntity>()

        for (sortModel in date) {
            try {
                //汉字转换成拼音
                sortModel.GPRSCNCode = PinyinUtil.getPinYinList(sortModel.GPRSName)
                sortModel.GPRSletter = addPinyinList(sortModel.GPRSCNCode!!)

                sortModel.MeterCNCode = PinyinUtil.getPinYinList(sortModel.MeterName)
                sortModel.Meterletter = addPinyinList(sortModel.MeterCNCode!!)

                sortModel.AreaCNCode = PinyinUtil.getPinYinList(sortModel.AreaName)
                sortModel.Arealetter = addPinyinList(sortModel.AreaCNCode!!)

                sortModel.OrgCNCode = PinyinUtil.getPinYinList(sortModel.OrgName)
                sortModel.OrgCnletter = addPinyinList(sortModel.OrgCNCode!!)

                mSortList.add(sortModel)


            } catch (e: Exception) {
            }

        }
        return mSortList

    }

    /**
     * Uppercases the first character of the first pinyin syllable. For example, ["zhong", "guo"]
     * gives "Z", a first character outside A-Z gives "#", and an empty list gives "#".
     */
    private fun addPinyinList(item: List<String>): String {
        //取拼音第一个字母转大写
        var firstLetter = "#"
        if (item != null && !item.isEmpty()) {
            // An empty first syllable makes substring throw, and fillData's catch then drops that
            // entity from its result.
            firstLetter = item[0].substring(0, 1).toUpperCase()
            if (firstLetter.matches("[A-Z]".toRegex())) {
                firstLetter = firstLetter.toUpperCase()
            } else {
                firstLetter = "#"
            }
        }
        return firstLetter
    }

    /**
     * 多条件模糊查询
     */
    fun searchCity(keyword: String, p :List<MapEntity>): List<MapEntity> {
        // mRightresult gets a new list instead of being cleared, because after a load it can be
        // the same list as p and clearing it would empty the data being searched.
        mRightresult = ArrayList()

        val result = ArrayList<MapEntity>()
        // The keyword is quoted, so characters like "." or "*" match literally, and case is
        // ignored.
        val pattern = Pattern.compile(Pattern.quote(keyword), Pattern.CASE_INSENSITIVE)

        // The type label picks the field to match: 采集仪 matches GPRSName, 流量计 matches MeterName, 公司
        // matches OrgName, and any other text matches AreaName. Each falls back to the toString()
        // text of the matching pinyin list.
        if (requireView().findViewById<TextView>(R.id.tv_select_type).getText() == "采集仪") {

            for (i in 0 until p.size) {
                val mIf = p[i]

                val m2 = pattern.matcher(mIf.GPRSName)
                if (m2.find()) {
                    result.add(mIf)
                    mRightresult!!.add(mIf)
                } else {
                    val m3 = pattern.matcher(mIf.GPRSCNCode.toString())
                    if (m3.find()) {
                        result.add(mIf)
                        mRightresult!!.add(mIf)
                    }
                }
            }

        } else if (requireView().findViewById<TextView>(R.id.tv_select_type).getText() == "流量计") {
            for (i in 0 until p.size) {
                val mIf = p[i]

                val m2 = pattern.matcher(mIf.MeterName)
                if (m2.find()) {
                    result.add(mIf)
                    mRightresult!!.add(mIf)
                } else {
                    val m3 = pattern.matcher(mIf.MeterCNCode.toString())
                    if (m3.find()) {
                        result.add(mIf)
                        mRightresult!!.add(mIf)
                    }
                }
            }
        } else if (requireView().findViewById<TextView>(R.id.tv_select_type).getText() == "公司") {
            for (i in 0 until p.size) {
                val mIf = p[i]

                val m2 = pattern.matcher(mIf.OrgName)
                if (m2.find()) {
                    result.add(mIf)
                    mRightresult!!.add(mIf)
                } else {
                    val m3 = pattern.matcher(mIf.OrgCNCode.toString())
                    if (m3.find()) {
                        result.add(mIf)
                        mRightresult!!.add(mIf)
                    }
                }
            }
            //对有重复项的集合进行查重

            var i = 0
            // Keeps the first hit for each OrgName. For names A, B, A, the loop removes the third,
            // and i-- followed by i++ checks the item that moved into that slot. mRightresult
            // keeps all hits.
            while (i < result.size) {
                var j = 0
                while (j < i) {
                    if (result[i].OrgName == result[j].OrgName) {
                        result.remove(result[i])
                        i--
                        break
                    }
                    j++
                }
                i++
            }
        } else {
            for (i in 0 until p.size) {
                val mIf = p[i]

                val m2 = pattern.matcher(mIf.AreaName)
                if (m2.find()) {
                    result.add(mIf)
                    mRightresult!!.add(mIf)
                } else {
                    val m3 = pattern.matcher(mIf.AreaCNCode.toString())
                    if (m3.find()) {
                        result.add(mIf)
                        mRightresult!!.add(mIf)
                    }
                }
            }
            //            对有重复项的集合进行查重

            var i = 0
            // Same de-duplication as above, keyed on AreaName.
            while (i < result.size) {
                var j = 0
                while (j < i) {
                    if (result[i].AreaName == result[j].AreaName) {
                        result.remove(result[i])
                        i--
                        break
                    }
                    j++
                }
                i++
            }

        }


        return result
    }


    /**
     * 搜索
     *
     * @param keyword 关键字
     * @return 数据
     */
    fun search(keyword: String, p :List<MapEntity>): List<MapEntity> {
        // Matches MeterName, or its pinyin text, in the same literal, case-insensitive way as
        // searchCity, but leaves mRightresult alone.
        val result = ArrayList<MapEntity>()
        val pattern = Pattern.compile(Pattern.quote(keyword), Pattern.CASE_INSENSITIVE)

        for (i in p.indices) {

            val mIf = p[i]

            val m2 = pattern.matcher(mIf.MeterName)
            if (m2.find()) {
                result.add(p[i])
            } else {
                val m3 = pattern.matcher(mIf.MeterCNCode.toString())
                if (m3.find()) {
                    result.add(p[i])
                }
            }
        }
        return result
    }

    /**
     * Redraws one marker per search hit, indexed into mRightresult. With no hits, the current
     * markers stay.
     */
    fun loadaddMarker() {
        if (mRightresult!!.isNotEmpty()) {
            mBaiduMap!!.clear()
            mMarkerList = mRightresult
            var ii = 0
            for (info in mRightresult!!) {
                addMarker(info, ii)
                ii++
            }
        }
    }

    /**
     * Copies an asset into the app's files directory, replacing any file already there, and
     * returns its path. It returns null only if closing a stream fails.
     */
    private fun getCustomStyleFilePath(context: Context, customStyleFileName: String): String? {
        var inputStream: InputStream? = null
        var outputStream: FileOutputStream? = null
        var parentPath: String? = null
        try {
            inputStream = context.assets.open(customStyleFileName)
            // Reads the whole asset in one read sized by available().
            val b = ByteArray(inputStream.available())
            inputStream.read(b)
            parentPath = context.filesDir.absolutePath
            val mCustomStyleFile = File(parentPath + "/" + customStyleFileName)
            if (mCustomStyleFile.exists()) {
                mCustomStyleFile.delete()
            }
            mCustomStyleFile.createNewFile()
            outputStream = FileOutputStream(mCustomStyleFile)
            outputStream.write(b)
        } catch (e: IOException) {
            Log.e("CustomMapDemo", "Copy custom style file failed", e)
        } finally {
            try {
                inputStream?.close()
                outputStream?.close()
            } catch (e: IOException) {
                Log.e("CustomMapDemo", "Close stream failed", e)
                return null
            }

        }

        return "$parentPath/$customStyleFileName"
    }

    /**
     * Routes map status changes and marker clicks to a cluster manager. Clicks on a cluster or a
     * single item only show a toast.
     */
    private fun initCluster() {
        mClusterManager = ClusterManager(activity, mBaiduMap)
        mBaiduMap!!.setOnMapStatusChangeListener(mClusterManager)
        mBaiduMap!!.setOnMarkerClickListener(mClusterManager)
        //点击聚合点
        mClusterManager!!.setOnClusterClickListener(object : ClusterManager.OnClusterClickListener<MyItem> {
            override fun onClusterClick(cluster: Cluster<MyItem>?): Boolean {
                Toast.makeText(activity, "有" + cluster!!.size.toString() + "个点", Toast.LENGTH_SHORT).show()
                return false
            }
        })
        //点击单个点
        mClusterManager!!.setOnClusterItemClickListener(object : ClusterManager.OnClusterItemClickListener<MyItem> {
            override fun onClusterItemClick(item: MyItem?): Boolean {
                Toast.makeText(activity, "点击单个Item", Toast.LENGTH_SHORT).show()
                return false
            }
        })
    }

    /**
     * Bundle keys written into each marker's extraInfo and read back by the marker click listener.
     */
    companion object {
        val DATA_KEY = "DATA_KEY"
        val IS_DETAIL_KEY = "IS_DETAIL_KEY"
    }
}
