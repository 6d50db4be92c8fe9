/*
 * Shows the user's messages in an expandable RecyclerView and reloads them on pull-to-refresh.
 * onCreate builds the adapter in initView before the first requestData, because the response
 * callbacks dereference mExpandableAdapter with !!. requestData sends the user id, a timestamp and
 * a MAC computed from both plus the user key. Its callbacks parse the reply into mdateList, push
 * that into the adapter and stop the refresh spinner. A refresh empties the adapter first, so old
 * rows disappear while the new request runs.
 */
package com.jallarix.Activity

import android.os.Bundle
import android.os.Handler
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.RelativeLayout
import com.jallarix.BaseActivity
import com.jallarix.CnmApplication
import com.jallarix.Contant.WebContant
import com.jallarix.Interface.RequestCallback
import com.jallarix.R
import com.jallarix.adapter.ExpandableAdapter
import com.jallarix.entity.MessageInfoBean
import com.jallarix.util.JNITest
import com.jallarix.util.TimeUtil
import com.jallarix.util.Utils
import com.jallarix.webutil.JsonParserList
import com.jallarix.webutil.OkHttpUtils
import okhttp3.Call
import java.io.IOException

class InformationActivity : BaseActivity() {

    private var mLinearLayoutManager: LinearLayoutManager? = null
    private var mExpandableAdapter: ExpandableAdapter? = null
    private var mSpacingInPixels: Int = 0
    private var mRecyclerView: RecyclerView? = null
    /**
     * Shared between onTread, which fills it from the response, and onUiTread, which shows it; a
     * response without a jsonList tag leaves the previous list in place.
     */
    var mdateList: List<MessageInfoBean> = ArrayList()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentViewHead2(R.layout.recycleview_main, "消息中心")
        initView()
        requestData()
        findViewById<SwipeRefreshLayout>(R.id.swiperefreshlayout)
                .setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener { // 当下拉刷新的时候，动画结束后回调这里，加载数据
                    override fun onRefresh() {
                        // Handler() binds to the current thread's looper and posts the
                        // clear-and-reload as a separate message rather than running it inside the
                        // listener call.
                        Handler().post(object : Runnable {
                            override fun run() {
                                if (mExpandableAdapter != null) {
                                    mExpandableAdapter!!.removeoll()
                                }
                                requestData()
                            }
                        })
                    }
                })

    }

    fun requestData() {
        var time2 = TimeUtil.getTime2()
        findViewById<SwipeRefreshLayout>(R.id.swiperefreshlayout).setRefreshing(true)// 设置显示加载动画
        var map: MutableMap<String, String> = HashMap();
        map.put("userId", mUserId)
        map.put("dataTime", time2)//时间
        // The MAC is computed from the same time2 sent as dataTime, so both values must come from
        // the single getTime2 call above.
        var dataMac = JNITest.getMacByAppKey(mUserId, time2, CnmApplication.application!!.getuserKey())
        map.put("dataMac", dataMac)
        OkHttpUtils.request(this, WebContant.WSC_Other, WebContant.GetMessageInfo, map, object : RequestCallback {
            override fun onFailure(call: Call, e: IOException) {
                findViewById<SwipeRefreshLayout>(R.id.swiperefreshlayout).setRefreshing(false)
            }

            override fun onTread(responseStr: String) {
                if (responseStr.contains("<jsonList>")) {

                    // The offset 10 is the length of "<jsonList>", so
                    // "<r><jsonList>[..]</jsonList></r>" yields "[..]"; the start follows the last
                    // opening tag and the end is the first closing tag.
                    var json = responseStr.substring(responseStr.lastIndexOf("<jsonList>") + 10, responseStr.indexOf("</jsonList>"))
                    mdateList = JsonParserList().getMessageInfo(json)
                }
            }

            override fun onUiTread(responseStr: String) {
                mExpandableAdapter!!.setDatas(mdateList)
                findViewById<SwipeRefreshLayout>(R.id.swiperefreshlayout).setRefreshing(false)
                // Zero items shows a toast and the no-data layout; any rows hide that layout
                // again, for example after a later refresh returns data.
                if (mExpandableAdapter!!.getItemCount() == 0) {
                    Utils.showToast(this@InformationActivity, "暂无数据")
                    findViewById<RelativeLayout>(R.id.rl_nodata).setVisibility(View.VISIBLE)
                } else {
                    findViewById<RelativeLayout>(R.id.rl_nodata).setVisibility(View.GONE)
                }

            }
        })
    }

    private fun initData() {
        var list: MutableList<String> = ArrayList()
        list.add("啦啦啦啦啦啦....");
        list.add("啦啦啦啦啦啦");
        list.add("啦啦啦啦啦啦....");
        list.add("啦啦啦啦啦啦....");
        list.add("啦啦啦啦啦啦....");
        list.add("啦啦啦啦啦啦....");
        list.add("啦啦啦啦啦啦");
        list.add("啦啦啦啦啦啦....");
        list.add("啦啦啦啦啦啦....");
        list.add("啦啦啦啦啦啦....");
        list.add("啦啦啦啦啦啦....");

        mExpandableAdapter = ExpandableAdapter(this);
    }

    private fun initView() {
        mExpandableAdapter = ExpandableAdapter(this);
        mLinearLayoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rv_view).setLayoutManager(mLinearLayoutManager)
        findViewById<RecyclerView>(R.id.rv_view).setAdapter(mExpandableAdapter);

        mExpandableAdapter!!.notifyDataSetChanged()
    }

}
