/*
 * Runs a registration screen that takes a phone number, and optionally an ID card, asks the user
 * web service to send an SMS check code, and checks the code the user types against the one
 * returned before moving on to InputPasswordActivity. setListener wires two radio buttons that
 * switch between phone-led and card-led entry, a get-code button that validates input and calls
 * sendMessage, and a login button that calls sendRegist. sendMessage posts the request through
 * OkHttpUtils and parses the XML reply with SAX into a LoginEntity. On a "0" result it stores the
 * check word in the slot for the chosen mode and records the number in lockmobile. sendRegist
 * later reads that shared state, so a successful code request must come before the login button
 * can succeed.
 */
package com.jallarix.Activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView
import com.jallarix.BaseActivity
import com.jallarix.Contant.WebContant
import com.jallarix.Interface.RequestCallback
import com.jallarix.R
import com.jallarix.entity.LoginEntity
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

class RegisterActivity : BaseActivity() {
    /**
     * Filled from the NUMBER extra in onCreate; the !! there throws if the starting Intent lacks
     * that extra.
     */
    var mPhoneNumber: String = ""
    var mLoginEntity: LoginEntity = LoginEntity()
    var dialogloading: WindowUiProxy? = null
    /**
     * sendMessage sets exactly one of these two flags on each request, and the success callback
     * uses them to choose which check-word field to fill.
     */
    var mobilechesswordboolem = false   //判断以手机为主
    var cardchesswordboolem = false    //判断以身份证为主
    /**
     * Each holds the check word from the last successful request in its mode. A field stays ""
     * until then, but an empty typed code is rejected before sendRegist, so "" never matches.
     */
    var cardchessword: String = ""
    var mobilechessword: String = ""
    /**
     * Set only on a "0" reply to the number the code went to; the login button refuses any other
     * number in the field.
     */
    var lockmobile: String = ""


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentViewHead1(R.layout.activity_register, "注册")
        mPhoneNumber = intent.getStringExtra(NUMBER)!!
        findViewById<EditText>(R.id.et_number).setText(mPhoneNumber)
        setListener()
        //初始化dialog
        dialogloading= WindowUiProxy(this)
        // Created once here because sendMessage shows this dialog and every callback path
        // dismisses it.
        dialogloading!!.createLoadingDialog(this)

        //默认显示输入法
        (getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager).showSoftInput(
            findViewById<EditText>(R.id.et_number),
            0
        )

