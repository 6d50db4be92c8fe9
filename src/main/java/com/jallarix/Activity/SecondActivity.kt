package com.jallarix.Activity

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import com.jallarix.BaseActivity

/**
 * Written from its callers (RechargeActivity, userType 3333): the operator enters the customer's
 * pay code and the screen returns it in the extras RechargeActivity.onActivityResult reads:
 * "result_type" 1 with "result_string", or 2 when no code was read.
 */
class SecondActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val layout = LinearLayout(this)
        layout.orientation = LinearLayout.VERTICAL
        val et_code = EditText(this)
        et_code.hint = "请输入付款码"
        layout.addView(et_code)
        val bt_confirm = Button(this)
        bt_confirm.text = "确定"
        layout.addView(bt_confirm)
        setContentViewHead2(layout, "付款码")
        bt_confirm.setOnClickListener {
            val code = et_code.text.toString().trim()
            val bundle = Bundle()
            if (code.isEmpty()) {
                bundle.putInt("result_type", 2)
            } else {
                bundle.putInt("result_type", 1)
                bundle.putString("result_string", code)
            }
            val data = Intent()
            data.putExtras(bundle)
            setResult(RESULT_OK, data)
            finish()
        }
    }
}
