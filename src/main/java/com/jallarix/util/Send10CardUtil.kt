/*
 * Drives gas IC card top-ups through a BLE card reader, pairing each card step with a web-service
 * call whose request carries a dataMac value from JNITest.getMacByAppKey over selected fields and
 * the request's dataTime. The read entries (ReadCard for card type 5, ReadCard442 for type 1)
 * check the card type, read card data and post it to the server; on result "0" the returned
 * resultJson is stored in CnmApplication.datajson and RechargeActivity is opened. The send entries
 * (SendCard, SendCard442) pass that stored datajson to the server, send the returned commands to
 * the card, treat a reply ending in "9000" as success and finish with ICRechargeResultSuccess.
 * Card replies are taken from CnmApplication.application.dataString: the code clears it, sends a
 * command, sleeps a fixed time and then reads it. Every failure path goes through closedialog,
 * which hands the error to RechargeActivity.insert when one exists and otherwise rolls the bill
 * back here through Iccharge.
 */
package com.jallarix.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.util.Log
import android.widget.Toast

import com.alibaba.fastjson.JSON
import com.ixreno.pos.sdk.blereader.BLEReader
import com.ixreno.pos.sdk.utils.PosUtils
import com.jallarix.Activity.RechargeActivity
import com.jallarix.Activity.TableActivity.OnlineRecordActivity
import com.jallarix.Activity.WriteErroActivity
import com.jallarix.Activity.WritrSuccessActivity
import com.jallarix.CnmApplication
import com.jallarix.Contant.WebContant
import com.jallarix.Interface.RequestCallback
import com.jallarix.entity.WriteCPU1Bean
import com.jallarix.webutil.OkHttpUtils
import com.jallarix.webutil.UIHelper
import com.jallarix.webutil.XmlParerString

import java.io.ByteArrayInputStream
import java.io.IOException

import javax.xml.parsers.ParserConfigurationException
import javax.xml.parsers.SAXParser
import javax.xml.parsers.SAXParserFactory

import okhttp3.Call

import org.json.JSONObject
import org.xml.sax.SAXException

/**
 * 发卡及读卡
 */
class Send10CardUtil {
    /**
     * Set by each public entry method; used as the context for dialogs, toasts, requests and for
     * starting the next activity.
     */
    var activity: Activity?=null
    /**
     * Created fresh by each entry method; later steps and callbacks change its text or dismiss it,
     * and closedialog and Iccharge dismiss it on failure.
     */
    var dialog: WindowUiProxy?=null
    var mShare: SharedPreferences?=null
    var TAG = "TAG"
    /**
     * Local copies of the three card files, sent as dataJson or dataFile by the write steps;
     * Write10Card refreshes them from CnmApplication only when all three cached values are
     * non-empty, otherwise they keep their previous values ("" on a new instance).
     */
    var mFile01 = ""
    var mFile02 = ""
    var mFileOA = ""
    var mUserId: String = ""
    /**
     * In the read flows this holds the uppercased init reply sent as "data"; Write10Card
     * overwrites it with an 8-character slice of a later reply, which CheckCPU1File and
     * WriteCPUV1File01 then send as "data".
     */
    var logdata = ""
    /**
     * Filled from the resultJson element of a server reply; Read10Card and Read442Card copy it
     * into CnmApplication.datajson on success so a later SendCard or SendCard442 can pass it back
     * to the server.
     */
    var dataJson = ""
    var MeterID: String = ""
    /**
     * 16 characters cut from the init reply; sent with the write requests and part of the MAC
     * input in CheckCPU1File and WriteCPUV1File01.
     */
    var cardNo = ""
    var money = ""
    var gas = ""
    var userKeyString = ""
    var mBillNo = ""

    var data1 = ""
    var data2 = ""
    var data3 = ""


    /**
     * Rollback text supplied by the send entries; Iccharge sends it to the server and clears it
     * once the rollback call returns, and an empty value makes Iccharge return without a request.
     */
    var mBackstr = ""
    /**
     * True only while an Iccharge rollback request is outstanding; both the response and the
     * failure callback reset it.
     */
    var isBack = false
    /**
     * Passed to WritrSuccessActivity as the "money" extra after a successful write.
     */
    var message=""

