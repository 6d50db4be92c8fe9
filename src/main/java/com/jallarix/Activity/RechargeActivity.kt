/*
 * Runs a meter top-up screen: it takes an amount or gas volume, has the fee service convert it,
 * places a payment order, polls the order's status, then records the sale and, for IC cards,
 * writes the card. onCreate picks the layout and order URL from the mType extra, then either fills
 * the view from intent extras or calls getdata, whose callback copies the server record into
 * fields and calls sendData. Edits to et_money arm Task2, which after a quiet period posts to
 * myhandler so that getdata2 converts. The recharge button goes through getdata3 or straight to
 * rechange, which confirms and calls Alipay or CreateSaleCharge. Task polls GetStatus until a "1"
 * result triggers writesql2, and a failed write goes to Iccharge for rollback. Most state (entity,
 * money, gasCount, mBillNo, and the logick and huansuanboolen flags) lives in activity fields
 * shared by these callbacks, so the order of calls matters.
 */
package com.jallarix.Activity

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.ixreno.pos.sdk.blereader.BLEReader
import com.jallarix.Activity.TableActivity.OnlineRecordActivity
import com.jallarix.Activity.TableActivity.SelectICChargeRecordActivity
import com.jallarix.Activity.TableActivity.SelectICChargeRecordDetailActivity
import com.jallarix.BaseActivity
import com.jallarix.CnmApplication
import com.jallarix.Contant.WebContant
import com.jallarix.Interface.RequestCallback
import com.jallarix.R
import com.jallarix.adapter.BaseAdapter
import com.jallarix.adapter.NineItemAdapter
import com.jallarix.dialog.ButtomDialogView
import com.jallarix.dialog.DialogDoubleBtn
import com.jallarix.dialog.DialogDoubleBtn2
import com.jallarix.entity.CheckCardEntity
import com.jallarix.entity.FlowMeterInfoEntity
import com.jallarix.entity.GetAppRemoteChargePayEntity
import com.jallarix.entity.RechangeEntity
import com.jallarix.util.AppConfig
import com.jallarix.util.CustomToast
import com.jallarix.util.JNITest
import com.jallarix.util.Send10CardUtil
import com.jallarix.util.Send20CardUtil
import com.jallarix.util.TimeUtil
import com.jallarix.util.Utils
import com.jallarix.util.WindowUiProxy
import com.jallarix.webutil.JsonParserList
import com.jallarix.webutil.OkHttpUtils
import com.jallarix.webutil.UIHelper
import com.jallarix.webutil.XmlParerString
import com.jallarix.webutil.XmlParserOneObject
import com.google.gson.Gson

import java.io.ByteArrayInputStream
import java.io.IOException
import java.text.DecimalFormat
import java.util.ArrayList
import java.util.Date
import java.util.HashMap
import java.util.Timer
import java.util.TimerTask

import javax.xml.parsers.SAXParserFactory

import okhttp3.Call
import kotlin.jvm.internal.Ref

class RechargeActivity : BaseActivity() {
    /**
     * Confirmation text built in rechange from the amount and the actual payment; it is handed to
     * the card writers, and WritrSuccessActivity shows it after a non-card top-up.
     */
    var message = "" //充值//后返回显示内容
    var mAdapter: NineItemAdapter? = null
    var mType = "" //1 ic卡 2 远传 3 缴费
    var mSaleWay = "" //售气方式 1 售金额 2售气量
    var MeterName = ""
    var MeterID = ""
    var mUrl = ""
    var list: MutableList<String> = ArrayList()
    var buttomdialog: ButtomDialogView? = null

    val SDK_PAY_FLAG = 1

    /**
     * Set by the onTextChanged hooks in init when the text after the last point is three or more
     * digits long; the matching afterTextChanged then drops the last character. et_input, et_money
     * and et_volume all share this one flag.
     */
    var deleteLastChar: Boolean = false

    var mPaytype = "03" //支付方式 02 支付宝 03 微信 07 云闪付
    var mLoaDingdialog = WindowUiProxy(this)
    var money = ""
    /**
     * timer drives Task for status polling. timer2 drives Task2 for the conversion delay and is
     * set to null when Task2 fires, so the next edit creates a new one.
     */
    var timer: Timer? = null
    var timer2: Timer? = null
    /**
     * mlunxun counts Task ticks since polling started; mlunxun2 counts Task2 ticks since the last
     * et_money edit.
     */
    var mlunxun = 0
    var mlunxun2 = 0
    var meterNo = ""
    var mDataJson = ""
    var mFileData = ""
    var ICType = ""//IC类型
    var GasPrice = 0.0//气价
    var gasCount = ""
    /**
     * Groups thousands with commas and always prints four decimals. With no required integer
     * digit, values below one come out with a bare leading point, e.g. 0.48 gives ".4800", which
     * is why callers test startsWith(".") and prepend "0".
     */
    var df = DecimalFormat(",###.0000")
    var username=""
    var OtherSystemCharge = ""
    var ChargeType = ""//收费记录类型
    var UserMoney = ""//收费记录的金额
    var ChargeDate = ""//收费记录日期
    var Remarks = ""//收费记录备注
    var chargeId = ""//收费记录收费标识

    /**
     * Last conversion result from caulateGasOrMoney. getdata2, getdata3 and closeBIll replace it
     * with a fresh RechangeEntity before their request; rechange, Alipay, CreateSaleCharge and
     * writesql2 read payMoney, buyGas and buyMoney from it.
     */
    var entity: RechangeEntity = RechangeEntity()

    var islock: Boolean = true

