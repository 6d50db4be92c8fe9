/*
 * Drives a card reader, through the BLEReader singleton, to read a smart card and later recharge
 * it, pairing each card step with a web service call. ReadCard reads a set of card files into the
 * shared CnmApplication object and posts them with a MAC to the server. On success it stores the
 * server's JSON in datajson and opens RechargeActivity. SendCard later uses that JSON in
 * Write20Card, which starts a callback chain: Pushmoney when cash is due, then Write02txt,
 * Write08txt and Write1etxt, ending in ICRechargeResultSuccess. Each link gets a reply from the
 * card, has the server turn it into a command, sends that command to the card and moves on only
 * when the reply ends in 9000; any failure goes to closedialog, which leads to a rollback. Card
 * replies are read from the shared dataString, which is cleared before a command and read back
 * after a fixed sleep.
 */
package com.jallarix.util

import android.app.Activity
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
import com.jallarix.entity.CheckCardEntity
import com.jallarix.entity.WriteCPU1Bean
import com.jallarix.webutil.OkHttpUtils
import com.jallarix.webutil.UIHelper
import com.jallarix.webutil.XmlParerString

import java.io.ByteArrayInputStream
import java.io.IOException
import java.util.Date
import java.util.HashMap

import javax.xml.parsers.SAXParser
import javax.xml.parsers.SAXParserFactory

import okhttp3.Call

import org.json.JSONObject

/**
 * One instance carries the state of one operation (bill number, rollback string, card number, file
 * contents) across its chain of asynchronous callbacks. Starting another SendCard or ReadCard on
 * the same instance overwrites the fields that a running chain still reads.
 */
class Send20CardUtil{

    var TAG = "TAG"
    var activity: Activity? = null
    var mShare: SharedPreferences? = null
    var mFile01 = ""
    var mFile02 = ""
    var mFileOA = ""
    var mUserId = ""
    /**
     * Uppercased reply to the init command. Write20Card sends it as "data", and cardNo is cut from
     * its end.
     */
    var logdata: String =""
    /**
     * Filled from the resultJson element in Read20Card and copied to CnmApplication.datajson when
     * the read succeeds.
     */
    var dataJson = ""
    var MeterID: String = ""
    /**
     * 16 characters taken from logdata. Every write step sends it as cardNo and includes it in
     * that step's MAC input.
     */
    var cardNo: String = ""
    var money: String = ""
    var gas: String = ""
    var meterNo: String = ""
    var mFile15 = ""
    var SaleWay = ""
    var mFile0C = ""
    var mFile0A = ""
    var mFile1E= ""
    var mFile05= ""
    var mFile08= ""
    /**
     * Sent only as appKey in Write20Card. Each MAC call reads the key again from getuserKey
     * instead of using this copy.
     */
    var userKeyString: String = ""
    var  mBillNo: String = ""
    /**
     * Rollback payload passed in by SendCard. An empty value makes Iccharge return without calling
     * the server, and a finished rollback response clears it.
     */
    var  mBackstr: String = ""
    /**
     * Passed on as the "money" extra of the success screen in ICRechargeResultSuccess.
     */
    var message: String = ""
    var dialog: WindowUiProxy? = null
    var result: CheckCardEntity =  CheckCardEntity()
    /**
     * Starts a recharge write. It stores the call's values in fields, sends the init command,
     * takes cardNo from the reply and hands the stored datajson to Write20Card. It blocks for a
     * second while waiting for the card, and every failure goes through closedialog.
     */
    fun SendCard(activity: Activity,meterID: String, money: String, value: String,billNo:String,useKey: String,backstr:String,message:String) {
        this.activity = activity
        // Missing preference values give an empty user id. That empty id is then sent in every
        // request and MAC.
        mShare = activity.getSharedPreferences(AppConfig.SHARE_LOGIN_TAG, Activity.MODE_PRIVATE)
        mUserId = mShare!!.getString(AppConfig.SHARE_USERID, "")!!
        this.MeterID = meterID
        this.money = money
        this.gas = value
        this.mBillNo = billNo
        this.userKeyString = CnmApplication.application!!.getuserKey()!!
        this.mBackstr = backstr
        this.message = message
        dialog =  WindowUiProxy(activity)
        dialog!!.createLoadingDialog(activity)
        // These copies come from CnmApplication, where ReadCard stores what it reads. Without an
        // earlier ReadCard they hold whatever the application object had before.
        mFile15 = CnmApplication.application!!.mFile15
        mFile02 = CnmApplication.application!!.mFile02
        mFile1E = CnmApplication.application!!.mFile1E
        mFile05 = CnmApplication.application!!.mFile05
        mFile0A = CnmApplication.application!!.mFile0A
        mFile0C = CnmApplication.application!!.mFile0C
        // dataString is cleared first, so the length check below sees only the reply to this
        // command. Sending with isAdd false means no length prefix is added.
        CnmApplication.application!!.dataString = ""
        SendData("120006001200000000", false);
        Thread.sleep(1000)
        // The card number is cut from the last 20 characters, so a shorter reply would make
        // substring throw. For a 24-character reply, cardNo is characters 4 to 19.
        if (CnmApplication.application!!.dataString.length < 20) {
            closedialog("初始化2.0卡失败")
            return
        }
        logdata = CnmApplication.application!!.dataString.uppercase()
        // The card number sits just before the 4-character status word
        cardNo =logdata.substring(logdata.length - 20, logdata.length - 4)
        dialog!!.showingDilog("正在写卡(请勿离开当前页)")
        // Read20Card sets datajson only when the server returned 0. If it is empty, no successful
        // read came before this call.
        if(CnmApplication.application!!.datajson != ""){
            Write20Card(CnmApplication.application!!.datajson)
        } else {
            closedialog("写卡数据为空")
        }
    }

