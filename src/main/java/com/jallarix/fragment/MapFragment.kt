/*
 * Shows metering devices on a Baidu map as clustered markers, with a search box, a field picker
 * and detail markers. onCreateView starts the map SDK, reads the stored user id and builds a
 * loading dialog. onViewCreated wires the map, search and list listeners, then calls initCluster
 * and requestData. requestData posts a signed request; its callbacks fill mMapLis and
 * mLocationEntity, rebuild the cluster items and recenter the map. searchCity filters mMapLis by
 * the field named in tv_select_type and keeps every match in mRightresult, which loadaddMarker and
 * the refresh button read; clicking one clustered item calls queryMeterInfo, which draws the
 * detail overlay held in mMarkerDetail.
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
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.PopupWindow
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView

import com.ashokvarma.bottomnavigation.utils.Utils
import com.baidu.mapapi.SDKInitializer
import com.baidu.mapapi.map.BaiduMap
import com.baidu.mapapi.map.BitmapDescriptorFactory
import com.baidu.mapapi.map.MapPoi
import com.baidu.mapapi.map.MapStatus
import com.baidu.mapapi.map.MapStatusUpdateFactory
import com.baidu.mapapi.map.MapView
import com.baidu.mapapi.map.Marker
import com.baidu.mapapi.map.MarkerOptions
import com.baidu.mapapi.map.Overlay
import com.baidu.mapapi.model.LatLng
import com.jallarix.Activity.MapActivity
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
import java.util.regex.Pattern

import okhttp3.Call

class MapFragment: Fragment() {
    var dialog: WindowUiProxy? = null
    var adapter: MenuLayoutAdapter? = null
    var mLocationEntity: LocationEntity? = null
    var table: Table? = null
    var window: PopupWindow? = null
    /**
     * Every device from the last response. requestData replaces it before the request is sent, and
     * afterTextChanged, searchCity and queryMeterInfo read it.
     */
    var mMapLis: MutableList<MapEntity>? = ArrayList<MapEntity>()
    var mMapLis2: List<MapEntity>? = ArrayList<MapEntity>()
    /**
     * latLng holds a latitude and lotlng a longitude. Both are set when a search result is picked
     * and are used only to recenter the map.
     */
    var lotlng: Double = 0.toDouble()
    var latLng: Double = 0.toDouble()
    /**
     * Set to true only while a picked result's name is written into the search box, so that
     * afterTextChanged draws just the matches instead of reopening the suggestion list.
     */
    var flag = false
    var flag2 = false
    var mList: ArrayList<String> = ArrayList<String>()
    var mShare: SharedPreferences?=null
    var mUserId:String = ""
    private val CUSTOM_FILE_NAME_CX = "5f62ff482e8e0c49f99627871ec71dc2.sty"
    private var Overlays: List<Overlay>? = null
    /**
     * The last clicked marker whose bundle was flagged as a detail marker. It is hidden when a
     * plain marker is clicked and removed by requestData.
     */
    private var mMarker: Overlay? = null
    /**
     * The single detail overlay from queryMeterInfo. Map clicks, marker clicks and requestData
     * remove it, so at most one of them is meant to stay visible after a click.
     */
    private var mMarkerDetail: Overlay? = null

    /**
     * Zoom used when recentering. It starts at 12 and is overwritten by a non-empty MapLevel from
     * the server; for example, "15" becomes 15f and stays for later recenters.
     */
    private var mMapLevel = 12f
    /**
     * 存储所有Item的集合
     */
    private var mClusterManager: ClusterManager<MyItem>? = null
    var mResultAdapter: ResultListAdapter? = null
    var mMarkAdapter: MarkListAdapter? = null
    internal var mBaiduMap: BaiduMap? = null
    internal var mMapView: MapView? = null
    /**
     * Matches from the latest search, or the full list after a response, since requestData points
     * it at mMapLis. loadaddMarker draws it, and the refresh button reloads when it is empty.
     */
    var mRightresult: MutableList<MapEntity>? = ArrayList<MapEntity>()
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The SDK is initialized before the layout is inflated, so the MapView inside map_fragment
        // is created after the SDK is set up.
        SDKInitializer.initialize(activity!!.applicationContext)
        mShare = activity!!.getSharedPreferences(AppConfig.SHARE_LOGIN_TAG, Context.MODE_PRIVATE)
        // Falls back to an empty id when no login has been stored; requestData sends this value as
        // userId.
        mUserId = mShare!!.getString(AppConfig.SHARE_USERID,"")
        dialog = WindowUiProxy(activity)
        dialog!!.createLoadingDialog(activity as Activity)
        return inflater.inflate(R.layout.map_fragment,container,false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mMapView = requireView().findViewById(R.id.bmapView)
        mBaiduMap = mMapView!!.map
        // The same actions run for a map click, a POI click and onClick: hide the cluster list
        // rl_mark and drop the detail overlay. setOnMapClickListener calls only the two map
        // methods.
        mBaiduMap!!.setOnMapClickListener(object :  View.OnClickListener, BaiduMap.OnMapClickListener{
            override fun onClick(v: View?) {
                requireView().findViewById<LinearLayout>(R.id.rl_mark).setVisibility(View.GONE)
                if (mMarkerDetail != null) {
                    mMarkerDetail!!.remove()
                    mMarkerDetail = null
                }
            }

            override fun onMapClick(position: LatLng?) {
                requireView().findViewById<LinearLayout>(R.id.rl_mark).setVisibility(View.GONE)
                if (mMarkerDetail != null) {
                    mMarkerDetail!!.remove()
                    mMarkerDetail = null
                }
            }

            override fun onMapPoiClick(mapPoi: MapPoi?) {
                requireView().findViewById<LinearLayout>(R.id.rl_mark).setVisibility(View.GONE)
                if (mMarkerDetail != null) {
                    mMarkerDetail!!.remove()
                    mMarkerDetail = null
                }
            }


        })
        LinearLayoutManager(context).orientation = LinearLayoutManager.VERTICAL
        requireView().findViewById<TextView>(R.id.tv_select_type).setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View) {
                popWindow()
            }

        })
        requireView().findViewById<ImageView>(R.id.iv_refresh).setOnClickListener(object: View.OnClickListener{
            override fun onClick(view: View) {
                // With no current matches, this reloads everything from the server. Otherwise it
                // only moves the camera back to the server's area centre and zoom, and the markers
                // stay as they are.
                if (mRightresult==null || mRightresult!!.size == 0){
                    requestData()
                    return
                }else if (mLocationEntity!!.LAT != "" && mLocationEntity!!.LNG != "") {
                    if(mLocationEntity!!.MapLevel != "")
                    {
                        mMapLevel = mLocationEntity!!.MapLevel.toFloat()
                    }
                    val latLng = LatLng(mLocationEntity!!.LAT.toDouble(), mLocationEntity!!.LNG.toDouble())
                    val tempmsUpdate = MapStatusUpdateFactory.newMapStatus(MapStatus.Builder().target(latLng).zoom(mMapLevel).build())
                    mBaiduMap!!.setMapStatus(tempmsUpdate)
                }
            }

        })
        requireView().findViewById<ImageView>(R.id.iv_navigation_icon).setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View) {
                requireView().findViewById<DrawerLayout>(R.id.id_drawer_layout).openDrawer(Gravity.END)
            }

        })

        // Runs when a row of the suggestion list is picked. It writes the picked name into the
        // search box and recenters the map on that row's device.
        mResultAdapter = ResultListAdapter(context!!,null,object: ResultListAdapter.Resultinterface {
            override fun getitem(i: Int, typename: String) {
                // flag wraps setText so that the watcher's afterTextChanged hides the list, reruns
                // searchCity for the picked name and redraws only its matches. flag is cleared
                // right after.
                flag = true
                requireView().findViewById<EditText>(R.id.et_search_nametype).setText(typename)
                // Puts the cursor after the inserted name.
                requireView().findViewById<EditText>(R.id.et_search_nametype).setSelection(requireView().findViewById<EditText>(R.id.et_search_nametype).length())
                flag = false
                latLng = mResultAdapter!!.getItem(i)!!.Latitude.toDouble()
                lotlng = mResultAdapter!!.getItem(i)!!.Longtude.toDouble()
                // The camera moves only when both coordinates are non-zero; a row with latitude 0
                // or longitude 0 leaves the view unchanged.
                if(latLng != 0.toDouble() && lotlng != 0.toDouble()) {
                    val position = LatLng(latLng, lotlng)
                    val tempmsUpdate = MapStatusUpdateFactory.newMapStatus(MapStatus.Builder().target(position).zoom(mMapLevel).build())

                    mBaiduMap!!.setMapStatus(tempmsUpdate)

                }
            }

        })
        requireView().findViewById<ListView>(R.id.recycler_fuzzy_search_list).setAdapter(mResultAdapter)
        mMarkAdapter = MarkListAdapter(context!!,null)
        requireView().findViewById<ListView>(R.id.marklist).setAdapter(mMarkAdapter)
        addtext()
        // The open detail overlay is removed first. A marker flagged as detail is kept in mMarker
        // and made visible. For any other marker the map centres on it and the kept detail marker
        // is hidden.
        mBaiduMap!!.setOnMarkerClickListener(object : BaiduMap.OnMarkerClickListener{
            override fun onMarkerClick(marker: Marker): Boolean {
                val extraInfo = marker.extraInfo
                if (mMarkerDetail != null) {
                    mMarkerDetail!!.remove()
                    mMarkerDetail = null
                }
                if (extraInfo != null) {
                    val isDetail = extraInfo!!.getBoolean(MapActivity.IS_DETAIL_KEY)
                    val position = extraInfo!!.getInt(MapActivity.DATA_KEY)
                    if (isDetail) {
                        val bundle = Bundle()
                        bundle.putBoolean(MapActivity.IS_DETAIL_KEY, false)
                        bundle.putInt(MapActivity.DATA_KEY, position)
                        mMarker = marker
                        mMarker!!.setVisible(true)
                    } else {
                        var  tempmsUpdate = MapStatusUpdateFactory.newMapStatus(MapStatus.Builder().target(marker!!.position).build())
                        mBaiduMap!!.setMapStatus(tempmsUpdate)
                        // The marker's position is converted to screen coordinates and back with
                        // no offset, and the camera is then set to that point.
                        val point = mBaiduMap!!.projection.toScreenLocation(marker!!.position)
                        val offsetPoint = Point(point.x, point.y)
                        val markerLatLng = mBaiduMap!!.projection.fromScreenLocation(offsetPoint)
                        tempmsUpdate = MapStatusUpdateFactory.newMapStatus(MapStatus.Builder().target(markerLatLng).build())
                        mBaiduMap!!.setMapStatus(tempmsUpdate)
                        if (mMarker != null) {
                            mMarker!!.setVisible(false)
                        }
                    }
                }
                return false
            }

        })
        // Pixel padding of 30 on the left and right and 20 at the bottom, which the map keeps
        // clear of its controls.
        mBaiduMap!!.setViewPadding(30,0,30,20)
        // initCluster must come before requestData, because requestData calls clearItems on
        // mClusterManager right away and would fail with a null manager.
        initCluster()
        requestData()
    }

    override fun onResume() {
        super.onResume()
        // The MapView gets the fragment's lifecycle calls so that it resumes, pauses and frees its
        // resources with the fragment.
        mMapView!!.onResume()
    }

    override fun onPause() {
        super.onPause()
        mMapView!!.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        if (mMapView != null){
            mMapView!!.onDestroy()
        }
    }
    /**
     * Attaches the search box watcher. onTextChanged removes spaces, and afterTextChanged chooses
     * between showing all devices, showing suggestions, or showing only the matches of a picked
     * result.
     */
    fun addtext(){
        requireView().findViewById<EditText>(R.id.et_search_nametype).addTextChangedListener(object : TextWatcher{
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                var s2 = ""
                // Removes every space. For example, "ab c" splits into "ab" and "c", which join
                // into "abc". The inner setText runs the watcher again, but the new text has no
                // spaces, so that pass changes nothing.
                if (s.toString().contains(" ")) {
                    val str4 = s.toString().split((" ").toRegex())
                        .filterNot { str5 -> str5.isEmpty() }
                    s2 = ""
                    for (str2 in str4) {
                        s2 += str2
                    }
                    requireView().findViewById<EditText>(R.id.et_search_nametype).setText(s2)
                    // start is where the edit began in the old text, so the cursor goes back near
                    // the edit point after spaces are removed.
                    requireView().findViewById<EditText>(R.id.et_search_nametype).setSelection(start)
                }
            }

            override fun afterTextChanged(s: Editable) {
                val str = requireView().findViewById<EditText>(R.id.et_search_nametype).text.toString()
                // When flag is set, the text came from a picked suggestion: the list is hidden and
                // loadaddMarker draws the mRightresult that searchCity just filled.
                if (flag) {
                    requireView().findViewById<RelativeLayout>(R.id.layout_fuzzy_search).visibility = View.GONE
                    requireView().findViewById<ListView>(R.id.recycler_fuzzy_search_list).setVisibility(View.GONE)
                    searchCity(str,mMapLis!!)
                    loadaddMarker()
                } else {
                    // An empty box restores every device from mMapLis as cluster items. Entries at
                    // exactly (0, 0) are skipped as having no location.
                    if (TextUtils.isEmpty(str)) {
                        mBaiduMap!!.clear()
                        mClusterManager!!.clearItems()
                        val lists: ArrayList<MyItem> = ArrayList<MyItem>()
                        for (mModel in mMapLis!!) {
                            val lng = mModel.Longtude.toDouble()
                            val lat = mModel.Latitude.toDouble()
                            if (lat == 0.0 && lng == 0.0) {
                                continue
                            } else {
                                val latLng = LatLng(lat, lng)
                                lists.add(MyItem(latLng, mModel))
                            }
                        }
                        mClusterManager!!.addItems(lists)
                        mClusterManager!!.cluster()
                        requireView().findViewById<RelativeLayout>(R.id.layout_fuzzy_search).visibility = View.GONE
                        requireView().findViewById<ListView>(R.id.recycler_fuzzy_search_list).setVisibility(View.GONE)
                    } else {
                        // searchCity also resets and fills mRightresult, so the suggestions and
                        // any later loadaddMarker use the same matches.
                        val searchResult = searchCity(str,mMapLis!!)
                        if (searchResult.size != 0) {
                            requireView().findViewById<RelativeLayout>(R.id.layout_fuzzy_search).visibility = View.VISIBLE
                            requireView().findViewById<ListView>(R.id.recycler_fuzzy_search_list).setVisibility(View.VISIBLE)
                            mResultAdapter!!.changeData(searchResult as MutableList<MapEntity>,requireView().findViewById<TextView>(R.id.tv_select_type).text.toString())
                        } else {
                            requireView().findViewById<RelativeLayout>(R.id.layout_fuzzy_search).visibility = View.GONE
                            requireView().findViewById<ListView>(R.id.recycler_fuzzy_search_list).setVisibility(View.GONE)
                        }
                    }
                    // Any non-empty text shows the suggestion container again. With no matches,
                    // the container is visible while its list stays hidden.
                    if (str.length != 0) {
                        requireView().findViewById<RelativeLayout>(R.id.layout_fuzzy_search).visibility = View.VISIBLE
                    }
                    Runtime.getRuntime().gc()
                }
            }

        })
    }
    /**
     * Opens the field picker under tv_select_type. The early return keeps a second popup from
     * opening while one is showing.
     */
    fun popWindow() {
        if (window != null && window!!.isShowing()) {
            return
        }
        val popView = layoutInflater.inflate(R.layout.pop_zhuan, null)
        val rgPop = popView.findViewById<RadioGroup>(R.id.rg_pop)
        rgPop.setOnCheckedChangeListener(object :RadioGroup.OnCheckedChangeListener{
            override fun onCheckedChanged(group: RadioGroup, i: Int) {
                val radioButton = popView.findViewById<RadioButton>(i)
                // The chosen button's text becomes the label that searchCity compares with "采集仪",
                // "流量计" and "公司". The search is then rerun on the current text, so the suggestions
                // follow the new field.
                requireView().findViewById<TextView>(R.id.tv_select_type).setText(radioButton.text)
                if (requireView().findViewById<EditText>(R.id.et_search_nametype).text.toString().isNotEmpty()) {
                    val searchResult =
                        searchCity(requireView().findViewById<EditText>(R.id.et_search_nametype).text.toString(), mMapLis!!)
                    if (searchResult.size != 0) {
                        requireView().findViewById<RelativeLayout>(R.id.layout_fuzzy_search).visibility = View.VISIBLE
                        requireView().findViewById<ListView>(R.id.recycler_fuzzy_search_list).setVisibility(View.VISIBLE)
                        mResultAdapter!!.changeData(searchResult as MutableList<MapEntity>,requireView().findViewById<TextView>(R.id.tv_select_type).text.toString())
                    } else {
                        requireView().findViewById<RelativeLayout>(R.id.layout_fuzzy_search).visibility = View.GONE
                        requireView().findViewById<ListView>(R.id.recycler_fuzzy_search_list).setVisibility(View.GONE)
                    }
                }
                window!!.dismiss()
            }

        })
        // The popup is 100 by 150 dp, converted to pixels; touches outside it close it.
        window = PopupWindow(popView, Utils.dp2px(context, 100f), Utils.dp2px(context, 150f))
        //设置点击窗口外边窗口消失
        window!!.isOutsideTouchable = true

        //设置popWindow成功显示
        window!!.showAsDropDown(requireView().findViewById<TextView>(R.id.tv_select_type))
        window!!.update()
        window!!.setOnDismissListener(object : PopupWindow.OnDismissListener {
            override fun onDismiss() {
                window!!.dismiss()
            }
        })
    }
    /**
     * Clears all clusters, overlays and lists, then asks the server for this user's devices and
     * area. The response fills mMapLis and mLocationEntity, and the map is redrawn from them.
     */
    fun requestData(){
        mClusterManager!!.clearItems()
        if (mMarkerDetail != null) {
            mMarkerDetail!!.remove()
        }
        if (mMarker != null) {
            mMarker!!.remove()
        }
        if (mMapView != null) {
            mMapView!!.getOverlay().clear()
        }
        if (mBaiduMap != null) {
            mBaiduMap!!.clear()
        }
        // Fresh lists are assigned here, so on failure the map stays empty and the refresh button
        // requests again.
        mMapLis = ArrayList<MapEntity>()
        mRightresult = ArrayList<MapEntity>()
        Runtime.getRuntime().gc()
        dialog!!.showingDilog("加载中")
        val params = HashMap<String,String>()
        params.put("userId",mUserId)
        // The request carries the user id, a time string from TimeUtil.getTime2, and dataMac.
        // JNITest computes dataMac from the id, that same time string and the application's user
        // key.
        val dataTime = TimeUtil.getTime2()
        params["dataTime"] = dataTime
        val dataMac = JNITest.getMacByAppKey(mUserId,"${params["dataTime"]}",CnmApplication.application!!.getuserKey())
        params["dataMac"] = dataMac
        var lists: ArrayList<MyItem> = ArrayList<MyItem>()
        mLocationEntity = LocationEntity()
        // The response text is parsed in onTread and drawn in onUiTread. onFailure only closes the
        // loading dialog.
        OkHttpUtils.request(
            context,
            WebContant.METER_WSDL,
            WebContant.SelectAppMapMeters,
            params,
            object:RequestCallback{
                override fun onFailure(call: Call, e: IOException) {
                    dialog!!.dismisLoadingDialog()
                }

                override fun onTread(responseStr: String) {
                    if(responseStr.contains("<meterJsonList>")){
                        // The JSON sits between XML-style tags. The start skips the opening tag,
                        // whose length is 15 characters, and the end is the first closing tag.
                        // With a single tag pair, the first and last positions are the same.
                        val list_json = responseStr.substring(responseStr.lastIndexOf("<meterJsonList>")+15,responseStr.indexOf("</meterJsonList>"))
                        mMapLis = JsonParserList().Mapinfo(list_json) as MutableList<MapEntity>
                        // fillData writes the pinyin codes and initials onto each entity in
                        // mMapLis, and those fields are what searchCity matches against.
                        // mRightresult then shares the same list object.
                        fillData(mMapLis!!)
                        mRightresult = mMapLis
                    }
                    if (responseStr.contains("<areaJsonList>")){
                        // The same extraction as above; 14 is the length of the area opening tag.
                        val list_json = responseStr.substring(responseStr.lastIndexOf("<areaJsonList>")+14,responseStr.indexOf("</areaJsonList>"))
                        mLocationEntity = JsonParserList().getLocation(list_json)
                    }
                }

                // Builds the cluster items from the parsed list, skipping (0, 0) entries. It then
                // centres on the server area, if both coordinates are present, before closing the
                // dialog.
                override fun onUiTread(responseStr: String) {
                    mMapView!!.getOverlay().clear()
                    mBaiduMap!!.clear()
                    lists = ArrayList<MyItem>()
                    mClusterManager!!.clearItems()
                    for (mModel in mMapLis!!) {
                        val lng = mModel.Longtude.toDouble()
                        val lat = mModel.Latitude.toDouble()
                        if (lat == 0.0 && lng == 0.0) {
                            continue
                        } else {
                            val latLng = LatLng(lat, lng)
                            lists.add(MyItem(latLng, mModel))
                        }
                    }
                    mClusterManager!!.addItems(lists)
                    mClusterManager!!.cluster()
                    // An area with an empty coordinate leaves the camera where it is. An empty
                    // MapLevel keeps the previous zoom.
                    if (mLocationEntity!!.LAT != "" && mLocationEntity!!.LNG != "") {
                        if(mLocationEntity!!.MapLevel != "")
                        {
                            mMapLevel = mLocationEntity!!.MapLevel.toFloat()
                        }
                        val latLng = LatLng(mLocationEntity!!.LAT.toDouble(), mLocationEntity!!.LNG.toDouble())
                        val tempmsUpdate = MapStatusUpdateFactory.newMapStatus(MapStatus.Builder().target(latLng).zoom(mMapLevel).build())
                        mBaiduMap!!.setMapStatus(tempmsUpdate)
                    }
                    dialog!!.dismisLoadingDialog()
                    Runtime.getRuntime().gc()
                }

            }
        )
    }

    /**
     * Centres on the device at the current zoom, then renders a detail card for it into a bitmap
     * marker. The card is stored as mMarkerDetail so the next map or marker click removes it.
     */
    fun queryMeterInfo(mMererInfoDetail: MapEntity){

        val mLatLng = LatLng(mMererInfoDetail.Latitude.toDouble(), mMererInfoDetail.Longtude.toDouble())
        val tempmsUpdate = MapStatusUpdateFactory.newMapStatus(MapStatus.Builder().target(mLatLng).zoom(mBaiduMap!!.mapStatus.zoom).build())
        mBaiduMap!!.setMapStatus(tempmsUpdate)
        if (mMapLis != null && mMapLis!!.size > 0) {
            /**
             * 此处添加详情View
             */
            var mView: View? = null
            // State "0" uses the normal card layout; every other state uses the fault layout.
            if (mMererInfoDetail.State == "0") {
                mView = LayoutInflater.from(context).inflate(R.layout.map_marker_right_detail, null)
            } else {
                mView = LayoutInflater.from(context).inflate(R.layout.map_detail_wrong_detail, null)
            }
            /**
             * 详情View添加相应内容
             */
            val nameText= mView!!.findViewById<TextView>(R.id.device_name_tv)
            val tv_userId= mView.findViewById<TextView>(R.id.tv_userid)
            val tv_model= mView.findViewById<TextView>(R.id.tv_model)
            val tv_params= mView.findViewById<TextView>(R.id.tv_params)
            val tv_date= mView.findViewById<TextView>(R.id.tv_collect_time)

            nameText.text = mMererInfoDetail.GPRSName
            tv_userId.text = mMererInfoDetail.MeterName
            tv_model.text = mMererInfoDetail.Spec
            tv_params.text = mMererInfoDetail.Param
            // A date and time separated by "T" is shown with a space between them instead.
            tv_date.text = mMererInfoDetail.CreateDate!!.replace("T"," ")

            val myformat = DecimalFormat("#,###.##")
            // Only state "0" shows readings. An empty reading leaves the layout's default text in
            // place.
            if (mMererInfoDetail.State == "0") {
                val tv_standard_tol= mView.findViewById<TextView>(R.id.tv_standard_acc)
                if (mMererInfoDetail.BTotal != "") {
                    tv_standard_tol.text = mMererInfoDetail.BTotal
                }
                val tv_standard_flow= mView.findViewById<TextView>(R.id.tv_standard_flow)
                if (mMererInfoDetail.BFlow != "") {
                    tv_standard_flow.text = mMererInfoDetail.BFlow
                }
                val tv_work_tol= mView.findViewById<TextView>(R.id.tv_work_acc)
                if (mMererInfoDetail.GTotal != "") {
                    tv_work_tol.text = mMererInfoDetail.GTotal
                }
                val tv_work_flow= mView.findViewById<TextView>(R.id.tv_work_flow)
                if (mMererInfoDetail.GFlow != "") {
                    tv_work_flow.text = mMererInfoDetail.GFlow
                }
                val tv_temperature= mView.findViewById<TextView>(R.id.tv_temperature)
                if (mMererInfoDetail.T != "") {
                    tv_temperature.text = mMererInfoDetail.T
                }
                val tv_pressure= mView.findViewById<TextView>(R.id.tv_pressure)
                if (mMererInfoDetail.Pa != "") {
                    tv_pressure.text = mMererInfoDetail.Pa
                }
                val tv_synthesis_type= mView.findViewById<TextView>(R.id.tv_total1_name)
                val tv_synthesis_value= mView.findViewById<TextView>(R.id.tv_total2_name)
                val tv_standard_gasvalue= mView.findViewById<TextView>(R.id.tv_total1)
                val tv_standard_methanevalue= mView.findViewById<TextView>(R.id.tv_total2)

                // Both IsCard and SailWay must be "1" for money figures to be shown. Every other
                // combination shows gas volumes under the same two views.
                if (mMererInfoDetail.IsCard == "1" && mMererInfoDetail.SailWay == "1") {
                    tv_synthesis_type.setVisibility(View.VISIBLE)
                    tv_synthesis_value.setVisibility(View.VISIBLE)
                    tv_synthesis_type.setText("剩余金额(元)")
                    tv_synthesis_value.setText("总购金额(元)")

                    val myformat2 = DecimalFormat("#,###.##")
                    if (mMererInfoDetail.RemainMoney != "") {
                        tv_standard_gasvalue.text = mMererInfoDetail.RemainMoney
                    }
                    if (mMererInfoDetail.TotalBuyMoney != "") {
                        tv_standard_methanevalue.text = mMererInfoDetail.TotalBuyMoney
                    }
                } else {
                    tv_synthesis_type.setVisibility(View.VISIBLE)
                    tv_synthesis_value.setVisibility(View.VISIBLE)
                    tv_synthesis_type.setText("剩余气量(m³)")
                    tv_synthesis_value.setText("总购气量(m³)")
                    if (mMererInfoDetail.RemainGas != "") {
                        tv_standard_gasvalue.text = mMererInfoDetail.RemainGas
                    }
                    if (mMererInfoDetail.TotalGas != "") {
                        tv_standard_methanevalue.text = mMererInfoDetail.TotalGas
                    }
                }
            } else if (mMererInfoDetail.State == "1") {
                val tv_wrong= mView.findViewById<TextView>(R.id.tv_wrong)
                tv_wrong.text = String.format("距今已%s未采集到数据,请及时检查相关设备", getTimeStr(mMererInfoDetail.OnlineMinutes!!))
            } else if (mMererInfoDetail.State == "2") {
               val tv_wrong= mView.findViewById<TextView>(R.id.tv_wrong)
                tv_wrong.text = mMererInfoDetail.Def_Str2
            }
            if (mMererInfoDetail.State == "0") {
                mView.setBackgroundResource(R.drawable.map_detail_background_small)
            } else {
                mView.setBackgroundResource(R.drawable.map_detail_red_background_small)
            }
            // The inflated card is never attached to a window; fromView turns it into the marker
            // image.
            val bitmapDescriptor = BitmapDescriptorFactory.fromView(mView)
            val extraInfo = Bundle()
            // The bundle marks this marker as a detail marker and carries no DATA_KEY, so
            // Bundle.getInt reads 0 for it in the marker click listener.
            extraInfo.putBoolean(MapActivity.IS_DETAIL_KEY, true)
            val latLng = LatLng(mMererInfoDetail.Latitude.toDouble(), mMererInfoDetail.Longtude.toDouble())
            val markerOptions = MarkerOptions().position(latLng).icon(bitmapDescriptor)
            mMarkerDetail = mBaiduMap!!.addOverlay(markerOptions)
            mMarkerDetail!!.extraInfo = extraInfo
        }
    }
    /**
     * Builds one marker per device: a small card with the meter name and BTotal, tinted by State.
     * It carries its list index under DATA_KEY and is flagged as not detail. Devices at (0, 0) get
     * no marker.
     */
    fun addMarker(info: MapEntity, index: Int) {
        val lng = info.Longtude.toDouble()
        val lati = info.Latitude.toDouble()
        if (lati == 0.0 && lng == 0.0) {
            return
        } else {
            var latLng = LatLng(lati, lng)
            val extraInfo = Bundle()
            extraInfo.putInt(MapActivity.DATA_KEY, index)
            extraInfo.putBoolean(MapActivity.IS_DETAIL_KEY, false)
            val viewGroup = LayoutInflater.from(context).inflate(R.layout.map_marker_view,null)
            val textView = viewGroup.findViewById<TextView>(R.id.icon_marker)
            val bflow = viewGroup.findViewById<TextView>(R.id.tv_bflow)

            if (info.State == "0") {
                viewGroup.setBackgroundResource(R.drawable.map_detail_background_small)
            } else {
                viewGroup.setBackgroundResource(R.drawable.map_detail_red_background_small)
            }
            val myformat = DecimalFormat("#,###.##")
            textView.text = info.MeterName
            if (info.BTotal != "") {
                bflow.text = info.BTotal
            }
            val bitmap = BitmapDescriptorFactory.fromView(viewGroup)
            val options = MarkerOptions().position(latLng).icon(bitmap)
            mBaiduMap!!.addOverlay(options).extraInfo = extraInfo
        }
    }

    /**
     * 将int整型数转化为几天几小时间几分钟
     */
    private fun getTimeStr(minStr: String): String {
        // Splits a minute count into days, hours and minutes. For example, 1565 gives day =
        // 1565/60/24 = 1, hours = 26 − 24 = 2 and minute = 1565 − 1440 − 120 = 5, which formats as
        // "1天2小时5分钟". Text that is not a number makes toInt throw.
        var time: String
        val totalMinutes = minStr.toInt()
        val day = totalMinutes / 60 / 24
        val hours = totalMinutes / 60 - day * 24
        val minute = totalMinutes - day * 60 * 24 - hours * 60

        time = String.format("%d天%d小时%d分钟", day, hours, minute)

        return time
    }

    private fun fillData(date: List<MapEntity>): List<MapEntity> {
        // Gives each entity the pinyin code list and first-letter initial for its collector,
        // meter, area and company names, writing them onto the entity itself. If an entity throws,
        // it is left out of the returned list, but the fields set before the throw stay on it.
        val mSortList = ArrayList<MapEntity>()
        for (mModel in date) {
            try {
                mModel.GPRSCNCode = PinyinUtil.getPinYinList(mModel.GPRSName)
                mModel.GPRSletter = addPinyinList(mModel.GPRSCNCode!!)
                mModel.MeterCNCode = PinyinUtil.getPinYinList(mModel.MeterName)
                mModel.Meterletter = addPinyinList(mModel.MeterCNCode!!)
                mModel.AreaCNCode = PinyinUtil.getPinYinList(mModel.AreaName)
                mModel.Arealetter = addPinyinList(mModel.AreaCNCode!!)
                mModel.OrgCNCode = PinyinUtil.getPinYinList(mModel.OrgName)
                mModel.OrgCnletter = addPinyinList(mModel.OrgCNCode!!)

                mSortList.add(mModel)
            } catch (e: Exception) {
            }

        }
        return mSortList
    }

    private fun addPinyinList(item: List<String>): String {

        val result: String
        // Returns the upper-cased first letter of the first pinyin item when it is A to Z, and "#"
        // otherwise or for an empty list. For example, ["zhang", "san"] gives "Z". An empty first
        // item makes substring throw.
        if (item != null && !item.isEmpty()) {

            val pinyin = item[0].substring(0, 1).toUpperCase()
            // 正则表达式，判断首字母是否是英文字母
            result = if (pinyin.matches("[A-Z]".toRegex())) {
                pinyin.toUpperCase()
            } else {
                "#"
            }
        } else {
            result = "#"
        }
        return result
    }

    // 按名字搜索
    fun searchCity(keyword: String, p:List<MapEntity>): List<MapEntity> {
        // Filters p by the field chosen in tv_select_type, matching either the name or the string
        // form of its pinyin list. Pattern.quote makes the keyword literal, case-insensitive text.
        // mRightresult gets every match, while the returned list is cut to one entry per company
        // or area name.
        mRightresult = ArrayList<MapEntity>()
        val models = ArrayList<MapEntity>()
        val pattern = Pattern.compile(Pattern.quote(keyword), Pattern.CASE_INSENSITIVE)
        // "采集仪" searches GPRSName, "流量计" searches MeterName, "公司" searches OrgName, and any other
        // label searches AreaName.
        if (requireView().findViewById<TextView>(R.id.tv_select_type).getText() == "采集仪") {
            for (i in p.indices) {
                if (pattern.matcher(p[i].GPRSName).find()) {
                    models.add(p[i])
                    mRightresult!!.add(p[i])
                } else if (pattern.matcher("" + p[i].GPRSCNCode).find()) {
                    models.add(p[i])
                    mRightresult!!.add(p[i])
                }
            }
        } else if (requireView().findViewById<TextView>(R.id.tv_select_type).getText() == "流量计") {
            for (i in p.indices) {
                if (pattern.matcher(p[i].MeterName).find()) {
                    models.add(p[i])
                    mRightresult!!.add(p[i])
                } else if (pattern.matcher("" + p[i].MeterCNCode).find()) {
                    models.add(p[i])
                    mRightresult!!.add(p[i])
                }
            }
        } else if (requireView().findViewById<TextView>(R.id.tv_select_type).getText() == "公司") {
            for (i in p.indices) {
                if (pattern.matcher(p[i].OrgName).find()) {
                    models.add(p[i])
                    mRightresult!!.add(p[i])
                } else if (pattern.matcher("" + p[i].OrgCNCode).find()) {
                    models.add(p[i])
                    mRightresult!!.add(p[i])
                }
            }
            // Keeps the first entity for each company name. After a removal, i-- and then i++
            // recheck the same index, which now holds the next element. For example, orgs A, A, B
            // give two rows, while mRightresult still holds all three devices for the map.
            var i = 0
            while (i < models.size) {
                for (j in 0 until i) {
                    if (models[i].OrgName == models[j].OrgName) {
                        models.remove(models[i])
                        i--
                        break
                    }
                }
                i++
            }
        } else {
            for (i in p.indices) {
                if (pattern.matcher(p[i].AreaName).find()) {
                    models.add(p[i])
                    mRightresult!!.add(p[i])
                } else if (pattern.matcher("" + p[i].AreaCNCode).find()) {
                    models.add(p[i])
                    mRightresult!!.add(p[i])
                }
            }
            // The same first-occurrence pass as for companies, keyed on AreaName.
            var i = 0
            while (i < models.size) {
                for (j in 0 until i) {
                    if (models[i].AreaName == models[j].AreaName) {
                        models.remove(models[i])
                        i--
                        break
                    }
                }
                i++
            }
        }
        return models
    }

    //按名字搜索
    fun search(keyword: String, p:List<MapEntity>): List<MapEntity> {
        // A meter-name-only match by name or pinyin string. Unlike searchCity, it does not touch
        // mRightresult.
        val models = ArrayList<MapEntity>()
        val pattern = Pattern.compile(Pattern.quote(keyword), Pattern.CASE_INSENSITIVE)
        for (i in p.indices) {
            if (pattern.matcher(p[i].MeterName).find()) {
                models.add(p[i])
            } else if (pattern.matcher("" + p[i].MeterCNCode).find()) {
                models.add(p[i])
            }
        }
        return models
    }

    fun loadaddMarker() {
        // Redraws only the current matches as cluster items. With no matches it returns early, and
        // the map keeps whatever it showed before.
        if (mRightresult!!.size > 0) {
            mBaiduMap!!.clear()
            var lists: ArrayList<MyItem> = ArrayList<MyItem>()
            mClusterManager!!.clearItems()
            for (mModel in mRightresult!!) {
                val lng = mModel.Longtude.toDouble()
                val lat = mModel.Latitude.toDouble()
                if (lat == 0.0 && lng == 0.0) {
                    continue
                } else {
                    val latLng = LatLng(lat, lng)
                    lists.add(MyItem(latLng, mModel))
                }
            }
            mClusterManager!!.addItems(lists)
            mClusterManager!!.cluster()
        }
    }
    private fun initCluster() {
        // The cluster manager listens to map status changes, so zooming re-clusters the items. It
        // also receives marker clicks and passes them on as cluster or single-item clicks.
        mClusterManager = ClusterManager(context,mBaiduMap)
        mBaiduMap!!.setOnMapStatusChangeListener(mClusterManager)
        mBaiduMap!!.setOnMarkerClickListener(mClusterManager)

        mClusterManager!!.setOnClusterClickListener(object :
            ClusterManager.OnClusterClickListener<MyItem> {
            // A cluster click slides in rl_mark with the dialog_left animation. The list shows
            // every device in the cluster, labelled by the current field choice.
            override fun onClusterClick(cluster: Cluster<MyItem>?): Boolean {
                var mCusterList: MutableList<MapEntity> = ArrayList<MapEntity>()
                val items: Collection<MyItem> = cluster!!.items
                for (item in items) {
                    mCusterList.add(item.info)
                }
                requireView().findViewById<LinearLayout>(R.id.rl_mark).setVisibility(View.VISIBLE)
                val animation = AnimationUtils.loadAnimation(context,R.anim.dialog_left)
                requireView().findViewById<LinearLayout>(R.id.rl_mark).startAnimation(animation)
                requireView().findViewById<LinearLayout>(R.id.rl_mark).setPadding(0, 0, 0, 0)
                mMarkAdapter!!.changeData(mCusterList,requireView().findViewById<TextView>(R.id.tv_select_type).getText().toString())
                return false
            }
        })
        mClusterManager!!.setOnClusterItemClickListener(object : ClusterManager.OnClusterItemClickListener<MyItem> {
            // A click on a single device opens its detail card through queryMeterInfo.
            override fun onClusterItemClick(item: MyItem?): Boolean {
                queryMeterInfo(item!!.info)
                return false
            }

        })
    }
    /**
     * Bundle key names. The marker bundles in this class read and write the keys defined on
     * MapActivity.
     */
    companion object{
        val DATA_KEY = "DATA_KEY"
        val IS_DETAIL_KEY = "IS_DETAIL_KEY"
    }
}
