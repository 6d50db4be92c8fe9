/*
 * Shows a paged list of table records whose kind is picked by the TABLEID intent extra, and lets
 * the user narrow it with a bottom filter dialog. onCreate reads the type id, sets the title and
 * column labels, then calls requestData. requestData sends the filter fields, the page number and
 * a signature to the web service. The callback parses the response into mResultData and
 * mTotalRows, and then hands those rows to AreaInfoAdapter. The filter dialog writes the chosen
 * values back into the same inherited fields that requestData reads, so the next request uses
 * them.
 */
package com.jallarix.Activity.TableActivity

import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.content.Context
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
import com.jallarix.dialog.BottomDialogView
import com.jallarix.entity.MeterDetailEntity
import com.jallarix.util.JNITest
import com.jallarix.util.TimeUtil
import com.jallarix.util.Utils
import com.jallarix.webutil.JsonParserList
import com.jallarix.webutil.OkHttpUtils
import com.jallarix.webutil.RequestUtils
import com.jallarix.webutil.XmlParerString
import com.github.jdsjlzx.recyclerview.LRecyclerView

import java.io.ByteArrayInputStream
import java.io.IOException

import javax.xml.parsers.SAXParserFactory

import okhttp3.Call

class AllDetailActivity :BaseTableActivity< MeterDetailEntity>(){

    companion object {
        /**
         * Intent extra key; onCreate reads the type id from it into mTypeid.
         */
        val TABLEID = "TABLEID"
    }
    /**
     * Left empty, so tapping a row does nothing.
     */
    override fun OnItemClickListenerCall(index: Int) {
    }