    /**
     * Reads the card files into CnmApplication and then asks the server to check them through
     * Read20Card. The card I/O runs on the calling thread with fixed sleeps; only the dialog is
     * built on the UI thread.
     */
    fun ReadCard(activity: Activity,meterID: String){
        this.activity = activity
        mShare = activity.getSharedPreferences(AppConfig.SHARE_LOGIN_TAG, Activity.MODE_PRIVATE)
        mUserId = mShare!!.getString(AppConfig.SHARE_USERID, "")!!
        this.MeterID = meterID
        this.money = money
        // The dialog is created inside runOnUiThread while the card I/O below goes on at once.
        // closedialog uses a null-safe call on dialog for this reason.
        activity.runOnUiThread {
            dialog =  WindowUiProxy(activity)
            dialog!!.createLoadingDialog(activity)
            dialog!!.showingDilog("正在读卡(请勿离开当前页)")
        }
        // Any card type other than 5 stops the read, shows a message and sets iscard to false.
        var type = BLEReader.getInstance().ICC_GetCardType()
        if(type != 5){
            closedialog("2.0卡类型不对")
            UIHelper.show(activity, "卡类型不对")
            CnmApplication.application!!.iscard = false
            return
        }
        CnmApplication.application!!.iscard = true
        CnmApplication.application!!.dataString = ""
        // Same init exchange as in SendCard: the reply must be at least 20 characters before
        // cardNo is cut from it.
        SendData("120006001200000000",false)
        Thread.sleep(1000)
        if (CnmApplication.application!!.dataString.length < 20) {
            closedialog("初始化2.0卡失败")
            return
        }
        logdata = CnmApplication.application!!.dataString.uppercase()
        cardNo =logdata.substring(logdata.length - 20, logdata.length - 4)
        try {
            // Read files 02, 15, 08, 1E, 05, 0A and 0C, stripping the 4-character prefix and status word
            var  apdu= byteArrayOf()
            var result= ByteArray(512)
            apdu = UtilTool.string2Bytes("00A40000023f01")
            BLEReader.getInstance().ICC_transmitApdu(apdu, result)
            Thread.sleep(100)
            // dataString is cleared after the select and before the read, so only the read's reply
            // is kept. A reply shorter than 8 characters makes substring throw, which the catch
            // below turns into a read failure.
            CnmApplication.application!!.dataString = ""
            apdu = UtilTool.string2Bytes("805C000204")
            BLEReader.getInstance().ICC_transmitApdu(apdu, result)
            Thread.sleep(100)
            CnmApplication.application!!.mFile02 = CnmApplication.application!!.dataString.substring(4, CnmApplication.application!!.dataString.length - 4)

            apdu = UtilTool.string2Bytes("00A40000020015")
            BLEReader.getInstance().ICC_transmitApdu(apdu, result)
            Thread.sleep(100)
            CnmApplication.application!!.dataString = ""
            apdu = UtilTool.string2Bytes("00B095001F")
            BLEReader.getInstance().ICC_transmitApdu(apdu, result)
            Thread.sleep(100)
            CnmApplication.application!!.mFile15 = CnmApplication.application!!.dataString.substring(4, CnmApplication.application!!.dataString.length - 4)

            apdu = UtilTool.string2Bytes("00A40000020008")
            BLEReader.getInstance().ICC_transmitApdu(apdu, result)
            Thread.sleep(100)
            CnmApplication.application!!.dataString = ""
            apdu = UtilTool.string2Bytes("00B0880008")
            BLEReader.getInstance().ICC_transmitApdu(apdu, result)
            Thread.sleep(100)
            CnmApplication.application!!.mFile08 = CnmApplication.application!!.dataString.substring(4, CnmApplication.application!!.dataString.length - 4)

            apdu = UtilTool.string2Bytes("00A4000002001E")
            BLEReader.getInstance().ICC_transmitApdu(apdu, result)
            Thread.sleep(100)
            CnmApplication.application!!.dataString = ""
            apdu = UtilTool.string2Bytes("00B09E0008")
            BLEReader.getInstance().ICC_transmitApdu(apdu, result)
            Thread.sleep(100)
            CnmApplication.application!!.mFile1E = CnmApplication.application!!.dataString.substring(4, CnmApplication.application!!.dataString.length - 4)

            apdu = UtilTool.string2Bytes("00A40000020005")
            BLEReader.getInstance().ICC_transmitApdu(apdu, result)
            Thread.sleep(100)
            CnmApplication.application!!.dataString = ""
            apdu = UtilTool.string2Bytes("00B0850041")
            BLEReader.getInstance().ICC_transmitApdu(apdu, result)
            Thread.sleep(100)
            CnmApplication.application!!.mFile05 = CnmApplication.application!!.dataString.substring(4, CnmApplication.application!!.dataString.length - 4)

            apdu = UtilTool.string2Bytes("00A40000020005")
            BLEReader.getInstance().ICC_transmitApdu(apdu, result)
            Thread.sleep(100)
            CnmApplication.application!!.dataString = ""
            apdu = UtilTool.string2Bytes("00B08A0064")
            BLEReader.getInstance().ICC_transmitApdu(apdu, result)
            Thread.sleep(100)
            CnmApplication.application!!.mFile0A = CnmApplication.application!!.dataString.substring(4, CnmApplication.application!!.dataString.length - 4)

            apdu = UtilTool.string2Bytes("00A4000002000C")
            BLEReader.getInstance().ICC_transmitApdu(apdu, result)
            Thread.sleep(100)
            CnmApplication.application!!.dataString = ""
            apdu = UtilTool.string2Bytes("00B08C00B9")
            BLEReader.getInstance().ICC_transmitApdu(apdu, result)
            Thread.sleep(100)
            CnmApplication.application!!.mFile0C = CnmApplication.application!!.dataString.substring(4, CnmApplication.application!!.dataString.length - 4)

            // The file fields are set on CnmApplication before this call, and Read20Card reads
            // them back from there.
            Read20Card(CnmApplication.application!!.getuserKey()!!)
        }catch (e: Exception){
            closedialog("读取2.0卡失败")
            UIHelper.show(activity, "读取2.0卡失败")
        }
    }




