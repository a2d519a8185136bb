/*
 * Covers the records tab and refunds: paging ten rows at a time with a footer, pull-down refresh,
 * search by order number and by date range, refunds from a record row or a scanned transaction
 * number, and the refund query screen. Trades are created with payTrade before login. Their
 * server-side state is read back as JSON through trade and refunds, and the asserts compare those
 * answers with list cells. The helpers address rows at adapter position row + 1, because one
 * header view precedes the data, while count reads the wrapped adapter, so headers and footers are
 * never counted.
 */
package cn.midelor.wxspay;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;
import cn.sollatix.wxpay.R;
import com.zbar.lib.CaptureActivity;

import java.util.Calendar;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class RecordsAndRefundsTest extends AppTestSupport {

    /**
     * Eleven trades, newest first: page one runs from nos[10] at row 0 down to nos[1] at row 9,
     * and the footer adds nos[0] as row 10.
     */
    @Test
    public void recordsArePagedRefreshedAndSearched() throws Exception {
        String[] nos = new String[11];
        for (int k = 0; k < 11; k++) nos[k] = payTrade("admin", "1.00");
        HomeActivity home = login("1001", "admin", "123456");
        ListView lv = records(home);
        await(() -> count(lv) == 10);
        assertEquals(nos[10], cell(lv, 0, R.id.list_transaction_tv2));
        assertEquals(nos[1], cell(lv, 9, R.id.list_transaction_tv2));
        loadMore(lv);
        await(() -> count(lv) == 11);
        assertEquals(nos[0], cell(lv, 10, R.id.list_transaction_tv2));
        home.findViewById(R.id.tab_home).performClick();
        // The list leaving the view tree shows the records fragment's view was torn down.
        await(() -> home.findViewById(R.id.lv_search) == null);
        String newest = payTrade("admin", "1.00");
        // With the extra trade there are 12 in all. The page shows 10, loadMore brings 12, and a
        // pull-down drops back to the first 10.
        ListView back = records(home); // back on the records tab: the first page again, newest on top
        await(() -> count(back) == 10);
        assertEquals(newest, cell(back, 0, R.id.list_transaction_tv2));
        loadMore(back);
        await(() -> count(back) == 12);
        pullDown(back);
        await(() -> count(back) == 10);

        EditText search = home.findViewById(R.id.et_search);
        search.setText(nos[5]);
        home.findViewById(R.id.img_search).performClick();
        // Searching by one order number yields exactly that trade, still marked 未退款 (not
        // refunded).
        await(() -> count(back) == 1);
        assertEquals(nos[5], cell(back, 0, R.id.list_transaction_tv2));
        assertEquals("未退款", cell(back, 0, R.id.list_transaction_tv5));
        loadMore(back); // the search's answer is whole: nothing else joins it
        // Waits until no request is in flight, so a late page cannot arrive after the count is
        // checked.
        await(AppTestSupport::httpIdle);
        assertEquals(1, count(back));

        search.setText("");
        TextView start = home.findViewById(R.id.tv_start_time), end = home.findViewById(R.id.tv_end_time);
        // A range from yesterday to today covers all 12 trades.
        start.setText(day(-1));
        end.setText(day(0));
        home.findViewById(R.id.img_search).performClick();
        await(() -> count(back) == 12);
        // A start after the end is refused with a toast, and both fields fall back to their
        // placeholder texts.
        start.setText(day(0));
        end.setText(day(-1));
        home.findViewById(R.id.img_search).performClick();
        awaitToast("开始时间必须大于结束时间");
        assertEquals("起始时间", start.getText().toString());
        assertEquals("终止时间", end.getText().toString());
        // With the end back on its placeholder, only a start date is set, and the search asks for
        // the times instead.
        start.setText(day(0));
        home.findViewById(R.id.img_search).performClick();
        awaitToast("请输入开始或者结束时间");
    }

    /**
     * A partial refund of 0.29 from a 1.00 trade succeeds. A second refund on the same trade is
     * refused with 该笔交易已退款, and the server still holds one refund.
     */
    @Test
    public void refundFromRowThenAgain() throws Exception {
        String no = payTrade("admin", "1.00");
        ListView lv = records(login("1001", "admin", "123456"));
        AlertDialog dialog = openRefund(lv, 0);
        // The refundable total shows with one decimal, "1.0", not "1.00".
        assertEquals("退款总金额：1.0", ((TextView) dialog.findViewById(R.id.tv_money)).getText().toString());
        ((EditText) dialog.findViewById(R.id.et_refund_money)).setText("0.29");
        dialog.findViewById(R.id.bt_commit).performClick();
        // cell returns "" while the list reloads, so the wait spans the reload until the row shows
        // 退款中.
        await(() -> "退款中".equals(cell(lv, 0, R.id.list_transaction_tv5)));
        assertEquals("退款成功!", ((SweetAlertDialog) ShadowDialog.getLatestDialog()).getTitleText());
        JSONObject refunds = refunds();
        assertEquals("1", refunds.getString("total_num"));
        // After one refund the server marks the trade's reserve30 as "2", and reserve11 of the
        // refund record holds the refunded 0.29.
        assertEquals("2", trade(no, "reserve30"));
        assertEquals("0.29", refunds.getJSONArray("data").getJSONObject(0).getString("reserve11"));

        dialog = openRefund(lv, 0);
        ((EditText) dialog.findViewById(R.id.et_refund_money)).setText("0.30");
        dialog.findViewById(R.id.bt_commit).performClick();
        awaitToast("该笔交易已退款");
        assertEquals("1", refunds().getString("total_num"));
    }

    @Test
    public void refundAmountChecks() throws Exception {
        payTrade("admin", "0.29");
        ListView lv = records(login("1001", "admin", "123456"));
        AlertDialog dialog = openRefund(lv, 0);
        assertEquals("退款总金额：0.29", ((TextView) dialog.findViewById(R.id.tv_money)).getText().toString());
        EditText money = dialog.findViewById(R.id.et_refund_money);
        money.setText("0.30");
        dialog.findViewById(R.id.bt_commit).performClick();
        awaitToast("输入的退款金额大于实际可退款金额");
        money.setText("0");
        dialog.findViewById(R.id.bt_commit).performClick();
        awaitToast("输入金额要大于0");
        money.setText("");
        dialog.findViewById(R.id.bt_commit).performClick();
        await(() -> "退款中".equals(cell(lv, 0, R.id.list_transaction_tv5)));
        assertEquals("0.29", refunds().getString("total_fee"));
    }

    @Test
    public void scanRefund() throws Exception {
        String no = payTrade("admin", "0.29");
        String tx = trade(no, "reserve13");
        HomeActivity home = login("1001", "admin", "123456");
        ScanRefundActivity scan = scan(home, tx);
        await(() -> "未退款".equals(text(scan, R.id.as_tv_state)));
        assertEquals(tx, text(scan, R.id.as_tv_ordernum));
        assertEquals(no, text(scan, R.id.as_tv_othernum));
        assertEquals("0.29", text(scan, R.id.as_tv_money));
        refundOn(scan);
        assertEquals("2", trade(no, "reserve30"));
        assertEquals("0.29", refunds().getString("total_fee"));

        ScanRefundActivity again = scan(home, tx);
        awaitToast("正在退款中");
        assertTrue(again.isFinishing());

        ScanRefundActivity unknown = scan(home, "4200000000000000000000");
        // There is nothing to poll for here, so the test waits 1.5 s of wall-clock time and then
        // checks that no state was ever filled in.
        long until = System.currentTimeMillis() + 1500;
        await(() -> System.currentTimeMillis() > until);
        assertEquals("", text(unknown, R.id.as_tv_state));
        assertFalse(unknown.isFinishing());
    }

    @Test
    public void refundQuery() throws Exception {
        String a = payTrade("admin", "0.29"), b = payTrade("admin", "1.00");
        payTrade("admin", "2.00");
        HomeActivity home = login("1001", "admin", "123456");
        for (int k = 0; k < 9; k++) refundOn(scan(home, trade(payTrade("admin", "1.00"), "reserve13")));
        refundOn(scan(home, trade(a, "reserve13")));
        refundOn(scan(home, trade(b, "reserve13")));
        home.findViewById(R.id.tab_mine).performClick();
        await(() -> home.findViewById(R.id.btn_query_tuikuan) != null);
        home.findViewById(R.id.btn_query_tuikuan).performClick();
        ReFundActivity refund = next(home, ReFundActivity.class);
        ListView lv = refund.findViewById(R.id.lv_search_refund);
        // The wait also needs reserve30 of a and b to reach "3" after the query screen opens.
        await(() -> count(lv) == 10 && "3".equals(trade(a, "reserve30")) && "3".equals(trade(b, "reserve30")));
        assertEquals("11", text(refund, R.id.refund_number));
        assertEquals("10.29", text(refund, R.id.refund_total));

        // Refunds were made in the order nine, a, b, so row 0 is b and row 1 is a. Searching by
        // row 1's refund number therefore finds 0.29.
        String refundNo = cell(lv, 1, R.id.list_transaction_tv2_refund);
        ((EditText) refund.findViewById(R.id.et_search_refund)).setText(refundNo);
        refund.findViewById(R.id.img_search_refund).performClick();
        await(() -> count(lv) == 1);
        assertEquals("0.29", cell(lv, 0, R.id.list_transaction_tv4_refund));
        assertEquals("1", text(refund, R.id.refund_number));
        loadMore(lv); // the search's answer is whole: the list's next page doesn't join it
        await(AppTestSupport::httpIdle);
        assertEquals(1, count(lv));
        pullDown(lv);
        await(() -> count(lv) == 10);
        ((TextView) refund.findViewById(R.id.tv_start_time_refund)).setText(day(0));
        ((TextView) refund.findViewById(R.id.tv_end_time_refund)).setText(day(0));
        refund.findViewById(R.id.img_search_refund).performClick();
        // A today-to-today range returns all 11 refunds, one more than a page.
        await(() -> count(lv) == 11);

        home.findViewById(R.id.btn_query_tuikuan).performClick(); // again: none in progress now
        ReFundActivity again = next(home, ReFundActivity.class);
        ListView lv2 = again.findViewById(R.id.lv_search_refund);
        // The wait also covers the progress dialog closing, so the first row is read only after
        // the load has finished.
        await(() -> count(lv2) == 10 && !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("退款成功", cell(lv2, 0, R.id.list_transaction_tv5_refund));
        withoutServer(() -> {
            home.findViewById(R.id.btn_query_tuikuan).performClick();
            next(home, ReFundActivity.class);
            // With no server, the screen must toast 网络不好 and close its progress dialog.
            awaitToast("网络不好");
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        });
    }

    /**
     * Opens the records tab, waits for the list view and then for at least one data row before
     * returning it.
     */
    private static ListView records(HomeActivity home) {
        home.findViewById(R.id.tab_code).performClick();
        await(() -> home.findViewById(R.id.lv_search) != null);
        ListView lv = home.findViewById(R.id.lv_search);
        await(() -> count(lv) > 0);
        return lv;
    }

    private static AlertDialog openRefund(ListView lv, int row) {
        // getView builds a fresh row view at row + 1, past the header. Clicking its
        // list_back_button opens the refund dialog, which is taken as the latest AlertDialog.
        lv.getAdapter().getView(row + 1, null, lv).findViewById(R.id.list_back_button).performClick();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * The refund button opens CaptureActivity. The code is entered through the views tagged
     * scan_text and scan_ok, and the ScanRefundActivity that opens next is returned.
     */
    private static ScanRefundActivity scan(HomeActivity home, String code) {
        home.findViewById(R.id.refund).performClick();
        CaptureActivity capture = next(home, CaptureActivity.class);
        View root = capture.getWindow().getDecorView();
        ((EditText) root.findViewWithTag("scan_text")).setText(code);
        root.findViewWithTag("scan_ok").performClick();
        return next(capture, ScanRefundActivity.class);
    }

    private static void refundOn(ScanRefundActivity scan) {
        // Submits with the amount field left as is, which refunds the full sum, and waits until
        // the activity finishes.
        await(() -> "未退款".equals(text(scan, R.id.as_tv_state)));
        scan.findViewById(R.id.exit_money).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.bt_commit).performClick();
        await(scan::isFinishing);
    }

    /** Taps the list's footer, 查看更多. */
    private static void loadMore(ListView lv) {
        // The footer is the adapter's last position.
        lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv).performClick();
    }

    private static void pullDown(ListView lv) {
        long t = SystemClock.uptimeMillis();
        // Down at y = 10, then fifteen moves in 50-pixel steps from 60 to 800, then up at 800, all
        // sharing one timestamp.
        lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        for (int y = 60; y <= 800; y += 50)
            lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, y, 0));
        lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 800, 0));
    }

    private static int count(ListView lv) {
        return ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter().getCount();
    }

    private static String cell(ListView lv, int row, int id) {
        if (row >= count(lv)) return ""; // the app clears the list before it reloads
        return ((TextView) lv.getAdapter().getView(row + 1, null, lv).findViewById(id)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String day(int offset) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, offset);
        // Calendar months start at 0, hence the + 1. Months and days are not zero-padded, so month
        // index 2, day 5 prints as "-3-5".
        return c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.DAY_OF_MONTH);
    }

    private static String trade(String no, String key) {
        // Takes the key from the first element of data for that order number. Any failure becomes
        // an AssertionError, so await lambdas can call this without a checked exception.
        try {
            return new JSONObject(get("https://www.paydemo.example/pay_app/requesttrade?mchid=1001&username=admin&out_trade_no="
                    + no)).getJSONArray("data").getJSONObject(0).getString(key);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Lists all of admin's refunds; total_num and total_fee sum them.
     */
    private static JSONObject refunds() throws Exception {
        return new JSONObject(get("https://www.paydemo.example/pay_app/requesttradeout?mchid=1001&username=admin"));
    }
}
