/*
 * Shows per-meter readings as a landscape bar chart, one bar per meter, with a spinner that picks
 * which measured quantity is plotted. The first list arrives in the launching intent; later lists
 * come from a filtered web request whose filter values are edited in a bottom dialog. A spinner
 * selection extracts one numeric column, rescales it by a power of ten, updates the caption and
 * stores the values and axis bounds in shared fields. CreateChart then configures the axes from
 * those fields and hands the entries to setData. setData either refreshes the existing data set or
 * builds a new one.
 */
package com.jallarix.Activity

import android.content.pm.ActivityInfo
import android.graphics.Color
import android.graphics.Matrix
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView

import com.jallarix.BaseActivity
import com.jallarix.CnmApplication
import com.jallarix.Contant.WebContant
import com.jallarix.Interface.RequestCallback
import com.jallarix.Interface.RequestHelperCallBack
import com.jallarix.R
import com.jallarix.dialog.BottomDialogView
import com.jallarix.entity.OnlineMeterEntity
import com.jallarix.util.JNITest
import com.jallarix.util.TimeUtil
import com.jallarix.util.Utils
import com.jallarix.util.WindowUiProxy
import com.jallarix.webutil.JsonParserList
import com.jallarix.webutil.OkHttpUtils
import com.jallarix.webutil.RequestUtils
import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet

import okhttp3.Call

import java.io.IOException

/**
 * Activity whose chart state lives in mutable fields that the spinner listener writes and
 * CreateChart and setData read. A spinner selection must therefore run before the chart is built.
 */
class BarChartActivity : BaseActivity() {

    private var spinner: Spinner? = null
    /**
     * Rows keyed by "metername", "btotal", "gtotal", "bflow", "gflow", "t" and "pa"; these keys
     * are the only ones the spinner listeners read.
     */
    private var data: ArrayList<Map<String, Any>>? = null
    lateinit var unitName: String
    lateinit var numName: String
    /**
     * Values of the currently selected column after rescaling; lateinit, so CreateChart may only
     * run after a spinner selection has assigned it.
     */
    lateinit var getShowData: DoubleArray
    /**
     * Largest value of getShowData after rescaling; CreateChart uses it to cap both Y axes.
     */
    var mMax: Float = 0.toFloat()
    var mMin = (-4).toFloat()

    var xAxis: XAxis? = null
    /**
     * Meter names in row order; they become the X-axis labels, so their order must match
     * getShowData.
     */
    var userNameArray: Array<String>? = null
    /**
     * Exponent returned by Utils.getcountNum for the current column; when it is 0 the caption
     * omits the power-of-ten suffix.
     */
    var countNum: Int = 0
    var dialog: WindowUiProxy? = null


