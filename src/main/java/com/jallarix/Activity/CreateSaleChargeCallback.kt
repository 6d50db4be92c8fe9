/*
 * Handles the reply to a sale-charge request. onTread parses the XML reply into the shared
 * rechangeEntity and result refs and the activity's payUrl, and onUiTread then acts on them, so
 * onTread must run first. A code other than "0" is rolled back through Iccharge; otherwise
 * mPaytype and userType choose Alipay on a worker thread, the WeChat SDK, writesql2, a web view or
 * lunxun. The loading dialog is dismissed on each path.
 */
package com.jallarix.Activity

import android.content.Intent
import com.jallarix.Contant.WebContant
import com.jallarix.Interface.RequestCallback
import com.jallarix.entity.RechangeEntity
import com.jallarix.webutil.UIHelper
import com.jallarix.webutil.XmlParerString
import com.jallarix.webutil.XmlParserOneObject
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import kotlin.jvm.internal.Ref
import okhttp3.Call
import org.json.JSONObject
import java.io.ByteArrayInputStream
import java.io.IOException
import javax.xml.parsers.SAXParserFactory

class CreateSaleChargeCallback(
    val activity: RechargeActivity, val rechangeEntity: Ref.ObjectRef<RechangeEntity>, val result:Ref.ObjectRef<String>
) : RequestCallback {
    override fun onTread(responseStr: String) {
        // Three passes over the same string, each with a new stream: the entity from mUrl +
        // "Result", then the result code, then payUrl, which is written after the entity so it is
        // not lost when the entity is replaced.
        val hc = XmlParserOneObject(RechangeEntity::class.java, activity.mUrl + "Result")
        val factory = SAXParserFactory.newInstance()
        val parser = factory.newSAXParser()
        parser.parse(ByteArrayInputStream(responseStr.toByteArray()), hc)
        if (hc.oneObject != null) {
            rechangeEntity.element = hc.oneObject!! as RechangeEntity
        }
        val hc1 =
            XmlParerString((activity.mUrl + "Result"), activity.mUrl + "Response")
        val factory1 = SAXParserFactory.newInstance()
        val parser1 = factory1.newSAXParser()
        parser1.parse(ByteArrayInputStream(responseStr.toByteArray()), hc1)
        if (hc1.mResultStr != null) {
            result.element = hc1.mResultStr!!
        }

        val hc2 =
            XmlParerString("payUrl", activity.mUrl + "Response")
        val factory2 = SAXParserFactory.newInstance()
        val parser2 = factory2.newSAXParser()
        parser2.parse(ByteArrayInputStream(responseStr.toByteArray()), hc2)
        if (hc2.mResultStr != null) {
            rechangeEntity.element.payUrl = hc2.mResultStr!!
            activity.payUrl = hc2.mResultStr!!
        }
    }

    override fun onUiTread(responseStr: String) {
        // Unlike AlipayCallback, code "40001019" gets no message of its own; rollBackStr goes
        // straight from the entity, and mRollBackStr is not updated on this path.
        if (result.element != null && result.element!= "0") {
            activity.dialog!!.dismisLoadingDialog()
            activity.Iccharge(rechangeEntity.element.rollBackStr, result.element)
            return
        }
        // An empty payUrl for a WeChat payment by a user other than "3333" ends here, before the
        // JSON parsing below, with no rollback.
        if (activity.mPaytype == "03" && activity.userType != "3333" && rechangeEntity.element.payUrl.isEmpty()) {
            activity.dialog!!.dismisLoadingDialog()
            return
        }
        activity.mRollBackStr = rechangeEntity.element.rollBackStr
        activity.mBillNo = rechangeEntity.element.billNo
        if (activity.mPaytype == "02" && (activity.userType != "3333")) {
            // payV2 blocks, so it runs on a new thread that reports through mHandler.
            val alipayThread = Thread(CreateSaleChargePayRunnable(this))
            alipayThread.start()
            activity.dialog!!.dismisLoadingDialog()
        } else if (activity.mPaytype == "03" && (activity.userType != "3333")) {
            //判断是否安装微信
            if (!activity.isWeixinAvilible(activity)) {
                UIHelper.show(activity, "未安装微信")
            } else {
                // getString throws JSONException if any required key is missing from the payUrl
                // JSON.
                val weixin = JSONObject(rechangeEntity.element.payUrl)
                val api: IWXAPI = WXAPIFactory.createWXAPI(activity, weixin.getString("appid"))
                val request: PayReq = PayReq()
                val timestamp = (System.currentTimeMillis() / 1000).toString()
                val tm = String.format("%010d", timestamp.toLong())
                WebContant.APP_ID = weixin.getString("appid")
                request.appId = weixin.getString("appid")
                request.partnerId = weixin.getString("partnerid")
                request.prepayId = weixin.getString("prepayid")
                request.nonceStr = weixin.getString("noncestr")
                request.timeStamp =
                    weixin.getString("timestamp")
                request.packageValue = "Sign=WXPay"
                request.sign = weixin.getString("sign") //签名
                api.registerApp(WebContant.APP_ID)
                api.sendReq(request)
            }
            activity.dialog!!.dismisLoadingDialog()
        } else if (activity.mPaytype == "06") {
            // This branch leaves dismissing the dialog to the final call below.
            activity.writesql2()
        } else if (activity.mPaytype == "07") //网页支付
        {
            // An empty payUrl opens nothing.
            if (rechangeEntity.element.payUrl.isNotEmpty()) {
                //webview直接打开
                val intent = Intent(activity, SelectionWebviewActivity::class.java)
                intent.putExtra("url", rechangeEntity.element.payUrl)
                intent.putExtra("name", "充值页")
                activity.startActivity(intent)

            }
        } else if (activity.mPaytype == "02" || activity.mPaytype == "03" || activity.userType == "3333") {
            // Reached only for userType "3333" with a paytype other than 06 or 07.
            activity.lunxun()
        }
        activity.dialog!!.dismisLoadingDialog()
    }

    override fun onFailure(call: Call, e: IOException) {
        // Failure only dismisses the dialog; the refs keep their earlier values.
        activity.dialog!!.dismisLoadingDialog()
    }
}
