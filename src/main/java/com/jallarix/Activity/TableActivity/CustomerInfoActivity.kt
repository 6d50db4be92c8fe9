/*
 * Shows a filterable list of customers and opens a detail screen when a row is tapped. onCreate
 * reads the user type, builds the adapter, sets up the header columns and a filter button, and
 * then loads data. requestData puts the filter fields into a request, adds a MAC computed from
 * those fields, the current time and the user key, and sends it. The response is handled in two
 * steps: onTread cuts out the text inside the jsonList tags and parses it into mResultData, and
 * onUiTread then adds mResultData to the adapter. The filter dialog writes its chosen values back
 * into the same filter fields, so the next request uses them.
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

import com.jallarix.Activity.CustomerInfoDetailActivity
import com.jallarix.Activity.OnlineRecordDetailActivity
import com.jallarix.BaseTableActivity
import com.jallarix.CnmApplication
import com.jallarix.Contant.WebContant
import com.jallarix.Interface.RequestCallback
import com.jallarix.Interface.RequestHelperCallBack
import com.jallarix.R
import com.jallarix.adapter.BaseRecylerAdapter
import com.jallarix.dialog.BottomDialogView
import com.jallarix.entity.CustomerInfoEntity
import com.jallarix.util.JNITest
import com.jallarix.util.TimeUtil
import com.jallarix.util.Utils
import com.jallarix.webutil.JsonParserList
import com.jallarix.webutil.OkHttpUtils
import com.jallarix.webutil.RequestUtils

import java.io.IOException

import okhttp3.Call

/**
 * 客户信息列表界面
 */
class CustomerInfoActivity : BaseTableActivity<CustomerInfoEntity>() {
    /**
     * Reads the tapped row from the adapter and passes its UserID to the detail screen under
     * USERNO_KEY. If the row is null, nothing opens.
     */
    override fun OnItemClickListenerCall(index: Int) {
        if (mRecylerAdapter!!.getItem(index) == null) {
            return
        }
        val intent = Intent(this, CustomerInfoDetailActivity::class.java)
        intent.putExtra(CustomerInfoDetailActivity.USERNO_KEY, mRecylerAdapter!!.getItem(index)!!.UserID)
        startActivity(intent)
    }

    /**
     * The parameter keys must match what the selectCustomerByCondition service expects. Every
     * value comes from the filter fields, so the request reflects whatever the filter dialog last
     * set.
     */
    override fun requestData() {
        //请求用户数据
        val item_dataMap =  hashMapOf<String, String>()
        item_dataMap["userId"] =  mUserId
        item_dataMap["areaName"] =  mAreaName
        item_dataMap["customerName"] =  mCustomer
        item_dataMap["mobile"] =  mMobile
        item_dataMap["address"] =  mAddress
        val dataTime = TimeUtil.getTime2()
        item_dataMap["dataTime"] = dataTime
        // The MAC input joins the five filter values with no separator, in the same order as the
        // map entries. For example, userId "7", an empty area, customer "A", and empty mobile and
        // address give "7A".
        val dataMac = mUserId +  mAreaName +  mCustomer+ mMobile+ mAddress
        val userKey = CnmApplication.application!!.getuserKey()
        // dataTime is passed alongside the joined string, so the MAC is tied to the exact
        // timestamp that is sent in the request.
        val macByAppKey = JNITest.getMacByAppKey(dataMac, item_dataMap["dataTime"].toString(), userKey)
        item_dataMap["dataMac"] = macByAppKey
        // The refresh spinner is turned on before sending, and both onUiTread and onFailure turn
        // it off again.
        findViewById<SwipeRefreshLayout>(R.id.swiperefreshlayout).isRefreshing = true
        OkHttpUtils.request(this, WebContant.USER_WSDL, WebContant.selectCustomerByCondition, item_dataMap, object : RequestCallback {
            override fun onTread(responseStr: String) {

                if (responseStr!!.contains("<jsonList>")) {
                    //java获取中间字符串
                    val startStr = "<jsonList>"
                    val endStr = "</jsonList>"
                    // Takes the last opening tag and the first closing tag. For
                    // "<r><jsonList>[x]</jsonList></r>", start is 3, and adding the tag length of
                    // 10 gives 13, so "[x]" is kept.
                    val start = responseStr.lastIndexOf(startStr)
                    val end = responseStr.indexOf(endStr)
                    val jsonStr = responseStr.substring(start + startStr.length, end)
                    //判断权限
                    if ("2222" == userType) {
                        mResultData = JsonParserList().getCusTomer2222(jsonStr)
                    } else {
                        mResultData =JsonParserList().getCusTomer(jsonStr)
                    }
                }
            }

            override fun onUiTread(responseStr: String) {
                //关闭刷新,关闭加载更多
                findViewById<SwipeRefreshLayout>(R.id.swiperefreshlayout).isRefreshing = false
                // Load-more is turned off after every response, so the list only changes when
                // requestData runs again.
                mRecylerAdapter!!.changeMoreStatus(BaseRecylerAdapter.UNABLE)
                if (mResultData != null) {
                    mRecylerAdapter!!.addMoreItem(mResultData!!)
                    mRecylerAdapter!!.notifyDataSetChanged()
                }
                //设置空
                if (mRecylerAdapter!!.getItemCount() == 0) {
                    findViewById<RelativeLayout>(R.id.rl_nodata).setVisibility(View.VISIBLE)
                    Utils.showToast(this@CustomerInfoActivity, "暂无数据")
                } else {
                    findViewById<RelativeLayout>(R.id.rl_nodata).setVisibility(View.GONE)
                }

            }

            override fun onFailure(call: Call, e: IOException) {
                findViewById<SwipeRefreshLayout>(R.id.swiperefreshlayout).isRefreshing = false
                mRecylerAdapter!!.changeMoreStatus(BaseRecylerAdapter.UNABLE)
                if (mRecylerAdapter!!.getItemCount() == 0) {
                    findViewById<RelativeLayout>(R.id.rl_nodata).setVisibility(View.VISIBLE)
                }

            }

        })
    }

