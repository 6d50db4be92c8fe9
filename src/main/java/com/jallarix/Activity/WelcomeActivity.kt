/*
 * Acts as the launch screen: it styles the system bars, runs an update check through UpdateDao,
 * and, once that reports success, tries to sign in again with credentials kept in
 * SharedPreferences. The stored password is passed through JNITest.getEnDes and sent to the
 * AppCheckLogin web call. The XML reply is parsed into a LoginEntity in onTread and judged in
 * onUiTread. A result of 0 saves the returned profile, sets the push alias and opens MainActivity
 * after 1.5 seconds; every other outcome opens LoginActivity after the same delay, and the handler
 * does the switch and finishes this screen.
 */
package com.jallarix.Activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.util.Log
import android.view.View
import android.view.WindowManager

import cn.jpush.android.api.JPushInterface
import cn.jpush.android.api.TagAliasCallback

import com.jallarix.CnmApplication
import com.jallarix.Contant.WebContant
import com.jallarix.Interface.RequestCallback
import com.jallarix.MainActivity
import com.jallarix.entity.LoginEntity
import com.jallarix.update.UpdateDao
import com.jallarix.util.AppConfig
import com.jallarix.util.JNITest
import com.jallarix.util.Utils
import com.jallarix.webutil.OkHttpUtils
import com.jallarix.webutil.XmlParserOneObject
import com.umeng.analytics.MobclickAgent

import java.io.ByteArrayInputStream
import java.io.IOException

import javax.xml.parsers.SAXParserFactory

import okhttp3.Call

