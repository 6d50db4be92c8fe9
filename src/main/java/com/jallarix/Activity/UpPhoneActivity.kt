/*
 * Lets the user confirm a new phone number with an SMS code and hands that number back to the
 * screen that launched it. Tapping tv_getcode validates the number and calls sendMessage, which
 * posts an encoded request through OkHttpUtils, parses the XML reply in onTread and reacts to it
 * in onUiTread. The reply replaces mLoginEntity, and on success the number goes into lockmoble.
 * Tapping tv_login then checks the typed code against mLoginEntity.checkWord and the typed number
 * against lockmoble, so submission can only pass after a successful send for that same number.
 */
package com.jallarix.Activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.jallarix.BaseActivity
import com.jallarix.Contant.WebContant
import com.jallarix.Interface.RequestCallback
import com.jallarix.MainActivity
import com.jallarix.R
import com.jallarix.entity.LoginEntity
import com.jallarix.util.AppConfig
import com.jallarix.util.JNITest
import com.jallarix.util.TimeCount
import com.jallarix.util.TimeUtil
import com.jallarix.util.Utils
import com.jallarix.util.WindowUiProxy
import com.jallarix.webutil.OkHttpUtils
import com.jallarix.webutil.XmlParserOneObject
import java.io.ByteArrayInputStream
import java.io.IOException
import javax.xml.parsers.SAXParserFactory
import okhttp3.Call

class UpPhoneActivity : BaseActivity() {

    /**
     * Created in onCreate; the !! uses in sendMessage rely on onCreate having run first.
     */
    var dialog: WindowUiProxy? = null
    /**
     * Replaced by each SMS reply; supplies the expected checkWord and the errMsg shown in toasts.
     */
    var mLoginEntity = LoginEntity()
    /**
     * Number for which the last SMS send succeeded. It is empty until then, so a valid typed
     * number can never equal it before a successful send.
     */
    var lockmoble: String = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentViewHead2(R.layout.up_phone, "修改手机号")
        dialog = WindowUiProxy(this@UpPhoneActivity)
        dialog!!.createLoadingDialog(this@UpPhoneActivity)

