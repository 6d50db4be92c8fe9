/*
 * Logs in as different users and walks the home, log and tools tabs, checking which screen each
 * entry opens and which toasts and texts appear. Every test begins at the launcher through logIn,
 * and clicks go through AppDriver.follow so started activities are picked up. The user decides
 * what is offered: weihu sees the staff menus and the dynamic password button, while zhangsan sees
 * neither. The SMS code the app must enter is read straight out of the server's store by
 * reflection. The push test bypasses the UI, sending the broadcast itself and checking the
 * receiver's log lines.
 */
package com.jallarix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.webkit.WebView;
import android.widget.TextView;

import com.jallarix.Activity.DynamicPasswordActivity;
import com.jallarix.Activity.GetDynamicPasswordActivity;
import com.jallarix.Activity.HomeLineSearchActivity;
import com.jallarix.Activity.InformationActivity;
import com.jallarix.Activity.RechargeActivity;
import com.jallarix.Activity.SelectionGuideActivity;
import com.jallarix.Activity.TableActivity.MyTableActivity;
import com.jallarix.server.Server;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Map;

/** Home, my meters, dynamic password, map, filters, back, guide, push. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {
    /**
     * Provides the server whose users, meters, messages and SMS codes the app reads during each
     * test.
     */
    @Rule
    public final WithServer server = new WithServer();

    @Test
    public void theHomeMenusSearchAndMessagesOpenTheirScreens() {
        // Logs in as the staff user, whose home shows the extra report and collector menus checked
        // next.
        Activity main = logIn("weihu");
        assertTrue(AppDriver.texts(main.getWindow().getDecorView()).containsAll(Arrays.asList("远传时报表", "采集仪信息")));
        assertEquals(SelectionGuideActivity.class, click(main, "选型指南", 500).getClass());

        // The search field opens its own screen, where typed text filters the menu entries before
        // one is clicked.
        main.findViewById(R.id.tv_text).performClick();
        Activity search = AppDriver.follow(main, 500);
        assertEquals(HomeLineSearchActivity.class, search.getClass());
        ((TextView) search.findViewById(R.id.et_text)).setText("dongtai");
        AppDriver.follow(search, 300);
        assertEquals(GetDynamicPasswordActivity.class, click(search, "动态密码", 500).getClass());

        // Loading messages goes to the server, hence the longer wait.
        main.findViewById(R.id.iv_information).performClick();
        Activity messages = AppDriver.follow(main, 2000);
        assertEquals(InformationActivity.class, messages.getClass());
        // The offline meter's alarm, which stays unhandled (the seeded others change with the day).
        assertTrue(AppDriver.texts(messages.getWindow().getDecorView()).contains("计量点10003(王五家燃气表)报警：通讯中断，未处理"));
    }

    @Test
    public void theHomePaymentMenuOpensThePaymentScreen() {
        Activity pay = click(logIn("zhangsan"), "缴费", 1000);
        assertEquals(RechargeActivity.class, pay.getClass());
        assertEquals("缴费充值", ((TextView) pay.findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void myMetersListsTheUsersMeters() {
        // My meters lives under the tools tab; tool selects the tab first.
        Activity mine = tool(logIn("zhangsan"), R.id.rl_mytable, 2000);
        assertEquals(MyTableActivity.class, mine.getClass());
        assertTrue(AppDriver.texts(mine.getWindow().getDecorView()).containsAll(Arrays.asList("10001", "张三家燃气表")));
    }

    /**
     * Each click on the code or confirm button checks one input, in order: phone, meter code,
     * registered phone, then the code itself. So each step fills one more field and expects the
     * next toast.
     */
    @Test
    public void theDynamicPasswordIsSentAfterTheSmsCheck() throws Exception {
        Activity main = logIn("weihu");
        main.findViewById(R.id.rb_log).performClick();
        AppDriver.follow(main, 300);
        main.findViewById(R.id.bt_Dynamic_password).performClick();
        Activity get = AppDriver.follow(main, 500);
        assertEquals(GetDynamicPasswordActivity.class, get.getClass());

        get.findViewById(R.id.tv_getcode).performClick();
        assertEquals("请填写手机号", ShadowToast.getTextOfLatestToast());
        ((TextView) get.findViewById(R.id.et_idno)).setText("13900000009");
        get.findViewById(R.id.tv_getcode).performClick();
        assertEquals("请填写铭牌号", ShadowToast.getTextOfLatestToast());
        ((TextView) get.findViewById(R.id.et_meter_code)).setText("10001");
        get.findViewById(R.id.tv_getcode).performClick();
        AppDriver.follow(get, 1500);
        assertEquals("该手机号未登记", ShadowToast.getTextOfLatestToast());

        ((TextView) get.findViewById(R.id.et_idno)).setText("13800000001");
        get.findViewById(R.id.tv_getcode).performClick();
        AppDriver.follow(get, 1500);
        assertEquals("短信发送成功", ShadowToast.getTextOfLatestToast());
        get.findViewById(R.id.bt_confirm).performClick();
        assertEquals("请填写验证码", ShadowToast.getTextOfLatestToast());
        ((TextView) get.findViewById(R.id.et_code)).setText("x");
        get.findViewById(R.id.bt_confirm).performClick();
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        ((TextView) get.findViewById(R.id.et_code)).setText(sms().get("13800000001"));
        get.findViewById(R.id.bt_confirm).performClick();
        Activity send = AppDriver.follow(get, 500);
        assertEquals(DynamicPasswordActivity.class, send.getClass());

        send.findViewById(R.id.bt_confirm).performClick();
        AppDriver.follow(send, 1500);
        assertEquals("短信发送成功", ShadowToast.getTextOfLatestToast());
        // The password shown must be exactly eight digits.
        assertTrue(((TextView) send.findViewById(R.id.tv_messagecode)).getText().toString().matches("\\d{8}"));
    }

    @Test
    public void customersHaveNoDynamicPasswordButton() {
        Activity main = logIn("zhangsan");
        main.findViewById(R.id.rb_log).performClick();
        AppDriver.follow(main, 300);
        // The button is in the layout but hidden for a customer.
        assertEquals(View.GONE, main.findViewById(R.id.bt_Dynamic_password).getVisibility());
    }

    @Test
    public void theSelectionGuideAndAboutUsOpen() {
        Activity main = logIn("zhangsan");
        main.findViewById(R.id.rb_log).performClick();
        AppDriver.follow(main, 300);
        main.findViewById(R.id.bt_Selection_Guide).performClick();
        Activity guide = AppDriver.follow(main, 500);
        assertEquals(SelectionGuideActivity.class, guide.getClass());
        // Only the scheme is checked, so any http or https address passes.
        assertTrue(shadowOf((WebView) guide.findViewById(R.id.webview)).getLastLoadedUrl().startsWith("http"));
        Activity about = tool(main, R.id.rl_we, 500);
        assertEquals("关于我们", ((TextView) about.findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void oneBackPressOnlyWarnsBeforeExit() {
        Activity main = logIn("zhangsan");
        // Calls the key handler directly. A single press must only show the exit warning toast and
        // leave the activity running.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
    }

    @Test
    public void pushesReachTheReceiver() {
        // Launching starts the app, which logs its push registration id under the tag checked by
        // logged.
        AppDriver.launch(300);
        assertTrue(logged("[MyReceiver] 接收Registration Id : "));
        Context app = RuntimeEnvironment.getApplication();
        // The category and package must be the app's own for its receiver to get the message.
        app.sendBroadcast(new Intent("cn.jpush.android.intent.MESSAGE_RECEIVED").setPackage(app.getPackageName())
                .addCategory(app.getPackageName()).putExtra("cn.jpush.android.MESSAGE", "明日停气检修"));
        // Broadcasts are delivered on the main looper, so it is run until idle before the log is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(logged("[MyReceiver] 接收到推送下来的自定义消息(内容为): 明日停气检修"));
    }

    /**
     * True when any line logged under that tag starts with the given text.
     */
    private static boolean logged(String start) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("JIGUANG")) {
            if (item.msg.startsWith(start)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Selects the tools tab first, because its entries are only shown on that tab.
     */
    private static Activity tool(Activity main, int id, long ms) {
        main.findViewById(R.id.rb_tools).performClick();
        AppDriver.follow(main, 300);
        main.findViewById(id).performClick();
        return AppDriver.follow(main, ms);
    }

    @SuppressWarnings("unchecked")
    private Map<String, String> sms() throws ReflectiveOperationException {
        // Reaches through two private fields, Server.store and then its smsSent map, keyed by
        // phone number. Renaming either field makes this throw.
        Field f = Server.class.getDeclaredField("store");
        f.setAccessible(true);
        Object store = f.get(server.server());
        Field sent = store.getClass().getDeclaredField("smsSent");
        sent.setAccessible(true);
        return (Map<String, String>) sent.get(store);
    }

    /** Accepts the consent dialog and logs in through LoginActivity; returns the main screen (also MapJobsTest's). */
    static Activity logIn(String name) {
        Activity login = AppDriver.launch(3000);
        Dialog consent = ShadowDialog.getLatestDialog();
        ((CheckBox) consent.findViewById(R.id.cb_check)).setChecked(true);
        consent.findViewById(R.id.dialog_confirm).performClick();
        ((TextView) login.findViewById(R.id.et_number)).setText(name);
        ((TextView) login.findViewById(R.id.et_password)).setText("123456");
        login.findViewById(R.id.tv_login).performClick();
        return AppDriver.follow(login, 3000);
    }

    /** Clicks the shown text view with this text, or the nearest clickable view holding it. */
    private static Activity click(Activity screen, String text, long ms) {
        View v = AppDriver.withText(screen.getWindow().getDecorView(), text);
        assertTrue(text, v != null);
        // Walks up from the text to the first clickable ancestor. If none is clickable, it stops
        // at the topmost view and clicks that.
        while (!v.isClickable() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        v.performClick();
        return AppDriver.follow(screen, ms);
    }

}
