/*
 * Builds a gas-recharge detail page out of rows added with addItem3. onCreate reads the page title
 * and an optional SelectICChargeDMYReportEntity from the intent. When the entity carries a
 * non-empty list, it shows that list's title/data pairs; otherwise it shows fixed labelled fields
 * of the entity itself, each row tinted with the entity's TextColor. requestData is a separate
 * network path: it posts the record id to a remote-operation service, parses the XML reply in
 * onTread and adds uncoloured rows in onUiTread.
 */
package com.jallarix.Activity.DetailActivity

import android.os.Bundle
import android.widget.TextView
import com.jallarix.Activity.BaseDetailActivity
import com.jallarix.Contant.WebContant
import com.jallarix.Interface.RequestCallback
import com.jallarix.R
import com.jallarix.entity.MeterDetailEntity
import com.jallarix.entity.SelectICChargeDMYReportEntity
import com.jallarix.util.Utils
import com.jallarix.webutil.OkHttpUtils
import com.jallarix.webutil.XmlParserList
import okhttp3.Call
import java.io.ByteArrayInputStream
import java.io.IOException
import javax.xml.parsers.SAXParserFactory

/**
 * @desc   点我查看充气详情列表页面
 */
class CollectionDetails : BaseDetailActivity() {

    /**
     * Null when the intent has no REMOTEOP_ENTITY extra, in which case onCreate adds no rows.
     */
    var mSelectICChargeDMYReportEntity: SelectICChargeDMYReportEntity? = null//图表智能卡日月年报表entity
    /**
     * Sent as the "id" parameter by requestData; reading it before assignment throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mRecordId: String//记录Id
    var mDetail_Name = ""
    /**
     * Passed to OkHttpUtils.request as the service method name.
     */
    var mDetail_Url = ""//点我查看详情的接口名称

    /**
     * Intent extra keys; onCreate requires DETAILS_NAME, because the !! throws if it is absent,
     * and treats REMOTEOP_ENTITY as optional.
     */
    companion object {
        val RECORDID_KEY = "RECORDID_KEY"
        val REMOTEOP_ENTITY = "REMOTEOPENTITY"
        val DETAILS_NAME = "DETAILS_NAME"
        val DETAILS_URL = "DETAILS_URL"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mDetail_Name = intent.getStringExtra(DETAILS_NAME)!!
        // The nullable cast turns a missing extra into null instead of throwing.
        mSelectICChargeDMYReportEntity =
            intent.getSerializableExtra(REMOTEOP_ENTITY) as SelectICChargeDMYReportEntity?
        findViewById<TextView>(R.id.tv_title).text = mDetail_Name
        // The list branch runs whenever the list has items; the fixed-field branch runs only for a
        // non-null entity with an empty list.
        if (mSelectICChargeDMYReportEntity !=null && mSelectICChargeDMYReportEntity?.list!!.size !=0 ){
            for (i in 0 until mSelectICChargeDMYReportEntity!!.list.size ){
                // Each item must be a MeterDetail or the cast throws. The check below uses return
                // rather than break, so the first summary title ends onCreate itself: items titled
                // A, GQL, B show only A.
                val title = (mSelectICChargeDMYReportEntity!!.list[i] as SelectICChargeDMYReportEntity.MeterDetail).Title
                // 遇到这些汇总字段时结束显示
                if (title == "YAndMAndD" || title == "GQL" || title == "GQJE" || title == "TextColor") return
                addItem3((mSelectICChargeDMYReportEntity!!.list[i] as SelectICChargeDMYReportEntity.MeterDetail).Title,
                    (mSelectICChargeDMYReportEntity!!.list[i] as SelectICChargeDMYReportEntity.MeterDetail).Data,
                    Utils.getTextColor(this,mSelectICChargeDMYReportEntity!!.TextColor)
                )
            }
        }else if (mSelectICChargeDMYReportEntity !=null){
            addItem3("时间", mSelectICChargeDMYReportEntity!!.YAndMAndD,
                Utils.getTextColor(this,mSelectICChargeDMYReportEntity!!.TextColor))//时间
            addItem3("充值气量(方)", mSelectICChargeDMYReportEntity!!.CZQL,
                Utils.getTextColor(this,mSelectICChargeDMYReportEntity!!.TextColor))//充值气量
            addItem3("退购气量(方)", mSelectICChargeDMYReportEntity!!.TGQL,
                Utils.getTextColor(this,mSelectICChargeDMYReportEntity!!.TextColor))//退购气量
            addItem3("购气量(方)", mSelectICChargeDMYReportEntity!!.GQL,
                Utils.getTextColor(this,mSelectICChargeDMYReportEntity!!.TextColor))//购气量
            addItem3("充值金额(元)", mSelectICChargeDMYReportEntity!!.CZJE,
                Utils.getTextColor(this,mSelectICChargeDMYReportEntity!!.TextColor))//充值金额
            addItem3("退购金额(元)", mSelectICChargeDMYReportEntity!!.TGJE,
                Utils.getTextColor(this,mSelectICChargeDMYReportEntity!!.TextColor))//退购金额
            addItem3("购气金额(元)", mSelectICChargeDMYReportEntity!!.GQJE,
                Utils.getTextColor(this,mSelectICChargeDMYReportEntity!!.TextColor))//购气金额
            addItem3("气费金额(元)", mSelectICChargeDMYReportEntity!!.QJJE,
                Utils.getTextColor(this,mSelectICChargeDMYReportEntity!!.TextColor))//气费金额
            addItem3("附加金额(元)", mSelectICChargeDMYReportEntity!!.DSJE,
                Utils.getTextColor(this,mSelectICChargeDMYReportEntity!!.TextColor))//附加金额
            addItem3("实收金额(元)", mSelectICChargeDMYReportEntity!!.SSJE,
                Utils.getTextColor(this,mSelectICChargeDMYReportEntity!!.TextColor))//实收金额
        }
    }
     fun requestData(){
        val mRemoteEntity: MutableMap<String, String> = HashMap()
        mRemoteEntity["id"] = mRecordId
        mRemoteEntity["opType"] = "2"
         // Filled in onTread and read in onUiTread; starting empty means no rows are added if
         // onTread never assigns it.
         var detailList:List<MeterDetailEntity> = java.util.ArrayList<MeterDetailEntity>()
        OkHttpUtils.request(this,WebContant.REMOTE_OPERATION_WSDL,mDetail_Url,
            mRemoteEntity, object:RequestCallback{
                override fun onTread(responseStr: String) {
                    val xmlParserList:XmlParserList<MeterDetailEntity> =
                        XmlParserList(
                            MeterDetailEntity::class.java,
                            WebContant.appRechargeRecordDetail+"Result"
                        );
                    SAXParserFactory.newInstance().newSAXParser().parse(
                        ByteArrayInputStream(
                            responseStr.toByteArray()
                        ), xmlParserList
                    )
                    // Throws if the parser produced no list.
                    detailList = xmlParserList.dataList!!
                }

                override fun onUiTread(responseStr: String) {
                    for (i in 0 until detailList.size) {
                        // No colour argument is passed, unlike the rows built in onCreate.
                        addItem3(detailList[i].Title,detailList[i].Data)
                    }
                }

                override fun onFailure(call: Call, e: IOException) {

                }

            }
        )
    }
}
