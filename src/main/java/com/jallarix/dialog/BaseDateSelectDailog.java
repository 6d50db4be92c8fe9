/*
 * Builds a three-wheel year/month/day picker dialog whose earliest selectable date comes from a
 * limit time. The Builder collects settings, then create() inflates the layout and runs initData,
 * initView, initViewData and initListen in that order. Arrays are computed first, then wheels are
 * looked up from the dialog's content, adapters are attached, and listeners and initial positions
 * are set last. Changing the year wheel rebuilds the month and day wheels, and changing the month
 * rebuilds the day wheel. The confirm button hands the selected values to an OnDateDialogDismiss
 * callback.
 */
package com.jallarix.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.jallarix.Interface.OnWheelChangedListener;
import com.jallarix.R;
import com.jallarix.adapter.ArrayWheelAdapter;
import com.jallarix.util.TimeUtil;
import com.jallarix.view.WheelView;

import java.util.Calendar;

public class BaseDateSelectDailog extends Dialog {

	public BaseDateSelectDailog(Context context, int theme) {
		super(context, theme);
	}

	public BaseDateSelectDailog(Context context) {
		super(context);
	}

	/**
	 * Holds settings and the live wheel state; each create() overwrites the wheel, button and
	 * array fields with those of the new dialog.
	 */
	public static class Builder {

		private String message;
		private String title;
		private String positiveButtonText;
		private String negativeButtonText;
		private View contentView;
		/**
		 * Passed with timeDay to TimeUtil.getNextCalendar; when non-empty, months before the limit
		 * month in the limit year and days before the limit day in the limit month are left out of
		 * the wheels.
		 */
		private String limitTime;
		private Context context;

		private DialogInterface.OnClickListener positiveButtonClickListener;
		private DialogInterface.OnClickListener negativeButtonClickListener;
		/**
		 * Receives the chosen date on confirm; it is set to null after the first confirm touch, so
		 * the callback fires at most once per Builder.
		 */
		private OnDateDialogDismiss dialogDismissListener;
		String[] yearArrayString = null;
		String[] dayArrayString = null;
		String[] monthArrayString = null;
		/**
		 * The year currently shown; month below is 1-based, unlike Calendar.MONTH.
		 */
		int year;
		int month;
		/**
		 * Calendar the year range starts from; set in initData and replaced with the current time
		 * by getLimitYear if still null.
		 */
		Calendar c = null;
		private WheelView yearWV = null;

		private WheelView monthWV = null;

		private WheelView dayWV = null;

		private Button tv_chooseok = null;
		private Button tv_choosecancal = null;

		Boolean isDefault = true;
		private String text;

		private int id;

		private Boolean deleteFlagBoolean;

		/**
		 * Defaults to "0" and is only forwarded to TimeUtil.getNextCalendar.
		 */
		private String timeDay = "0";

		public Builder(Context context, int id) {
			this.context = context;
			this.id = id;
		}

		public void setText(String text) {
			this.text = text;
		}

		/**
		 * Must be called before create(), since initData reads both values when the wheels are
		 * built.
		 */
		public void setLimitTime(String limitTime, String timeDay) {
			this.limitTime = limitTime;
			this.timeDay = timeDay;
		}

		/**
		 * Reads the year from c instead of calling TimeUtil again, falling back to and caching the
		 * current date when c is null, so the limit year stays fixed once initData has run.
		 */
		private int getLimitYear() {
			if (c != null) {
				return c.get(Calendar.YEAR);
			} else {
				c = Calendar.getInstance();
				return c.get(Calendar.YEAR);
			}
		}

		/**
		 * Recomputes the calendar on every call and returns Calendar.MONTH, which is 0-based, so
		 * callers add 1 before comparing with wheel values; with no calendar it uses the current
		 * month.
		 */
		private int getLimitMonth() {
			Calendar mCal = TimeUtil.getNextCalendar(limitTime, timeDay);
			if (mCal != null) {
				return mCal.get(Calendar.MONTH);
			} else {
				return Calendar.getInstance().get(Calendar.MONTH);
			}
		}

