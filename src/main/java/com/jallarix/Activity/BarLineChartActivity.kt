/*
 * Shows a meter's readings as a landscape line chart and lets the user reload them for a new date
 * range. onCreate reads the request settings and an initial list of rows from the intent. initdata
 * fills the type spinner, and each selection scales one column and redraws the chart through
 * initLine. The filter dialog edits mSData/mEData and calls requestData. On success, convertToMap
 * and initdata2 replace the rows and rebuild the spinner the same way; an empty result instead
 * blanks the chart through clean. mShownSData/mShownEData keep the last range that loaded, so a
 * failed request can roll back to it.
 */
package com.jallarix.Activity

import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import com.jallarix.BaseActivity
import com.jallarix.CnmApplication
import com.jallarix.Interface.RequestCallback
import com.jallarix.R
import com.jallarix.dialog.BottomDialogView
import com.jallarix.entity.MeterDetailEntity
import com.jallarix.util.JNITest
import com.jallarix.util.TimeUtil
import com.jallarix.util.Utils
import com.jallarix.util.WindowUiProxy
import com.jallarix.webutil.JsonParserList
import com.jallarix.webutil.OkHttpUtils
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.formatter.IFillFormatter
import com.github.mikephil.charting.formatter.IValueFormatter
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet
import com.github.mikephil.charting.utils.ViewPortHandler
import okhttp3.Call
import java.io.IOException

class BarLineChartActivity : BaseActivity() {
    lateinit var unitName: String

	/**
	 * Replaces the plotted series with one point at (-1, -1) for each value shown before, and
	 * drops limit lines. initLine keeps the x axis minimum at 0, so these points fall left of the
	 * drawn range. It needs initLine to have run first: getShowData, xAxis and mLineChart must
	 * already be set, or the lateinit access or the !! calls throw.
	 */
	fun clean() {

		//实例化数据
		val values =  ArrayList<Entry>()


		for (i in 0..getShowData.size - 1) {
			values.add(Entry(-1f, -1f));
		}


		//创建设置显示的样式 创建折线数据集对象

		//创建单个折线对象

		val set1 = LineDataSet(values, "");

		val lineData = LineData(set1)

		lineData.setDrawValues(true)
		lineData.setValueTextSize(12f)
		xAxis!!.removeAllLimitLines()

		mLineChart!!.setData(lineData);
		mLineChart!!.invalidate();

	}

