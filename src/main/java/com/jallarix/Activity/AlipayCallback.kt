/*
 * Handles the server reply to a recharge request and starts the chosen payment. onTread parses the
 * XML reply into the shared rechangeEntity and result refs and the activity's payUrl. onUiTread
 * then reads those refs, so onTread must run first for the same reply. A code other than "0" goes
 * to Iccharge for rollback; otherwise mPaytype and userType choose Alipay on a worker thread, the
 * WeChat SDK, writesql2, a web view or lunxun. Each path, including onFailure, dismisses the
 * loading dialog.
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

class AlipayCallback(
    val activity: RechargeActivity,
    val rechangeEntity: Ref.ObjectRef<RechangeEntity>,
    val result: Ref.ObjectRef<String>,
) :
    RequestCallback {
    override fun onTread(responseStr: String) {
        //通过XmL解析得到我们所需的Model
        val hc = XmlParserOneObject(RechangeEntity::class.java, activity.mUrl + "Result")
        val factory = SAXParserFactory.newInstance()
        val parser = factory.newSAXParser()
        parser.parse(ByteArrayInputStream(responseStr.toByteArray()), hc)
        if (hc.oneObject != null) {
            rechangeEntity.element = hc.oneObject!! as RechangeEntity
        }
        // Second pass reads the result code; each pass wraps the string in a new stream because
        // parsing consumes the stream it is given.
        val hc1 =
            XmlParerString((activity.mUrl + "Result"), activity.mUrl + "Response")
        val factory1 = SAXParserFactory.newInstance()
        val parser1 = factory1.newSAXParser()
        parser1.parse(ByteArrayInputStream(responseStr.toByteArray()), hc1)
        if (hc1.mResultStr != null) {
            result.element = hc1.mResultStr!!
        }

        // This pass runs after the entity was replaced above, so the payUrl written here is kept
        // on the new entity.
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
        activity.dialog!!.dismisLoadingDialog()
        // Stored before the code checks so Iccharge receives this reply's rollBackStr.
        activity.mRollBackStr = rechangeEntity.element.rollBackStr
        // Any code other than "0" rolls the charge back through Iccharge and stops here; "40001019" also shows a message.
        if (result.element != "0" && result.element != "40001019") {
            activity.Iccharge(activity.mRollBackStr, result.element)
            return
        }
        if (result.element == "40001019") {
            activity.Iccharge(activity.mRollBackStr, result.element)
            UIHelper.show(activity, "充值金额必须为整数")
            return;
        }
        // For a WeChat payment (03) by a user other than "3333", an empty payUrl ends the method
        // here, before the JSON parsing below.
        if (activity.mPaytype != "06" && rechangeEntity.element.payUrl.isEmpty() && activity.mPaytype == "03" && activity.userType != "3333") {
            activity.dialog!!.dismisLoadingDialog()
            if (activity.mPaytype == "06" && rechangeEntity.element.rollBackStr.isNotEmpty()) {
                activity.Iccharge(activity.mRollBackStr, result.element)
            }
            return
        }
        activity.mRollBackStr = rechangeEntity.element.rollBackStr
        activity.mBillNo = rechangeEntity.element.billNo
        if (activity.mPaytype == "02" && (activity.userType != "3333")) {
            // payV2 blocks, so it runs on its own thread; the result returns through the
            // activity's mHandler.
            val alipayThread = Thread(AlipayPayRunnable(this))
            alipayThread.start()
            activity.dialog!!.dismisLoadingDialog()
        } else if (activity.mPaytype == "03" && (activity.userType != "3333")) {
            //判断是否安装微信
            if (!activity.isWeixinAvilible(activity)) {
                UIHelper.show(activity, "未安装微信")
            } else {
                // getString throws JSONException if appid, partnerid, prepayid, noncestr,
                // timestamp or sign is missing from payUrl.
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
            activity.writesql2()
            activity.dialog!!.dismisLoadingDialog()
        } else if (activity.mPaytype == "07") //网页支付
        {
            // An empty payUrl opens nothing, and the dialog is still dismissed below.
            if (rechangeEntity.element.payUrl.isNotEmpty()) {
                //webview直接打开
                val intent = Intent(activity, SelectionWebviewActivity::class.java)
                intent.putExtra("url", rechangeEntity.element.payUrl)
                intent.putExtra("name", "充值页")
                activity.startActivity(intent)

            }
        } else if (activity.mPaytype == "02" || activity.mPaytype == "03" || activity.userType == "3333") {
            // Reached only for userType "3333" with a paytype other than 06 or 07, because 02 and
            // 03 for other users take the first two branches.
            activity.lunxun()
            activity.dialog!!.dismisLoadingDialog()
        }
        // Runs for each branch that did not return, so some paths dismiss the dialog twice.
        activity.dialog!!.dismisLoadingDialog()
    }

    override fun onFailure(call: Call, e: IOException) {
        // On failure the refs are left as they were and no rollback is made.
        activity.dialog!!.dismisLoadingDialog()
    }
}
