/*
 * Shows a refreshable table of current meter readings, fetched from a web service with the base
 * activity's filter fields and a computed request signature. onCreate reads the list and detail
 * URLs from the intent and then calls requestData. requestData cuts the JSON out of the
 * meterJsonList element in one callback and stores it in mResultData; a second callback feeds that
 * list to the adapter. A bottom filter dialog rewrites the shared filter fields, and tapping a row
 * opens the detail screen for that row's MeterID. OnlineMeterAdapter uses userType to pick both
 * the row layout and the way each row is bound.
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

import com.jallarix.BaseTableActivity
import com.jallarix.CnmApplication
import com.jallarix.Contant.WebContant
import com.jallarix.Interface.RequestCallback
import com.jallarix.Interface.RequestHelperCallBack
import com.jallarix.R
import com.jallarix.adapter.BaseRecylerAdapter
import com.jallarix.adapter.BaseRecylerAdapter.Companion.UNABLE
import com.jallarix.dialog.BottomDialogView
import com.jallarix.dialog.BottomDialogView.PriorityListener
import com.jallarix.dialog.BottomDialogView.Companion.AREA_NAME
import com.jallarix.dialog.BottomDialogView.Companion.ENDDAY
import com.jallarix.dialog.BottomDialogView.Companion.GPRS_NAME
import com.jallarix.dialog.BottomDialogView.Companion.ID_CARD
import com.jallarix.dialog.BottomDialogView.Companion.PERSION
import com.jallarix.dialog.BottomDialogView.Companion.POINT_CODE
import com.jallarix.dialog.BottomDialogView.Companion.POINT_NAME
import com.jallarix.dialog.BottomDialogView.Companion.PRODUCT_FAC
import com.jallarix.dialog.BottomDialogView.Companion.STARDAY
import com.jallarix.entity.NowMeterEntity
import com.jallarix.entity.NowMeterEntity.MeterDetail
import com.jallarix.util.JNITest
import com.jallarix.util.TimeUtil
import com.jallarix.util.Utils
import com.jallarix.webutil.JsonParserList
import com.jallarix.webutil.OkHttpUtils
import com.jallarix.webutil.RequestUtils

import java.io.IOException

import okhttp3.Call

class NowMeterActivity : BaseTableActivity<NowMeterEntity>() {
    /**
     * Becomes true once column names have been added from a response for userType "3333", so later
     * refreshes do not add the same columns again.
     */
    var isfirst=false

    var mNowMeterList: List<NowMeterEntity>? = null
    var mJsonParserList = JsonParserList()
    /**
     * Endpoint for the list request, taken from the URL_KEY extra in onCreate.
     */
    var mUrl = ""
    /**
     * Taken from the URL_DETAIL_KEY extra and handed on unchanged to NowMeterDetailActivity when a
     * row is tapped.
     */
    var mDetailurl = ""


    override fun onCreate(savedInstanceState: Bundle?) {
        // userType and the adapter are set before super.onCreate is called.
        userType = intent.getStringExtra(USER_TYPE)
        mRecylerAdapter = OnlineMeterAdapter(this, userType)
        super.onCreate(savedInstanceState)


        // The !! means the activity throws at start if the launching intent lacks the URL_KEY,
        // URL_DETAIL_KEY or "name" extra.
        mUrl = intent.getStringExtra(URL_KEY)!!
        mDetailurl = intent.getStringExtra(URL_DETAIL_KEY)!!
        setTitleName(intent.getStringExtra("name")!!)
        // The right title button opens the filter dialog built by createdialog.
        addRightButton("筛选", View.OnClickListener { createdialog() })

        requestData()
    }

    /**
     * Sends every current filter field, with a timestamp and a MAC, then shows the spinner until a
     * callback arrives.
     */
    override fun requestData() {
        val map = HashMap<String, String>()

        map["userId"] = mUserId
        map["meterName"] = mMeterName
        map["gprsName"] = mGPRSName
        map["areaName"] = mAreaName
        map["code"] = mMeterCode
        map["nameplate"] = nameplate
        map["ctName"] = mCtName
        map["chief"] = mChief
        map["dataTime"] = TimeUtil.getTime2()
        // The MAC input joins the code, meter name, GPRS name, area, ct name, chief and userId in
        // that order. nameplate is sent in the map but is not part of this string.
        val string =
                mMeterCode+mMeterName + mGPRSName + mAreaName + mCtName + mChief + mUserId
        // Signs the joined string with the same dataTime value placed in the map and the
        // application's user key. This throws if CnmApplication.application is null.
        val mac = JNITest.getMacByAppKey(string, map["dataTime"].toString(), CnmApplication.application!!.getuserKey())

        map["dataMac"] = mac
        (findViewById<View>(R.id.swiperefreshlayout) as SwipeRefreshLayout).isRefreshing = true
        OkHttpUtils.request(this, WebContant.METER_DATA_WSDL, mUrl, map, object : RequestCallback {
            override fun onTread(responseStr: String) {
                // If the tag is missing, mResultData is left as it was.
                if (responseStr.contains("<meterJsonList>")) {
                    // The offset 15 is the length of "<meterJsonList>", so the cut starts just
                    // after the last opening tag and ends before the first closing tag. For
                    // "<meterJsonList>[..]</meterJsonList>" this gives "[..]".
                    val temp = responseStr.substring(responseStr.lastIndexOf("<meterJsonList>") + 15, responseStr.indexOf("</meterJsonList>"))

                    if (userType == "2222") {
                        mResultData = mJsonParserList.NowMetet2222(temp)
                    } else {
                        mResultData = mJsonParserList.NowMetet2222(temp)
                    }

                }

            }

            // Reads the mResultData that onTread stored. It stops the spinner and marks the
            // adapter as having no more pages to load.
            override fun onUiTread(responseStr: String) {
                (findViewById<View>(R.id.swiperefreshlayout) as SwipeRefreshLayout).isRefreshing = false
                mRecylerAdapter!!.changeMoreStatus(UNABLE)
                if (mResultData!= null) {
                    // Appends rather than replaces. This is why the filter callback clears
                    // mResultData before reloading.
                    mRecylerAdapter!!.addMoreItem(mResultData!!)
                    mRecylerAdapter!!.notifyDataSetChanged()
                    // Runs only on the first non-empty response for userType "3333". It adds a
                    // column for each of the first five detail titles, skipping TextColor, MeterID
                    // and Header.
                    if (userType == "3333"&&!isfirst) {
                        if(mResultData!!.size != 0&&mResultData!!.get(0).list.size != 0) {
                            // 0..4 is inclusive, so indices 0 to 4 are read, five entries in all.
                            for (i in 0..4) {
                                if ((mResultData!!.get(0).list[i] as MeterDetail).Title != "TextColor"&&(mResultData!!.get(0).list[i] as MeterDetail).Title != "MeterID"&&(mResultData!!.get(0).list[i] as MeterDetail).Title != "Header")
                                    addFiled((mResultData!!.get(0).list[i] as MeterDetail).Title)
                            }
                            isfirst = true
                        }
                    }
                }

                // The "no data" layout and toast depend on the adapter's total item count, not
                // just on the latest response.
                if (mRecylerAdapter!!.itemCount == 0) {
                    (findViewById<View>(R.id.rl_nodata) as RelativeLayout).visibility = View.VISIBLE
                    Utils.showToast(this@NowMeterActivity, "暂无数据")
                } else {
                    (findViewById<View>(R.id.rl_nodata) as RelativeLayout).visibility = View.GONE
                }
            }

            // On network failure only the spinner and the load-more state are reset. Existing rows
            // and the no-data view are left as they are.
            override fun onFailure(call: Call, e: IOException) {
                (findViewById<View>(R.id.swiperefreshlayout) as SwipeRefreshLayout).isRefreshing = false
                mRecylerAdapter!!.changeMoreStatus(UNABLE)

            }
        })
    }

    /**
     * Searches the tapped row's details for the entry titled "MeterID". If several match, the last
     * one wins; if none match, an empty string is sent.
     */
    override fun OnItemClickListenerCall(i: Int) {
        val intent = Intent(this, NowMeterDetailActivity::class.java)
        intent.putExtra(URL_KEY, mDetailurl)
        var data = ""
        for (j in 0 until ( mRecylerAdapter!!.getItem(i) as NowMeterEntity).list!!.size) {
            if ( (mRecylerAdapter!!.getItem(i) as NowMeterEntity).list!!.get(j).Title == "MeterID") {
                data = (mRecylerAdapter!!.getItem(i) as NowMeterEntity).list!!.get(j).Data
            }
        }
        intent.putExtra(OnlineRecordActivity.CODE, data)
        startActivity(intent)
    }

    /**
     * Builds the filter sheet. Each field is prefilled with the current filter value, and most
     * fields load their choices from the server when tapped.
     */
    private fun createdialog() {


        val dialog = BottomDialogView(this, false, false, mUserId, object : PriorityListener {
            // Copies back only the keys the dialog returned as non-null, so filters that were not
            // touched keep their values.
            override fun refreshPriorityUI(mlist: Map<String, String>) {
                if (mlist.get(AREA_NAME) != null) {
                    mAreaName = mlist.get(AREA_NAME)!!
                }
                if (mlist.get(GPRS_NAME) != null) {
                    mGPRSName = mlist.get(GPRS_NAME)!!
                }
                if (mlist.get(ID_CARD) != null) {
                    mIDcard = mlist.get(ID_CARD)!!
                }
                if (mlist.get(POINT_NAME) != null) {
                    mMeterName = mlist.get(POINT_NAME)!!
                }
                if (mlist.get(POINT_CODE) != null) {
                    mMeterCode = mlist.get(POINT_CODE)!!
                }
                // The ID_CARD value sets both mIDcard and nameplate, and only nameplate is sent by
                // requestData.
                if (mlist.get(ID_CARD) != null)
                    nameplate = mlist.get(ID_CARD)!!
                if (mlist.get(PRODUCT_FAC) != null)
                    mCtName = mlist.get(PRODUCT_FAC).toString()
                if (mlist.get(PERSION) != null)
                    mChief = mlist.get(PERSION).toString()

                // Clears the old rows in place so the next load does not append onto them. The
                // cast assumes the parser returned a mutable list.
                if (mResultData != null) {
                    (mResultData!! as MutableList).clear()
                }
                cleadata()
            }
        })
        dialog.setCancelable(true)
        dialog.addFiled(this, AREA_NAME,mAreaName, View.OnClickListener {
            // The same loader serves the area field with "1" and the person field with "3". Each
            // callback fills the dialog's choices and then shows its ly_add panel.
            RequestUtils.requestAreaName(mUserId, "1",  object :RequestHelperCallBack {
                override  fun  onReusltCallBack(strList: List<String>) {
                    dialog.setResultData(AREA_NAME,this@NowMeterActivity,strList,mAreaName)
                }
                override  fun  onUICallback() {
                    dialog.ly_add!!.visibility = View.VISIBLE
                }
            } ,this)
        })


        dialog.addFiled(this, GPRS_NAME, mGPRSName,View.OnClickListener {
            // The GPRS list comes from requestMeterName with an empty second argument and true.
            RequestUtils.requestMeterName(mUserId, "",true,  object :RequestHelperCallBack {
                override  fun  onReusltCallBack(strList: List<String>) {
                    dialog.setResultData(GPRS_NAME,this@NowMeterActivity,strList,mGPRSName)
                }
                override  fun  onUICallback() {
                    dialog.ly_add!!.visibility = View.VISIBLE
                }
            } ,this)
        })

        dialog.addFiled(this, POINT_CODE, mMeterCode,View.OnClickListener {
            // Code and name choices both come from requestPointName and differ only in the boolean
            // flag: false for code, true for name.
            RequestUtils.requestPointName(mUserId, "", "",false, object :RequestHelperCallBack {
                override fun onReusltCallBack(strList: List<String>) {
                    dialog.setResultData(POINT_CODE,this@NowMeterActivity,strList,mMeterCode)
                }
                override  fun  onUICallback() {
                    dialog.ly_add!!.visibility = View.VISIBLE
                }
            } ,this)
        })

        dialog.addFiled(this,POINT_NAME, mMeterName, View.OnClickListener {
            RequestUtils.requestPointName(mUserId, "", "", true, object :RequestHelperCallBack {
                override  fun  onReusltCallBack(strList: List<String>) {
                    dialog.setResultData(POINT_NAME,this@NowMeterActivity,strList,mMeterName)
                }
                override  fun  onUICallback() {
                    dialog.ly_add!!.visibility = View.VISIBLE
                }
            } ,this)
        })

        // The product field has an empty click listener, so no choice list is loaded for it.
        dialog.addFiled(this,PRODUCT_FAC, mCtName,View.OnClickListener {})
        dialog.addFiled(this,PERSION, mChief, View.OnClickListener {
                    RequestUtils.requestAreaName(mUserId, "3", object :RequestHelperCallBack {
                        override  fun  onReusltCallBack(strList: List<String>) {
                            dialog.setResultData(PERSION,this@NowMeterActivity,strList,mChief)
                        }
                        override  fun  onUICallback() {
                            dialog.ly_add!!.visibility = View.VISIBLE
                        }
                    } ,this)
                }
        )
        dialog.show()
    }

    /**
     * Adds start and end date fields for mSData and mEData. The start field's picker is also given
     * mUrl.
     */
    private fun createtime(dialog: BottomDialogView) {
        dialog.addTimeFiledyymmdd(this, STARDAY,mSData, View.OnClickListener { v -> dialog.GetDatetime(v,STARDAY,mUrl) })
        dialog.addTimeFiledyymmdd(this, ENDDAY,mEData, View.OnClickListener { v -> dialog.initTimePicker(v,ENDDAY) })
    }


    /**
     * Row holder for the four-column layout used when userType is not "2222".
     */
    class ViewHolder// 整个item布局
    (itemView: View?) : RecyclerView.ViewHolder(itemView!!) {
        var time_tv: TextView
        var meterTv: TextView
        var pointTv: TextView
        var blow_tv: TextView

        init {
            val item_all = itemView as LinearLayout
            time_tv = item_all.findViewById(R.id.time_tv) as TextView
            meterTv = item_all.findViewById(R.id.monitor_tv) as TextView
            pointTv = item_all.findViewById(R.id.point_tv) as TextView
            blow_tv = item_all.findViewById(R.id.blow_tv) as TextView
        }

    }


    /**
     * Row holder for the "2222" layout, where the title and detail rows are added at runtime into
     * these containers.
     */
    class ViewHolder2// 整个item布局
    (itemView: View?) : RecyclerView.ViewHolder(itemView!!) {
        var item_all2: LinearLayout
        var item_all1: LinearLayout
        var item_title: LinearLayout
        init {
            val item_all = itemView as LinearLayout
            item_all2 = item_all.findViewById(R.id.item_all2) as LinearLayout
            item_all1 = item_all.findViewById(R.id.item_all1) as LinearLayout
            item_title =item_all.findViewById(R.id.item_title) as LinearLayout
        }

    }

    /**
     * userType is fixed for the adapter's lifetime and chooses both the layout inflated in
     * createRecylerView and the branch taken in bindItemViewHolder.
     */
    class OnlineMeterAdapter(var context: Context, var userType: String) : BaseRecylerAdapter<NowMeterEntity>(context) {

        override fun createRecylerView(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            if (userType=="2222") {
                val view = mInflater!!.inflate(R.layout.add2_list_item, parent, false)
                return ViewHolder2(view)
            }else {
                val view = mInflater!!.inflate(R.layout.online_monitor_table_item, parent, false)
                return ViewHolder(view)
            }
        }

        /**
         * For "2222", the row is rebuilt from scratch. For other types, fixed list positions are
         * mapped to the four text views.
         */
        override fun bindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val meterItem = getItem(position) as NowMeterEntity

            // Holders are recycled, so the dynamically added views are removed first. Without
            // this, each rebind would stack more title and detail rows.
            if (userType=="2222") {
                (holder as ViewHolder2).item_title.removeAllViews()
                (holder as ViewHolder2).item_all1.removeAllViews()
                addTitle((holder as ViewHolder2).item_title,meterItem.MeterName )
                for(i in 0 until meterItem.list.size) {
                    // TextColor is applied as styling through meterItem.TextColor, not shown as a
                    // detail row.
                    if ((meterItem!!.list[i] as MeterDetail).Title != "TextColor") {
                        addItem22222((holder as ViewHolder2).item_all1, context, (meterItem!!.list[i] as MeterDetail).Title, (meterItem!!.list[i] as MeterDetail).Data, meterItem.TextColor)
                    }
                }
            }else {
                (holder as ViewHolder).time_tv.text = (meterItem!!.list[1] as MeterDetail).Data
                (holder as ViewHolder).meterTv.text = (meterItem!!.list[2] as MeterDetail).Data
                (holder as ViewHolder).pointTv.text = (meterItem!!.list[3] as MeterDetail).Data
                (holder as ViewHolder).blow_tv.text = (meterItem!!.list[4] as MeterDetail).Data

                // Any TextColor entry colors all four cells. If there are several, the last one
                // wins; if there are none, the colors set on this recycled holder by an earlier
                // bind stay in place.
                for(i in 0 until meterItem.list.size) {
                    if ((meterItem!!.list[i] as MeterDetail).Title == "TextColor") {
                        val Color = Utils.getTextColor(context, (meterItem!!.list[i] as MeterDetail).Data)
                        holder.time_tv.setTextColor(Color)
                        holder.meterTv.setTextColor(Color)
                        holder.pointTv.setTextColor(Color)
                        holder.blow_tv.setTextColor(Color!!)
                    }
                }
            }

        }

        /**
         * Inflates with a null root and attachToRoot false, sets the name, and then appends the
         * view to the given container.
         */
        protected fun addTitle(item_all1: LinearLayout, name: String) {
            val dialogview = LayoutInflater.from(context).inflate(R.layout.title_item2, null, false)
            (dialogview.findViewById<View>(R.id.detail_name_tv) as TextView).text = name
            item_all1.addView(dialogview)
        }

    }

    /**
     * Intent extra keys that callers use to pass the user type and URLs into this activity.
     */
    companion object {
         val USER_TYPE = "USER_TYPE"
         val URL_KEY = "URL_KEY"
         val URL_DETAIL_KEY = "URL_DETAIL_KEY"
        val URL_DATA_KEY = "URL_DATA_KEY"
    }


}
