/*
 * Robolectric tests that open the meter-data lists, logs and reports as different seeded users,
 * reached through the Log tab or the home menu, then check which screen class opened and what its
 * rows show. Most tests chain the static helpers: logIn clears the stored login and signs in
 * again, home or logTab opens the entry, and row picks a row by position or by text and follows
 * the screen it opens. listed binds every adapter position into a fresh view holder, so rows
 * scrolled out of sight are checked too. Expected timestamps are built with daysAgo. The helpers
 * that are not private are also used by MeterDataRulesTest.
 */
package com.jallarix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.jallarix.Activity.BarChartActivity;
import com.jallarix.Activity.BarLineChartActivity;
import com.jallarix.Activity.OnlineDataActivity;
import com.jallarix.Activity.RechargeRecordActivity;
import com.jallarix.Activity.DetailActivity.CollectionDetails;
import com.jallarix.Activity.TableActivity.AlarmRecordActivity;
import com.jallarix.Activity.TableActivity.AlarmRecordDetailActivity;
import com.jallarix.Activity.TableActivity.AllDetailActivity;
import com.jallarix.Activity.TableActivity.CardcontrolRecordDetailActivity;
import com.jallarix.Activity.TableActivity.NowMeterActivity;
import com.jallarix.Activity.TableActivity.NowMeterDetailActivity;
import com.jallarix.Activity.TableActivity.FlowMeterInfoActivity;
import com.jallarix.Activity.TableActivity.OnlineMeterActivity;
import com.jallarix.Activity.TableActivity.OnlineRecordActivity;
import com.jallarix.Activity.TableActivity.RemoteOperationActivity;
import com.jallarix.Activity.TableActivity.RemoteRecordActivity;
import com.jallarix.Activity.TableActivity.SelectICChargeDMYActivity;
import com.jallarix.Activity.TableActivity.SelectICChargeRecordDetailActivity;
import com.jallarix.Activity.TableActivity.SystemInfoActivity;
import com.jallarix.util.AppConfig;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The meter-data lists and logs, reached from the Log tab and the home menus. */
@RunWith(RobolectricTestRunner.class)
public class MeterDataJobsTest {
    /**
     * A new instance per test gives each test its own server.
     */
    @Rule
    public final WithServer server = new WithServer();

    @Test
    public void alarmRecordsForEachUserType() {
        // For this account the alarm entry skips the list and opens the detail screen for its own
        // meter.
        Activity mine = logTab("zhangsan", R.id.tv_alarm);
        assertEquals(AlarmRecordDetailActivity.class, mine.getClass());
        assertListed(mine, daysAgo(1) + " 03:20:00", "流量超上限", "未处理", daysAgo(18) + " 03:10:00", "压力超限");
        // The maintenance account gets the full alarm list instead and has to pick a meter from
        // it.
        Activity list = logTab("weihu", R.id.tv_alarm); // yesterday and today
        assertShows(list, AlarmRecordActivity.class, "流量超上限");
        Activity detail = row(list, "张三家燃气表");
        assertEquals(AlarmRecordDetailActivity.class, detail.getClass());
        assertListed(detail, daysAgo(18) + " 03:10:00", "压力超限", "已处理");
    }

    @Test
    public void usageReportOpensItsLineChartWithTheUsageWording() {
        // Row 0 of the daily report opens the data screen of that meter.
        Activity data = row(home("caozuo", "远传日报表"), 0);
        assertShows(data, OnlineDataActivity.class, "标况用气量(方):");
        // Header button 1 is the chart button, placed after 筛选.
        Activity chart = headButton(data, 1);
        assertEquals(BarLineChartActivity.class, chart.getClass());
        // The chart screen is told which wording to use through the NAME extra, here "1".
        assertEquals("1", chart.getIntent().getStringExtra(OnlineDataActivity.Companion.getNAME()));
    }

    @Test
    public void onlineMetersOpenTheirBarChart() {
        Activity list = home("weihu", "在线仪表");
        assertShows(list, OnlineMeterActivity.class, "标况累计量(方):");
        // For online meters the same header button opens a bar chart rather than a line chart.
        assertShows(headButton(list, 1), BarChartActivity.class, "柱图");
    }

    @Test
    public void chargeDetailReportListsTheChosenMetersCharges() {
        Activity meters = home("caozuo", "收费明细报表");
        assertEquals(FlowMeterInfoActivity.class, meters.getClass());
        // The charges screen lists only the chosen meter's payments, two of them on different
        // days.
        Activity charges = row(meters, "王五家燃气表");
        assertShows(charges, SelectICChargeRecordDetailActivity.class, "收费明细报表详情");
        assertListed(charges, daysAgo(5) + " 10:23:00", "100.00", "35.71", daysAgo(18) + " 10:32:00");
    }

