package com.jallarix.Activity

import android.app.Activity
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.content.Intent
import com.alibaba.fastjson.JSON
import com.ixreno.pos.sdk.blereader.BLEReader
import com.jallarix.BaseActivity
import com.jallarix.ClientManager
import com.jallarix.CnmApplication
import com.jallarix.Contant.WebContant
import com.jallarix.Interface.RequestCallback
import com.jallarix.entity.CheckCardEntity
import com.jallarix.entity.WriteCPU1Bean
import com.jallarix.util.AppConfig
import com.jallarix.util.JNITest
import com.jallarix.util.Utils
import com.jallarix.webutil.OkHttpUtils
import com.jallarix.webutil.UIHelper
import com.jallarix.webutil.XmlParerString
import com.inuker.bluetooth.library.utils.BluetoothUtils
import okhttp3.Call
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONException
import org.json.JSONObject
import org.xml.sax.SAXException
import org.xml.sax.helpers.DefaultHandler
import java.io.ByteArrayInputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashMap
import java.util.Locale
import javax.xml.parsers.ParserConfigurationException
import javax.xml.parsers.SAXParserFactory

/**
 * Drives card checks and CPU card reads and writes through a BLE reader and the card web service.
 * State passes between request callbacks through the fields below.
 */
class ConnectBluetoothActivity : BaseActivity() {
    companion object {
        var BLUE_CODE: Int = 0
        var USER_TYPE: String = ""
        var insert: ConnectBluetoothActivity? = null
    }

    var mBluetoothGatt: BluetoothGatt? = null
    var mDevice: BluetoothDevice? = null
    var result: CheckCardEntity? = null
    /**
     * Set to -1 by readcardcallback for every status code it lists. Any other code leaves it
     * unchanged.
     */
    var isnext:Int=0
    var dataJson=""
    val Bule_SUCESS = ""
    val Bule_SHOPPING = ""
    val Bule_NOT_CN_CARD = ""
    val Bule_ERROR = ""
    val Bule_ERROR_CARD_Meterid = ""
    val GPS_REQUEST_CODE = 0
    var logdata: String =""
    var mFileOA = ""

    var mFile01 = ""
    var mFile02 = ""
    var MeterID = ""
    var cardNo = ""

            private val mConnectStatusListener = MConnectStatusListener()

    /**
     * Fetches the user key, then branches on str: "21" goes to CheckCard and anything else goes to
     * Read20Card. A zero-length key stops here with a toast.
     */
    private fun SelectUserKey(str: String) {
            val map: MutableMap<String, String> = HashMap()
        map["userId"] = mUserId
        map["passWord"] = mShare!!.getString(AppConfig.SHARE_PASSWORD, "")

        // One-element array so the anonymous callback can store the parsed key in onTread and read
        // it in onUiTread.
        val db = arrayOf("")
        OkHttpUtils.request(
            this,
            WebContant.USER_WSDL,
            WebContant.selectUserKey,
            map,
            object : RequestCallback {
                @Throws(
                    IOException::class,
                    ParserConfigurationException::class,
                    SAXException::class
                )
                override fun onTread(responseStr: String) {
                    // This local str shadows the parameter only inside onTread. The str tested in
                    // onUiTread is still the function argument.
                    val str = WebContant.selectUserKey + "Result"
                    val xmlParerString = XmlParerString("userKey", str)
                    val newSAXParser = SAXParserFactory.newInstance().newSAXParser()
                    val bytes = responseStr.toByteArray()
                    newSAXParser.parse(
                        ByteArrayInputStream(bytes),
                        xmlParerString as DefaultHandler?
                    )
                    // A null parse result leaves db[0] at its initial value, which onUiTread
                    // rejects.
                    if (xmlParerString.mResultStr != null) {
                        db[0] =xmlParerString.mResultStr!!
                    }
                }

                override fun onUiTread(responseStr: String) {
                    if (db[0].length == 0) {
                        Utils.showToast(this@ConnectBluetoothActivity, "密钥为空")
                        return
                    }
                    if (str == "21") {
                        CheckCard(str, db[0])
                    }else{
                        Read20Card(db[0])
                    }

                }

                override fun onFailure(call: Call, e: IOException) {}
            })
    }

