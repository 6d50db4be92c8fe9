package com.jallarix.util;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Date strings: getTime2 is the request time sent as dataTime (and signed into dataMac), in the
 * yyyyMMddHHmm form the card calls also use; getTime1 is a picked filter date in the
 * yyyy-MM-dd HH:mm form of the list screens, which callers cut to yyyy-MM-dd, yyyy-MM or yyyy.
 */
public class TimeUtil {

    public static String getTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    public static String getTime1(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(date);
    }

    public static String getTime2() {
        return getTime2(new Date());
    }

    public static String getTime2(Date date) {
        return new SimpleDateFormat("yyyyMMddHHmm").format(date);
    }

    /**
     * The current time in the given SimpleDateFormat pattern.
     */
    public static String getUserDate(String format) {
        return new SimpleDateFormat(format).format(new Date());
    }

    /**
     * The date limitTime (yyyy-MM-dd) moved on by timeDay days, or null when limitTime is empty or
     * not such a date.
     */
    public static Calendar getNextCalendar(String limitTime, String timeDay) {
        if (TextUtils.isEmpty(limitTime)) {
            return null;
        }
        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(limitTime));
        } catch (ParseException e) {
            return null;
        }
        if (!TextUtils.isEmpty(timeDay)) {
            calendar.add(Calendar.DAY_OF_MONTH, Integer.parseInt(timeDay));
        }
        return calendar;
    }
}
