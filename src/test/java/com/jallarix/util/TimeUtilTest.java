/*
 * Checks TimeUtil's formatters in two ways: against a fixed calendar date, and for the current
 * time only against the shape of the string, since its value changes between runs. getNextCalendar
 * is checked across a month end and on inputs it cannot read.
 */
package com.jallarix.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * TimeUtil's date strings: the request time (yyyyMMddHHmm), a picked filter date (yyyy-MM-dd HH:mm), the log time
 * and a limit date moved on by days.
 */
@RunWith(RobolectricTestRunner.class)
public class TimeUtilTest {

    @Test
    public void formatsTheRequestTimeAndThePickedDate() {
        GregorianCalendar date = new GregorianCalendar(2024, Calendar.MARCH, 5, 21, 7, 31);
        // The seconds (31) are dropped in both forms, so 21:07:31 becomes 202403052107 and
        // 2024-03-05 21:07.
        assertEquals("202403052107", TimeUtil.getTime2(date.getTime()));
        assertEquals("2024-03-05 21:07", TimeUtil.getTime1(date.getTime()));
        // The no-argument forms read the clock, so only the digit pattern is checked; the string
        // itself is the failure message.
        assertTrue(TimeUtil.getTime(), TimeUtil.getTime().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        assertTrue(TimeUtil.getTime2(), TimeUtil.getTime2().matches("\\d{12}"));
    }

    @Test
    public void getNextCalendarMovesTheLimitDateOnByDays() {
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        // 2024 is a leap year, so 28 Feb plus 2 days passes 29 Feb and lands on 1 Mar.
        assertEquals("2024-03-01", day.format(TimeUtil.getNextCalendar("2024-02-28", "2").getTime()));
        // An empty day count leaves the date as it is, while an empty or dot-separated date gives
        // null.
        assertEquals("2024-02-28", day.format(TimeUtil.getNextCalendar("2024-02-28", "").getTime()));
        assertNull(TimeUtil.getNextCalendar("", "2"));
        assertNull(TimeUtil.getNextCalendar("28.02.2024", "2"));
    }
}
