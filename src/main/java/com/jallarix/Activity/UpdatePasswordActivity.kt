/*
 * Changes the signed-in user's password. Tapping bt_yes validates the three fields, encrypts the
 * old and new passwords with Utils.encryptDES and calls submit. submit wraps both values again
 * with JNITest.getEnDesByKey and the application's user key, then posts them with mUserId. onTread
 * reads the CheckAndUpdatePassWordForAppResult element, and onUiTread maps it to a toast.
 * mEnNewPwd must be set before submit runs, because both the request and saveSharePreferences read
 * it.
 */
package com.jallarix.Activity

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import com.jallarix.BaseActivity
import com.jallarix.CnmApplication
import com.jallarix.Contant.WebContant
import com.jallarix.Interface.RequestCallback
import com.jallarix.R
import com.jallarix.util.AppConfig
import com.jallarix.util.JNITest
import com.jallarix.util.TimeUtil
import com.jallarix.util.Utils
import com.jallarix.webutil.OkHttpUtils
import com.jallarix.webutil.XmlParserResult
import java.io.ByteArrayInputStream
import java.io.IOException
import java.util.HashMap
import javax.xml.parsers.SAXParserFactory
import okhttp3.Call

class UpdatePasswordActivity : BaseActivity() {
    /**
     * Holds the Utils.encryptDES form of the new password; this form, not the JNITest-wrapped one,
     * is what gets saved to shared preferences.
     */
    var mEnNewPwd = ""


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentViewHead1(R.layout.sttring_up_password, "")
        setListener()
    }


    @SuppressLint("MissingPermission")
    private fun setListener() {
        //确定
        findViewById<Button>(R.id.bt_yes).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                //判断密码长度
                val oldPwd = findViewById<EditText>(R.id.old_password).text.toString()
                val newPwd = findViewById<EditText>(R.id.new_password).text.toString()
                val cfmPwd = findViewById<EditText>(R.id.new_password2).text.toString()
                // Emptiness is checked in field order before any length check. For example, an
                // empty old password shows the first toast even when the other fields are also
                // empty.
                if ("" == oldPwd) {
                    Utils.showToast(this@UpdatePasswordActivity, "请输入密码")
                } else if ("" == newPwd) {
                    Utils.showToast(this@UpdatePasswordActivity, "请输入新密码")
                } else if ("" == cfmPwd) {
                    Utils.showToast(this@UpdatePasswordActivity, "请确认新密码")
                } else {
                    // Lengths are measured after trimming characters <= ' '. So "   " passes the
                    // emptiness check but trims to length 0 and gets the 1~20 toast. A
                    // 21-character password also fails here. The old password's length is not
                    // checked.
                    if (newPwd.trim { it <= ' ' }.length >= 1 && newPwd.trim { it <= ' ' }.length <= 20 && cfmPwd.trim { it <= ' ' }.length >= 1 && cfmPwd.trim { it <= ' ' }.length <= 20) {
                        // Compares the untrimmed strings, so "abc " and "abc" count as different.
                        if (newPwd != cfmPwd) {
                            Utils.showToast(
                                this@UpdatePasswordActivity,
                                "两次输入密码不一致"
                            )
                        } else {
                            // mEnNewPwd is assigned before submit is called, because submit and
                            // saveSharePreferences both read it.
                            mEnNewPwd = Utils.encryptDES(newPwd, "YOUR_KEY")
                            submit(Utils.encryptDES(oldPwd, "YOUR_KEY"))
                        }
                    } else {
                        Utils.showToast(
                            this@UpdatePasswordActivity,
                            "密码必须为1~20位"
                        )
                    }

                }

            }
        })
    }


    /**
     * 网络请求
     *
     * @param encryptDES
     */
    fun submit(encryptDES: String) {
        TimeUtil.getTime2()
        val map = HashMap<String, String>()
        map.put("userId", mUserId.toString())
        map.put(
            "passwordOld", JNITest.getEnDesByKey(
                encryptDES,
                CnmApplication.application!!.getuserKey()
            )
        )
        map.put(
            "passwordNew",
            JNITest.getEnDesByKey(mEnNewPwd, CnmApplication.application!!.getuserKey())
        )
        // Stays "" unless onTread sets it, in which case onUiTread shows the generic failure
        // toast.
        var resultStr: String? = ""
        OkHttpUtils.request(
            this@UpdatePasswordActivity,
            WebContant.USER_WSDL,
            WebContant.CheckAndUpdatePassWord,
            map,
            object : RequestCallback {
                override fun onFailure(call: Call, e: IOException) {

                }

                override fun onTread(responseStr: String) {

                    //解析数据
                    val parser = XmlParserResult("CheckAndUpdatePassWordForAppResult")
                    val xmlParser = SAXParserFactory.newInstance().newSAXParser()
                    val inputStream = ByteArrayInputStream(
                        responseStr!!.toByteArray()
                    )
                    xmlParser.parse(inputStream, parser)
                    // Holds the text parsed from the CheckAndUpdatePassWordForAppResult element.
                    resultStr = parser.mResultStr

                }

                override fun onUiTread(responseStr: String) {
                    // "0" saves the new password and closes the screen; "-1" means no such user;
                    // "-3" means the old password was wrong; any other value shows a generic
                    // failure.
                    if (resultStr == "0") {
                        saveSharePreferences()
                        Utils.showToast(this@UpdatePasswordActivity, "修改成功")
                        finish()
                    } else if (resultStr == "-1") {
                        Utils.showToast(this@UpdatePasswordActivity, "用户不存在")
                    } else if (resultStr == "-3") {
                        Utils.showToast(this@UpdatePasswordActivity, "原密码不正确")
                    } else {
                        Utils.showToast(this@UpdatePasswordActivity, "修改失败")
                    }
                }

            })

    }


    /**
     * Stores mEnNewPwd under AppConfig.SHARE_PASSWORD; commit writes it synchronously before
     * finish is called.
     */
    private fun saveSharePreferences() {
        val editor = mShare!!.edit()
        editor.putString(AppConfig.SHARE_PASSWORD, mEnNewPwd).commit()
    }
}
