/*
 * Runs a personal-information form in one of two modes, picked by the MTYPE extra: "1" registers a
 * new account, and any other value shows the current account read-only until the user edits it.
 * init picks the fetch and save endpoints and the signed base parameters. requestInfo then loads
 * the record into mInfoEntity, and updateInfoUI copies it into the widgets. Saving goes through
 * updateChangeInfo, which builds a JSON payload with changeToString, signs it with a timestamp and
 * MAC, and posts it. The province, city, colour and alarm choices live in mInfoEntity, where the
 * pickers write them and changeToString reads them. Username and ID-number fields are checked
 * against the server when they lose focus.
 */
package com.jallarix.Activity

import android.annotation.SuppressLint
import android.app.DatePickerDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.location.Criteria
import android.location.LocationManager
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import com.baidu.mapapi.model.LatLng
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.view.TimePickerViewyymmdd
import com.jallarix.BaseActivity
import com.jallarix.CnmApplication
import com.jallarix.Contant.WebContant
import com.jallarix.Interface.RequestCallback
import com.jallarix.R
import com.jallarix.dialog.BaseDateSelectDailog
import com.jallarix.dialog.BaseProvoiceDialog
import com.jallarix.dialog.BaseSexOrMapLevelDailog
import com.jallarix.dialog.ColorWheelDialog
import com.jallarix.entity.PortEntity
import com.jallarix.entity.UserInfoMapEntity
import com.jallarix.util.AppManager
import com.jallarix.util.JNITest
import com.jallarix.util.TimeUtil
import com.jallarix.util.Utils
import com.jallarix.util.WindowUiProxy
import com.jallarix.view.ColorWheelView
import com.jallarix.webutil.JsonParserList
import com.jallarix.webutil.OkHttpUtils
import com.jallarix.webutil.XmlParerString
import com.google.gson.Gson

import java.io.ByteArrayInputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.HashMap

import javax.xml.parsers.SAXParserFactory

import kotlinx.android.synthetic.main.myaccount.*

import okhttp3.Call

import org.json.JSONObject

/**
 * Implements OnDateDialogDismiss so the date dialog opened by showTimedialog reports the chosen
 * day back through dialogDismissEvent.
 */
class MyAccountInfoActivity : BaseActivity(), BaseDateSelectDailog.OnDateDialogDismiss {


    /**
     * Chooser for sex, map level or alarm mode; select dismisses any previous instance before
     * building a new one, so at most one is held.
     */
    var mBaseSexOrMapLevelDailog: BaseSexOrMapLevelDailog? = null
    var proviceDialog: BaseProvoiceDialog? = null
    /**
     * Formats Calendar dates as zero-padded year-month-day strings for GetDatetime.
     */
    var simpleDateFormat = SimpleDateFormat("yyyy-MM-dd")


    /**
     * Mode flag from the MTYPE extra: "1" means registration, anything else means editing an
     * existing account; most methods branch on it.
     */
    var type = ""
    /**
     * Read by dialogDismissEvent: "1" writes the date into birthday, any other value into
     * entryday; within this class it is never reassigned from "".
     */
    var mTimeType: String = ""
    /**
     * Endpoint used by requestInfo to fetch the record; init chooses it together with mUpUrlString
     * according to type.
     */
    var mUrlString: String = ""
    var mPhone: String = ""

    /**
     * Province list whose docklist entries are the cities; while null, the province dialog does
     * not open and updateInfoUI skips the code-to-name lookup.
     */
    var mPList: List<PortEntity>? = null
    /**
     * Working copy of the user record: fetched by requestInfo, changed by the province and colour
     * pickers, and read by changeToString when saving.
     */
    var mInfoEntity: UserInfoMapEntity? = null


    var dialog: BaseDateSelectDailog? = null

    /**
     * ID number passed in through the Card extra; when non-empty it is shown in idnumber and that
     * field is locked.
     */
    var card: String = ""
    var dialogloading: WindowUiProxy? = null


    /**
     * Endpoint used by updateChangeInfo to save, chosen in init alongside mUrlString.
     */
    var mUpUrlString: String = ""
    var elementName: String = ""
    /**
     * Base parameters for requestInfo: mobile, dataTime and dataMac in registration mode, userId
     * and passWord otherwise; requestInfo adds idCard to them.
     */
    var params = HashMap<String, String>()