        JNITest.getMacByAppKey("1234", "111", "111")

    }

    private fun setListener() {
        //以手机号为主
        findViewById<RadioButton>(R.id.checkbox_for_mobile).setOnClickListener {
            // Switching modes clears the code field and changes the hint, so a code typed for one
            // mode is not carried into the other.
            findViewById<LinearLayout>(R.id.ly_card).visibility = View.GONE
            findViewById<EditText>(R.id.et_number).isFocusable = true
            findViewById<EditText>(R.id.et_number).isFocusableInTouchMode = true
            findViewById<EditText>(R.id.et_number).requestFocus()
            //默认显示输入法
            (getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager).showSoftInput(
                findViewById<EditText>(R.id.et_number),
                0
            )
            findViewById<EditText>(R.id.et_number).hint = "请输入开户登记手机号"
            findViewById<EditText>(R.id.et_code).setText("")
        }
        //以身份证为主
        findViewById<RadioButton>(R.id.checkbox_for_card).setOnClickListener {
            findViewById<LinearLayout>(R.id.ly_card).visibility = View.VISIBLE
            findViewById<EditText>(R.id.et_card).isFocusable = true
            findViewById<EditText>(R.id.et_card).isFocusableInTouchMode = true
            findViewById<EditText>(R.id.et_card).requestFocus()
            //默认显示输入法
            (getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager).showSoftInput(
                findViewById<EditText>(R.id.et_card),
                0
            )
            findViewById<EditText>(R.id.et_number).hint = "请输入手机号"
            findViewById<EditText>(R.id.et_code).setText("")
        }

        //默认选择为主，以手机号注册
        findViewById<RadioButton>(R.id.checkbox_for_mobile).isChecked = true
        findViewById<LinearLayout>(R.id.ly_card).visibility = View.GONE

        //获取验证码
        findViewById<TextView>(R.id.tv_getcode).setOnClickListener {
            // The code field becomes visible on every press, even when the checks below stop the
            // request.
            val et_code = findViewById<EditText>(R.id.et_code)
            et_code.visibility = View.VISIBLE
            val mobile = findViewById<EditText>(R.id.et_number).text.toString()
            val m=mobile
            // The toast wording follows the current mode, matching the hint each radio listener
            // sets.
            if (mobile.isEmpty()) {
                if (findViewById<RadioButton>(R.id.checkbox_for_card).isChecked){
                    Utils.showToast(this@RegisterActivity,"请输入手机号")
                }else {
                    Utils.showToast(this@RegisterActivity,"请输入开户登记手机号")
                }
                return@setOnClickListener
            }
            //以身份证为主时身份证不能为空
            if (findViewById<RadioButton>(R.id.checkbox_for_card).isChecked && findViewById<EditText>(R.id.et_card).text.toString().isEmpty())
            {
                Utils.showToast(this@RegisterActivity,"请输入开户登记身份证")
                return@setOnClickListener
            }

            //是否选择为主注册方式
            if (findViewById<RadioButton>(R.id.checkbox_for_mobile).isChecked ||
                findViewById<RadioButton>(R.id.checkbox_for_card).isChecked) {
            } else {
                // Reached only when neither radio button is checked.
                Utils.showToast(
                    this@RegisterActivity ,"请选择以手机号为主信息或者以身份证为主信息"
                )
                return@setOnClickListener
            }
            if (findViewById<RadioButton>(R.id.checkbox_for_card).isChecked &&
                findViewById<EditText>(R.id.et_card).toString().isEmpty()
            ) {
                return@setOnClickListener
            }
            sendMessage(m)  //发送获取信息请求
        }
        findViewById<TextView>(R.id.tv_login).setOnClickListener {
            val from_code = findViewById<EditText>(R.id.et_code).text.toString()
            val mobile = findViewById<EditText>(R.id.et_number).text.toString()
            if (mobile.isEmpty()) {
                Utils.showToast(this@RegisterActivity ,"请输入开户登记手机号")
                return@setOnClickListener
            }
            // For example, if a code was sent to number A and the field now reads B, this check
            // rejects the login. Before any successful send, lockmobile is "", so every non-empty
            // number is refused.
            if (!lockmobile.equals(mobile)) {
                Utils.showToast(this@RegisterActivity,"请勿切换手机号")
                return@setOnClickListener
            }
            if (from_code.isEmpty()) {
                Utils.showToast(this@RegisterActivity,"请输入验证码")
                return@setOnClickListener
            }
            sendRegist(from_code)
        }
    }

    /**
     * Records the mode, builds the request map, and leaves the result to the callbacks, which
     * share checkCodeResult and infoEntity.
     */
    private fun sendMessage(mobile: String) {
        dialogloading!!.showingDilog("获取短信中...")
        var cardid = ""
        val dataTime = TimeUtil.getTime2()
        val mobile_send: String
        cardid = findViewById<EditText>(R.id.et_card).text.toString()
        if (findViewById<RadioButton>(R.id.checkbox_for_mobile).isChecked) {
            mobilechesswordboolem = true
            cardchesswordboolem = false
            // In phone mode the card field is ignored, so the request is sent with an empty
            // idCard.
            cardid = ""
        } else {
            cardchesswordboolem = true
            mobilechesswordboolem = false
        }
        // The number is prefixed with "0" before it goes through JNITest.getEnDes. The length
        // parameter is always "11".
        mobile_send = JNITest.getEnDes("0"+mobile)
        val para= mapOf(kotlin.Pair("dataTime",dataTime),kotlin.Pair("mobile",mobile_send),kotlin.Pair("length", "11"),kotlin.Pair("idCard",cardid))
        // Starts at "1", so onUiTread takes the failure branch unless onTread has stored the
        // parsed result.
        var checkCodeResult = "1"
        var infoEntity =LoginEntity()

        OkHttpUtils.request(this,WebContant.USER_WSDL,WebContant.GetCheckWord,para,object : RequestCallback {

            override fun onTread(responseStr: String) {
                // The handler extracts one object from the GetCheckWordForAppResponse element. If
                // it finds none, infoEntity stays a fresh LoginEntity, and its fields are still
                // copied into mLoginEntity, mUserId and checkCodeResult.
                val handler = XmlParserOneObject(LoginEntity::class.java, "GetCheckWordForAppResponse")
                val spf = SAXParserFactory.newInstance()
                val sp = spf.newSAXParser()
                sp.parse(
                            ByteArrayInputStream(responseStr.toByteArray(Charsets.UTF_8)),
                            handler)
                if(null!=handler.oneObject)
                {
                    infoEntity= handler.oneObject as LoginEntity
                }
                mLoginEntity=infoEntity
                mUserId=infoEntity.userId
                checkCodeResult=mLoginEntity.GetCheckWordForAppResult

                }

            override fun onUiTread(responseStr: String) {
                dialogloading!!.dismisLoadingDialog()
                // On "0", the check word is passed through getDcDes and stored using the mode
                // flags set at request time. The number is locked, and a TimeCount of 60000 ms
                // with 1000 ms ticks is started on the get-code view.
                if (checkCodeResult == "0") {
                    Utils.showToast(this@RegisterActivity,"短信发送成功")
                    mLoginEntity.checkWord= JNITest.getDcDes(mLoginEntity.checkWord)
                    if (mobilechesswordboolem) mobilechessword = mLoginEntity.checkWord
                    else cardchessword = mLoginEntity.checkWord
                    lockmobile = mobile
                    val mytime = TimeCount(60000, 1000, findViewById<TextView>(R.id.tv_getcode))
                    mytime.start()
                }else if (checkCodeResult == "3") {
                    // On "3", errMsg is shown only when no check word came back; otherwise no
                    // message is shown.
                    if (null == mLoginEntity.checkWord || mLoginEntity.checkWord.length == 0) {
                        Utils.showToast(this@RegisterActivity,mLoginEntity.errMsg)
                    }
                } else {
                    // Any other result shows the server's errMsg if it has one, and a generic
                    // failure toast if not.
                    if (null != mLoginEntity.errMsg && mLoginEntity.errMsg.length != 0)
                        Utils.showToast(this@RegisterActivity,mLoginEntity.errMsg)
                    else {
                        Utils.showToast(this@RegisterActivity,"短信发送失败")
                    }
                }

            }

            override fun onFailure(call: Call, e: IOException) {
                // A transport failure only closes the dialog, so the user sees no message.
                dialogloading!!.dismisLoadingDialog()

            }

        })
    }

    private fun sendRegist(code: String) {
        val verfcl: String
        // The mode is read from the radio buttons now, not from the request. For example, if a
        // code was requested in card mode and the user then picks phone mode, the typed code is
        // compared against mobilechessword.
        verfcl = if (findViewById<RadioButton>(R.id.checkbox_for_mobile).isChecked) mobilechessword
        else cardchessword
        if (code == verfcl) {
            val intent = Intent (this@RegisterActivity, InputPasswordActivity::class.java)
            intent.putExtra(NUMBER, findViewById<EditText>(R.id.et_number).text.toString())
            // The card field's text is forwarded even in phone mode, where it may be empty or
            // stale.
            intent.putExtra(Card, findViewById<EditText>(R.id.et_card).text.toString())
            startActivity(intent)
        } else {
            Utils.showToast(this@RegisterActivity,"验证码错误，请检查是否正确！")
        }
    }

    /**
     * Intent extra keys shared with other screens: NUMBER carries the phone number into this
     * screen and out of it, and Card carries the ID card out.
     */
    companion object {
        val NUMBER = "number"
        val Card = "Card"
    }
}
