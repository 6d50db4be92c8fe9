/*
 * Runs the sign-in screen. On first launch it shows a consent dialog; accepting reads the device
 * id, asks for permissions and records that the dialog was seen. The login button checks the
 * inputs and network state, then posts the user name, the encrypted password and the device id to
 * the user service through OkHttpUtils. The request callback parses the XML reply into a
 * LoginEntity on a worker thread and keeps a result code in a shared local. onUiTread then maps
 * that code to a toast, or on success saves the profile, registers a JPush alias and opens
 * MainActivity, so it relies on being called after onTread.
 */
package com.jallarix.Activity

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Criteria
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.provider.Settings
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.telephony.TelephonyManager
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.util.Log
import android.view.View
import android.widget.Toast

import cn.jpush.android.api.JPushInterface
import cn.jpush.android.api.TagAliasCallback

import com.baidu.mapapi.model.LatLng
import com.jallarix.BaseActivity
import com.jallarix.CnmApplication
import com.jallarix.Contant.WebContant
import com.jallarix.Interface.RequestCallback
import com.jallarix.MainActivity
import com.jallarix.R
import com.jallarix.dialog.DialogDoubleBtn3
import com.jallarix.entity.LoginEntity
import com.jallarix.util.AppConfig
import com.jallarix.util.CustomToast
import com.jallarix.util.JNITest
import com.jallarix.util.NetworkUtils
import com.jallarix.util.ReadProvioceThread
import com.jallarix.util.Utils
import com.jallarix.util.WindowUiProxy
import com.jallarix.webutil.OkHttpUtils
import com.jallarix.webutil.XmlParserOneObject
import com.umeng.analytics.MobclickAgent

import java.io.ByteArrayInputStream
import java.io.IOException

import javax.xml.parsers.ParserConfigurationException
import javax.xml.parsers.SAXParserFactory

import kotlinx.android.synthetic.main.activity_login.*

import okhttp3.Call

import org.xml.sax.SAXException

/**
 * 登陆
 */
class LoginActivity : BaseActivity() {

    /**
     * 用户信息实体类
     */
    var mLoginEntity: LoginEntity? = null
    /**
     * Result codes compared against the integer form of AppCheckLoginResult in onUiTread; -1 and
     * 40001001 both end in the "user does not exist" toast.
     */
    val LOGIN_NO_USER = -1
    /**
     * Zero is the only code that signs in; the private setter keeps it read-only outside this
     * class.
     */
    var LOGIN_SUCESS = 0
        private set
    val LOGIN_ERROR_USER = 40001001
    val LOGIN_ERROR_PWD = 40001003
    /**
     * Also the starting value of each request's result, so a reply the parser cannot turn into an
     * object shows "system error".
     */
    val LOGIN_ERROR=-4
    /**
     * Loading dialog shown while the login request runs and dismissed in both the failure and UI
     * callbacks.
     */
    var dialog: WindowUiProxy? = null
    var locationManager: LocationManager? = null
    var count = 0//计数
    var dialogDoubleBtn: DialogDoubleBtn3? = null
    /**
     * Request code for the phone-state permission; onUiTread also matches it as a login result, so
     * a server result of 1 shows the wrong-password toast.
     */
    var REQUEST_READ_PHONE_STATE: Int = 1
    /**
     * Number passed in by the caller; when not empty it takes priority over the saved user name in
     * getSharePreferences.
     */
    var phone = ""//手机号注册号码
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentViewHead1(R.layout.activity_login, "")

        dialog = WindowUiProxy(this)
        dialog!!.createLoadingDialog(this)
        if (intent.getStringExtra("phone") != null) {
            phone = intent.getStringExtra("phone")
            et_number.setText(phone)
            et_number.setSelection(et_number.length())
        }
        // setListener ends by calling getSharePreferences, which refills the number field; phone
        // is already assigned here, so a passed-in number still wins.
        setListener()
        initAdress()

