/*
 * Walks registration and profile editing through the app's screens under Robolectric, checking
 * both what the screens show and what the server stores, read back with profile. Unlike the other
 * suites, most steps here wait on a condition: click performs the click, then await follows the
 * screen in 100 ms steps until a predicate on the front screen holds, failing with
 * AppDriver.describe after 10 s. Wheel fields are set through pick, which opens the field's
 * dialog, sets its WheelView item and confirms by a touch, since those dialogs' buttons react to
 * touches. SMS codes are read back from the server, and a wrong code is made by appending a digit.
 */
package com.jallarix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.jallarix.Activity.InputPasswordActivity;
import com.jallarix.Activity.LoginActivity;
import com.jallarix.Activity.MyAccountInfoActivity;
import com.jallarix.Activity.RegisterActivity;
import com.jallarix.Activity.UpPhoneActivity;
import com.jallarix.view.WheelView;

import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * Registering (Login › 注册 → code → password → profile form → Login) and the profile (view and edit it, change
 * the mobile), run through the app's screens from its start against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class RegisterProfileJobsTest {
    @Rule
    public final WithServer server = new WithServer();

    /** The province wheel's 陕西省; its city wheel stays on 西安市. */
    private static final int SHAANXI = 26;

    @Test
    public void registerByMobileThenLogInWithTheNewAccount() {
        // Registering by mobile brings up the form with the real name already filled in from the
        // account record.
        Activity form = registrationForm(false);
        assertEquals("李四", text(form, R.id.realname));
        type(form, R.id.username, "lisi");
        pick(form, R.id.province_tv, SHAANXI);
        Activity login = click(form, R.id.tv_login, a -> a instanceof LoginActivity);

        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
        assertEquals("lisi", text(login, R.id.et_number));
        // The new app account is looked up under id 1002, and picking the province item is
        // expected to save city code 610100.
        Map<String, String> profile = server.server().profile("1002");
        assertEquals("lisi", profile.get("UserName"));
        assertEquals("610100", profile.get("CityCode"));
        type(login, R.id.et_password, "654321");
        // The password set during registration is the one that logs in.
        click(login, R.id.tv_login, a -> a instanceof MainActivity);
    }

    @Test
    public void registrationByIdCardRefusesAnEmptyNameAndATakenUserName() {
        Activity form = registrationForm(true);
        // Registering by ID card leaves the ID number field disabled on the form.
        assertFalse(form.findViewById(R.id.idnumber).isEnabled());
        type(form, R.id.realname, "");
        form.findViewById(R.id.tv_login).performClick();
        assertEquals("请填写姓名", ShadowToast.getTextOfLatestToast());

        type(form, R.id.realname, "李四");
        type(form, R.id.username, "zhangsan");
        // Leaving a user name that is taken shows the iv_cha mark once the server check has
        // finished.
        leaveUserName(form);
        assertEquals(View.VISIBLE, form.findViewById(R.id.iv_cha).getVisibility());
        pick(form, R.id.province_tv, SHAANXI);
        // Saving stays on the form and toasts the taken-name refusal, and the stored UserName
        // remains empty.
        assertEquals(MyAccountInfoActivity.class, clickForToast(form, R.id.tv_login).getClass());
        assertEquals("注册的用户名已经存在", ShadowToast.getTextOfLatestToast());
        assertEquals("", server.server().profile("1002").get("UserName"));
    }

    @Test
    public void registrationStopsOnEmptyMobileUnknownCustomerWrongCodeAndUnequalPasswords() {
        Activity reg = registerScreen();
        // Asking for a code with the mobile empty gets its toast at once, with no waiting.
        reg.findViewById(R.id.tv_getcode).performClick();
        assertEquals("请输入开户登记手机号", ShadowToast.getTextOfLatestToast());
        getCode(reg, "13800000099");
        assertEquals("没有查到开户登记信息", ShadowToast.getTextOfLatestToast());

        getCode(reg, "13800000002");
        // Appending a digit makes a code one character longer than the sent one, so it can never
        // match.
        type(reg, R.id.et_code, server.server().lastSmsCode("13800000002") + "1");
        reg.findViewById(R.id.tv_login).performClick();
        assertEquals("验证码错误，请检查是否正确！", ShadowToast.getTextOfLatestToast());
        type(reg, R.id.et_code, server.server().lastSmsCode("13800000002"));
        Activity password = click(reg, R.id.tv_login, a -> a instanceof InputPasswordActivity);
        type(password, R.id.et_password, "654321");
        type(password, R.id.et_password1, "654322");
        password.findViewById(R.id.tv_login).performClick();
        assertEquals("密码不一致，请检查一下", ShadowToast.getTextOfLatestToast());
        // After the mismatch toast, the password screen is still in front 300 ms later.
        assertEquals(InputPasswordActivity.class, AppDriver.follow(password, 300).getClass());
    }

    @Test
    public void editTheProfileAndChangeTheMobile() {
        Activity main = logIn();
        Activity info = openProfile(main);
        assertEquals("张三", text(info, R.id.realname));
        assertEquals("110101199001011234", text(info, R.id.idnumber));

        info.findViewById(R.id.tv_baojia).performClick();
        type(info, R.id.realname, "张三丰");
        // Item 1 of the sex wheel is the one expected to save 女.
        pick(info, R.id.sex, 1);
        // The map-level wheel, let go seven tenths of an item up and touched again as it settles, stays under the
        // finger until it is released.
        info.findViewById(R.id.maplevel_tv).performClick();
        WheelView wheel = ShadowDialog.getLatestDialog().findViewById(R.id.id_f);
        ShadowLooper.idleMainLooper();
        // The wheel's height over five is taken as one item; on a 500-pixel wheel the finger goes
        // from 100 to 30, 70 pixels up.
        float dragged = 100 - 0.7f * wheel.getHeight() / 5;
        long t = SystemClock.uptimeMillis();
        touch(wheel, t, 0, MotionEvent.ACTION_DOWN, 100);
        touch(wheel, t, 500, MotionEvent.ACTION_MOVE, dragged);
        touch(wheel, t, 1000, MotionEvent.ACTION_UP, dragged);
        // The second touch starts one second after the first gesture, while the wheel is still
        // settling, at the starting height.
        touch(wheel, t + 1000, 0, MotionEvent.ACTION_DOWN, 100);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // While the finger holds it, the wheel has not moved off item 0 even after a second of
        // idling.
        assertEquals(0, wheel.getCurrentItem());
        touch(wheel, t + 1000, 1000, MotionEvent.ACTION_UP, 100);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Once released, it settles on item 1.
        assertEquals(1, wheel.getCurrentItem());
        // Picking item 15 is expected to save MapLevel 16.
        pick(info, R.id.maplevel_tv, 15);
        pick(info, R.id.province_tv, SHAANXI);
        info.findViewById(R.id.birthday).performClick();
        // The date dialog's confirm is found by its text; the stored birthday must equal whatever
        // date the field then shows.
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        info.findViewById(R.id.gra_color_ll).performClick();
        // Pressing ok in the colour dialog without choosing is expected to save RightColor 1.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
        Activity up = upPhone(info, "13800000009");
        type(up, R.id.et_code, server.server().lastSmsCode("13800000009"));
        up.findViewById(R.id.tv_login).performClick();
        // UpPhoneActivity finishes with a result that Robolectric does not pass back on its own,
        // so its code and intent are handed to the profile screen by hand.
        shadowOf(info).receiveResult(up.getIntent(), shadowOf(up).getResultCode(), shadowOf(up).getResultIntent());
        assertEquals("13800000009", text(info, R.id.cellphone));
        // The save is awaited by toast count, because the server's answer arrives as a toast.
        clickForToast(info, R.id.tv_baojia);

        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        assertTrue(info.isFinishing());
        Map<String, String> profile = server.server().profile("1001");
        assertEquals("张三丰", profile.get("DisplayName"));
        assertEquals("女", profile.get("Sex"));
        assertEquals("16", profile.get("MapLevel"));
        assertEquals("610100", profile.get("CityCode"));
        assertEquals(text(info, R.id.birthday), profile.get("BirthDay"));
        assertEquals("1", profile.get("RightColor"));
        assertEquals("13800000009", profile.get("CellPhone"));
        // Reopening the profile from the same home screen shows the saved province and sex.
        info = openProfile(main);
        assertEquals("陕西省西安市", text(info, R.id.province_tv));
        assertEquals("女", text(info, R.id.sex));
    }

    @Test
    public void profileNeedsANameAndMobileChangeRefusesAUsedNumberAndAWrongCode() {
        Activity info = openProfile(logIn());
        // The first click on tv_baojia comes before any edit, as in the editing test; the second,
        // with the name cleared, attempts the save.
        info.findViewById(R.id.tv_baojia).performClick();
        type(info, R.id.realname, "");
        info.findViewById(R.id.tv_baojia).performClick();
        assertEquals("请填写姓名", ShadowToast.getTextOfLatestToast());

        Activity up = upPhone(info, "13800000003");
        // A number that is already in use is refused at the code request.
        assertEquals("该手机号已被使用", ShadowToast.getTextOfLatestToast());
        getCode(up, "13800000009");
        type(up, R.id.et_code, server.server().lastSmsCode("13800000009") + "1");
        up.findViewById(R.id.tv_login).performClick();
        assertEquals("验证码不正确", ShadowToast.getTextOfLatestToast());
        // A wrong code leaves the mobile screen open.
        assertFalse(up.isFinishing());
    }

    /** The login screen after the first-run consent. */
    private static Activity start() {
        // 4000 ms of following lets the launch reach the login screen with the consent dialog
        // showing.
        Activity login = AppDriver.launch(4000);
        Dialog consent = ShadowDialog.getLatestDialog();
        ((CheckBox) consent.findViewById(R.id.cb_check)).setChecked(true);
        consent.findViewById(R.id.dialog_confirm).performClick();
        return login;
    }

    private static Activity logIn() {
        Activity login = start();
        type(login, R.id.et_number, "zhangsan");
        type(login, R.id.et_password, "123456");
        return click(login, R.id.tv_login, a -> a instanceof MainActivity);
    }

    private static Activity openProfile(Activity main) {
        // The profile counts as open only once the real name is filled, so the wait also covers
        // loading its data.
        return click(main, R.id.iv_my_accountinfo, a -> a instanceof MyAccountInfoActivity && text(a, R.id.realname).length() > 0);
    }

    private static Activity registerScreen() {
        return click(start(), R.id.tv_register, a -> a instanceof RegisterActivity);
    }

    /** Customer 李四 (opened gas account, no app account) registers, by mobile or by ID card, up to the profile form. */
    private Activity registrationForm(boolean byIdCard) {
        Activity reg = registerScreen();
        if (byIdCard) {
            // Checking the ID-card box means the card number is typed as well as the mobile.
            reg.findViewById(R.id.checkbox_for_card).performClick();
            type(reg, R.id.et_card, "110101199202022345");
        }
        getCode(reg, "13800000002");
        type(reg, R.id.et_code, server.server().lastSmsCode("13800000002"));
        Activity password = click(reg, R.id.tv_login, a -> a instanceof InputPasswordActivity);
        type(password, R.id.et_password, "654321");
        type(password, R.id.et_password1, "654321");
        Activity form = click(password, R.id.tv_login, a -> a instanceof MyAccountInfoActivity && text(a, R.id.realname).length() > 0);
        // Both registration paths must reach a form that shows the same ID number.
        assertEquals("110101199202022345", text(form, R.id.idnumber));
        return form;
    }

    private Activity upPhone(Activity info, String mobile) {
        Activity up = click(info, R.id.tv_upphone, a -> a instanceof UpPhoneActivity);
        getCode(up, mobile);
        return up;
    }

    private static void getCode(Activity screen, String mobile) {
        type(screen, R.id.et_number, mobile);
        clickForToast(screen, R.id.tv_getcode);
    }

    /** Clicks a button and lets the app run until it shows a toast (the server's answer). */
    private static Activity clickForToast(Activity screen, int id) {
        // Any toast shown after this count satisfies the wait, even one whose text matches an
        // earlier toast.
        int shown = ShadowToast.shownToastCount();
        return click(screen, id, a -> ShadowToast.shownToastCount() > shown);
    }

    private static Activity click(Activity screen, int id, Predicate<Activity> done) {
        screen.findViewById(id).performClick();
        return await(screen, done);
    }

    /** Lets the app run until done holds for the screen it shows (at most 10 s); returns that screen. */
    private static Activity await(Activity screen, Predicate<Activity> done) {
        // The do-while follows at least once, so 100 ms pass even when the predicate already
        // holds; the deadline is wall-clock time, not the looper's clock.
        long end = System.currentTimeMillis() + 10000;
        do {
            screen = AppDriver.follow(screen, 100);
        } while (!done.test(screen) && System.currentTimeMillis() < end);
        // On failure the assertion message is AppDriver.describe of the last screen reached.
        assertTrue(AppDriver.describe(screen), done.test(screen));
        return screen;
    }

    /** Opens the wheel dialog of a field, turns its wheel to item and confirms. */
    private static void pick(Activity screen, int field, int item) {
        screen.findViewById(field).performClick();
        Dialog wheel = ShadowDialog.getLatestDialog();
        ((WheelView) wheel.findViewById(R.id.id_f)).setCurrentItem(item);
        // The confirm button is driven by a touch, because a click would not confirm the dialog.
        touch(wheel.findViewById(R.id.btn_confirm));
    }

    /** Moves the focus from the user name on, which checks the name with the server. */
    private static void leaveUserName(Activity screen) {
        // Focusing the user name and then the real name makes the user name lose focus, which
        // starts the server check; the wait ends once the pbar progress bar is hidden.
        screen.findViewById(R.id.username).requestFocus();
        screen.findViewById(R.id.realname).requestFocus();
        await(screen, a -> a.findViewById(R.id.pbar).getVisibility() != View.VISIBLE);
    }

    private static void clickText(View root, String text) {
        // Searches the tree depth first and clicks every TextView whose text equals text; if none
        // matches, nothing is clicked.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            root.performClick();
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                clickText(((ViewGroup) root).getChildAt(i), text);
            }
        }
    }

    /** The dialogs' buttons act on the touch, not on a click. */
    private static void touch(View button) {
        // An ACTION_DOWN at 0,0 with zero times is enough, since the buttons act on the touch
        // itself.
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
    }

    /** A touch at height y on a wheel, ms after the gesture's start. */
    private static void touch(View wheel, long start, long ms, int action, float y) {
        // Event times are start plus ms, so the gaps between calls set the drag speed; x stays at
        // 100 throughout.
        wheel.dispatchTouchEvent(MotionEvent.obtain(start, start + ms, action, 100, y, 0));
    }

    private static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
