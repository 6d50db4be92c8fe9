/*
 * Drives the IC card recharge flow against a simulated BLE reader. Each test puts a card into a
 * CardReader, logs in, opens the card screen from the Recharge tab and connects to the reader.
 * Purchase tests then pay and wait for the card write. The helpers chain in a fixed order
 * (openRechargeTab, pastTheLocationDialog, connect, buy), and each returns whatever activity
 * AppDriver.follow ends on. Tests check the card's bytes through reader.file or reader.memory, and
 * the newest server bill's status.
 */
package com.jallarix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.location.LocationManager;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.alipay.sdk.app.PayTask;
import com.ixreno.pos.sdk.blereader.BLEReader;
import com.ixreno.pos.sdk.blereader.WDBluetoothDevice;
import com.jallarix.Activity.ConnectBluetoothActivity;
import com.jallarix.Activity.RechargeActivity;
import com.jallarix.Activity.WriteErroActivity;
import com.jallarix.Activity.WritrSuccessActivity;
import com.jallarix.server.CardReader;

import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The BLE card reader (CardReader) and the IC card, from the Recharge tab. */
@RunWith(RobolectricTestRunner.class)
public class CardJobsTest {
    /**
     * Gives each test the server the app talks to; bills, issued cards and payments are read and
     * changed through server.server().
     */
    @Rule
    public final WithServer server = new WithServer();
    /**
     * A new simulated reader for each test; tests load a card into it with insert and steer its
     * writes through failWrites.
     */
    private CardReader reader;

