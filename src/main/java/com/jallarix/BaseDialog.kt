/*
 * Builds a reusable dialog that lays out labelled filter rows and records the value of each row.
 * The add methods inflate a row, set its label and starting text, and register its EditText in
 * mViewMap under the label; each registered row view is also appended to mViewList for the caller
 * to place. Values flow into mListstring, keyed by label, from text watchers or from the date,
 * time and wheel pickers, which read the current text of the clicked EditText and write the chosen
 * value back into it. simpleDateFormat is shared state: GetDatetime resets its pattern on each
 * call, and it keeps that pattern until the next call.
 */
package com.jallarix

import android.annotation.SuppressLint
import android.app.DatePickerDialog
import android.app.Dialog
import android.app.TimePickerDialog
import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView

import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnTimeSelectChangeListener
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bigkoo.pickerview.view.TimePickerView
import com.jallarix.Contant.WebContant
import com.jallarix.adapter.FilterListAdapter
import com.jallarix.util.CommUtils
import com.jallarix.util.TimeUtil
import com.jallarix.util.Utils

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

//通用Dialog
open class BaseDialog(internal var context: Context, theme: Int) : Dialog(context,theme) {

    /**
     * Labels most recently passed to the time-row builders; mTime is only set by the two-field
     * overload.
     */
    public var mDate= ""
    public var  mTime= ""
    /**
     * Current value of each row keyed by its label; later writes under the same label replace
     * earlier ones.
     */
    var mListstring: MutableMap<String,String> = hashMapOf()
    //适配器
    var mListAdapter: FilterListAdapter? = null
    //筛选列表
    var filter_listview: ListView? = null
    /**
     * Every registered row view in creation order; rows with a duplicate label are added again
     * here even though mViewMap keeps only the last EditText.
     */
    var mViewList = mutableListOf<View>()

    /**
     * Row label to its input field, read back through getEditView.
     */
    var mViewMap: MutableMap<String,EditText> = HashMap()
    var keyString : String = ""

    var view2 : View? = null

    var pvTime: TimePickerView? = null

    /**
     * Pattern used by GetDatetime for both parsing and formatting, so a value is written back in
     * the same shape it was read.
     */
    var simpleDateFormat: SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd")
    var simpleTimeFormat: SimpleDateFormat = SimpleDateFormat("HH:mm")

    /**
     * Centres the window at three quarters of the screen width; a height of 0 selects 9/40 of the
     * screen height, so a 1080 by 1920 screen gives 810 by 432 pixels.
     */
    fun initLayout( height:Int ){
        var window = window
        var layoutParams = window!!.attributes
        //中心位置
        layoutParams.gravity = Gravity.CENTER
        //宽度设置
        layoutParams.width = CommUtils.screenWidth(window)*3/4
        //高度自定义
        if (height==0){
            layoutParams.height = CommUtils.screenheight(window)*9/40;
        }else{
            layoutParams.height = height
        }
        window.attributes = layoutParams
        // Replaces the themed window background with an empty drawable.
        window!!.setBackgroundDrawable( BitmapDrawable() )
    }

    /**
     * Inflates the filter list panel into ly_add and keeps its ListView in filter_listview;
     * tapping the back view hides the whole container rather than removing the panel.
     */
    fun inflay( ly_add:FrameLayout ){

        view2 = View.inflate(context,  R.layout.base_filter_list_layout, null)
        filter_listview = view2!!.findViewById(R.id.filter_listview)
        view2!!.findViewById<View>(R.id.filter_back_view).setOnClickListener { ly_add!!.visibility = View.GONE }
        ly_add!!.addView(view2)


    }

    /**
     * Throws if no row was registered under filterName, because the map lookup is forced non-null.
     */
    fun getEditView(filterName :String): EditText {
        return  mViewMap.get(filterName)!!
    }