    private fun CheckCard(type: String?, keystring: String) {
        // Minute-resolution timestamp, always 12 digits. The same string goes into dataTime and
        // into the MAC input, so the two must come from this one value.
        val forceWrapping = SimpleDateFormat("yyyyMMddHHmm").format(Date())
        val map: MutableMap<String, String> = HashMap()
        map["userId"] = mUserId

        map["appKey"] = keystring
        map["dataTime"] = forceWrapping
        // The MAC in the "21" branch is computed over this same uppercased text. Uppercase both
        // places or neither.
        map["data"] = logdata.uppercase(Locale.getDefault())
        map["meterId"] = MeterID

        if (type == "21") {
            val macByAppKey =
                JNITest.getMacByAppKey(logdata.uppercase(Locale.getDefault()), forceWrapping, keystring)

            map["dataMac"] = macByAppKey
        } else {
            // The non-"21" MAC covers this exact JSON string. It is serialized twice, so both
            // calls must produce the same text. Note that mFile02 is sent under the key File1E.
            val jSONObject = JSONObject()
            jSONObject.put("File01", mFile01 as Any?)
            jSONObject.put("File0A", mFileOA as Any?)
            jSONObject.put("File1E", mFile02 as Any?)
            map["dataJson"] = jSONObject.toString()
            val macByAppKey =
                JNITest.getMacByAppKey(jSONObject.toString(), forceWrapping, keystring)

            map["dataMac"] = macByAppKey
        }


        // Reset before each request, so resulecallback never sees a previous call's entity.
        result = CheckCardEntity()
        OkHttpUtils.request(
            this,
            WebContant.WSC_Card,
            WebContant.read4442CardDataForApp,
            map,
            object : RequestCallback {
                override fun onTread(responseStr: String) {
                    // Takes the text between the last opening tag and the first closing tag. For
                    // "x<resultJson>{\"a\":1}</resultJson>" the result is {"a":1}. Without the
                    // tag, dataJson keeps its earlier value.
                    if (responseStr.contains("<resultJson>")) {
                        val substring = responseStr.substring(
                            responseStr.lastIndexOf("<resultJson>") + "<resultJson>".length,
                            responseStr.indexOf("</resultJson>")
                        )

                        dataJson=substring
                    }

                }

                override fun onUiTread(responseStr: String) {

                    resulecallback()
                }

                override fun onFailure(call: Call, e: IOException) {}
            })
    }

    /**
     * Shows nothing when result or opType is null. When several constants are equal, the first
     * matching branch wins.
     */
    fun resulecallback() {
        if (result != null) {
            if (result!!.opType != null) {
                if (result!!.opType == Bule_SUCESS) {
                    Utils.showToast(this, "继续充值")
                } else if (result!!.opType == Bule_SHOPPING) {
                    Utils.showToast(this, "消费")
                } else if (result!!.opType == Bule_NOT_CN_CARD) {
                    Utils.showToast(this, "不是青禾卡")
                } else if (result!!.opType == Bule_ERROR) {
                    Utils.showToast(this, "错误")
                } else if (result!!.opType == Bule_ERROR_CARD_Meterid) {
                    Utils.showToast(this, "卡号和meterid不匹配")
                }
            }
        }
    }

