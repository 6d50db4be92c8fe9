/*
 * Builds the home screen and fills it from one page-menu request. On view creation it sets up two
 * four-column grids, a vertical list, a looping banner and a swipe-to-refresh layout. It then
 * sends a userId, a timestamp and a MAC built from the stored login. The response text is cut into
 * tag-delimited sections and parsed into the top table, the bottom tabs, the search entries and
 * the banner list. The UI callback splits the top table between the grids, switches options on
 * RechangeFragment and LogFragment, and fills the list and the banner. A refresh clears the held
 * lists, the adapters and the image caches, then requests again.
 */
package com.jallarix.fragment

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Handler
import android.provider.Settings
import android.support.v4.app.ActivityCompat
import android.support.v4.app.Fragment
import android.support.v4.widget.NestedScrollView
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.telephony.TelephonyManager
import android.util.Log
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.jallarix.Activity.HomeLineSearchActivity
import com.jallarix.Activity.InformationActivity
import com.jallarix.Activity.MyAccountInfoActivity
import com.jallarix.Activity.SelectionWebviewActivity
import com.jallarix.CnmApplication
import com.jallarix.Contant.WebContant
import com.jallarix.Interface.RequestCallback
import com.jallarix.MainActivity
import com.jallarix.R
import com.jallarix.adapter.BaseAdapter
import com.jallarix.adapter.HomeBottomAdapter
import com.jallarix.adapter.HomeTopAdapter
import com.jallarix.adapter.HomeTopAdapter2
import com.jallarix.entity.BannerEntity
import com.jallarix.entity.HomeBottonEntity
import com.jallarix.entity.HomeLineSearchEntity
import com.jallarix.entity.TableEntity
import com.jallarix.entity.UserInfoMapEntity
import com.jallarix.util.AppConfig
import com.jallarix.util.JNITest
import com.jallarix.util.JumpUtil
import com.jallarix.util.LoopViewPagerLayout
import com.jallarix.util.TimeUtil
import com.jallarix.util.Utils
import com.jallarix.webutil.JsonParserList
import com.jallarix.webutil.OkHttpUtils
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.core.ImagePipelineFactory
import com.github.why168.listener.OnBannerItemClickListener
import com.github.why168.listener.OnLoadImageViewListener
import com.github.why168.modle.BannerInfo
import com.tuacy.fuzzysearchlibrary.PinyinUtil

import java.io.IOException
import java.io.Serializable
import java.util.ArrayList
import java.util.HashMap

import okhttp3.Call

class HomeFragment : Fragment() {

    /**
     * Read from the login SharedPreferences in onViewCreated before the first request, with an
     * empty default when the key is absent; sent as userId and used to compute dataMac.
     */
    var mUserId: String = ""
    var mBannerList: List<BannerEntity>? = null
    var mShare: SharedPreferences? = null
    var mJsonParserList = JsonParserList()
    /**
     * Whole top table from the last response that contained <topTabs>; onUiTread splits its
     * entries between mSubTopList and mSubTopList2, and a refresh clears its Table.
     */
    var mTopList: TableEntity? = null
    /**
     * Reused across responses: cleared and refilled with the first four top entries, then passed
     * to mTopAdapter, so its items are this object.
     */
    val mSubTopList = TableEntity()
    /**
     * Holds the top entries from index 4 to the end for mTopAdapter2; cleared and refilled only
     * when the top table has more than four entries.
     */
    val mSubTopList2 = TableEntity()
    /**
     * Bottom tabs from <secondTabs>; list0 feeds the bottom list and decides the options shown on
     * RechangeFragment and LogFragment.
     */
    var mBottonList: HomeBottonEntity? = null
    var mTopAdapter: HomeTopAdapter? = null
    var mTopAdapter2: HomeTopAdapter2? = null
    var mHomeBottomAdapter: HomeBottomAdapter? = null
    var mInfoEntity: UserInfoMapEntity? = null
    /**
     * Built once by initBannerInfo; while it is non-null, later banner lists are ignored.
     */
    var infos: ArrayList<BannerInfo<*>>? = null
    var pagelayout: LoopViewPagerLayout? = null
    /**
     * Starts as an empty ArrayList and is replaced by the ArrayList from fillData, so the
     * Serializable cast in the search click holds in both cases.
     */
    var mHomeLineSearchEntity: List<HomeLineSearchEntity> = ArrayList()
    /**
     * Scroll target in pixels for setscroolwidth; 0 means it is not yet computed, and it is then
     * cached from Utils.dp2px for 300dp.
     */
    var height: Int = 0

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.home_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Publishes this instance in the companion so other classes can reach it; onDestroyView
        // clears it.
        insert = this
        /*recycleview*/
        requireView().findViewById<RecyclerView>(R.id.recycleview_bottom).isNestedScrollingEnabled =
                false
        pagelayout = view.findViewById(R.id.pagelayout) as LoopViewPagerLayout
        pagelayout!!.initializeData(activity)
        // Banner pages advance every 5000 ms once initBannerInfo calls startLoop.
        pagelayout!!.loop_ms = 5000