    @Test
    public void dayReportRowOpensItsSummary() {
        Activity day = home("caozuo", "收费日报表");
        assertEquals(SelectICChargeDMYActivity.class, day.getClass());
        // Any row of the day report opens its summary; row 0 is the one taken.
        assertShows(row(day, 0), CollectionDetails.class, "收费日报表详情");
    }

    @Test
    public void myRechargeRecords() {
        Activity records = home("zhangsan", "充值记录");
        assertShows(records, RechargeRecordActivity.class, "充值记录");
        // The record shows the time, the meter-tagged charge name and the amount with its unit.
        assertListed(records, daysAgo(11) + " 10:03:00", "燃气IC卡充值-张三家燃气表", "200.00元");
    }

    @Test
    public void remoteOperationLogOpensAMetersRecords() {
        Activity remote = logTab("weihu", R.id.tv_remote);
        assertEquals(RemoteOperationActivity.class, remote.getClass());
        Activity records = row(remote, "王五家燃气表");
        assertShows(records, RemoteRecordActivity.class, "远程日志详情");
        // The remote log of the chosen meter lists two operations on different days.
        assertListed(records, daysAgo(5) + " 10:23:00", "远程充值", "100.00", daysAgo(18) + " 10:32:00");
    }

    @Test
    public void systemLogFromTheLogTab() {
        Activity system = logTab("weihu", R.id.tv_system);
        assertEquals(SystemInfoActivity.class, system.getClass());
        // Only checks that the system log is not empty, since its rows are not fixed by the seed.
        assertTrue(rows(system) > 0);
    }

    @Test
    public void masterDataPagesByTheTotalItReads() {
        Activity areas = home("weihu", "区域信息");
        assertShows(areas, AllDetailActivity.class, "张工");
        BaseTableActivity<?> table = (BaseTableActivity<?>) areas;
        // The total of 2 is read from the server's answer, not counted from the rows shown.
        assertEquals(2, table.getMTotalRows());
        table.onLoadMore(); // every row is shown: no further page is asked for
        AppDriver.follow(areas, 500);
        // The page counter stays at 1 because no second page was loaded.
        assertEquals(1, table.getMCurrentPage());
        assertEquals(2, rows(areas));
    }

    @Test
    public void aRefreshThatCannotReachTheServerStopsSpinning() {
        Activity areas = home("weihu", "区域信息");
        SwipeRefreshLayout swipe = areas.findViewById(R.id.swiperefreshlayout);
        // Points the system property that sets the web URL at an endpoint the test expects to
        // fail, so the reload's request cannot succeed.
        System.setProperty("jallarix.webUrl", "http://127.0.0.1:9/WRCServer/");
        swipe.setRefreshing(true); // as a pull does before it calls the screen back
        ((BaseTableActivity<?>) areas).cleadata();
        AppDriver.follow(areas, 3000);
        assertFalse(swipe.isRefreshing());
    }

    @Test
    public void cardControlInfoAndRecords() {
        Activity info = row(home("weihu", "卡控信息"), "张三家燃气表");
        assertShows(info, NowMeterDetailActivity.class, "卡控信息详情");
        // The card-control info shows its time, count and two amounts.
        assertListed(info, daysAgo(11) + " 13:00:00", "15", "200.00", "2450.00");
        Activity records = row(home("weihu", "卡控记录"), "李四家燃气表");
        assertShows(records, CardcontrolRecordDetailActivity.class, "卡控记录详情");
        // The card records list two entries from the same day, each with its own time and kind.
        assertListed(records, daysAgo(10) + " 10:05:00", "写卡", "300.00", daysAgo(10) + " 16:00:00", "插卡同步");
    }

    @Test
    public void currentMeterCoefficients() {
        Activity now = home("caozuo", "当前仪表系数");
        assertShows(now, NowMeterActivity.class, "王五家燃气表");
        // Row 0 of the coefficients list opens the detail screen of that meter.
        assertShows(row(now, 0), NowMeterDetailActivity.class, "当前仪表系数详情");
    }

    private static void assertShows(Activity screen, Class<?> type, String text) {
        // The description of the screen is the failure message, so a wrong class or a missing text
        // shows what was on screen.
        String seen = AppDriver.describe(screen);
        assertEquals(seen, type, screen.getClass());
        assertTrue(seen, AppDriver.texts(screen.getWindow().getDecorView()).contains(text));
    }

    /** Each text shows in a row of the list (every row bound as the list binds it, shown or scrolled off). */
    static void assertListed(Activity list, String... texts) {
        // Collects once, then checks each text, so a failure message shows every text found.
        List<String> seen = listed(list);
        for (String text : texts) {
            assertTrue(text + " in " + seen, seen.contains(text));
        }
    }