	override fun onDestroy() {
		super.onDestroy()
		// Releases the static reference so the companion does not keep a destroyed activity.
		insert = null
	}
	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		// Charts are drawn in landscape; the filter button switches to portrait and requestData
		// switches back.
		requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
		setContentViewHead2(R.layout.bar_line_chart,"线图");
		insert = this
		dialog = WindowUiProxy(this)
		dialog!!.createLoadingDialog(this)
		mWSDL = intent.getStringExtra("mWSDL")
		mRequestUrl = intent.getStringExtra("mRequestUrl")
		byteArray = intent.getBooleanArrayExtra("byteArray")
		mMeterId = intent.getStringExtra("mMeterId")
		mSData = intent.getStringExtra("mSData")
		mEData = intent.getStringExtra("mEData")
		// Start the rollback copies equal to the range the rows in the intent were loaded with.
		mShownSData = mSData
		mShownEData = mEData
		addImageView("筛选", object : View.OnClickListener {
			override fun onClick(v: View?) {
				createdialog()
				requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
			}
		})
		// Draws from the rows passed in the intent; no request is made until the user applies a
		// filter.
		initdata()
	}

	/**
	 * Sends the meter id, date range, row count, user id and a timestamp, signed with a MAC, and
	 * rebuilds the chart from the reply. The date range is read from mSData/mEData, which the
	 * filter dialog has just set.
	 */
	fun requestData(){
		dialog!!.showingDilog("正在加载")

		requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE

		val argument = HashMap<String, String>()
		val sTime = mSData
		val eTime = mEData
		argument["meterId"] = mMeterId
		argument["sDate"] = sTime
		argument["eDate"] = eTime
		argument["rowNum"] = mTotalRows.toString()

		argument["userId"] = mUserId

		val dataTime: String = TimeUtil.getTime2()
		argument["dataTime"] = dataTime


		// The MAC input concatenates start, end, meter id, row count and user id in exactly this
		// order, so any change to the arguments or their order changes dataMac.
		val str = sTime + eTime + mMeterId + mTotalRows.toString() + mUserId

		val mac: String = JNITest.getMacByAppKey(str, argument["dataTime"].toString(), CnmApplication.application!!.getuserKey())

		argument["dataMac"] = mac
		var datalist: List<MeterDetailEntity> = ArrayList<MeterDetailEntity>()
		// Reset before each request so results from an earlier range are not mixed into this one.
		mBarResultData2 = ArrayList<MeterDetailEntity>()
		OkHttpUtils.request(
			this,
			mWSDL,
			mRequestUrl,
			argument,
			object: RequestCallback {
				override fun onFailure(call: Call, e: IOException) {
					dialog!!.dismisLoadingDialog()
					// The request failed, so the dates the dialog wrote are rolled back to the
					// range still on screen.
					mSData = mShownSData
					mEData = mShownEData
				}

				// Parses on the worker thread; the UI work happens in onUiTread. The offset 14 is
				// the length of "<dataJsonList>", so the substring is the text between the last
				// opening tag and the first closing tag.
				override fun onTread(responseStr: String) {
					if (responseStr.contains("<dataJsonList>")) {
						val js: String = responseStr.substring(responseStr.lastIndexOf("<dataJsonList>")+14, responseStr.indexOf("</dataJsonList>"))

						datalist = mJsonParserList.Realtime(js);
						mBarResultData2!!.addAll(mJsonParserList.Realtime2(js))
					}
				}

				override fun onUiTread(responseStr: String) {
					dialog!!.dismisLoadingDialog()
					// Only a successful reply commits the requested range as the shown one.
					mShownSData = sTime
					mShownEData = eTime
					// With no rows, the x labels become a single blank entry and the old points
					// are moved out of view, so stale data is not shown under the new range.
					if(mBarResultData2!!.size == 0){
						Utils.showToast(this@BarLineChartActivity,"暂无数据")
						val xList = ArrayList<String>()

						xList.add("")
						xAxis!!.setValueFormatter(IndexAxisValueFormatter(xList))
						clean()
					}else{
						initdata2()
					}

				}
			}
		)
	}
	/**
	 * Turns each response entity into a map with the same keys as the intent's DATA rows, so the
	 * same spinner and chart code can read both. Commas are removed from every field, which helps
	 * the numeric columns parse. Only entities with an empty titlelist are kept; for example,
	 * three entities with one having titles give two rows.
	 */
	private fun convertToMap(): ArrayList<Map<String, Any>> {
		val list: ArrayList<Map<String, Any>> = ArrayList()
		val map: MutableMap<String, Any> = HashMap()
		for (item in mBarResultData2!!) {
			val map1: MutableMap<String, Any> = HashMap()
			map1["mGprsname"] = item.mGprsname.replace(",", "")
			map1["btotal"] = item.btotal.replace(",", "")
			map1["metername"] = item.metername.replace(",", "")
			map1["meterid"] = item.meterid.replace(",", "")
			map1["createdate"] = item.createdate.replace(",", "")
			map1["alarmcolor"] = item.alarmcolor.replace(",", "")
			map1["id"] = item.id.replace(",", "")
			map1["gtotal"] = item.gtotal.replace(",", "")
			map1["gflow"] = item.gflow.replace(",", "")
			map1["bflow"] = item.bflow.replace(",", "")
			map1["t"] = item.t.replace(",", "")
			map1["pa"] = item.pa.replace(",", "")
			if(item.titlelist.size == 0){
				list.add(map1)
			}
		}
		return list
	}
	var dialog : WindowUiProxy? = null
	/**
	 * Holds the rows from the latest response; requestData resets it and fills it on the worker
	 * thread.
	 */
	var mBarResultData2 : MutableList<MeterDetailEntity>? = null
	/**
	 * Filter sheet with start and end date fields. Each field opens a time picker configured by
	 * byteArray.
	 */
	private fun createdialog(){

		val dialog = BottomDialogView(this, false, false, mUserId, object : BottomDialogView.PriorityListener {
			override fun refreshPriorityUI(mlist: Map<String, String>) {
				// 新选的日期截取为原有长度
				if (mlist[BottomDialogView.STARDAY] != null) {
					// A newly picked date is cut to the length of the current value. For example,
					// if mSData has 10 characters, only the first 10 characters of the choice are
					// kept, so the request keeps the same date format.
					val length = mSData.length
					mSData = mlist[BottomDialogView.STARDAY]!!
					mSData = mSData.substring(0, length)

				}
				if (mlist[BottomDialogView.ENDDAY] != null) {
					val length = mEData.length
					mEData = mlist[BottomDialogView.ENDDAY]!!
					mEData = mEData.substring(0, length)
				}

				requestData()
			}
		})
		dialog.addTimeFiledyymmdd(this, BottomDialogView.STARDAY, mSData, object : View.OnClickListener {
			override fun onClick(v: View?) {
				dialog.initTimePicker(v, BottomDialogView.STARDAY, byteArray)
			}
		})
		dialog.addTimeFiledyymmdd(this, BottomDialogView.ENDDAY, mEData, object : View.OnClickListener {
			override fun onClick(v: View?) {
				dialog.initTimePicker(v, BottomDialogView.ENDDAY, byteArray)
			}
		})
		dialog.setCancelable(true)
		dialog.show()
	}
	/**
	 * Appends a 35dp square icon with a 5dp right margin to the button_ll bar. The icon is chosen
	 * by the label; any unknown label gets the map icon.
	 */
	fun addImageView(bgname: String, buttonClickListener: View.OnClickListener?) {
		val iView = ImageView(this)
		val params =
			LinearLayout.LayoutParams(Utils.Dp2Px(this, 35f), Utils.Dp2Px(this, 35f))
		params.rightMargin = Utils.Dp2Px(this, 5f)
		iView.layoutParams = params
		iView.setPadding(20, 20, 0, 20)
		val drabgId: Int
		drabgId = if (bgname == "筛选") {
			R.drawable.select_image
		} else if (bgname == "柱图") {
			R.drawable.cylindrical_image
		} else if (bgname == "线图") {
			R.drawable.line_chart_image

		} else {
			R.drawable.map_image
		}
		iView.setImageDrawable(resources.getDrawable(drabgId))

		if (buttonClickListener != null) {

			iView.setOnClickListener(buttonClickListener)
		}
		val linearLayout = findViewById<View>(R.id.button_ll) as LinearLayout
		linearLayout.addView(iView)
	}
	var userDataArray: Array<String>? = null
	/**
	 * The numbers of the selected column after scaling. It is plotted by initLine and its size
	 * sets the x range.
	 */
	lateinit var getShowData : DoubleArray
	private var data: ArrayList<Map<String, Any>>? = null
	var countNum = 0
	/**
	 * Uses the intent's DATA rows. It expects at least one row, because the first row decides
	 * whether pressure and temperature are offered.
	 */
	private fun initdata(){
		data = intent.getSerializableExtra("DATA") as ArrayList<Map<String, Any>>

		userDataArray = Utils.turnListToStringArray(data,"createdate")
		var arr =  arrayOf("标况累计量", "工况累计量","标况流量","工况流量",
			"压力", "温度")
		// When the first row has empty pressure and temperature, those two choices are dropped.
		// The flow labels then depend on whether the OnlineDataActivity.NAME extra is present.
		if (data!![0]["pa"]!!.equals("")&&data!![0]["t"]!!.equals("")){
			arr = if (intent.getStringExtra(OnlineDataActivity.NAME) != null){
				arrayOf("标况累计量", "工况累计量","标况流量","工况流量")
			}else{
				arrayOf("标况累计量", "工况累计量","标况用气量","工况用气量")
			}
		}
		val adapter = ArrayAdapter(this, android.R.layout.simple_spinner_item, arr)

		val spinner = findViewById<Spinner>(R.id.datatype_spinner)
		spinner!!.adapter = adapter
		val spinnerType = findViewById<Spinner>(R.id.datatype_spinner)
		// Each selection loads one column into getShowData, sets the unit text, and scales the
		// values with a power-of-ten count taken from their maximum.
		spinnerType!!.onItemSelectedListener = object: AdapterView.OnItemSelectedListener {
			override fun onItemSelected(parent: AdapterView<*>, view: View, position: Int, id: Long) {
				val selectedItem = parent.getItemAtPosition(position).toString()
				if (selectedItem == "标况累计量") {
					getShowData = Utils.turnListToDoubleArray(data,"btotal")
					unitName = "(单位:m³)"
				}else if (selectedItem  == "工况累计量") {
					getShowData = Utils.turnListToDoubleArray(data,"gtotal")
					unitName = "(单位:m³)"
				}else if (selectedItem  == "标况流量" || selectedItem  == "标况用气量") {
					getShowData = Utils.turnListToDoubleArray(data,"bflow")
					unitName = "(单位:m³/h)"
				}else if (selectedItem  == "工况流量" || selectedItem  == "工况用气量") {
					getShowData = Utils.turnListToDoubleArray(data,"gflow")
					unitName = "(单位:m³/h)"
				}else if (selectedItem  == "温度") {
					getShowData = Utils.turnListToDoubleArray(data,"t")
					unitName = "(单位:℃)"
				}else if (selectedItem  == "压力") {
					getShowData = Utils.turnListToDoubleArray(data,"pa")
					unitName = "(单位:kPa)"
				}
				if(selectedItem  != "标况累计量" && selectedItem  != "工况累计量"){
					numName = ""
				}
				// mMax is measured before and after scaling. The second value is used for the y
				// axis maximum in initLine.
				mMax = Utils.getMax(getShowData).toFloat()
				countNum = Utils.getcountNum(mMax)
				getShowData = Utils.turnDoubleArraySci(getShowData, countNum)
				mMax = Utils.getMax(getShowData).toFloat()
				numName = "(10^"+ countNum+")"
				// The "(10^n)" suffix appears in the title only when scaling was applied, that is,
				// when countNum is not 0.
				if(countNum != 0){
					findViewById<TextView>(R.id.tv_typeview).text = selectedItem  + numName + unitName
				}else{
					findViewById<TextView>(R.id.tv_typeview).text = selectedItem + unitName

				}

				initLine()
			}

			override fun onNothingSelected(parent: AdapterView<*>) {
				Utils.showToast(applicationContext, "没有改变的处理")
			}
		}
	}
	var xAxis :XAxis? = null
	var mMax = 0f

	/**
	 * Same spinner setup as initdata, but it reads the rows of the latest response. Clearing the
	 * chart's child views first keeps the old chart from showing while the new selection redraws
	 * it.
	 */
	private fun initdata2(){
		findViewById<LineChart>(R.id.barChart).removeAllViews()

		data = convertToMap()

		userDataArray = Utils.turnListToStringArray(data,"createdate")
		var arr =  arrayOf("标况累计量", "工况累计量","标况流量","工况流量",
			"压力", "温度")
		if (data!![0]["pa"]!!.equals("")&&data!![0]["t"]!!.equals("")){
			arr = if (intent.getStringExtra(OnlineDataActivity.NAME) != null){
				arrayOf("标况累计量", "工况累计量","标况流量","工况流量")
			}else{
				arrayOf("标况累计量", "工况累计量","标况用气量","工况用气量")
			}
		}
		val adapter = ArrayAdapter(this, android.R.layout.simple_spinner_item, arr)

		val spinner = findViewById<Spinner>(R.id.datatype_spinner)
		spinner!!.adapter = adapter
		val spinnerType = findViewById<Spinner>(R.id.datatype_spinner)
		spinnerType!!.onItemSelectedListener = object: AdapterView.OnItemSelectedListener {
			override fun onItemSelected(parent: AdapterView<*>, view: View, position: Int, id: Long) {
				val selectedItem = parent.getItemAtPosition(position).toString()
				if (selectedItem == "标况累计量") {
					getShowData = Utils.turnListToDoubleArray(data,"btotal")
					unitName = "(单位:m³)"
				}else if (selectedItem  == "工况累计量") {
					getShowData = Utils.turnListToDoubleArray(data,"gtotal")
					unitName = "(单位:m³)"
				}else if (selectedItem  == "标况流量" || selectedItem  == "标况用气量") {
					getShowData = Utils.turnListToDoubleArray(data,"bflow")
					unitName = "(单位:m³/h)"
				}else if (selectedItem  == "工况流量" || selectedItem  == "工况用气量") {
					getShowData = Utils.turnListToDoubleArray(data,"gflow")
					unitName = "(单位:m³/h)"
				}else if (selectedItem  == "温度") {
					getShowData = Utils.turnListToDoubleArray(data,"t")
					unitName = "(单位:℃)"
				}else if (selectedItem  == "压力") {
					getShowData = Utils.turnListToDoubleArray(data,"pa")
					unitName = "(单位:kPa)"
				}
				if(selectedItem  != "标况累计量" && selectedItem  != "工况累计量"){
					numName = ""
				}
				mMax = Utils.getMax(getShowData).toFloat()
				countNum = Utils.getcountNum(mMax)
				getShowData = Utils.turnDoubleArraySci(getShowData, countNum)
				mMax = Utils.getMax(getShowData).toFloat()
				numName = "(10^"+ countNum+")"
				if(countNum != 0){
					findViewById<TextView>(R.id.tv_typeview).text = selectedItem  + numName + unitName
				}else{
					findViewById<TextView>(R.id.tv_typeview).text = selectedItem + unitName

				}

				initLine()
			}

			override fun onNothingSelected(parent: AdapterView<*>) {
				Utils.showToast(applicationContext, "没有改变的处理")
			}
		}
	}

	var mMin = -4.0f
	var mLineChart: LineChart? = null
	/**
	 * Plots getShowData as one line. Point i is placed at x = i + 1, and the x axis runs from 0 to
	 * size + 1, leaving an empty slot at each end. For example, 3 values sit at x 1, 2, 3 on an
	 * axis from 0 to 4.
	 */
	private fun initLine() {
		mMin = Utils.getMin(getShowData).toFloat();
		mLineChart = findViewById<LineChart?>(R.id.barChart);
		//实例化数据
		val values =  ArrayList<Entry>()

		for (i in 0..getShowData.size - 1) {
			values.add(Entry(i.toFloat() + 1, getShowData.get(i).toFloat()));
		}
		findViewById<LineChart>(R.id.barChart).getDescription().setEnabled(false);

		//创建设置显示的样式 创建折线数据集对象

		//创建单个折线对象

		val set1 = LineDataSet(values, "");

		set1.setColor(resources.getColor(R.color.blue_2))
		set1.setCircleColor(resources.getColor(R.color.blue_2))
		set1.setLineWidth(1f)


		//让Y轴数据在对应的点上显示。
		set1.setValueFormatter(object : IValueFormatter{
			override fun getFormattedValue(
				value: Float,
				entry: Entry?,
				dataSetIndex: Int,
				viewPortHandler: ViewPortHandler?
			): String {
				// Shows each point's raw float value on the chart.
				return value.toString() + ""
			}
		})

		// 坐标轴
		val leftAxis: YAxis = mLineChart!!.getAxisLeft()
		leftAxis.setLabelCount(8, false)
		leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART)
		leftAxis.setSpaceTop(15f)
		leftAxis.setAxisMinimum(0f)
		// The top of the y axis is the scaled maximum plus 10, so the highest point is not drawn
		// on the top edge.
		leftAxis.setAxisMaximum(mMax.toFloat()+10f)

		val rightAxis: YAxis = mLineChart!!.getAxisRight()
		rightAxis.setLabelCount(8, false)
		rightAxis.setSpaceTop(15f)
		rightAxis.setAxisMinimum(0f)
		rightAxis.setAxisMaximum(mMax.toFloat()+10f)
		set1.setFillFormatter(object : IFillFormatter {
			override fun getFillLinePosition(
				dataSet: ILineDataSet?,
				dataProvider: LineDataProvider?
			): Float {
				// This is read when the chart is drawn, so it uses the minimum set below, not the
				// 0 set above.
				return leftAxis.getAxisMinimum()
			}
		})

		// The y axis starts at 0 unless some value is 0 or negative; then it starts at the
		// smallest value.
		if (mMin > 0){
			leftAxis.setAxisMinimum(0f)
			rightAxis.setAxisMinimum(0f)
		}else{
			leftAxis.setAxisMinimum(mMin)
			rightAxis.setAxisMinimum(mMin)
		}


		// 坐标轴 （labels（x轴上）
		xAxis = mLineChart!!.getXAxis()
		xAxis!!.setTextColor(resources.getColor(R.color.blue_2))
		xAxis!!.setTextSize(11f)
		xAxis!!.axisMinimum = 0f
		xAxis!!.axisMaximum = getShowData.size.toFloat() + 1
		xAxis!!.setDrawAxisLine(true)
		xAxis!!.setDrawLabels(true)
		xAxis!!.position = XAxis.XAxisPosition.BOTTOM
		xAxis!!.setGranularity(1.0f)
		xAxis!!.setDrawAxisLine(true)
		leftAxis.setDrawAxisLine(true)
		rightAxis.setDrawAxisLine(true)
		// 自定义x轴数据
		val xList = ArrayList<String>()

		// Index 0 gets a blank label so that label i + 1 matches the point at x = i + 1. For
		// example, dates d0, d1, d2 give the labels "", d0, d1, d2.
		for (i in 0..userDataArray!!.size - 1) {
			if (i == 0) xList.add("")
			xList.add(userDataArray!![i])
		}
		xAxis!!.setValueFormatter(IndexAxisValueFormatter(xList))

		// 隐藏图例
		mLineChart!!.getLegend().isEnabled = false

		//创建LineData对象 属于LineChart折线图的数据集合
		val data = LineData(set1)

		// 显示文字
		data.setDrawValues(true)
		data.setValueTextSize(12f)
		mLineChart!!.setData(data);
		//刷新
		mLineChart!!.invalidate();

	}

	/**
	 * Set on every spinner selection before it is read; it holds the scale suffix for the title.
	 */
	lateinit var numName : String
	// 生命数据请求参数
	var mAreaName: String = ""
	var mGPRSName: String = ""
	var mMeterCode: String = ""
	var mMeterName: String = ""
	var mCtName: String = ""
	var mChief: String = ""

	var mJsonParserList: JsonParserList = JsonParserList()
	var mWSDL = ""
	var mRequestUrl = ""
	/**
	 * Six flags passed to the time picker. onCreate replaces them with the intent's array.
	 */
	var byteArray : BooleanArray = booleanArrayOf(true, true, true, true, true, true)
	/**
	 * Sent as rowNum and included in the MAC input.
	 */
	var mTotalRows = "5"
	var mMeterId = ""
	/**
	 * onCreate overwrites this with the intent's start value.
	 */
	var mSData = "23:59"
	var mSTime = "00:00"
	var mEData = ""
	/**
	 * The range currently on screen, used to roll back mSData/mEData when a request fails.
	 */
	private var mShownSData = ""
	private var mShownEData = ""

	companion object{
		/**
		 * Points to the live activity from onCreate until onDestroy; null at any other time.
		 */
		var insert : BarLineChartActivity? = null
	}
}
