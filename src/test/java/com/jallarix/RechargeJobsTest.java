/*
 * Runs recharge and fee payments from a fresh launch under Robolectric: log in, open the Recharge
 * tab, pick a pay type and an amount, press recharge, confirm, then check the bill the server
 * records. The server's bill list decides the outcome: lastBill splits its last entry into an id
 * and a state. Tests call payBill on that id to mark the payment, then follow the app while it
 * polls. PayTask gets its next answer from alipayAnswers and is reset after each test, and the 微信
 * cases depend on whether the test installs package com.tencent.mm. Both buy overloads run the
 * matching charge overload, which calls payBy, then taps a grid item or types the amount, then
 * presses 充值; buy then confirms the dialog.
 */
package com.jallarix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.jallarix.Activity.RechangeLogActivity;
import com.jallarix.Activity.RechargeActivity;
import com.jallarix.Activity.WriteErroActivity;
import com.jallarix.Activity.TableActivity.SelectICChargeRecordDetailActivity;
import com.jallarix.Activity.SecondActivity;
import com.jallarix.Activity.SelectionWebviewActivity;
import com.jallarix.Activity.WritrSuccessActivity;

import java.math.BigDecimal;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * Recharging and paying from the app's start, against the server stand-in (customer zhangsan 1111, meter
 * 10001 with a fee owed; operator caozuo 3333, meter 10002 sold by gas). The pay platforms are stand-ins: Alipay
 * answers as told, WeChat is installed only where a test registers its package; a bill is paid on the server by
 * Server.payBill.
 */
@RunWith(RobolectricTestRunner.class)
public class RechargeJobsTest {
    @Rule
    public final WithServer server = new WithServer();

    @After
    public void resetAlipay() {
        // Clears the queued PayTask answer after every test, so one test's status cannot carry
        // over to the next.
        PayTask.setNextResultForTest(null);
    }

    @Test
    public void remoteRechargePaidByAlipayIsWrittenOnceTheServerHasThePayment() {
        alipayAnswers("9000");
        Activity ra = buy(remoteRecharge("zhangsan"), "支付宝", 1);
        // Right after the purchase the bill is still unpaid; the app writes the recharge only once
        // the server has the payment.
        assertEquals("UNPAID", lastBillState());
        assertTrue(server.server().payBill(lastBill()[0]));
        // Following for 8000 ms lets the app's polling see the payment and move on to the success
        // screen.
        Activity done = AppDriver.follow(ra, 8000);
        assertEquals(WritrSuccessActivity.class, done.getClass());
        assertEquals("成功充值100.00元,实际支付100.00元", text(done, R.id.tv_text));
        assertEquals("WRITTEN", lastBillState());
    }

    @Test
    public void anUnpaidBillOffersPayOrCancelAfterThreePollsAndCancellingCancelsIt() {
        alipayAnswers("9000");
        // 12000 ms of following with no payment lets the app run through its status polls and show
        // the order dialog.
        Activity ra = AppDriver.follow(buy(remoteRecharge("zhangsan"), "支付宝", 1), 12000);
        Dialog d = ShadowDialog.getLatestDialog();
        // The dialog is checked through AppDriver.describe of the screen, while d is kept so its
        // cancel button can be pressed.
        assertTrue(AppDriver.describe(ra).contains("确认订单状态!"));
        d.findViewById(R.id.dialog_cancel).performClick();
        AppDriver.follow(ra, 1500);
        assertEquals("取消订单成功", ShadowToast.getTextOfLatestToast());
        assertEquals("CANCELLED", lastBillState());
    }

