/*
 * Drives the app's password screens end to end under Robolectric, from a fresh launch through the
 * first-run consent dialog to the SMS-login, recovery and change-password screens, against the
 * server the WithServer rule provides. Each test types into fields, clicks, and then asserts
 * either the class of the next screen or the text of the latest toast. The helpers at the bottom
 * share one pattern: click hands the screen to AppDriver.follow and returns whatever screen is in
 * front afterwards. SMS codes are read back from the server with lastSmsCode, so a test can type
 * either the right code or a wrong one derived from it.
 */
package com.jallarix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.CheckBox;
import android.widget.EditText;

import com.jallarix.Activity.GetPassWordActivity;
import com.jallarix.Activity.SettingActivity;
import com.jallarix.Activity.SmsLoginActivity;
import com.jallarix.Activity.UpdatePasswordActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * From the login screen: log in by SMS code, recover a forgotten password by SMS code,
 * change the password (Tools › 设置 › 修改密码). Seeded account zhangsan / 123456, mobile 13800000001.
 */
@RunWith(RobolectricTestRunner.class)
public class PasswordJobsTest {
    /**
     * The seeded account's mobile; codes are requested for this number and read back from the
     * server by the same number.
     */
    private static final String MOBILE = "13800000001";

    @Rule
    public final WithServer server = new WithServer();

    @Test
    public void smsLoginOpensHomeAndTheNextStartLogsInAgain() {
        Activity sms = fromLogin(R.id.tv_sms, SmsLoginActivity.class);
        askCode(sms, MOBILE);
        type(sms, R.id.et_code, server.server().lastSmsCode(MOBILE));
        // Logging in with the code the server sent must reach the home screen within 1500 ms of
        // following.
        assertEquals(MainActivity.class, click(sms, R.id.tv_login, 1500).getClass());

        // A second launch with nothing typed goes straight to MainActivity, which shows the SMS
        // login was kept for the next start.
        assertEquals(MainActivity.class, AppDriver.launch(3000).getClass());
    }

    @Test
    public void smsLoginRefusesAMissingOrWrongCodeAndAnUnknownMobile() {
        Activity sms = fromLogin(R.id.tv_sms, SmsLoginActivity.class);
        // An unregistered number is refused at the code request, before the code field plays any
        // part.
        askCode(sms, "13600000009");
        assertEquals("该手机号未注册", ShadowToast.getTextOfLatestToast());

        askCode(sms, MOBILE);
        // Pressing log in while the code field is still empty gets the empty-code toast first.
        assertToast(sms, R.id.tv_login, "请输入验证码");
        type(sms, R.id.et_code, wrong(server.server().lastSmsCode(MOBILE)));
        assertToast(sms, R.id.tv_login, "验证码不正确");
    }

    @Test
    public void aForgottenPasswordIsResetBySmsAndLogsIn() {
        // The login activity is kept in a local so the test can log in on it again once the
        // recovery screen finishes.
        Activity login = AppDriver.launch(3000);
        Activity get = consentThenOpen(login, R.id.tv_get_password, GetPassWordActivity.class);
        askCode(get, MOBILE);
        type(get, R.id.et_code, server.server().lastSmsCode(MOBILE));
        type(get, R.id.et_new_password1, "654321");
        type(get, R.id.et_new_password2, "654321");
        assertToast(get, R.id.tv_login, "修改成功");
        // A successful reset finishes the recovery screen, which returns to the login activity
        // held above.
        assertTrue(get.isFinishing());

        assertEquals(MainActivity.class, logIn(login, "zhangsan", "654321").getClass());
    }

    @Test
    public void recoveryRefusesAWrongCodeAndUnequalPasswords() {
        Activity get = fromLogin(R.id.tv_get_password, GetPassWordActivity.class);
        askCode(get, MOBILE);
        type(get, R.id.et_code, wrong(server.server().lastSmsCode(MOBILE)));
        type(get, R.id.et_new_password1, "654321");
        type(get, R.id.et_new_password2, "654322");
        // The code is wrong and the passwords differ, so this toast shows the code is checked
        // before the passwords are compared.
        assertToast(get, R.id.tv_login, "验证码不正确");
        type(get, R.id.et_code, server.server().lastSmsCode(MOBILE));
        assertToast(get, R.id.tv_login, "两次密码输入不一致,请重试");
    }

