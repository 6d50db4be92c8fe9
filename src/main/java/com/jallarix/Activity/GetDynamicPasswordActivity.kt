/*
 * Runs a screen where the user enters a mobile number and a nameplate number, asks the server to
 * text a verification code, and checks the typed code before opening DynamicPasswordActivity. Two
 * picker buttons load lists through RequestUtils into one shared BottomDialogView2, whose listener
 * writes the chosen value back into the matching field and into mMobile or mMeterId. sendMessage
 * posts the request through OkHttpUtils, parses the XML reply into mLoginEntity in one callback
 * and reacts in the UI callback. Confirm can only succeed after a successful send, because it
 * needs lockmobile to equal the typed number and compares against the decrypted autoPassWord.
 */
package com.jallarix.Activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView

import com.jallarix.BaseActivity
import com.jallarix.CnmApplication
import com.jallarix.Contant.WebContant
import com.jallarix.Interface.RequestCallback
import com.jallarix.Interface.RequestHelperCallBack
import com.jallarix.R
import com.jallarix.adapter.FilterListAdapter
import com.jallarix.dialog.BottomDialogView
import com.jallarix.dialog.BottomDialogView2
import com.jallarix.entity.LoginEntity
import com.jallarix.util.JNITest
import com.jallarix.util.TimeCount
import com.jallarix.util.Utils
import com.jallarix.util.WindowUiProxy
import com.jallarix.webutil.OkHttpUtils
import com.jallarix.webutil.RequestUtils
import com.jallarix.webutil.XmlParserOneObject

import java.io.ByteArrayInputStream
import java.io.IOException
import java.util.HashMap

import javax.xml.parsers.SAXParserFactory

import okhttp3.Call

class GetDynamicPasswordActivity : BaseActivity() {