		/**
		 * Same lookup as getLimitMonth but returns the 1-based day of month.
		 */
		private int getLimitDay() {
			Calendar mCal = TimeUtil.getNextCalendar(limitTime, timeDay);
			if (mCal != null) {
				return mCal.get(Calendar.DAY_OF_MONTH);
			} else {
				return Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
			}
		}

		
		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setMessage(int message) {
			this.message = (String) context.getText(message);
			return this;
		}

		public Builder setTitle(int title) {
			this.title = (String) context.getText(title);
			return this;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setContentView(View v) {
			this.contentView = v;
			return this;
		}

		public Builder setPositiveButton(int positiveButtonText, DialogInterface.OnClickListener listener) {
			this.positiveButtonText = (String) context.getText(positiveButtonText);
			this.positiveButtonClickListener = listener;
			return this;
		}

		public Builder setPositiveButton(String positiveButtonText, DialogInterface.OnClickListener listener) {
			this.positiveButtonText = positiveButtonText;
			this.positiveButtonClickListener = listener;
			return this;
		}

		public Builder setNegativeButton(int negativeButtonText, DialogInterface.OnClickListener listener) {
			this.negativeButtonText = (String) context.getText(negativeButtonText);
			this.negativeButtonClickListener = listener;
			return this;
		}

		public Builder setNegativeButton(Boolean deleteFlagBoolean, DialogInterface.OnClickListener listener) {
			this.deleteFlagBoolean = deleteFlagBoolean;
			this.negativeButtonClickListener = listener;
			return this;
		}
		
		public Builder setDialogDismissListener(OnDateDialogDismiss listener) {
			this.dialogDismissListener = listener;
			return this;
		}

		/**
		 * The content view must be set before initView, because the wheels and buttons are found
		 * through dialog.findViewById.
		 */
		public BaseDateSelectDailog create() {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final BaseDateSelectDailog dialog = new BaseDateSelectDailog(context, R.style.wheeldialog);
			View layout = inflater.inflate(R.layout.basedialog, null);
			dialog.setContentView(layout);
			initData();
			initView(dialog);
			initViewData();
			initListen();
			return dialog;
		}

		private void initListen() {
			yearWV.addChangingListener(new OnWheelChangedListener() {
				public void onChanged(WheelView wheel, int oldValue, int newValue) {
					// The month index resets to 0 because the new year may offer a different month
					// list, e.g. only 9 to 12 in the limit year versus 1 to 12 in the others.
					year = Integer.parseInt(yearArrayString[yearWV.getCurrentItem()]);
					monthArrayString = getMonthArray(year);
					ArrayWheelAdapter<String> monthAdapter = new ArrayWheelAdapter<String>(monthArrayString);
					monthAdapter.setUnit("月");
					monthWV.setAdapter(monthAdapter);
					monthWV.setCurrentItem(0);
					month = Integer.parseInt(monthArrayString[0]);
					dayArrayString = getDayArray(getDay(year, month), year, month);
					ArrayWheelAdapter<String> dayAdapter = new ArrayWheelAdapter<String>(dayArrayString);
					dayWV.setAdapter(dayAdapter);
					dayAdapter.setUnit("日");
					// Keeps the day selection inside the rebuilt list, e.g. index 30 becomes 27
					// when switching to a 28-entry February.
					if (dayWV.getCurrentItem() >= dayArrayString.length) {
						dayWV.setCurrentItem(dayArrayString.length - 1);
					}

				}
			});
			monthWV.addChangingListener(new OnWheelChangedListener() {
				public void onChanged(WheelView wheel, int oldValue, int newValue) {
					// Both wheels are read so the day list follows the leap-year rule in getDay
					// and the limit-month rule in getDayArray.
					year = Integer.parseInt(yearArrayString[yearWV.getCurrentItem()]);
					month = Integer.parseInt(monthArrayString[monthWV.getCurrentItem()]);
					dayArrayString = getDayArray(getDay(year, month), year, month);
					ArrayWheelAdapter<String> dayAdapter = new ArrayWheelAdapter<String>(dayArrayString);
					dayAdapter.setUnit("日");
					dayWV.setAdapter(dayAdapter);
					if (dayWV.getCurrentItem() >= dayArrayString.length) {
						dayWV.setCurrentItem(dayArrayString.length - 1);
					}
				}
			});
			dayWV.addChangingListener(new OnWheelChangedListener() {
				public void onChanged(WheelView wheel, int oldValue, int newValue) {
				}
			});
			// Runs after the listeners are registered, so the initial positions are set on wheels
			// that already have their change handlers.
			setOriTime();
		}

		private void initViewData() {
			ArrayWheelAdapter<String> yearAdapter = new ArrayWheelAdapter<String>(yearArrayString);
			yearAdapter.setUnit("年");
			yearWV.setAdapter(yearAdapter);

			ArrayWheelAdapter<String> monthAdapter = new ArrayWheelAdapter<String>(monthArrayString);
			monthAdapter.setUnit("月");
			monthWV.setAdapter(monthAdapter);
		}

		private void initView(final BaseDateSelectDailog dialog) {
			// id_f, id_s and id_t are used as the year, month and day wheels respectively.
			yearWV = (WheelView) dialog.findViewById(R.id.id_f);
			monthWV = (WheelView) dialog.findViewById(R.id.id_s);
			dayWV = (WheelView) dialog.findViewById(R.id.id_t);
			tv_chooseok = (Button) dialog.findViewById(R.id.btn_confirm);
			tv_choosecancal = (Button) dialog.findViewById(R.id.btn_cancel);
			tv_chooseok.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Both ACTION_DOWN and ACTION_UP are handled; clearing the listener after the
					// first one means a later event cannot report the date again, and with no
					// listener this button leaves the dialog open.
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
					case MotionEvent.ACTION_UP:
						if (dialogDismissListener != null) {
							dialogDismissListener.dialogDismissEvent(dialog,
									yearArrayString[yearWV.getCurrentItem()],
									dateToString(monthArrayString[monthWV.getCurrentItem()]),
									dateToString(dayArrayString[dayWV.getCurrentItem()]), id);
							dialog.cancel();
							dialog.dismiss();
						}
						dialogDismissListener=null;
						return true;
					}
					return false;
				}
			});

			tv_choosecancal.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
					case MotionEvent.ACTION_UP:
						// Cancel closes the dialog without notifying any listener.
						dialog.dismiss();
						return true;
					}
					return false;

				}
			});

			// Five rows are visible and wrap-around is off, so each wheel stops at its first and
			// last entries.
			yearWV.setVisibleItems(5);
			monthWV.setVisibleItems(5);
			dayWV.setVisibleItems(5);
			yearWV.setCyclic(false);
			monthWV.setCyclic(false);
			dayWV.setCyclic(false);
		}

		/**
		 * Left-pads one-character strings with "0", e.g. "7" becomes "07"; longer strings are
		 * returned as they are.
		 */
		private String dateToString(String date) {
			if (date.length() == 1) {
				date = "0" + date;
			}
			return date;
		}

		private void initData() {
			// c must be set before getLimitYear runs, so the year range starts at the limit
			// calendar's year; month is stored 1-based for getDayArray.
			c = TimeUtil.getNextCalendar(limitTime, timeDay);
			year = getLimitYear();
			month = getLimitMonth() + 1;
			// Offers five consecutive years starting at the limit year.
			yearArrayString = getYEARArray(year, 5);
			monthArrayString = getMonthArray(year);
		}

		void setOriTime() {
			yearWV.setCurrentItem(getNumData(year + "", yearArrayString));
			// The month item comes from the limit month, not from the year wheel; getNumData
			// yields index 0 when that month is not in the list.
			monthWV.setCurrentItem(getNumData((getLimitMonth() + 1) + "", monthArrayString) + 0);

			// Builds the day list for the year and month set in initData, then selects the limit
			// day, or the first entry when it is absent.
			dayArrayString = getDayArray(getDay(year, month), year, month);
			ArrayWheelAdapter<String> dayAdapter = new ArrayWheelAdapter<String>(dayArrayString);
			dayAdapter.setUnit("日");
			dayWV.setAdapter(dayAdapter);
			dayWV.setCurrentItem(getNumData(getLimitDay() + "", dayArrayString));
		}

		/**
		 * Linear search returning the index of the first entry equal to data, or 0 when none
		 * matches or dataset is empty.
		 */
		int getNumData(String data, String[] dataset) {
			int j = 0;
			for (int i = 0; i < dataset.length; i++) {
				if (data.equals(dataset[i])) {
					j = i;
					break;
				}
			}
			return j;
		}

		/**
		 * Day count for a 1-based month: 31 for months 1, 3, 5, 7, 8, 10 and 12; for February, 29
		 * when the year is divisible by 4 and not by 100, otherwise 28; any other value, including
		 * out-of-range months, gives 30.
		 */
		public int getDay(int year, int month) {

			int day = 30;
			if (year % 4 == 0 && year % 100 != 0) {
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
					day = 29;
					break;
				default:
					day = 30;
					break;
				}
			} else {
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
					day = 28;
					break;
				default:
					day = 30;
					break;
				}
			}
			return day;

		}

		/**
		 * Builds days consecutive year strings from startNum, e.g. startNum Y and days 5 give Y
		 * through Y+4.
		 */
		public String[] getYEARArray(int startNum, int days) {
			String[] yearsArray = new String[days];
			for (int i = 0; i < yearsArray.length; i++) {
				yearsArray[i] = (startNum + i) + "";
			}
			return yearsArray;
		}

		/**
		 * Returns the strings "0" through days-1.
		 */
		public String[] getHMArray(int days) {
			String[] yearsArray = new String[days];
			for (int i = 0; i < yearsArray.length; i++) {
				yearsArray[i] = i + "";
			}
			return yearsArray;
		}

		/**
		 * In the limit month, start becomes the limit day and the count shrinks, e.g. days 30 with
		 * limit day 20 gives 11 entries "20" to "30"; in any other month the list runs from 1 to
		 * days.
		 */
		public String[] getDayArray(int days, int year, int month) {
			int start = 1;
			// in the limit month, days before the limit day are left out
			if (!TextUtils.isEmpty(limitTime) && year == getLimitYear() && month == (getLimitMonth() + 1)) {
				start = getLimitDay();
				if (days == start) {
					days = 1;
				} else {
					days = days - start + 1;
				}
			}

			String[] dayArray = new String[days];
			int temp = 0;
			for (int i = start; i <= start + days - 1; i++) {
				dayArray[temp] = i + "";
				temp++;
			}
			return dayArray;
		}

		/**
		 * Returns 1-based month strings; in the limit year, start is the 0-based limit month, so 8
		 * gives 4 entries "9" to "12" and earlier months are dropped.
		 */
		public String[] getMonthArray(int year) {
			int start = 0;
			int days = 12;
			if (!TextUtils.isEmpty(limitTime) && year == getLimitYear()) {
				start = getLimitMonth();
				days = 12 - start;
			}

			String[] monthArray = new String[days];
			int temp = 0;
			for (int i = start + 1; i <= start + days; i++) {
				monthArray[temp] = i + "";
				temp++;
			}
			return monthArray;
		}
	}

	/**
	 * Callback carrying the confirmed date as strings plus the id given to the Builder, so one
	 * listener can tell several pickers apart.
	 */
	public interface OnDateDialogDismiss {
		public void dialogDismissEvent(BaseDateSelectDailog dialog, String year, String month, String day, int FuncId);
	}
}