    /**
     * Maps card status words to messages. Unlisted codes show nothing.
     */
    fun readcardcallback(type: String) {
        when (type) {
            "6700" -> {
                Utils.showToast(this, "长度错误")
                isnext=-1
            }
            "6982" -> {
                Utils.showToast(this, "不满足安全状态")
                isnext=-1
            }
            "6D00" -> {
                Utils.showToast(this, "不支持命令")
                isnext=-1
            }
            "82F0" -> {
                Utils.showToast(this, "数据校验失败")
                isnext=-1
            }
            "9FFF" -> {
                Utils.showToast(this, "没有检测到卡或者接触不良")
                isnext=-1
            }
            "FF01" -> {
                Utils.showToast(this, "CPU卡操作过程中异常退出")
                isnext=-1
            }
            "FF02" -> {
                Utils.showToast(this, "逻辑卡指令异常")
                isnext=-1
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (resultCode == BLUE_CODE && data != null) {


            // Name lookup falls back from the device name to curDeviceName to the address. The
            // value stays local to this block.
            if (BLEReader.getInstance().isServiceConnected) {
                try {
                    var deviceName = BLEReader.getInstance().curDevice.device.name
                    if (deviceName == null) {
                        deviceName = BLEReader.getInstance().curDeviceName
                        if (deviceName == null) {
                            deviceName = BLEReader.getInstance().curDevice.device.address
                        }
                    }
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                    BLEReader.getInstance().curDevice.device.address
                }

            }
            // The "result" extra holds the device address. A missing extras bundle throws here.
            val strMac = data.extras!!.getString("result")
            mDevice = BluetoothUtils.getRemoteDevice(strMac)

            // Registered per address. unbindblue unregisters with the same mDevice address, so
            // mDevice must not change in between.
            ClientManager.client.registerConnectStatusListener(
                mDevice!!.address,
                mConnectStatusListener
            )
        }
        if (requestCode == GPS_REQUEST_CODE) {
            openGPSSEtting()
        }
        // Cancelling request 1 closes this screen.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_CANCELED) {
                finish()
                return
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleEvent(data: String) {

        if(!CnmApplication.application!!.iscard){
            UIHelper.show(this,"卡类型不对")
            return
        }

    }

    fun unbindblue(){
        // The GATT is nulled after closing, so a repeated call does not close it twice.
        if (mBluetoothGatt != null) {
            mBluetoothGatt!!.close()
            mBluetoothGatt = null
        }

        if (mDevice != null&&mDevice!=null) {
            ClientManager.client.disconnect(mDevice!!.address)
            ClientManager.client.unregisterConnectStatusListener(mDevice!!.address, mConnectStatusListener)

        }

    }

    /**
     * Sends the card files for reading and feeds the returned resultJson into Write10Card. Here
     * logdata is sent as-is, not uppercased.
     */
    @Throws(JSONException::class)
    private fun Read10Card(keystring: String) {

        val forceWrapping = SimpleDateFormat("yyyyMMddHHmm").format(Date())
        val map: MutableMap<String, String> = HashMap()
        map["userId"] = mUserId

        map["appKey"] = keystring
        map["dataTime"] = forceWrapping
        map["data"] = logdata
        map["meterId"] = MeterID

        val jSONObject = JSONObject()
        jSONObject.put("File0A", mFileOA as Any?)
        jSONObject.put("File01", mFile01 as Any?)
        jSONObject.put("File02", mFile02 as Any?)
        map["dataJson"] = jSONObject.toString()

        result = CheckCardEntity()
        OkHttpUtils.request(
            this,
            WebContant.WSC_Card,
            WebContant.readCPUV1CardData,
            map,
            object : RequestCallback {
                override fun onTread(responseStr: String) {
                    if (responseStr.contains("<resultJson>")) {
                        val substring = responseStr.substring(
                            responseStr.lastIndexOf("<resultJson>") + "<resultJson>".length,
                            responseStr.indexOf("</resultJson>")
                        )
                        dataJson=substring
                    }

                }

                override fun onUiTread(responseStr: String) {
                    Write10Card(dataJson)
                }

                override fun onFailure(call: Call, e: IOException) {}
            })
    }
    private fun Write10Card(jsonString: String) {
        val forceWrapping = SimpleDateFormat("yyyyMMddHHmm").format(Date())
        // Cleared first so a stale reply is not taken as the answer to this command. The reply is
        // read from the shared dataString after a fixed 200 ms wait.
        CnmApplication.application!!.dataString = ""
        SendData("0084000004")

        Thread.sleep(200L)
        // At least 12 characters are needed so the substring start below is not negative. For a
        // 20-character reply it keeps indices 8 to 15.
        if (CnmApplication.application!!.dataString.length<12){

            UIHelper.show(this,"读取0084000004为空")
            return
        }
        logdata=CnmApplication.application!!.dataString
        // keep the 8 characters in front of the trailing 4-character status word
       logdata = logdata.substring(logdata.length - 12, logdata.length - 4)
        val map: MutableMap<String, String> = HashMap()
        map["userId"] = mUserId
        map["dataTime"] = forceWrapping
        map["cardNo"] = cardNo
        // Fixed amounts for money and gas on every write.
        map["money"] = "100"
        map["gas"] = "100"
        map["billNo"] = ""
        map["meterId"] = MeterID
        val jSONObject = JSONObject()
        jSONObject.put("File0A", mFileOA as Any?)
        jSONObject.put("File01", mFile01 as Any?)
        jSONObject.put("File02", mFile02 as Any?)
        // dataJson carries the server's read result. dataFile carries the locally held file
        // contents.
        map["dataJson"] = jsonString
        map["dataFile"] = jSONObject.toString()
        var writeCPU1Bean = WriteCPU1Bean()

        OkHttpUtils.request(
            this,
            WebContant.WSC_Card,
            WebContant.writeCPUV1CardData,
            map,
            object : RequestCallback {
                override fun onTread(responseStr: String) {
                    if (responseStr.contains("<cmdJson>")) {
                        val substring = responseStr.substring(
                            responseStr.lastIndexOf("<cmdJson>") + "<cmdJson>".length,
                            responseStr.indexOf("</cmdJson>")
                        )

                        // Without a cmdJson tag the bean stays a default instance, and its fields
                        // still reach CheckCPU1File.
                        writeCPU1Bean =
                            JSON.parseObject(substring, WriteCPU1Bean::class.java)

                    }
                }

                override fun onUiTread(responseStr: String) {
                    CheckCPU1File(writeCPU1Bean.file01,writeCPU1Bean.file02)
                }

                override fun onFailure(call: Call, e: IOException) {}
            })
    }

    /**
     * Reads file data for this meter, stores File0A, File10 and File02, then runs CheckCard with
     * those files.
     */
    private fun Read20Card(keystring: String) {
        val map: MutableMap<String, String> = HashMap()
        var mFileDataJson = ""

        map["userId"] = mUserId
       map["appKey"] = keystring
        map["meterId"] = MeterID

        OkHttpUtils.request(
            this,
            WebContant.WSC_Card,
            WebContant.readCPUV2CardData,
            map,
            object : RequestCallback {
                override fun onTread(responseStr: String) {
                    if (responseStr.contains("<resultJson>")) {
                        val substring = responseStr.substring(
                            responseStr.lastIndexOf("<resultJson>") + "<resultJson>".length,
                            responseStr.indexOf("</resultJson>")
                        )
                        mFileDataJson = substring
                    }

                }

                override fun onUiTread(responseStr: String) {
                    // An empty string here, when the tag was absent, makes JSONObject throw a
                    // JSONException.
                    val jSONObject = JSONObject(mFileDataJson)
                    mFileOA = jSONObject.getString("File0A")
                    logdata = jSONObject.getString("File10")
                    mFile02 = jSONObject.getString("File02")
                    CheckCard(keystring,"")

                }

                override fun onFailure(call: Call, e: IOException) {}
            })
    }

}
