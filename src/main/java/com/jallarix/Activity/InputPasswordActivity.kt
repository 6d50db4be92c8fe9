/*
 * Collects a new password twice and, once both fields are filled and equal, opens
 * MyAccountInfoActivity with that password plus the phone number and card from the caller. The
 * checks run in order and stop at the first failure with a toast.
 */
package com.jallarix.Activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.jallarix.BaseActivity
import com.jallarix.R
import com.jallarix.util.Utils

class InputPasswordActivity : BaseActivity() {
    var number = ""
    var card=""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentViewHead1(R.layout.input_password, "")
        // Both extras are read from the launching intent under NUMBER and Card and are forwarded
        // unchanged in the next intent.
        number = intent.getStringExtra(NUMBER)
        card = intent.getStringExtra(Card)
        setlistener()
    }

    private fun setlistener() {
        findViewById<TextView>(R.id.tv_login).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                var password = findViewById<EditText>(R.id.et_password).text.toString()
                var reInsert = findViewById<EditText>(R.id.et_password1).text.toString()

                if (password.length == 0) {
                    Utils.showToast(this@InputPasswordActivity, "请输入密码")
                    return
                }
                if (reInsert.length == 0) {
                    Utils.showToast(this@InputPasswordActivity, "请再次输入密码")
                    return
                }
                if (password != reInsert) {
                    Utils.showToast(this@InputPasswordActivity, "密码不一致，请检查一下")
                    return
                }
                // MTYPE is set to "1" alongside the values; this screen is not finished, so it
                // stays on the back stack after launching.
                var intent = Intent(this@InputPasswordActivity, MyAccountInfoActivity::class.java)
                intent.putExtra(MyAccountInfoActivity.MTYPE, "1")
                intent.putExtra(MyAccountInfoActivity.PASSWORD, password)
                intent.putExtra(MyAccountInfoActivity.PHONE, number)
                intent.putExtra(MyAccountInfoActivity.Card, card)
                startActivity(intent)

            }
        })
    }

    companion object {
        val NUMBER = "number"
        val Card="Card"
    }
}
