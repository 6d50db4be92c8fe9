/*
 * Robolectric tests of the map tab's search, clusters and marker details, and of the bottom filter
 * dialog that narrows a list, all logged in through HomeJobsTest.logIn against the WithServer
 * rule. The map tests type into the search field, or set the Baidu MapView's zoom and tap at
 * screen points projected from a map position. The filter tests open a list screen from a tab and
 * a button with open, then filter runs the dialog in order: open it, check the field label, load
 * that field's choices from the server, tap the wanted choice, confirm and wait for the list to
 * reload.
 */
package com.jallarix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Point;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.jallarix.Activity.TableActivity.AlarmRecordActivity;
import com.jallarix.Activity.TableActivity.FlowMeterInfoActivity;
import com.jallarix.fragment.MapFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Arrays;

/** Map search, clusters, marker details; filtering a list with the bottom dialog. */
@RunWith(RobolectricTestRunner.class)
public class MapJobsTest {
    /**
     * A new instance per test gives each test its own server.
     */
    @Rule
    public final WithServer server = new WithServer();

    @Test
    public void theMapFindsAMeterByItsCustomersName() {
        Activity main = HomeJobsTest.logIn("weihu");
        main.findViewById(R.id.rb_map).performClick();
        // 2000 ms lets the map tab open and load its meters from the server.
        AppDriver.follow(main, 2000);
        ((TextView) main.findViewById(R.id.et_search_nametype)).setText("李四");
        // Typing the customer's name starts a fuzzy search; 500 ms lets its results fill the list
        // below the field.
        AppDriver.follow(main, 500);
        assertEquals(View.VISIBLE, main.findViewById(R.id.recycler_fuzzy_search_list).getVisibility());
        assertTrue(AppDriver.texts(main.findViewById(R.id.recycler_fuzzy_search_list)).contains("李四家燃气表"));
    }

    @Test
    public void theFilterDialogPicksAnAreaFromTheServer() {
        // The alarm entry on the log tab opens the alarm list for this account.
        Activity alarms = open("weihu", R.id.rb_log, R.id.tv_alarm);
        assertEquals(AlarmRecordActivity.class, alarms.getClass());
        // Field 0 of the dialog is the area; after confirming, the dialog is no longer showing.
        assertFalse(filter(alarms, 0, "区域名称", "新城区").isShowing());
        // The screen header is still there after the filter, so the same screen was reloaded and
        // not left.
        assertTrue(AppDriver.texts(alarms.getWindow().getDecorView()).contains("报警日志"));
    }

    @Test
    public void theMeterListIsFilteredByACollectorFromTheServer() {
        FlowMeterInfoActivity meters = (FlowMeterInfoActivity) open("weihu", R.id.rb_rechargs, R.id.tv_remote_recharge);
        // Three meters are listed before the filter.
        assertEquals(3, meters.getMRecylerAdapter().getItemCount());
        // Field 3 of this screen's dialog is the collector; picking one leaves only the single
        // meter attached to it.
        filter(meters, 3, "采集仪名称", "老城区1号集中器");
        assertEquals(1, meters.getMRecylerAdapter().getItemCount());
        assertTrue(AppDriver.texts(meters.getWindow().getDecorView()).contains("王五家燃气表"));
    }

