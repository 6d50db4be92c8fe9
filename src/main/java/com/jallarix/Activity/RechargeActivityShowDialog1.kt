/*
 * Reacts to a DialogDoubleBtn2 click by starting the chosen payment. It then, in every case,
 * cancels activity.timer, calls closelunxun and sets mlunxun to 0.
 */
package com.jallarix.Activity

import com.jallarix.Contant.WebContant
import com.jallarix.dialog.DialogDoubleBtn2
import com.jallarix.webutil.UIHelper
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import org.json.JSONObject

/**
 * Starts the payment chosen in RechargeActivityPayTypeListener: "02" (支付宝) runs ShowDialogPayRunnable, "03"
 * (微信) sends a WeChat PayReq. userType "3333" skips both.
 */
class RechargeActivityShowDialog1 (val activity: RechargeActivity) : DialogDoubleBtn2.DialogClickLisetener{
    override fun DialogClick(o: Any?){
        if (activity.mPaytype == "02" && activity.userType != "3333") {
            val payRunnable = ShowDialogPayRunnable(this@RechargeActivityShowDialog1)
            // ShowDialogPayRunnable runs on its own thread, and the loading dialog is dismissed without
            // waiting for it.
            val thread = Thread(payRunnable)
            thread.start()
            activity.dialog!!.dismisLoadingDialog()
        } else if (activity.mPaytype == "03" && activity.userType != "3333") {
            // Without WeChat only a message is shown, and the loading dialog is still dismissed
            // below.
            if (!activity.isWeixinAvilible(activity)) {
                UIHelper.show(activity, "未安装微信")
            } else {
                // payUrl holds the WeChat pay parameters as JSON
                val jsonObject = JSONObject(activity.payUrl)
                // getString throws JSONException when a key is missing, so a bad payUrl fails here
                // before any request is sent.
                val api = WXAPIFactory.createWXAPI(activity, jsonObject.getString("appid"))
                val request = PayReq()
                val timestamp = System.currentTimeMillis() / 1000
                val str = String.format("%010d", timestamp)
                // The appid is also stored in the shared WebContant.APP_ID, which registerApp
                // reads below.
                WebContant.APP_ID = jsonObject.getString("appid")
                request.appId = jsonObject.getString("appid")
                request.partnerId = jsonObject.getString("partnerid")
                request.prepayId = jsonObject.getString("prepayid")
                request.nonceStr = jsonObject.getString("noncestr")
                request.timeStamp = jsonObject.getString("timestamp")
                // packageValue is fixed, and all other request fields come from the JSON.
                request.packageValue = "Sign=WXPay"
                request.sign = jsonObject.getString("sign")
                // The app is registered with WeChat before sendReq hands the request over.
                api.registerApp(WebContant.APP_ID)
                api.sendReq(request)
            }
            activity.dialog!!.dismisLoadingDialog()
        }
        // This cleanup runs for every pay type, including userType "3333", where no payment is
        // started.
        if (activity.timer != null) {
            activity.timer!!.cancel()
        }
        activity.closelunxun()
        activity.mlunxun = 0
    }
}