        setlistener()
    }

    /**
     * 设置监听
     */
    private fun setlistener() {
        //获取验证码
        findViewById<TextView>(R.id.tv_getcode).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Checks emptiness first, then Utils.isMobileNO; only a number that passes both
                // reaches sendMessage.
                val s = findViewById<EditText>(R.id.et_number).text.toString()
                if (s.length == 0) {
                    Utils.showToast(this@UpPhoneActivity, "请输入手机号")
                } else {
                    if (!Utils.isMobileNO(s)) {
                        Utils.showToast(this@UpPhoneActivity, "请输入正确手机号")
                    } else
                        sendMessage(s)
                }

            }
        })
        findViewById<TextView>(R.id.tv_login).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val s = findViewById<EditText>(R.id.et_number).text.toString()
                if (s.length == 0) {
                    Utils.showToast(this@UpPhoneActivity, "请输入手机号")
                } else {
                    if (!Utils.isMobileNO(s)) {
                        Utils.showToast(this@UpPhoneActivity, "请输入正确手机号")
                    } else {
                        val s1 = findViewById<EditText>(R.id.et_code).text.toString()
                        if (s1.length == 0) {
                            Utils.showToast(this@UpPhoneActivity, "请输入验证码")
                        } else {
                            // Compares with checkWord as rewritten by JNITest.getDcDes after a
                            // successful send.
                            if (s1 != mLoginEntity.checkWord) {
                                Utils.showToast(this@UpPhoneActivity, "验证码不正确")

                            } else {
                                // Rejects a number edited after the code was sent: if the code
                                // came for number A and the field now holds B, the toast is shown
                                // and nothing is returned.
                                if (lockmoble.equals(s)) {
                                    val data = Intent()
                                    data.putExtra(
                                        "result",
                                        findViewById<EditText>(R.id.et_number).text.toString()
                                    )
                                    // Returns result code 3 to the launching activity, with the
                                    // typed number in the "result" extra.
                                    setResult(3, data)
                                    this@UpPhoneActivity.finish()
                                } else {
                                    Utils.showToast(this@UpPhoneActivity, "请勿切换手机号")
                                }

                            }

                        }
                    }
                }
            }
        })

    }

    /**
     * 判断获取的验证码是否正确
     *
     * @param checkWord
     */
    private fun sendRegist(checkWord: String) {
        // Acts only when the given code matches. A GetQuickLoginPassWordForAppResult of "0" with a
        // non-empty userId saves it to mShare and opens MainActivity. "0" without a userId shows a
        // toast. "3" opens InputPasswordActivity with the typed number. Any other value does
        // nothing.
        if (checkWord == mLoginEntity.checkWord) {
            if (mLoginEntity.GetQuickLoginPassWordForAppResult == "0") {
                //注册成功 保存用户信息
                if (mLoginEntity.userId != null && mLoginEntity.userId!!.length != 0) {
                    val edit = mShare!!.edit()
                    edit.putString(
                        AppConfig.SHARE_USERID,
                        mLoginEntity.userId
                    ).commit()

                    startActivity(Intent(this@UpPhoneActivity, MainActivity::class.java))
                } else {
                    Utils.showToast(this, "用户ID未返回!")
                }
            } else if (mLoginEntity.GetQuickLoginPassWordForAppResult == "3") {
                //本机注册用户未设置--需要设置密码页面
                val intent =
                    Intent(this@UpPhoneActivity, InputPasswordActivity::class.java)
                intent.putExtra(
                    RegisterActivity.NUMBER,
                    findViewById<EditText>(R.id.et_number).text.toString()
                )
                startActivity(intent)

            }
        } else {
            Utils.showToast(this@UpPhoneActivity, "验证码错误，请检查是否正确！")
        }
    }

    /**
     * 发送短信获取验证码
     */
    private fun sendMessage(phone: String) {
        dialog!!.showingDilog("加载中")
        val dateTime = TimeUtil.getTime2()
        // The mobile field is the number prefixed with "0" before JNITest.getEnDes, so an 11-digit
        // entry is encoded as 12 characters; length is sent as the literal "11".
        val map = mapOf(
            Pair("dataTime", dateTime),
            Pair("mobile", JNITest.getEnDes("0" + phone)),
            Pair("length", "11")
        )
        // Captured by both callbacks. If onTread never assigns result, it stays "" and onUiTread
        // falls into its final failure branch.
        var result: String? = ""
        var mEntity = LoginEntity()
        OkHttpUtils.request(
            this@UpPhoneActivity,
            WebContant.USER_WSDL,
            WebContant.GetCheckWordChangeMobileForApp,
            map,
            object : RequestCallback {
                // A failed request only closes the loading dialog, with no toast and no state
                // change.
                override fun onFailure(call: Call, e: IOException) {
                    dialog!!.dismisLoadingDialog()
                }

                override fun onTread(responseStr: String) {
                    val infoParser = XmlParserOneObject(
                        LoginEntity::class.java,
                        "GetCheckWordChangeMobileForAppResponse"
                    )
                    val parse =
                        SAXParserFactory.newInstance().newSAXParser()
                    val inputStream = ByteArrayInputStream(
                        responseStr!!.toByteArray()
                    )
                    parse.parse(inputStream, infoParser)
                    // If the parser yields no object, mEntity stays a blank LoginEntity.
                    // mLoginEntity is still replaced, so any earlier checkWord is lost.
                    if (infoParser.oneObject != null) {
                        mEntity = infoParser.oneObject as LoginEntity
                    }
                    mLoginEntity = mEntity
                    // Also copies the reply's userId and passWord into mUserId and mPassword.
                    mUserId = mEntity.userId
                    result = mEntity.GetCheckWordChangeMobileForAppResult
                    mPassword = mLoginEntity.passWord

                }

                override fun onUiTread(responseStr: String) {
                    dialog!!.dismisLoadingDialog()
                    // "0" means sent; "3" shows the server's errMsg as is; any other value shows
                    // errMsg if it is non-empty, otherwise a generic failure toast.
                    if (result == "0") {
                        //保存短信获取的验证码
                        val tvCode =
                            findViewById<TextView>(R.id.tv_getcode)
                        // The TimeCount is bound to tv_getcode and started only after a successful
                        // send.
                        val time = TimeCount(60000, 1000, tvCode)
                        time.start()
                        Utils.showToast(this@UpPhoneActivity, "短信发送成功")
                        // checkWord is replaced by JNITest.getDcDes of itself, and that value is
                        // what tv_login compares the typed code against.
                        mLoginEntity.checkWord = JNITest.getDcDes(mLoginEntity.checkWord)
                        // The number is locked only on success, so a failed send leaves the
                        // previous lockmoble in place.
                        lockmoble = phone

                    } else if (result == "3") {
                        Utils.showToast(this@UpPhoneActivity,mLoginEntity.errMsg)
                    } else {
                        if (mLoginEntity.errMsg != null && mLoginEntity.errMsg!!.length != 0) {
                            Utils.showToast(this@UpPhoneActivity, mLoginEntity.errMsg)
                        } else {
                            Utils.showToast(this@UpPhoneActivity, "短信发送失败")
                        }

                    }

                }
            })

    }
}