    /**
     * Adds the length prefix by passing isAdd true.
     */
    private fun SendData(str: String) {
        SendData(str, true)
    }


    // Data longer than 40 characters is sent in 40-character chunks
    private fun SendData(str: String, isAdd: Boolean) {
        var msg = str
        var data: ByteArray? = null
        // The prefix is the byte count of str as four hex digits. For example, an 18-character
        // command gives "0009". The prefix itself is not counted.
        val s = String.format("%04X", str.length / 2)
        msg = if (isAdd) s + str else str
        try {
            // Hex text must pair into whole bytes. An odd length shows a toast and sends nothing.
            if (msg.length % 2 != 0) {
                Toast.makeText(activity, "invalid data, not even number", Toast.LENGTH_LONG)
                    .show()
                return
            }
            // A conversion error is printed and leaves data null, which the next check turns into
            // a toast and a return.
            data = PosUtils.stringToBcd(msg)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        if (data == null) {
            Toast.makeText(activity, "invalid data", Toast.LENGTH_LONG).show()
            return
        }
        var rc = 0
        // Long messages go out in 40-character pieces with 300 ms pauses. For 90 characters, the
        // loop runs for i=0 and i=1, sending 0–40 and then 40–80; since 90 % 40 is 10, the last
        // pass also sends 80–90. For exactly 80 characters, no remainder is sent.
        if (msg.length > 40) {
            for (i in 0 until msg.length / 40) {
                if (i == msg.length / 40 - 1) {
                    rc = BLEReader.getInstance().sendData(
                        PosUtils.stringToBcd(
                            msg.substring(
                                i * 40,
                                i * 40 + 40
                            )
                        )
                    )
                    Thread.sleep(300)
                    if (msg.length % 40 != 0) {
                        rc = BLEReader.getInstance().sendData(
                            PosUtils.stringToBcd(
                                msg.substring(i * 40 + 40, msg.length)
                            )
                        )
                    }
                } else {
                    rc = BLEReader.getInstance().sendData(
                        PosUtils.stringToBcd(
                            msg.substring(
                                i * 40,
                                i * 40 + 40
                            )
                        )
                    )
                    Thread.sleep(300)
                }
            }
        } else {
            // Messages of 40 characters or less reuse data, which was already converted above.
            rc = BLEReader.getInstance().sendData(data)
        }
        // rc holds only the result of the last sendData, so an earlier failed chunk is not logged
        // as a failure.
        if (rc != 0) Log.d(
            TAG,
            "T--> $msg failed, rc=$rc"
        ) else Log.d(TAG, "T--> $msg")
    }

    /**
     * Posts the card files to the server and, when the server answers 0, passes the returned JSON
     * on to RechargeActivity. onTread fills the local variables and onUiTread acts on them, so the
     * second depends on the first having run.
     */
    private fun Read20Card(keystring: String) {
        dialog!!.showingDilog("正在读卡(请勿离开当前页)")
        // Passed to RechargeActivity as the mType extra.
        val cardType = "1"
        // The same time string goes in dataTime and into the MAC, so the server can redo the MAC
        // with the value it receives.
        val time = TimeUtil.getTime2()
        val  args = HashMap<String,String>()
        args["userId"] = mUserId
        args["dataTime"] =time
        args["meterId"] = MeterID
        // File08 is read by ReadCard but is not part of this JSON.
        val json = JSONObject()
        json.put("File15",CnmApplication.application!!.mFile15)
        json.put("File02",CnmApplication.application!!.mFile02)
        json.put("File1E",CnmApplication.application!!.mFile1E)
        json.put("File05",CnmApplication.application!!.mFile05)
        json.put("File0A",CnmApplication.application!!.mFile0A)
        json.put("File0C",CnmApplication.application!!.mFile0C)
        args["dataJson"] = json.toString()
        var cardJson = ""
        // The MAC input is the meter id followed by the exact JSON text sent as dataJson, with
        // time and the user key as further inputs.
        val str = MeterID + json.toString()
        val macByAppKey = JNITest.getMacByAppKey(str,time,CnmApplication.application!!.getuserKey())
        args["dataMac"] =macByAppKey
        var resultInt = "";
        result =  CheckCardEntity()
        OkHttpUtils.request(activity, WebContant.WSC_Card, WebContant.ReadCPUV2CardData, args, object : RequestCallback {
            override fun onTread(xmlStr:String) {
                    // Tag text is taken from after the last opening tag up to the first closing
                    // tag.
                    if(xmlStr.contains("<resultJson>")) {
                    val strStart = xmlStr.lastIndexOf("<resultJson>") + "<resultJson>".length
                    val strEnd = xmlStr.indexOf("</resultJson>")
                    val json = xmlStr.substring(strStart, strEnd)
                        dataJson = json
                }
                if(xmlStr.contains("<cardJson>")) {
                    val strStart = xmlStr.lastIndexOf("<cardJson>") + "<cardJson>".length
                    val strEnd = xmlStr.indexOf("</cardJson>")
                    val json = xmlStr.substring(strStart, strEnd)
                    cardJson = json
                }
                // resultInt stays empty when the response has no result element.
                val parser = XmlParerString(WebContant.ReadCPUV2CardData + "Result","ReadCPUV2CardDataResponse")
                val factory = SAXParserFactory.newInstance()
                val p = factory.newSAXParser()
                p.parse(ByteArrayInputStream(xmlStr.toByteArray()),parser)
                if(parser.mResultStr != null){
                    resultInt =  parser.mResultStr!!
                }
            }
            override fun onUiTread(xmlStr:String) {
                dialog?.dismisLoadingDialog()
                // Only the result "0" counts as success; any other code, or an empty one, is
                // passed to closedialog as the error text.
                if(resultInt == "0"){
                    // This is the value SendCard checks before writing.
                    CnmApplication.application!!.datajson = dataJson
                        val intent = Intent(activity, RechargeActivity::class.java)
                        intent.putExtra(OnlineRecordActivity.CODE, MeterID)
                        intent.putExtra("cardJson", cardJson)
                       intent.putExtra("mType", cardType)
                        activity!!.startActivity(intent)
                }else{
                    closedialog(resultInt)
                }
            }
            // A network failure ends in closedialog, which may start a rollback when mBackstr is
            // set.
            override fun onFailure(call: Call, e: IOException) {
                closedialog("ReadCPUV2CardData超时链接")
            }
        })
    }


    /**
     * Asks the server for write data using the JSON stored by Read20Card, the card files and the
     * payment values. The reply decides whether the chain starts with Pushmoney or with
     * Write02txt.
     */
    private fun Write20Card(keystring: String) {
        val time = TimeUtil.getTime2()
        // time is used as the format pattern. The result equals time as long as time contains no %
        // sign.
        val arg = String.format(time, Date())
        val  args = HashMap<String,String>()
        args["userId"] = mUserId
        args["appKey"] = userKeyString
        args["dataTime"] =arg
        // The full uppercased init reply, including the part that cardNo was cut from.
        args["data"] =logdata
        args["meterId"] = MeterID
        args["money"] = money
        args["gas"] = gas
        args["billNo"] = mBillNo
        var json = JSONObject()
        json.put("File15",mFile15)
        json.put("File02",mFile02)
        json.put("File1E",mFile1E)
        json.put("File05",mFile05)
        json.put("File0A",mFile0A)
        json.put("File0C",mFile0C)
        // dataJson carries the server JSON passed in as keystring, and dataFile carries the card
        // files.
        args["dataJson"] =keystring
        val s = json.toString()
        args["dataFile"] = s
        // MAC input order: file JSON, server JSON, money, gas, bill number. The server must join
        // the same values in the same order.
        val jmmm = json.toString() + keystring + money + gas + mBillNo
        val macByAppKey = JNITest.getMacByAppKey(jmmm,arg,CnmApplication.application!!.getuserKey())
        args["dataMac"] =macByAppKey
        // If the response has no resultJson, Mbean keeps its default values and is still passed
        // on.
        var  Mbean: WriteCPU1Bean = WriteCPU1Bean()
        var cashMoney = ""
        var  resultMsg = ""
        OkHttpUtils.request(activity, WebContant.WSC_Card, WebContant.writeCPUV2CardData, args, object :
            RequestCallback {
            override fun onTread(xmlStr:String) {
                if(xmlStr.contains("<resultJson>")) {
                    val strStart = xmlStr.lastIndexOf("<resultJson>") + "<resultJson>".length
                    val strEnd = xmlStr.indexOf("</resultJson>")
                    val json = xmlStr.substring(strStart, strEnd)
                    Mbean = JSON.parseObject(json, WriteCPU1Bean::class.java)
                }
                // A cashMoney element anywhere in the response fills cashMoney; it stays empty
                // when the element is missing.
                val parser: XmlParerString = XmlParerString("cashMoney", WebContant.writeCPUV2CardData + "Response")
                val saxfac: SAXParserFactory = SAXParserFactory.newInstance()
                val sp: SAXParser = saxfac.newSAXParser()
                sp.parse(ByteArrayInputStream(xmlStr.toByteArray()), parser)
                if (parser.mResultStr != null) {
                    cashMoney = parser.mResultStr!!
                }
                val parser1: XmlParerString = XmlParerString("WriteCPUV2CardDataResult", WebContant.writeCPUV2CardData + "Response")
                val saxfac1: SAXParserFactory = SAXParserFactory.newInstance()
                val sp1 = saxfac1.newSAXParser()
                sp1.parse(ByteArrayInputStream(xmlStr.toByteArray()), parser1)
                if (parser1.mResultStr != null) {
                    resultMsg = parser1.mResultStr!!
                }
            }

            override fun onUiTread(xmlStr:String) {
                // A result of "0" is needed to go on. With cashMoney "" or "0" the cash step is
                // skipped; any other value such as "100" runs Pushmoney first.
                if (resultMsg == "0") {
                    if(cashMoney != "" && cashMoney != "0"){
                        Pushmoney(Mbean,cashMoney)
                    }else{
                        // File02, File08 and File1E must all be non-empty, because each is later
                        // written by its own step.
                        if(Mbean.File02 != "" && Mbean.File08 != "" && Mbean.File1E != ""){
                            Write02txt(Mbean)
                        }else{
                            UIHelper.show(activity, Mbean.WriteCPUV2CardDataResult)
                            closedialog("WriteCPUV2CardData!File02File08File1E为空或者cashMoney为空")
                        }
                    }
                } else {
                    closedialog(resultMsg)
                }
            }

            override fun onFailure(call: Call, e: IOException) {
                closedialog("WriteCPUV2CardData超时链接")
            }
        })
    }

    /**
     * Writes the cash amount to the card and sends the card's reply to the cashCNCard02File
     * service. The command the service returns is sent back to the card, and the file writes
     * follow only when the card replies with 9000.
     */
    private  fun Pushmoney(bean: WriteCPU1Bean,cashMoney: String) {
        val time = TimeUtil.getTime2()
        val  args = HashMap<String,String>()
        val buf = ByteArray(512)
        // The replies to these three preparatory commands are not checked; each is only followed
        // by a 300 ms wait.
        var  result = BLEReader.getInstance().ICC_transmitApdu(UtilTool.string2Bytes("120006001200000000"), buf);
        Thread.sleep(300)
        result = BLEReader.getInstance().ICC_transmitApdu(UtilTool.string2Bytes("00A40000023f01"), buf);
        Thread.sleep(300)
        result = BLEReader.getInstance().ICC_transmitApdu(UtilTool.string2Bytes("0020000006112233445566"), buf);
        Thread.sleep(300)
        // Cleared just before the command whose reply is needed, so that dataString holds only
        // that reply.
        CnmApplication.application!!.dataString = ""
        // cashMoney is placed as text between fixed hex parts of the command.
        result = BLEReader.getInstance().ICC_transmitApdu(UtilTool.string2Bytes("805001020B01" + cashMoney + "123456789012"), buf);
        Thread.sleep(300)
        var chargeData:String
        try {
            // Drops the first 4 and last 4 characters. A reply shorter than 8 characters throws
            // and ends the chain with a failure.
            chargeData = CnmApplication.application!!.dataString.substring(4,
                CnmApplication.application!!.dataString.length - 4
            )

        } catch (e: Exception) {
            UIHelper.show(activity, "获取写入消费金额过程失败")
            closedialog("获取写入消费金额过程失败")
            return
        }
        args["userId"] = mUserId
        val json = JSONObject()
        json.put("cashMoney",cashMoney)
        args["cashMoney"] = cashMoney
        args["chargeData"] = chargeData
        args["cardNo"] = cardNo
        args["billNo"] = mBillNo
        args["dataTime"] = time
        // MAC input order: card reply, card number, bill number, cash amount.
        val jmmm = chargeData + cardNo + mBillNo + cashMoney
        val macByAppKey = JNITest.getMacByAppKey(jmmm,time,CnmApplication.application!!.getuserKey())
        args["dataMac"] =macByAppKey
        var cmd = ""
        var resultStr = ""
        OkHttpUtils.request(activity, WebContant.WSC_Card, WebContant.cashCNCard02File, args, object :
            RequestCallback {
            override fun onTread(xmlStr:String) {
                val parser = XmlParerString(
                    WebContant.cashCNCard02File + "Result",
                    WebContant.cashCNCard02File + "Response"
                )
                val factory: SAXParserFactory = SAXParserFactory.newInstance()
                val p: SAXParser = factory.newSAXParser()
                p.parse(ByteArrayInputStream(xmlStr.toByteArray()), parser)
                if (parser.mResultStr != null) {
                    resultStr = parser.mResultStr!!
                }
                // cmd is looked up inside the Result element, separately from the result code.
                val parser0 = XmlParerString(
                    "cmd",
                    WebContant.cashCNCard02File + "Result"
                )
                val factory0: SAXParserFactory = SAXParserFactory.newInstance()
                val p0: SAXParser = factory0.newSAXParser()
                p0.parse(ByteArrayInputStream(xmlStr.toByteArray()), parser0)
                if (parser0.mResultStr != null) {
                    cmd = parser0.mResultStr!!
                }
            }

            override fun onUiTread(xmlStr:String) {
                // The card gets the command only when the result is "0". The assignment writes to
                // the local result declared in Pushmoney, not to the field.
                if (resultStr == "0") {
                    CnmApplication.application!!.dataString = ""
                    result = BLEReader.getInstance().ICC_transmitApdu(UtilTool.string2Bytes(cmd),buf)
                    Thread.sleep(300)
                    // An empty reply and a reply not ending in "9000" both count as a failed cash
                    // write.
                    if(CnmApplication.application!!.dataString !=""){
                        // The last 4 characters hold the card status word
                        if(CnmApplication.application!!.dataString.substring(CnmApplication.application!!.dataString.length-4, CnmApplication.application!!.dataString.length) == "9000"){
                            // After the cash step, the chain goes on to the file writes only if
                            // all three files are present.
                            if(bean.File02 != "" && bean.File08 != ""&& bean.File1E != "" ){
                               Write02txt(bean)
                            }else{
                                UIHelper.show(activity, bean.WriteCPUV2CardDataResult)
                                closedialog("CashCNCard02File!cmd写卡失败" + CnmApplication.application!!.dataString)
                            }
                        }else{
                            UIHelper.show(activity, "消费写卡失败")
                            closedialog("CashCNCard02File!消费写卡失败")
                        }
                    }else{
                        UIHelper.show(activity, "消费写卡失败")
                        closedialog("CashCNCard02File!消费写卡失败")
                    }
                } else {
                    UIHelper.show(activity, resultStr)
                    closedialog(resultStr)
                }
            }

            override fun onFailure(call: Call, e: IOException) {
                closedialog("CashCNCard02File超时链接")
            }
        })
    }

    /**
     * Writes File02 from the server's write data into a card command, sends the card's reply to
     * writeCNCard02File and applies the command that comes back. On a 9000 reply it goes on to
     * Write08txt.
     */
    private  fun Write02txt(bean: WriteCPU1Bean) {
        val time = TimeUtil.getTime2()
        val  args = HashMap<String,String>()
        val buf = ByteArray(512)
        var  result = BLEReader.getInstance().ICC_transmitApdu(UtilTool.string2Bytes("120006001200000000"), buf);
        Thread.sleep(300)
        result = BLEReader.getInstance().ICC_transmitApdu(UtilTool.string2Bytes("00A40000023f01"), buf);
        Thread.sleep(300)
        result = BLEReader.getInstance().ICC_transmitApdu(UtilTool.string2Bytes("0020000006112233445566"), buf);
        Thread.sleep(300)
        CnmApplication.application!!.dataString = ""
        // File02 from the server response is placed between fixed hex parts of the command.
        result = BLEReader.getInstance().ICC_transmitApdu(UtilTool.string2Bytes("805000020B01" +bean.File02+ "123456789012"), buf);
        Thread.sleep(300)
        var chargeData:String
        try {
            chargeData = CnmApplication.application!!.dataString.substring(4,
                CnmApplication.application!!.dataString.length - 4
            )

        } catch (e: Exception) {
            UIHelper.show(activity, "获取写入file02过程失败")
            closedialog("获取写入file02过程失败")
            return
        }
        args["userId"] = mUserId
        val json = JSONObject()
        json.put("File02",bean.File02)
        args["file02"] = bean.File02
        args["chargeData"] = chargeData
        args["cardNo"] = cardNo
        args["billNo"] = mBillNo
        args["dataTime"] = time
        // MAC input order: card reply, card number, File02.
        val jmmm = chargeData + cardNo + bean.File02
        val macByAppKey = JNITest.getMacByAppKey(jmmm,time,CnmApplication.application!!.getuserKey())
        args["dataMac"] =macByAppKey
        var cmd = ""
        OkHttpUtils.request(activity, WebContant.WSC_Card, WebContant.writeCNCard02File, args, object :
            RequestCallback {
            override fun onTread(xmlStr:String) {
                val parser0 = XmlParerString(
                    "cmd",
                    WebContant.writeCNCard02File + "Result"
                )
                val factory0: SAXParserFactory = SAXParserFactory.newInstance()
                val p0: SAXParser = factory0.newSAXParser()
                p0.parse(ByteArrayInputStream(xmlStr.toByteArray()), parser0)
                if (parser0.mResultStr != null) {
                    cmd = parser0.mResultStr!!
                }
            }

            override fun onUiTread(xmlStr:String) {
                // No result code is read for this service; an empty cmd alone counts as failure.
                if (cmd != "") {
                    CnmApplication.application!!.dataString = ""
                    result = BLEReader.getInstance().ICC_transmitApdu(UtilTool.string2Bytes(cmd),buf)
                    Thread.sleep(300)
                    if(CnmApplication.application!!.dataString !=""){
                        // Only a reply ending in "9000" moves the chain on.
                        if(CnmApplication.application!!.dataString.substring(CnmApplication.application!!.dataString.length-4, CnmApplication.application!!.dataString.length) == "9000"){
                            Write08txt(bean)
                        }else{
                            closedialog("WriteCNCard02File!写cmd失败" + CnmApplication.application!!.dataString)
                        }
                    }else{
                        closedialog("WriteCNCard02File!写cmd失败" + CnmApplication.application!!.dataString)
                    }
                } else {
                    closedialog("WriteCNCard02File!cmd返回为空")
                }
            }

            override fun onFailure(call: Call, e: IOException) {
                closedialog("WriteCNCard02File超时链接")
            }
        })



    }

    /**
     * Selects the file, takes four bytes of card reply as "random" and has writeCNCard08File build
     * the write command for File08. On a 9000 reply it continues with Write1etxt.
     */
    private  fun Write08txt(bean: WriteCPU1Bean) {
        val time = TimeUtil.getTime2()
        val  args = HashMap<String,String>()
        val buf = ByteArray(512)
        BLEReader.getInstance().ICC_transmitApdu(UtilTool.string2Bytes("00A40000020008"), buf);
        Thread.sleep(300)
        CnmApplication.application!!.dataString = ""
        BLEReader.getInstance().ICC_transmitApdu(UtilTool.string2Bytes("0084000004"), buf);
        Thread.sleep(300)
        var chargeData:String
        try {
            // Takes the 8 hex characters after the 4-character prefix. For a 16-character reply
            // that is characters 4 to 11. A shorter reply throws and closes with an error.
            chargeData = CnmApplication.application!!.dataString.substring(4,12)

        } catch (e: Exception) {
            closedialog("WriteCNCard08File错误")
            return
        }
        args["userId"] = mUserId
        args["file08"] = bean.File08
        args["random"] = chargeData
        args["cardNo"] = cardNo
        args["billNo"] = mBillNo
        args["dataTime"] = time
        // MAC input order: random value, card number, File08.
        val jmmm = chargeData + cardNo + bean.File08
        val macByAppKey = JNITest.getMacByAppKey(jmmm,time,CnmApplication.application!!.getuserKey())
        args["dataMac"] =macByAppKey
        var cmd = ""
        OkHttpUtils.request(activity, WebContant.WSC_Card, WebContant.writeCNCard08File, args, object :
            RequestCallback {
            override fun onTread(xmlStr:String) {
                val parser0 = XmlParerString(
                    "cmd",
                    WebContant.writeCNCard08File + "Result"
                )
                val factory0: SAXParserFactory = SAXParserFactory.newInstance()
                val p0: SAXParser = factory0.newSAXParser()
                p0.parse(ByteArrayInputStream(xmlStr.toByteArray()), parser0)
                if (parser0.mResultStr != null) {
                    cmd = parser0.mResultStr!!
                }
            }

            override fun onUiTread(xmlStr:String) {
                if (cmd != "") {
                    CnmApplication.application!!.dataString = ""
                    var buf08 = ByteArray(512)
                    // A separate buffer is used for the command, while the reply is read from
                    // dataString as in the other steps.
                    BLEReader.getInstance().ICC_transmitApdu(UtilTool.string2Bytes(cmd),buf08)
                    Thread.sleep(300)
                    if(CnmApplication.application!!.dataString !=""){
                        if(CnmApplication.application!!.dataString.substring(CnmApplication.application!!.dataString.length-4, CnmApplication.application!!.dataString.length) == "9000"){
                            Write1etxt(bean)
                         }else{
                            closedialog("WriteCNCard08File!写cmd失败" + CnmApplication.application!!.dataString)
                        }
                    }else{
                        closedialog("WriteCNCard08File!写cmd失败" + CnmApplication.application!!.dataString)
                    }
                } else {
                    closedialog("WriteCNCard08File!cmd为空")
                }
            }

            override fun onFailure(call: Call, e: IOException) {
                closedialog("WriteCNCard08File超时链接")
            }
        })



    }

    /**
     * Last card write. It works like Write08txt but for File1E, and a 9000 reply leads to
     * ICRechargeResultSuccess, which reports the finished write to the server.
     */
    private  fun Write1etxt(bean: WriteCPU1Bean) {
        val time = TimeUtil.getTime2()

        val  args = HashMap<String,String>()
        val buf = ByteArray(512)
        BLEReader.getInstance().ICC_transmitApdu(UtilTool.string2Bytes("00A4000002001E"), buf);
        Thread.sleep(300)
        CnmApplication.application!!.dataString = ""
        BLEReader.getInstance().ICC_transmitApdu(UtilTool.string2Bytes("0084000004"), buf);
        Thread.sleep(300)
        var chargeData:String
        try {
            // Same 8-character slice as in Write08txt; a short reply fails with an error.
            chargeData = CnmApplication.application!!.dataString.substring(4,12)

        }catch (e: Exception){
            closedialog("WriteCNCard1eFile")
            return
        }
        args["userId"] = mUserId
        val json = JSONObject()
        json.put("File0A",mFileOA)
        json.put("File01",mFile01)
        json.put("File02",mFile02)
        args["file1e"] = bean.File1E
        args["billNo"] = mBillNo
        args["random"] = chargeData
        args["cardNo"] = cardNo
        args["dataTime"] = time
        // MAC input order: random value, card number, File1E.
        val jmmm = chargeData + cardNo + bean.File1E
        val macByAppKey = JNITest.getMacByAppKey(jmmm,time,CnmApplication.application!!.getuserKey())
        args["dataMac"] =macByAppKey
        var cmd = ""
        OkHttpUtils.request(activity, WebContant.WSC_Card, WebContant.writeCNCard1eFile, args, object :
            RequestCallback {
            override fun onTread(xmlStr:String) {
                val parser0 = XmlParerString(
                    "cmd",
                    WebContant.writeCNCard1eFile + "Result"
                )
                val factory0: SAXParserFactory = SAXParserFactory.newInstance()
                val p0: SAXParser = factory0.newSAXParser()
                p0.parse(ByteArrayInputStream(xmlStr.toByteArray()), parser0)
                if (parser0.mResultStr != null) {
                    cmd = parser0.mResultStr!!
                }
            }

            override fun onUiTread(xmlStr:String) {
                if (cmd != "") {
                    CnmApplication.application!!.dataString = ""

                    var buf08 = ByteArray(512)
                    BLEReader.getInstance().ICC_transmitApdu(UtilTool.string2Bytes(cmd),buf08)
                    Thread.sleep(300)
                    if(CnmApplication.application!!.dataString !=""){
                        if(CnmApplication.application!!.dataString.substring(CnmApplication.application!!.dataString.length-4, CnmApplication.application!!.dataString.length) == "9000"){
                            ICRechargeResultSuccess()
                        }else{
                            closedialog("WriteCNCard1eFile!写cmd失败" + CnmApplication.application!!.dataString)
                        }
                    }else{
                        closedialog("WriteCNCard1eFile!写cmd失败" + CnmApplication.application!!.dataString)
                    }
                    // Runs after both the success and the failure branch, so the dialog is
                    // dismissed in either case.
                    dialog?.dismisLoadingDialog()
                } else {
                    closedialog("WriteCNCard1eFile!返回cmd为空")

                }
            }

            override fun onFailure(call: Call, e: IOException) {
                closedialog("WriteCNCard1eFile超时链接")
            }
        })



    }
    /**
     * Single failure exit for every step. It dismisses the dialog and hands the error to a
     * rollback.
     */
    fun closedialog(error:String) {
        dialog?.dismisLoadingDialog()
        // When a RechargeActivity instance is registered, its own Iccharge gets the rollback
        // string and the error; otherwise this class rolls back itself.
        if (RechargeActivity.insert != null) {
            RechargeActivity.insert!!.Iccharge(mBackstr,error)
        }else {
            Iccharge(error)
        }
    }
    /**
     * True while a rollback request is running, so repeated failures do not send a second request.
     */
    var isBack = false
    // Asks the server to roll back the recharge after a failed card write
    fun Iccharge(error:String) {
        Log.d("zzzb","")
        if (isBack) {
            return
        }
        isBack = true
        dialog?.dismisLoadingDialog()
        // Without a rollback string there is nothing to undo, so the guard is reset and no request
        // is made.
        if (mBackstr == ""){
            isBack = false
            return
        }
        RechargeActivity.insert?.dialog?.showingDilog("写卡失败,正在回滚!(请勿离开当前页)")
        val map: MutableMap<String, String> = HashMap()
        map["rollBackSql"] = mBackstr
        map["userId"] = mUserId
        map["billNo"] = mBillNo
        val time = TimeUtil.getTime2()
        map["dataTime"] = time
        var jmmm = mBackstr + mUserId
        // Only the MAC input is cut to 4000 characters; rollBackSql still carries the full string.
        // For example, a 4500-character join is MACed over its first 4000 characters.
        if(jmmm.length > 4000){
            jmmm = jmmm.substring(0,4000)
        }
        val macByAppKey = JNITest.getMacByAppKey(jmmm,time,CnmApplication.application!!.getuserKey())
        map["dataMac"] = macByAppKey
        var  resultStr= ""
        OkHttpUtils.request(activity, WebContant.WSP_Fee, WebContant.iCRechargeRollBack, map, object :
            RequestCallback {
            override fun onTread(xmlStr:String) {
                val parser =
                    XmlParerString(WebContant.iCRechargeRollBack + "Result", WebContant.iCRechargeRollBack + "Response")
                val factory: SAXParserFactory = SAXParserFactory.newInstance()
                val p: SAXParser = factory.newSAXParser()
                p.parse(ByteArrayInputStream(xmlStr.toByteArray()), parser)
                if (parser.mResultStr != null) {
                    resultStr = parser.mResultStr!!
                }
            }

            // Any parsed response clears both rollback strings and the guard, so the same rollback
            // is not sent twice.
            override fun onUiTread(xmlStr:String) {
                RechargeActivity.insert?.mRollBackStr = ""
                mBackstr = ""
                isBack = false
                // A positive number counts as a successful rollback and opens the error screen
                // with the original error. Empty or zero only dismisses the dialog.
                if (resultStr != "" && resultStr.toInt() > 0) {
                    UIHelper.show(activity, "回滚成功!")
                    val intent = Intent(activity, WriteErroActivity::class.java)
                    intent.putExtra(WriteErroActivity.ERROTEXT, error)
                    activity!!.startActivity(intent)
                }
                dialog!!.dismisLoadingDialog()
            }

            // Resetting the guard on a network failure lets a later failure try the rollback
            // again.
            override fun onFailure(call: Call, e: IOException) {
                dialog!!.dismisLoadingDialog()
                isBack = false
                UIHelper.show(activity, "回滚失败!")
            }
        })
    }
    /**
     * Tells the server the card write finished for this bill, then opens the success screen.
     */
    fun ICRechargeResultSuccess() {
        dialog!!.showingDilog("更新写卡状态!(请勿离开当前页)")
        val map: MutableMap<String, String> = HashMap()
        map["billNo"] = mBillNo
        map["userId"] = mUserId
        val time = TimeUtil.getTime2()
        map["dataTime"] = time
        val jmmm = mUserId + mBillNo
        val macByAppKey = JNITest.getMacByAppKey(jmmm,time,CnmApplication.application!!.getuserKey())
        map["dataMac"] =macByAppKey
        var  resultStr= ""
        OkHttpUtils.request(activity, WebContant.WSP_Fee, WebContant.iCRechargeResultSuccess, map, object :
            RequestCallback {
            override fun onTread(xmlStr:String) {
                val parser =
                    XmlParerString(WebContant.iCRechargeResultSuccess + "Result", WebContant.iCRechargeResultSuccess + "Response")
                val factory: SAXParserFactory = SAXParserFactory.newInstance()
                val p: SAXParser = factory.newSAXParser()
                p.parse(ByteArrayInputStream(xmlStr.toByteArray()), parser)
                if (parser.mResultStr != null) {
                    resultStr = parser.mResultStr!!
                }
            }

            // The success screen opens whenever a response arrives, whatever value resultStr
            // holds.
            override fun onUiTread(xmlStr:String) {
                UIHelper.show(activity, "写入2.0成功")
                // Any open success screen is finished before a new one starts, so only one is left
                // on the stack.
                WritrSuccessActivity.insert?.finish()
                val intent0 = Intent(activity, WritrSuccessActivity::class.java)
                intent0.putExtra("money", message)
                intent0.putExtra("cardtype", "2")
                activity!!.startActivity(intent0)
                dialog!!.dismisLoadingDialog()
            }

            // A network failure only shows a message. No rollback is started, because the card has
            // already been written.
            override fun onFailure(call: Call, e: IOException) {
                dialog!!.dismisLoadingDialog()
                UIHelper.show(activity, "更新写卡状态失败")
            }
        })
    }

}