    /**
     * onRestart resumes polling only while this is non-empty; GetStatus and the cancel button in
     * ShowDialog clear it when polling ends.
     */
    var payUrl = ""
    var dialogDoubleBtn: DialogDoubleBtn2? = null
    /**
     * Created with the no-argument Handler constructor while the activity is constructed, so it is
     * bound to the main looper. Task2 runs on timer2's background thread and sends message 0 here,
     * so that getdata2, which reads and writes views, runs on the main thread.
     */
    internal var myhandler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                0 -> {
                    getdata2()
                }
            }
            super.handleMessage(msg)
        }
    }

    val mHandler = RechargeActivityMHandler1(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When the activity is brought to the front from the back stack, polling is started and
        // the instance finishes at once, without setting up any views.
        if ((intent.flags and Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            //应用从后台重启，直接finish
            lunxun()
            finish()
            return
        }

        var aa=CheckCardEntity()


        // dialog serves ordering, polling, conversion and rollback, while dialog2 is used only by
        // writesql2 and Iccharge, so the database-write text has a loading dialog of its own.
        dialog = WindowUiProxy(this)
        dialog!!.createLoadingDialog(this)
        dialog2 = WindowUiProxy(this)
        dialog2!!.createLoadingDialog(this)
        insert = this
        if (intent.getStringExtra("cardJson") != null) {
            cardJson = intent.getStringExtra("cardJson")
        }
        // Each getStringExtra result is assigned to a non-null String property, so a missing extra
        // throws here and control jumps to the catch block. A missing or non-numeric GasPrice
        // fails in the same way.
        try {
            mType = intent.getStringExtra("mType")
            // mType selects the title, the visible section and the order URL: "1" uses
            // CreateAppICBill, "2" uses CreateAppMeterBill and "3" uses CreateSaleChargeForApp.
            if (mType == "1") {
                setContentViewHead2(R.layout.recharge, "IC卡充值")
                findViewById<LinearLayout>(R.id.ll_1).visibility = View.VISIBLE
                mUrl = WebContant.CreateAppICBill
            } else if (mType == "2") {
                setContentViewHead2(R.layout.recharge, "远传充值")
                mUrl = WebContant.CreateAppMeterBill
            } else if (mType == "3") {
                setContentViewHead2(R.layout.recharge, "缴费充值")
                mUrl = WebContant.CreateSaleChargeForApp
                findViewById<LinearLayout>(R.id.ll_3).visibility = View.VISIBLE
            }

            mSaleWay = intent.getStringExtra("SaleWay")
            meterNo = intent.getStringExtra("meterNo")
            MeterName = intent.getStringExtra("MeterName")
            MeterID = intent.getStringExtra("MeterID")
            ICType = intent.getStringExtra("ICType")
            RemainMoney = intent.getStringExtra("RemainMoney")
            GasPrice = intent.getStringExtra("GasPrice").toDouble()


            mAddress = intent.getStringExtra("UserAddr")

            meterNo=intent.getStringExtra("meterNo")
            username=intent.getStringExtra("UserName")

            // Types "2" and "3" reload the meter details from the server, and getdata's callback
            // then calls sendData. Type "1" uses the intent values and builds the view at once.
            if (mType == "3" || mType == "2") {

                getdata()
            } else {
                sendData()
            }
        } catch (e: Exception) {
            if (mType == "") {
                setContentViewHead2(R.layout.recharge, "充值")
            }
            MeterID = intent.getStringExtra(OnlineRecordActivity.CODE)


            getdata()
        }
        // init and setlinstener look up views, so they need the content view set above. The
        // watchers added in init stack with those that sendData adds to the same fields.
        init()
        setlinstener()
    }


    /**
     * Fills the screen from the shared fields, set either from the intent or by getdata, and wires
     * the preset grid and the visibility rules. It can run more than once, because getdata calls
     * it after each reload.
     */
    fun sendData() {
        // The preset list and adapter are built only while the list is empty, so repeated calls
        // add neither a second set of nine amounts nor a second click listener.
        if (list.size == 0) {
            list.add("50")
            list.add("100")
            list.add("200")
            list.add("500")
            list.add("1000")
            list.add("2000")
            list.add("5000")
            list.add("10000")
            list.add("20000")
            // Fee payments always offer amounts, so the adapter gets sale way "1".
            if (mType == "3") {
                mSaleWay = "1"
            }
            mAdapter = NineItemAdapter(this, list, mSaleWay)
            findViewById<RecyclerView>(R.id.recycler_view).layoutManager = GridLayoutManager(this, 3)

            findViewById<RecyclerView>(R.id.recycler_view).adapter = mAdapter
            // A preset click copies the amount into both et_input and et_money. The
            // afterTextChanged hooks from init clear the selection during each setText, and
            // setselectitem(pos) runs after them, so the clicked item stays highlighted.
            mAdapter!!.setOnItemClickListener(object : BaseAdapter.OnItemClickListener {
                override fun onItemClick(view: View, pos: Int) {
                    findViewById<EditText>(R.id.et_input).setText(list!!.get(pos))
                    findViewById<EditText>(R.id.et_money).setText(list!!.get(pos))
                    mAdapter!!.setselectitem(pos)
                    findViewById<EditText>(R.id.et_input)
                            .setSelection(findViewById<EditText>(R.id.et_input).length())
                    findViewById<EditText>(R.id.et_money)
                            .setSelection(findViewById<EditText>(R.id.et_money).length())

                    mAdapter!!.notifyDataSetChanged()
                }
            })
        }
        findViewById<TextView>(R.id.tv_addr).setText("地址：" + mAddress)
        findViewById<TextView>(R.id.tv_username).setText("客户：" + username)
        findViewById<TextView>(R.id.tv_idcard).setText("卡号：" + meterNo)


        if (MeterName != null) {
            findViewById<TextView>(R.id.tv_metername).setText("计量点名称：" + MeterName)
        }
        if (RemainMoney != null) {
            findViewById<TextView>(R.id.tv_remainmoney).setText("余额：" + DeleteRMBZero(RemainMoney) +
                    "元")
        }

        var dd = GasPrice
        // Same leading-zero fix as elsewhere: a price of 0.85 formats as ".8500", becomes
        // "0.8500", and DeleteRMBZero trims it to "0.85".
        if (df.format(GasPrice).startsWith(".")) {
            findViewById<TextView>(R.id.tv_gasprice).setText("气价：" + DeleteRMBZero("0" + df.format(GasPrice))
                    + "元/方")
        } else {
            findViewById<TextView>(R.id.tv_gasprice).setText("气价：" + DeleteRMBZero(df.format(GasPrice))
                    + "元/方")

        }

        findViewById<RelativeLayout>(R.id.bt_rechange).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {

                val rechangelogintent = Intent(this@RechargeActivity, WriteErroActivity::class.java)
                rechangelogintent.putExtra(WriteErroActivity.ERROTEXT, "")
                startActivity(rechangelogintent)
            }
        })
        if (mType != "3") {
            // In volume mode the two inputs mirror emptiness: clearing one clears the other.
            // logick stops the second clear from echoing back. getdata3 also holds logick while it
            // converts, so no mirroring happens during a conversion.
            if (mSaleWay == "2") {
                //售气量
                findViewById<LinearLayout>(R.id.ll_1).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.ll_2).visibility = View.GONE

                findViewById<EditText>(R.id.et_volume).addTextChangedListener(object : TextWatcher {

                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                    }

                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                        if (!logick && s.toString() == "") {
                            logick = true
                            findViewById<EditText>(R.id.et_money).setText("")
                            logick = false
                        }
                    }

                    override fun afterTextChanged(s: Editable?) {
                    }

                })

                findViewById<EditText>(R.id.et_money).addTextChangedListener(object : TextWatcher {
                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                    }

                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                        if (!logick && s.toString() == "") {
                            logick = true
                            findViewById<EditText>(R.id.et_volume).setText("")
                            logick = false
                        }
                    }

                    override fun afterTextChanged(s: Editable?) {
                    }

                })
            } else {
                //售金额
                findViewById<LinearLayout>(R.id.ll_2).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.ll_1).visibility = View.GONE
            }
        } else {
            // The type "3" layout depends on ChargeType. "1" with a UserMoney other than "" or
            // "0.0" shows the existing charge record and the presets. "1" without one, or any
            // value other than "1" and "2", shows ly_chargetype3 and hides the grid. "2" hides all
            // record blocks and shows ll_2.
            if (ChargeType == "1") {
                if (UserMoney.isNotEmpty() && UserMoney != "0.0") {
                    findViewById<LinearLayout>(R.id.ly_chargetype1).visibility = View.VISIBLE
                    findViewById<LinearLayout>(R.id.ly_chargetype2).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.ly_chargetype3).visibility = View.GONE
                    findViewById<RecyclerView>(R.id.recycler_view).visibility = View.VISIBLE

                    findViewById<TextView>(R.id.tv_sale_money).text = UserMoney
                    findViewById<TextView>(R.id.tv_date).text = ChargeDate
                    findViewById<TextView>(R.id.tv_remake).text = Remarks
                } else {
                    findViewById<LinearLayout>(R.id.ly_chargetype1).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.ly_chargetype2).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.ly_chargetype3).visibility = View.VISIBLE
                    findViewById<RecyclerView>(R.id.recycler_view).visibility = View.GONE
                }
            } else if (ChargeType == "2") {
                findViewById<LinearLayout>(R.id.ly_chargetype1).visibility = View.GONE
                findViewById<LinearLayout>(R.id.ly_chargetype3).visibility = View.GONE
                findViewById<LinearLayout>(R.id.ly_chargetype2).visibility = View.GONE
                if (mSaleWay == "2" && mType != "3") {
                    findViewById<LinearLayout>(R.id.ll_1).visibility = View.VISIBLE
                } else {
                    findViewById<LinearLayout>(R.id.ll_2).visibility = View.VISIBLE
                }
            } else {
                findViewById<LinearLayout>(R.id.ly_chargetype1).visibility = View.GONE
                findViewById<LinearLayout>(R.id.ly_chargetype2).visibility = View.GONE
                findViewById<LinearLayout>(R.id.ly_chargetype3).visibility = View.VISIBLE
                findViewById<RecyclerView>(R.id.recycler_view).visibility = View.GONE
            }
        }
        // Emptying either input restores the placeholder on its convert label. MoneyorCount reads
        // these labels, so without the reset an old converted value would be read again.
        findViewById<EditText>(R.id.et_input).addTextChangedListener(object : TextWatcher {

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s.toString() == "") {
                    findViewById<TextView>(R.id.tv_convert).setText("换算气量值")
                }

            }

            override fun afterTextChanged(s: Editable?) {
            }
        })

        findViewById<EditText>(R.id.et_money).addTextChangedListener(object : TextWatcher {

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s.toString() == "") {
                    findViewById<TextView>(R.id.tv_convert2).setText("换算金额值")
                } else {
                    if (s.toString() != "") {
                        s.toString().toDoubleOrNull()
                    }

                }
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })


    }


    /**
     * Wires the history and charge-record links, the pay-type switcher, the recharge button and
     * the local conversion label; onCreate calls it once.
     */
    private fun setlinstener() {
        findViewById<LinearLayout>(R.id.ly_recahngelog).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {

                val rechangelogintent = Intent(this@RechargeActivity, RechangeLogActivity::class.java)
                startActivity(rechangelogintent)
            }
        })
        findViewById<TextView>(R.id.tv_baojia).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {

                val recordDeatilIntent = Intent(this@RechargeActivity, SelectICChargeRecordDetailActivity::class.java)
                recordDeatilIntent.putExtra(SelectICChargeRecordActivity.URL_KEY,
                        WebContant.SelectICChargeDetailListForApp)
                recordDeatilIntent.putExtra(OnlineRecordActivity.CODE, MeterID)
                startActivity(recordDeatilIntent)
            }
        })
        //切换支付方式
        findViewById<RelativeLayout>(R.id.Rl_rechange_type).setOnClickListener(RechargeActivityOnClickListener(this))

        findViewById<Button>(R.id.bt_recharge).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {

                // The button does nothing while a conversion is pending (huansuanboolen), except
                // in amount mode. ChargeType "1" goes straight to rechange; any other value
                // converts first through getdata3, whose reply calls rechange.
                if (!huansuanboolen || mSaleWay == "1") {
                    if (ChargeType == "1") {
                        rechange()

                    } else {

                        getdata3()
                    }
                }




            }
        })

        findViewById<TextView>(R.id.tv_convert).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                MoneyorCount()
                if (money != "") {
                    // Local estimate with no server call: money divided by GasPrice. For example,
                    // 100 / 2.5 shows "40.0000方", and 1.2 / 2.5 = 0.48 formats as ".4800" and is
                    // shown as "0.4800方".
                    var c = money.toDouble() / GasPrice
                    if (df.format(c).startsWith(".")) {
                        findViewById<TextView>(R.id.tv_convert).setText("0" + df.format(c) + "方")
                    } else {
                        findViewById<TextView>(R.id.tv_convert).setText(df.format(c) + "方")
                    }
                } else {
                    Utils.showToast(this@RechargeActivity, "请输入充值金额")
                }
            }
        })
    }

    /**
     * Loads money and gasCount from whichever fields are active. Type "3" takes et_input and falls
     * back to et_sale_money. Volume mode takes the gas from et_money and money from tv_convert2
     * without its unit, so before any conversion money equals the placeholder text that Alipay and
     * CreateSaleCharge test for. Amount mode takes et_input and takes the gas from tv_convert
     * without its unit.
     */
    fun MoneyorCount() {
        if (mType == "3") {
            money = findViewById<EditText>(R.id.et_input).text.toString()
            if (money.isEmpty()) {
                money = findViewById<EditText>(R.id.et_sale_money).text.toString()
            }
        } else if (mSaleWay == "2") {
            gasCount = findViewById<EditText>(R.id.et_money).text.toString()
            money = findViewById<TextView>(R.id.tv_convert2).text.toString().replace("元", "")

        } else {
            money = findViewById<EditText>(R.id.et_input).text.toString()
            gasCount = findViewById<TextView>(R.id.tv_convert).text.toString().replace("方", "")
        }

    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * Resumes status polling on return to the screen while a payUrl is recorded; onPause has
     * already reset mlunxun to 0, so the check passes.
     */
    override fun onRestart() {
        super.onRestart()
        if (payUrl.isNotEmpty() && payUrl != "" && mlunxun == 0) {

            lunxun()
        }
    }

    /**
     * No status request runs while the screen is hidden. Resetting mlunxun lets the check in
     * onRestart pass and restarts the 300-tick budget.
     */
    override fun onPause() {
        super.onPause()
        timer?.cancel()
        closelunxun()
        mlunxun = 0
    }

    /**
     * Cancels any earlier timer, resets the tick count and schedules Task on a new Timer, first
     * after 1000 ms and then every 3000 ms. A cancelled java.util.Timer cannot schedule again, so
     * a new instance is needed.
     */
    fun lunxun() {
        timer?.cancel()
        mlunxun = 0

        dialog?.showingDilog("正在轮询")
        timer = Timer()
        val task = Task()
        timer!!.schedule(task, 1000, 3000)
    }

    /**
     * Task and Task2 call this from their Timer thread, and the dialog has to be dismissed on the
     * main thread, hence runOnUiThread.
     */
    fun closelunxun() {
        runOnUiThread(Runnable {
            if (dialog != null) {
                dialog!!.dismisLoadingDialog()
            }
        })
    }

    /**
     * One polling tick. With lunxun's schedule, tick k runs about 1 + 3k seconds in, so the count
     * reaches 300 at about 901 s, and the timer is cancelled there. lunxunboolen is false while a
     * GetStatus request is outstanding, so after a slow reply later ticks skip the request instead
     * of stacking them; mlunxun still counts every tick.
     */
    inner class Task : TimerTask() {
        override fun run() {
            if (mlunxun == 300) {
                timer!!.cancel()
                mlunxun = 0
                closelunxun()
            }
            if (lunxunboolen) {
                GetStatus()
            }

            println("====" + mlunxun++)
        }
    }

    /**
     * Delay before converting et_money. It fires on the tick after the one that finds mlunxun2 at
     * 0. With no further edits, the 1000 ms tick counts from 0 to 1 and the 1500 ms tick fires. An
     * edit at 1200 ms resets the count, which moves firing to 2000 ms. Every tick raises
     * huansuanboolen, so the recharge button waits for the pending conversion.
     */
    inner class Task2 : TimerTask() {
        override fun run() {
            huansuanboolen = true
            if (mlunxun2 == 1) {
                timer2!!.cancel()
                mlunxun2 = 0
                closelunxun()

                // getdata2 touches views, so it is reached through myhandler. timer2 is then set
                // to null so that the next edit schedules a fresh Timer.
                myhandler.sendEmptyMessage(0)
                timer2 = null
            }
            println("====" + mlunxun2++)
        }
    }

    /**
     * 初始化列表
     */
    fun init() {


        // Restores the saved pay type from mShare and shows its icon and label. "02", "03" and
        // "07" each get their own icon. Any other saved value becomes "03" for type "3" and
        // otherwise stays as saved, with the balance label. With nothing saved, the pay type is
        // "03".
        if (mShare!!.getString(AppConfig.PAYTYPE, "") != "") {
            mPaytype = mShare!!.getString(AppConfig.PAYTYPE, "")
            if (mPaytype == "02") {
                findViewById<ImageView>(R.id.iv_type_recharge).setBackgroundResource(R.drawable.zhifubao)
                findViewById<TextView>(R.id.tv_type_recharge).text = "支付宝"
            } else if (mPaytype == "03") {

                mPaytype = "03"
                findViewById<ImageView>(R.id.iv_type_recharge).setBackgroundResource(R.drawable.weixin)
                findViewById<TextView>(R.id.tv_type_recharge).text = "微信"
            } else if (mPaytype == "07") {

                mPaytype = "07"
                findViewById<ImageView>(R.id.iv_type_recharge).setBackgroundResource(R.drawable.yunshanfu)
                findViewById<TextView>(R.id.tv_type_recharge).text = "云闪付"
            } else if (mType == "3") {

                mPaytype = "03"
                findViewById<ImageView>(R.id.iv_type_recharge).setBackgroundResource(R.drawable.weixin)

                findViewById<TextView>(R.id.tv_type_recharge).text = "微信"
            } else {
                findViewById<ImageView>(R.id.iv_type_recharge).setBackgroundResource(R.drawable.cztrue)

                findViewById<TextView>(R.id.tv_type_recharge).text = "余额"
            }
        } else {
            mPaytype = "03"

            findViewById<ImageView>(R.id.iv_type_recharge).setBackgroundResource(R.drawable.weixin)
            findViewById<TextView>(R.id.tv_type_recharge).text = "微信"
        }

        findViewById<TextView>(R.id.tv_baojia).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tv_baojia).text = "收费记录"
        // Second watcher on et_input, after the one from sendData; it limits decimals and fixes a
        // leading point. Its afterTextChanged calls setText, which runs every watcher again on the
        // corrected text.
        findViewById<EditText>(R.id.et_input).addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                var positions = s.toString()
                if (positions.contains(".")) {
                    // Counts the digits after the last point plus one. "12.34" gives 5 - 2 = 3 and
                    // is kept. "12.345" gives 6 - 2 = 4, which sets deleteLastChar so the trailing
                    // 5 is dropped.
                    val lenght = s!!.length - s!!.toString().lastIndexOf(".")
                    deleteLastChar = lenght >= 4
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun afterTextChanged(edit: Editable?) {
                // Returns before any trimming while sendData has not built the adapter yet, e.g.
                // while type "2" or "3" waits for getdata. Otherwise every edit clears the preset
                // highlight.
                if (mAdapter == null) {
                    return
                }
                mAdapter!!.setselectitem(-1)
                mAdapter!!.notifyDataSetChanged()
                if (edit == null) {
                    return
                }
                if (deleteLastChar) {
                    findViewById<EditText>(R.id.et_input).setText(edit.toString().substring(0, edit.toString().length - 1))
                    findViewById<EditText>(R.id.et_input)
                            .setSelection(findViewById<EditText>(R.id.et_input).text.length)
                }
                // Text typed as ".5" is rewritten to "0.5", with the cursor at the end.
                if (edit.toString().startsWith(".")) {
                    findViewById<EditText>(R.id.et_input).setText("0" + edit.toString())
                    findViewById<EditText>(R.id.et_input).setSelection(findViewById<EditText>(R.id.et_input).text.length)
                }
            }
        })
        findViewById<EditText>(R.id.et_money).addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                var positions = s.toString()
                if (positions.contains(".")) {
                    val lenght = s!!.length - s!!.toString().lastIndexOf(".")
                    deleteLastChar = lenght >= 4
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                if (s == null) {
                    return
                }
                if (mAdapter == null) {
                    return
                }
                mAdapter!!.setselectitem(-1)
                mAdapter!!.notifyDataSetChanged()
                if (deleteLastChar) {
                    findViewById<EditText>(R.id.et_money).setText(s.toString().substring(0, s.toString().length - 1))
                    findViewById<EditText>(R.id.et_money)
                            .setSelection(findViewById<EditText>(R.id.et_money).text.length)
                }
                if (s.toString().startsWith(".")) {
                    findViewById<EditText>(R.id.et_money).setText("0" + s)
                    findViewById<EditText>(R.id.et_money).setSelection(findViewById<EditText>(R.id.et_money).text.length)
                }
                // Debounce for the server conversion. An edit while timer2 exists only resets the
                // tick count; otherwise a new Timer runs Task2 after 1000 ms and then every 500
                // ms. The setText calls from a preset click or from the trimming above also reach
                // this point.
                if (timer2 != null) {
                    mlunxun2 = 0
                } else {
                    timer2 = Timer()
                    val task = Task2()
                    timer2!!.schedule(task, 1000, 500)
                }

            }
        })
        // et_volume gets the same decimal trimming and leading-zero fix, but no adapter reset and
        // no conversion timer.
        findViewById<EditText>(R.id.et_volume).addTextChangedListener(object : TextWatcher {

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                val positions = s.toString()
                if (positions.contains(".")) {
                    val lenght = s!!.length - s!!.toString().lastIndexOf(".")
                    deleteLastChar = lenght >= 4
                }
            }

            override fun afterTextChanged(s: Editable?) {
                if (s == null) {
                    return
                }

                if (deleteLastChar) {
                    findViewById<EditText>(R.id.et_volume).setText(s.toString().substring(0, s.toString().length - 1))
                    findViewById<EditText>(R.id.et_volume).setSelection(findViewById<EditText>(R.id.et_volume).text.length)
                }
                if (s.toString().startsWith(".")) {
                    findViewById<EditText>(R.id.et_volume).setText("0" + s)
                    findViewById<EditText>(R.id.et_volume).setSelection(findViewById<EditText>(R.id.et_volume).text.length)
                }
            }
        })
    }

    var userKeyString = ""

    /**
     * Fetches userKey for mUserId, stores it in userKeyString after passing it through
     * JNITest.getDcDes, then calls Alipay with it. If the key is empty, an error toast is shown
     * instead. userKeyString is cleared first, so a reply without the element cannot reuse an old
     * key. A request failure does nothing.
     */
    private fun SelectUserKey() {
        var map = HashMap<String, String>()
        map.put("userId", mUserId)
        userKeyString = ""
        OkHttpUtils.request(this, WebContant.USER_WSDL, WebContant.selectUserKey, map, object : RequestCallback {
            override fun onTread(result: String) {
                val spf = XmlParerString("userKey", WebContant.selectUserKey + "Result")
                var parser = SAXParserFactory.newInstance().newSAXParser()
                parser.parse(ByteArrayInputStream(result.toByteArray()), spf)
                if (spf.mResultStr != null) {
                    //解密
                    userKeyString = JNITest.getDcDes(spf.mResultStr!!)
                }
            }

            override fun onUiTread(result: String) {
                if (userKeyString.isEmpty()) {
                    Utils.showToast(this@RechargeActivity, "返回错误")
                    return
                }
                Alipay(userKeyString)
            }

            override fun onFailure(call: Call, e: IOException) {
            }

        })
    }

    var mRollBackStr = ""

    var mAddress = ""

    /**
     * 支付
     */
    private fun Alipay(keystring: String) {

        // Places the payment order at mUrl. The amount is entity.payMoney from the last
        // conversion, or paymoney for type "3". The recharge value is buyGas in volume mode and
        // buyMoney otherwise. With userType "3333" and a pay type other than "06", the AuthCode
        // way is used with keystring, which is the scanned code when called from onActivityResult;
        // otherwise the way is Native with an empty code. AlipayCallback handles the reply and is
        // given fresh holders.
        var datetime = TimeUtil.getTime2().format(Date())
        var map = HashMap<String, String>()
        map.put("userId", mUserId)
        map.put("meterId", MeterID)
        gasCount = ""
        map.put("gasCount", gasCount)
        // In volume mode money holds the placeholder text until a conversion has filled
        // tv_convert2, so this blocks an order without an amount unless a charge record supplies
        // UserMoney.
        if (UserMoney.isEmpty() && money == "换算金额值") {
            UIHelper.show(this, "请输入金额!")
            return
        }
        if (mType != "3") {
            map.put("saleMoney", entity.payMoney)
        } else {
            map.put("saleMoney", paymoney)
        }
        map.put("payType", mPaytype)
        map.put("deviceId", CnmApplication.getApplication()!!.getdeviceId()!!)
        map.put("payWay", "Native")
        map.put("authCode", "")

        if (userType == "3333" && mPaytype != "06") {
            map.put("payWay", "AuthCode")
            map.put("authCode", keystring)
        }
        if (mSaleWay == "2") {
            map.put("reChargeValue", entity.buyGas)
        } else {
            map.put("reChargeValue", entity.buyMoney)
        }

        map.put("dataTime", datetime)
        // The MAC input is userId, meterId, saleMoney, payType and deviceId concatenated in that
        // order, signed with datetime and the app user key. Any change to these map values after
        // this point would leave dataMac out of step with them.
        var str = mUserId + MeterID + map.get("saleMoney") + mPaytype +
                map.get("deviceId")

        var mac = JNITest.getMacByAppKey(str, datetime, CnmApplication.getApplication()!!.getuserKey())
        map.put("dataMac", mac)
        // dialog is dismissed before it is shown again with new text, because the same instance
        // serves every step.
        dialog!!.dismisLoadingDialog()
        dialog!!.showingDilog("正在下单")
        OkHttpUtils.request(this, WebContant.WSP_Fee, mUrl, map,
                AlipayCallback(this, Ref.ObjectRef<RechangeEntity>().apply { element = RechangeEntity() },
                        Ref.ObjectRef<String>().apply { element = "" }))
    }

    /**
     * Cleared while a GetStatus request is in flight; Task sends a new request only while it is
     * set.
     */
    var lunxunboolen = true

    /**
     * 获取支付状态
     */
    private fun GetStatus() {
        // Asks GetAppRemoteChargePayResult for the payment state of mBillNo and acts on the code.
        // "1" stops polling and records the sale through writesql2. "-1" and "0" keep polling and
        // show a toast. "99" stops polling. Any other code shows entity.err. Once mlunxun reaches
        // 3 without success, ShowDialog offers to pay or to cancel.
        lunxunboolen = false
        var map = HashMap<String, String>()


        if (mType == "1") {

        } else if (mType == "3") {

        } else if (mType == "2") {

        }
        map.put("userId", mUserId)
        map.put("billNo", mBillNo)

        var datetime = TimeUtil.getTime2()

        map.put("dataTime", datetime)
        // The MAC covers billNo followed by userId.
        var str = this.mBillNo + mUserId

        var mac = JNITest.getMacByAppKey(str, datetime, CnmApplication.getApplication()!!.getuserKey())
        map.put("dataMac", mac)
        // This local entity shadows the field, so the status reply never overwrites the conversion
        // result that writesql2 reads.
        var entity = GetAppRemoteChargePayEntity()
        OkHttpUtils.request(this, WebContant.WSP_Fee, WebContant.GetAppRemoteChargePayResult, map, object : RequestCallback {
            override fun onTread(result_str: String) {
                val spf2 = XmlParserOneObject(GetAppRemoteChargePayEntity::class.java, "GetRemoteChargePayResultForAppResponse")
                val parser2 = SAXParserFactory.newInstance().newSAXParser()
                parser2.parse(ByteArrayInputStream(result_str.toByteArray()), spf2)
                val spf_ = spf2.oneObject
                if (spf_ != null) {
                    entity = spf_ as GetAppRemoteChargePayEntity
                }
            }

            override fun onUiTread(result_str: String) {
                lunxunboolen = true

                var gson = Gson()

                var str = gson.toJson(entity)

                println("============" + mBillNo + "=================" + entity.GetRemoteChargePayResultForAppResult + "===" + str)

                if (entity.GetRemoteChargePayResultForAppResult == null) {
                    UIHelper.Shortshow(this@RechargeActivity, "返回错误")
                    return
                }
                // All three types go through writesql2, which handles the type itself.
                if (entity.GetRemoteChargePayResultForAppResult == "1") {
                    timer!!.cancel()
                    mlunxun = 0
                    closelunxun()

                    dialogDoubleBtn?.destroy()
                    payUrl = ""
                    if (mType == "2") {

                        writesql2()
                    } else if (mType == "3") {

                        writesql2()
                    } else {

                        writesql2()
                    }
                } else if (entity.GetRemoteChargePayResultForAppResult == "-1") {
                    UIHelper.Shortshow(this@RechargeActivity, "正在执行")
                } else if (entity.GetRemoteChargePayResultForAppResult == "0") {
                    UIHelper.Shortshow(this@RechargeActivity, "正在查询")
                } else if (entity.GetRemoteChargePayResultForAppResult == "99") {
                    timer!!.cancel()
                    mlunxun = 0
                    closelunxun()

                    UIHelper.Shortshow(this@RechargeActivity, "交易不存在")
                } else {
                    UIHelper.Shortshow(this@RechargeActivity, entity.err)

                }
                // Each unsuccessful reply from this point on rebuilds the dialog; ShowDialog
                // destroys the previous one first, so only one dialog is shown.
                if (mlunxun >= 3 && entity.GetRemoteChargePayResultForAppResult != "1") {
                    ShowDialog()
                }

            }

            // A transport failure ends polling completely and clears payUrl, so onRestart does not
            // resume it.
            override fun onFailure(call: Call, e: IOException) {
                lunxunboolen = true
                closelunxun()
                timer!!.cancel()
                mlunxun = 0
                closelunxun()
                dialogDoubleBtn?.destroy()
                payUrl = ""
            }

        })
    }

    /**
     * Both dialogs are created in onCreate. Most code dereferences them with !!, so they must
     * exist before any request or callback runs.
     */
    public var dialog: WindowUiProxy? = null
    public var dialog2: WindowUiProxy? = null

    /**
     * Keeps Iccharge from running twice at once. It is cleared when the rollback request finishes
     * or fails, or right away on paths that make no server call.
     */
    var isBack = false

    /**
     * 写卡失败时回滚
     */
    fun Iccharge(mBackstr: String, erro: String) {
        // Handles a sale that could not be completed after the database write. An empty rollback
        // string only opens WriteErroActivity with erro. Type "1" sends the string to
        // iCRechargeRollBack and opens the error screen only when the reply is a positive number.
        // Other types open the error screen without a rollback.
        Log.d("zzzc", "")
        if (isBack) {
            return
        }
        isBack = true
        if (mBackstr == "") {
            if (dialog2 != null) {
                dialog2!!.dismisLoadingDialog()
            }
            if (dialog != null) {
                dialog!!.dismisLoadingDialog()
            }
            var errointent = Intent(this@RechargeActivity, WriteErroActivity::class.java)
            errointent.putExtra(WriteErroActivity.ERROTEXT, erro)
            startActivity(errointent)
            isBack = false
            return
        }
        if (mType == "1") {
            dialog!!.showingDilog("写卡失败,正在回滚!")
            var map = HashMap<String, String>()
            map.put("rollBackSql", mBackstr)
            map.put("userId", mUserId)
            map.put("billNo", mBillNo)
            var datetime = TimeUtil.getTime2()
            map.put("dataTime", datetime)
            var str = map.get("rollBackSql") + mUserId
            // Only the first 4000 characters are signed. A 5000-character rollback string plus
            // userId gives a MAC over characters 0 to 3999, while the full string is still sent in
            // rollBackSql.
            if (str.length > 4000) {
                str = str.substring(0, 4000)
            }
            var mac = JNITest.getMacByAppKey(str, datetime, CnmApplication.getApplication()!!.getuserKey())
            map.put("dataMac", mac)
            var result = ""
            OkHttpUtils.request(this, WebContant.WSP_Fee, WebContant.iCRechargeRollBack, map, object : RequestCallback {
                override fun onTread(result_str: String) {
                    val spf = XmlParerString(WebContant.iCRechargeRollBack + "Result", WebContant.iCRechargeRollBack + "Response")
                    val parser = SAXParserFactory.newInstance().newSAXParser()
                    parser.parse(ByteArrayInputStream(result_str.toByteArray()), spf)
                    if (spf.mResultStr != null) {
                        result = spf.mResultStr!!
                    }
                }

                override fun onUiTread(result_str: String) {
                    mRollBackStr = ""
                    isBack = false
                    if (result != "" && result.toInt() > 0) {
                        UIHelper.show(this@RechargeActivity, "回滚成功!")
                        var errointent = Intent(this@RechargeActivity, WriteErroActivity::class.java)
                        errointent.putExtra(WriteErroActivity.ERROTEXT, erro)
                        startActivity(errointent)
                    }
                    dialog!!.dismisLoadingDialog()
                }

                override fun onFailure(call: Call, e: IOException) {
                    dialog!!.dismisLoadingDialog()
                    isBack = false
                }

            })
            return
        }
        var errointent = Intent(this@RechargeActivity, WriteErroActivity::class.java)
        errointent.putExtra(WriteErroActivity.ERROTEXT, erro)
        startActivity(errointent)
        isBack = false
    }

    /**
     * 判断手机是否安装微信客户端
     * @param context
     * @return true安装/false没有安装
     */

    fun isWeixinAvilible(context: Context): Boolean {
        // Scans every installed package for the exact name in the literal below and returns true
        // on the first match; a null list or no match returns false.
        val packageManager = context.getPackageManager()// 获取packagemanager
        val pinfo = packageManager.getInstalledPackages(0)// 获取所有已安装程序的包信息
        if (pinfo != null) {
            for (i in pinfo.indices) {
                if (pinfo[i].packageName
                                .equals("com.tencent.mm")) {
                    return true
                }
            }
        }
        return false
    }

    var mBillNo = ""



    /**
     * Same order request as Alipay, used for type "3" fee payments, except that saleMoney always
     * comes from entity.payMoney and CreateSaleChargeCallback handles the reply. Depending on the
     * caller, keystring is the scanned code, userKeyString or empty.
     */
    private fun CreateSaleCharge(keystring: String) {

        var datetime = TimeUtil.getTime2().format(Date())
        var map = HashMap<String, String>()
        map.put("userId", mUserId)
        map.put("meterId", MeterID)
        gasCount = ""
        map.put("gasCount", gasCount)
        if (UserMoney.isEmpty() && money == "换算金额值") {
            UIHelper.show(this, "请输入金额!")
            return
        }
        map.put("saleMoney", entity.payMoney)
        if(money.isEmpty()&&UserMoney.isNotEmpty()){
            map.put("saleMoney", entity.payMoney)
        }
        map.put("payType", mPaytype)
        map.put("deviceId", CnmApplication.getApplication()!!.getdeviceId()!!)
        map.put("payWay", "Native")
        map.put("authCode", "")

        if (userType == "3333" && mPaytype != "06") {
            map.put("payWay", "AuthCode")
            map.put("authCode", keystring)
        }
        if (mSaleWay == "2") {
            map.put("reChargeValue", entity.buyGas)
        } else {
            map.put("reChargeValue", entity.buyMoney)
        }

        map.put("dataTime", datetime)
        var str = mUserId + MeterID + map.get("saleMoney") + mPaytype +
                map.get("deviceId")

        var mac = JNITest.getMacByAppKey(str, datetime, CnmApplication.getApplication()!!.getuserKey())
        map.put("dataMac", mac)
        dialog!!.dismisLoadingDialog()
        dialog!!.showingDilog("正在下单")
        OkHttpUtils.request(this, WebContant.WSP_Fee, mUrl, map,
                CreateSaleChargeCallback(this, Ref.ObjectRef<RechangeEntity>().apply { element = RechangeEntity() },
                        Ref.ObjectRef<String>().apply { element = "" }))
    }

    /**
     * Card data from the starting intent, sent unchanged by writesql2.
     */
    var cardJson = ""
    /**
     * Request code for the SecondActivity started in rechange; onActivityResult acts only on this
     * code with non-null data.
     */
    val REQUEST_CODE = 111
    /**
     * 保存数据至数据库
     */
    fun writesql2() {
        // Records the paid sale through RemoteHallPrRechargeForApp, then finishes according to the
        // type: type "1" writes the IC card, and the other types reload meter data and open
        // WritrSuccessActivity. The reply carries both a result code and a rollBackStr, which is
        // kept in mRollBackStr for Iccharge in case the sale cannot be completed.
        dialog2!!.showingDilog("正在写数据库(请勿离开当前页)")
        var result = ""
        var datetime = TimeUtil.getTime2()
        var map = HashMap<String, String>()
        map.put("meterID", MeterID)
        map.put("billNo", mBillNo)
        map.put("saleMoney", entity.payMoney)
        map.put("appKey", CnmApplication.getApplication()!!.getuserKey().toString())
        map.put("dataTime", datetime)
        map.put("payType", mPaytype)
        map.put("operatorID", mUserId)
        map.put("userId", mUserId)
        map.put("cardJson", cardJson)
        map.put("deviceID", CnmApplication.getApplication()!!.getdeviceId()!!)
        map.put("modelType", "4000")
        // opType by type: "2" sends "0" with chargeId; "3" sends ChargeType and passes chargeId
        // only when ChargeType is "1"; "1" sends "3".
        if (mType == "2") {
            //远传类型为0
            map.put("opType", "0")
            map.put("chargeId", chargeId)
        } else if (mType == "3") {
            if (ChargeType != null) {
                map.put("opType", ChargeType)
                if (ChargeType == "1") {
                    map.put("chargeId", chargeId)
                } else {
                    map.put("chargeId", "")
                }
            } else {
                map.put("opType", "")
            }

        } else if (mType == "1") {
            map.put("opType", "3")
        }
        if (mSaleWay == "2") {
            //按照气量
            map.put("reChargeValue", entity.buyGas)
        } else {
            map.put("reChargeValue", entity.buyMoney)
        }
        // The MAC input ends with the same literal that is sent as modelType.
        var str = mUserId + mBillNo + MeterID + map.get("saleMoney") + mPaytype +
                map.get("deviceID") + "4000"
        var mac = JNITest.getMacByAppKey(str, datetime, CnmApplication.getApplication()!!.getuserKey())
        map.put("dataMac", mac)
        OkHttpUtils.request(this, WebContant.WSP_Fee, WebContant.RemoteHallPrRechargeForApp, map, object : RequestCallback {
            override fun onTread(result_str: String) {
                val spf = XmlParerString("RemoteHallPrRechargeForAppResult", "RemoteHallPrRechargeForAppResponse")
                val parser = SAXParserFactory.newInstance().newSAXParser()
                parser.parse(ByteArrayInputStream(result_str.toByteArray()), spf)
                if (spf.mResultStr != null) {
                    result = spf.mResultStr!!
                }
                // The same body is parsed a second time, with a parser given the rollBackStr
                // element name instead of the result element.
                val spf2 = XmlParerString("rollBackStr", "RemoteHallPrRechargeForAppResponse")
                val parser2 = SAXParserFactory.newInstance().newSAXParser()
                parser2.parse(ByteArrayInputStream(result_str.toByteArray()), spf2)
                if (spf2.mResultStr != null) {
                    mRollBackStr = spf2.mResultStr!!
                }
            }

            override fun onUiTread(result_str: String) {
                // An empty result means the reply had no result element. It is treated as a
                // failure and rolled back.
                if (result == "") {
                    UIHelper.Shortshow(this@RechargeActivity, "返回为空")
                    showtext("支付失败")
                    Iccharge(mRollBackStr, result)
                    return
                }
                if (result == "0") {
                    if (mType == "1") {
                        dialog!!.showingDilog("正在读卡(请勿离开当前页)")

                        var cardtype = BLEReader.getInstance().ICC_GetCardType()

                        // The writer is chosen from ICType and the card type the reader reports.
                        // CNMCPU10 or CNMCPU20 with type 5 use Send10CardUtil.SendCard. CNMIC10
                        // with type 1 uses SendCard442. CNMCPU31 or CNMCPU30 with type 5 use
                        // Send20CardUtil. Any other pairing rolls back. Each writer receives
                        // mRollBackStr and message from this sale.
                        if (ICType != "" && (ICType == "CNMCPU10" || ICType == "CNMCPU20") && cardtype == 5) {
                            //发10类卡
                            Send10CardUtil().SendCard(this@RechargeActivity, MeterID, money, gasCount, mBillNo,
                                    userKeyString, mRollBackStr, message)
                        } else if (ICType != "" && ICType == "CNMIC10" && cardtype == 1) {
                            Send10CardUtil().SendCard442(this@RechargeActivity, MeterID, money, gasCount, mBillNo,
                                    userKeyString, mRollBackStr, message)
                        } else if (ICType != "" && (ICType == "CNMCPU31" || ICType == "CNMCPU30") && cardtype == 5) {
                            //发20类卡
                            Send20CardUtil().SendCard(this@RechargeActivity, MeterID, money, gasCount, mBillNo,
                                    userKeyString, mRollBackStr, message)
                        } else {
                            Utils.showToast(this@RechargeActivity, "卡表不对应")
                            Iccharge(mRollBackStr, "卡表不对应")
                        }
                        dialog!!.dismisLoadingDialog()

                    } else {
                        // Non-card types reload the meter details, then open the success screen
                        // with message.
                        getdata()
                        var intent = Intent(this@RechargeActivity, WritrSuccessActivity::class.java)
                        intent.putExtra("cardtype", "")
                        intent.putExtra("money", message)
                        startActivity(intent)

                    }
                } else {
                    showtext("支付失败")


                    // For type "3" with userType "3333", a failed write skips the rollback and
                    // opens the error screen with the returned code; all other cases roll back.
                    if (mType == "3" && userType == "3333") {
                        var errointent = Intent(this@RechargeActivity, WriteErroActivity::class.java)
                        errointent.putExtra(WriteErroActivity.ERROTEXT, "写数据库返回" + result)
                        startActivity(errointent)
                    } else {

                        Iccharge(mRollBackStr, result)
                    }


                }
                dialog2!!.dismisLoadingDialog()
            }

            // A failed request counts as a timeout and triggers Iccharge with whatever
            // mRollBackStr holds; if that is empty, only the error screen opens.
            override fun onFailure(call: Call, e: IOException) {
                UIHelper.Shortshow(this@RechargeActivity, "返回为空")
                Iccharge(mRollBackStr, "写数据库超时")
            }

        })
    }

    /**
     * Handles the scanner result. result_type 1 carries the scanned code, which becomes keystring
     * for Alipay, or for CreateSaleCharge on type "3". result_type 2 shows a parse-failure toast.
     * Other values do nothing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        //处理扫描结果

        if (requestCode == REQUEST_CODE && null != data) {
            val bundle = data.extras ?: return
            if (bundle.getInt("result_type") == 1) {
                val result = bundle.getString("result_string")
                if (mType != "3") {

                    Alipay(result!!)
                } else {

                    CreateSaleCharge(result!!)
                }

            } else if (bundle.getInt("result_type") == 2) {
                CustomToast.showToast(this@RechargeActivity, "解析二维码失败")
            }
        }
    }

    /**
     * Raised by Task2 while a conversion is pending and cleared by getdata2's reply or failure;
     * the recharge button checks it.
     */
    var huansuanboolen = false

    /**
     * 换算数据
     */
    fun getdata2() {


        // Converts the current input through caulateGasOrMoney after Task2's delay. It sends
        // gasCount in volume mode or money otherwise, with the other value empty. The type is
        // mType, or for type "3" it is "4" when ChargeType is "1" and "3" otherwise. The reply
        // updates the convert labels, rewrites buyGas and buyMoney in the four-decimal format and
        // copies payMoney to paymoney.
        MoneyorCount()

        // insert is null after onDestroy, so a call that arrives late skips the loading dialog.
        var instances = insert
        if (instances != null) {
            //有值
            dialog!!.showingDilog("换算中...")
        }

        var map = HashMap<String, String>()
        map.put("userId", mUserId)
        map.put("meterId ", MeterID)
        var datetime = TimeUtil.getTime2()
        map.put("dataTime", datetime)
        map.put("buyMoney", "")
        map.put("buyGas", "")
        if (mSaleWay == "2") {
            map.put("buyGas", gasCount)
        } else {
            map.put("buyMoney", money)
        }
        if (mType != "3") {
            map.put("type", mType)
        } else {
            if (ChargeType == "1") {
                map.put("type", "4")
            } else {
                map.put("type", "3")
            }
        }
        // MAC over userId, meterId, buyMoney and buyGas; at least one of the last two is empty.
        var str = mUserId + MeterID + map.get("buyMoney") + map.get("buyGas")
        var mac = JNITest.getMacByAppKey(str, datetime, CnmApplication.getApplication()!!.getuserKey())
        map.put("dataMac", mac)
        entity = RechangeEntity()
        OkHttpUtils.request(this, WebContant.WSP_Fee, WebContant.caulateGasOrMoney, map, object : RequestCallback {
            override fun onTread(result_str: String) {
                val spf = XmlParserOneObject(RechangeEntity::class.java, WebContant.caulateGasOrMoney + "Result")
                val parser = SAXParserFactory.newInstance().newSAXParser()
                parser.parse(ByteArrayInputStream(result_str.toByteArray()), spf)
                val spf_ = spf.oneObject
                if (spf_ != null) {
                    entity = spf_ as RechangeEntity
                }
            }

            override fun onUiTread(result_str: String) {
                huansuanboolen = false
                dialog!!.dismisLoadingDialog()

                // buyGas and buyMoney are stored back in the four-decimal format with the leading
                // zero restored, e.g. "12.5" becomes "12.5000" and "0.5" becomes "0.5000". Alipay,
                // CreateSaleCharge and writesql2 then send these values as reChargeValue.
                if (entity.buyGas != "") {

                    findViewById<TextView>(R.id.tv_convert).text = df.format(entity.buyGas.toDouble()).toString()
                    if (df.format(entity.buyGas.toDouble()).startsWith(".")) {
                        findViewById<TextView>(R.id.tv_convert2).text = "0" + df.format(entity.buyGas.toDouble()) + "元"

                        entity.buyGas = "0" + df.format(entity.buyGas.toDouble())
                    } else {
                        findViewById<TextView>(R.id.tv_convert2).text = df.format(entity.buyGas.toDouble()) + "元"

                        entity.buyGas = df.format(entity.buyGas.toDouble())
                    }
                }
                if (entity.buyMoney != "") {
                    if (df.format(entity.buyMoney.toDouble()).startsWith(".")) {
                        findViewById<TextView>(R.id.tv_convert2).text = "0" + df.format(entity.buyMoney.toDouble()) + "元"
                        entity.buyMoney = "0" + df.format(entity.buyMoney.toDouble())
                    } else {
                        findViewById<TextView>(R.id.tv_convert2).text = df.format(entity.buyMoney.toDouble()) + "元"
                        entity.buyMoney = df.format(entity.buyMoney.toDouble())
                    }
                }
                if (entity.payMoney != "") {
                    paymoney = entity.payMoney
                }
            }

            override fun onFailure(call: Call, e: IOException) {
                huansuanboolen = false
                dialog!!.dismisLoadingDialog()
            }

        })
    }

    /**
     * 换算数据
     */
    var logick = false
    /**
     * Converts on demand for the recharge button with the same request as getdata2, and calls
     * rechange from the reply. logick keeps a second tap from starting another request until the
     * reply or failure clears it. Commas are stripped before parsing. buyGas and buyMoney are
     * stored without commas and shown in the labels, while payMoney is also reformatted.
     */
    fun getdata3() {

        if (logick) {
            return
        }
        logick = true
        MoneyorCount()
        dialog!!.showingDilog("换算中...")

        var map = HashMap<String, String>()
        map.put("userId", mUserId)
        map.put("meterId ", MeterID)
        var datetime = TimeUtil.getTime2()
        map.put("dataTime", datetime)
        map.put("buyMoney", "")
        map.put("buyGas", "")
        if (mSaleWay == "2") {
            map.put("buyGas", gasCount)
        } else {
            map.put("buyMoney", money)
        }
        if (mType != "3") {
            map.put("type", mType)
        } else {
            if (ChargeType == "1") {
                map.put("type", "4")
            } else {
                map.put("type", "3")
            }
        }
        var str = mUserId + MeterID + map.get("buyMoney") + map.get("buyGas")
        var mac = JNITest.getMacByAppKey(str, datetime, CnmApplication.getApplication()!!.getuserKey())
        map.put("dataMac", mac)
        entity = RechangeEntity()
        OkHttpUtils.request(this, WebContant.WSP_Fee, WebContant.caulateGasOrMoney, map, object : RequestCallback {
            override fun onTread(result_str: String) {
                val spf = XmlParserOneObject(RechangeEntity::class.java, WebContant.caulateGasOrMoney + "Result")
                val parser = SAXParserFactory.newInstance().newSAXParser()
                parser.parse(ByteArrayInputStream(result_str.toByteArray()), spf)
                val spf_ = spf.oneObject
                if (spf_ != null) {
                    entity = spf_ as RechangeEntity
                }
            }

            override fun onUiTread(result_str: String) {
                logick = false
                dialog!!.dismisLoadingDialog()


                if (entity.buyGas != "") {
                    entity.buyGas = entity.buyGas.replace(",", "")
                    if (df.format(entity.buyGas.toDouble()).startsWith(".")) {
                        findViewById<TextView>(R.id.tv_convert).text = "0" + df.format(entity.buyGas.toDouble()).toString()
                    } else {
                        findViewById<TextView>(R.id.tv_convert).text = df.format(entity.buyGas.toDouble()).toString()
                    }
                }
                if (entity.buyMoney != "") {
                    entity.buyMoney = entity.buyMoney.replace(",", "")
                    if (df.format(entity.buyMoney.toDouble()).startsWith(".")) {
                        findViewById<TextView>(R.id.tv_convert2).text = "0" + df.format(entity.buyMoney.toDouble()) + "元"
                    } else {
                        findViewById<TextView>(R.id.tv_convert2).text = df.format(entity.buyMoney.toDouble()) + "元"
                    }
                }
                // payMoney is normalised to four decimals with a leading zero, e.g. "0.5" formats
                // as ".5000" and is stored as "0.5000".
                if (entity.payMoney != "") {
                    entity.payMoney = entity.payMoney.replace(",", "")
                    if (df.format(entity.payMoney.toDouble()).startsWith(".")) {
                        entity.payMoney = "0" + df.format(entity.payMoney.toDouble())
                    } else {
                        entity.payMoney = df.format(entity.payMoney.toDouble())
                    }
                }
                // rechange runs only after a successful reply, so it sees this conversion's
                // entity.
                rechange()
            }

            override fun onFailure(call: Call, e: IOException) {
                dialog!!.dismisLoadingDialog()
                logick = false
            }

        })
    }

    /**
     * Remaining balance text, set from the intent or by getdata. sendData shows it through
     * DeleteRMBZero, and rechange strips its commas.
     */
    var RemainMoney = ""
    /**
     * Loads meter details with selectRemainMoneyByMeterId, copies the first record into the shared
     * fields, then calls sendData to refresh the screen. An empty list leaves the fields and the
     * view unchanged, and a failure only closes the dialog.
     */
    fun getdata() {
        dialog!!.showingDilog("加载中")
        var result = ""
        var map = HashMap<String, String>()
        map.put("userId", mUserId)
        map.put("meterId ", MeterID)
        var datetime = TimeUtil.getTime2()
        map.put("dataTime", datetime)
        var str = MeterID + mUserId
        var mac = JNITest.getMacByAppKey(str, datetime, CnmApplication.getApplication()!!.getuserKey())
        map.put("dataMac", mac)
        var entity: List<FlowMeterInfoEntity> = ArrayList<FlowMeterInfoEntity>()
        OkHttpUtils.request(this, WebContant.METER_WSDL, WebContant.selectRemainMoneyByMeterId, map, object : RequestCallback {
            override fun onTread(result_str: String) {
                // The JSON is cut from between the last <jsonList> and the first </jsonList>; a
                // reply without the opening tag leaves entity as an empty list.
                if (result_str.contains("<jsonList>")) {
                    result = result_str.substring(result_str.lastIndexOf("<jsonList>") + "<jsonList>".length, result_str.indexOf("</jsonList>"))
                    entity = JsonParserList().FlowMeterinfo(result)

                }
            }

            override fun onUiTread(result_str: String) {
                dialog!!.dismisLoadingDialog()


                if (entity.size != 0) {
                    MeterName = entity.get(0).MeterName
                    mSaleWay = entity.get(0).SaleWay
                    ICType = entity.get(0).ICType
                    // Balance formats: null or empty gives "0.00"; a value below one gets its
                    // leading zero back. Negative values skip df and go through DeleteRMBZero,
                    // e.g. "-3.5" becomes "-3.50".
                    if (entity.get(0).RemainMoney != null && entity.get(0).RemainMoney != "") {
                        if (df.format(entity.get(0).RemainMoney.toDouble()).startsWith(".")) {
                            RemainMoney = "0" + df.format(entity.get(0).RemainMoney.toDouble()).toString()
                        } else {
                            if (!entity.get(0).RemainMoney.startsWith("-")) {
                                RemainMoney = df.format(entity.get(0).RemainMoney.toDouble()).toString()
                            } else {
                                RemainMoney = DeleteRMBZero(entity.get(0).RemainMoney)
                            }
                        }
                    } else {
                        RemainMoney = "0.00"
                    }
                    meterNo = entity.get(0).MeterNo

                    // The price goes through df and back to a Double, which rounds it to four
                    // decimals, e.g. 2.34567 becomes 2.3457.
                    if (entity.get(0).GasPrice.isNotEmpty()) {
                        if (df.format(entity.get(0).GasPrice.toDouble()).startsWith(".")) {
                            GasPrice = 0 + df.format(entity.get(0).GasPrice.toDouble()).toDouble()
                        } else {
                            GasPrice = df.format(entity.get(0).GasPrice.toDouble()).toDouble()
                        }
                    }
                    mAddress = entity.get(0).UserAddr
                    username = entity.get(0).UserName
                    OtherSystemCharge = entity.get(0).OtherSystemCharge
                    ChargeType = entity.get(0).ChargeType
                    UserMoney = entity.get(0).UserMoney
                    ChargeDate = entity.get(0).ChargeDate
                    Remarks = entity.get(0).Remarks
                    // With OtherSystemCharge "2", createfalsedialog is shown, and rechange later
                    // refuses type "3" sales for this value.
                    if (entity.get(0).OtherSystemCharge == "2") {
                        createfalsedialog()
                    }
                    chargeId = entity.get(0).chargeId

                    sendData()


                }

            }

            override fun onFailure(call: Call, e: IOException) {
                dialog!!.dismisLoadingDialog()
            }

        })

    }

    /**
     * Copy of payMoney from the last getdata2 reply; Alipay sends it instead of entity.payMoney
     * for type "3".
     */
    var paymoney = ""

    /**
     * 充值
     */
    fun rechange() {

        // Checks the amount, builds the confirmation message and starts payment; if money or
        // entity.payMoney is empty, it reports no arrears. With userType "3333": type "3" without
        // a charge record is refused; pay types other than "06" and "07" get a code from
        // SecondActivity, after a confirmation unless the type is "3"; "06" and "07" confirm, then
        // call CreateSaleCharge. For other users, type "3" orders at once through
        // CreateSaleCharge, and other types confirm, then call Alipay.
        MoneyorCount()
        //全部去除单位
        money = money.replace("/方", "")
        money = money.replace("/元", "")
        money = money.replace("/", "")

        if (mType == "3" && OtherSystemCharge == "2") {
            Utils.showToast(this@RechargeActivity, "当前不允许售气")
            return
        }

        if (ChargeType == "2" && money.isEmpty()) {
            Utils.showToast(this@RechargeActivity, "请输入充值金额")
            return
        }
        if (money != "" && entity.payMoney != "") {
            if (mSaleWay == "2") {

                if (gasCount.isEmpty()) {
                    Utils.showToast(this@RechargeActivity, "请输入金额")
                    return
                }
                // Worked example in amount mode: money "100" gives DeleteRMBZero("100.0000") =
                // "100.00", and payMoney "98.5" gives "98.50", so the message reads
                // 100.00元,实际支付98.50元.
                message = DeleteRMBZero(df.format(gasCount.toDouble())) + "方，实际支付" +
                        DeleteRMBZero(entity.payMoney) + "元"
            } else {
                if (money.isEmpty()) {
                    Utils.showToast(this@RechargeActivity, "请输入气量")
                    return
                } else {
                    message = DeleteRMBZero(df.format(money.toDouble())) + "元,实际支付" +
                            DeleteRMBZero(entity.payMoney) + "元"

                }
            }


            //去除，
            money = money.replace(",", "")
            gasCount = gasCount.replace(",", "")
            RemainMoney = RemainMoney.replace(",", "")
            if (userType == "3333") {
                if (mType == "3" && (ChargeType.isEmpty() || (UserMoney == "" && ChargeType != "2"))) {
                    Utils.showToast(this@RechargeActivity, "当前无欠款")
                } else if (mPaytype != "06" && mPaytype != "07") {
                    if (mType == "3") {
                        startActivityForResult(Intent(this@RechargeActivity, SecondActivity::class.java),
                                REQUEST_CODE)
                    } else {
                        var btn = DialogDoubleBtn(this@RechargeActivity,
                                object : DialogDoubleBtn.DialogClickLisetener {
                                    override fun DialogClick(obj: Any?) {
                                        startActivityForResult(Intent(this@RechargeActivity, SecondActivity::class.java),
                                                REQUEST_CODE)
                                    }
                                }, "购买" + message
                        )
                        btn.setdialog_cancel("我再想想")
                        btn.show(this@RechargeActivity)
                    }
                } else {
                    var btn = DialogDoubleBtn(this@RechargeActivity,
                            object : DialogDoubleBtn.DialogClickLisetener {
                                override fun DialogClick(obj: Any?) {
                                    CreateSaleCharge(userKeyString)
                                }
                            }, "购买" + message
                    )
                    btn.setdialog_cancel("我再想想")
                    btn.show(this@RechargeActivity)
                }

            } else {
                if (mType == "3") {
                    CreateSaleCharge("")
                } else {
                    var btn = DialogDoubleBtn(this@RechargeActivity,
                            object : DialogDoubleBtn.DialogClickLisetener {
                                override fun DialogClick(obj: Any?) {
                                    if (mPaytype == "06") {
                                        Alipay(userKeyString)
                                    } else {
                                        Alipay(userKeyString)
                                    }
                                }
                            }, "购买" + message
                    )
                    btn.setdialog_cancel("我再想想")
                    btn.show(this@RechargeActivity)
                }

            }

        } else {
            Utils.showToast(this@RechargeActivity, "当前无欠款")
        }

    }

    /**
     * Destroys both loading dialogs and clears insert, so the companion no longer points at a
     * destroyed instance.
     */
    override fun onDestroy() {
        super.onDestroy()
        dialog?.destroy()
        dialog2?.destroy()
        insert = null
    }

    /**
     * 用等同数值替换.0
     */
    fun DeleteRMBZero(rmb: String): String {
        // Normalises a numeric string to at least two decimals by dropping trailing zeros and
        // padding back. "" gives "0" and "12" gives "12.00". "12.5000" loses three zeros and gets
        // one back as "12.50". "12.0000" strips to "12." and becomes "12.00". "1.2345" is
        // unchanged. Commas and signs pass through as they are.
        if (rmb == "") {
            return "0"
        }
        if (!rmb.contains(".")) {
            return rmb + ".00"
        }
        var returnStr = rmb
        // Each pass removes one trailing zero, and the loop stops at the first other character.
        // The string contains a point, which is not a zero, so the loop stops there at the latest.
        for (i in 0 until rmb.length) {
            if (returnStr.substring(returnStr.length - 1) == "0") {
                returnStr = returnStr.substring(0, returnStr.length - 1)
            } else {
                if (returnStr.substring(returnStr.length - 1, returnStr.length) == ".") {
                    returnStr = returnStr + "00"
                } else {
                    //截取倒数第二个值
                    if (returnStr.substring(returnStr.length - 2, returnStr.length - 1) == ".") {
                        returnStr = returnStr + "0"
                    }
                }
                break
            }
        }
        if (returnStr.length != 0) {
            if (returnStr.substring(returnStr.length - 1, returnStr.length) == ".") {

                returnStr = returnStr + "00"
            }
        }

        return returnStr
    }


    /**
     * Replaces any open status dialog with a new DialogDoubleBtn2. RechargeActivityShowDialog1
     * handles its confirm button. Its cancel button stops polling, clears payUrl and cancels the
     * bill.
     */
    fun ShowDialog() {
        if (dialogDoubleBtn != null) {
            dialogDoubleBtn!!.destroy()
        }
        dialogDoubleBtn = DialogDoubleBtn2(this, RechargeActivityShowDialog1(this),
                object : DialogDoubleBtn2.DialogClickLisetener2 {
                    override fun DialogClick2(obj: Any?) {
                        if (timer != null) {
                            timer!!.cancel()
                        }
                        closelunxun()
                        mlunxun = 0
                        payUrl = ""
                        closeBIll()
                    }
                },
                "确认订单状态!"
        )
        dialogDoubleBtn!!.setConfirm("去支付")
        dialogDoubleBtn!!.setdialog_cancel("取消订单")
        dialogDoubleBtn!!.show(this)
    }


    /**
     * 关闭账单
     */
    fun closeBIll() {
        // Cancels mBillNo through cancelPayByBIllNo and shows a toast when the result is "0";
        // other results and failures only close the loading dialog. It also replaces entity with a
        // fresh RechangeEntity and clears logick.
        dialog!!.showingDilog("正在关闭订单...")
        var map = HashMap<String, String>()
        var result = ""
        map.put("userId", mUserId)
        map.put("billNo", mBillNo)

        var datetime = TimeUtil.getTime2()
        map.put("dataTime", datetime)
        var str = mUserId + mBillNo


        var mac = JNITest.getMacByAppKey(str, datetime, CnmApplication.getApplication()!!.getuserKey())
        map.put("dataMac", mac)
        entity = RechangeEntity()
        OkHttpUtils.request(this, WebContant.WSP_Fee, WebContant.cancelPayByBIllNo, map, object : RequestCallback {
            override fun onTread(result_str: String) {
                val spf = XmlParerString(WebContant.cancelPayByBIllNo + "Result", WebContant.cancelPayByBIllNo + "Response")
                val parser = SAXParserFactory.newInstance().newSAXParser()
                parser.parse(ByteArrayInputStream(result_str.toByteArray()), spf)
                if (spf.mResultStr != null) {
                    result = spf.mResultStr!!
                }
            }

            override fun onUiTread(result_str: String) {
                logick = false
                dialog!!.dismisLoadingDialog()

                if (result == "0") {

                    UIHelper.show(this@RechargeActivity, "取消订单成功")
                }
            }

            override fun onFailure(call: Call, e: IOException) {
                dialog!!.dismisLoadingDialog()
            }

        })
    }

    fun showtext(str: String) {
    }

    companion object {
        /**
         * Set to this in onCreate and cleared in onDestroy; getdata2 uses it to decide whether to
         * show its loading dialog.
         */
        var insert: RechargeActivity? = null
    }
}
