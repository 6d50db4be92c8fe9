package com.jallarix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.jallarix.Activity.TableActivity.AlarmRecordActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** jobs.md 31 (map search), 35 (filter a list with the bottom dialog). */
@RunWith(RobolectricTestRunner.class)
public class MapJobsTest {
    @Rule
    public final WithServer server = new WithServer();

    @Test
    public void theMapFindsAMeterByItsCustomersName() {
        Activity main = logIn("weihu");
        main.findViewById(R.id.rb_map).performClick();
        AppDriver.follow(main, 2000);
        ((TextView) main.findViewById(R.id.et_search_nametype)).setText("李四");
        AppDriver.follow(main, 500);
        assertEquals(View.VISIBLE, main.findViewById(R.id.recycler_fuzzy_search_list).getVisibility());
        assertTrue(AppDriver.texts(main.findViewById(R.id.recycler_fuzzy_search_list)).contains("李四家燃气表"));
    }

    @Test
    public void theFilterDialogPicksAnAreaFromTheServer() {
        Activity main = logIn("weihu");
        main.findViewById(R.id.rb_log).performClick();
        AppDriver.follow(main, 300);
        main.findViewById(R.id.tv_alarm).performClick();
        Activity alarms = AppDriver.follow(main, 2000);
        assertEquals(AlarmRecordActivity.class, alarms.getClass());
        for (View v : alarms.getWindow().getDecorView().getTouchables()) {
            if (v instanceof TextView && "筛选".equals(((TextView) v).getText().toString())) {
                v.performClick();
            }
        }
        AppDriver.follow(alarms, 300);
        Dialog filter = ShadowDialog.getLatestDialog();
        View area = ((ViewGroup) filter.findViewById(R.id.ly_addinfo)).getChildAt(0);
        assertEquals("区域名称", ((TextView) area.findViewById(R.id.filter_name_tv)).getText().toString());
        area.findViewById(R.id.image_button).performClick();
        AppDriver.follow(alarms, 1500);
        ListView list = ((BaseDialog) filter).getFilter_listview();
        View item = list.getAdapter().getView(0, null, list);
        String name = AppDriver.texts(item).get(0);
        assertEquals("新城区", name);
        for (View v : item.getTouchables()) {
            v.performClick();
        }
        assertEquals(name, ((TextView) area.findViewById(R.id.et_metername)).getText().toString());
        filter.findViewById(R.id.bt_ok).performClick();
        AppDriver.follow(alarms, 1500);
        assertFalse(filter.isShowing());
        assertTrue(AppDriver.texts(alarms.getWindow().getDecorView()).contains("报警日志"));
    }

    private static Activity logIn(String name) {
        Activity login = AppDriver.launch(3000);
        Dialog consent = ShadowDialog.getLatestDialog();
        ((CheckBox) consent.findViewById(R.id.cb_check)).setChecked(true);
        consent.findViewById(R.id.dialog_confirm).performClick();
        ((TextView) login.findViewById(R.id.et_number)).setText(name);
        ((TextView) login.findViewById(R.id.et_password)).setText("123456");
        login.findViewById(R.id.tv_login).performClick();
        return AppDriver.follow(login, 3000);
    }
}