    @Test
    public void anUnpaidBillCanStillBePaidFromTheOrderDialog() {
        alipayAnswers("9000");
        Activity ra = AppDriver.follow(buy(remoteRecharge("zhangsan"), "支付宝", 1), 12000);
        assertTrue(AppDriver.describe(ra).contains("确认订单状态!"));
        assertTrue(server.server().payBill(lastBill()[0]));
        // Sets the answer again for the pay call that the dialog's confirm makes.
        alipayAnswers("9000");
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm).performClick();
        assertEquals(WritrSuccessActivity.class, AppDriver.follow(ra, 8000).getClass());
        assertEquals("WRITTEN", lastBillState());
    }

    @Test
    public void withoutAWeChatAppOrWhenAlipayIsCancelledTheBillStaysUnpaid() {
        Activity ra = buy(remoteRecharge("zhangsan"), "微信", 1);
        // With no com.tencent.mm package installed the app toasts that it is missing, yet the bill
        // already exists and stays UNPAID.
        assertEquals("未安装微信", ShadowToast.getTextOfLatestToast());
        assertEquals("UNPAID", lastBillState());
        server.server().payBill(lastBill()[0]);

        // No PayTask answer is set here, so the second purchase, of grid item 2, leaves the app on
        // RechargeActivity and the last bill UNPAID.
        assertEquals(RechargeActivity.class, AppDriver.follow(buy(ra, "支付宝", 2), 4000).getClass());
        assertEquals("UNPAID", lastBillState());
    }

    @Test
    public void aCustomerPaysARechargeAndAFeeFromTheBalanceWhileItLasts() {
        Activity main = logIn("zhangsan");
        Activity ra = openRecharge(main, R.id.tv_remote_recharge);
        // The balance is read before spending, so the later check does not depend on the seeded
        // amount.
        BigDecimal before = balance(ra);
        assertEquals(WritrSuccessActivity.class, buy(ra, "余额", "10").getClass());
        assertEquals("WRITTEN", lastBillState());
        // The fee is paid on a newly opened RechargeActivity reached through tv_recharge, separate
        // from the recharge screen used above.
        assertEquals(WritrSuccessActivity.class, charge(openRecharge(main, R.id.tv_recharge), "余额", "10").getClass());
        assertEquals("WRITTEN", lastBillState());
        // The recharge screen is opened again to read a balance that includes both payments: 10
        // plus 10 taken, so before minus 20.
        ra = openRecharge(main, R.id.tv_remote_recharge);
        assertEquals(before.subtract(new BigDecimal(20)), balance(ra));

        // Counting the bills before the oversized purchase shows that a refused balance payment
        // adds no bill.
        int bills = server.server().bills().size();
        Activity erro = buy(ra, "余额", "1000");
        assertEquals(WriteErroActivity.class, erro.getClass());
        assertEquals("错误原因:余额不足", text(erro, R.id.tv_text2));
        assertEquals(bills, server.server().bills().size());
    }

    @Test
    public void weChatGetsTheServersOrderAndTheBillStaysUnpaid() {
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        weChat.signatures = new Signature[] {new Signature(new byte[] {1})};
        // Installing a package under that name, with a one-byte signature, is what lets the app
        // find the pay app present.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
        // The log is cleared so that only entries written during this purchase are searched.
        ShadowLog.clear();
        buy(remoteRecharge("zhangsan"), "微信", 1);
        // An entry whose tag starts with MicroMsg and whose message starts with sendReq shows the
        // app sent a pay request through that library.
        assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> l.tag.startsWith("MicroMsg") && l.msg.startsWith("sendReq")));
        assertEquals("UNPAID", lastBillState());
    }

    @Test
    public void unionPayOpensTheBillsPayPage() throws Exception {
        Activity web = buy(remoteRecharge("zhangsan"), "云闪付", 1);
        assertEquals(SelectionWebviewActivity.class, web.getClass());
        // The page URL comes from the url extra of the started activity and is fetched directly
        // from inside the test.
        String url = web.getIntent().getStringExtra("url");
        String page = new String(new URL(url).openStream().readAllBytes(), StandardCharsets.UTF_8);
        // The page must name the last bill's id, its 100.00元 amount and the unpaid state.
        assertTrue(page.contains(lastBill()[0]) && page.contains("100.00元") && page.contains("未支付"));
    }

    @Test
    public void moneyIsConvertedToGasAndAnEmptyAmountIsRefused() {
        Activity ra = remoteRecharge("zhangsan");
        click(ra, R.id.tv_convert, 300);
        // Converting with no amount only toasts; after 100 is typed, the same button shows the gas
        // amount with four decimals.
        assertEquals("请输入充值金额", ShadowToast.getTextOfLatestToast());
        type(ra, R.id.et_input, "100");
        click(ra, R.id.tv_convert, 300);
        assertEquals("35.7143方", text(ra, R.id.tv_convert));
    }

    @Test
    public void aMeterSoldByGasIsChargedTheTypedGasAtItsPrice() {
        Activity main = logIn("caozuo");
        click(main, R.id.rb_rechargs, 500);
        Activity fmi = click(main, R.id.tv_remote_recharge, 2000);
        // Row 1, the second entry of the operator's list as matched by tag, is the meter sold by
        // gas.
        row(fmi, 1).performClick();
        Activity ra = AppDriver.follow(fmi, 2000);
        type(ra, R.id.et_money, "10");
        // Only et_money is typed; following for 3000 ms lets the screen fill tv_convert2 with the
        // price of that gas.
        AppDriver.follow(ra, 3000);
        assertEquals("30.0000元", text(ra, R.id.tv_convert2));
    }

    @Test
    public void feePaidByAlipayIsWrittenOnceTheServerHasThePayment() {
        alipayAnswers("9000");
        Activity ra = charge(openRecharge("zhangsan", R.id.tv_recharge), "支付宝", 1);
        assertTrue(server.server().payBill(lastBill()[0]));
        Activity done = AppDriver.follow(ra, 8000);
        assertEquals(WritrSuccessActivity.class, done.getClass());
        assertEquals("WRITTEN", lastBillState());
    }

    @Test
    public void theOperatorCollectsAFeeByTheCustomersPayCode() {
        Activity main = logIn("caozuo");
        click(main, R.id.rb_rechargs, 500);
        Activity fmi = click(main, R.id.tv_recharge, 2000);
        // Row 0 of the operator's list is the meter whose fee is collected.
        View row = row(fmi, 0);
        row.performClick();
        Activity ra = AppDriver.follow(fmi, 2000);
        Activity second = charge(ra, "支付宝", 1);
        assertEquals(SecondActivity.class, second.getClass());
        // The pay-code form's input and button are found by type under the first child of the
        // content view, not by id.
        ViewGroup form = (ViewGroup) ((ViewGroup) second.findViewById(android.R.id.content)).getChildAt(0);
        View code = AppDriver.find(form, EditText.class::isInstance);
        ((EditText) code).setText("280000000000000001");
        AppDriver.find(form, Button.class::isInstance).performClick();
        // Robolectric does not hand a finished activity's result back on its own, so the result
        // intent is delivered to ra by hand with RESULT_OK.
        Intent data = shadowOf(second).getResultIntent();
        shadowOf(ra).receiveResult(new Intent(ra, SecondActivity.class), Activity.RESULT_OK, data);
        AppDriver.follow(ra, 2000);
        // Submitting the pay code creates the bill but does not pay it; payBill below marks it
        // paid on the server.
        assertEquals("UNPAID", lastBillState());
        assertTrue(server.server().payBill(lastBill()[0]));
        assertEquals(WritrSuccessActivity.class, AppDriver.follow(ra, 8000).getClass());
        assertEquals("WRITTEN", lastBillState());
    }

    @Test
    public void theRechargeScreenOpensItsNotesItsFailurePageAndTheChargeRecord() {
        Activity ra = remoteRecharge("zhangsan");
        // Each click starts from the same recharge screen and asserts only which activity is in
        // front afterwards.
        assertEquals(RechangeLogActivity.class, click(ra, R.id.ly_recahngelog, 500).getClass());
        Activity erro = click(ra, R.id.bt_rechange, 500);
        assertEquals(WriteErroActivity.class, erro.getClass());
        // The failure page is opened without a failed payment, so only the prefix of its reason is
        // checked.
        assertTrue(text(erro, R.id.tv_text2).startsWith("错误原因:"));
        Activity record = click(ra, R.id.tv_baojia, 2000);
        assertEquals(SelectICChargeRecordDetailActivity.class, record.getClass());
        assertTrue(AppDriver.texts(record.getWindow().getDecorView()).contains("张三家燃气表"));
    }

    /** The list row at position (its tag) that takes clicks. */
    private static View row(Activity list, int position) {
        // Searches the whole window for a view whose tag equals the boxed position and which has a
        // click listener; a view with a null tag never matches.
        return AppDriver.find(list.getWindow().getDecorView(),
                v -> Integer.valueOf(position).equals(v.getTag()) && v.hasOnClickListeners());
    }

    private Activity remoteRecharge(String name) {
        return openRecharge(name, R.id.tv_remote_recharge);
    }

    /** Logs in, then Recharge tab › the button (远传充值, 缴费). */
    private Activity openRecharge(String name, int button) {
        return openRecharge(logIn(name), button);
    }

    private static Activity openRecharge(Activity main, int button) {
        // The Recharge tab is selected first so that its buttons can be clicked.
        click(main, R.id.rb_rechargs, 500);
        Activity ra = click(main, button, 1500);
        assertEquals(RechargeActivity.class, ra.getClass());
        return ra;
    }

    /** Picks the pay type and the amount grid's item, then 充值 and 确定 the purchase. */
    private static Activity buy(Activity ra, String payType, int item) {
        // The screen charge returns is ignored; the confirmation dialog is expected to be showing
        // over ra.
        charge(ra, payType, item);
        return confirm(ra);
    }

    /** Picks the pay type and types the amount, then 充值 and 确定 the purchase. */
    private static Activity buy(Activity ra, String payType, String amount) {
        charge(ra, payType, amount);
        return confirm(ra);
    }

    private static Activity confirm(Activity ra) {
        // The latest dialog is taken as the purchase confirmation, so no other dialog may open
        // between 充值 and this call.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm).performClick();
        return AppDriver.follow(ra, 2000);
    }

    /** Picks the pay type and the amount grid's item, then 充值. */
    private static Activity charge(Activity ra, String payType, int item) {
        payBy(ra, payType);
        RecyclerView grid = ra.findViewById(R.id.recycler_view);
        // RecyclerView creates view holders only when laid out, so the grid is measured and laid
        // out at 1000 by 1000 first; without this, findViewHolderForAdapterPosition returns null.
        grid.measure(0, 0);
        grid.layout(0, 0, 1000, 1000);
        grid.findViewHolderForAdapterPosition(item).itemView.performClick();
        // 2500 ms of following lets the screen react to the chosen amount before 充值 is pressed.
        AppDriver.follow(ra, 2500);
        return click(ra, R.id.bt_recharge, 1500);
    }

    /** Picks the pay type and types the amount, as the grid's item would, then 充值. */
    private static Activity charge(Activity ra, String payType, String amount) {
        payBy(ra, payType);
        type(ra, R.id.et_input, amount);
        // The same text goes into both amount fields.
        type(ra, R.id.et_money, amount);
        AppDriver.follow(ra, 2500);
        return click(ra, R.id.bt_recharge, 1500);
    }

    private static void payBy(Activity ra, String payType) {
        click(ra, R.id.Rl_rechange_type, 300);
        Dialog picker = ShadowDialog.getLatestDialog();
        // Each of the four pay buttons is matched by its shown text and clicked only when that
        // text equals payType; if none matches, no button is clicked.
        for (int id : new int[] {R.id.bt_alipay, R.id.bt_weixinpay, R.id.bt_yunshanfu, R.id.bt_balancepay}) {
            if (((TextView) picker.findViewById(id)).getText().toString().equals(payType)) {
                picker.findViewById(id).performClick();
            }
        }
    }

    /** The 余额 the recharge screen shows. */
    private static BigDecimal balance(Activity ra) {
        // Strips every character except digits and dots before parsing, so a text such as
        // 余额:85.50元 gives 85.50; a text with no digits makes BigDecimal throw.
        return new BigDecimal(text(ra, R.id.tv_remainmoney).replaceAll("[^0-9.]", ""));
    }

    private static void alipayAnswers(String status) {
        // Sets a map with a single resultStatus entry as the next PayTask answer.
        PayTask.setNextResultForTest(Collections.singletonMap("resultStatus", status));
    }

    private String[] lastBill() {
        List<String> bills = server.server().bills();
        // Each bill entry is split on spaces, with index 0 the id passed to payBill and index 1
        // the state; an empty list throws.
        return bills.get(bills.size() - 1).split(" ");
    }

    private String lastBillState() {
        return lastBill()[1];
    }

    private Activity logIn(String name) {
        Activity login = AppDriver.launch(3000);
        // Each launch shows the consent dialog, which is accepted before typing; every account
        // used here logs in with 123456.
        Dialog d = ShadowDialog.getLatestDialog();
        ((CheckBox) d.findViewById(R.id.cb_check)).setChecked(true);
        d.findViewById(R.id.dialog_confirm).performClick();
        type(login, R.id.et_number, name);
        type(login, R.id.et_password, "123456");
        Activity main = click(login, R.id.tv_login, 2000);
        assertEquals(MainActivity.class, main.getClass());
        return main;
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static Activity click(Activity screen, int id, long ms) {
        screen.findViewById(id).performClick();
        // Returns the screen in front after following, which may be a new activity rather than
        // screen.
        return AppDriver.follow(screen, ms);
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }
}