    /**
     * The loading dialog is created before init because init ends in requestInfo, which shows it;
     * the extras are read first because init depends on type, mPhone, mPassword and card.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentViewHead2(R.layout.myaccount, "个人信息")

        dialogloading = WindowUiProxy(this)
        dialogloading!!.createLoadingDialog(this)

        // The launching Intent must carry MTYPE: a missing extra is null, and assigning null to
        // this non-null String throws.
        this.type = intent.getStringExtra(MTYPE)
        if (intent.getStringExtra(Card) != null) {
            this.card = intent.getStringExtra(Card)

            if (this.card.length > 0) {
                // A card passed in by the caller is fixed, so the user cannot overwrite it at this
                // point.
                this.idnumber.setEnabled(false)
                this.idnumber.setText(card)
            }
        }

        if (intent.getStringExtra(PASSWORD) != null) {
            // mPassword (and mUserId used later) are not declared here and come from BaseActivity;
            // both feed the signed requests.
            this.mPassword = intent.getStringExtra(PASSWORD)
        }

        if (intent.getStringExtra(PHONE) != null) {
            // A phone passed in fills both number fields, and the mobile field is locked to it.
            this.mPhone = intent.getStringExtra(PHONE)
            telphone.setText(mPhone)
            cellphone.setText(mPhone)
            cellphone.setEnabled(false)
        }

        // init runs before setListener, so any field text set during init does not go through the
        // listeners attached afterwards.
        init()
        setListener()
    }

    /**
     * Attaches every click and focus handler; each one either opens a picker that writes back into
     * a field or mInfoEntity, or starts a server check or save.
     */
    private fun setListener() {
        tv_upphone.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val doc = Intent(this@MyAccountInfoActivity, UpPhoneActivity::class.java)
                // Request code 1 is matched in onActivityResult, where result code 3 brings the
                // new mobile number back.
                startActivityForResult(doc, 1)
            }
        })

        tv_baojia.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The button's own label is the state: "修改" (modify) means read-only, so the first
                // tap relabels it "保存" (save) and unlocks the fields; a tap while it reads "保存"
                // validates and saves.
                if (tv_baojia.text.toString().equals("修改")) {
                    tv_baojia.text = "保存"
                    setViewEnable()
                } else {
                    // The four required fields are checked in order (name, ID, sex, province); the
                    // first empty one shows a toast and stops the save.
                    if (this@MyAccountInfoActivity.realname.text.length == 0) {
                        Utils.showToast(this@MyAccountInfoActivity, "请填写姓名")
                        return
                    }
                    if (this@MyAccountInfoActivity.idnumber.text.length == 0) {
                        Utils.showToast(this@MyAccountInfoActivity, "请填写证件号")
                        return
                    }
                    if (this@MyAccountInfoActivity.sex.text.length == 0) {
                        Utils.showToast(this@MyAccountInfoActivity, "请选择性别")
                        return
                    }
                    if (this@MyAccountInfoActivity.province_tv.text.length == 0) {
                        Utils.showToast(this@MyAccountInfoActivity, "请选择省市")
                        return
                    }

                    updateChangeInfo()

                }
            }
        })





        birthday.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Both date fields use the wheel picker from initTimePicker rather than the
                // platform date dialog.
                initTimePicker(birthday)
            }
        })

        entryday.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                initTimePicker(entryday)
            }
        })

        maplevel_tv.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // The second argument tells BaseSexOrMapLevelDailog which list to show: 1 sex, 2
                // map level, 3 alarm mode; the pick is written into the passed TextView.
                select(maplevel_tv, 2)
            }
        })

        sex.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                select(sex, 1)
            }
        })

        alera_tv.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                select(alera_tv, 3)
            }
        })



        province_tv.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                initProviceDialog(province_tv)
            }
        })


        username.setOnFocusChangeListener(object : View.OnFocusChangeListener {
            override fun onFocusChange(p0: View?, hasFocus: Boolean) {
                // Availability is checked only when focus leaves the field, not on each keystroke.
                if (!hasFocus) {
                    updateuname()
                }
            }
        })

        idnumber.setOnFocusChangeListener(object : View.OnFocusChangeListener {
            override fun onFocusChange(p0: View?, hasFocus: Boolean) {
                if (!hasFocus) {
                    updatecard()
                }
            }
        })

        // The two colour rows open separate dialogs: gra_color sets RightColor and alar_color sets
        // AlarmColor.
        this.gra_color_ll.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                showColorWheelDialog()
            }
        })

        this.alar_color_ll.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                showColorWheelDialog2()
            }
        })

    }


    /**
     * Starts loading provinces, then sets up the mode-specific endpoints and parameters, and
     * always finishes by fetching the record with requestInfo.
     */
    private fun init() {
        createProvice()

        this.scrollView1.smoothScrollTo(0, 20)

        // Registration starts from an empty entity with default colour codes 5 (alarm) and 2
        // (right); requestInfo later replaces this entity with a new one.
        if (type.equals("1")) {
            this.mInfoEntity = UserInfoMapEntity()
            this.mInfoEntity!!.AlarmColor = "5"
            this.mInfoEntity!!.RightColor = "2"


            mUrlString = WebContant.SelectRegisteredInfo
            mUpUrlString = WebContant.Registered
            this.elementName = "RegisteredResult"

            this.params.put("mobile", this.mPhone);

            // The MAC signs the phone number together with this timestamp, so both go into params
            // and must stay the same values the server receives.
            var xx = TimeUtil.getTime2();
            this.params.put("dataTime", xx);
            var mac2 = JNITest.getMacByBootKey(this.mPhone, xx);
            this.params.put("dataMac", mac2);

            tv_login.visibility = View.VISIBLE;
            getcolor()


            // Registration uses tv_login with the same four required-field checks as the save
            // button before submitting.
            tv_login.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    if (realname.getText().length == 0) {
                        Utils.showToast(this@MyAccountInfoActivity, "请填写姓名")
                        return
                    }
                    if (idnumber.getText().length == 0) {
                        Utils.showToast(this@MyAccountInfoActivity, "请填写证件号")
                        return
                    }
                    if (sex.getText().length == 0) {
                        Utils.showToast(this@MyAccountInfoActivity, "请选择性别")
                        return
                    }
                    if (province_tv.getText().length == 0) {
                        Utils.showToast(this@MyAccountInfoActivity, "请选择省市")
                        return
                    }


                    Registeredinfo()
                }
            })

            // Runs both availability checks straight away so that pre-filled username and ID
            // values get a tick or cross without needing a focus change.
            updateuname()
            updatecard()


        } else {
            // Edit mode identifies the user by userId and a password encrypted with
            // JNITest.getEnDes, instead of a phone MAC.
            this.params.put("userId", mUserId);
            var spassWord = JNITest.getEnDes(mPassword);
            this.params.put("passWord", spassWord);

            mUrlString = WebContant.GetUserInfoForApp
            mUpUrlString = WebContant.UpdateUserInfoApp
            this.elementName = "UpdateUserInfoAppResult"

            // Username and mobile are shown greyed because edit mode never unlocks username, and
            // the mobile number is changed only through UpPhoneActivity.
            this.username.setTextColor(Color.parseColor("#e2e2e2"))
            this.cellphone.setTextColor(Color.parseColor("#e2e2e2"))

            // Edit mode opens read-only; the tv_baojia button is the way into editing.
            setViewUnEnable()
            tv_baojia.visibility = View.VISIBLE
        }

        requestInfo()
    }

    private fun Registeredinfo() {

        updateChangeInfo()

    }

    /**
     * Shows the loading dialog and resets mInfoEntity to a new entity before the request, so
     * onUiTread always has a non-null entity even if parsing finds nothing.
     */
    fun requestInfo() {
        dialogloading!!.showingDilog("加载中")
        this.mInfoEntity = UserInfoMapEntity()
        // idCard is sent in both modes, and is empty when no Card extra was given.
        this.params.put("idCard",this.card)
        OkHttpUtils.request(this@MyAccountInfoActivity, WebContant.USER_WSDL, this.mUrlString, params, object : RequestCallback {
            override fun onFailure(call: Call, e: IOException) {
                dialogloading!!.dismisLoadingDialog()
            }

            // Parsing happens in onTread and widget work waits for onUiTread; mInfoEntity is the
            // handoff between the two.
            override fun onTread(responseStr: String) {
                if (responseStr.contains("<jsonList>")) {
                    val startFlag = "<jsonList>"
                    val lastFlag = "</jsonList>"

                    // Takes the text between the last opening tag and the first closing tag: for
                    // "x<jsonList>AB</jsonList>", start = 1+10 = 11, end = 13, which gives "AB".
                    var start = responseStr.lastIndexOf(startFlag) + startFlag.length
                    var end = responseStr.indexOf(lastFlag)
                    val jsonString = responseStr.substring(start, end)
                    // The two modes parse with different JsonParserList methods; a response
                    // without <jsonList> leaves the empty entity from the reset above.
                    if (type.equals("1")){
                        mInfoEntity = JsonParserList().MyAccountinfo(jsonString)
                    }else{
                        var dGson = Gson()
                        mInfoEntity = JsonParserList().MyAccountinfo2(jsonString)
                    }

                }
            }

            // Dismisses the loading dialog before filling the form from mInfoEntity.
            override fun onUiTread(responseStr: String) {
                dialogloading!!.dismisLoadingDialog()
                updateInfoUI(mInfoEntity!!)
            }

        })

    }

    /**
     * Registration reads mInfoEntity directly, while edit mode reads the parameter; requestInfo
     * passes the same object, so both see the fetched record.
     */
    fun updateInfoUI(infoEntity: UserInfoMapEntity) {

        // Registration fills only a few fields from the record and forces defaults: sex "男"
        // (male), map level 13, and alarm mode 3 with colours 5/2.
        if (type.equals("1")) {
            if (mInfoEntity != null) {
                username.setText(mInfoEntity!!.CellPhone)
                sex.setText("男")
                maplevel_tv.setText("13")

                realname.setText(mInfoEntity!!.DisplayName)
                if (mInfoEntity!!.IDNum.length>0){
                    idnumber.setText(mInfoEntity!!.IDNum)
                }
                cellphone.setText(mInfoEntity!!.CellPhone)
                telphone.setText(mInfoEntity!!.Telephone)

                if (mInfoEntity!!.CellPhone.length==0){
                    cellphone.setText(mInfoEntity!!.CellPhone)
                }
                if (mInfoEntity!!.Telephone.length==0){
                    cellphone.setText(mPhone)
                }

                mInfoEntity!!.AlarmColor="5"
                mInfoEntity!!.RightColor="2"
                mInfoEntity!!.IsAlarm = "3"
                alera_tv.setText("都开启")

                // Re-applies the swatch colours after the codes above were reset.
                getcolor()
            }
        } else {
            username.setText(infoEntity.UserName)
            realname.setText(infoEntity.DisplayName)
            email.setText(infoEntity.Email)
            telphone.setText(infoEntity.Telephone)
            cellphone.setText(infoEntity.CellPhone)
            fax.setText(infoEntity.Fax)
            idnumber.setText(infoEntity.IDNumber)
            sex.setText(infoEntity.Sex)
            birthday.setText(infoEntity.BirthDay)
            entryday.setText(infoEntity.EntryDay)
            post.setText(infoEntity.Post)
            address.setText(infoEntity.Address)
            maplevel_tv.setText(infoEntity.MapLevel)

            // Maps alarm codes to labels: 0 none, 1 SMS, 2 app, 3 both; any other code leaves
            // alera_tv unchanged. changeToString reverses this mapping, so the two must stay in
            // step.
            if (infoEntity.IsAlarm.equals("0")) {
                alera_tv.setText("都不开启")
            } else if (infoEntity.IsAlarm.equals("1")) {
                alera_tv.setText("开启短信报警")
            } else if (infoEntity.IsAlarm.equals("2")) {
                alera_tv.setText("开启APP报警")
            }else if (infoEntity.IsAlarm.equals("3")) {
                alera_tv.setText("都开启")
            }


            getcolor()
        }

        // Show the province and city names matching the saved codes
        if (mInfoEntity!!.ProvinceCode.length == 0 || mPList == null) {
        } else {
            // Looks up the saved province id, then its city id within that province's docklist,
            // and shows the two names joined, e.g. "A" + "B" gives "AB"; if either code has no
            // match, province_tv is left as it was.
            for (fatherInfo in mPList!!) {
                var id = fatherInfo.id
                if (id.equals(mInfoEntity!!.ProvinceCode)) {
                    var resultName = fatherInfo.name
                    var mSonList = fatherInfo.docklist
                    for (sentInfo in mSonList!!) {
                        var id2 = sentInfo.id

                        if (id2.equals(mInfoEntity!!.CityCode)) {
                            resultName += sentInfo.name
                            province_tv.setText(resultName)
                        }
                    }
                }
            }
        }



        // Runs in both modes and overrides the registration default above with the record's
        // MapLevel; only an empty value falls back to "13".
        maplevel_tv.setText(infoEntity.MapLevel)
        if (maplevel_tv.text.toString().length==0){
            maplevel_tv.setText("13")
        }

    }

    /**
     * Locks every editable view, hides the change-phone link and resets the button to "修改", so the
     * next tap re-enters edit mode.
     */
    fun setViewUnEnable() {
        tv_baojia.text = "修改"
        this.username.setEnabled(false)
        this.realname.setEnabled(false)
        this.email.setEnabled(false)
        this.telphone.setEnabled(false)
        this.cellphone.setEnabled(false)
        this.fax.setEnabled(false)
        this.idnumber.setEnabled(false)
        this.sex.setEnabled(false)
        this.birthday.setEnabled(false)
        this.entryday.setEnabled(false)
        this.gra_color_ll.setEnabled(false)
        this.alar_color_ll.setEnabled(false)
        this.post.setEnabled(false)
        this.address.setEnabled(false)
        this.province_ll.setEnabled(false)
        this.province_tv.setEnabled(false)
        this.maplevel_tv.setEnabled(false)
        this.tv_upphone.visibility = View.INVISIBLE
        this.alera_tv.setEnabled(false)
    }

    /**
     * Registration unlocks username and mobile; edit mode instead unlocks the ID number and shows
     * the change-phone link. Name and the remaining fields unlock in both modes.
     */
    fun setViewEnable() {

        this.realname.setEnabled(true)


        if (type.equals("1")) {
            this.username.setEnabled(true)
            this.cellphone.setEnabled(true)
        } else {
            tv_upphone.visibility = View.VISIBLE
            this.idnumber.setEnabled(true)
        }

        // Raises the keyboard on the name field and puts the cursor at the end of the existing
        // text.
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(realname, 0);

        this.realname.setSelection(this.realname.length())
        this.email.setEnabled(true)
        this.telphone.setEnabled(true)

        this.fax.setEnabled(true)
        this.sex.setEnabled(true)
        this.birthday.setEnabled(true)
        this.entryday.setEnabled(true)
        this.gra_color_ll.setEnabled(true)
        this.alar_color_ll.setEnabled(true)
        this.post.setEnabled(true)
        this.address.setEnabled(true)
        this.province_ll.setEnabled(true)
        this.province_tv.setEnabled(true)
        this.maplevel_tv.setEnabled(true)
        this.alera_tv.setEnabled(true)

    }



    /**
     * Builds a new parameter map rather than reusing params, because the save is signed over the
     * JSON payload instead of the fetch inputs.
     */
    fun updateChangeInfo() {

        var mparas = HashMap<String, String>();

        // The payload must exist before the MAC is computed, since the MAC covers jsonList.
        var informationString = changeToString();
        mparas.put("jsonList", informationString)

        mparas.put("userId", mUserId)
        var xx = TimeUtil.getTime2();
        mparas.put("dataTime", xx)

        var firemacbystring:String="";
        var passWord:String=""
        // Registration encrypts the password twice (Utils.encryptDES, then JNITest.getEnDes) and
        // signs jsonList+password with the boot key. Edit mode encrypts with the user key from the
        // application and signs jsonList+userId+password with that key.
        if (type.equals("1")){
            dialogloading!!.showingDilog("正在注册")
            passWord = JNITest.getEnDes(Utils.encryptDES(this.mPassword, "YOUR_KEY"));
            firemacbystring = JNITest.getMacByBootKey(mparas.get("jsonList") + passWord, mparas.get("dataTime"))

            mparas.put("dataMac", firemacbystring)
        }else{
            dialogloading!!.showingDilog("正在修改")
            passWord = JNITest.getEnDesByKey(this.mPassword, CnmApplication.application!!.getuserKey());
            firemacbystring = JNITest.getMacByAppKey(mparas.get("jsonList") + this.mUserId + passWord, mparas.get("dataTime"),CnmApplication.application!!.getuserKey())

            mparas.put("dataMac", firemacbystring)
        }


        // The encrypted password is added last, after it has been used in the MAC.
        mparas.put("passWord", passWord);


        // Written in onTread from the parsed reply and read in onUiTread; it stays false if
        // parsing does not report success.
        var result:Boolean=false


        OkHttpUtils.request(this@MyAccountInfoActivity, WebContant.USER_WSDL, mUpUrlString, mparas,object :RequestCallback{
            override fun onFailure(call: Call, e: IOException) {
                dialogloading!!.dismisLoadingDialog()
            }

            override fun onTread(responseStr: String) {
                if (type.equals("1")){
                    // The result element name differs by mode; XmlParerString collects it during
                    // the SAX parse and exposes mIsSuccess.
                    val resultName = XmlParerString("RegisteredForAppResult", "RegisteredForAppResult")
                    val factory = SAXParserFactory.newInstance()
                    val parser = factory.newSAXParser()
                    val isParser = ByteArrayInputStream(responseStr.toByteArray())
                    parser.parse(isParser, resultName);
                    result = resultName.mIsSuccess
                }else{
                    val resultName = XmlParerString("UpdateUserInfoAppResult", "UpdateUserInfoAppResult")
                    val factory = SAXParserFactory.newInstance()
                    val parser = factory.newSAXParser()
                    val isParser = ByteArrayInputStream(responseStr.toByteArray())
                    parser.parse(isParser, resultName);
                    result = resultName.mIsSuccess
                }



            }

            // On a network failure only onFailure runs, which closes the loading dialog and shows
            // no message.
            override fun onUiTread(responseStr: String) {
                dialogloading!!.dismisLoadingDialog()
                if (type.equals("1")){

                    // A successful registration closes every activity tracked by AppManager and
                    // opens LoginActivity with the entered username as the "phone" extra; a failed
                    // one shows no toast.
                    if (result){
                        Utils.showToast(this@MyAccountInfoActivity, "注册成功")
                        AppManager.appManager.finishAllActivity();
                        val loginReIntent = Intent(this@MyAccountInfoActivity,LoginActivity::class.java)
                        loginReIntent.putExtra("phone",username.getText().toString())
                        startActivity(loginReIntent)
                    }

                }else{

                    // A successful edit relocks the form and closes the screen; a failure keeps
                    // the form editable so the user can retry.
                    if (result){
                        Utils.showToast(this@MyAccountInfoActivity, "修改成功")

                        setViewUnEnable()
                        this@MyAccountInfoActivity.finish()
                    } else {
                        Utils.showToast(this@MyAccountInfoActivity, "修改失败")
                    }
                }

            }

        })
    }


    /**
     * Shows the spinner and hides both result icons, then checks whether the entered username is
     * taken.
     */
    fun updateuname() {
        findViewById<ProgressBar>(R.id.pbar).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.iv_gou).visibility = View.GONE
        findViewById<ImageView>(R.id.iv_cha).visibility = View.GONE

        val map = HashMap<String, String>()
        map["userName"] = findViewById<EditText>(R.id.username).text.toString()
        var xx = TimeUtil.getTime2()
        map["dataTime"] = xx

        // An empty username shows the cross at once and sends no request.
        if (findViewById<EditText>(R.id.username).text.toString().length==0){
            findViewById<ProgressBar>(R.id.pbar).visibility = View.GONE
            findViewById<ImageView>(R.id.iv_gou).visibility = View.GONE
            findViewById<ImageView>(R.id.iv_cha).visibility = View.VISIBLE

            return
        }

        // The username and timestamp are signed with the boot key, as in registration.
        var mac2 = JNITest.getMacByBootKey(findViewById<EditText>(R.id.username).text.toString(), map["dataTime"])
        map["dataMac"] = mac2
        var result:String=""

        OkHttpUtils.request(this@MyAccountInfoActivity, WebContant.USER_WSDL, com.jallarix.Contant.WebContant.checkUserNameExist, map,object :RequestCallback{
            override fun onFailure(call: Call, e: IOException) {
                findViewById<ProgressBar>(R.id.pbar).visibility = View.GONE
                findViewById<ImageView>(R.id.iv_gou).visibility = View.GONE
                findViewById<ImageView>(R.id.iv_cha).visibility = View.VISIBLE
            }

            override fun onTread(responseStr: String) {
                // Reply element names are built from the endpoint constant plus "Result" or
                // "Response".
                val resultName = com.jallarix.Contant.WebContant.checkUserNameExist + "Result"
                val requestName = com.jallarix.Contant.WebContant.checkUserNameExist + "Response"

                val nameEd = XmlParerString(resultName, requestName)
                val factory = SAXParserFactory.newInstance()
                val parser = factory.newSAXParser()
                val isParser = ByteArrayInputStream(responseStr.toByteArray())
                parser.parse(isParser, nameEd)
                result = nameEd.mResultStr

            }

            override fun onUiTread(responseStr: String) {
                // The server result "0" shows the tick; any other value, including an empty string
                // after a parse without the element, shows the cross.
                if (result.equals("0")) {
                    findViewById<ProgressBar>(R.id.pbar).visibility = View.GONE
                    findViewById<ImageView>(R.id.iv_cha).visibility = View.GONE
                    findViewById<ImageView>(R.id.iv_gou).visibility = View.VISIBLE

                } else {
                    findViewById<ProgressBar>(R.id.pbar).visibility = View.GONE
                    findViewById<ImageView>(R.id.iv_gou).visibility = View.GONE
                    findViewById<ImageView>(R.id.iv_cha).visibility = View.VISIBLE
                }

            }

        })

    }

    /**
     * Same availability check as updateuname, but for the ID number, using the
     * pbar2/iv_gou2/iv_cha2 indicators.
     */
    fun updatecard() {

        var length = findViewById<EditText>(R.id.idnumber).text.toString().length

        // Unlike the username check, an empty ID returns before touching the indicators, so they
        // keep their previous state.
        if (length==0){

            return
        }

        findViewById<ProgressBar>(R.id.pbar2).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.iv_gou2).visibility = View.GONE
        findViewById<ImageView>(R.id.iv_cha2).visibility = View.GONE

        val map = HashMap<String, String>()
        map["idCard"] = findViewById<EditText>(R.id.idnumber).text.toString()
        var xx = TimeUtil.getTime2()
        map["dataTime"] = xx

        if (findViewById<EditText>(R.id.idnumber).text.toString().length==0){
            findViewById<ProgressBar>(R.id.pbar2).visibility = View.GONE
            findViewById<ImageView>(R.id.iv_gou2).visibility = View.GONE
            findViewById<ImageView>(R.id.iv_cha2).visibility = View.VISIBLE

            return
        }

        var mac2 = JNITest.getMacByBootKey(findViewById<EditText>(R.id.idnumber).text.toString(), map["dataTime"])
        map["dataMac"] = mac2
        var result:String=""

        OkHttpUtils.request(this@MyAccountInfoActivity, WebContant.USER_WSDL, com.jallarix.Contant.WebContant.checkIDCardExist, map,object :RequestCallback{
            override fun onFailure(call: Call, e: IOException) {
                findViewById<ProgressBar>(R.id.pbar2).visibility = View.GONE
                findViewById<ImageView>(R.id.iv_gou2).visibility = View.GONE
                findViewById<ImageView>(R.id.iv_cha2).visibility = View.VISIBLE
            }

            override fun onTread(responseStr: String) {
                val resultName = com.jallarix.Contant.WebContant.checkIDCardExist + "Result"
                val requestName = com.jallarix.Contant.WebContant.checkIDCardExist + "Response"

                val nameEd = XmlParerString(resultName, requestName)
                val factory = SAXParserFactory.newInstance()
                val parser = factory.newSAXParser()
                val isParser = ByteArrayInputStream(responseStr.toByteArray())
                parser.parse(isParser, nameEd)
                result = nameEd.mResultStr

            }

            override fun onUiTread(responseStr: String) {
                if (result.equals("0")) {
                    findViewById<ProgressBar>(R.id.pbar2).visibility = View.GONE
                    findViewById<ImageView>(R.id.iv_cha2).visibility = View.GONE
                    findViewById<ImageView>(R.id.iv_gou2).visibility = View.VISIBLE

                } else {
                    findViewById<ProgressBar>(R.id.pbar2).visibility = View.GONE
                    findViewById<ImageView>(R.id.iv_gou2).visibility = View.GONE
                    findViewById<ImageView>(R.id.iv_cha2).visibility = View.VISIBLE
                }

            }

        })

    }


    /**
     * Copies each form field into mInfoEntity and into a JSON object, whose string form becomes
     * the jsonList that updateChangeInfo signs and sends.
     */
    private fun changeToString(): String {
        val paras = JSONObject()
        var arg_xml = StringBuilder()
        arg_xml.append("UserID").append(":").append("" + mUserId).append(",")
        arg_xml.append("UserName").append(":").append("" + username.getText().toString()).append(",")
        this.mInfoEntity!!.UserName = username.getText().toString()
        arg_xml.append("DisplayName").append(":").append(realname.getText().toString()).append(",")
        this.mInfoEntity!!.DisplayName = realname.getText().toString()
        arg_xml.append("Sex").append(":").append(sex.getText().toString()).append(",")
        this.mInfoEntity!!.Sex = sex.getText().toString()
        arg_xml.append("IDNumber").append(":").append(idnumber.getText().toString()).append(",")
        this.mInfoEntity!!.IDCard = idnumber.getText().toString()
        arg_xml.append("Birthday").append(":").append(birthday.getText().toString()).append(",")
        this.mInfoEntity!!.BirthDate = birthday.getText().toString()
        arg_xml.append("EntryDay").append(":").append(entryday.getText().toString()).append(",")
        this.mInfoEntity!!.InJobDate = entryday.getText().toString()
        arg_xml.append("Email").append(":").append(email.getText().toString()).append(",")
        this.mInfoEntity!!.Email = email.getText().toString()
        arg_xml.append("Telephone").append(":").append(telphone.getText().toString()).append(",")
        this.mInfoEntity!!.Tel = telphone.getText().toString()
        arg_xml.append("CellPhone").append(":").append(cellphone.getText().toString()).append(",")
        this.mInfoEntity!!.Mobile = cellphone.getText().toString()
        arg_xml.append("Fax").append(":").append(fax.getText().toString()).append(",")
        this.mInfoEntity!!.Fax = fax.getText().toString()
        arg_xml.append("Post").append(":").append(post.getText().toString()).append(",")
        this.mInfoEntity!!.Post = post.getText().toString()
        arg_xml.append("Address").append(":").append(address.getText().toString()).append(",")
        this.mInfoEntity!!.Addr = address.getText().toString()
        arg_xml.append("Def_Int9").append(":")
        arg_xml.append(mInfoEntity!!.ProvinceCode).append(",").append("Def_Int10").append(":")
        arg_xml.append(mInfoEntity!!.CityCode).append(",").append("MapLevel").append(":")
        arg_xml.append(mInfoEntity!!.MapLevel)
        // MapLevel is read from maplevel_tv here, before the JSON put below, so the JSON gets the
        // on-screen value.
        mInfoEntity!!.MapLevel = maplevel_tv.getText().toString()

        // Colour codes and the province and city codes come from mInfoEntity, which the pickers or
        // getcolor set, not from the on-screen text.
        paras.put("UserID", mUserId!!)
        paras.put("AlarmColor", mInfoEntity!!.AlarmColor);
        paras.put("RightColor", mInfoEntity!!.RightColor);
        // Turns the alarm label back into its code, e.g. "开启短信报警" gives "1"; a label matching none
        // of the four leaves IsAlarm out of the JSON.
        if (alera_tv.getText().equals("都不开启")){
            paras.put("IsAlarm", "0");
        }else if(alera_tv.getText().equals("开启短信报警")){
            paras.put("IsAlarm", "1");
        }else if(alera_tv.getText().equals("开启APP报警")){
            paras.put("IsAlarm", "2");
        }else if(alera_tv.getText().equals("都开启")){
            paras.put("IsAlarm", "3");
        }

        paras.put("UserName", mInfoEntity!!.UserName);
        paras.put("DisplayName", mInfoEntity!!.DisplayName);
        paras.put("Sex", mInfoEntity!!.Sex);
        paras.put("IDNumber", mInfoEntity!!.IDCard);

        paras.put("ProvinceCode", mInfoEntity!!.ProvinceCode);
        paras.put("CityCode", mInfoEntity!!.CityCode);
        paras.put("BirthDay", mInfoEntity!!.BirthDate);
        paras.put("EntryDay", mInfoEntity!!.InJobDate);
        paras.put("Email", mInfoEntity!!.Email);
        paras.put("Telephone", mInfoEntity!!.Tel);
        paras.put("CellPhone", mInfoEntity!!.Mobile);
        paras.put("Fax", mInfoEntity!!.Fax);
        paras.put("Post", mInfoEntity!!.Post);
        paras.put("Address", mInfoEntity!!.Addr);

        paras.put("MapLevel", mInfoEntity!!.MapLevel);

        // pwd holds mPassword exactly as this activity holds it, separate from the encrypted
        // passWord parameter.
        paras.put("pwd", mPassword);

        return paras.toString()


    }

    /**
     * Replaces any open date dialog with a new one (mode 0); the chosen date comes back through
     * dialogDismissEvent.
     */
    fun showTimedialog(birthday: TextView) {

        if (this.dialog != null) {
            dialog!!.dismiss()
            dialog = null
        }
        val builder = BaseDateSelectDailog.Builder(this,0)
        builder.setDialogDismissListener(this)

        dialog = builder.create()
        dialog!!.setCanceledOnTouchOutside(true)
        dialog!!.show()
    }

    /**
     * Opens the platform date picker on today's date. The picker's zero-based month goes straight
     * into Calendar.MONTH, so month 0 formats as "01".
     */
    @SuppressLint("ResourceType")
    fun GetDatetime(textView: TextView?) {
        val c = Calendar.getInstance()
        DatePickerDialog(this, R.style.MyDatePickerDialogTheme, DatePickerDialog.OnDateSetListener { _, year, monthOfYear, dayOfMonth ->
            c[Calendar.YEAR] = year
            c[Calendar.MONTH] = monthOfYear
            c[Calendar.DAY_OF_MONTH] = dayOfMonth
            var birthdayTime = simpleDateFormat.format(c.time)
            textView!!.setText(birthdayTime)

        }, c[Calendar.YEAR], c[Calendar.MONTH], c[Calendar.DAY_OF_MONTH])
                .show()
    }

    /**
     * Builds a fresh chooser for the given list type; its listener writes the pick into text.
     */
    fun select(text: TextView, type: Int) {
        if (mBaseSexOrMapLevelDailog != null) {
            mBaseSexOrMapLevelDailog!!.dismiss()
            mBaseSexOrMapLevelDailog = null
        }

        val builder = BaseSexOrMapLevelDailog.Builder(this, type)
        builder.setDialogDismissListener(DialogDismissListener(text))
        mBaseSexOrMapLevelDailog = builder.create()
        mBaseSexOrMapLevelDailog!!.setCanceledOnTouchOutside(true)
        mBaseSexOrMapLevelDailog!!.show()
    }

    /**
     * Joins the parts with hyphens exactly as the dialog gives them, adding no padding; mTimeType
     * picks which field receives the date.
     */
    override fun dialogDismissEvent(dialog: BaseDateSelectDailog?, year: String?, month: String?, day: String?, type: Int) {

        if (this.mTimeType.equals("1")){
            birthday.setText(year + "-" + month + "-" + day)
        }else{
            entryday.setText(year + "-" + month + "-" + day)
        }

    }

    /**
     * Starts ProvinceLoadThread with this activity; it runs separately from the UI thread.
     */
    private fun createProvice() {
        val mProvinceThread = ProvinceLoadThread(this)
        mProvinceThread.start()
    }

    private fun initProviceDialog(textView: TextView) {

        // While mPList is still null, a tap only starts another load and opens no dialog.
        if (this.mPList == null) {
            createProvice()
        } else {

            var builder = BaseProvoiceDialog.Builder(this)
            // Preselects the saved province and city, with an empty area code.
            if (mInfoEntity != null) {
                val id1 = mInfoEntity!!.ProvinceCode
                builder.setoldpca(id1, mInfoEntity!!.CityCode, "")
            }
            builder.setDialogDismissListener(object : BaseProvoiceDialog.OnAreaDialogDismiss {
                override fun OnAreaDialogDismiss(dialog: BaseProvoiceDialog, pPortInfo: PortEntity,
                                                 cPortInfo: PortEntity, aPortInfo: PortEntity?, i: Int) {
                    // Shows the province and city full names joined, and stores both ids in
                    // mInfoEntity for changeToString.
                    textView.setText(pPortInfo.getAllName() + cPortInfo.getAllName())
                    val id1 = pPortInfo.id
                    mInfoEntity!!.ProvinceCode = id1
                    val id2 = cPortInfo.id
                    mInfoEntity!!.CityCode = id2
                }

                override fun dialogDismissEvent(dialog: BaseProvoiceDialog, fatherInfo: PortEntity, type: Int) {

                }
            })


            // The cast requires mPList to be an ArrayList at runtime.
            proviceDialog = builder.create(mPList as ArrayList<PortEntity>)
            proviceDialog!!.setCanceledOnTouchOutside(true)
            proviceDialog!!.show()

        }

    }

    /**
     * Relocks the form and closes the first colour dialog if it is showing.
     */
    override fun onDestroy() {
        super.onDestroy()
        setViewUnEnable()
        closeColorWheelDialog()
    }


    var pvTime: TimePickerViewyymmdd? = null
    /**
     * Builds the wheel date picker in dialog mode with all six columns enabled, and passes the
     * target view so TimePickerSelectListener knows where to write the result.
     */
    fun initTimePicker(view: View?): Unit {
        pvTime = TimePickerBuilder(this, TimePickerSelectListener(view))
                .setTimeSelectChangeListener(TimePickerChangeListener())
                .setType(booleanArrayOf(true, true, true, true, true, true))
                .isDialog(true) //默认设置false ，内部实现将DecorView 作为它的父控件。
                .addOnCancelClickListener(TimePickerCancelListener)
                .build2()

        val mDialog = pvTime!!.dialog
        if (mDialog != null) {

            // Stretches the picker container to full width, centred, with zero side margins.
            val params = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER)

            params.leftMargin = 0
            params.rightMargin = 0
            pvTime!!.dialogContainerLayout.layoutParams = params

            val dialogWindow = mDialog.window
            if (dialogWindow != null) {
                dialogWindow.setWindowAnimations(R.style.base_dialog)  //修改动画样式
                dialogWindow.setGravity(Gravity.CENTER)
                dialogWindow.setDimAmount(0.3f)  //改变遮罩透明
            }
        }
        pvTime!!.setvisable()
        pvTime!!.show(view)
    }

    /**
     * Returns the last known position from the best enabled low-cost coarse provider, falling back
     * to the network provider; it returns null without permission or without any fix.
     */
    fun beginLocatioon(): LatLng? {

        val locationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager

        val criteria = Criteria()
        criteria.setCostAllowed(false)
        criteria.setAccuracy(Criteria.ACCURACY_COARSE)

        // getBestProvider is asserted non-null, so if no provider is enabled this throws before
        // the permission check runs.
        val provider = locationManager.getBestProvider(criteria, true)!!
        Log.i("8023", "------位置服务：$provider")
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return null
        }
        var location = locationManager.getLastKnownLocation(provider)
        if (location == null) {
            location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER)
        }

        var geoPoint: LatLng? = null
        if (location != null) {
            try {
                Log.i("8023", "-------$location")
                val latitude = location!!.getLatitude()
                val longitude = location!!.getLongitude()
                val point = LatLng(latitude, longitude)
                // Shows the latitude and longitude in a toast before returning them.
                Toast.makeText(this, point.latitude.toString() + "/**/=" + point.longitude, Toast.LENGTH_SHORT).show()
                geoPoint = point
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
        return geoPoint
    }


    /**
     * Only request 1 with result code 3 is handled; data is asserted non-null there and its
     * "result" string becomes the mobile number.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == 1) {
            if (resultCode == 3) {
                var phoneString = data!!.getStringExtra("result")
                findViewById<EditText>(R.id.cellphone).setText(phoneString)
            }
        }
    }

    /**
     * Each colour dialog is created once; its OK listener is attached only on creation, and later
     * taps just show the same instance again.
     */
    var colorWheelDialog: ColorWheelDialog? = null
    var colorWheelDialog2: ColorWheelDialog? = null
    /**
     * An OK pick that is a ColorItem recolours the gra_color swatch via Utils.getTextColor and
     * stores the item's type as RightColor; other items only get logged.
     */
    private fun showColorWheelDialog() {
        if (colorWheelDialog == null) {
            colorWheelDialog = ColorWheelDialog(this@MyAccountInfoActivity)
            colorWheelDialog!!.show()
            colorWheelDialog!!.setOKButtonListener(object : ColorWheelDialog.OnClickCallBack {
                override fun callBack(item: ColorWheelView.IColorWheel?) {
                    if (item != null) {
                        Log.e("color-wheel", "selected color = " + item.getColor())
                        if (item is ColorWheelDialog.ColorItem) {
                            Log.e("color-wheel", "selected color = " + item.color + "  ; type = " + item.type)
                            var unselectedColor = Utils.getTextColor(this@MyAccountInfoActivity, item.type)
                            findViewById<TextView>(R.id.gra_color).setBackgroundColor(unselectedColor)
                            mInfoEntity!!.RightColor = item.type.toString()
                        }
                    }
                }
            })
        } else {
            colorWheelDialog!!.show()
        }
    }

    /**
     * Same as showColorWheelDialog, but for the alarm swatch and AlarmColor.
     */
    private fun showColorWheelDialog2() {
        if (colorWheelDialog2 == null) {
            colorWheelDialog2 = ColorWheelDialog(this@MyAccountInfoActivity)
            colorWheelDialog2!!.show()
            colorWheelDialog2!!.setOKButtonListener(object : ColorWheelDialog.OnClickCallBack {
                override fun callBack(item: ColorWheelView.IColorWheel?) {
                    if (item != null) {
                        Log.e("color-wheel", "selected color = " + item.getColor())
                        if (item is ColorWheelDialog.ColorItem) {
                            Log.e("color-wheel", "selected color = " + item.color + "  ; type = " + item.type)
                            var unselectedColor = Utils.getTextColor(this@MyAccountInfoActivity, item.type)
                            findViewById<TextView>(R.id.alar_color).setBackgroundColor(unselectedColor)
                            mInfoEntity!!.AlarmColor = item.type.toString()
                        }
                    }
                }
            })
        } else {
            colorWheelDialog2!!.show()
        }
    }

    /**
     * Acts only on colorWheelDialog; colorWheelDialog2 is not checked here.
     */
    private fun closeColorWheelDialog() {
        if (colorWheelDialog != null) {
            if (colorWheelDialog!!.isShowing()) {
                colorWheelDialog!!.dismiss()
            }

        }
    }




     /**
      * Paints both swatches from the entity's codes; an empty or "0" code is replaced with the
      * default (alarm 5, right 2) and written back, so a later save sends the default, e.g.
      * AlarmColor "0" becomes "5".
      */
     private fun getcolor() {
         if (mInfoEntity!!.AlarmColor.length>0 && !mInfoEntity!!.AlarmColor.equals("0")){
             var unselectedColor =Utils.getTextColor(this, mInfoEntity!!.AlarmColor)
             findViewById<TextView>(R.id.alar_color).setBackgroundColor(unselectedColor)
         }else{
             mInfoEntity!!.AlarmColor="5"
             var unselectedColor =Utils.getTextColor(this, mInfoEntity!!.AlarmColor)
             findViewById<TextView>(R.id.alar_color).setBackgroundColor(unselectedColor)
         }

        if (mInfoEntity!!.RightColor.length>0 && !mInfoEntity!!.RightColor.equals("0")){
            var unselectedColor =Utils.getTextColor(this, mInfoEntity!!.RightColor)
            findViewById<TextView>(R.id.gra_color).setBackgroundColor(unselectedColor)
        }else{
            mInfoEntity!!.RightColor="2"
            var unselectedColor = Utils.getTextColor(this, mInfoEntity!!.RightColor)
            findViewById<TextView>(R.id.gra_color).setBackgroundColor(unselectedColor)
        }
     }






    /**
     * Extra keys that callers use to launch this activity: mode, phone, password and ID card.
     */
    companion object {
        val MTYPE = "mType"
        val PHONE = "mPhone"
        val PASSWORD = "password"
        val Card = "Card"

        val CHANGE_RESULT_CODE = 10000
    }


}