    @Test
    public void aChangedPasswordIsTheOneTheNextStartLogsInWith() {
        Activity up = updatePasswordScreen();
        type(up, R.id.old_password, "123456");
        type(up, R.id.new_password, "654321");
        type(up, R.id.new_password2, "654321");
        assertToast(up, R.id.bt_yes, "修改成功");
        assertTrue(up.isFinishing());

        assertEquals(MainActivity.class, AppDriver.launch(3000).getClass());
    }

    @Test
    public void changingThePasswordRefusesAnEmptyFieldAndAWrongOldPassword() {
        Activity up = updatePasswordScreen();
        type(up, R.id.new_password, "654321");
        type(up, R.id.new_password2, "654321");
        // The old password is left empty while both new fields are filled, so the empty-field
        // toast can only come from the old password.
        assertToast(up, R.id.bt_yes, "请输入密码");
        type(up, R.id.old_password, "111111");
        assertToast(up, R.id.bt_yes, "原密码不正确");
    }

    /** Logs in as zhangsan, then Tools › 设置 › 修改密码. */
    private Activity updatePasswordScreen() {
        // AppDriver.launch leaves the consent dialog over the login screen, so consent must run
        // before the credentials are typed.
        Activity main = logIn(consent(AppDriver.launch(3000)), "zhangsan", "123456");
        assertEquals(MainActivity.class, main.getClass());
        // The tools tab is clicked first so that the setting entry on it can be reached.
        click(main, R.id.rb_tools, 300);
        Activity setting = click(main, R.id.tv_setting, 300);
        assertEquals(SettingActivity.class, setting.getClass());
        Activity up = click(setting, R.id.rl_up_pass, 300);
        assertEquals(UpdatePasswordActivity.class, up.getClass());
        return up;
    }

    private Activity fromLogin(int link, Class<?> screen) {
        return consentThenOpen(AppDriver.launch(3000), link, screen);
    }

    private static Activity consentThenOpen(Activity login, int link, Class<?> screen) {
        // The link is clicked only after consent is given, and the screen in front 300 ms later
        // must be of the expected class.
        Activity next = click(consent(login), link, 300);
        assertEquals(screen, next.getClass());
        return next;
    }

    /** Agrees to the first-run privacy dialog over the login screen. */
    private static Activity consent(Activity login) {
        // The consent dialog is taken as the latest dialog shown, so this must run right after a
        // launch, before any other dialog opens.
        Dialog d = ShadowDialog.getLatestDialog();
        ((CheckBox) d.findViewById(R.id.cb_check)).setChecked(true);
        d.findViewById(R.id.dialog_confirm).performClick();
        return login;
    }

    private static Activity logIn(Activity login, String name, String password) {
        type(login, R.id.et_number, name);
        type(login, R.id.et_password, password);
        return click(login, R.id.tv_login, 2000);
    }

    private static void askCode(Activity screen, String mobile) {
        type(screen, R.id.et_number, mobile);
        click(screen, R.id.tv_getcode, 1500);
    }

    private static String wrong(String code) {
        // Returns a code that always differs from the real one: a sent code of 000000 yields
        // 111111, and any other code yields 000000.
        return code.equals("000000") ? "111111" : "000000";
    }

    private static void assertToast(Activity screen, int button, String text) {
        // The latest toast is read after 1500 ms of following, so the expected toast must appear
        // within that time.
        click(screen, button, 1500);
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    private static Activity click(Activity screen, int id, long ms) {
        screen.findViewById(id).performClick();
        // Returns the screen in front after AppDriver.follow has run the app for ms milliseconds,
        // which may be a newly started activity rather than screen.
        return AppDriver.follow(screen, ms);
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }
}
