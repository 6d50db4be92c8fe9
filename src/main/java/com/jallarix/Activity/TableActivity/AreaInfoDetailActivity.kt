/*
 * Shows a three-column table of areas (code, name and person in charge) loaded from a web service,
 * and opens a detail screen when a row is tapped. onCreate reads the user type from the launching
 * intent, builds the adapter, adds the column headers and starts requestData. requestData posts
 * the user id, a timestamp and a MAC derived from them. The callback first parses the response
 * into mResultData in onTread; onUiTread then appends those rows to the adapter, stops the refresh
 * spinner and shows the no-data layout when the list is empty.
 */
package com.jallarix.Activity.TableActivity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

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

class AreaInfoDetailActivity : BaseTableActivity<AreaFilterEntity>() {
    lateinit var mAreaCode: String

    class ViewHolder : RecyclerView.ViewHolder {
        var areacodeTv: TextView
        var areaNameTv: TextView
        var personTv: TextView

        /**
         * The item view is non-null asserted and cast to LinearLayout, so the row layout's root
         * must be a LinearLayout.
         */
        constructor(itemView: View?) : super(itemView!!) {
            val ll = itemView as LinearLayout
            areacodeTv = ll.findViewById<TextView>(R.id.filed_tv)
            areaNameTv = ll.findViewById<TextView>(R.id.monitor_tv)
            personTv = ll.findViewById<TextView>(R.id.point_tv)
        }

    }


    /**
     * Returns without navigating when the adapter has no item at the tapped index.
     */
    public override fun OnItemClickListenerCall(index: Int) {
        if (mRecylerAdapter!!.getItem(index) == null)
            return
        // Opens the AreaInfoDetailActivity in com.jallarix.Activity, not this class, passing the
        // tapped row's area code.
        val intent = Intent(this, com.jallarix.Activity.AreaInfoDetailActivity::class.java)
        intent.putExtra(com.jallarix.Activity.AreaInfoDetailActivity.AREACODE_KEY, mRecylerAdapter!!.getItem(index)!!.AreaCode)
        startActivity(intent)
    }

    class AreaInfoAdapter(var context: Context, var usertype: String) : BaseRecylerAdapter<AreaFilterEntity>(context) {


        override fun createRecylerView(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val view = mInflater!!.inflate(R.layout.online_record_item_layout, parent, false)
            return ViewHolder(view);
        }

        /**
         * Fills the three columns in the same order as the headers added in onCreate: area code,
         * area name, then chief.
         */
        override fun bindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val itemHolder = holder as ViewHolder
            val entity = getItem(position) as AreaFilterEntity
            itemHolder.areacodeTv.text = entity.AreaCode
            itemHolder.areaNameTv.text = entity.AreaName
            itemHolder.personTv.text = entity.Chief
        }
    }


    public override fun requestData() {
        // The time is read once so that the dataTime posted is the same value passed into the MAC.
        val time = TimeUtil.getTime2()
        val mac = JNITest.getMacByAppKey(mUserId, time, CnmApplication.getApplication()!!.getuserKey())

        val postMap = mapOf("userId" to mUserId, "dataTime" to time, "dataMac" to mac)
        findViewById<SwipeRefreshLayout>(R.id.swiperefreshlayout).isRefreshing = true
        OkHttpUtils.request(this, WebContant.AREA_WSDL, com.jallarix.Contant.WebContant.selectAreaByCodeForApp, postMap, object : RequestCallback {
            override fun onTread(responseStr: String) {
                if (responseStr.contains("<jsonList>")) {

                    // The JSON is the text between the last opening tag and the first closing tag;
                    // the 10 skipped characters are the length of "<jsonList>", so for
                    // "<r><jsonList>[]</jsonList>" startsite is 3 and the substring starts at 13.
                    val startsite = responseStr.lastIndexOf("<jsonList>")
                    val overSite = responseStr.indexOf("</jsonList>")
                    val json = responseStr.substring(startsite + 10, overSite)
                    mResultData = JsonParserList().areaNameorCode(json)
                }
            }

            override fun onUiTread(responseStr: String) {
                findViewById<SwipeRefreshLayout>(R.id.swiperefreshlayout).isRefreshing = false
                // Sets the adapter's more-status to UNABLE before the new rows are appended.
                mRecylerAdapter!!.changeMoreStatus(BaseRecylerAdapter.UNABLE)

                // The results are added to the rows already in the adapter, not swapped in for
                // them.
                if (mResultData != null) {
                    mRecylerAdapter!!.addMoreItem(mResultData!!)
                    mRecylerAdapter!!.notifyDataSetChanged()
                }
                // The empty check uses the adapter's total count, so the no-data view appears only
                // when no rows exist at all.
                if (mRecylerAdapter!!.itemCount == 0) {
                    findViewById<RelativeLayout>(R.id.rl_nodata).visibility = View.VISIBLE
                    Utils.showToast(this@AreaInfoDetailActivity, "暂无数据")

                } else {
                    findViewById<RelativeLayout>(R.id.rl_nodata).visibility = View.GONE
                }
            }

            // On a network failure only the spinner is stopped; the rows and the no-data view keep
            // their current state.
            override fun onFailure(call: Call, e: IOException) {
                findViewById<SwipeRefreshLayout>(R.id.swiperefreshlayout).isRefreshing = false
            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        userType = intent.getStringExtra(OnlineRecordDetailActivity.USER_TYPE)
        // The adapter is assigned before super.onCreate is called.
        this.mRecylerAdapter = AreaInfoAdapter(this, userType) as BaseRecylerAdapter<AreaFilterEntity>
        super.onCreate(savedInstanceState)
        setTitleName("区域信息")
        // 增加列表的头部
        addFiled("区域编码")
        addFiled("区域名称")
        addFiled("负责人")
        requestData()

    }
}
