/*
 * Works like AlipayPayRunnable but for CreateSaleChargeCallback: it runs the blocking payV2 call
 * with the entity's payUrl on its own thread and posts the result to mHandler as SDK_PAY_FLAG.
 */
package com.jallarix.Activity

import android.os.Message
import com.alipay.sdk.app.PayTask

class CreateSaleChargePayRunnable(private val callback: CreateSaleChargeCallback) : Runnable {
    override fun run() {
        val alipay =  PayTask(callback.activity)
        val result = alipay.payV2(callback.rechangeEntity.element.payUrl,true)
        val msg = Message();
        msg.what = callback.activity.SDK_PAY_FLAG
        msg.obj = result
        callback.activity.mHandler.sendMessage(msg)
    }
}