        /**
         * Starts empty and is set once in onCreate. It is sent as tabOrder and decides which
         * filter fields the dialog offers.
         */
        var mTypeid:String=""
    /**
     * Builds one page request from the current filter fields and mCurrentPage. It then hands the
     * response to the callback below, which fills mResultData and mTotalRows and updates the list.
     */
    override fun requestData() {
        var map=HashMap<String, String>()
        map.put("startDate",mSData)//开始时间
        map.put("endDate",mEData)//结束时间
        map.put("meterId",mMeterId)//计量点ID
        map.put("userId",mUserId)
        map.put("gprsCode",mGprsCode)//GPRS编号
        map.put("gprsName",mGPRSName)//GPRS名称
        map.put("areaName",mAreaName)//管理区域
        map.put("meterCode",mMeterCode)//计量点编号
        map.put("meterName",mMeterName)//计量点名
        map.put("customerName",mCustomer)//客户名称
        map.put("nameplate",nameplate)//铭牌
        map.put("tabOrder",mTypeid)//表ID
        map.put("level","2")
        map.put("rowNum",mCurrentPage.toString() + "")
        var mTime= TimeUtil.getTime2()
        map.put("dataTime", mTime)
        // Repeats the map's values in a fixed order, with "2" matching level and mCurrentPage
        // matching rowNum. dataMac is derived from this string and dataTime, so adding or changing
        // a request value means changing both places.
        val string = mUserId + mAreaName + mGprsCode + mGPRSName + mMeterCode + mMeterName + mCustomer + nameplate + mSData + mEData + mTypeid+"2"+ mCurrentPage.toString()
        var mMac = JNITest.getMacByAppKey(string,mTime, (CnmApplication.application!!.getuserKey()))
        map.put("dataMac", mMac);
        findViewById<SwipeRefreshLayout>(R.id.swiperefreshlayout).isRefreshing=true;
        // Replaced with a fresh list on each call, so the adapter is only ever handed this
        // request's rows.
        mResultData= ArrayList()
        // Stays empty if the response has no dataJsonList, so the addAll below adds nothing.
        var datalist: List<MeterDetailEntity>? = ArrayList<MeterDetailEntity>();
        OkHttpUtils.request(this, WebContant.DATA_WSDL, WebContant.SelectDataByTabOrderForApp,map,object :RequestCallback{

            // Only parses: it fills mResultData and mTotalRows and touches no view. onUiTread
            // reads those fields afterwards.
            override fun onTread(responseStr: String) {
                if(responseStr.contains("<meterJsonList>")){
                    // The 15 skipped characters are the length of "<meterJsonList>". The parsed
                    // entries replace mResultData, so they come before the data rows appended
                    // below.
                    var list=responseStr.substring(responseStr.lastIndexOf("<meterJsonList>") + 15, responseStr.indexOf("</meterJsonList>"));
                    mResultData=JsonParserList().Realtimetitle(list)
                }
                if(responseStr.contains("<dataJsonList>")){
                    // The 14 skipped characters are the length of "<dataJsonList>".
                    var list=responseStr.substring(responseStr.lastIndexOf("<dataJsonList>") + 14, responseStr.indexOf("</dataJsonList>"));
                    datalist=JsonParserList().Realtime(list)
                }
                (mResultData!! as MutableList).addAll(datalist!!)
                val end = WebContant.SelectDataByTabOrderForApp + "Response"

                // Given the element name totalRows and the service's response element name. After
                // parsing, its non-empty mResultStr becomes mTotalRows.
                val spf=XmlParerString("totalRows",end)
                //创建一个XML的解析工厂
                val factory = SAXParserFactory.newInstance()
                val parser = factory.newSAXParser()
                //把响应内容转成输入流交给解析器
                val `is` = ByteArrayInputStream(responseStr.toByteArray())
                parser.parse(`is`, spf)
                if (spf.mResultStr!=null&&spf.mResultStr!=""){
                    // toInt throws NumberFormatException if the text is not a whole number.
                    mTotalRows = spf.mResultStr.toInt()
                }
            }


            // Stops both refresh indicators and appends this page to the adapter. The no-data
            // panel and toast appear only when this request returned zero rows.
            override fun onUiTread(responseStr: String) {
                findViewById<SwipeRefreshLayout>(R.id.swiperefreshlayout).isRefreshing=false;
                findViewById<LRecyclerView>(R.id.recycler_view).refreshComplete(mResultData!!.size)
                // The adapter's load-more state is set to UNABLE after every response.
                mRecylerAdapter!!.changeMoreStatus(BaseRecylerAdapter.UNABLE)
                if(mResultData!=null){
                    mRecylerAdapter!!.addMoreItem(mResultData!!)
                    mRecylerAdapter!!.notifyDataSetChanged()
                }
                if(mResultData!!.size==0){
                    findViewById<RelativeLayout>(R.id.rl_nodata).visibility=View.VISIBLE
                    Utils.showToast(this@AllDetailActivity,"暂无数据")
                }else
                {
                    findViewById<RelativeLayout>(R.id.rl_nodata).visibility=View.GONE
                }

            }


            // Only stops the refresh indicators. The adapter contents and the no-data panel keep
            // their previous state.
            override fun onFailure(call: Call, e: IOException) {
                findViewById<SwipeRefreshLayout>(R.id.swiperefreshlayout).isRefreshing=false
                findViewById<LRecyclerView>(R.id.recycler_view).refreshComplete(0)
            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Assigned before super.onCreate, so it already exists while the base class runs its
        // setup.
        mRecylerAdapter=AreaInfoAdapter(this)
        super.onCreate(savedInstanceState)
        var mTypeId=intent.getStringExtra(TABLEID)
        // The TABLEID extra must be present; a null here fails on assignment to the non-null
        // mTypeid.
        mTypeid = mTypeId
        // Four known type ids each get a title; any other id gets an empty title.
        var  mName=if(mTypeid.equals("505010")){"区域信息"
                }
        else if(mTypeid.equals("505020")){"客户信息"
                }
        else if(mTypeid.equals("505030")){"计量点信息"
                }
        else if(mTypeid.equals("505040")){"采集仪信息"
                }else{""}
        setTitleName(mName)
        addFiled("区域编码")
        addFiled("区域名称")
        addFiled("负责人")
        // The first page is loaded as soon as the screen is created.
        requestData()
        addRightButton("筛选", View.OnClickListener {
            //筛选点击事件
            createdialog()
        })
        dissmss()
    }

    /**
     * Builds a filter dialog whose fields depend on mTypeid. Area name is always offered. 505020
     * adds customer, 505040 adds GPRS code and name, and 505030 adds GPRS code and name, point
     * code and name, customer and ID card.
     */
    private fun createdialog() {
        val dialog = BottomDialogView(this, false, false, mUserId!!, object :
                BottomDialogView.PriorityListener {
            // Copies back only the keys that are present, so a field missing from the map keeps
            // its previous value. ID_CARD is stored into nameplate. cleadata runs after all fields
            // are updated.
            override fun refreshPriorityUI(mlist: Map<String, String>) {
                if (mlist[BottomDialogView.STARDAY] != null)
                    mSData = mlist[BottomDialogView.STARDAY].toString()
                if (mlist[BottomDialogView.STARTTIME] != null)
                    mSTime = mlist[BottomDialogView.STARTTIME].toString()
                if (mlist[BottomDialogView.ENDDAY] != null)
                    mEData = mlist[BottomDialogView.ENDDAY].toString()
                if (mlist[BottomDialogView.ENDTIME] != null)
                    mETime = mlist[BottomDialogView.ENDTIME].toString()
                if (mlist[BottomDialogView.GPRS_NAME] != null)
                    mGPRSName = mlist[BottomDialogView.GPRS_NAME].toString()
                if (mlist[BottomDialogView.POINT_NAME] != null)
                    mMeterName = mlist[BottomDialogView.POINT_NAME].toString()
                if (mlist[BottomDialogView.AREA_NAME] != null)
                    mAreaName = mlist[BottomDialogView.AREA_NAME].toString()
                if (mlist[BottomDialogView.ALARMINFO] != null)
                    mAlarmInfo = mlist[BottomDialogView.ALARMINFO].toString()
                if (mlist[BottomDialogView.GPRS_CODE] != null)
                    mGprsCode = mlist[BottomDialogView.GPRS_CODE].toString()
                if (mlist[BottomDialogView.CUSTOMER] != null)
                    mCustomer = mlist[BottomDialogView.CUSTOMER].toString()
                if (mlist[BottomDialogView.ID_CARD] != null)
                    nameplate = mlist[BottomDialogView.ID_CARD].toString()
                if (mlist[BottomDialogView.POINT_CODE] != null)
                    mMeterCode = mlist[BottomDialogView.POINT_CODE].toString()
                cleadata()
            }
        })

        dialog.setCancelable(true)
        // Every field works the same way: a click loads the choices through RequestUtils.
        // setResultData gets them along with the current value, and onUICallback then shows
        // ly_add.
        dialog.addFiled(this, BottomDialogView.AREA_NAME, mAreaName!!, View.OnClickListener {
            RequestUtils.requestAreaName(mUserId!!, "1", object : RequestHelperCallBack {
                override fun onReusltCallBack(strList: List<String>) {
                    dialog.setResultData(BottomDialogView.AREA_NAME, this@AllDetailActivity, strList, mAreaName!!)
                }

                override fun onUICallback() {
                    dialog.ly_add!!.visibility = View.VISIBLE
                }
            }, this)
        })
        if (mTypeid.equals("505020")) {
            dialog.addFiled(this, BottomDialogView.CUSTOMER, mCustomer!!, View.OnClickListener {
                //客户名
                RequestUtils.requestCusTomer(mUserId!!, "", "", "1", object : RequestHelperCallBack {
                    override fun onReusltCallBack(strList: List<String>) {
                        dialog.setResultData(BottomDialogView.CUSTOMER, this@AllDetailActivity, strList, mCustomer!!)
                    }

                    override fun onUICallback() {
                        dialog.ly_add!!.visibility = View.VISIBLE
                    }
                }, this)
            })
        } else if (mTypeid.equals("505040")) {
            dialog.addFiled(this, BottomDialogView.GPRS_CODE, mGprsCode!!, View.OnClickListener {
                // The false flag is the only difference from the GPRS_NAME lookup below, which
                // passes true.
                RequestUtils.requestMeterName(mUserId!!, "", false, object : RequestHelperCallBack {
                    override fun onReusltCallBack(strList: List<String>) {
                        dialog.setResultData(BottomDialogView.GPRS_CODE, this@AllDetailActivity, strList, mGprsCode!!)
                    }

                    override fun onUICallback() {
                        dialog.ly_add!!.visibility = View.VISIBLE
                    }
                }, this)
            })
            dialog.addFiled(this, BottomDialogView.GPRS_NAME, mGPRSName!!, View.OnClickListener {
                RequestUtils.requestMeterName(mUserId!!, "", true, object : RequestHelperCallBack {
                    override fun onReusltCallBack(strList: List<String>) {
                        dialog.setResultData(BottomDialogView.GPRS_NAME, this@AllDetailActivity, strList, mGPRSName!!)
                    }

                    override fun onUICallback() {
                        dialog.ly_add!!.visibility = View.VISIBLE
                    }
                }, this)
            })
        } else if (mTypeid.equals("505030")) {
            dialog.addFiled(this, BottomDialogView.GPRS_CODE, mGprsCode!!, View.OnClickListener {
                RequestUtils.requestMeterName(mUserId!!, "", false, object : RequestHelperCallBack {
                    override fun onReusltCallBack(strList: List<String>) {
                        dialog.setResultData(BottomDialogView.GPRS_CODE, this@AllDetailActivity, strList, mGprsCode!!)
                    }

                    override fun onUICallback() {
                        dialog.ly_add!!.visibility = View.VISIBLE
                    }
                }, this)
            })
            dialog.addFiled(this, BottomDialogView.GPRS_NAME, mGPRSName!!, View.OnClickListener {
                RequestUtils.requestMeterName(mUserId!!, "", true, object : RequestHelperCallBack {
                    override fun onReusltCallBack(strList: List<String>) {
                        dialog.setResultData(BottomDialogView.GPRS_NAME, this@AllDetailActivity, strList, mGPRSName!!)
                    }

                    override fun onUICallback() {
                        dialog.ly_add!!.visibility = View.VISIBLE
                    }
                }, this)
            })
            dialog.addFiled(this, BottomDialogView.POINT_CODE, mMeterCode!!, View.OnClickListener {
                // Same lookup as POINT_NAME below except for the boolean flag: false here, true
                // there.
                RequestUtils.requestPointName(mUserId!!, "", "", false, object : RequestHelperCallBack {
                    override fun onReusltCallBack(strList: List<String>) {
                        dialog.setResultData(BottomDialogView.POINT_CODE, this@AllDetailActivity, strList, mMeterCode!!)
                    }

                    override fun onUICallback() {
                        dialog.ly_add!!.visibility = View.VISIBLE
                    }
                }, this)

            })
            dialog.addFiled(this, BottomDialogView.POINT_NAME, mMeterName!!, View.OnClickListener {
                //点击计量点名称
                RequestUtils.requestPointName(mUserId!!, "", "", true, object : RequestHelperCallBack {
                    override fun onReusltCallBack(strList: List<String>) {
                        dialog.setResultData(BottomDialogView.POINT_NAME, this@AllDetailActivity, strList, mMeterName!!)
                    }

                    override fun onUICallback() {
                        dialog.ly_add!!.visibility = View.VISIBLE
                    }
                }, this)

            })
            dialog.addFiled(this, BottomDialogView.CUSTOMER, mCustomer!!, View.OnClickListener {
                RequestUtils.requestCusTomer(mUserId!!, "", "", "1", object : RequestHelperCallBack {
                    override fun onReusltCallBack(strList: List<String>) {
                        dialog.setResultData(BottomDialogView.CUSTOMER, this@AllDetailActivity, strList, mCustomer!!)
                    }

                    override fun onUICallback() {
                        dialog.ly_add!!.visibility = View.VISIBLE
                    }
                }, this)
            })
            dialog.addFiled(this, BottomDialogView.ID_CARD, nameplate!!, View.OnClickListener {
                // Uses the requestPointName overload without the boolean flag.
                RequestUtils.requestPointName(mUserId!!, "", "", object : RequestHelperCallBack {
                    override fun onReusltCallBack(strList: List<String>) {
                        dialog.setResultData(BottomDialogView.ID_CARD, this@AllDetailActivity, strList, nameplate!!)
                    }

                    override fun onUICallback() {
                        dialog.ly_add!!.visibility = View.VISIBLE
                    }
                }, this)
            })
        }
        dialog.show()
    }
    /**
     * Binds each MeterDetailEntity as a header line plus one added row per field entry. It uses
     * the add2_list_item layout through ViewHolder2.
     */
    class AreaInfoAdapter(context: Context): BaseRecylerAdapter<MeterDetailEntity>(context){
        var context:Context
        init { this.context=context
        }
        override fun createRecylerView(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val view =mInflater!!.inflate(R.layout.add2_list_item,parent,false)
            return AllDetailActivity.ViewHolder2(view)
        }

        /**
         * Both containers are cleared first because holders are reused. Without this, views from
         * an earlier row would stay and new ones would be added after them.
         */
        override fun bindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val mentity = getItem(position) as MeterDetailEntity
            val mholder=holder as AllDetailActivity.ViewHolder2
            mholder.item_title.removeAllViews()
            mholder.item_all1.removeAllViews()
            addTitle(mholder.item_title,mentity.Header)
            // Entries titled "TextColor" or "Header" are skipped. Every added row also receives
            // the Data of the list's last entry; with 4 entries, that is index 3. An empty list
            // gives the range 0..-1, so the loop body and its last-entry lookup never run.
            for(i in 0..mentity.list.size-1){
                if(!(mentity.list[i] as MeterDetailEntity.MeterDetail).Title.equals("TextColor") &&!(mentity.list[i] as MeterDetailEntity.MeterDetail).Title.equals("Header")){
                    addItem(mholder.item_all1,context,(mentity.list[i] as MeterDetailEntity.MeterDetail).Title,(mentity.list[i] as MeterDetailEntity.MeterDetail).Data,(mentity.list[mentity.list.size-1] as MeterDetailEntity.MeterDetail).Data)}
            }
        }

        /**
         * Despite the parameter name, bindItemViewHolder passes item_title here. The inflated view
         * gets no parent until addView attaches it.
         */
        protected fun addTitle(item_all1: LinearLayout, name: String) {
            val  view =  LayoutInflater.from(context).inflate(R.layout.title_item2,null,false)
            (view.findViewById<TextView>(R.id.detail_name_tv)).text=name
            item_all1.addView(view)
        }
    }

    /**
     * The root of add2_list_item must be a LinearLayout and itemView must be non-null, or the cast
     * and the !! throw.
     */
    class ViewHolder2(itemView: View?) : RecyclerView.ViewHolder(itemView!!){
        var item_title: LinearLayout
        var item_all2: LinearLayout
        var item_all1: LinearLayout

        init {
            item_all2=(itemView as LinearLayout).findViewById(R.id.item_all2)
            item_all1=(itemView).findViewById(R.id.item_all1)
            item_title=(itemView).findViewById(R.id.item_title)
        }
    }

}