    @Test
    public void aClusterListsItsMetersAndAMarkerTapShowsItsDetails() throws ReflectiveOperationException {
        Activity main = HomeJobsTest.logIn("weihu");
        main.findViewById(R.id.rb_map).performClick();
        AppDriver.follow(main, 2000);
        MapView view = main.findViewById(R.id.bmapView);
        // The server centres the map on the mean of weihu's three meters, where the middle one stands.
        LatLng centre = view.getMap().getMapStatus().target;
        zoom(view, 11); // near enough to share one marker
        // At zoom 11 the three meters share one cluster marker on the centre, so this tap opens
        // the cluster list.
        tap(view, centre);
        AppDriver.follow(main, 300);
        assertEquals(View.VISIBLE, main.findViewById(R.id.rl_mark).getVisibility());
        // The cluster list holds all three meters, with the collector name and a meter name among
        // its texts.
        assertEquals(3, ((ListView) main.findViewById(R.id.marklist)).getAdapter().getCount());
        assertTrue(AppDriver.texts(main.findViewById(R.id.rl_mark)).containsAll(Arrays.asList("新城区1号集中器", "张三家燃气表")));

        zoom(view, 13); // each meter has its own marker
        // At zoom 13 the same tap hits the single meter at the centre and opens its bubble instead
        // of the cluster list.
        tap(view, centre);
        // The details are drawn into the bubble marker's icon; the bubble stands on the tapped meter.
        Field detail = MapFragment.class.getDeclaredField("mMarkerDetail");
        detail.setAccessible(true);
        Marker bubble = (Marker) detail.get(((FragmentActivity) main).getSupportFragmentManager().findFragmentByTag("map"));
        // Latitude and longitude must match within 1e-6 degrees, so the bubble stands on the
        // tapped meter itself.
        assertEquals(centre.latitude, bubble.getPosition().latitude, 1e-6);
        assertEquals(centre.longitude, bubble.getPosition().longitude, 1e-6);
    }

    private static void zoom(MapView view, float level) {
        // Builds a map status that sets only the zoom level and applies it with setMapStatus.
        view.getMap().setMapStatus(MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().zoom(level).build()));
    }

    /** Taps the map just above a position, where a marker standing on it is drawn. */
    private static void tap(MapView view, LatLng position) {
        // The map's projection turns the position into screen pixels inside the map view.
        Point p = view.getMap().getProjection().toScreenLocation(position);
        long t = SystemClock.uptimeMillis();
        // Down and up land on the same point, 3 px above, 50 ms apart, so the map reads a tap
        // rather than a drag.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x, p.y - 3, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, p.x, p.y - 3, 0));
    }

    private static Activity open(String name, int tab, int button) {
        // Logs in, switches to the tab, waits 300 ms, taps the entry, then waits 2000 ms for the
        // list screen and its first data.
        Activity main = HomeJobsTest.logIn(name);
        main.findViewById(tab).performClick();
        AppDriver.follow(main, 300);
        main.findViewById(button).performClick();
        return AppDriver.follow(main, 2000);
    }

    /** Taps 筛选, picks the choice the server lists for the dialog's field at index (its label), and confirms. */
    private static Dialog filter(Activity screen, int index, String label, String choice) {
        // Clicks every touchable text view reading 筛选; if the window holds more than one, each of
        // them is clicked.
        for (View v : screen.getWindow().getDecorView().getTouchables()) {
            if (v instanceof TextView && "筛选".equals(((TextView) v).getText().toString())) {
                v.performClick();
            }
        }
        AppDriver.follow(screen, 300);
        Dialog filter = ShadowDialog.getLatestDialog();
        // The dialog's fields are the children of ly_addinfo in order, so index picks one and the
        // label assertion guards a wrong index.
        View field = ((ViewGroup) filter.findViewById(R.id.ly_addinfo)).getChildAt(index);
        assertEquals(label, ((TextView) field.findViewById(R.id.filter_name_tv)).getText().toString());
        // The field's button loads its choices from the server, hence the 1500 ms wait before the
        // list is read.
        field.findViewById(R.id.image_button).performClick();
        AppDriver.follow(screen, 1500);
        // The choices list is reached through BaseDialog, the dialog's own class.
        ListView list = ((BaseDialog) filter).getFilter_listview();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built fresh with no recycled view, so the click works only through
            // listeners the adapter sets when it builds the row.
            View item = list.getAdapter().getView(i, null, list);
            if (AppDriver.texts(item).contains(choice)) {
                for (View v : item.getTouchables()) {
                    v.performClick();
                }
            }
        }
        // The picked choice must appear in the field before confirming; otherwise a mismatch would
        // surface only later as a wrong list.
        assertEquals(choice, ((TextView) field.findViewById(R.id.et_metername)).getText().toString());
        filter.findViewById(R.id.bt_ok).performClick();
        // Confirming closes the dialog and reloads the list; 1500 ms lets the server answer.
        AppDriver.follow(screen, 1500);
        return filter;
    }
}