        // An absent or empty ISFirst flag means the consent dialog has not been accepted yet.
        if (mShare!!.getString(AppConfig.ISFirst, "") == null || mShare!!.getString(
                AppConfig.ISFirst,
                ""
            ).length == 0 || mShare!!.getString(AppConfig.ISFirst, "") == ""
        ) {
            dialogDoubleBtn =
                    DialogDoubleBtn3(this,
                        object : DialogDoubleBtn3.DialogClickLisetener { override fun DialogClick(`object`: Any?) {
                            // getDeviceId may only start a permission request; the id is then read
                            // later in onRequestPermissionsResult.
                            getDeviceId(this@LoginActivity);
                            requestBasicPermission(this@LoginActivity)
                            // Storing "1" makes the check above fail on later launches, so the
                            // dialog appears only until it is accepted once.
                            mShare!!.edit().putString(AppConfig.ISFirst, "1").commit()
                        } },
                        object : DialogDoubleBtn3.DialogClickLisetener2 { override fun DialogClick2(`object`: Any?) {
                            // Declining the consent dialog closes the login screen.
                            finish()
                        } },
                        "    "+"欢迎使用星海客户端,本软件使用完全免费，在使用过程中会产生数据流量，流量费用请咨询当地运营商。\n" +
                                "    "+"在使用星海客户端的过程中,为了正常、安全的使用您的手机ID权限以读取您手机中的IMEI、MAC、IMSI、蓝牙、确认您的身份,会使用您的地理位置,摄像头,读写文件权限和启用sd卡权限写入数据功能以及后台消息推送给您提供更便捷的服务。\n" +
                                "    星海公司隐私保护声明:若没有经过用户的允许,本软件绝对不会手机用户的各种隐私数据,也不会泄露用户的个人信息,请您放心使用。"
                    ) as DialogDoubleBtn3?
            dialogDoubleBtn!!.setConfirm("同意")
            dialogDoubleBtn!!.setdialog_cancel("退出")
            dialogDoubleBtn!!.show(this)
        }

    }


    private fun setListener() {
        tv_login.setOnClickListener {
            //联网
            if (Utils.networkIsAvailable(this)) {
                val number = et_number.text.toString()
                val password = et_password.text.toString()
                //判断输入框
                if (Utils.networkIsAvailable(this)) {
                    // A field that is empty, or holds only characters at or below a space, stops
                    // the login with a toast.
                    if (number.length == 0) {
                        Utils.showToast(this, "请输入账号")
                        return@setOnClickListener
                    } else if ("" == number.trim({ it <= ' ' })) {
                        Utils.showToast(this, "请输入账号")
                        return@setOnClickListener
                    }
                    if (password.length == 0) {
                        Utils.showToast(this, "请输入密码")
                        return@setOnClickListener
                    } else if ("" == password.trim({ it <= ' ' })) {
                        Utils.showToast(this, "请输入密码")
                        return@setOnClickListener
                    }
                } else {
                    val alerDialog = AlertDialog.Builder(this)
                    alerDialog.setMessage("请检查网络设置")
                    alerDialog.setCancelable(false)
                    alerDialog.setPositiveButton("确定", { dialog, which ->
                        dialog.dismiss()
                        startActivity(Intent(Settings.ACTION_WIRELESS_SETTINGS))
                    })
                    alerDialog.show()
                }
                //判断网络类型（1：WIFI，2：手机网络）
                when (NetworkUtils.getNetWorkType(this!!)) {
                    1 -> if (!NetworkUtils.isWifiConnected(this!!)) {
                        Utils.showToast(this, "WIFI网络不可用")
                        return@setOnClickListener
                    }
                    2 -> if (!NetworkUtils.isNetworkAvailable(this)) {
                        Utils.showToast(this, "手机网络不可用")
                        return@setOnClickListener
                    }
                    else -> {
                        Utils.showToast(this, "当前无网络")
                        return@setOnClickListener
                    }
                }

                // The password goes through encryptedPassword and then JNITest.getEnDes, while the
                // user name is sent as typed.
                validateLocalLogin(et_number.text.toString(), JNITest.getEnDes(encryptedPassword()))
            } else {
                Utils.showToast(this, "当前无网络，请联网重试。");
            }
        }


        tv_register.setOnClickListener {
            var intent = Intent(this@LoginActivity, RegisterActivity::class.java)
            // Opens registration with an empty number so the form starts blank.
            intent.putExtra(RegisterActivity.NUMBER, "")
            startActivity(intent)

        }

        tv_sms.setOnClickListener {
            startActivity(Intent(this@LoginActivity, SmsLoginActivity::class.java))
        }
        tv_get_password.setOnClickListener {
            startActivity(Intent(this, GetPassWordActivity::class.java))
        }


        // Fills the fields from saved preferences once the listeners are set.
        getSharePreferences()
    }

    /**
     * Sends the AppCheckLogin call and reacts in two steps: onTread parses the reply off the UI
     * thread and fills result, mLoginEntity and mUserId, then onUiTread shows the outcome.
     */
    fun validateLocalLogin(userName: String, password: String) {
        dialog!!.showingDilog("正在登陆")
        // Starts as LOGIN_ERROR so that an unparsed reply still falls into a known branch.
        var result = LOGIN_ERROR
        var infoEntity: LoginEntity? = null
        // The id stored in the application by getDeviceId is sent with every login request.
        var deviceId_2 = CnmApplication.getApplication()!!.getdeviceId()!!
        OkHttpUtils.request(this, WebContant.USER_WSDL, "AppCheckLogin",
            mapOf("userName" to userName, "passWord" to password, "deviceId" to deviceId_2),
            object : RequestCallback {
                // A network failure only hides the loading dialog; no message is shown.
                override fun onFailure(call: Call, e: IOException) {
                    dialog!!.dismisLoadingDialog()
                }

                @Throws(IOException::class, ParserConfigurationException::class, SAXException::class)
                override fun onTread(responseStr: String) {
                    val saxParserFactory = SAXParserFactory.newInstance()
                    val saxParser = saxParserFactory.newSAXParser()
                    val xmlParser = XmlParserOneObject(LoginEntity::class.java, "AppCheckLoginResponse")
                    val inputStream = ByteArrayInputStream(responseStr.toByteArray())
                    saxParser.parse(inputStream, xmlParser)
                    // Only a parsed object updates the state; otherwise result keeps its default.
                    if (xmlParser.oneObject != null) {
                        infoEntity = xmlParser.oneObject
                        mLoginEntity = infoEntity
                        mUserId = infoEntity!!.userId
                        result = mLoginEntity!!.AppCheckLoginResult.toInt()
                        // The returned user key is decrypted with JNITest.getDcDes and kept on the
                        // application, where saveSharePreferences later persists it.
                        CnmApplication.getApplication()!!.userKey = JNITest.getDcDes(mLoginEntity!!.userKey)
                    }
                }

                override fun onUiTread(responseStr: String) {
                    // For example, a reply result of 40001003 shows "password incorrect", while a
                    // code that matches no branch shows nothing and only hides the dialog.
                    when (result) {
                        LOGIN_ERROR_USER -> Utils.showToast(this@LoginActivity, "登陆失败，用户不存在")
                        LOGIN_NO_USER -> Utils.showToast(this@LoginActivity, "登陆失败，用户不存在")
                        LOGIN_ERROR_PWD -> Utils.showToast(this@LoginActivity, "登陆失败，密码不正确")
                        LOGIN_ERROR-> Utils.showToast(this@LoginActivity, "登陆失败，系统错误")
                        REQUEST_READ_PHONE_STATE->Utils.showToast(this@LoginActivity, "登陆失败，密码错误")
                        LOGIN_SUCESS -> {
                            // Saving must run before leaving, because it reads mLoginEntity and
                            // the text fields and also registers the push alias.
                            saveSharePreferences()
                            MobclickAgent.onProfileSignIn(mLoginEntity!!.userId)
                            val intent = Intent(this@LoginActivity, MainActivity::class.java)
                            startActivity(intent)
                            // Finishing removes the login screen from the back stack, so Back from
                            // MainActivity does not return here.
                            finish()
                        }
                    }
                    dialog!!.dismisLoadingDialog()
                }
            })
    }


    /**
     * 保存用户数据到SharePreferences
     */
    private fun saveSharePreferences() {

        // Each value is committed on its own; the password is stored in its encryptedPassword
        // form, without the JNITest layer added for the request.
        mShare!!.edit().putString(AppConfig.SHARE_USERNAME, et_number.text.toString()).commit()
        mShare!!.edit().putString(AppConfig.SHARE_PASSWORD, encryptedPassword()).commit()
        mShare!!.edit().putString(AppConfig.SHARE_USERID, mLoginEntity!!.userId).commit()
        mShare!!.edit().putString(AppConfig.USERTYPE, mLoginEntity!!.userType).commit()
        mShare!!.edit().putString(AppConfig.CODE, mLoginEntity!!.meterId).commit()
        mShare!!.edit().putString(AppConfig.areaCODE, mLoginEntity!!.areaCode).commit()
        mShare!!.edit().putString(AppConfig.gprsCODE, mLoginEntity!!.gprsCode).commit()
        mShare!!.edit().putString(AppConfig.customerCODE, mLoginEntity!!.customerId).commit()
        mShare!!.edit().putString(AppConfig.APPKEY, CnmApplication.getApplication()!!.userKey).commit()
        mShare!!.edit().putString(AppConfig.DEVICEID, CnmApplication.getApplication()!!.getdeviceId()).commit()

        // Runs after the user id is known, because the alias comes from mUserId.
        setTagAndAlias()

    }

    /**
     * 输入框中的密码若为已保存的加密密码则直接使用，否则加密
     */
    private fun encryptedPassword(): String {
        val password = et_password.text.toString()
        val stored = mShare!!.getString(AppConfig.SHARE_PASSWORD, "")
        // The password field is filled with the stored encrypted string, so if it still matches,
        // that string is reused rather than encrypted a second time. For example, stored "X" with
        // field "X" returns "X", while a newly typed password returns encryptDES of the new text.
        return if (stored != null && stored != "" && password == stored) stored else Utils.encryptDES(password, "YOUR_KEY")
    }

    /**
     * 获取保存的用户数据
     */
    private fun getSharePreferences() {
        // A number passed in the intent overrides the saved user name.
        if (!phone.equals("")) {
            et_number.setText(phone)
        } else {
            et_number.setText(mShare!!.getString(AppConfig.SHARE_USERNAME, ""))
        }
        // Puts the stored encrypted password into the field, which encryptedPassword later
        // recognises by exact match.
        et_password.setText(mShare!!.getString(AppConfig.SHARE_PASSWORD, ""))
        et_number.setSelection(et_number.length())
    }

    /**
     * 初始化地址数据
     */
    private fun initAdress() {
        // Address data is loaded by ReadProvioceThread rather than in onCreate itself.
        ReadProvioceThread(this).start()
    }


    //得到当前位置的经纬度
    fun beginLocatioon(): LatLng? {
        // Picks the best enabled provider for coarse accuracy with no cost. It returns null
        // without either location permission. It falls back to the network provider's last fix
        // when the chosen one has none, and returns null if neither has a fix.
        val manager = this
            .getSystemService(Context.LOCATION_SERVICE) as LocationManager
        val criteria = Criteria()
        criteria.isCostAllowed = false
        criteria.accuracy = Criteria.ACCURACY_COARSE
        // 获取最佳服务对象
        val provider = manager.getBestProvider(criteria, true)

        Log.i("8023", "------位置服务：" + provider!!)

        if (ActivityCompat.checkSelfPermission(this@LoginActivity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(
                this@LoginActivity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return null
        }
        var location: Location? = manager.getLastKnownLocation(provider)
        if (location == null) {
            location = manager.getLastKnownLocation(
                LocationManager.NETWORK_PROVIDER)
        }
        var longitude: LatLng? = null
        if (location != null) {
            try {
                Log.i("8023", "-------" + location)
                val latitude = location!!.latitude
                longitude = LatLng(latitude, location!!.longitude)
                Toast.makeText(this, longitude!!.latitude.toString() + "/**/=" + longitude!!.longitude, Toast.LENGTH_SHORT)
                    .show()

            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return longitude
    }
    /**
     * Every callback here is empty, so location updates delivered to this listener have no effect.
     */
    var locationListener: LocationListener = object : LocationListener {

        override fun onLocationChanged(location: Location) {

        }


        override fun onProviderDisabled(provider: String) {

        }


        override fun onProviderEnabled(provider: String) {

        }


        override fun onStatusChanged(
            provider: String,
            status: Int,
            extras: Bundle
        ) {

        }
    }

    /**
     * Registers mUserId as the JPush alias with an empty tag set; the outcome arrives in
     * mAliasCallback.
     */
    private fun setTagAndAlias() {
        // 调用JPush API设置Alias
        val tagSet =  HashSet<String>()
        JPushInterface.setAliasAndTags(this, mUserId, tagSet, mAliasCallback)
    }

    val mAliasCallback: TagAliasCallback = object : TagAliasCallback {
        // Code 0 means success and 6002 a timeout; every code is only logged, and no retry is
        // scheduled here.
        override fun gotResult(code: Int, alias: String, tags: Set<String>) {
            when (code) {
                0 -> {
                    val logs = "Set tag and alias success极光推送别名设置成功"
                    Log.e("TAG", logs)
                }
                6002 -> {
                    val logs = "Failed to set alias and tags due to timeout. Try again after 60s.极光推送别名设置失败，60秒后重试"
                    Log.e("TAG", logs)
                }
                else -> {
                    val logs = "极光推送设置失败，Failed with errorCode = $code"
                    Log.e("TAG", logs)
                }
            }
        }
    }
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // Only the phone-state request is handled: a grant repeats getDeviceId, which can now read
        // the id, and a denial shows a toast.
        if (requestCode == REQUEST_READ_PHONE_STATE) {
            if (grantResults.size > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                getDeviceId(this)

            } else {
                CustomToast.showToast(this!!, "权限已被用户拒绝")
            }
        }
    }

    /**
     * Without the phone-state permission it asks for it and stores an empty id. With permission it
     * stores the telephony device id, or the ANDROID_ID setting when that is null. The id is
     * always delivered through CnmApplication; the return value is always an empty string.
     */
    fun getDeviceId(context: Context): String {
        var deviceId = ""
        val mTelephonyMgr = context!!.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) !=
            PackageManager.PERMISSION_GRANTED) {
            // The context is cast to Activity, so callers must pass an Activity.
            ActivityCompat.requestPermissions(context as Activity, arrayOf(Manifest.permission.READ_PHONE_STATE),
                REQUEST_READ_PHONE_STATE)
        } else {
            if (mTelephonyMgr.deviceId != null) {
                deviceId = mTelephonyMgr.deviceId
            } else {
                deviceId = Settings.Secure.getString(context.applicationContext.contentResolver, Settings.Secure.ANDROID_ID)
            }
        }
        Log.d("deviceId--->", deviceId)
        CnmApplication.getApplication()!!.deviceId = deviceId
        return ""
    }

    /**
     * Makes the ranges start to end and start2 to end2 of the text clickable, opening the user
     * service agreement and the privacy policy in SelectionWebviewActivity with a url and a title
     * extra.
     */
    fun setSpannableText(
        style: SpannableStringBuilder, start: Int, end: Int, start2: Int,
        end2: Int
    ): SpannableStringBuilder {
        //定义一个点击事件
        val clickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                val intent = Intent(this@LoginActivity, SelectionWebviewActivity::class.java)
                intent.putExtra("url", "https://www.app-portal.example/Doc/PageUserServiceAgreement.html")
                intent.putExtra("name", "《用户服务协议》")
                startActivity(intent)
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                // Drawn without underline in the sms_false colour.
                ds.isUnderlineText = false
                ds.color = ContextCompat.getColor(getApplicationContext(), R.color.sms_false)
            }
        }
        val clickableSpan1 = object : ClickableSpan() {
            override fun onClick(widget: View) {
                val intent = Intent(this@LoginActivity, SelectionWebviewActivity::class.java)
                intent.putExtra("url", "https://www.app-portal.example/Doc/PagePrivacy.html")
                intent.putExtra("name", "《隐私政策》")
                startActivity(intent)
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.isUnderlineText = false
                ds.color = ContextCompat.getColor(getApplicationContext(), R.color.sms_false)
            }
        }
        // EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge of a range out of the span.
        style.setSpan(clickableSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        style.setSpan(clickableSpan1, start2, end2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)


        return style
    }

}