    /**
     * Builds the screen in landscape, registers the static instance, prepares the loading dialog,
     * adds the filter button and loads the chart from the intent data.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        setContentViewHead2(R.layout.bar_chart, "柱图")
        insert = this
        dialog = WindowUiProxy(this)
        dialog!!.createLoadingDialog(this)
        // Opening the filter dialog switches to portrait; requestData switches back to landscape
        // once the filters are submitted.
        addImageView("筛选", View.OnClickListener {
            createdialog()
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        })
        initdata()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clearing the companion reference stops the static field from pointing at a destroyed
        // activity.
        insert = null
    }

    /**
     * Loads rows from the "DATA" intent extra and wires the spinner. Setting the adapter makes
     * Android report an initial selection of the first item, and that first report draws the first
     * chart.
     */
    fun initdata() {
        data = intent.getSerializableExtra("DATA") as ArrayList<Map<String, Any>>
        spinner = findViewById<Spinner>(R.id.datatype_spinner)
        // Names are taken in list order, matching the order of the value arrays extracted below.
        userNameArray = Utils.turnListToArray(data, "metername")
        val ss = arrayOf("标况累计量", "工况累计量", "标况流量", "工况流量", "压力", "温度")
        val adapter = ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, ss)
        spinner!!.setAdapter(adapter)
        // 选择监听
        spinner!!.setOnItemSelectedListener(object : AdapterView.OnItemSelectedListener {
            // Maps the selected label to a data key and unit, extracts that column as doubles,
            // rescales it, writes the caption and redraws. The six branches cover every adapter
            // entry, so getShowData is always assigned.
            override fun onItemSelected(parent: AdapterView<*>, view: View, position: Int, id: Long) {
                val s = (parent as Spinner).getItemAtPosition(position).toString()
                if ("标况累计量" == s) {
                    getShowData = Utils.turnListToDoubleArray(data, "btotal")
                    unitName = "(单位:m³)"
                } else if ("工况累计量" == s) {
                    getShowData = Utils.turnListToDoubleArray(data, "gtotal")
                    unitName = "(单位:m³)"
                } else if ("标况流量" == s) {
                    getShowData = Utils.turnListToDoubleArray(data, "bflow")
                    unitName = "(单位:m³/h)"
                } else if ("工况流量" == s) {
                    getShowData = Utils.turnListToDoubleArray(data, "gflow")
                    unitName = "(单位:m³/h)"
                } else if ("温度" == s) {
                    getShowData = Utils.turnListToDoubleArray(data, "t")
                    unitName = "(单位:℃)"
                } else if ("压力" == s) {
                    getShowData = Utils.turnListToDoubleArray(data, "pa")
                    unitName = "(单位:kPa)"
                }
                // The two cumulative quantities are scaled here and again get a fresh mMax below.
                // All other quantities are scaled in the else branch further down, so every path
                // ends with scaled values, a matching mMax and numName set to "(10^countNum)".
                if ("标况累计量" == s) {
                    mMax = Utils.getMax(getShowData).toFloat()
                    countNum = Utils.getcountNum(mMax)
                    numName = "(10^$countNum)"
                    getShowData = Utils.turnDoubleArraySci(getShowData, countNum)
                } else if ("工况累计量" == s) {
                    mMax = Utils.getMax(getShowData).toFloat()
                    countNum = Utils.getcountNum(mMax)
                    numName = "(10^$countNum)"
                    getShowData = Utils.turnDoubleArraySci(getShowData, countNum)
                } else {
                    numName = ""
                }
                // mMax is recomputed from the scaled array so that the Y-axis cap is in the same
                // units as the bars.
                if ("标况累计量" == s || "工况累计量" == s) {
                    mMax = Utils.getMax(getShowData).toFloat()

                } else {
                    mMax = Utils.getMax(getShowData).toFloat()
                    countNum = Utils.getcountNum(mMax)
                    getShowData = Utils.turnDoubleArraySci(getShowData, countNum)
                    mMax = Utils.getMax(getShowData).toFloat()
                    numName = "(10^$countNum)"
                }
                // Example: for "压力" with countNum 2 and unit kPa, the caption reads
                // "压力(10^2)(单位:kPa)". With countNum 0 the suffix is dropped.
                if (countNum != 0)
                    findViewById<TextView>(R.id.tv_typeview).text = s + numName + unitName
                else
                    findViewById<TextView>(R.id.tv_typeview).text = s + unitName
                CreateChart()
            }

            // Shown only if the spinner loses its selection, which resetting the adapter does not
            // normally cause.
            override fun onNothingSelected(parent: AdapterView<*>) {
                Utils.showToast(applicationContext, "没有改变的处理")
            }

        })
    }

    /**
     * Same selection logic as initdata, but the rows come from the latest web response. Called
     * from onUiTread only when that response is non-empty.
     */
    fun initdata2() {
        // Empties the chart first, so setData sees no data set and builds a fresh one instead of
        // reusing the old set.
        clean()
        data = convertToMap()
        spinner = findViewById<Spinner>(R.id.datatype_spinner)
        userNameArray = Utils.turnListToArray(data, "metername")
        val ss = arrayOf("标况累计量", "工况累计量", "标况流量", "工况流量", "压力", "温度")
        val adapter = ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, ss)
        // Installing a new adapter resets the spinner to its first item. That fires onItemSelected
        // again, so the chart redraws with the new rows.
        spinner!!.setAdapter(adapter)
        spinner!!.setOnItemSelectedListener(object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View, position: Int, id: Long) {
                val s = (parent as Spinner).getItemAtPosition(position).toString()
                if ("标况累计量" == s) {
                    getShowData = Utils.turnListToDoubleArray(data, "btotal")
                    unitName = "(单位:m³)"
                } else if ("工况累计量" == s) {
                    getShowData = Utils.turnListToDoubleArray(data, "gtotal")
                    unitName = "(单位:m³)"
                } else if ("标况流量" == s) {
                    getShowData = Utils.turnListToDoubleArray(data, "bflow")
                    unitName = "(单位:m³/h)"
                } else if ("工况流量" == s) {
                    getShowData = Utils.turnListToDoubleArray(data, "gflow")
                    unitName = "(单位:m³/h)"
                } else if ("温度" == s) {
                    getShowData = Utils.turnListToDoubleArray(data, "t")
                    unitName = "(单位:℃)"
                } else if ("压力" == s) {
                    getShowData = Utils.turnListToDoubleArray(data, "pa")
                    unitName = "(单位:kPa)"
                }
                if ("标况累计量" == s) {
                    mMax = Utils.getMax(getShowData).toFloat()
                    countNum = Utils.getcountNum(mMax)
                    numName = "(10^$countNum)"
                    getShowData = Utils.turnDoubleArraySci(getShowData, countNum)
                } else if ("工况累计量" == s) {
                    mMax = Utils.getMax(getShowData).toFloat()
                    countNum = Utils.getcountNum(mMax)
                    numName = "(10^$countNum)"
                    getShowData = Utils.turnDoubleArraySci(getShowData, countNum)
                } else {
                    numName = ""
                }
                if ("标况累计量" == s || "工况累计量" == s) {
                    mMax = Utils.getMax(getShowData).toFloat()

                } else {
                    mMax = Utils.getMax(getShowData).toFloat()
                    countNum = Utils.getcountNum(mMax)
                    getShowData = Utils.turnDoubleArraySci(getShowData, countNum)
                    mMax = Utils.getMax(getShowData).toFloat()
                    numName = "(10^$countNum)"
                }
                if (countNum != 0)
                    findViewById<TextView>(R.id.tv_typeview).setText(s + numName + unitName)
                else
                    findViewById<TextView>(R.id.tv_typeview).text = s + unitName
                CreateChart()
            }

            override fun onNothingSelected(parent: AdapterView<*>) {
                Utils.showToast(applicationContext, "没有改变的处理")
            }

        })
    }

    //获取当前的活动的对象
    companion object {
        /**
         * Static handle to the live activity, set in onCreate and cleared in onDestroy.
         */
        var insert: BarChartActivity? = null
    }

    /**
     * Appends a 35dp icon button to the header's button_ll row; the drawable is chosen by the
     * label text.
     */
    fun addImageView(bgname: String, buttonClickListener: View.OnClickListener?) {
        val image = ImageView(this)
        val params = LinearLayout.LayoutParams(Utils.Dp2Px(this, 35f), Utils.Dp2Px(this, 35f))
        params.rightMargin = Utils.Dp2Px(this, 5f)
        image.layoutParams = params
        image.setPadding(20, 20, 0, 20)
        // Unknown labels fall back to map_image.
        val id = if (bgname == "筛选") R.drawable.select_image else if (bgname == "柱图") R.drawable.cylindrical_image else if (bgname == "线图") R.drawable.line_chart_image else R.drawable.map_image
        image.setImageDrawable(resources.getDrawable(id))
        if (buttonClickListener != null) {
            image.setOnClickListener(buttonClickListener)
        }
        val group = findViewById<LinearLayout>(R.id.button_ll)
        group.addView(image)
    }

    /**
     * Flattens the parsed OnlineMeterEntity list into the key/value rows the spinner listeners
     * read. Every field has commas stripped, so "1,234.5" becomes "1234.5" before Utils converts
     * it to a double.
     */
    private fun convertToMap(): ArrayList<Map<String, Any>> {
        val list2List = ArrayList<Map<String, Any>>()
        val map2List = HashMap<String, Any>()
        mBarResultData2!!.forEach {
            val map = HashMap<String, Any>()
            map.put("mGprsname", it.GPRSName.replace(",", ""))
            map.put("btotal", it.BTotal.replace(",", ""))
            map.put("metername", it.MeterName.replace(",", ""))
            map.put("meterid", it.MeterID.replace(",", ""))
            map.put("createdate", it.CreateDate.replace(",", ""))
            map.put("alarmcolor", it.AlarmColor.replace(",", ""))
            map.put("id", it.ID.replace(",", ""))
            map.put("gtotal", it.GTotal.replace(",", ""))
            map.put("gflow", it.GFlow.replace(",", ""))
            map.put("bflow", it.BFlow.replace(",", ""))
            map.put("t", it.T.replace(",", ""))
            map.put("pa", it.Pa.replace(",", ""))
            list2List.add(map)

        }
        return list2List
    }

    /**
     * Result of the latest filtered request. It is reset to an empty list before each call, so a
     * response without the JSON block leaves it empty.
     */
    var mBarResultData2: List<OnlineMeterEntity>? = null

    /**
     * Sends the current filter fields plus a time stamp and MAC to selectCurDataByListForApp. It
     * parses the reply off the UI thread, then either clears the chart or rebuilds it.
     */
    fun requestData() {
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        dialog!!.showingDilog("正在加载")
        val params = HashMap<String, String>()
        // Empty strings are sent for filters the user never set, since all six filter fields start
        // as "".
        params.put("userId", mUserId)
        params.put("code", mMeterCode)
        params.put("meterName", mMeterName)
        params.put("gprsName", mGPRSName)
        params.put("areaName", mAreaName)
        params.put("ctName", mCtName)
        params.put("chief", mChief)
        val curTime = TimeUtil.getTime2()
        params.put("dataTime", curTime)
        mBarResultData2 = ArrayList()
        // The MAC input is the six filters followed by the user id in this exact order, combined
        // with curTime and the stored user key. Changing the order or any value changes dataMac.
        val md5Param = mMeterCode + mMeterName + mGPRSName + mAreaName + mCtName + mChief + mUserId;
        val macByAppKey = JNITest.getMacByAppKey(md5Param, curTime, CnmApplication.application!!.getuserKey());
        params.put("dataMac", macByAppKey)

        val mapList = ArrayList<Any>()

        OkHttpUtils.request(this,
                WebContant.DATA_WSDL,
                WebContant.selectCurDataByListForApp, params, object : RequestCallback {
            // Only the loading dialog is dismissed; mBarResultData2 stays the empty list and the
            // chart is left unchanged.
            override fun onFailure(call: Call, e: IOException) {
                dialog!!.dismisLoadingDialog()
            }

            // Runs before onUiTread. It extracts the text between the last "<dataJsonList>"
            // opening tag and the first closing tag and parses it into entities.
            override fun onTread(responseStr: String) {
                var tempResult = ""
                if (responseStr.contains("<dataJsonList>")) {
                    val startIndex = responseStr.lastIndexOf("<dataJsonList>") + "<dataJsonList>".length
                    val lastIndex = responseStr.indexOf("</dataJsonList>")
                    tempResult = responseStr.substring(startIndex, lastIndex)
                    mBarResultData2 = JsonParserList().OnlineMeter2(tempResult)
                }
            }

            // Dismisses the loading dialog. An empty result shows a toast, blanks the X labels and
            // empties the chart; otherwise the spinner and chart are rebuilt through initdata2.
            override fun onUiTread(responseStr: String) {
                dialog!!.dismisLoadingDialog()
                if (mBarResultData2!!.size == 0) {
                    Utils.showToast(this@BarChartActivity, "暂无数据")
                    val mVals = ArrayList<String>()
                    mVals.add("")
                    xAxis!!.valueFormatter = IndexAxisValueFormatter(mVals)
                    clean()
                } else {
                    initdata2()
                }
            }

        })

    }

    /** 选择dialog  */
    private fun createdialog() {
        // A lateinit local lets the field click listeners below capture dialogView and fill its
        // choices later.
        lateinit var dialogView: BottomDialogView
        dialogView = BottomDialogView(this, false, false, mUserId, object : BottomDialogView.PriorityListener {
            // Called when the dialog is confirmed. Only keys present in the map overwrite the
            // stored filters, so fields the user left alone keep their earlier values. The request
            // then runs with the merged set.
            override fun refreshPriorityUI(mlist: Map<String, String>) {


                if (mlist[BottomDialogView.AREA_NAME] != null)
                    mAreaName = mlist[BottomDialogView.AREA_NAME].toString()

                if (mlist[BottomDialogView.GPRS_NAME] != null)
                    mGPRSName = mlist[BottomDialogView.GPRS_NAME].toString()

                if (mlist[BottomDialogView.POINT_CODE] != null)
                    mMeterCode = mlist[BottomDialogView.POINT_CODE].toString()

                if (mlist[BottomDialogView.POINT_NAME] != null)
                    mMeterName = mlist[BottomDialogView.POINT_NAME].toString()

                if (mlist[BottomDialogView.PRODUCT_FAC] != null)
                    mCtName = mlist[BottomDialogView.PRODUCT_FAC].toString()

                if (mlist[BottomDialogView.PERSION] != null)
                    mChief = mlist[BottomDialogView.PERSION].toString()

                requestData()
            }

        })
        dialogView.setCancelable(true)

        // Each field is prefilled with the stored value. Its click handler loads the selectable
        // strings through RequestUtils, passes them to setResultData with the current value, and
        // shows ly_add once the UI callback runs.
        dialogView.addFiled(this, BottomDialogView.AREA_NAME, mAreaName, object : View.OnClickListener {
            override fun onClick(v: View?) {
                RequestUtils.requestAreaName(mUserId, "1", object : RequestHelperCallBack {
                    override fun onReusltCallBack(strList: List<String>) {
                        dialogView.setResultData(BottomDialogView.AREA_NAME, this@BarChartActivity, strList, mAreaName)
                    }

                    override fun onUICallback() {
                        dialogView.ly_add!!.visibility = View.VISIBLE
                    }

                }, this@BarChartActivity)
            }
        })
        dialogView.addFiled(this, BottomDialogView.GPRS_NAME, mGPRSName, object : View.OnClickListener {
            override fun onClick(v: View?) {
                RequestUtils.requestMeterName(mUserId, "", true, object : RequestHelperCallBack {
                    override fun onReusltCallBack(strList: List<String>) {
                        dialogView.setResultData(BottomDialogView.GPRS_NAME, this@BarChartActivity, strList, mGPRSName)
                    }

                    override fun onUICallback() {
                        dialogView.ly_add!!.visibility = View.VISIBLE
                    }

                }, this@BarChartActivity)
            }
        })
        dialogView.addFiled(this, BottomDialogView.POINT_CODE, mMeterCode, object : View.OnClickListener {
            override fun onClick(v: View?) {
                RequestUtils.requestPointName(mUserId, "", "", false, object : RequestHelperCallBack {
                    override fun onReusltCallBack(strList: List<String>) {
                        dialogView.setResultData(BottomDialogView.POINT_CODE, this@BarChartActivity, strList, mMeterCode)
                    }

                    override fun onUICallback() {
                        dialogView.ly_add!!.visibility = View.VISIBLE
                    }

                }, this@BarChartActivity)
            }
        })
        dialogView.addFiled(this, BottomDialogView.POINT_NAME, mMeterName, object : View.OnClickListener {
            override fun onClick(v: View?) {
                RequestUtils.requestPointName(mUserId, "", "", true, object : RequestHelperCallBack {
                    override fun onReusltCallBack(strList: List<String>) {
                        dialogView.setResultData(BottomDialogView.POINT_NAME, this@BarChartActivity, strList, mMeterName)
                    }

                    override fun onUICallback() {
                        dialogView.ly_add!!.visibility = View.VISIBLE
                    }

                }, this@BarChartActivity)
            }
        })
        // The manufacturer field has no loader, so it only shows the stored mCtName.
        dialogView.addFiled(this, BottomDialogView.PRODUCT_FAC, mCtName, object : View.OnClickListener {
            override fun onClick(v: View?) {
            }
        })
        dialogView.addFiled(this, BottomDialogView.PERSION, mChief, object : View.OnClickListener {
            override fun onClick(v: View?) {
                RequestUtils.requestAreaName(mUserId, "3", object : RequestHelperCallBack {
                    override fun onReusltCallBack(strList: List<String>) {
                        dialogView.setResultData(BottomDialogView.PERSION, this@BarChartActivity, strList, mChief)
                    }

                    override fun onUICallback() {
                        dialogView.ly_add!!.visibility = View.VISIBLE
                    }

                }, this@BarChartActivity)
            }
        })
        dialogView.show()
    }

    /**
     * Filter values survive between dialog openings and requests for the lifetime of this
     * activity.
     */
    var mAreaName: String = ""  //区域
    var mGPRSName: String = ""  //群组
    var mMeterCode: String = ""//测点编号
    var mMeterName: String = "" //测点名称
    var mCtName: String = "" //生产厂家
    var mChief: String = "" //负责人

    /**
     * Configures the chart from getShowData, mMax, mMin and userNameArray, then places bar i at x
     * = i + 1. X label index 0 is blank so the labels line up with the bars.
     */
    private fun CreateChart() {

        // mMin is taken from the scaled values and decides below whether the Y axes are pinned at
        // zero.
        mMin = Utils.getMin(getShowData).toFloat()

        findViewById<BarChart>(R.id.barChart).description.isEnabled = false

        // In MPAndroidChart, value labels are drawn only while fewer than 60 entries are visible.
        findViewById<BarChart>(R.id.barChart).setMaxVisibleValueCount(60)

        findViewById<BarChart>(R.id.barChart).setPinchZoom(false)

        findViewById<BarChart>(R.id.barChart).setDrawBarShadow(false)

        // Extra bottom space for the meter-name labels under the X axis.
        findViewById<BarChart>(R.id.barChart).setExtraBottomOffset(33f)

        xAxis = findViewById<BarChart>(R.id.barChart).xAxis
        xAxis!!.position = XAxis.XAxisPosition.BOTTOM

        findViewById<BarChart>(R.id.barChart).axisLeft.setDrawGridLines(false)

        findViewById<BarChart>(R.id.barChart).animateY(1000)

        findViewById<BarChart>(R.id.barChart).legend.isEnabled = false
        // 设置x轴分布
        xAxis!!.position = XAxis.XAxisPosition.BOTTOM
        // 设置轴标签之间的间隔
        xAxis!!.granularity = 1F

        xAxis!!.setLabelCount(7)

        //设置X轴显示的数目
        xAxis!!.axisMaximum = getShowData.size.toFloat() + 1

        xAxis!!.axisMinimum = 0f


        val mVals = ArrayList<String>()
        // Builds ["", name0, name1, ...]. IndexAxisValueFormatter maps x = 1 to name0, matching
        // the bar positions.
        for (j in 0..userNameArray!!.size - 1) {
            if (j == 0) {
                mVals.add("")
            }
            mVals.add(userNameArray!![j])
        }

        xAxis!!.valueFormatter = IndexAxisValueFormatter(mVals)

        val leftAxis = findViewById<BarChart>(R.id.barChart).axisLeft

        leftAxis.setLabelCount(8, false)

        leftAxis.position = YAxis.YAxisLabelPosition.OUTSIDE_CHART

        leftAxis.spaceTop = 15f

        // The axis cap is in scaled units; for example, mMax 8.5 gives an axis maximum of 18.5 on
        // both sides.
        leftAxis.axisMaximum = mMax + 10
        leftAxis.setZeroLineColor(Color.GRAY)
        leftAxis.zeroLineWidth = 0.7f

        val rightAxis = findViewById<BarChart>(R.id.barChart).axisRight

        rightAxis.setLabelCount(8, false)

        rightAxis.spaceTop = 15f

        rightAxis.axisMaximum = mMax + 10

        xAxis!!.setDrawAxisLine(true)
        leftAxis.setDrawAxisLine(true)
        rightAxis.setDrawAxisLine(true)


        // All-positive data starts at 0. If any value is zero or negative, the axes are left free
        // so bars below zero remain visible.
        if (mMin > 0) {

            leftAxis.axisMinimum = 0f

            rightAxis.axisMinimum = 0f
        } else {

            // Tells the library not to force zero as the lower bound.
            leftAxis.setStartAtZero(false)

            rightAxis.setStartAtZero(false)
        }

        val l = findViewById<BarChart>(R.id.barChart).legend

        l.verticalAlignment = Legend.LegendVerticalAlignment.BOTTOM

        l.horizontalAlignment = Legend.LegendHorizontalAlignment.LEFT

        l.orientation = Legend.LegendOrientation.HORIZONTAL
        l.setDrawInside(false)

        l.form = Legend.LegendForm.SQUARE

        l.formSize = 9f


        l.textSize = 11f

        l.xEntrySpace = 4f


        val yVals1 = ArrayList<BarEntry>()

        for (i in 0..getShowData.size - 1) {
            val val1 = getShowData[i].toFloat()

            yVals1.add(BarEntry((i + 1).toFloat(), val1))
        }

        // Scaling by (1, 1) gives an identity matrix, so refreshing the viewport with it drops any
        // zoom or pan left from an earlier selection.
        val matrix = Matrix()
        matrix.postScale(1.0f, 1.0f)

        findViewById<BarChart>(R.id.barChart).viewPortHandler.refresh(matrix, findViewById<BarChart>(R.id.barChart), false)

        setData(yVals1)
    }

    /**
     * Updates the chart's first data set in place when one exists; otherwise it creates a blue
     * data set with 0.3-wide bars and installs it.
     */
    private fun setData(yVals1: ArrayList<BarEntry>) {

        // After clean() the chart holds BarData with zero data sets, so this branch is skipped and
        // the else branch rebuilds the set.
        if (findViewById<BarChart>(R.id.barChart).data != null &&
                (findViewById<BarChart>(R.id.barChart).data as BarData).dataSetCount > 0) {
            val set = (findViewById<BarChart>(R.id.barChart).data as BarData).getDataSetByIndex(0) as BarDataSet

            set.values = yVals1


            (findViewById<BarChart>(R.id.barChart).data as BarData).notifyDataChanged()
            findViewById<BarChart>(R.id.barChart).notifyDataSetChanged()

        } else {
            // The legend is disabled in CreateChart, so this data-set label is never shown.
            val set = BarDataSet(yVals1, "2017年工资涨幅")


            set.setColors(ContextCompat.getColor(findViewById<BarChart>(R.id.barChart).getContext(), R.color.blue_2))

            val dataSets = ArrayList<IBarDataSet>()

            dataSets.add(set)
            // Prints each bar's float value as plain text, e.g. "12.5".
            set.setValueFormatter { value, entry, index, handler ->
                "" + value
            }
            val bdata = BarData(dataSets)

            bdata.setValueTextSize(12f)



            bdata.barWidth = 0.3f

            findViewById<BarChart>(R.id.barChart).data = bdata

        }

    }


    /**
     * Empties the chart by installing BarData with no data sets and notifying both the data and
     * the chart, so nothing is drawn until setData runs again.
     */
    fun clean() {
        val yVals1 = ArrayList<BarEntry>()
        findViewById<BarChart>(R.id.barChart).removeAllViews()

        val set = BarDataSet(yVals1, "2017年工资涨幅")
        val dataSets = ArrayList<IBarDataSet>()

        set.setValueFormatter { value, entry, index, handler ->
            "" + value
        }
        // dataSets is still empty here, so the chart ends up with zero data sets and setData takes
        // its rebuild branch next time.
        val bdata = BarData(dataSets)

        bdata.setValueTextSize(12f)

        bdata.barWidth = 0.3f

        findViewById<BarChart>(R.id.barChart).data = bdata
        val data = findViewById<BarChart>(R.id.barChart).data as BarData
        data.notifyDataChanged()
        findViewById<BarChart>(R.id.barChart).notifyDataSetChanged()
    }
}