    /**
     * Runs before each test, so every test starts with a fresh reader and GPS on.
     */
    @Before
    public void readerAndCard() {
        // The SDK is a singleton the JVM the test classes share keeps: a link an earlier test left open is closed here.
        WDBluetoothDevice last = BLEReader.getInstance().getCurDevice();
        // With no current device the loop runs over an empty list; otherwise it closes each GATT
        // link Robolectric recorded for that device.
        for (BluetoothGatt gatt : last == null ? List.<BluetoothGatt>of() : shadowOf(last.device).getBluetoothGatts()) {
            gatt.close();
        }
        Context app = RuntimeEnvironment.getApplication();
        reader = new CardReader(app);
        // With GPS on, the search button goes straight to scanning; the location-off test below
        // turns both providers off to get the settings dialog instead.
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    /**
     * buy stores a canned result in PayTask's static state, so it is cleared after each test to
     * keep it out of the next one.
     */
    @After
    public void resetAlipay() {
        PayTask.setNextResultForTest(null);
    }

    @Test
    public void readTheCardOfTheMeter() {
        // The third argument differs between tests (0x10 here, 0x30 in the CPU test, 0 for the
        // memory card) and is passed through as the tests give it.
        reader.insert(CardReader.CPU, "8800000000010001", 0x10);
        Activity screen = openReaderScreen("zhangsan");
        // Read before connecting, so the assertion below checks that the balance shown on the
        // reader screen reappears on the recharge screen.
        CharSequence balance = ((TextView) screen.findViewById(R.id.tv_money)).getText();
        screen = connect(screen);
        String seen = AppDriver.describe(screen);
        assertEquals(RechargeActivity.class, screen.getClass());
        assertTrue(seen, seen.contains("卡号：8800000000010001") && seen.contains("余额：" + balance));
    }

    @Test
    public void buyGasAndWriteItOntoTheCard() {
        reader.insert(CardReader.CPU, "8800000000010001", 0x10);
        // Reads as: reach the reader screen, connect to the reader, then pay by the option
        // labelled 支付宝.
        Activity done = buy(connect(openReaderScreen("zhangsan")), "支付宝");
        assertEquals(WritrSuccessActivity.class, done.getClass());
        // Record 3F02/01 is where this card path keeps its purchase count and totals; hex reads
        // the four bytes at an offset.
        byte[] record = reader.file("3F02/01");
        assertEquals(1, record[17]); // purchase count 1, 100.00 yuan = 10000 fen (0x2710) in all and this time
        assertEquals("00002710", hex(record, 18));
        assertEquals("00002710", hex(record, 26));
        assertEquals("WRITTEN", lastBill()[1]);
    }

    @Test
    public void aFailedWriteIsRolledBack() {
        reader.insert(CardReader.CPU, "8800000000010001", 0x10);
        Activity ra = connect(openReaderScreen("zhangsan"));
        // Set only after connect, so reading the card still works and only the write after payment
        // fails. The count byte must then stay 0 and the bill must be ROLLED_BACK.
        reader.failWrites = true;
        Activity erro = buy(ra, "支付宝");
        assertEquals(WriteErroActivity.class, erro.getClass());
        assertEquals(0, reader.file("3F02/01")[17]);
        assertEquals("ROLLED_BACK", lastBill()[1]);
    }

    @Test
    public void theOperatorBuysGasOntoAMemoryCardByItsOwnPath() {
        // Memory cards are read and written through reader.memory, not reader.file; the checks
        // below use offsets from 32 in that array.
        reader.insert(CardReader.SLE4442, "8800000000010002", 0);
        Activity fmi = openRechargeTab("caozuo");
        // Picks the list row whose tag is an Integer, which has a click listener and shows that
        // meter's name among its texts.
        AppDriver.find(fmi.getWindow().getDecorView(), v -> v.getTag() instanceof Integer && v.hasOnClickListeners()
                && AppDriver.texts(v).contains("李四家燃气表")).performClick();
        // The row click starts the reader screen; follow picks it up, then the permission pause
        // and resume run before connecting.
        Activity ra = connect(pastTheLocationDialog(AppDriver.follow(fmi, 1000)));
        String seen = AppDriver.describe(ra);
        assertTrue(seen, seen.contains("卡号：8800000000010002"));
        // The balance option: see the note in buy about the bill being paid at once.
        Activity done = buy(ra, "余额");
        assertEquals(WritrSuccessActivity.class, done.getClass());
        assertEquals(1, reader.memory[32 + 17]); // purchase count 1, 100 m³ = 10000 (0x2710) in all and this time
        assertEquals("00002710", hex(reader.memory, 32 + 22));
        assertEquals("00002710", hex(reader.memory, 32 + 30));
        assertEquals("WRITTEN", lastBill()[1]);
    }

    @Test
    public void aCpu20CardIsWrittenByItsOwnPath() {
        // The server is told this customer's card is of a different type, which sends the app down
        // the path checked through the purse balance and file 3F01/1E.
        server.server().issueCard("10001", "CNMCPU30");
        reader.insert(CardReader.CPU, "8800000000010001", 0x30);
        Activity done = buy(connect(openReaderScreen("zhangsan")), "支付宝");
        assertEquals(WritrSuccessActivity.class, done.getClass());
        assertEquals(10000, reader.balance); // 100.00 yuan loaded into the purse
        assertEquals(1, reader.file("3F01/1E")[1]); // purchase count 1, 10000 fen (0x2710) in all
        assertEquals("00002710", hex(reader.file("3F01/1E"), 2));
        assertEquals("00002710", hex(reader.file("3F01/08"), 0)); // the last load
        assertEquals("WRITTEN", lastBill()[1]);
    }

    @Test
    public void noCardInTheReader() {
        // No card was inserted, so after connecting the app stays on the connect screen and only
        // shows a toast.
        Activity screen = connect(openReaderScreen("zhangsan"));
        assertEquals(ConnectBluetoothActivity.class, screen.getClass());
        assertEquals("卡类型不对", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withLocationOffTheSearchSendsToTheLocationSettings() {
        Activity screen = openReaderScreen("zhangsan");
        LocationManager location = screen.getSystemService(LocationManager.class);
        // Both providers are off, so clicking search shows a dialog instead of scanning; its
        // confirm button must start the location settings screen for a result.
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        screen.findViewById(R.id.bt_onpen).performClick();
        AppDriver.follow(screen, 300);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm).performClick();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(screen).getNextStartedActivityForResult().intent.getAction());
    }

    /** Picks the pay type and the second amount, confirms, and has the server get the payment. */
    private Activity buy(Activity ra, String payType) {
        // A resultStatus of 9000 is what PayTask hands back for the next payment, so no payment
        // screen is driven.
        PayTask.setNextResultForTest(Collections.singletonMap("resultStatus", "9000"));
        ra.findViewById(R.id.Rl_rechange_type).performClick();
        AppDriver.follow(ra, 300);
        Dialog picker = ShadowDialog.getLatestDialog();
        // Only the button whose label equals payType is clicked; if neither matches, the default
        // pay type stays selected.
        for (int id : new int[] {R.id.bt_alipay, R.id.bt_balancepay}) {
            if (((TextView) picker.findViewById(id)).getText().toString().equals(payType)) {
                picker.findViewById(id).performClick();
            }
        }
        RecyclerView grid = ra.findViewById(R.id.recycler_view);
        // The grid has no children until it is measured and laid out, and
        // findViewHolderForAdapterPosition(1) would return null without this.
        grid.measure(0, 0);
        grid.layout(0, 0, 1000, 1000);
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        AppDriver.follow(ra, 2500);
        ra.findViewById(R.id.bt_recharge).performClick();
        AppDriver.follow(ra, 1500);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm).performClick();
        Activity now = AppDriver.follow(ra, 2000); // paid from the balance, the bill is paid at once
        // The newest bill's id is its first field; marking it paid lets the app, which is waiting
        // on the bill, go on to write the card.
        server.server().payBill(lastBill()[0]);
        // At most 40 further rounds of up to 1000 ms each. The loop ends as soon as follow reports
        // a screen other than ra.
        for (int s = 0; s < 40 && now == ra; s++) { // until the card is written or not
            now = AppDriver.follow(ra, 1000);
        }
        return now;
    }