    /**
     * Adds a 40dp-high text row whose edits are mirrored into mListstring under filterName.
     */
    fun addFiled( contextBase:Context, filterName:String, name:String, onClickListener: View.OnClickListener? ): View {
        val view = LayoutInflater.from(contextBase).inflate(R.layout.filter_item_layout, null, false)
        view.layoutParams = LinearLayout.LayoutParams(-1, Utils.Dp2Px(contextBase, 40f))
        view.findViewById<TextView>(R.id.filter_name_tv).setText(filterName)
        val editText = view.findViewById<EditText>(R.id.et_metername)
        // The starting text is set before the watcher is attached, so mListstring holds no entry
        // for this label until the user edits the field.
        editText.setText(name)
        editText.setSelection(name.length)
        editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                mListstring.put(filterName, editText.text.toString())
            }
        })
        // With no listener the side button keeps its layout default; with one, three named labels
        // hide it with INVISIBLE, which keeps its space in the row, and every other label gets the
        // listener.
        if (onClickListener != null) {
            if (filterName == "地址" || filterName == "生产厂商" || filterName=="报警信息") {
                view.findViewById<ImageButton>(R.id.image_button).visibility = View.INVISIBLE
            }else{
                view.findViewById<ImageButton>(R.id.image_button).setOnClickListener(onClickListener)
            }
        }
        // This is the same EditText as editText, stored so getEditView can reach it by label.
        val view1 = view.findViewById<EditText>(R.id.et_metername)
        mViewMap.put(filterName,view1)
        mViewList.add(view)
        return view
    }

    /**
     * Builds a row with a date field and a time field, keyed in mViewMap by the date and time
     * labels; the date label is also shown as the row title.
     */
    fun addTimeFiled( contextBase:Context, date:String,time:String,ssday: String,sstime: String, onClickListener: View.OnClickListener?, timeCLick: View.OnClickListener ): View {
        mDate = date
        mTime = time
        val view = LayoutInflater.from(contextBase).inflate(R.layout.yymmddhhmm_item_time, null, false)
        val editText = view.findViewById<EditText>(R.id.et_date)
        val editTexttime = view.findViewById<EditText>(R.id.et_time)
        view.layoutParams = LinearLayout.LayoutParams(-1, Utils.Dp2Px(contextBase, 40f))
        view.findViewById<TextView>(R.id.filter_name_tv).setText(date)
        // Without a click listener the row is still returned but is not registered, and neither
        // field gets its starting text or handler.
        if (onClickListener != null) {
            editText.setOnClickListener(onClickListener)
            // TYPE_NULL keeps the soft keyboard closed, so values only change through the click
            // handlers that open pickers.
            editText.inputType = InputType.TYPE_NULL
            editText.setText( ssday )
            editTexttime.setText( sstime )

            editTexttime.setOnClickListener( timeCLick )
            editTexttime.inputType = InputType.TYPE_NULL

            mViewMap.put(date,editText)
            mViewMap.put(time,editTexttime)
            mViewList.add(view)
        }
        return view
    }

    /**
     * Single-field variant: the time field is hidden with GONE so the date field alone fills the
     * row.
     */
    fun addTimeFiled( contextBase:Context, date:String,ssday: String, onClickListener: View.OnClickListener? ): View {
        mDate = date
        val view = LayoutInflater.from(contextBase).inflate(R.layout.yymmddhhmm_item_time, null, false)
        val editText = view.findViewById<EditText>(R.id.et_date)
        val editTimetext = view.findViewById<EditText>(R.id.et_time)
        editTimetext.visibility = View.GONE
        view.layoutParams = LinearLayout.LayoutParams(-1, Utils.Dp2Px(contextBase, 40f))
        view.findViewById<TextView>(R.id.filter_name_tv).setText(date)
        if (onClickListener != null) {
            editText.setOnClickListener(onClickListener)
            editText.inputType = InputType.TYPE_NULL
            editText.setText( ssday )
            editTimetext.inputType = InputType.TYPE_NULL

            mViewMap.put(date,editText)
            mViewList.add(view)
        }
        return view
    }


    /**
     * Date-only row using its own layout; the length filter caps input at the length of the
     * starting text, so a 10-character value allows at most 10 characters.
     */
    fun addTimeFiledyymmdd( contextBase:Context, date:String,ssday: String, onClickListener: View.OnClickListener? ): View {
        mDate = date
        val view = LayoutInflater.from(contextBase).inflate(R.layout.yymmdd_time_item, null, false)
        val editText = view.findViewById<EditText>(R.id.et_date)
        // The filter is applied whether or not a listener is given, and before setText, so the
        // starting value always fits.
        editText.setFilters(arrayOf<InputFilter>(InputFilter.LengthFilter(ssday.length)))
        view.layoutParams = LinearLayout.LayoutParams(-1, Utils.Dp2Px(contextBase, 40f))
        view.findViewById<TextView>(R.id.filter_name_tv).setText(date)
        if (onClickListener != null) {
            editText.setOnClickListener(onClickListener)
            editText.inputType = InputType.TYPE_NULL
            editText.setText( ssday )

            mViewMap.put(date,editText)
            mViewList.add(view)
        }
        return view
    }

    // 弹出日期选择框
    @SuppressLint("ResourceType")
    fun GetDatetime( editView: View?, title:String,mRequestUrl: String){


            // Picks the date pattern from the request constant or from the codes "1", "2" and "3"
            // (day, month and year patterns); when nothing matches, the pattern from the previous
            // call stays in force.
            if ( mRequestUrl.equals(WebContant.selectDataByMeterid) || mRequestUrl.equals(WebContant.selectByMeterid)) {
                simpleDateFormat = SimpleDateFormat("yyyy-MM-dd")
            } else if ( mRequestUrl.equals(WebContant.selectUseHourByMeterid)) {
                simpleDateFormat = SimpleDateFormat("yyyy-MM-dd")
            } else if (  mRequestUrl.equals(WebContant.selectUseDayByMeterid)) {
                simpleDateFormat = SimpleDateFormat("yyyy-MM-dd")
            } else if (  mRequestUrl.equals(WebContant.selectUseMonthByMeterid)) {
                simpleDateFormat = SimpleDateFormat("yyyy-MM")
            } else if (  mRequestUrl.equals(WebContant.selectUseYearByMeterid)) {
                simpleDateFormat = SimpleDateFormat("yyyy")
            } else if (  mRequestUrl.equals(WebContant.SelectDayMeterData)) {
                simpleDateFormat = SimpleDateFormat("yyyy-MM-dd")
            } else if (  mRequestUrl.equals("1")) {
                simpleDateFormat = SimpleDateFormat("yyyy-MM-dd")
            } else if (  mRequestUrl.equals("2")) {
                simpleDateFormat = SimpleDateFormat("yyyy-MM")
            } else if (  mRequestUrl.equals("3")) {
                simpleDateFormat = SimpleDateFormat("yyyy")
            }else if (  mRequestUrl.equals(WebContant.selectReportICCharge)) {
            simpleDateFormat = SimpleDateFormat("yyyy-MM-dd")
        }




        val calendar = Calendar.getInstance()
        // editView must be an EditText, or the cast throws.
        val editText = editView as EditText

        // The field text must match the chosen pattern or parse throws; with the pattern "yyyy"
        // the calendar starts on the first day of January of that year.
        calendar.time = simpleDateFormat.parse(editText.text.toString())
        // The picker opens on the parsed year, month and day; Calendar months and the picker's
        // month are both zero-based, so they are passed through unchanged.
        DatePickerDialog(
                context, R.style.MyDatePickerDialogTheme,
                DatePickerDialog.OnDateSetListener { datePicker, i, i1, i2 ->
                    calendar[Calendar.YEAR] = i
                    calendar[Calendar.MONTH] = i1
                    calendar[Calendar.DAY_OF_MONTH] = i2
                    // Output uses the same pattern, so with "yyyy-MM" the picked day is dropped
                    // and only year and month are stored and shown.
                    mListstring.put(title,simpleDateFormat.format(calendar.getTime()))
                    editText.setText(simpleDateFormat.format(calendar.getTime()))
                }, calendar[Calendar.YEAR], calendar[Calendar.MONTH], calendar[Calendar.DAY_OF_MONTH]
        ).show()
    }

    // 弹出时间选择框
    @Throws(ParseException::class)
    fun GetTime( editView: View?, title:String){

        val calendar = Calendar.getInstance()
        val editText = editView as EditText

        // Only hour and minute are read from the parsed time, so the date part of the calendar has
        // no effect on the result.
        calendar.time = simpleTimeFormat.parse(editText.text.toString())

        TimePickerDialog(context,R.style.MyDatePickerDialogTheme,
                TimePickerDialog.OnTimeSetListener { view, hourOfDay, minute ->

                    calendar[Calendar.HOUR_OF_DAY] = hourOfDay
                    calendar[Calendar.MINUTE] = minute
                    mListstring.put(title,simpleTimeFormat.format(calendar.time))
                    editText.setText(simpleTimeFormat.format(calendar.time))
                },
                calendar[Calendar.HOUR_OF_DAY],
                calendar[Calendar.MINUTE],
                true
        ).show()
    }



    /**
     * Builds a new wheel picker each call, replacing any earlier pvTime, with all six column flags
     * on; on confirm the date is formatted by TimeUtil.getTime1, stored under starday and written
     * to anchor, which must be a TextView.
     */
    fun initTimePicker( anchor:View?,starday : String) {
        //时间选择器
        pvTime = TimePickerBuilder(context, object : OnTimeSelectListener {
            override fun onTimeSelect(date: Date, v: View) {//选中事件回调
                val time1 = TimeUtil.getTime1(date)
                mListstring.put(starday,time1)
                (anchor as TextView).text = time1
                Log.i("pvTime", "onTimeSelect")
            }
        })
                .setTimeSelectChangeListener(object : OnTimeSelectChangeListener {
                    override fun onTimeSelectChanged(date: Date) {
                        Log.i("pvTime", "onTimeSelectChanged")
                    }
                })
                .setType(booleanArrayOf(true, true, true, true, true, true))
                .isDialog(true)

                .addOnCancelClickListener { Log.i("pvTime", "onCancelClickListener") }
                .build()
        // isDialog(true) makes the picker host itself in a dialog, which is then stretched to full
        // width and centred.
        val mDialog = pvTime!!.dialog
        if (mDialog != null) {
            val params = FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.CENTER)
            params!!.leftMargin = 0
            params.rightMargin = 0
            pvTime!!.dialogContainerLayout.layoutParams = params
            val dialogWindow = mDialog.window
            if (dialogWindow != null) {
                dialogWindow.setWindowAnimations(R.style.base_dialog) //修改动画样式
                dialogWindow.setGravity(Gravity.CENTER)
                // A dim amount of 0.3 darkens the screen behind the picker at 30 percent.
                dialogWindow.setDimAmount(0.3f)
            }
        }
        // The anchor is passed to show so that the select callback receives it.
        pvTime!!.show(anchor)
    }

    /**
     * Same as the overload above except that the caller's array decides which picker columns
     * appear.
     */
    fun initTimePicker( anchor:View?,starday : String,array :BooleanArray) {
        //时间选择器
        pvTime = TimePickerBuilder(context, object : OnTimeSelectListener {
            override fun onTimeSelect(date: Date, v: View) {//选中事件回调
                val time1 = TimeUtil.getTime1(date)
                mListstring.put(starday,time1)
                (anchor as TextView).text = time1
                Log.i("pvTime", "onTimeSelect")
            }
        })
                .setTimeSelectChangeListener(object : OnTimeSelectChangeListener {
                    override fun onTimeSelectChanged(date: Date) {
                        Log.i("pvTime", "onTimeSelectChanged")
                    }
                })
                .setType(array)
                .isDialog(true)

                .addOnCancelClickListener { Log.i("pvTime", "onCancelClickListener") }
                .build()
        val mDialog = pvTime!!.dialog
        if (mDialog != null) {
            val params = FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.CENTER)
            params!!.leftMargin = 0
            params.rightMargin = 0
            pvTime!!.dialogContainerLayout.layoutParams = params
            val dialogWindow = mDialog.window
            if (dialogWindow != null) {
                dialogWindow.setWindowAnimations(R.style.base_dialog) //修改动画样式
                dialogWindow.setGravity(Gravity.CENTER)
                dialogWindow.setDimAmount(0.3f)
            }
        }
        pvTime!!.show(anchor)
    }
}