        // Created with null data; rows arrive only through change() in onUiTread.
        mTopAdapter = HomeTopAdapter(activity, null)
        requireView().findViewById<RecyclerView>(R.id.recycleview_top).layoutManager =
                GridLayoutManager(activity, 4)
        requireView().findViewById<RecyclerView>(R.id.recycleview_top).adapter = this@HomeFragment.mTopAdapter
        // items is what change() last received, mSubTopList, so position indexes the first four
        // top entries, and that entry's Index[0] is the target handed to JumpUtil.
        mTopAdapter!!.setOnItemClickListener(object : BaseAdapter.OnItemClickListener {
            override fun onItemClick(view: View, position: Int) {
                val mBottomtentity = mTopAdapter!!.items
                /*跳转*/
                JumpUtil().startmyActivity(
                        activity!!,
                        mBottomtentity.Table[position].Index[0]
                )
            }
        })
        val application = CnmApplication.application
        JNITest.getMacByAppKey("2111010.0006868583022435461", "190925152218", application!!.getuserKey())

        mTopAdapter2 = HomeTopAdapter2(activity, null)
        requireView().findViewById<RecyclerView>(R.id.recycleview_top2).layoutManager =
                GridLayoutManager(activity, 4)
        requireView().findViewById<RecyclerView>(R.id.recycleview_top2).adapter =
                this@HomeFragment.mTopAdapter2
        // Positions here index mSubTopList2, so position 0 is entry 4 of the full top table; with
        // 7 entries, position 2 opens entry 6.
        mTopAdapter2!!.setOnItemClickListener(object : BaseAdapter.OnItemClickListener {
            override fun onItemClick(view: View, position: Int) {
                val mBottomtentity = mTopAdapter2!!.items
                /*跳转*/
                JumpUtil().startmyActivity(
                        activity!!,
                        mBottomtentity.Table[position].Index[0]
                )
            }
        })


        /*底部*/
        mHomeBottomAdapter = HomeBottomAdapter(context as Activity, null)
        // The bottom list stacks one row per bottom tab vertically.
        val layoutManager = LinearLayoutManager(activity)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        requireView().findViewById<RecyclerView>(R.id.recycleview_bottom).layoutManager =
                layoutManager
        requireView().findViewById<RecyclerView>(R.id.recycleview_bottom).adapter =
                mHomeBottomAdapter


        // Preferences are read before getdate because the request sends mUserId and a MAC computed
        // from it.
        mShare = activity!!.getSharedPreferences(
                AppConfig.SHARE_LOGIN_TAG,
                Context.MODE_PRIVATE
        )
        mUserId = mShare!!.getString(AppConfig.SHARE_USERID, "")

        // The refresh layout is set up before getdate switches it to refreshing, and getdate needs
        // the mUserId read just above.
        initswiperefreshlayout()
        getdate()
        setLinstener()