    /**
     * Bills are space-separated strings, newest last. Field 0 is the id and field 1 is the status,
     * such as WRITTEN or ROLLED_BACK; an empty list throws.
     */
    private String[] lastBill() {
        List<String> bills = server.server().bills();
        return bills.get(bills.size() - 1).split(" ");
    }

    /**
     * Reads four bytes big-endian as eight hex digits; bytes 00 00 27 10 give "00002710", which is
     * 10000.
     */
    private static String hex(byte[] b, int at) {
        return String.format("%02X%02X%02X%02X", b[at], b[at + 1], b[at + 2], b[at + 3]);
    }

    private Activity openReaderScreen(String user) {
        return pastTheLocationDialog(openRechargeTab(user));
    }

    /** Logs in, then Recharge tab › IC卡充值. */
    private static Activity openRechargeTab(String user) {
        Activity main = logIn(user);
        // The Recharge tab must be selected and its fragment shown before the IC card entry can be
        // found.
        main.findViewById(R.id.rb_rechargs).performClick();
        AppDriver.follow(main, 300);
        main.findViewById(R.id.tv_icrechange).performClick();
        return AppDriver.follow(main, 1500);
    }

    private static Activity pastTheLocationDialog(Activity screen) {
        // The location permission's system dialog comes and goes.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(screen);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(screen);
        AppDriver.follow(screen, 1000);
        return screen;
    }

    private Activity connect(Activity screen) {
        screen.findViewById(R.id.bt_onpen).performClick();
        // The simulated device only advertises after the scan has started, so it shows in the
        // list.
        reader.advertise();
        AppDriver.follow(screen, 300);
        ListView list = screen.findViewById(R.id.device_list);
        // performItemClick needs a row view; the adapter builds the first device's row, which
        // triggers the app's connect.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // The reader accepts the connection only after the app has asked for it; up to 8000 ms are
        // then allowed for connecting and reading the card.
        reader.accept();
        return AppDriver.follow(screen, 8000);
    }

    private static Activity logIn(String user) {
        Activity login = AppDriver.launch(3000);
        Dialog consent = ShadowDialog.getLatestDialog();
        // The consent dialog may not show; it is checked and confirmed only when it is showing.
        if (consent != null && consent.isShowing()) {
            ((CheckBox) consent.findViewById(R.id.cb_check)).setChecked(true);
            consent.findViewById(R.id.dialog_confirm).performClick();
        }
        ((TextView) login.findViewById(R.id.et_number)).setText(user);
        ((TextView) login.findViewById(R.id.et_password)).setText("123456");
        // follow returns the screen the login opens, or the login screen itself if no other screen
        // started within 3000 ms.
        login.findViewById(R.id.tv_login).performClick();
        return AppDriver.follow(login, 3000);
    }
}