    public var ischek=false;

    override fun onCreate(savedInstanceState: Bundle?) {
        // The USER_TYPE extra must be present, because !! throws if it is missing. It is read, and
        // the adapter is built from it, before super.onCreate runs.
        userType = intent.getStringExtra(OnlineRecordDetailActivity.USER_TYPE)!!
        mRecylerAdapter=AreaInfoAdapter(this,userType)
        super.onCreate(savedInstanceState)
        setTitleName("客户信息")
        // These three headers follow the column order in ViewHolder: area, customer code, customer
        // name.
        addFiled("区域")
        addFiled("客户编码")
        addFiled("客户名称")
        addRightButton("筛选",View.OnClickListener {

            createdialog()
        })
        requestData()
    }

    /**
     * Builds the bottom filter dialog. Each field, when clicked, fetches candidate values through
     * RequestUtils and hands them to the dialog with the field's current value. When the fetch
     * completes, the onUICallback reveals ly_add.
     */
    private fun createdialog() {

        var dialog = BottomDialogView(this,false,false, mUserId,object : BottomDialogView.PriorityListener {
            // Only keys that are present overwrite a filter, so fields the user left alone keep
            // their earlier values. The area key is a literal string, while the others use
            // BottomDialogView constants. After updating, cleadata is called.
            override fun refreshPriorityUI(mlist: Map<String, String>) {
                if (mlist.get("区域名称") != null) {
                    mAreaName=mlist.get("区域名称").toString()
                }
                if (mlist.get(BottomDialogView.CUSTOMER) != null) {
                    mCustomer=mlist.get(BottomDialogView.CUSTOMER).toString()
                }
                if (mlist.get(BottomDialogView.MOBILE) != null) {
                    mMobile=mlist.get(BottomDialogView.MOBILE).toString()
                }
                if (mlist.get(BottomDialogView.ADDRESS) != null) {
                    mAddress=mlist.get(BottomDialogView.ADDRESS).toString()
                }

                cleadata()
            }
        })
        dialog.setCancelable(true)
        dialog.addFiled(this,BottomDialogView.AREA_NAME, mAreaName, object:View.OnClickListener{
            override fun onClick(v: View?) {
                RequestUtils.requestAreaName(mUserId, "1",object : RequestHelperCallBack {
                    override fun onReusltCallBack(strList: List<String>) {
                        dialog.setResultData(BottomDialogView.AREA_NAME,this@CustomerInfoActivity,strList, mAreaName)
                    }
                    override fun onUICallback() {
                        dialog.ly_add!!.setVisibility(View.VISIBLE)
                    }
                },this@CustomerInfoActivity)
            }
        })
        dialog.addFiled(this,BottomDialogView.CUSTOMER, mCustomer, object:View.OnClickListener{
            override fun onClick(v: View?) {
                // The customer and mobile fields both call requestCusTomer. They differ only in
                // the last argument, "1" versus "2".
                RequestUtils.requestCusTomer(mUserId, "", "","1",object : RequestHelperCallBack {
                    override fun onReusltCallBack(strList: List<String>) {
                        dialog.setResultData(BottomDialogView.CUSTOMER,this@CustomerInfoActivity,strList, mCustomer)
                    }
                    override fun onUICallback() {
                        dialog.ly_add!!.setVisibility(View.VISIBLE)
                    }
                },this@CustomerInfoActivity)
            }
        })
        dialog.addFiled(this,BottomDialogView.MOBILE, mMobile, object:View.OnClickListener{
            override fun onClick(v: View?) {
                RequestUtils.requestCusTomer(mUserId, "", "","2",object : RequestHelperCallBack {
                    override fun onReusltCallBack(strList: List<String>) {
                        dialog.setResultData(BottomDialogView.MOBILE,this@CustomerInfoActivity,strList, mMobile)
                    }
                    override fun onUICallback() {
                        dialog.ly_add!!.setVisibility(View.VISIBLE)
                    }
                },this@CustomerInfoActivity)
            }
        })
        dialog.addFiled(this,BottomDialogView.ADDRESS, mAddress, object:View.OnClickListener{
            override fun onClick(v: View?) {
                RequestUtils.requestMeterNameOrCode(mUserId, "",false,object : RequestHelperCallBack {
                    override fun onReusltCallBack(strList: List<String>) {
                        dialog.setResultData(BottomDialogView.ADDRESS,this@CustomerInfoActivity,strList, mAddress)
                    }
                    override fun onUICallback() {
                        dialog.ly_add!!.setVisibility(View.VISIBLE)
                    }
                },this@CustomerInfoActivity)
            }
        })
        dialog.show()
    }