    /**
     * setlinstener runs before dialog is built, which works because dialog is only used inside
     * sendMessage, and that is reached only from a click.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentViewHead2(R.layout.get_dynamic_password, "动态密码")
        setlinstener()
        dialog=WindowUiProxy(this)
        dialog!!.createLoadingDialog(this)

    }

    /**
     * One bottom dialog is built here and shared by both picker buttons, so each picker clears its
     * adapter before reuse.
     */
    private fun setlinstener() {

        val bottomDialog = BottomDialogView2(this, false, false, mUserId, object : BottomDialogView2.PriorityListener {
            override fun refreshPriorityUI(mlist: Map<String, String>) {
                // Each key is handled on its own, so a map with only one key updates just that
                // field; the stored copy is later passed to setResultData as the current value.
                if (mlist[BottomDialogView2.MOBILE] != null) {
                    mMobile = mlist[BottomDialogView2.MOBILE].toString()
                    (findViewById<View>(R.id.et_idno) as EditText).setText(mMobile)
                    (findViewById<View>(R.id.et_idno) as EditText).setSelection(mMobile.length)
                }
                if (mlist[BottomDialogView2.ID_CARD] != null) {
                    mMeterId = mlist[BottomDialogView2.ID_CARD].toString()
                    (findViewById<View>(R.id.et_meter_code) as EditText).setText(mMeterId)
                    (findViewById<View>(R.id.et_meter_code) as EditText).setSelection(mMeterId.length)
                }
            }
        })


        (findViewById<View>(R.id.tv_getcode) as TextView).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // meterName holds the mobile field's text; both fields only have to be non-empty
                // before a send, and their content is not checked further.
                val meterName = (findViewById<View>(R.id.et_idno) as EditText).text.toString()
                if (meterName.length == 0) {
                    Utils.showToast(this@GetDynamicPasswordActivity, "请填写手机号")
                    return
                }
                if ((findViewById<View>(R.id.et_meter_code) as EditText).text.toString().length == 0) {
                    Utils.showToast(this@GetDynamicPasswordActivity, "请填写铭牌号")
                    return
                }
                sendMessage(meterName)

            }

        })

        (findViewById<View>(R.id.bt_confirm) as Button).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                val meterName = (findViewById<View>(R.id.et_idno) as EditText).text.toString()
                val code = (findViewById<View>(R.id.et_code) as EditText).text.toString()
                if (meterName.length == 0) {
                    Utils.showToast(this@GetDynamicPasswordActivity, "请填写手机号")
                    return
                }
                if ((findViewById<View>(R.id.et_meter_code) as EditText).text.toString().length == 0) {
                    Utils.showToast(this@GetDynamicPasswordActivity, "请填写铭牌号")
                    return
                }
                if (code.length == 0) {
                    Utils.showToast(this@GetDynamicPasswordActivity, "请填写验证码")
                    return
                }
                // The code is only valid for the number it was sent to
                if (!lockmobile.equals(meterName)) {
                    // lockmobile stays empty until a send succeeds, and the mobile field is
                    // already known to be non-empty, so pressing confirm before any code was sent
                    // also ends here.
                    Utils.showToast(this@GetDynamicPasswordActivity, "请勿切换手机号")
                    return
                }
                // The check is done locally against the code decrypted in sendMessage; on a match,
                // the typed mobile and nameplate number are passed as extras.
                if (code == mLoginEntity!!.autoPassWord) {
                    val i = Intent(this@GetDynamicPasswordActivity, DynamicPasswordActivity::class.java)
                    i.putExtra(DynamicPasswordActivity.MOBILE, meterName)
                    i.putExtra(DynamicPasswordActivity.ID_CARD, (findViewById<View>(R.id.et_meter_code) as EditText).text.toString())
                    startActivity(i)
                } else {
                    Utils.showToast(this@GetDynamicPasswordActivity, "验证码错误")
                }

            }

        })



        (findViewById<View>(R.id.btn_z_name) as ImageButton).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // Sends the user id, two empty strings and "2"; the returned list is shown under
                // the MOBILE key, with mMobile as the current value.
                RequestUtils.requestCusTomer(mUserId, "", "", "2", object : RequestHelperCallBack {
                    override fun onReusltCallBack(strList: List<String>) {
                        bottomDialog.setResultData(BottomDialogView.MOBILE, this@GetDynamicPasswordActivity,
                                strList, mMobile)
                    }

                    override fun onUICallback() {
                        val ly_add = bottomDialog.ly_add
                        ly_add!!.visibility = View.VISIBLE
                    }

                }, this@GetDynamicPasswordActivity)

                // The request above has only been started, so the dialog is shown and cleared
                // right away and the list reaches it later through onReusltCallBack.
                bottomDialog.setCancelable(true)
                bottomDialog.show()
                bottomDialog.clearAdapter()
                bottomDialog.setly_addinfoVisable()
            }

        })

        (findViewById<View>(R.id.ib_meter_code) as ImageButton).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                RequestUtils.requestPointName(mUserId, "", "",
                        object : RequestHelperCallBack {
                    override fun onReusltCallBack(strList: List<String>) {
                        // Same flow as the mobile picker, but the list goes under the ID_CARD key,
                        // with mMeterId as the current value.
                        bottomDialog.setResultData(BottomDialogView.ID_CARD, this@GetDynamicPasswordActivity, strList, mMeterId)
                    }

                    override fun onUICallback() {
                        val ly_add = bottomDialog.ly_add
                        ly_add!!.visibility = View.VISIBLE
                    }

                }, this@GetDynamicPasswordActivity)

                bottomDialog.setCancelable(true)
                bottomDialog.show()
                bottomDialog.clearAdapter()
                bottomDialog.setly_addinfoVisable()

            }

        })


    }

    /**
     * The loading dialog is shown first and dismissed on both the failure and the UI callback.
     */
    private fun sendMessage(mobile: String) {
        dialog!!.showingDilog("加载中")
        val parms = HashMap<String, String>()
        parms.put("mobile", mobile)
        parms.put("userId", mUserId)
        // The password is encrypted with the application's user key, the same key later used to
        // decrypt the returned code.
        parms.put("passWord", JNITest.getEnDesByKey(mPassword, CnmApplication.application!!.getuserKey()))

        // info and result are captured by the callback object: onTread writes them and onUiTread
        // reads result, so this relies on onTread having run first for the same response.
        var info = LoginEntity()
        var result = ""
        OkHttpUtils.request(this@GetDynamicPasswordActivity, WebContant.METER_WSDL, WebContant.getAutoCheckNum, parms, object : RequestCallback {
            override fun onFailure(call: Call, e: IOException) {
                // A failure only hides the loading dialog; no message is shown and lockmobile
                // keeps its old value.
                dialog!!.dismisLoadingDialog()
            }

            override fun onTread(responseStr: String) {
                // The handler looks for the element named getAutoCheckNum plus "Result" and maps
                // it onto a LoginEntity.
                val handler = XmlParserOneObject(LoginEntity::class.java, WebContant.getAutoCheckNum + "Result")
                val parser = SAXParserFactory.newInstance().newSAXParser()
                parser.parse(ByteArrayInputStream(responseStr.toByteArray()), handler)

                // If parsing yields no object, info stays the fresh LoginEntity made above, so
                // mLoginEntity is replaced either way.
                if (handler.getOneObject() != null) {
                    info = handler.getOneObject() as LoginEntity
                }

                mLoginEntity = info
                result = mLoginEntity!!.GetAutoCheckNumForAppResult
            }

            override fun onUiTread(responseStr: String) {
                dialog!!.dismisLoadingDialog()
                // "0" is the only value treated as success; any other result takes the error
                // branch.
                if (result == "0") {
                    Utils.showToast(this@GetDynamicPasswordActivity, "短信发送成功")
                    // The server returns the code encrypted with the user key
                    mLoginEntity!!.autoPassWord = JNITest.getDcDesByKey(mLoginEntity!!.autoPassWord, CnmApplication.application!!.getuserKey())
                    val timer = TimeCount(60000, 1000
                            , findViewById<View>(R.id.tv_getcode) as TextView)
                    // lockmobile takes the number this request used, not the field's current text,
                    // and it is set nowhere else.
                    lockmobile = mobile
                    timer.start()
                } else {
                    // A non-empty server error message is shown as it is; otherwise a generic
                    // send-failure toast appears.
                    if (mLoginEntity!!.errMsg.length > 0) {
                        Utils.showToast(this@GetDynamicPasswordActivity, mLoginEntity!!.errMsg)
                    } else {
                        Utils.showToast(this@GetDynamicPasswordActivity, "短信发送失败")
                    }

                }

            }
        })

    }

    var mListAdapter: FilterListAdapter? = null
    var mMeterId = ""
    /**
     * Holds the latest parsed reply; its autoPassWord is only usable for comparison after a
     * successful send has decrypted it.
     */
    var mLoginEntity: LoginEntity = LoginEntity()
    var mMobile = ""
    /**
     * The number the last successful code was sent to; confirm rejects any other number in the
     * mobile field.
     */
    var lockmobile = ""
    /**
     * Built in onCreate and used for the loading dialog around each send.
     */
    var dialog: WindowUiProxy? = null


}
