/*
 * Resets a forgotten password in two server round trips, checked against a phone number. The
 * get-code button validates the number and calls sendMessage. sendMessage parses the SOAP-style
 * XML reply with SAX into a LoginEntity, keeps it in mLoginEntity, and decrypts its checkWord. The
 * submit button then compares the typed code with that checkWord, checks that both new passwords
 * match, and calls uppassword. uppassword posts the encrypted password with a timestamp and MAC,
 * and closes the screen when the result code is "0". Each request's callback passes its result
 * code from onTread to onUiTread through a captured local netsult.
 */
package com.jallarix.Activity

import android.os.Bundle
import android.view.View
import android.widget.EditText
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
import com.jallarix.webutil.OkHttpUtils
import com.jallarix.webutil.XmlParserOneObject
import java.io.ByteArrayInputStream
import java.io.IOException
import javax.xml.parsers.SAXParser
import javax.xml.parsers.SAXParserFactory
import okhttp3.Call

public class GetPassWordActivity : BaseActivity() {

    /**
     * Shared state between the two requests: the SMS reply stored here supplies the checkWord the
     * submit button verifies, and a password-reset reply overwrites it.
     */
    var mLoginEntity:LoginEntity = LoginEntity();

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentViewHead1(R.layout.activity_get_password,"");
        setlinstener()
    }
    /**
     * Wires both buttons; each handler reads the EditTexts at click time, so nothing is cached
     * between clicks.
     */
    private fun setlinstener() {
        findViewById<TextView>(R.id.tv_getcode).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                var str = findViewById<EditText>(R.id.et_number).text.toString()
                if (str.length == 0) {
                    Utils.showToast(this@GetPassWordActivity, "请输入手机号");
                } else if (!Utils.isMobileNO(str)) {
                    Utils.showToast(this@GetPassWordActivity, "请输入正确手机号");
                } else {
                    sendMessage(str);
                }
            }

        })
        findViewById<TextView>(R.id.tv_login).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                var str1 = findViewById<EditText>(R.id.et_number).text.toString()
                var str2 = findViewById<EditText>(R.id.et_code).text.toString()
                var newpass1 = findViewById<EditText>(R.id.et_new_password1).text.toString()
                var newpass = findViewById<EditText>(R.id.et_new_password2).text.toString()
                // Checks run in order and stop at the first failure, so only one toast is shown,
                // e.g. an empty code with valid phone shows the code prompt before any password
                // check.
                if (str1.length == 0) {
                    Utils.showToast(this@GetPassWordActivity, "请输入手机号");
                } else if (!Utils.isMobileNO(str1)) {
                    Utils.showToast(this@GetPassWordActivity, "请输入正确手机号");
                } else if (str2.length == 0) {
                    Utils.showToast(this@GetPassWordActivity, "请输入验证码");
                } else if (str2 != mLoginEntity.checkWord) {
                    Utils.showToast(this@GetPassWordActivity, "验证码不正确");
                } else if (newpass1.length == 0 || newpass.length == 0) {
                    Utils.showToast(this@GetPassWordActivity, "请输入密码");
                } else if (newpass1 != newpass) {
                    Utils.showToast(this@GetPassWordActivity, "两次密码输入不一致,请重试");
                } else {
                    uppassword(str1, newpass1)
                }
            }

        })
    }

    //修改密码
    private fun uppassword(mobile: String,passowrd:String) {
        val params = HashMap<String, String>();

        params["phoneNum"] = mobile;
        // The password is DES-encrypted with Utils.encryptDES and the given key, then passed
        // through JNITest.getEnDes before sending.
        params["passwordNew"] = JNITest.getEnDes(Utils.encryptDES(passowrd, "YOUR_KEY"));
        params["length"] = "11";
        val currentTime2: String = TimeUtil.getTime2()
        params["dataTime"] = currentTime2;
        // The MAC covers the phone plus the already-encrypted password and reuses currentTime2, so
        // dataTime and dataMac are built from the same timestamp.
        params["dataMac"] = JNITest.getMacByBootKey(mobile + params["passwordNew"], currentTime2);

        var tempLoginEntity = LoginEntity();
        // Written in onTread and read in onUiTread; if parsing yields no object it stays "", which
        // lands in the generic failure toast.
        var netsult:String? = "";
        OkHttpUtils.request(this, WebContant.USER_WSDL, WebContant.findPassWord, params,
            object : RequestCallback {
                override fun onTread(responseStr: String) {
                    val xmlParser = XmlParserOneObject(
                        LoginEntity::class.java,
                        WebContant.findPassWord + "Result"
                    )
                    val parser = SAXParserFactory.newInstance().newSAXParser()
                    parser.parse(
                        ByteArrayInputStream(responseStr.toByteArray()),
                        xmlParser
                    )
                    // Unlike sendMessage, a missing object leaves mLoginEntity unchanged here.
                    if (xmlParser.oneObject != null) {
                        tempLoginEntity = xmlParser.oneObject as LoginEntity
                        mLoginEntity = tempLoginEntity
                        mUserId = tempLoginEntity.userId;
                        netsult = mLoginEntity.FindPassWordForAppResult
                    }
                }

                override fun onUiTread(responseStr: String) {
                    //结果 0--修改成功
                    if (netsult == "0") {
                        Utils.showToast(this@GetPassWordActivity, "修改成功");
                        finish();

                    } else if (netsult == "3") {
                        Utils.showToast(this@GetPassWordActivity, mLoginEntity.errMsg);

                    } else {
                        Utils.showToast(this@GetPassWordActivity, "修改失败");
                    }
                }

                override fun onFailure(call: Call, e: IOException) {
                }
            })
    }

    //根据手机号发送短信
    private fun sendMessage(mobile: String) {
        val currentTime2 = TimeUtil.getTime2()
        val params: Map<String, String> = mapOf(
            Pair("dataTime", currentTime2),
            Pair("mobile", JNITest.getEnDes("0" + mobile)),
            Pair("length", "11")
        );
        var tempLoginEntity = LoginEntity();
        var netsult:String? = "";

        OkHttpUtils.request(this, WebContant.USER_WSDL, WebContant.getCheckWordByFindPW, params,
            object : RequestCallback {
                override fun onTread(responseStr: String) {

                    val xmlParser = XmlParserOneObject(
                        LoginEntity::class.java,
                        WebContant.getCheckWordByFindPW + "Response"
                    )
                    val parser: SAXParser = SAXParserFactory.newInstance().newSAXParser()
                    parser.parse(
                        ByteArrayInputStream(
                            responseStr.toByteArray()
                        ), xmlParser
                    )
                    if (xmlParser.oneObject != null) {
                        tempLoginEntity = xmlParser.oneObject as LoginEntity
                    }
                    // This assignment runs even when parsing found nothing, so a failed parse
                    // replaces mLoginEntity with a fresh LoginEntity and drops any earlier
                    // checkWord.
                    mLoginEntity = tempLoginEntity
                    mUserId = tempLoginEntity.userId;
                    netsult = mLoginEntity.GetCheckWordByFindPWResult;
                }

                override fun onUiTread(responseStr: String) {
                    //发送短信结果 0--成功
                    if (netsult=="0") {
                        // The countdown is given 60000 ms total in 1000 ms steps and the get-code
                        // view; it starts only after a successful send.
                        var time =
                            TimeCount(60000, 1000, findViewById(R.id.tv_getcode))
                        time.start() // 开始计时
                        Utils.showToast(this@GetPassWordActivity, "短信发送成功");
                        // Decrypting here, right after success, is what makes the later comparison
                        // on the submit button match the code the user received.
                        mLoginEntity.checkWord = JNITest.getDcDes(mLoginEntity.checkWord)

                    } else if (netsult=="3") {
                        Utils.showToast(this@GetPassWordActivity, mLoginEntity.errMsg);

                    } else {
                        // For other codes, a non-empty server errMsg is preferred; the early
                        // return skips the generic failure toast.
                        if (mLoginEntity.errMsg != null && mLoginEntity.errMsg.length != 0) {
                            Utils.showToast(this@GetPassWordActivity, mLoginEntity.errMsg);
                            return
                        }
                        Utils.showToast(this@GetPassWordActivity, "短信发送失败");
                    }
                }

                override fun onFailure(call: Call, e: IOException) {
                }
            })
    }

}
