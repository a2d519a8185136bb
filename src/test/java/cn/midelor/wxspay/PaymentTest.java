/*
 * Drives the home screen end to end under Robolectric: tab switching, the amount keypad and its
 * checks, a full payment through to its record and today's total, and the failure paths for a
 * refused token, an unreachable server and a wrong key. Each test logs in as admin of merchant
 * 1001 and works only through clicks on views found by id. Asynchronous steps are waited for with
 * await or awaitToast before any assert. Later steps depend on earlier ones within a test; for
 * example, the 0.29 payment must appear afterwards as the newest record and as today's total.
 */
package cn.midelor.wxspay;

import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.zbar.lib.CaptureActivity;

import cn.midelor.wxpay.wxapi.WXPayEntryActivity;
import cn.midelor.wxspay.fragment.HomeFragment;
import cn.midelor.wxspay.fragment.MySettingFragment;
import cn.midelor.wxspay.fragment.RecordFragment;
import cn.sollatix.wxpay.R;
import entity.RequestTrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Home tabs, the amount keypad, and taking a WeChat payment. */
public class PaymentTest extends AppTestSupport {

    /**
     * Each tab must put its fragment into home_vp, paint its own background blue and load the
     * pressed icon. Tapping the code tab a second time (45, then 47) must leave RecordFragment
     * shown.
     */
    @Test
    public void tabsShowTheirFragmentAndHighlightTheirTab() {
        HomeActivity home = login("1001", "admin", "123456");
        home.findViewById(R.id.tab_home).performClick(); // re-tapping the shown tab keeps it
        assertTab(home, HomeFragment.class, R.id.tab_home, R.id.iv_home, R.drawable.home_press);
        // one_button is a keypad key, so finding it proves the home fragment's layout is the one
        // attached.
        assertNotNull(home.findViewById(R.id.one_button));
        home.findViewById(R.id.tab_code).performClick();
        assertTab(home, RecordFragment.class, R.id.tab_code, R.id.iv_code, R.drawable.code_press);
        home.findViewById(R.id.tab_code).performClick();
        assertTab(home, RecordFragment.class, R.id.tab_code, R.id.iv_code, R.drawable.code_press);
        assertNotNull(home.findViewById(R.id.lv_search));
        // Only the selected tab is blue, so the home tab's color must now differ from the code
        // tab's.
        assertTrue(color(home, R.id.tab_home) != color(home, R.id.tab_code));
        home.findViewById(R.id.tab_mine).performClick();
        assertTab(home, MySettingFragment.class, R.id.tab_mine, R.id.iv_mine, R.drawable.mine_press);
        home.findViewById(R.id.tab_home).performClick();
        assertTab(home, HomeFragment.class, R.id.tab_home, R.id.iv_home, R.drawable.home_press);

        // the admin's 退款 shows beside 收款 and a tap where it is laid out opens the scanner
        View refund = home.findViewById(R.id.refund);
        // A zero height would mean the button was never laid out, and the touch in tap would miss
        // it. The equal heights show 退款 sits in the same row as pay_money.
        assertTrue(refund.getHeight() > 0);
        assertEquals(home.findViewById(R.id.pay_money).getHeight(), refund.getHeight());
        // A touch dispatched at the view's on-screen centre, rather than performClick, fails if
        // the button is not actually where it is drawn.
        tap(refund);
        next(home, CaptureActivity.class);

        // The first back press is consumed, so onKeyUp returns true, and it only raises the
        // press-again-to-exit toast.
        assertTrue(home.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Each bad amount (empty, 0, 60000) must stop at its own toast. The keypad keeps at most two
     * decimals, and the two clear keys (wrong_img empties the field, del_rl drops one character)
     * are checked as well.
     */
    @Test
    public void amountChecksAndKeypad() {
        HomeActivity home = login("1001", "admin", "123456");
        EditText money = home.findViewById(R.id.et_money);
        home.findViewById(R.id.pay_money).performClick();
        assertEquals("请输入金额后再进行操作！", ShadowToast.getTextOfLatestToast());
        type(home, "0");
        home.findViewById(R.id.pay_money).performClick();
        assertEquals("输入金额必须大于0.01", ShadowToast.getTextOfLatestToast());
        type(home, "60000");
        assertEquals("60000", money.getText().toString());
        home.findViewById(R.id.pay_money).performClick();
        assertEquals("最大金额不能超过5万元", ShadowToast.getTextOfLatestToast());
        // All three refusals happen before navigation, so no activity may have been queued.
        assertNull(shadowOf(home).getNextStartedActivity());

        // Clearing first is needed, otherwise the next keys would append to "60000".
        home.findViewById(R.id.wrong_img).performClick();
        type(home, "12.345");
        // The third decimal key is dropped: "12.345" typed shows "12.34".
        assertEquals("12.34", money.getText().toString());
        home.findViewById(R.id.del_rl).performClick();
        assertEquals("12.3", money.getText().toString());
        home.findViewById(R.id.wrong_img).performClick();
        // A delete on the already emptied field must leave it empty without error.
        home.findViewById(R.id.del_rl).performClick();
        assertEquals("", money.getText().toString());
    }

    @Test
    public void payShowsResultRecordAndStatistics() {
        HomeActivity home = login("1001", "admin", "123456");
        PayMainActivity payMain = payMain(home, "0.29");
        assertEquals("0.29", text(payMain, R.id.total_fee));
        // This order number is the key that the result screen, the record list and the server
        // record must all agree on.
        String orderNo = text(payMain, R.id.orderNo);

        payMain.findViewById(R.id.submitPay).performClick();
        // The next activity is started asynchronously, so the test waits until one is queued
        // before next takes it.
        await(() -> shadowOf(payMain).peekNextStartedActivity() != null);
        WXPayEntryActivity entry = next(payMain, WXPayEntryActivity.class);
        // On this path the entry activity stays open, unlike the refused-token case, where it
        // finishes itself.
        assertFalse(entry.isFinishing());

        payMain.findViewById(R.id.order_query).performClick();
        await(() -> shadowOf(payMain).peekNextStartedActivity() != null);
        PayResultActivity result = next(payMain, PayResultActivity.class);
        assertEquals(orderNo, text(result, R.id.tv_orderNo));
        assertEquals("SUCCESS", text(result, R.id.tv_order_state));
        assertEquals("0.29", text(result, R.id.tv_money));
        result.findViewById(R.id.pay_complete).performClick();
        assertTrue(result.isFinishing());

        home.findViewById(R.id.tab_code).performClick();
        ListView list = ((RecordFragment) shown(home, RecordFragment.class)).lvTransaction;
        // Waits for at least one data row beyond the header and footer views.
        await(() -> list.getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
        // The first data row sits at index getHeaderViewsCount() and is the newest trade. Its
        // reserve18 holds the order number and reserve19 the amount.
        RequestTrade trade = (RequestTrade) list.getItemAtPosition(list.getHeaderViewsCount());
        assertEquals(orderNo, trade.getReserve18());
        assertEquals("0.29", trade.getReserve19());

        home.findViewById(R.id.tab_mine).performClick();
        shown(home, MySettingFragment.class);
        // Today's total loads asynchronously, so the test waits for the text rather than reading
        // it once.
        await(() -> "0.29".equals(text(home, R.id.tv_today_money)));
    }

    @Test
    public void refusedTokenAndWrongKey() {
        HomeActivity home = login("1001", "admin", "123456");
        PayMainActivity payMain = payMain(home, "5");
        // A bogus token_id written into the app's preferences makes the server refuse the payment
        // request.
        MyApplication.sp.edit().putString("token_id", "bogus").commit();
        payMain.findViewById(R.id.submitPay).performClick();
        await(() -> shadowOf(payMain).peekNextStartedActivity() != null);
        WXPayEntryActivity entry = next(payMain, WXPayEntryActivity.class);
        // The refusal shows as a toast that begins with the action_cancel string followed by -1.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(entry.getString(R.string.action_cancel) + "-1"));
        assertTrue(entry.isFinishing());
        payMain.findViewById(R.id.order_query).performClick();
        // No payment completed, so the order query can only report pay_unFinished.
        awaitToast(payMain.getString(R.string.pay_unFinished));

        withoutServer(() -> {
            type(home, "5");
            home.findViewById(R.id.pay_money).performClick();
            // Inside withoutServer, the pay press must end in the unstable-network toast.
            awaitToast("网络不稳定");
        });
        // The progress dialog opened for the request must be closed again after the failure.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        home.findViewById(R.id.wrong_img).performClick();
        // A wrong value under "key" in the ShopJP preferences makes the prepay-id step fail, so
        // HomeActivity shows get_prepayid_fail and starts nothing.
        home.getSharedPreferences("ShopJP", 0).edit().putString("key", "wrongkey").commit();
        type(home, "5");
        home.findViewById(R.id.pay_money).performClick();
        awaitToast(home.getString(R.string.get_prepayid_fail));
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    /**
     * Types the amount, presses pay, waits until an activity is queued and returns it as the
     * PayMainActivity that next yields.
     */
    private static PayMainActivity payMain(HomeActivity home, String yuan) {
        type(home, yuan);
        home.findViewById(R.id.pay_money).performClick();
        await(() -> shadowOf(home).peekNextStartedActivity() != null);
        return next(home, PayMainActivity.class);
    }

    /** Presses the keypad's keys for each character. */
    private static void type(HomeActivity home, String keys) {
        // digits is indexed by the character minus '0', so '7' gives seven_button. Any character
        // other than a digit or '.' indexes out of range and throws.
        int[] digits = {R.id.zero_button, R.id.one_button, R.id.two_button, R.id.three_button, R.id.four_button,
                R.id.five_button, R.id.six_button, R.id.seven_button, R.id.eight_button, R.id.nine_button};
        for (char c : keys.toCharArray())
            home.findViewById(c == '.' ? R.id.point_button : digits[c - '0']).performClick();
    }

    /** Taps a view where it is laid out on the screen, as a finger would. */
    private static void tap(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // The centre is the window position plus half the size. A view at (0, 600) that is 300 by
        // 120 is tapped at (150, 660).
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // Down and up share one timestamp and are sent to the root view, so normal hit testing
        // decides which view receives them.
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
        await(() -> true);
    }

    private static Fragment shown(HomeActivity home, Class<?> type) {
        // The fragment transaction may run later, so the test waits until home_vp holds an
        // instance of the requested type.
        await(() -> type.isInstance(home.getSupportFragmentManager().findFragmentById(R.id.home_vp)));
        return home.getSupportFragmentManager().findFragmentById(R.id.home_vp);
    }

    private static void assertTab(HomeActivity home, Class<?> fragment, int tab, int icon, int pressed) {
        Fragment shown = shown(home, fragment);
        // The fragment's view must sit directly inside home_vp, not merely exist.
        assertSame(home.findViewById(R.id.home_vp), shown.getView().getParent());
        assertEquals(home.getResources().getColor(R.color.blue), color(home, tab));
        ImageView iv = home.findViewById(icon);
        // getCreatedFromResId reports which drawable resource the icon was loaded from.
        assertEquals(pressed, shadowOf(iv.getDrawable()).getCreatedFromResId());
    }

    private static int color(HomeActivity home, int id) {
        // Assumes the tab background is a ColorDrawable; any other background throws
        // ClassCastException.
        return ((ColorDrawable) home.findViewById(id).getBackground()).getColor();
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