    /**
     * The row view must be a LinearLayout. A null view fails at !!, and any other view type fails
     * at the cast. The field names do not match what is shown: filed_tv holds the area name, and
     * monitor_tv holds the user number.
     */
    class ViewHolder(itemView: View?) : RecyclerView.ViewHolder(itemView!!) {
        var areacodeTv: TextView
        var areaNameTv: TextView
        var personTv: TextView
        init {

            val itemView = itemView as LinearLayout
            areacodeTv = itemView.findViewById(R.id.filed_tv)
            areaNameTv = itemView.findViewById(R.id.monitor_tv)
            personTv = itemView.findViewById(R.id.point_tv)

        }
    }
    /**
     * This holder is for the "2222" layout, where rows are built at bind time inside the
     * item_title and item_all1 containers.
     */
    class ViewHolder2(itemView: View?) : RecyclerView.ViewHolder(itemView!!) {
        var item_all1: LinearLayout
        var item_all2: LinearLayout
        var item_title: LinearLayout


        init {

            val itemView = itemView as LinearLayout
            item_all2 = itemView.findViewById(R.id.item_all2)
            item_all1 = itemView.findViewById(R.id.item_all1)
            item_title = itemView.findViewById(R.id.item_title)

        }
    }

    /**
     * One adapter serves both layouts. The userType fixed at construction decides the inflated
     * layout in createRecylerView and the holder cast in bindItemViewHolder, so these two methods
     * must keep testing the same value.
     */
    class AreaInfoAdapter(context: Context,userType:String) : BaseRecylerAdapter<CustomerInfoEntity>(context) {

        var context:Context=context
        var userType =userType ;


        override fun createRecylerView(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

            if (userType.equals("2222")){
                val view = mInflater!!.inflate(R.layout.add2_list_item, parent, false)
                return ViewHolder2(view)
            }else{
                val view = mInflater!!.inflate(R.layout.online_record_item_layout, parent, false)
                return ViewHolder(view)
            }

        }

        override fun bindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val item: CustomerInfoEntity = getItem(position) as CustomerInfoEntity
            if (userType.equals("2222")) {
                val viewHolder = holder as ViewHolder2
                // Holders are recycled, so both containers are cleared first. Without this, each
                // bind would add more title and data rows on top of the old ones.
                viewHolder.item_title.removeAllViews();
                viewHolder.item_all1.removeAllViews();
                addTitle(viewHolder.item_title,"");
                // Adds one title/data row to item_all1 for each entry in item.list. The !! throws
                // if an entry is null.
                for (i in 0 until item.list.size) {
                    addItem2222(viewHolder.item_all1, context,item.list.get(i)!!.Title,item.list.get(i)!!.Data,"")
                }
            } else {
                val viewHolder = holder as ViewHolder
                // The three text views receive AreaName, UserNo and UserName, in the same order as
                // the headers added in onCreate.
                viewHolder.areacodeTv.setText(item.AreaName)
                viewHolder.areaNameTv.setText(item.UserNo)
                viewHolder.personTv.setText(item.UserName)
            }

        }
        /**
         * Inflates a title row with the given text and adds it to the given container. The parent
         * passed to inflate is null, so the row is created with no parent and only gets one when
         * addView attaches it.
         */
        protected fun addTitle(item_all1: LinearLayout, name:String) {
            val layout = LayoutInflater.from(context).inflate(R.layout.title_item2, null, false)
            val detailNameTv = layout.findViewById(R.id.detail_name_tv) as TextView
            detailNameTv.text = name
            item_all1.addView(layout)
        }
    }

}
