/*
 * Lets the user choose a meter code and ask the server for a dynamic password sent by SMS, then
 * shows the returned password on screen. onCreate reads the mobile and meter-code extras, builds
 * the loading dialog and wires the listeners. The confirm button calls sendMessage, which posts
 * through OkHttpUtils. onTread parses the XML reply into mLoginEntity and result, and onUiTread
 * then reads both, so it relies on onTread having run first.
 */
package com.jallarix.Activity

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

class DynamicPasswordActivity : BaseActivity() {
    companion object {
        /**
         * Intent extra keys read in onCreate; the value under ID_CARD becomes the starting
         * mMeterId.
         */
        val MOBILE = "mobile"
        val ID_CARD = "ID_CARD"
    }

    /**
     * Holds the parsed reply; onTread writes it and onUiTread reads it.
     */
    var mLoginEntity: LoginEntity? = null
    var mobile:String = ""
    /**
     * Meter code sent with the request; in this class only a point-code pick from the bottom
     * dialog replaces it.
     */
    var mMeterId: String = ""
    var mListAdapter: FilterListAdapter? = null
    var dialog: WindowUiProxy? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentViewHead2(R.layout.dynamic_password, "动态密码")
        mobile = intent.getStringExtra(MOBILE)
        mMeterId = intent.getStringExtra(ID_CARD)
        // The dialog must exist before sendMessage runs, since every callback there dereferences
        // it with !!.
        dialog = WindowUiProxy(this)
        dialog!!.createLoadingDialog(this)
        setLinstener()
    }

    private fun setLinstener() {
        // 表号
        val bottomDialog = BottomDialogView2(
            this,
            false, false, mUserId, object : BottomDialogView2.PriorityListener {
                override fun refreshPriorityUI(mlist: Map<String, String>) {
                    // The map is only applied when it has a POINT_CODE entry, and the cursor is
                    // moved to the end of the new text.
                    if (mlist[BottomDialogView2.POINT_CODE] != null) {
                        mMeterId = mlist[BottomDialogView2.POINT_CODE].toString()
                        findViewById<EditText>(R.id.et_meter_code).setText(mMeterId)
                        findViewById<EditText>(R.id.et_meter_code).setSelection(mMeterId.length)
                    }
                }
            }
        )
        // Each click fetches the point list again; onReusltCallBack passes it to the dialog with
        // the current mMeterId, so the current choice can be marked.
        findViewById<ImageButton>(R.id.ib_meter_code).setOnClickListener {
            RequestUtils.requestPointName(
                mUserId,
                "",
                "",
                false,
                object : RequestHelperCallBack {
                    override fun onReusltCallBack(strList: List<String>) {
                        bottomDialog.setResultData(
                            BottomDialogView2.POINT_CODE,
                            this@DynamicPasswordActivity,
                            strList,
                            mMeterId
                        )
                    }


                    override fun onUICallback() {
                        bottomDialog.ly_add!!.visibility = View.VISIBLE
                    }

                },
                this@DynamicPasswordActivity
            )
            bottomDialog.setCancelable(true)
            bottomDialog.show()
        }
        // Sends the field values held at click time, not the text in et_meter_code.
        findViewById<Button>(R.id.bt_confirm).setOnClickListener { sendMessage(mobile, mMeterId) }
    }

    /**
     * 请求动态密码短信，成功后显示解密后的动态密码并开始按钮倒计时
     */
    private fun sendMessage(mobile: String, metercode: String) {
        dialog!!.showingDilog("加载中")
        var map = HashMap<String, String>()
        map.put("mobile", mobile);
        map.put("userId", mUserId);
        var mPassword = this.mPassword
        // The password is not sent as stored; it goes through JNITest.getEnDesByKey with the
        // application's user key.
        map.put("passWord", JNITest.getEnDesByKey(mPassword, CnmApplication.application!!.getuserKey()));
        map.put("meterCode", metercode);
        var result = "";
        // Fallback entity, so mLoginEntity is never null in onUiTread even when the parser finds
        // nothing.
        var infoEntity: LoginEntity = LoginEntity()
        OkHttpUtils.request(this, WebContant.METER_WSDL, WebContant.getAutoPassWord,
            map,
            object : RequestCallback {
                override fun onTread(responseStr: String) {
                    val xmlParser =
                        XmlParserOneObject<LoginEntity>(LoginEntity::class.java, "${WebContant.getAutoPassWord}" + "Result")
                    val parser = SAXParserFactory.newInstance().newSAXParser()
                    parser.parse(ByteArrayInputStream(responseStr.toByteArray()), xmlParser)
                    if (xmlParser.getOneObject() != null) {
                        infoEntity = xmlParser.getOneObject()!!
                    }
                    mLoginEntity = infoEntity
                    result = mLoginEntity!!.GetAutoPassWordForAppResult;
                }

                override fun onFailure(call: Call, e: IOException) {
                    dialog!!.dismisLoadingDialog();
                }

                override fun onUiTread(responseStr: String) {
                    dialog!!.dismisLoadingDialog();
                    // "0" is the only value treated as success; any other value, including an
                    // empty string, goes to the error branch.
                    if (result.equals("0")) {
                        Utils.showToast(this@DynamicPasswordActivity, "短信发送成功");
                        // 60000 ms total with 1000 ms ticks gives 60 steps on the confirm button.
                        var timeCount = TimeCount(60000, 1000, findViewById<Button>(R.id.bt_confirm));
                        timeCount.start();
                        // autoPassWord is replaced in place by its getDcDesByKey form, using the
                        // same user key as the request, before it is shown.
                        mLoginEntity!!.autoPassWord = (
                            JNITest.getDcDesByKey(
                                mLoginEntity!!.autoPassWord,
                                CnmApplication.application!!.getuserKey()
                            )
                        )
                        findViewById<TextView>(R.id.tv_messagecode).setText(mLoginEntity!!.autoPassWord)
                    } else {
                        // A non-empty server errMsg is shown in place of the generic failure text.
                        if (mLoginEntity!!.errMsg.length > 0) {
                            Utils.showToast(this@DynamicPasswordActivity, mLoginEntity!!.errMsg);
                        } else {
                            Utils.showToast(this@DynamicPasswordActivity, "短信发送失败");
                        }
                    }
                }
            });
    }
}
