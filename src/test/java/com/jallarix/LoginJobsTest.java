/*
 * Robolectric tests that drive the app through the splash screen, the update offer, privacy
 * consent, login and logout, account cancellation, the settings screen, the hotline call and
 * swipe-to-close, against the server held by the WithServer rule. Each test starts the app with
 * AppDriver.launch and moves on with AppDriver.follow, given a wait in milliseconds, which returns
 * the screen reached. The helpers build on one another: consented accepts the consent dialog,
 * logIn submits the seeded credentials through submit, and tools and settings walk on from the
 * main screen. Server state is changed mid-test by reflection on the server's store, for example a
 * raised version code or a frozen account.
 */
package com.jallarix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jallarix.Activity.LoginActivity;
import com.jallarix.Activity.SelectionWebviewActivity;
import com.jallarix.Activity.SettingActivity;
import com.jallarix.server.Server;
import com.jallarix.util.AppConfig;
import com.jallarix.util.CnmConstant;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;

/** Splash, update, consent, login, settings, hotline, swipe to close. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {
    /**
     * JUnit builds a new test instance for every test method, so each test gets its own rule, and
     * store() reads that rule's server.
     */
    @Rule
    public final WithServer server = new WithServer();

    @Test
    public void theSplashLogsInAgainWithTheStoredAccount() throws Exception {
        // The first login leaves the account in the login preferences, so the relaunch below skips
        // the login screen and lands on MainActivity.
        logIn();
        assertEquals(MainActivity.class, AppDriver.launch(3000).getClass());

        // The store's account lookup is not public, so it is reached by reflection and made
        // accessible before the invoke.
        Method account = store().getClass().getDeclaredMethod("account", String.class);
        account.setAccessible(true);
        set(account.invoke(store(), "zhangsan"), "frozen", true);
        // With the stored account frozen on the server, the same relaunch stops at LoginActivity
        // instead.
        assertEquals(LoginActivity.class, AppDriver.launch(3000).getClass());
    }

    @Test
    public void theLoginScreenLogsInWithTheRememberedPassword() throws Exception {
        logIn();
        // Same reflective lookup as the splash test, but the account object is kept so that it can
        // be frozen and then unfrozen.
        Method account = store().getClass().getDeclaredMethod("account", String.class);
        account.setAccessible(true);
        Object zhangsan = account.invoke(store(), "zhangsan");
        set(zhangsan, "frozen", true);
        // The account is frozen only while the splash runs, so the launch stops on the login
        // screen with the remembered credentials still in place.
        Activity login = AppDriver.launch(3000);
        set(zhangsan, "frozen", false);
        // No text is typed here, so the click succeeds only if the screen filled both fields from
        // the remembered login.
        login.findViewById(R.id.tv_login).performClick();
        assertEquals(MainActivity.class, AppDriver.follow(login, 3000).getClass());
    }

    @Test
    public void theSplashOffersANewerReleaseThatCanBePutOff() throws Exception {
        // A higher served version code makes the splash show the update offer before it moves on.
        release();
        Activity welcome = AppDriver.launch(1500);
        Dialog offer = ShadowDialog.getLatestDialog();
        // Both buttons of the offer, putting it off and updating now, must be present in the
        // dialog's view tree.
        assertTrue(AppDriver.texts(offer.getWindow().getDecorView()).containsAll(Arrays.asList("以后再说", "立即更新")));

        // Putting the update off lets the splash continue; on a first run with no stored account
        // it goes to the login screen.
        offer.findViewById(R.id.dialog_cancel).performClick();
        assertEquals(LoginActivity.class, AppDriver.follow(welcome, 2000).getClass());
    }

    @Test
    public void settingsChecksForUpdatesAndDownloadsTheNewerRelease() throws Exception {
        Activity settings = settings(logIn());
        // With the version code not yet raised, the update check only toasts that the installed
        // version is the latest.
        settings.findViewById(R.id.rl_update).performClick();
        AppDriver.follow(settings, 1000);
        assertEquals("该版本为最新版本", ShadowToast.getTextOfLatestToast());

        release();
        // The write permission is granted up front, so the download path runs without stopping at
        // a permission request.
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Installing ends the process (System.exit): a directory in the APK's place stops it at the write.
        File apk = new File(CnmConstant.NEW_APK_PATH);
        // Any leftover file at the APK path is removed first; otherwise mkdirs would fail and
        // leave nothing to block the write.
        apk.delete();
        apk.mkdirs();
        settings.findViewById(R.id.rl_update).performClick();
        AppDriver.follow(settings, 1000);
        Dialog offer = ShadowDialog.getLatestDialog();
        offer.findViewById(R.id.dialog_confirm).performClick();
        // Confirming the offer reveals the download progress area in the same dialog.
        assertEquals(View.VISIBLE, offer.findViewById(R.id.reg).getVisibility());
        ProgressBar bar = offer.findViewById(R.id.my_progress);
        // Polls at most 50 times with 100 ms per round, about 5 s in all, and stops early once the
        // progress bar's maximum reaches 9.
        for (int i = 0; i < 50 && bar.getMax() != 9; i++) {
            AppDriver.follow(settings, 100);
        }
        assertEquals(9, bar.getMax()); // the length of the stand-in's 404 for the url
    }

    @Test
    public void theFirstRunAsksForPrivacyConsent() {
        // On a first run the login screen opens with the consent dialog, and declining it finishes
        // the screen.
        Activity login = AppDriver.launch(3000);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_cancel).performClick();
        assertTrue(login.isFinishing());

        // Consent was never given, so the relaunch shows the dialog again.
        login = AppDriver.launch(3000);
        Dialog consent = ShadowDialog.getLatestDialog();
        // Confirming with the box unticked only toasts a reminder and leaves the dialog open.
        consent.findViewById(R.id.dialog_confirm).performClick();
        assertEquals("请勾选登陆相关服务选项", ShadowToast.getTextOfLatestToast());
        assertTrue(consent.isShowing());

        TextView links = consent.findViewById(R.id.readAgree);
        Spanned text = (Spanned) links.getText();
        // The second clickable span in the agreement text opens the web page; the title assertion
        // below confirms that it is the privacy policy.
        text.getSpans(0, text.length(), ClickableSpan.class)[1].onClick(links);
        Activity page = AppDriver.follow(login, 500);
        assertEquals(SelectionWebviewActivity.class, page.getClass());
        assertEquals("《隐私政策》", ((TextView) page.findViewById(R.id.tv_title)).getText().toString());

        ((CheckBox) consent.findViewById(R.id.cb_check)).setChecked(true);
        consent.findViewById(R.id.dialog_confirm).performClick();
        assertFalse(consent.isShowing());
        // Once consent is accepted, a relaunch opens the login screen without asking again.
        assertEquals(LoginActivity.class, AppDriver.launch(3000).getClass());
        // The latest dialog is still the consent dialog, now dismissed; if a new one had been
        // shown it would be the latest and would be showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void logInWithUserNameAndPassword() {
        assertEquals(MainActivity.class, logIn().getClass());
        // A successful login stores the user id and user name; the empty-string default would make
        // a missing key fail the assertion.
        assertEquals("1001", prefs().getString(AppConfig.INSTANCE.getSHARE_USERID(), ""));
        assertEquals("zhangsan", prefs().getString(AppConfig.INSTANCE.getSHARE_USERNAME(), ""));
    }

    @Test
    public void loginRefusesEmptyFieldsAndWrongAccounts() {
        Activity login = consented();
        // The empty-field checks toast at once, so a 200 ms wait is enough for them.
        submit(login, "", "123456", 200);
        assertEquals("请输入账号", ShadowToast.getTextOfLatestToast());
        submit(login, "zhangsan", "", 200);
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        // A failed login returns the same login activity, while the server's answer takes up to
        // 2000 ms to arrive.
        assertEquals(login, submit(login, "zhangsan", "654321", 2000));
        assertEquals("登陆失败，密码不正确", ShadowToast.getTextOfLatestToast());
        assertEquals(login, submit(login, "nobody", "123456", 2000));
        assertEquals("登陆失败，用户不存在", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void logOutReturnsToLoginAndForgetsTheAccount() {
        Activity main = tools(logIn());
        // Logout sits on the tools tab and goes through a confirm dialog.
        main.findViewById(R.id.rl_out).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm).performClick();
        assertEquals(LoginActivity.class, AppDriver.follow(main, 500).getClass());
        // The stored user id reads back as empty, which also covers a removed key because of the
        // default.
        assertEquals("", prefs().getString(AppConfig.INSTANCE.getSHARE_USERID(), ""));
        // With no stored account the splash stops at the login screen instead of logging in again.
        assertEquals(LoginActivity.class, AppDriver.launch(3000).getClass());
    }

    @Test
    public void cancellingTheAccountClosesItOnTheServer() {
        Activity settings = settings(logIn());
        settings.findViewById(R.id.rl_cancel_account).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm).performClick();
        // Confirming the cancellation returns the user to the login screen, and the toast reports
        // success.
        Activity login = AppDriver.follow(settings, 2000);
        assertEquals(LoginActivity.class, login.getClass());
        assertEquals("注销成功", ShadowToast.getTextOfLatestToast());

        // Logging in again with the same credentials is rejected as an unknown user, which shows
        // the server removed the account.
        submit(login, "zhangsan", "123456", 2000);
        assertEquals("登陆失败，用户不存在", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void settingsShowsTheVersionAndClearsTheCache() throws Exception {
        // A 4096-byte file in the cache directory makes sure the reported cache size is not 0B
        // before cleaning.
        File cached = new File(app().getCacheDir(), "page.tmp");
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write(new byte[4096]);
        }
        Activity settings = settings(logIn());
        assertEquals("1.0", text(settings, R.id.tv_version));
        // Only checks that the size is not 0B, whatever unit the screen formats it in.
        assertFalse("0B".equals(text(settings, R.id.tv_cache)));

        settings.findViewById(R.id.rl_clean).performClick();
        assertEquals("清理缓存完成", ShadowToast.getTextOfLatestToast());
        assertEquals("0B", text(settings, R.id.tv_cache));
        // Cleaning resets the label to 0B and deletes the file that was written earlier.
        assertFalse(cached.exists());
    }

    @Test
    public void theHeaderCallsTheServiceHotline() {
        Activity login = consented();
        // Remembers the last permission request made so far, so the next check can tell that the
        // header tap made a new one.
        Object asked = shadowOf(login).getLastRequestedPermission();
        login.findViewById(R.id.tv_call_phone).performClick();
        assertNotSame(asked, shadowOf(login).getLastRequestedPermission());
        // Without CALL_PHONE the first tap only asks for it.
        assertTrue(Arrays.asList(shadowOf(login).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.CALL_PHONE));

        // Once the permission is granted, the tap shows a confirm dialog with the number and the
        // call button.
        shadowOf(app()).grantPermissions(Manifest.permission.CALL_PHONE);
        login.findViewById(R.id.tv_call_phone).performClick();
        Dialog call = ShadowDialog.getLatestDialog();
        assertTrue(AppDriver.texts(call.getWindow().getDecorView()).containsAll(Arrays.asList("400 123 4567", "呼叫")));
        call.findViewById(R.id.dialog_confirm).performClick();
        Intent dial = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        // The dial intent carries the shown number with its spaces removed, in a tel: URI.
        assertEquals("tel:4001234567", dial.getDataString());
    }

    @Test
    public void aRightSwipeClosesAScreen() {
        // A drag from the login button: the slide layout takes it over, the content follows.
        Activity login = consented();
        View button = login.findViewById(R.id.tv_login);
        int[] at = new int[2];
        button.getLocationInWindow(at);
        // The press starts 10 px inside the button's left edge, at its vertical middle.
        float x = at[0] + 10, y = at[1] + button.getHeight() / 2f;
        touch(login, MotionEvent.ACTION_DOWN, x, y);
        touch(login, MotionEvent.ACTION_MOVE, x + 60, y);
        touch(login, MotionEvent.ACTION_MOVE, x + 200, y);
        ViewGroup slide = button.getRootView().findViewWithTag("SlideFinishLayout");
        // The first child of the slide layout follows the drag by the full 200 px, within half a
        // pixel.
        assertEquals(200f, slide.getChildAt(0).getTranslationX(), 0.5f);
        touch(login, MotionEvent.ACTION_UP, x + 200, y);
        assertTrue(login.isFinishing());
        // On a tap the button would toast because both fields are empty, so no toast shows that
        // the drag was never taken as a click.
        assertNull(ShadowToast.getTextOfLatestToast());

        // A short swipe on an empty spot: BaseActivity's own.
        Activity again = AppDriver.launch(3000);
        // 5 px above the bottom of the window, clear of the form; the swipe runs from x 20 to x
        // 80, 60 px to the right with no move events between.
        float bottom = again.getWindow().getDecorView().getHeight() - 5;
        touch(again, MotionEvent.ACTION_DOWN, 20, bottom);
        touch(again, MotionEvent.ACTION_UP, 80, bottom);
        assertTrue(again.isFinishing());
    }

    private static Activity consented() {
        // Expects a first run, where the consent dialog is the latest dialog; it ticks the box,
        // confirms, and returns the login screen.
        Activity login = AppDriver.launch(3000);
        Dialog consent = ShadowDialog.getLatestDialog();
        ((CheckBox) consent.findViewById(R.id.cb_check)).setChecked(true);
        consent.findViewById(R.id.dialog_confirm).performClick();
        return login;
    }

    private static Activity logIn() {
        // Uses the seeded account and its password, with 3000 ms for the server to answer and the
        // main screen to open.
        return submit(consented(), "zhangsan", "123456", 3000);
    }

    /**
     * Returns whatever screen follows the tap: the main screen on success, or the same login
     * activity when the login is refused.
     */
    private static Activity submit(Activity login, String name, String password, long ms) {
        ((TextView) login.findViewById(R.id.et_number)).setText(name);
        ((TextView) login.findViewById(R.id.et_password)).setText(password);
        login.findViewById(R.id.tv_login).performClick();
        return AppDriver.follow(login, ms);
    }

    private static Activity tools(Activity main) {
        // Switches the main screen to its tools tab and returns the screen after 300 ms.
        main.findViewById(R.id.rb_tools).performClick();
        return AppDriver.follow(main, 300);
    }

    private static Activity settings(Activity main) {
        // The setting entry lives on the tools tab, so the tab is opened first; the class check
        // fails fast if some other screen opened.
        tools(main).findViewById(R.id.tv_setting).performClick();
        Activity settings = AppDriver.follow(main, 500);
        assertEquals(SettingActivity.class, settings.getClass());
        return settings;
    }

    private static void touch(Activity screen, int action, float x, float y) {
        // Down time and event time are both 0 and the meta state is 0; only the action and
        // position matter to these checks.
        screen.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static SharedPreferences prefs() {
        // Mode 0 is Context.MODE_PRIVATE; the file name is the app's login tag, the same one the
        // app reads.
        return app().getSharedPreferences(AppConfig.INSTANCE.getSHARE_LOGIN_TAG(), 0);
    }

    /** The server stand-in's store (package-private): a newer release, a frozen account. */
    private Object store() throws ReflectiveOperationException {
        // The field is declared on Server itself, so getDeclaredField finds it even though it is
        // not public.
        Field f = Server.class.getDeclaredField("store");
        f.setAccessible(true);
        return f.get(server.server());
    }

    private void release() throws ReflectiveOperationException {
        set(store(), "appVersionCode", 2);
    }

    private static void set(Object target, String field, Object value) throws ReflectiveOperationException {
        // getDeclaredField looks only at the runtime class of the target, so a field inherited
        // from a superclass would not be found.
        Field f = target.getClass().getDeclaredField(field);
        f.setAccessible(true);
        f.set(target, value);
    }
}