class WelcomeActivity : Activity(), UpdateDao.IUpdateCallback {
    /**
     * Result code meaning a good login; onUiTread compares the parsed AppCheckLoginResult against
     * this 0.
     */
    var LOGIN_SUCESS = 0
        private set
    private var listener: UpdateDao.IUpdateCallback? = null
    var mLoginEntity: LoginEntity? = null
    var mShare: SharedPreferences? = null
    private val REQUEST_PERMISSION_CODE = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // mShare is set here, before any use; init, validateLocalLogin and saveSharePreferences
        // all dereference it with !!.
        mShare = getSharedPreferences(AppConfig.SHARE_LOGIN_TAG, Context.MODE_PRIVATE)
        if (Build.VERSION.SDK_INT >= 21) {
            val window = window
            //取消设置透明状态栏,使 ContentView 内容不再覆盖状态栏
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS or WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
            //需要设置这个 flag 才能调用 setStatusBarColor 来设置状态栏颜色
            window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_LAYOUT_STABLE)
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            //设置状态栏颜色
            window.statusBarColor = Color.TRANSPARENT
            //设置导航栏颜色
            window.navigationBarColor = Color.TRANSPARENT
        }
        // The listener is set before startVision so that sucess or ondes can reach this activity;
        // dao is a property initializer, so it already exists when onCreate runs.
        dao.setListener(this)
        dao.startVision(this)


    }
    private fun init() {
        // Missing keys read as empty strings, so an empty userId means no earlier login and the
        // user is sent to LoginActivity.
        val userId = mShare!!.getString(AppConfig.SHARE_USERID, "")
        val password = mShare!!.getString(AppConfig.SHARE_PASSWORD, "")
        val username = mShare!!.getString(AppConfig.SHARE_USERNAME, "")
        if (userId != "") {
            val enDes_pw = JNITest.getEnDes(password)
            validateLocalLogin(username, enDes_pw)
        } else {
            handler.sendEmptyMessageDelayed(m_aI4_GO_HOME, 1500)
        }

    }


    val dao = UpdateDao()


    /**
     * Called by UpdateDao when its check ends in success; only then does the stored-login attempt
     * begin.
     */
    override fun sucess() {
        init()

    }

    /**
     * Left empty, so on this path the activity stays on screen with no navigation.
     */
    override fun ondes() {


    }


    /**
     * Answers a permission request made with code 1; only the first result decides, so granting it
     * calls dao.toUpdate and refusing it only shows a toast.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == REQUEST_PERMISSION_CODE) {
            for (i in permissions.indices) {
                Log.i("MainActivity", "申请的权限为：" + permissions[i] + ",申请结果：" + grantResults[i])
            }
            // The emptiness check matters because Android can deliver empty result arrays when the
            // request is interrupted.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                dao.toUpdate()

            } else {
                Utils.showToast(this, "请打开存储权限")
            }
        }
    }

    //验证登录
    val LOGIN_NO_USER = -1
    val LOGIN_ERROR_PWD = 40001003
    val LOGIN_ERROR_USER = 40001001

    val LOGIN_ERROR = -4

    fun validateLocalLogin(userName: String, password: String) {
        // Shared by both callbacks: onTread writes it and onUiTread reads it, so it stays -4
        // unless the reply contains AppCheckLogin and parses into an entity. A result string of
        // 40001003 becomes 40001003 and leads to LoginActivity, while 0 leads to MainActivity.
        var result = LOGIN_ERROR

        val paramMap = mapOf(
                Pair("userName", userName),
                Pair("passWord", password),
                Pair("deviceId", mShare!!.getString(AppConfig.DEVICEID, "")))
        OkHttpUtils.request(this, WebContant.USER_WSDL, "AppCheckLogin", paramMap,
                object : RequestCallback {
                    override fun onFailure(call: Call, e: IOException) {
                        // A network failure still moves on, to LoginActivity after the usual 1.5
                        // seconds, rather than leaving the user on this screen.
                        handler.sendEmptyMessageDelayed(m_aI4_GO_HOME, 1500)
                        Utils.showToast(this@WelcomeActivity, "网络连接超时!")
                    }

                    override fun onTread(responseStr: String) {
                        if (responseStr.contains("AppCheckLogin")) {
                            val parser = XmlParserOneObject(LoginEntity::class.java, "AppCheckLoginResponse")
                            val parserFactory = SAXParserFactory.newInstance()
                            val xmlParser = parserFactory.newSAXParser()
                            xmlParser.parse(ByteArrayInputStream(responseStr.toByteArray()), parser)
                            if (parser.getOneObject() != null) {
                                mLoginEntity = parser.getOneObject() as LoginEntity
                                result = mLoginEntity!!.AppCheckLoginResult.toInt()
                                // The reply's userKey goes through JNITest.getDcDes, is held on
                                // the application and is saved under APPKEY even when the result
                                // code is not 0.
                                CnmApplication.application!!.userKey = JNITest.getDcDes(mLoginEntity!!.userKey)
                                mShare!!.edit().putString(AppConfig.APPKEY, CnmApplication.application!!.getuserKey()).commit()

                            }
                        }
                    }

                    override fun onUiTread(responseStr: String) {
                        if (result == LOGIN_SUCESS) {
                            // mLoginEntity is non-null here because result can only become 0 after
                            // it was assigned in onTread.
                            MobclickAgent.onProfileSignIn(mLoginEntity!!.userId)
                            saveSharePreferences()//保存到本地
                            handler.sendEmptyMessageDelayed(m_aI4_GO_GIDE, 1500)

                        } else {
                            handler.sendEmptyMessageDelayed(m_aI4_GO_HOME, 1500)
                        }
                    }
                })
    }


    var m_aI4_GO_GIDE = 12000
    var m_aI4_GO_HOME = 11000
    /**
     * Handler() binds to the looper of the thread that builds the activity, the main thread, so
     * startActivity runs there. Only 12000 opens MainActivity; 11000 and any other what value open
     * LoginActivity, and both paths finish this activity so Back does not return to it.
     */
    val handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (msg.what == m_aI4_GO_GIDE) {
                val intent = Intent();
                intent.setClass(this@WelcomeActivity, MainActivity::class.java)
                startActivity(intent)
                this@WelcomeActivity.finish();
            } else {
                val intent = Intent();
                intent.setClass(this@WelcomeActivity, LoginActivity::class.java)
                startActivity(intent)
                this@WelcomeActivity.finish();
            }
        }

    }
    private fun setTagAndAlias() {
        val tags = HashSet<String>()
        // The user id from the login reply becomes the push alias with an empty tag set; the
        // outcome arrives in mAliasCallback.
        JPushInterface.setAliasAndTags(this, mLoginEntity!!.userId, tags, mAliasCallback)
    }

    /**
     * Only logs the outcome: 0 is reported as success, 6002 as a timeout, anything else with its
     * code.
     */
    private val mAliasCallback = TagAliasCallback { code, alias, tags ->
        when (code) {
            0 -> Log.e("TAG", "Set tag and alias success" + "极光推送别名设置成功")
            6002 -> Log.e("TAG", "Failed to set alias and tags due to timeout. Try again after 60s." + "极光推送别名设置失败，60秒后重试")

            else -> Log.e("TAG", "极光推送设置失败，Failed with errorCode = $code")
        }
    }
    //存储到本地
    private fun saveSharePreferences() {
        // Each value uses its own edit and a synchronous commit. APPKEY is rewritten with the key
        // set in onTread, and DEVICEID comes from the application. The push alias is set last,
        // once every field has been read from mLoginEntity.
        mShare!!.edit().putString(AppConfig.SHARE_USERID, mLoginEntity!!.userId).commit()
        mShare!!.edit().putString(AppConfig.USERTYPE, mLoginEntity!!.userType).commit()
        mShare!!.edit().putString(AppConfig.CODE, mLoginEntity!!.meterId).commit()
        mShare!!.edit().putString(AppConfig.areaCODE, mLoginEntity!!.areaCode).commit()
        mShare!!.edit().putString(AppConfig.gprsCODE, mLoginEntity!!.gprsCode).commit()
        mShare!!.edit().putString(AppConfig.customerCODE, mLoginEntity!!.customerId).commit()
        mShare!!.edit().putString(AppConfig.APPKEY, CnmApplication.application!!.getuserKey()).commit()
        mShare!!.edit().putString(AppConfig.DEVICEID, CnmApplication.application!!.getdeviceId()).commit()
        setTagAndAlias()//极光推送
    }
}
