/*
 * Logs a user in with a phone number and an SMS code. Tapping the get-code button validates the
 * number and calls sendMessage, which posts it to the user web service, parses the XML reply into
 * mLoginEntity, starts a resend countdown and saves the account fields to preferences. Tapping
 * login checks the typed code against the decrypted checkWord from that reply and the number
 * against lockmoble, then sendRegist opens the main screen or the password screen. So a successful
 * sendMessage must come before any login attempt.
 */
package com.jallarix.Activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.jallarix.BaseActivity
import com.jallarix.CnmApplication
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
import java.io.IOException
import javax.xml.parsers.SAXParserFactory
import okhttp3.Call

class SmsLoginActivity : BaseActivity() {

    var dialog: WindowUiProxy? = null
    /**
     * Replaced by each get-code reply; its checkWord is what the login button compares against.
     */
    var mLoginEntity : LoginEntity = LoginEntity()
    var lockmoble = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentViewHead1(R.layout.activity_sms_login,"")
        // Loading dialog is created once here; sendMessage shows it and the callbacks dismiss it.
        dialog = WindowUiProxy(this)
        dialog!!.createLoadingDialog(this)
        setlistener()
    }

    private fun setlistener() {
        findViewById<TextView>(R.id.tv_getcode).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val number = findViewById<EditText>(R.id.et_number).text.toString()
                if (number.isEmpty()) {
                    Utils.showToast(this@SmsLoginActivity, "请输入手机号")
                    return
                }
                if (!Utils.isMobileNO(number)) {
                    Utils.showToast(this@SmsLoginActivity, "请输入正确手机号")
                    return
                }
                sendMessage(number)
            }
        })
        findViewById<TextView>(R.id.tv_register).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val intent = Intent(this@SmsLoginActivity, RegisterActivity::class.java)
                intent.putExtra(RegisterActivity.NUMBER, "")
                startActivity(intent)
            }
        })
        findViewById<TextView>(R.id.tv_login).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val number = findViewById<EditText>(R.id.et_number).text.toString()
                if (number.isEmpty()) {
                    Utils.showToast(this@SmsLoginActivity, "请输入手机号")
                    return
                }
                if (!Utils.isMobileNO(number)) {
                    Utils.showToast(this@SmsLoginActivity, "请输入正确手机号")
                    return
                }
                val checkword = findViewById<EditText>(R.id.et_code).text.toString()
                if (checkword.isEmpty()) {
                    Utils.showToast(this@SmsLoginActivity, "请输入验证码")
                    return
                }
                if (checkword != mLoginEntity.checkWord) {
                    Utils.showToast(this@SmsLoginActivity, "验证码不正确")
                    return
                }
                // Stops a code sent to one number from being used with another number typed later.
                if(!lockmoble.equals(number)){
                    Utils.showToast(this@SmsLoginActivity, "请勿切换手机号")
                    return
                }
                sendRegist(checkword)
            }
        })
    }

    /**
     * Checks the code again, then branches on the result code stored by the last get-code reply.
     * Result "0" with a user ID opens MainActivity, and "3" opens InputPasswordActivity with the
     * typed number and an empty card extra. Any other result does nothing.
     */
    private fun sendRegist(checkword: String?) {
        if(checkword == mLoginEntity.checkWord){
            if (mLoginEntity.GetQuickLoginPassWordForAppResult == "0"){
                if(mLoginEntity.userId==null||mLoginEntity.userId!!.length == 0){
                    Utils.showToast(this@SmsLoginActivity, "用户ID未返回!")
                }else{
                    // Each value is written with its own edit() and commit() pair.
                    mShare!!.edit().putString(AppConfig.SHARE_USERID, mLoginEntity.userId).commit()
                    mShare!!.edit().putString(AppConfig.SHARE_USERNAME, lockmoble).commit()
                    val  intent = Intent(this@SmsLoginActivity, MainActivity::class.java);
                    startActivity(intent)
                }
            }else if (mLoginEntity.GetQuickLoginPassWordForAppResult == "3"){
                val intent = Intent(this@SmsLoginActivity, InputPasswordActivity::class.java);
                intent.putExtra(RegisterActivity.NUMBER, findViewById<EditText>(R.id.et_number).text.toString())
                intent.putExtra(RegisterActivity.Card, "")
                startActivity(intent)
            }
        }else{
            Utils.showToast(this@SmsLoginActivity, "验证码错误，请检查是否正确！")
        }
    }

    private fun sendMessage(number: String) {
        dialog!!.showingDilog("加载中")
        val time = TimeUtil.getTime2()
        // The mobile is prefixed with "0" before encryption, so "13800000000" is encrypted as
        // "013800000000".
        val  params= mapOf<String, String>("dataTime" to time,
                "mobile" to JNITest.getEnDes("0"+number),
                "length" to "11")
        // Fallback result. If the parser yields no object, this fresh entity still replaces
        // mLoginEntity.
        var entity: LoginEntity = LoginEntity()
        // Shared between the two callbacks. onTread sets it from the parsed result, and onUiTread
        // branches on it.
        var status = ""
        OkHttpUtils.request(this@SmsLoginActivity,WebContant.USER_WSDL,
                WebContant.GetQuickLoginPassWord,params,object :
                RequestCallback {

            override fun onUiTread(responseStr: String) {
                dialog!!.dismisLoadingDialog()
                // Only status "0" decrypts checkWord and the user key, records lockmoble and saves
                // preferences. Other statuses leave the earlier lock and saved data as they were.
                if(status == "0"){
                    val tv_getcode = findViewById<TextView>(R.id.tv_getcode)
                    // Counts down 60000 ms in 1000 ms steps on the get-code button.
                    val timeCount= TimeCount(60000,1000,tv_getcode)
                    timeCount.start()
                    Utils.showToast(this@SmsLoginActivity, "短信发送成功")
                    mLoginEntity.checkWord = JNITest.getDcDes(mLoginEntity.checkWord)
                    CnmApplication.getApplication()!!.userKey = JNITest.getDcDes(mLoginEntity.userKey)
                    lockmoble = number
                    saveSharePreferences()
                }else if(status == "3"){
                    Utils.showToast(this@SmsLoginActivity, mLoginEntity.errMsg)
                }else{
                    // Falls back to a fixed message when the server sends no error text.
                    if(mLoginEntity.errMsg==null||mLoginEntity.errMsg!!.length == 0){
                        Utils.showToast(this@SmsLoginActivity, "短信发送失败")
                    }else{
                        Utils.showToast(this@SmsLoginActivity, mLoginEntity.errMsg)
                    }
                }
            }

            // On a network failure it only hides the dialog, so no toast is shown and no state
            // changes.
            override fun onFailure(call: Call, e: IOException) {
                dialog!!.dismisLoadingDialog()
            }

            // Parses the reply element "GetQuickLoginPassWordForAppResponse" with SAX. It copies
            // the user ID and password into the inherited fields that saveSharePreferences reads.
            override fun onTread(responseStr: String) {
                val xml = XmlParserOneObject<LoginEntity>(LoginEntity::class.java,
                        "GetQuickLoginPassWordForAppResponse")
                val read = SAXParserFactory.newInstance().newSAXParser()
                read.parse(responseStr.byteInputStream(), xml)
                if (xml.getOneObject()!=null){
                    entity = xml.getOneObject()!!
                }
                mLoginEntity  = entity
                mUserId = entity.userId
                status = mLoginEntity.GetQuickLoginPassWordForAppResult
                mPassword = mLoginEntity.passWord
            }
        })
    }

    private fun saveSharePreferences(){
        mShare!!.edit().putString(AppConfig.SHARE_USERID,mLoginEntity.userId).commit()
        mShare!!.edit().putString(AppConfig.USERTYPE,mLoginEntity.userType).commit()
        mShare!!.edit().putString(AppConfig.CODE,mLoginEntity.meterId).commit()
        mShare!!.edit().putString(AppConfig.areaCODE,mLoginEntity.areaCode).commit()
        mShare!!.edit().putString(AppConfig.gprsCODE,mLoginEntity.gprsCode).commit()
        mShare!!.edit().putString(AppConfig.customerCODE,mLoginEntity.customerId).commit()
        mShare!!.edit().putString(AppConfig.APPKEY,CnmApplication.getApplication()!!.userKey).commit()
        mShare!!.edit().putString(AppConfig.SHARE_PASSWORD,mPassword).commit()
    }
}
