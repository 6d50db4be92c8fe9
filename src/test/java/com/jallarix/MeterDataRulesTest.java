/*
 * Robolectric tests of the rules the meter-data lists share: loading pages of 20 rows with
 * load-more and refresh, dropping rows before a picked start date, and the text shown for an empty
 * list. They reuse the static navigation and row helpers of MeterDataJobsTest and check adapter
 * row counts and bound-row texts. Refresh is set off by calling SwipeRefreshLayout's stored
 * listener directly, and pickStart drives the filter dialog and the date picker's number wheels.
 */
package com.jallarix;

import static com.jallarix.MeterDataJobsTest.daysAgo;
import static com.jallarix.MeterDataJobsTest.home;
import static com.jallarix.MeterDataJobsTest.listed;
import static com.jallarix.MeterDataJobsTest.logTab;
import static com.jallarix.MeterDataJobsTest.row;
import static com.jallarix.MeterDataJobsTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import com.jallarix.Activity.TableActivity.CardcontrolRecordDetailActivity;
import com.jallarix.Activity.TableActivity.NowMeterDetailActivity;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The list rules of jobs 19-30: pages of 20 with load-more and refresh, the date range, the empty list. */
@RunWith(RobolectricTestRunner.class)
public class MeterDataRulesTest {
    /**
     * A new instance per test gives each test its own server.
     */
    @Rule
    public final WithServer server = new WithServer();

    /** 31 days of daily coefficients, each page headed by the meter: the newest 20, then the 11 older days. */
    @Test
    public void loadMoreBringsTheNextPageAndRefreshTheFirstAgain() throws Exception {
        Activity days = row(home("weihu", "每日仪表系数"), "张三家燃气表");
        assertEquals(NowMeterDetailActivity.class, days.getClass());
        // 20 days plus the meter heading row give 21 rows.
        assertEquals(21, rows(days));
        // The newest 20 days are today back to 19 days ago, so the day 20 days ago is not yet
        // listed.
        assertTrue(listed(days).contains(daysAgo(19)));
        assertFalse(listed(days).contains(daysAgo(20)));
        ((BaseTableActivity<?>) days).onLoadMore();
        AppDriver.follow(days, 1500);
        // The second page adds its own heading and the 11 older days: 21 + 1 + 11 = 33.
        assertEquals(33, rows(days));
        assertTrue(listed(days).containsAll(List.of(daysAgo(20), daysAgo(30))));
        SwipeRefreshLayout swipe = days.findViewById(R.id.swiperefreshlayout);
        // The refresh listener is a private field of SwipeRefreshLayout; calling it directly runs
        // the screen's refresh without a pull gesture.
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        AppDriver.follow(days, 1500);
        // Refresh reloads only the first page, so the count falls back to 21 and the older days
        // are gone.
        assertEquals(21, rows(days));
        assertFalse(listed(days).contains(daysAgo(20)));
    }

    /** The remote log from a start picked in the filter: the operations before it leave the list. */
    @Test
    public void rowsBeforeThePickedStartAreNotListed() {
        Activity log = row(logTab("weihu", R.id.tv_remote), "王五家燃气表");
        // Before filtering, the operation from 18 days ago is listed.
        assertTrue(listed(log).contains(daysAgo(18) + " 10:32:00"));
        // A start 10 days back keeps the operation from 5 days ago and drops the one from 18 days
        // ago.
        pickStart(log, LocalDate.now().minusDays(10));
        List<String> seen = listed(log);
        assertTrue(seen.toString(), seen.contains(daysAgo(5) + " 10:23:00"));
        assertFalse(seen.contains(daysAgo(18) + " 10:32:00"));
    }

    /** 王五's meter has no IC card: its card records are empty. */
    @Test
    public void aMeterWithoutCardRecordsShowsTheEmptyListText() {
        Activity records = row(home("weihu", "卡控记录"), "王五家燃气表");
        assertEquals(CardcontrolRecordDetailActivity.class, records.getClass());
        // The describe text is the failure message, so a missing empty-list text shows what the
        // screen held instead.
        assertTrue(AppDriver.describe(records), AppDriver.texts(records.getWindow().getDecorView()).contains("暂无数据"));
    }

    /** 筛选, the start field, the picker's year, month and day, 确定, then the filter's confirm. */
    private static void pickStart(Activity screen, LocalDate day) {
        // The search is limited to the header's button row, so only the header's 筛选 is matched.
        View filter = AppDriver.withText(screen.findViewById(R.id.button_ll), "筛选");
        filter.performClick();
        AppDriver.follow(screen, 300);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The date field opens the picker as a new dialog, which becomes the latest one.
        dialog.findViewById(R.id.et_date).performClick();
        AppDriver.follow(screen, 300);
        Dialog picker = ShadowDialog.getLatestDialog();
        List<NumberPicker> wheels = new ArrayList<>();
        // Wheels are collected in view-tree order, and the three set below are taken as year,
        // month and day in that order.
        collect(picker.getWindow().getDecorView(), wheels);
        wheels.get(0).setValue(day.getYear());
        wheels.get(1).setValue(day.getMonthValue());
        wheels.get(2).setValue(day.getDayOfMonth());
        // 确定 closes the picker and fills the date field; bt_ok then applies the filter and reloads
        // the list.
        AppDriver.withText(picker.getWindow().getDecorView(), "确定").performClick();
        dialog.findViewById(R.id.bt_ok).performClick();
        AppDriver.follow(screen, 1500);
    }

    private static void collect(View view, List<NumberPicker> wheels) {
        // A NumberPicker is itself a ViewGroup, so it is matched first and its inner views are not
        // searched.
        if (view instanceof NumberPicker) {
            wheels.add((NumberPicker) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), wheels);
            }
        }
    }
}
