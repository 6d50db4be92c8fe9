/*
 * Builds a single-wheel picker dialog whose options depend on the id given to the Builder: 3 shows
 * four alarm-mode labels, 1 shows the two sex labels, and any other value shows map levels 1 to
 * 20. Confirming passes the chosen label string to OnDateDialogDismiss and closes the dialog,
 * while cancel only dismisses it. The Builder also carries date helpers that build year, month,
 * day and hour/minute label arrays. These helpers trim months and days so they start from a limit
 * date set through setLimitTime.
 */
package com.jallarix.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.jallarix.R;
import com.jallarix.adapter.ArrayWheelAdapter;
import com.jallarix.util.TimeUtil;
import com.jallarix.view.WheelView;

import java.util.Calendar;

public  class BaseSexOrMapLevelDailog extends Dialog{
    public BaseSexOrMapLevelDailog(Context context) {
        super(context);
    }

    public BaseSexOrMapLevelDailog(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {
        private Context context;
        private OnDateDialogDismiss dialogDismissListener;

        /**
         * The confirm handler indexes these arrays with the wheel position, so initViewData must
         * build the adapter from the same array that id selects.
         */
        String[] mSexString =new String[]{
                "男",
                "女",
        };
        String[] mString =new String[]{
                "都不开启",
                "开启短信报警",
                "开启APP报警",
                "都开启",
        };
        String[] mMapLevel =new String[]{
                "1",
                "2",
                "3",
                "4",
                "5",
                "6",
                "7",
                "8",
                "9",
                "10",
                "11",
                "12",
                "13",
                "14",
                "15",
                "16",
                "17",
                "18",
                "19",
                "20",
        };
        String[] monthArrayString = null;//月份数据源
        Calendar calendar = null;//日历类
        int year,month;

        private WheelView yearWV = null;


        private Button tv_chooseok = null;//确定按钮
        private Button tv_choosecancal = null;//取消按钮

        Boolean isDefault=true;

        private String text=null;

        private String timeDay="0";
        private String limitTime;
        private int id;
        public void setText(String text){
        	this.text=text;
        }
        //设置限制
        public void setLimitTime(String limitTime,String timeDay){
            this.limitTime=limitTime;
            this.timeDay=timeDay;
        }
        //获取起始年份
        private int getLimitYear() {
            if(calendar!=null){
                return calendar.get(Calendar.YEAR);
            }
            calendar = Calendar.getInstance();
            return calendar.get(Calendar.YEAR);
        }
        //获取起始月份   以0开始
        private int getLimitMonth() {
            // Falls back to the current month when getNextCalendar returns null; the value is
            // zero-based, e.g. 4 for May.
            Calendar mCalendar = TimeUtil.getNextCalendar(limitTime,timeDay);//限制的那天的日期
            if (mCalendar!=null){
                return mCalendar.get(Calendar.MONTH);
            }
            return Calendar.getInstance().get(Calendar.MONTH);
        }
        //获取起始日期
        private int getLimitDay() {
            Calendar mCalendar = TimeUtil.getNextCalendar(limitTime,timeDay);//限制的那天的日期
            if (mCalendar!=null){
                return mCalendar.get(Calendar.DAY_OF_MONTH);
            }
            return Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        }
        public Builder(Context context,int id) {
            this.context = context;
            this.id=id;
        }

        public Builder setDialogDismissListener(OnDateDialogDismiss onDateDialogDismiss) {
        	this.dialogDismissListener = onDateDialogDismiss;
        	return this;
        }

        /**
         * initView must run before initViewData, because initViewData sets the adapter on the
         * wheel that initView looks up.
         */
        public BaseSexOrMapLevelDailog create() {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final BaseSexOrMapLevelDailog dialog = new BaseSexOrMapLevelDailog(context, R.style.wheeldialog);
                    View layout = inflater.inflate(R.layout.basedialog2, null);
                    dialog.setContentView(layout);
                    initView(dialog);
                    initViewData();
            return dialog;
        }


        private void initViewData() {
            ArrayWheelAdapter<String> all;
            // Picks the data by id: 3 selects the alarm modes, 1 the sex labels, and anything else
            // the map levels.
            if(id==3){
                all = new ArrayWheelAdapter<String>(mString);
            }else{
                all = new ArrayWheelAdapter<String>(id==1?mSexString:mMapLevel);
            }
            all.setUnit("");
            yearWV.setAdapter(all);
            ArrayWheelAdapter<String> month = new ArrayWheelAdapter<String>(monthArrayString);
            month.setUnit("");

        }

        private void initView(final BaseSexOrMapLevelDailog dialog) {
            yearWV=(WheelView) dialog.findViewById(R.id.id_f);
            tv_chooseok = (Button) dialog.findViewById(R.id.btn_confirm);
            tv_choosecancal = (Button) dialog.findViewById(R.id.btn_cancel);


            tv_chooseok.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// DOWN and UP are both handled: the first of them reports and dismisses, then the
				// listener is cleared so the same touch reports only once.
				switch (event.getAction()){
					case MotionEvent.ACTION_DOWN:
					case MotionEvent.ACTION_UP:
						if (dialogDismissListener!=null){
						    // For example, id 1 with the wheel at position 1 reports the second
						    // sex label, and id 5 at position 9 reports "10".
						    if(id==3){
						        dialogDismissListener.dialogDismissEvent(mString[yearWV.getCurrentItem()]);
                            }else{
                                dialogDismissListener.dialogDismissEvent(id==1?mSexString[yearWV.getCurrentItem()]:mMapLevel[yearWV.getCurrentItem()]);
                            }
						    dialog.cancel();
						    dialog.dismiss();
							
						}
						dialogDismissListener=null;
						return true;
					default: return false;
				}
			}
            });
            tv_choosecancal.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()){
                        case MotionEvent.ACTION_DOWN:
                        case MotionEvent.ACTION_UP:
                            // Dismisses on the first DOWN or UP without notifying the listener.
                            dialog.dismiss();
                            return true;
                        default: return false;
                    }
                }
            });

            yearWV.setVisibleItems(5);
            yearWV.setCyclic(false);

        }

        //将一位的数组长度转为两位，比如8转为08
        private String dateToString(String S){
            if(S.length()==1){
                S="0"+S;
            }
            return S;
        }
        /**
         * Returns the first index equal to limitData, or 0 when nothing matches, so a missing
         * value selects the first entry.
         */
        int getNumData(String limitData,String[] limitDataList){
            int limitDataIndex=0;
            for(int i=0;i<limitDataList.length;i++){
                if(limitData.equals(limitDataList[i])){
                    limitDataIndex=i;
                    break;
                }
            }
            return limitDataIndex;
        }

        //判断指定年月有多少天(判断平年还是闰年)
        public int getDay(int year, int month) {
            // A year counts as leap when it is divisible by 4 but not by 100, e.g. 2024 gives
            // February 29 days and 1900 gives 28; month is 1-based, and any month outside 1 to 12
            // gets 30.
            int day = 30;
            boolean flag = false;
            switch (year % 4) {
                case 0:
                    flag = year % 100 != 0;
                    break;
                default:
                    flag = false;
                    break;
            }
            switch (month) {
                case 1:
                case 3:
                case 5:
                case 7:
                case 8:
                case 10:
                case 12:
                    day = 31;
                    break;
                case 2:
                    day = (flag == true) ? 29 : 28;
                    break;
                default:
                    day = 30;
                    break;
            }

            return day;
        }
        //获取指定起始年份 结束年份
        public String[] getYEARArray(int yearStart,int size){
            String[] arr = new String[size];
            for (int i = 0; i < arr.length; i++) {
                arr[i]=(yearStart+i)+"";
            }
            return arr;
        }
        /**
         * Labels from 0 to size-1, e.g. size 3 gives "0", "1", "2".
         */
        public String[] getHMArray(int size){
            String[] arr = new String[size];
            for (int i = 0; i < arr.length; i++) {
                arr[i]=(i)+"";
            }
            return arr;
        }


        //指定起始日到结束日的日期数据源
        public String[] getDayArray(int size,int year,int month){
            String[] arr = null;
            int dayStart=1;
            // month is 1-based while getLimitMonth is zero-based, hence the +1; the year is
            // compared with the current year. E.g. size 31 with limit day 20 gives 12 entries,
            // "20" to "31". The size==dayStart branch yields one entry, the same count as
            // size-dayStart+1.
            if (!TextUtils.isEmpty(limitTime)&&year==getLimitYear()&&month==getLimitMonth()+1){
                dayStart=getLimitDay();
                if (size==dayStart){
                    arr = new String[1];
                }else {
                    arr = new String[size-dayStart+1];
                }
            }else {
                arr = new String[size];
            }

            int index = 0;
            for (int i = dayStart; i <= size; i++) {
                arr[index] = ""+(i);
                index++;
            }
            return arr;
        }
        //指定起始月到结束月的月份数据源
        public String[] getMonthArray(int year){
            String[] arr = null;
            int monthStart=0;
            // monthStart is zero-based and each label is i+1, e.g. limit month 4 gives 8 entries,
            // "5" to "12"; without a limit the labels run from "1" to "12".
            if (!TextUtils.isEmpty(limitTime)&&year==getLimitYear()){
                monthStart=getLimitMonth();
                arr = new String[12-monthStart];
            }else {
                arr = new String[12];
            }

            int index = 0;
            for (int i = monthStart; i < 12; i++) {
                arr[index] = ""+(i+1);
                index++;
            }
            return arr;
        }



    }
    /**
     * Receives the selected label string on confirm.
     */
    public interface OnDateDialogDismiss {
        public void dialogDismissEvent(String time);
    }
}