    static List<String> listed(Activity list) {
        // The adapter is read from the screen as a BaseTableActivity, so it works only for screens
        // of that type.
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = ((BaseTableActivity<?>) list).getMRecylerAdapter();
        ViewGroup parent = list.findViewById(R.id.recycler_view);
        List<String> seen = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Each position gets its own holder of its view type; none of them is attached, so
            // offscreen rows are bound like visible ones.
            RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(parent, adapter.getItemViewType(i));
            adapter.onBindViewHolder(holder, i);
            seen.addAll(AppDriver.texts(holder.itemView));
        }
        // An empty adapter gives an empty list, and every assertListed check then fails.
        return seen;
    }

    /** yyyy-MM-dd of the day that many days before today (the server's rows are seeded back from today). */
    static String daysAgo(int days) {
        return LocalDate.now().minusDays(days).toString();
    }

    static int rows(Activity list) {
        return ((BaseTableActivity<?>) list).getMRecylerAdapter().getItemCount();
    }

    /** Taps the row at a list position and follows the screen it opens. */
    static Activity row(Activity list, int position) {
        // Rows are found by a tag equal to their adapter position, so the row must currently be
        // laid out on screen.
        View row = tagged(list, position);
        row.performClick();
        return AppDriver.follow(list, 1500);
    }

    private static View tagged(Activity list, int position) {
        // Compares the tag with Integer.valueOf(position), so only a boxed Integer tag matches;
        // row(String) treats a null result as not yet shown.
        return AppDriver.find(list.getWindow().getDecorView(), v -> Integer.valueOf(position).equals(v.getTag()));
    }

    /** Scrolls the list until a row with that text shows, and taps it. */
    static Activity row(Activity list, String text) {
        RecyclerView recycler = list.findViewById(R.id.recycler_view);
        for (int i = 0; i < rows(list); i++) {
            // Scrolls one position at a time and waits 100 ms so the row at i is laid out before
            // it is looked up by its tag.
            recycler.scrollToPosition(i);
            AppDriver.follow(list, 100);
            View row = tagged(list, i);
            if (row != null && AppDriver.texts(row).contains(text)) {
                return row(list, i);
            }
        }
        // Runs over every row once; if no row shows the text, the error describes the screen.
        throw new AssertionError(text + " not listed: " + AppDriver.describe(list));
    }

    /** Taps one of the header's image buttons (筛选, then 线图/柱图, 地图). */
    private static Activity headButton(Activity screen, int index) {
        ((ViewGroup) screen.findViewById(R.id.button_ll)).getChildAt(index).performClick();
        // 1500 ms lets the opened screen load its data.
        return AppDriver.follow(screen, 1500);
    }

    /** Taps the home menu entry of that name (JumpUtil routes its tab id), opening 更多 first where needed. */
    static Activity home(String user, String entry) {
        Activity main = logIn(user);
        // Searches the whole window for the entry text; menu entries beyond the first screen
        // appear only after 更多 is tapped.
        View found = AppDriver.withText(main.getWindow().getDecorView(), entry);
        if (found == null) {
            // AppDriver.clickable gives the view to click for the view that holds the text.
            AppDriver.clickable(AppDriver.withText(main.getWindow().getDecorView(), "更多")).performClick();
            AppDriver.follow(main, 300);
            found = AppDriver.withText(main.getWindow().getDecorView(), entry);
        }
        AppDriver.clickable(found).performClick();
        // 1500 ms covers opening the screen and its first load from the server.
        return AppDriver.follow(main, 1500);
    }

    static Activity logTab(String user, int entry) {
        Activity main = logIn(user);
        // Opens the Log tab, waits 300 ms, then taps the given entry on it.
        main.findViewById(R.id.rb_log).performClick();
        AppDriver.follow(main, 300);
        main.findViewById(entry).performClick();
        return AppDriver.follow(main, 1500);
    }

    private static Activity logIn(String user) {
        // Clearing the login preferences first keeps the splash from logging the previous user
        // straight back in.
        RuntimeEnvironment.getApplication().getSharedPreferences(AppConfig.INSTANCE.getSHARE_LOGIN_TAG(), 0).edit()
                .clear().commit();
        Activity login = AppDriver.launch(3000);
        Dialog consent = ShadowDialog.getLatestDialog();
        // The consent dialog shows only until consent is given, so it is ticked and confirmed only
        // when it is up.
        if (consent != null && consent.isShowing()) {
            ((CheckBox) consent.findViewById(R.id.cb_check)).setChecked(true);
            consent.findViewById(R.id.dialog_confirm).performClick();
        }
        ((TextView) login.findViewById(R.id.et_number)).setText(user);
        ((TextView) login.findViewById(R.id.et_password)).setText("123456");
        login.findViewById(R.id.tv_login).performClick();
        return AppDriver.follow(login, 3000);
    }
}
