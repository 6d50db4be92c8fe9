/*
 * Drives the invoice screens as a customer and as staff. The customer narrows the transaction
 * records to older dates, opens an existing invoice image, then applies for a new invoice under an
 * edited title. The server's invoice list must then grow by one entry ending in that title and
 * email. Staff reach the same records screen only after picking a meter. Every click lays the
 * record list out first, so rows beyond the default size can be found by their text.
 */
package com.jallarix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.jallarix.Activity.SelectionWebviewActivity;
import com.jallarix.Activity.TableActivity.FlowMeterInfoActivity;
import com.jallarix.Activity.TableActivity.SelectReportICChargeDetailActivity;

import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Invoices from the app's start, against the server stand-in: the customer zhangsan's transaction records
 * (meter 10001; its second newest charge was invoiced), where he views an invoice and applies for one; staff (caozuo
 * 3333) pick the meter first.
 */
@RunWith(RobolectricTestRunner.class)
public class InvoiceJobsTest {
    /**
     * The server seeds zhangsan's records and one existing invoice, and collects new applications
     * in invoices().
     */
    @Rule
    public final WithServer server = new WithServer();

    @Test
    public void theCustomerViewsAnInvoiceAndAppliesForOneUnderAnEditedTitle() {
        Activity records = MeterDataJobsTest.home("zhangsan", "交易记录");
        assertEquals(SelectReportICChargeDetailActivity.class, records.getClass());
        // Moves the filter's start three years back so that older charges, including the invoiced
        // one, are listed.
        fromYearsAgo(records, 3);

        Activity image = click(records, "查看发票", 2000);
        assertEquals(SelectionWebviewActivity.class, image.getClass());
        // The image screen is handed the invoice's address in the url extra, which must point to a
        // PNG image.
        assertTrue(image.getIntent().getStringExtra("url").endsWith(".png"));

        click(records, "申请开票", 1500);
        Dialog title = ShadowDialog.getLatestDialog();
        assertEquals("张三", ((TextView) title.findViewById(R.id.et_PersonTaxName)).getText().toString());
        title.findViewById(R.id.dialog_confirm).performClick();
        // Submitting with the email empty only shows a toast and keeps the dialog open for the
        // next edits.
        assertEquals("邮箱不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) title.findViewById(R.id.et_PersonTaxName)).setText("张三工作室");
        ((EditText) title.findViewById(R.id.et_email2)).setText("zs@example.com");
        title.findViewById(R.id.dialog_confirm).performClick();
        AppDriver.follow(records, 2000);
        assertEquals("发票申请成功", ShadowToast.getTextOfLatestToast());
        List<String> invoices = server.server().invoices();
        // One seeded invoice plus the one just applied for.
        assertEquals(2, invoices.size());
        assertTrue(invoices.get(1).endsWith(" 0 10 张三工作室 zs@example.com"));
        assertTrue(AppDriver.texts(laidOut(records)).contains("未审核"));
    }

    @Test
    public void staffPickTheMeterFirst() {
        // A staff user gets the meter list first instead of the records.
        Activity meters = MeterDataJobsTest.home("caozuo", "交易记录");
        assertEquals(FlowMeterInfoActivity.class, meters.getClass());
        Activity records = click(meters, "张三家燃气表", 1500);
        assertEquals(SelectReportICChargeDetailActivity.class, records.getClass());
        assertTrue(AppDriver.texts(laidOut(records)).containsAll(Arrays.asList("交易记录详情", "张三家燃气表")));
    }

    /** 筛选 › 开始时间: the picker's year wheel back by years, 确定, then the filter's 确定. */
    private static void fromYearsAgo(Activity records, int years) {
        click(records, "筛选", 300);
        Dialog filter = ShadowDialog.getLatestDialog();
        filter.findViewById(R.id.et_date).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        // Takes the first NumberPicker found depth first and treats it as the year wheel.
        NumberPicker year = (NumberPicker) AppDriver.find(picker.getWindow().getDecorView(), NumberPicker.class::isInstance);
        // Moves the wheel back by years; a wheel at value Y ends at Y−3 for the call above.
        year.setValue(year.getValue() - years);
        // The picker's 确定 text may sit inside a clickable container, so clickable walks up to the
        // view that has the listener.
        AppDriver.clickable(AppDriver.withText(picker.getWindow().getDecorView(), "确定")).performClick();
        filter.findViewById(R.id.bt_ok).performClick();
        AppDriver.follow(records, 2000);
    }

    /** The screen with its list laid out tall enough to bind every row loaded. */
    private static View laidOut(Activity screen) {
        View list = screen.findViewById(R.id.recycler_view);
        // Exactly 1000 by 30000 pixels, so the list binds every loaded row and their texts can be
        // searched.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(30000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 30000);
        return screen.getWindow().getDecorView();
    }

    private static Activity click(Activity screen, String label, long ms) {
        // Lays the list out before each search, so rows loaded since the last click are present.
        AppDriver.clickable(AppDriver.withText(laidOut(screen), label)).performClick();
        return AppDriver.follow(screen, ms);
    }

}