        // Called last; without READ_PHONE_STATE it only starts the permission request, and
        // onRequestPermissionsResult calls it again once that is granted.
        getDeviceId(activity as Context)
    }


    /**
     * Request code passed by getDeviceId and matched in onRequestPermissionsResult.
     */
    var REQUEST_READ_PHONE_STATE = 1
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if (requestCode == REQUEST_READ_PHONE_STATE) {
            // An empty grantResults, as when the request is interrupted, also falls into the
            // denial toast.
            if (grantResults.size > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                getDeviceId(activity as Context)
            } else {
                Toast.makeText(activity, "权限已被用户拒绝", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Always returns "". The id is handed to CnmApplication.deviceId instead. While permission
     * is missing, "" is stored and the permission request is made. With permission, the telephony
     * id is used, and ANDROID_ID when that id is null.
     */
    fun getDeviceId(context: Context): String {
        var deviceId = ""
        val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        if (tm != null) {
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                // No id is read on this pass, so deviceId keeps its initial value and that value
                // is still logged and stored below.
                requestPermissions(arrayOf(Manifest.permission.READ_PHONE_STATE), REQUEST_READ_PHONE_STATE)
            } else if (tm.deviceId != null) {
                deviceId = tm.getDeviceId()
            } else {
                deviceId = Settings.Secure.getString(context.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID)
            }
            Log.d("deviceId--->", deviceId)
            val application = CnmApplication.application
            // Overwritten on every call, so the call made after the grant replaces the value
            // stored while permission was missing.
            application!!.deviceId = deviceId
        }
        return ""
    }

    private fun setLinstener() {
        // Opens the account screen with mType set to "2".
        requireView().findViewById<ImageView>(R.id.iv_my_accountinfo).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val intent = Intent(activity, MyAccountInfoActivity::class.java)
                intent.putExtra("mType", "2")
                startActivity(intent)
            }
        })
        requireView().findViewById<ImageView>(R.id.iv_information).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val intent = Intent(activity, InformationActivity::class.java)
                startActivity(intent)
            }
        })
        /*搜索*/
        requireView().findViewById<TextView>(R.id.tv_text).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val intent = Intent(activity, HomeLineSearchActivity::class.java)
                // Passes the current search list; before the first response with <secondTabs>
                // arrives, this is the initial empty list.
                intent.putExtra(HomeLineSearchActivity.HomeLineSearch, mHomeLineSearchEntity as Serializable)
                startActivity(intent)
            }
        })
    }

    private fun initswiperefreshlayout() {
        // The spinner cycles through these four colours while refreshing.
        requireView().findViewById<SwipeRefreshLayout>(R.id.swiperefreshlayout)
                .setColorSchemeResources(
                        android.R.color.holo_blue_light,
                        android.R.color.holo_red_light,
                        android.R.color.holo_orange_light,
                        android.R.color.holo_green_light
                )

        // The progress circle starts at offset 0 and ends 24dp down, converted to pixels and
        // truncated; at a density of 2.75 that is 66 px.
        requireView().findViewById<SwipeRefreshLayout>(R.id.swiperefreshlayout).setProgressViewOffset(
                false,
                0,
                TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        24f,
                        resources.displayMetrics
                ).toInt()
        )

        requireView().findViewById<SwipeRefreshLayout>(R.id.swiperefreshlayout)
                .setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {

                    override fun onRefresh() {
                        // Posted so that the clearing and the new request run after this refresh
                        // callback returns.
                        Handler().post {
                            // Empties the shared table, the first sub list and both grid adapters;
                            // mSubTopList2 is cleared when onUiTread next refills it.
                            if (this@HomeFragment.mTopList != null) {
                                this@HomeFragment.mTopList!!.Table.clear()
                                this@HomeFragment.mSubTopList.Table.clear()
                                this@HomeFragment.mTopAdapter!!.removeItem()
                                this@HomeFragment.mTopAdapter2!!.removeItem()
                            }
                            if (this@HomeFragment.mBottonList != null) {
                                this@HomeFragment.mBottonList!!.list0.clear()
                                this@HomeFragment.mHomeBottomAdapter!!.removeItem()
                            }
                            // Fresco's memory and disk caches are dropped, so banner and icon
                            // images are loaded again instead of coming from the cache.
                            val imagePipeline = ImagePipelineFactory.getInstance().getImagePipeline()
                            imagePipeline.clearMemoryCaches()
                            imagePipeline.clearDiskCaches()
                            imagePipeline.clearCaches()
                            getdate()
                        }
                    }
                })
    }

    //  滚动置底
    fun setscroolwidth() {
        // Any exception is swallowed and the scroll is skipped, including the
        // IllegalStateException from requireView once the view is gone.
        try {
            //  滚动置底
            if (height == 0) {
                height = Utils.dp2px(activity as Context, 300f)
            }
            // Jumps to the bottom, then to y = height; NestedScrollView clamps scrollTo to its
            // scroll range, so a short page stays at its bottom.
            requireView().findViewById<NestedScrollView>(R.id.ly_all).fullScroll(View.FOCUS_DOWN)
            requireView().findViewById<NestedScrollView>(R.id.ly_all).scrollTo(0, height)

        } catch (e: Exception) {
        }
    }


    /*获取轮播图*/
    fun getdate() {
        // Shows MainActivity's lv_all until the UI callback or onFailure hides it;
        // MainActivity.insert must already be set.
        MainActivity.insert.lv_all.visibility = View.VISIBLE

        requireView().findViewById<SwipeRefreshLayout>(R.id.swiperefreshlayout).isRefreshing = true
        // The same timestamp goes into dataTime and into the MAC, so both must come from this
        // single call.
        val time = TimeUtil.getTime2()
        val params = HashMap<String, String>()
        params["userId"] = mUserId
        params["dataTime"] = time
        val application = CnmApplication.application
        // The MAC is computed from the user id, this timestamp and the application's user key.
        val mac = JNITest.getMacByAppKey(mUserId, time, application!!.getuserKey())
        params["dataMac"] = mac

        // The callback splits the work: onTread only parses the response into fields, and
        // onUiTread reads those fields to update the views.
        OkHttpUtils.request(context, WebContant.PAGE_MENU, WebContant.SelectFristPageMenu, params,
                object : RequestCallback {
                    override fun onFailure(call: Call, e: IOException) {
                        // Stops the spinner, shows the second grid, and hides both the scroll
                        // content and lv_all; fields parsed from earlier responses are left as
                        // they were.
                        this@HomeFragment.requireView().findViewById<SwipeRefreshLayout>(R.id.swiperefreshlayout).isRefreshing = false
                        setVisibility()
                        requireView().findViewById<NestedScrollView>(R.id.ly_all).visibility = View.GONE
                        MainActivity.insert.lv_all.visibility = View.GONE
                    }

                    override fun onTread(responseStr: String) {
                        //  主页
                        if (responseStr.contains("<topTabs>")) {
                            // The start skips the 9 characters of "<topTabs>"; for
                            // "<topTabs>[x]</topTabs>" the start is 9 and the end is 12, which
                            // gives "[x]".
                            val topList = responseStr.substring(
                                    responseStr.lastIndexOf("<topTabs>") + 9,
                                    responseStr.indexOf("</topTabs>")
                            )
                            mTopList = mJsonParserList.GetGson(topList)
                        }
                        //   下部
                        if (responseStr.contains("<secondTabs>")) {
                            // 12 is the length of "<secondTabs>"; the section ends at the first
                            // "</secondTabs>".
                            val list = responseStr.substring(
                                    responseStr.lastIndexOf("<secondTabs>") + 12,
                                    responseStr.indexOf("</secondTabs>")
                            )
                            mBottonList = mJsonParserList.BottonGetGson(list)
                            /*搜索界面*/
                            mHomeLineSearchEntity = fillData(mJsonParserList.getHomeLineSearch())
                        }
                        //  轮播图
                        if (responseStr.contains("<imageList>")) {
                            // 11 is the length of "<imageList>".
                            val BannerImage = responseStr.substring(
                                    responseStr.lastIndexOf("<imageList>") + 11,
                                    responseStr.indexOf("</imageList>")
                            )
                            mBannerList = mJsonParserList.BannerImage(BannerImage)
                        }
                    }

                    override fun onUiTread(responseStr: String) {
                        // With more than four top entries, for example 7, indices 0 to 3 go to the
                        // first grid and 4 to 6 go to the second, which is also made visible; with
                        // four or fewer, neither adapter gets new data.
                        if (this@HomeFragment.mTopList != null) {
                            if (this@HomeFragment.mTopList!!.Table.size > 4) {
                                this@HomeFragment.mSubTopList.Table.clear()
                                // addAll copies the elements, so clearing mTopList.Table on
                                // refresh does not empty the sub lists the adapters hold.
                                this@HomeFragment.mSubTopList.Table.addAll(
                                        this@HomeFragment.mTopList!!.Table.subList(
                                                0,
                                                4
                                        )
                                )
                                this@HomeFragment.mTopAdapter!!.change(mSubTopList)
                            }
                            if (this@HomeFragment.mTopList!!.Table.size > 4) {
                                this@HomeFragment.setVisibility()
                                this@HomeFragment.mSubTopList2.Table.clear()
                                this@HomeFragment.mSubTopList2.Table.addAll(
                                        this@HomeFragment.mTopList!!.Table.subList(
                                                4,
                                                this@HomeFragment.mTopList!!.Table.size
                                        )
                                )
                                this@HomeFragment.mTopAdapter2!!.change(mSubTopList2)
                            }
                        }
                        // Skipped while mBottonList has not been parsed. Under tab "500000", all
                        // options are hidden first, then each exactly matching label is shown
                        // again. An empty index shows them all through setVisable.
                        if (RechangeFragment.insert != null && this@HomeFragment.mBottonList != null) {
                            if (this@HomeFragment.mBottonList!!.list0.size != 0) {
                                for (k in this@HomeFragment.mBottonList!!.list0.indices) {
                                    if (this@HomeFragment.mBottonList!!.list0[k].tabID.equals("500000")) {
                                        if (this@HomeFragment.mBottonList!!.list0[k].Index.size != 0) {
                                            RechangeFragment.insert!!.setunVisable()
                                            for (l in this@HomeFragment.mBottonList!!.list0[k].Index.indices) {
                                                if (this@HomeFragment.mBottonList!!.list0[k].Index[l] != null && this@HomeFragment.mBottonList!!.list0[k].Index[l].equals(
                                                                "IC卡充值"
                                                        )
                                                ) {
                                                    RechangeFragment.insert!!.setICVisable()
                                                }
                                                if (this@HomeFragment.mBottonList!!.list0[k].Index[l] != null && this@HomeFragment.mBottonList!!.list0[k].Index[l].equals(
                                                                "远传充值"
                                                        )
                                                ) {
                                                    RechangeFragment.insert!!.setremoteVisable()
                                                }
                                                if (this@HomeFragment.mBottonList!!.list0[k].Index[l] != null && this@HomeFragment.mBottonList!!.list0[k].Index[l].equals(
                                                                "缴费"
                                                        )
                                                ) {
                                                    RechangeFragment.insert!!.setrechargeVisable()
                                                }
                                            }
                                        } else {
                                            RechangeFragment.insert!!.setVisable()
                                        }
                                    }
                                }
                            }
                        }
                        // Under tab "700000", a non-empty Index makes the log view visible,
                        // because setvisable runs before the loop whether or not "700100" is
                        // listed; an empty Index hides it.
                        if (LogFragment.insert != null && this@HomeFragment.mBottonList != null) {
                            if (this@HomeFragment.mBottonList!!.list0.size != 0) {
                                for (k in this@HomeFragment.mBottonList!!.list0.indices) {
                                    if (this@HomeFragment.mBottonList!!.list0[k].tabID.equals("700000")) {
                                        if (this@HomeFragment.mBottonList!!.list0[k].Index.size != 0) {
                                            LogFragment.insert!!.setvisable()
                                            for (l in this@HomeFragment.mBottonList!!.list0[k].Index.indices) {
                                                if (this@HomeFragment.mBottonList!!.list0[k].Index[l].equals("700100")) {
                                                    LogFragment.insert!!.setvisable()
                                                }
                                            }
                                        } else {
                                            LogFragment.insert!!.setunvisable()
                                        }
                                    }
                                }
                            }
                        }
                        // Child views are removed before the adapter gets the new tabs.
                        if (this@HomeFragment.mBottonList != null) {
                            requireView().findViewById<RecyclerView>(R.id.recycleview_bottom).visibility =
                                    View.VISIBLE
                            requireView().findViewById<RecyclerView>(R.id.recycleview_bottom).removeAllViews()
                            this@HomeFragment.mHomeBottomAdapter!!.change(mBottonList)
                        }
                        // After its first successful build, initBannerInfo returns early, so later
                        // banner lists leave the carousel unchanged.
                        if (mBannerList != null) {
                            this@HomeFragment.initBannerInfo(this@HomeFragment.mBannerList!!)
                        }
                        // On success the loading view is hidden and the content is shown only
                        // after every section has been applied.
                        MainActivity.insert.lv_all.visibility = View.GONE
                        requireView().findViewById<NestedScrollView>(R.id.ly_all).visibility = View.VISIBLE
                        this@HomeFragment.requireView().findViewById<SwipeRefreshLayout>(R.id.swiperefreshlayout).isRefreshing = false
                    }
                })
    }

    fun initBannerInfo(list: List<BannerEntity>) {
        // An empty list returns before infos is set, so a later non-empty list can still build the
        // banner.
        if (list.size == 0) {
            return
        }
        if (infos != null) {
            return
        }
        infos = ArrayList()
        // Each BannerInfo carries the image url and the typegroup value of its entry.
        for (bannerEntity in list) {
            infos!!.add(BannerInfo(bannerEntity.url, bannerEntity.typegroup))
        }
        pagelayout!!.setOnLoadImageViewListener(object : OnLoadImageViewListener {
            override fun onLoadImageView(view: ImageView, url: Any) {
                // Loads images only into SimpleDraweeViews, which createImageView below always
                // supplies.
                if (view is SimpleDraweeView) {
                    view.setImageURI(url as String)
                }
            }

            override fun createImageView(context: Context): ImageView {
                val simpleDraweeView = SimpleDraweeView(context)
                // FIT_XY stretches each image to fill the page without keeping its aspect ratio.
                simpleDraweeView.scaleType = ImageView.ScaleType.FIT_XY
                return simpleDraweeView
            }
        })
        pagelayout!!.setOnBannerItemClickListener(object : OnBannerItemClickListener {
            // i indexes the list captured at the first build; a non-null, non-empty typegroup is
            // opened as the url in SelectionWebviewActivity, and other entries do nothing.
            override fun onBannerClick(i: Int, bannerInfos: ArrayList<BannerInfo<Any>>) {
                if (list[i].typegroup != null
                        && list[i].typegroup != ""
                ) {
                    val intent = Intent(activity, SelectionWebviewActivity::class.java)
                    intent.putExtra("url", list[i].typegroup)
                    startActivity(intent)
                }
            }
        })
        pagelayout!!.loopData = infos
        pagelayout!!.startLoop()
    }


    /**
     * Changes the entries in place. The returned list holds the same objects with TabNameCoDe
     * filled from the pinyin of TabName.
     */
    private fun fillData(date: List<HomeLineSearchEntity>): List<HomeLineSearchEntity> {
        val Simplelist = ArrayList<HomeLineSearchEntity>()
        for (m in date) {
            // The pinyin list's string form is stored in TabNameCoDe, which the search screen
            // receives with each entry.
            m.TabNameCoDe = PinyinUtil.getPinYinList(m.TabName).toString() + ""
            Simplelist.add(m)
        }
        return Simplelist
    }


    fun setVisibility() {
        // Only GONE is switched to VISIBLE; INVISIBLE is left as it is.
        if (requireView().findViewById<RecyclerView>(R.id.recycleview_top2).visibility == View.GONE) {
            requireView().findViewById<RecyclerView>(R.id.recycleview_top2).visibility = View.VISIBLE
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The identity check keeps an older instance's destroy from clearing a newer instance's
        // registration.
        if (insert === this) {
            insert = null
        }
    }

    companion object {
        /**
         * Set in onViewCreated and cleared in onDestroyView.
         */
        var insert: HomeFragment? = null
    }
}