    /**
     *  发卡
     */
    fun SendCard(activity: Activity, meterID: String, money: String, value: String, billno: String ,useKey: String,mBackstr: String,message: String) {
        this.activity = activity
        mShare = activity.getSharedPreferences(AppConfig.SHARE_LOGIN_TAG, Context.MODE_PRIVATE)
        mUserId = mShare!!.getString(AppConfig.SHARE_USERID, "")!!
        MeterID = meterID
        this.money = money
        gas = value
        mBillNo = billno
        userKeyString=useKey
        this.mBackstr = mBackstr
        this.message = message

        dialog = WindowUiProxy(activity)
        dialog!!.createLoadingDialog(activity)
        // Cleared before the command so that any text found after the wait belongs to this
        // command's reply.
        CnmApplication.application!!.dataString = ""

        // isAdd false sends the command string exactly as written, with no length prefix; the
        // one-second sleep is the only wait for the reply.
        SendData("120006001200000000",false)
        Thread.sleep(1000)
        // A reply shorter than 20 characters cannot supply the 16-character card number sliced
        // below, so the flow stops here.
        if (CnmApplication.application!!.dataString.length < 20) {
            closedialog("初始化1.0卡失败")
            return
        }

        logdata = CnmApplication.application!!.dataString.toUpperCase()

        // Takes the 16 characters that come before the last four; for a 40-character reply that is
        // positions 20 to 35.
        cardNo = logdata.substring(logdata.length - 20, logdata.length - 4)
        dialog!!.showingDilog("正在写卡(请勿离开当前页)")
        // An empty datajson means no successful read has stored server data yet, so there is
        // nothing to write.
        if (CnmApplication.application!!.datajson != "") {
            try {
                Write10Card(CnmApplication.application!!.datajson)
            } catch (e: Exception) {
                closedialog("读卡失败")
            }

        } else {
            closedialog("写卡数据为空")
        }

    }
    /**
     * 1.0卡 读卡
     */
    @Throws(InterruptedException::class)
    fun ReadCard(activity: Activity, meterID: String) {
        this.activity = activity
        mShare = activity.getSharedPreferences(AppConfig.SHARE_LOGIN_TAG, Context.MODE_PRIVATE)
        mUserId = mShare!!.getString(AppConfig.SHARE_USERID, "")!!
        MeterID = meterID
        money = money


        dialog = WindowUiProxy(activity)
        dialog!!.createLoadingDialog(activity)

        dialog!!.showingDilog("正在读卡(请勿离开当前页)")
        var tp = BLEReader.getInstance().ICC_GetCardType() // 卡类型
        // Only card type 5 is accepted here; any other type clears the application's iscard flag
        // and stops before the init command is sent.
        if (tp != 5) {
            closedialog("1.0卡类型不对")
            UIHelper.show(activity, "卡类型不对")
            CnmApplication.application!!.iscard=false
            return
        }
        CnmApplication.application!!.iscard=true
        CnmApplication.application!!.dataString = ""
        SendData("120006001200000000",false)
        Thread.sleep(1000)
        if (CnmApplication.application!!.dataString.length < 20) {
            closedialog("初始化1.0卡失败")
            return
        }

        logdata = CnmApplication.application!!.dataString.toUpperCase()

        // Same slice as in SendCard: 16 characters ending four characters before the end of the
        // reply.
        cardNo = logdata.substring(logdata.length - 20, logdata.length - 4)
        try {
            // Replies are taken from dataString after each sleep; cardoutt is passed to the reader
            // but is not read here.
            var cardoutt = ByteArray(512)
            CnmApplication.application!!.dataString = ""
            // Each file is fetched by a pair of commands: the first command string selects, and
            // the following read command's reply is sliced after a 500 ms wait.
            BLEReader.getInstance().ICC_transmitApdu(UtilTool.string2Bytes("00A40000023f02"), cardoutt)
            Thread.sleep(500)
            CnmApplication.application!!.dataString = ""
            BLEReader.getInstance().ICC_transmitApdu(UtilTool.string2Bytes("00B0810080"), cardoutt)
            Thread.sleep(500)
            // Drops four characters at each end of the reply; a 12-character reply "AAAAbbbbCCCC"
            // leaves "bbbb". A reply shorter than eight characters makes substring throw, and the
            // catch below reports the read failure.
            CnmApplication.application!!.mFile01 = CnmApplication.application!!.dataString.substring(
                4,
                CnmApplication.application!!.dataString.length - 4
            )

            CnmApplication.application!!.dataString = ""
            BLEReader.getInstance().ICC_transmitApdu(UtilTool.string2Bytes("00B0820080"), cardoutt)
            Thread.sleep(500)
            CnmApplication.application!!.mFile02 = CnmApplication.application!!.dataString.substring(
                4,
                CnmApplication.application!!.dataString.length - 4
            )

            BLEReader.getInstance().ICC_transmitApdu(UtilTool.string2Bytes("00A40000023f00"), cardoutt)
            Thread.sleep(500)
            CnmApplication.application!!.dataString = ""
            BLEReader.getInstance().ICC_transmitApdu(UtilTool.string2Bytes("00B08A0064"), cardoutt)
            Thread.sleep(500)
            CnmApplication.application!!.mFileOA = CnmApplication.application!!.dataString.substring(
                4,
                CnmApplication.application!!.dataString.length - 4
            )
            // The loading dialog is dismissed before the server call, so Read10Card runs without a
            // visible progress dialog.
            dialog!!.dismisLoadingDialog()
            Read10Card(userKeyString)

        } catch (e: Exception) {
            closedialog("读1.0卡失败")
        }
    }
    /**
     * 发送数据
     * @param str
     */
    private fun SendData(str: String) {
        SendData(str, true)

    }
    /**
     * 发送数据
     * @param str
     */
    private fun SendData(str: String,isAdd:Boolean) {
        var strtemp = str;
        var bcd: ByteArray? = null
        var rc: Int
        // The count is taken from the original string, so the prefix itself is not counted.
        var  mlength=str.length/2
        var slength=String.format("%04x",mlength)
        if(isAdd){
            strtemp=slength+strtemp
        }
        try {
            // Odd-length hex cannot be split into whole bytes, so the command is dropped and a
            // toast is shown.
            if (strtemp.length % 2 != 0) {

                Toast.makeText(activity, "invalid data, not even number", Toast.LENGTH_LONG).show()
                return
            }
            bcd = PosUtils.stringToBcd(strtemp)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // A null result comes from stringToBcd throwing above; the command is not sent.
        if (bcd == null) {
            Toast.makeText(activity, "invalid data", Toast.LENGTH_LONG).show()
            return
        }

        // For a 100-character string, num is 2: piece 0 covers characters 0–39; piece 1 covers
        // characters 40–79 and is followed by the 20-character remainder 80–99. Each full piece is
        // followed by a 300 ms pause. A string of exactly 40 characters goes out in one send.
        if (strtemp.length > 40) {

            var num = strtemp.length /40;
            rc = 0
            for (i in 0 ..num -1){

                if (i == strtemp.length /40 - 1) {
                    rc=BLEReader.getInstance().sendData(PosUtils.stringToBcd(strtemp.substring(i*40,i*40+40)))
                    Thread.sleep(300)
                    if(strtemp.length%40!=0){
                        rc=BLEReader.getInstance().sendData(PosUtils.stringToBcd(strtemp.substring(i*40+40,strtemp.length)))
                    }
                } else {
                    rc=BLEReader.getInstance().sendData(PosUtils.stringToBcd(strtemp.substring(i*40,i*40+40)))
                    Thread.sleep(300)
                }
            }

        } else {
            rc= BLEReader.getInstance().sendData(bcd);
        }

        // rc holds the result of the last send only, and it is used only to choose the log line.
        if (rc != 0) {
            Log.d(TAG, "T--> $strtemp failed, rc=$rc")
        } else {
            Log.d(TAG, "T--> $strtemp")
        }


    }
    /**
     * webSerivice 获取密钥
     */
    private fun SelectUserKey() {
        val map = HashMap<String, String>()
        map["userId"] = mUserId
        val passWord = mShare!!.getString(AppConfig.SHARE_PASSWORD, "")
        map["passWord"] = passWord!!
        OkHttpUtils.request(activity,
                WebContant.USER_WSDL,
                WebContant.selectUserKey,
                map,
                object : RequestCallback {
                    @Throws(IOException::class, ParserConfigurationException::class, SAXException::class)
                    override fun onTread(responseStr: String) {
                        val nodeName = WebContant.selectUserKey + "Result"
                        val parser = XmlParerString("userKey", nodeName)
                        val factory =
                            SAXParserFactory.newInstance()
                        val sax: SAXParser?
                        sax = factory.newSAXParser()
                        sax!!.parse(
                            ByteArrayInputStream(
                                responseStr
                                    .toByteArray()
                            ), parser
                        )
                        if(parser.mResultStr!=null) {
                            userKeyString = JNITest.getDcDes(parser.mResultStr!!)
                        }
                    }

                    override fun onUiTread(responseStr: String) {
                        if (userKeyString.length == 0) {
                            Utils.showToast(activity as Context, "密钥为空")
                            return
                        }
                        Read10Card(userKeyString)
                    }

                    override fun onFailure(call: Call, e: IOException) {}
                })

    }
    /**
     * 调用webservice接口 1.0卡 读卡
     */
    private fun Read10Card(keystring: String) {
        val dataTime = TimeUtil.getTime2()
        val map = HashMap<String, String>()
        map["userId"] = mUserId
         // Unlike the write steps, this request also carries the application's user key as appKey;
         // the keystring parameter is not used.
         map["appKey"] = CnmApplication.application!!.getuserKey().toString()
        map["dataTime"] = dataTime
        map["data"] = logdata
        map["meterId"] = MeterID

        // Files are uppercased here, so the JSON that is sent and the MAC input computed from it
        // use the same text.
        var jsonarray = JSONObject()
        jsonarray.put("File0A", CnmApplication.application!!.mFileOA.toUpperCase())
        jsonarray.put("File01", CnmApplication.application!!.mFile01.toUpperCase())
        jsonarray.put("File02", CnmApplication.application!!.mFile02.toUpperCase())
        var resultint = ""
        map["dataJson"] = jsonarray.toString()
        // The MAC input is the meter id followed by the exact JSON string sent as dataJson.
        val mac = MeterID+jsonarray.toString()

        val wi = JNITest.getMacByAppKey(mac,dataTime,CnmApplication.application!!.getuserKey())
        map["dataMac"] = wi!!

        Log.d(TAG, "===========Read10Card===$map")
        var cardJson = ""

        // Values set in onTread (dataJson, resultint, cardJson) are read in onUiTread, so this
        // code relies on onTread finishing first.
        OkHttpUtils.request(
            activity,
            WebContant.WSC_Card,
            WebContant.readCPUV1CardData,
            map,
            object : RequestCallback {
                @Throws(IOException::class, ParserConfigurationException::class, SAXException::class)
                override fun onTread(responseStr: String) {

                    // Cuts the text between the tags by hand; 12 is the length of "<resultJson>".
                    // The same method is used below for cardJson, where the tag is 10 characters
                    // long.
                    if (responseStr.contains("<resultJson>")) {
                        val f0alast = responseStr.lastIndexOf("<resultJson>") + 12
                        val f0alfirst = responseStr.indexOf("</resultJson>")
                        dataJson = responseStr.substring(f0alast, f0alfirst)

                    } else {
                        // When resultJson is missing the error is reported, but parsing continues
                        // and onUiTread still runs.
                        closedialog("ReadCPUV1CardData!返回没有resultJson")
                    }

                    // Reads the result code node; a missing node leaves resultint "", which
                    // onUiTread treats as a failure.
                    val nodeName = WebContant.readCPUV1CardData + "Result"
                    val parser =
                        XmlParerString(nodeName, "ReadCPUV1CardDataResponse")
                    val factory =
                        SAXParserFactory.newInstance()
                    val sax: SAXParser?
                    sax = factory.newSAXParser()
                    sax!!.parse(
                        ByteArrayInputStream(
                            responseStr
                                .toByteArray()
                        ), parser
                    )
                    if(parser.mResultStr!=null) {
                        resultint = parser.mResultStr!!
                    }
                    if (responseStr.contains("<cardJson>")) {
                        val f0alast = responseStr.lastIndexOf("<cardJson>") + 10
                        val f0alfirst = responseStr.indexOf("</cardJson>")
                        cardJson = responseStr.substring(f0alast, f0alfirst)
                    }
                }

                override fun onUiTread(responseStr: String) {

                    // "0" is the only success code; any other text, including an empty one, is
                    // passed to closedialog as the error message.
                    if (resultint == "0") {
                        CnmApplication.application!!.datajson = dataJson
                        val intent = Intent(activity, RechargeActivity::class.java)
                        intent.putExtra(OnlineRecordActivity.CODE, MeterID)
                        intent.putExtra("cardJson", cardJson)
                        intent.putExtra("mType", "1")
                        activity!!.startActivity(intent)
                    } else {
                        closedialog(resultint)
                    }
                }

                override fun onFailure(call: Call, e: IOException) {
                    closedialog("ReadCPUV1CardData超时链接")
                }
            })

    }

    /**
     * 调用webservice接口 1.0卡 写卡
     */
    private fun Write10Card(jsonString: String) {
        // The instance copies are refreshed only when all three cached files are present;
        // otherwise whatever they held before is sent.
        if (CnmApplication.application!!.mFileOA != "" && CnmApplication.application!!.mFile01 != "" && CnmApplication.application!!.mFile02 != "") {
            mFileOA = CnmApplication.application!!.mFileOA
            mFile01 = CnmApplication.application!!.mFile01
            mFile02 = CnmApplication.application!!.mFile02
        }
        val dataTime = TimeUtil.getTime2()
        CnmApplication.application!!.dataString = ""

        // The reply to this command is read from dataString after a 200 ms wait, not from
        // cardoutt.
        var cardoutt = ByteArray(512)
        BLEReader.getInstance().ICC_transmitApdu(UtilTool.string2Bytes("0084000004"), cardoutt)
        Thread.sleep(200)
        val map = HashMap<String, String>()
        map["userId"] = mUserId

        // At least 12 characters are needed for the slice below. For a 16-character reply the kept
        // slice is positions 4 to 11, that is, the 8 characters before the last four.
        if (CnmApplication.application!!.dataString.length < 12) {
            UIHelper.show(activity, "读取0084000004为空")
            closedialog("读取0084000004为空")
            return
        } else {
            logdata = CnmApplication.application!!.dataString
            logdata = logdata.substring(logdata.length - 12, logdata.length - 4)
        }
        map["dataTime"] = dataTime
        map["cardNo"] = cardNo
        map["money"] = money
        map["gas"] = gas
        map["billNo"] = mBillNo
        map["meterId"] = MeterID

        var jsonarray = JSONObject()
        jsonarray.put("File0A", mFileOA.toUpperCase())
        jsonarray.put("File01", mFile01.toUpperCase())
        jsonarray.put("File02", mFile02.toUpperCase())
        // dataJson carries the server data passed in from the earlier read, and dataFile carries
        // the card's own files.
        map["dataJson"] = jsonString

        map["dataFile"] = jsonarray.toString()
        // The MAC input joins, in this order, the JSON passed in, the file JSON, money, gas and
        // the bill number.
        val mac = jsonString + jsonarray.toString() + money + gas + mBillNo
        val wi = JNITest.getMacByAppKey(mac,dataTime,CnmApplication.application!!.getuserKey())
        map["dataMac"] = wi!!

        Log.d(TAG, "===========Write10Card===$map")

        // If the reply has no cmdJson, this fresh bean is the one onUiTread checks.
        var writeCPU1Bean = WriteCPU1Bean()
        OkHttpUtils.request(
            activity,
            WebContant.WSC_Card,
            WebContant.writeCPUV1CardData,
            map,
            object : RequestCallback {
                override fun onTread(responseStr: String) {
                        // 9 is the length of "<cmdJson>"; the text between the tags is parsed with
                        // fastjson into WriteCPU1Bean.
                        if (responseStr.contains("<cmdJson>")) {
                            val f0alast = responseStr.lastIndexOf("<cmdJson>") + 9
                            val f0alfirst = responseStr.indexOf("</cmdJson>")
                            val datajson=responseStr.substring(f0alast, f0alfirst)
                            writeCPU1Bean = JSON.parseObject(
                                datajson,
                                WriteCPU1Bean::class.java
                            )
                        }


                }

                override fun onUiTread(responseStr: String) {

                    // Both file contents have to be non-empty before the card is touched again;
                    // they are carried through CheckCPU1File into WriteCPUV1File01.
                    if (writeCPU1Bean.File01 != "" && writeCPU1Bean.File02 != "") {
                        CheckCPU1File(writeCPU1Bean.File01, writeCPU1Bean.File02)
                    }else{
                        closedialog("WriteCPUV1CardData!File01或者File02为空")
                    }
                }

                override fun onFailure(call: Call, e: IOException) {
                    closedialog("WriteCPUV1CardData链接超时")
                }
            })
    }

    /**
     * 检查是否可以写入 01 02
     * @param f01
     * @param f02
     */
    private fun CheckCPU1File(f01: String, f02: String) {
        val dataTime = TimeUtil.getTime2()
        val map = HashMap<String, String>()
        map["userId"] = mUserId
        map["dataTime"] = dataTime
        map["data"] = logdata
        map["meterId"] = MeterID
        map["cardNo"] = cardNo
        map["billNo"] = mBillNo
        // This goes through the length-prefixed SendData, unlike the transmit calls used for the
        // other commands.
        SendData("00A40000023f02")
        Thread.sleep(500)
        CnmApplication.application!!.dataString = ""
        var cmd = ""
        var cardoutt = ByteArray(512)
        try {
            BLEReader.getInstance().ICC_transmitApdu(UtilTool.string2Bytes("0084000008"), cardoutt)
            Thread.sleep(300)
            // The random value is the reply with four characters dropped at each end; a reply
            // shorter than eight characters throws and the check step stops.
            cmd = CnmApplication.application!!.dataString.substring(4, CnmApplication.application!!.dataString.length - 4)
        } catch (e: Exception) {
            closedialog("CheckCPUV1File出错")
            return
        }

        map["random"] = cmd

        var jsonarray = JSONObject()
        jsonarray.put("File0A", mFileOA.toUpperCase())
        jsonarray.put("File01", mFile01.toUpperCase())
        jsonarray.put("File02", mFile02.toUpperCase())
        map["dataJson"] = jsonarray.toString()
        // The MAC input is the random value followed by the card number.
        val mac = cmd  +cardNo
        val wi = JNITest.getMacByAppKey(mac,dataTime,CnmApplication.application!!.getuserKey())
        map["dataMac"] = wi!!
        var resultint = ""
        var cmd1 = ""
        OkHttpUtils.request(activity, WebContant.WSC_Card, WebContant.CheckCPUV1File, map, object : RequestCallback {
            @Throws(IOException::class, ParserConfigurationException::class, SAXException::class)
            override fun onTread(responseStr: String) {
                val nodeName = WebContant.CheckCPUV1File+ "Result"
                // Pulls the "cmd" node out of the result; cmd1 stays "" if it is missing.
                val parser = XmlParerString("cmd", nodeName)
                val factory = SAXParserFactory.newInstance()
                val sax: SAXParser?
                sax = factory.newSAXParser()
                sax!!.parse(ByteArrayInputStream(responseStr.toByteArray()), parser)
                if(parser.mResultStr!=null) {
                    cmd1 = parser.mResultStr!!
                }
            }

            // Sends the server's command with a length prefix, waits 500 ms and reads the card's
            // reply from dataString.
            override fun onUiTread(responseStr: String) {
                CnmApplication.application!!.dataString = ""
                SendData(cmd1)
                Thread.sleep(500)
                resultint = CnmApplication.application!!.dataString
                if (resultint != "") {
                    // Only the last four characters are compared; a reply "…6A829000" passes,
                    // while "…6A82" goes to closedialog with the whole reply as the message.
                    val rest = resultint.substring(resultint.length - 4, resultint.length)
                    if (rest == "9000") {
                        WriteCPUV1File01(f01, f02)
                    } else {
                        closedialog(resultint)
                    }
                } else {
                    closedialog(resultint)
                }
            }
            override fun onFailure(call: Call, e: IOException) {
                closedialog("CheckCPUV1File链接超时")
            }
        })
    }

    /**
     * 写01命令
     * @param f01
     * @param f02
     */
    private fun WriteCPUV1File01(f01: String, f02: String) {
        val dataTime = TimeUtil.getTime2()
        val map = HashMap<String, String>()
        map["userId"] = mUserId
        map["dataTime"] = dataTime
        map["data"] = logdata
        map["meterId"] = MeterID
        map["billNo"] = mBillNo
        map["cardNo"] = cardNo
        map["file01"] = f01
        CnmApplication.application!!.dataString = ""
        var cmd = ""
        var cardoutt = ByteArray(512)
        try {
            BLEReader.getInstance().ICC_transmitApdu(UtilTool.string2Bytes("0084000004"), cardoutt)
            Thread.sleep(200)
            // Keeps the 8 characters at positions 4–11 of the reply; a reply shorter than 12
            // characters throws, and the catch stops the flow.
            cmd = CnmApplication.application!!.dataString.substring(4, 12)
        } catch (e: Exception) {
            closedialog("WriteCNCard1eFile")
            return
        }

        map["random"] = cmd

        var jsonarray = JSONObject()
        jsonarray.put("File0A", mFileOA.toUpperCase())
        jsonarray.put("File01", mFile01.toUpperCase())
        jsonarray.put("File02", mFile02.toUpperCase())
        map["dataJson"] = jsonarray.toString()
        // The MAC input is the File01 content, then the random value, then the card number.
        val mac = f01   +cmd +cardNo
        val wi = JNITest.getMacByAppKey(mac,dataTime,CnmApplication.application!!.getuserKey())
        map["dataMac"] = wi!!
        var resultint = ""
        var writeCPU1Bean = WriteCPU1Bean()
        OkHttpUtils.request(activity, WebContant.WSC_Card, WebContant.WriteCPUV1File01, map, object : RequestCallback {
            override fun onTread(responseStr: String) {

                if (responseStr.contains("<resultJson>")) {
                    val f0alast = responseStr.lastIndexOf("<resultJson>") + 12
                    val f0alfirst = responseStr.indexOf("</resultJson>")
                    dataJson = responseStr.substring(f0alast, f0alfirst)
                }

                if (responseStr.contains("<cmdJson>")) {
                    val f0alast = responseStr.lastIndexOf("<cmdJson>") + 9
                    val f0alfirst = responseStr.indexOf("</cmdJson>")
                    writeCPU1Bean = JSON.parseObject(
                        responseStr.substring(f0alast, f0alfirst),
                        WriteCPU1Bean::class.java
                    )

                }


            }

            override fun onUiTread(responseStr: String) {
                // cmd02 is sent only after cmd01's reply ends in "9000"; any other outcome falls
                // through to the CMD1 or CMD2 error below.
                if (writeCPU1Bean.cmd01 != "" && writeCPU1Bean.cmd02 != "") {
                    CnmApplication.application!!.dataString = ""
                    var cardoutt = ByteArray(512)
                    BLEReader.getInstance().ICC_transmitApdu(UtilTool.string2Bytes( writeCPU1Bean.cmd01), cardoutt)
                    Thread.sleep(200)
                    resultint = CnmApplication.application!!.dataString
                    if (resultint != "") {
                        val rest = resultint.substring(resultint.length - 4, resultint.length)
                        if (rest == "9000") {
                            CnmApplication.application!!.dataString = ""
                            var cardoutt2 = ByteArray(512)
                            BLEReader.getInstance()
                                .ICC_transmitApdu(UtilTool.string2Bytes(writeCPU1Bean.cmd02), cardoutt2)
                            Thread.sleep(200)
                            // 读取CMD2的返回
                            resultint = CnmApplication.application!!.dataString
                            if (resultint != "") {
                                val rest2 = resultint.substring(resultint.length - 4, resultint.length)
                                // Both commands succeeded: the dialog is closed and the server is
                                // told the write finished.
                                if (rest2 == "9000") {
                                    if (dialog != null) {
                                        dialog!!.dismisLoadingDialog()
                                    }
                                    ICRechargeResultSuccess()
                                    return
                                }
                            }
                            // Reached when cmd02's reply is empty or does not end in "9000"; the
                            // return keeps the CMD1 message below from also being shown.
                            UIHelper.show(activity, "返回1.0写卡参数CMD2错误")
                            closedialog("WriteCPUV1File01返回1.0写卡参数CMD2错误")
                            return
                        }
                    }
                    UIHelper.show(activity, "返回1.0写卡参数CMD1错误")
                    closedialog("WriteCPUV1File01返回1.0写卡参数CMD1错误")

                } else {
                    UIHelper.show(activity, "返回1.0写卡参数CMD1，CMD2为空")
                    closedialog("WriteCPUV1File01返回1.0写卡参数CMD1，CMD2为空")
                }
            }

            override fun onFailure(call: Call, e: IOException) {
                closedialog("WriteCPUV1File01超时链接")
            }
        })
    }
    /**
     * 写卡失败  更改状态
     */
    fun closedialog(erro: String){
        if (dialog != null) {
            dialog!!.dismisLoadingDialog()
        }
        if (RechargeActivity.insert != null){
            RechargeActivity.insert!!.Iccharge(mBackstr,erro)

        }else{
            Iccharge(erro)
        }
    }

    /**
     * 写卡失败 回滚
     */
    fun Iccharge(erro: String) {
        Log.d("zzza", "")
        if (dialog != null) {
            dialog!!.dismisLoadingDialog()
        }
        // An empty rollback text means there is nothing to undo, so no request is made.
        if (mBackstr == "") {
            return
        }
        isBack = true
        dialog!!.showingDilog("写卡失败,正在回滚!(请勿离开当前页)")
        val map = HashMap<String, String>()
        map["rollBackSql"] = mBackstr
        map["userId"] = mUserId
        map["billNo"] = mBillNo
        var resultint = ""
        val dataTime = TimeUtil.getTime2()
        map["dataTime"] = dataTime
        // The MAC input is the rollback text followed by the user id, cut to its first 4000
        // characters; a 4100-character join keeps characters 0–3999, while the full mBackstr is
        // still sent as rollBackSql.
        var rollBackSql = mBackstr + mUserId
        if (rollBackSql.length > 4000) {
            rollBackSql = rollBackSql.substring(0, 4000)
        }
        val wi = JNITest.getMacByAppKey(rollBackSql,dataTime,CnmApplication.application!!.getuserKey())
        map["dataMac"] = wi!!

        OkHttpUtils.request(activity, WebContant.WSP_Fee, WebContant.iCRechargeRollBack, map, object : RequestCallback {
            @Throws(IOException::class, ParserConfigurationException::class, SAXException::class)
            override fun onTread(responseStr: String) {

                val nodeName = WebContant.iCRechargeRollBack + "Result"
                val parser = XmlParerString(nodeName, WebContant.iCRechargeRollBack + "Response")
                val factory =
                    SAXParserFactory.newInstance()
                val sax: SAXParser?
                sax = factory.newSAXParser()
                sax!!.parse(
                    ByteArrayInputStream(
                        responseStr
                            .toByteArray()
                    ), parser
                )
                if(parser.mResultStr!=null) {
                    resultint = parser.mResultStr!!
                }
            }

            // The clearing below runs for every response, whether the server reports success or
            // not.
            override fun onUiTread(responseStr: String) {

                if(RechargeActivity.insert != null){
                    RechargeActivity.insert!!.mRollBackStr =""

                }
                mBackstr = ""
                isBack = false
                // The success screen opens only when the result text is a number greater than
                // zero; an empty result skips it.
                if (resultint != "" && resultint.toInt() > 0) {
                    UIHelper.show(activity, "回滚成功!")
                    val intent = Intent(activity, WriteErroActivity::class.java)

                    intent.putExtra(WriteErroActivity.ERROTEXT,erro)
                    activity!!.startActivity(intent)
                }

                dialog!!.dismisLoadingDialog()
            }

            // On network failure mBackstr is left as it was, so it is still available for another
            // attempt.
            override fun onFailure(call: Call, e: IOException) {
                dialog!!.dismisLoadingDialog()
                isBack = false
                UIHelper.show(activity, "回滚失败!")
            }
        })
    }
    /**
     *  发卡 442
     */
    fun SendCard442(activity: Activity, meterID: String, money: String, value: String, billno: String ,useKey: String,mBackstr: String,message: String) {
        this.activity = activity
        mShare = activity.getSharedPreferences(AppConfig.SHARE_LOGIN_TAG, Context.MODE_PRIVATE)
        mUserId = mShare!!.getString(AppConfig.SHARE_USERID, "")!!
        MeterID = meterID
        this.money = money
        gas = value
        mBillNo = billno
        userKeyString=useKey
        this.mBackstr = mBackstr
        this.message = message

        dialog = WindowUiProxy(activity)
        dialog!!.createLoadingDialog(activity)

        dialog!!.showingDilog("正在读卡(请勿离开当前页)")
        var tp = BLEReader.getInstance().ICC_GetCardType() // 卡类型
        // Only card type 1 is accepted by the 442 flows.
        if (tp != 1) {
            closedialog("卡类型不对")
            UIHelper.show(activity, "卡类型不对")
            return
        }
        CnmApplication.application!!.dataString = ""
        try {

            SendData("120006001200000000",false)
            Thread.sleep(1000)
            var dataStrtt=CnmApplication.application!!.dataString.toUpperCase()
            // Checks the last four characters of the init reply; a reply shorter than four
            // characters makes substring throw, and the catch below reports the failure.
            var resultint=dataStrtt.substring(dataStrtt.length-4,dataStrtt.length)
            if(resultint!="9000"){
                closedialog("初始化442卡失败")
                return
            }
            // The next two commands are sent as written; dataString is cleared between them so
            // that it holds only the second command's reply when Write442Card reads it.
            SendData("1200080020000003888888",false)
            Thread.sleep(500)
            CnmApplication.application!!.dataString = ""

            SendData("12000600B0002000A5",false)
            Thread.sleep(500)
            dialog!!.dismisLoadingDialog()
            dialog!!.showingDilog("正在写卡(请勿离开当前页)")
            // This is the server data stored by a successful Read442Card.
            var mdata= CnmApplication.application!!.datajson
            Write442Card(mdata!!)

        } catch (e: Exception) {
            closedialog("读卡442卡过程失败")
        }
    }
    /**
     * 442卡 读卡
     */
    @Throws(InterruptedException::class)
    fun ReadCard442(activity: Activity, meterID: String) {
        this.activity = activity
        mShare = activity.getSharedPreferences(AppConfig.SHARE_LOGIN_TAG, Context.MODE_PRIVATE)
        mUserId = mShare!!.getString(AppConfig.SHARE_USERID, "")!!
        MeterID = meterID
        money = money


        dialog = WindowUiProxy(activity)
        dialog!!.createLoadingDialog(activity)

        dialog!!.showingDilog("正在读卡(请勿离开当前页)")
        var tp = BLEReader.getInstance().ICC_GetCardType() // 卡类型
        if (tp != 1) {
            closedialog("卡类型不对")
            UIHelper.show(activity, "卡类型不对")
            CnmApplication.application!!.iscard=false
            return
        }
        CnmApplication.application!!.iscard=true
        CnmApplication.application!!.dataString = ""
        SendData("120006001200000000",false)
        Thread.sleep(1000)
        var dataStrtt=CnmApplication.application!!.dataString.toUpperCase()
        // The length guard turns a reply shorter than four characters into "", which fails the
        // "9000" check instead of throwing.
        var resultint=if(dataStrtt.length<4) "" else dataStrtt.substring(dataStrtt.length-4,dataStrtt.length)
        if(resultint!="9000"){
            closedialog("初始化442卡失败")
            return
        }
        try {

            SendData("1200080020000003888888",false)
            Thread.sleep(500)
            CnmApplication.application!!.dataString = ""

            SendData("12000600B0002000A5",false)
            Thread.sleep(500)
            // Read442Card takes the card data from the current dataString, so it must be called
            // right after the last command's wait.
            Read442Card(CnmApplication.application!!.getuserKey()!!)
            dialog!!.dismisLoadingDialog()

        } catch (e: Exception) {
            closedialog("读442卡失败")
        }
    }
    /**
     * 调用webservice接口 4442卡 读卡
     */
    private fun Read442Card(keystring: String) {
        val dataTime = TimeUtil.getTime2()
        var result = "-1"
        val map = HashMap<String, String>()
        map["userId"] = mUserId
        map["appKey"] = keystring
        map["dataTime"] = dataTime
        // Drops six characters at the front and four at the end; a 20-character reply yields the
        // 10 characters at positions 6–15. A reply shorter than ten characters throws, and the
        // caller's catch handles it.
        var mhh=CnmApplication.application!!.dataString.substring(6,CnmApplication.application!!.dataString.length-4)
        mhh=mhh.toUpperCase()
        map["data"] = mhh
        map["meterId"] = MeterID

        // The MAC input is the uppercased card data alone, and it is signed with the application
        // key.
        val wi = JNITest.getMacByAppKey(mhh.toUpperCase(),dataTime,CnmApplication.application!!.getuserKey())
        map["dataMac"] = wi!!

        Log.d(TAG, "===========Read10Card===$map")
        var cardJson = ""
        OkHttpUtils.request(activity, WebContant.WSC_Card, WebContant.read4442CardDataForApp, map, object : RequestCallback {
            @Throws(IOException::class, ParserConfigurationException::class, SAXException::class)
            override fun onTread(responseStr: String) {

                if (responseStr.contains("<resultJson>")) {
                    val f0alast = responseStr.lastIndexOf("<resultJson>") + 12
                    val f0alfirst = responseStr.indexOf("</resultJson>")
                    dataJson = responseStr.substring(f0alast, f0alfirst)

                }

                // The result and response node names are fixed strings here rather than built from
                // WebContant.
                val nodeName = "Read4442CardDataResult"
                val parser =
                    XmlParerString(nodeName, "Read4442CardDataResponse")
                val factory =
                    SAXParserFactory.newInstance()
                val sax: SAXParser?
                sax = factory.newSAXParser()
                sax!!.parse(
                    ByteArrayInputStream(
                        responseStr
                            .toByteArray()
                    ), parser
                )
                if(parser.mResultStr!=null) {
                    result = parser.mResultStr!!
                }

                if (responseStr.contains("<cardJson>")) {
                    val f0alast = responseStr.lastIndexOf("<cardJson>") + 10
                    val f0alfirst = responseStr.indexOf("</cardJson>")
                    cardJson = responseStr.substring(f0alast, f0alfirst)
                }
            }

            override fun onUiTread(responseStr: String) {

                // Only "0" counts as success; result starts as "-1", so a missing result node ends
                // in closedialog("-1").
                if (result == "0") {
                    CnmApplication.application!!.datajson = dataJson
                    val intent = Intent(activity, RechargeActivity::class.java)
                    intent.putExtra(OnlineRecordActivity.CODE, MeterID)
                    intent.putExtra("cardJson", cardJson)
                    intent.putExtra("mType", "1")
                    activity!!.startActivity(intent)
                } else {
                    closedialog(result)
                }
            }

            override fun onFailure(call: Call, e: IOException) {
                closedialog("Read4442CardDataForApp链接超时")
            }
        })
    }
    /**
     * 调用webservice接口 4442卡 写卡
     */
    private fun Write442Card(jsonString: String) {
        val dataTime = TimeUtil.getTime2()
        // The same slice as in Read442Card, taken from the reply left in dataString by
        // SendCard442's last command.
        val mhh=CnmApplication.application!!.dataString.substring(6,CnmApplication.application!!.dataString.length-4)
        val map = HashMap<String, String>()
        map["userId"] = mUserId
        map["dataTime"] = dataTime
        map["cardNo"] = cardNo
        map["money"] = money
        map["gasValue"] = gas
        map["billNo"] = mBillNo
        map["meterId"] = MeterID
        map["dataJson"] = jsonString
        map["fileData"] = mhh.toUpperCase()

        // The MAC input joins, in this order, the card data, the server JSON, money, gas and the
        // bill number.
        var mac = mhh.toUpperCase() +jsonString +money+ gas +mBillNo
        val wi = JNITest.getMacByAppKey(mac,dataTime,CnmApplication.application!!.getuserKey())
        map["dataMac"] = wi!!
        Log.d(TAG, "===========Write10Card===$map")
        var writeCPU1Bean = WriteCPU1Bean()
        OkHttpUtils.request(activity, WebContant.WSC_Card, WebContant.Write4442CardData, map, object : RequestCallback {
            override fun onTread(responseStr: String) {
                // 6 is the length of "<data>"; the enclosed JSON is parsed into WriteCPU1Bean.
                if (responseStr.contains("<data>")) {
                    val f0alast = responseStr.lastIndexOf("<data>") + 6
                    val f0alfirst = responseStr.indexOf("</data>")
                    val datajson=responseStr.substring(f0alast, f0alfirst)
                    writeCPU1Bean = JSON.parseObject(
                        datajson,
                        WriteCPU1Bean::class.java
                    )
                }
            }

            override fun onUiTread(responseStr: String) {
                // Both the PIN and the file content from the server are required before the card
                // is written.
                if (writeCPU1Bean.file != "" && writeCPU1Bean.pwd != "") {
                    var data = IntArray(512)
                    try {
                        // The PIN is verified first and the write follows after 500 ms; dataString
                        // is cleared in between so that only the write's reply is checked.
                        BLEReader.getInstance().MC_VerifyPIN_SLE4442(UtilTool.string2Bytes(writeCPU1Bean.pwd), data)
                        Thread.sleep(500)
                        CnmApplication.application!!.dataString = ""
                        BLEReader.getInstance().MC_Write_SLE4442(0,32,UtilTool.string2Bytes(writeCPU1Bean.file) ,0,165)
                        Thread.sleep(1000)
                        // If no reply has arrived after one second, the code waits up to 1.5
                        // seconds more in two steps before checking.
                        if(CnmApplication.application!!.dataString==""){
                            Thread.sleep(500)
                        }
                        if(CnmApplication.application!!.dataString==""){
                            Thread.sleep(1000)
                        }
                        // An empty reply makes substring throw here, and the catch reports the
                        // write failure.
                        var resultint=CnmApplication.application!!.dataString.substring(CnmApplication.application!!.dataString.length-4,CnmApplication.application!!.dataString.length)
                        if (resultint == "9000") {
                            if (dialog != null) {
                                dialog!!.dismisLoadingDialog()
                            }
                            ICRechargeResultSuccess()
                        }else{
                            closedialog("Write4442CardData!写卡失败")
                        }

                    } catch (e: Exception) {
                        closedialog("Write4442CardData!写卡失败")
                    }
                }else{
                    closedialog("Write4442CardData!file或者pwd为空")
                }
            }

            override fun onFailure(call: Call, e: IOException) {
                closedialog("Write4442CardData链接超时")
            }
        })
    }
    /**
     * 发送数据
     * @param str
     */
    private fun SendData2(str: String) {
        SendData2(str, true)
    }

    /**
     * 发送数据
     * @param str
     */
    private fun SendData2(str: String,isAdd:Boolean) {
        var strtemp = str;
        var bcd: ByteArray? = null
        var rc: Int
        var  mlength=str.length/2
        var slength=String.format("%04x",mlength)
        if(isAdd){
            strtemp="12" + slength+strtemp
        }
        try {
            if (strtemp.length % 2 != 0) {

                Toast.makeText(activity, "invalid data, not even number", Toast.LENGTH_LONG).show()
                return
            }
            bcd = PosUtils.stringToBcd(strtemp)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        if (bcd == null) {
            Toast.makeText(activity, "invalid data", Toast.LENGTH_LONG).show()
            return
        }

        if (strtemp.length > 40) {

            var num = strtemp.length /40;
            rc = 0
            for (i in 0 ..num -1){

                if (i == strtemp.length /40 - 1) {
                    rc=BLEReader.getInstance().sendData(PosUtils.stringToBcd(strtemp.substring(i*40,i*40+40)))
                    Thread.sleep(300)
                    if(strtemp.length%40!=0){
                        rc=BLEReader.getInstance().sendData(PosUtils.stringToBcd(strtemp.substring(i*40+40,strtemp.length)))
                    }
                } else {
                    rc=BLEReader.getInstance().sendData(PosUtils.stringToBcd(strtemp.substring(i*40,i*40+40)))
                    Thread.sleep(300)
                }
            }

        } else {
            rc= BLEReader.getInstance().sendData(bcd);
        }

        if (rc != 0) {
            Log.d(TAG, "T--> $strtemp failed, rc=$rc")
        } else {
            Log.d(TAG, "T--> $strtemp")
        }


    }
    /**
     * Tells the server through iCRechargeResultSuccess that the card write finished for this bill,
     * then opens WritrSuccessActivity with card type "1" and the stored message as the money text.
     */
    fun ICRechargeResultSuccess() {
        dialog!!.showingDilog("更新写卡状态!(请勿离开当前页)")
        val map = HashMap<String, String>()

        map["billNo"] = mBillNo
        map["userId"] = mUserId
        var resultint = ""

        val dataTime = TimeUtil.getTime2()
        map["dataTime"] = dataTime
        // The MAC input is the user id followed by the bill number.
        var rollBackSql = mUserId + mBillNo
        val wi = JNITest.getMacByAppKey(rollBackSql,dataTime,CnmApplication.application!!.getuserKey())
        map["dataMac"] = wi!!

        OkHttpUtils.request(activity, WebContant.WSP_Fee, WebContant.iCRechargeResultSuccess, map, object : RequestCallback {
            @Throws(IOException::class, ParserConfigurationException::class, SAXException::class)
            override fun onTread(responseStr: String) {

                val nodeName = WebContant.iCRechargeResultSuccess + "Result"
                val parser = XmlParerString(nodeName, WebContant.iCRechargeResultSuccess + "Response")
                val factory =
                    SAXParserFactory.newInstance()
                val sax: SAXParser?
                sax = factory.newSAXParser()
                sax!!.parse(
                    ByteArrayInputStream(
                        responseStr
                            .toByteArray()
                    ), parser
                )
                if(parser.mResultStr!=null) {
                    resultint = parser.mResultStr!!
                }
            }

            // The success screen opens whenever a response arrives; only a network failure shows
            // the update-failed message instead.
            override fun onUiTread(responseStr: String) {

                val intent = Intent(activity, WritrSuccessActivity::class.java)
                intent.putExtra("cardtype","1")
                intent.putExtra("money",message)

                activity!!.startActivity(intent)
                dialog!!.dismisLoadingDialog()
            }

            override fun onFailure(call: Call, e: IOException) {
                dialog!!.dismisLoadingDialog()
                UIHelper.show(activity, "更新写卡状态失败")
            }
        })
    }
}
