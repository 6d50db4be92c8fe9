/*
 * Shows a recharge-success screen with the amount from the money extra. First it registers itself
 * in insert and blanks the rollback string and pay URL of any registered RechargeActivity.
 */
package com.jallarix.Activity

import android.os.Bundle
import android.util.Log
import android.widget.Button
import android.widget.TextView
import com.jallarix.BaseActivity
import com.jallarix.R

class WritrSuccessActivity : BaseActivity() {
    companion object {
        var insert: WritrSuccessActivity? = null
    }
    var cardtype = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentViewHead2(R.layout.write_success, "充值成功")
        Log.d("zzz","充值成功")
        insert = this
        RechargeActivity.insert?.let {
            it.mRollBackStr = ""
            it.payUrl = ""
        }
        val money = intent.getStringExtra("money")
        // When the extra is absent, cardtype keeps its empty default, and onDestroy then leaves
        // RechargeActivity open.
        if (intent.getStringExtra("cardtype")!=null){
            cardtype = intent.getStringExtra("cardtype").toString()
        }

        findViewById<TextView>(R.id.tv_text).text = "成功充值$money"
        findViewById<Button>(R.id.bt_recharge).setOnClickListener {
            // Here insert is this same instance, so both calls finish this screen before
            // RechargeActivity is closed as well.
            insert?.finish()
            finish()
            RechargeActivity.insert?.finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        insert = null
        // Only card types "1" and "2" finish RechargeActivity; any other value leaves it running.
        if (cardtype!=""){
            if (cardtype =="2"){
                RechargeActivity.insert?.finish()
            }else if (cardtype=="1"){
                RechargeActivity.insert?.finish()
            }
        }
    }
}
