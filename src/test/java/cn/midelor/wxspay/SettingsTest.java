/*
 * Tests the settings tab: today, week and month totals, the detail screens behind them paged ten
 * at a time, the update check with download and install, log-out, and a cashier's narrower view.
 * settings logs in and waits until the totals view exists. Trades come from payTrade, and
 * StubServer.setVersion changes which version the update check offers.
 */
package cn.midelor.wxspay;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.Arrays;
import java.util.zip.ZipFile;

import login.LoginActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import cn.sollatix.wxpay.R;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsTest extends AppTestSupport {

    private static HomeActivity settings(String user) {
        HomeActivity home = login("1001", user, "123456");
        home.findViewById(R.id.tab_mine).performClick();
        // The tab's view appears asynchronously, so the test waits for the total's view before
        // returning.
        await(() -> home.findViewById(R.id.tv_today_money) != null);
        return home;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static int rows(Activity detail) {
        ListView list = detail.findViewById(R.id.at_lv_moneydetail);
        // Counts data rows only, by subtracting header and footer views from the adapter's count.
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** Pulls the list down by hand and lets go, as a user refreshes it. */
    private static void pullDown(ListView list) {
        long t = SystemClock.uptimeMillis();
        // Down at 10, then moves to 200, 400, 600 and 800, 20 ms apart, then up at 200 ms.
        float[] ys = {10, 200, 400, 600, 800};
        for (int i = 0; i < ys.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, action, 50, ys[i], 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 50, 800, 0));
    }

    @Test
    public void totalsShowTheDaysWeeksAndMonthsPaidSumsAndRiseWithAPayment() throws Exception {
        HomeActivity home = settings("admin");
        await(() -> text(home, R.id.tv_today_money).equals("0.00"));
        assertEquals("0.00", text(home, R.id.tv_week_money));
        assertEquals("0.00", text(home, R.id.tv_month_money));
        assertEquals(View.VISIBLE, home.findViewById(R.id.insert_person_list).getVisibility());
        // 12.34 by admin plus 0.66 by cashier1 gives 13.00, so admin's totals include the
        // cashier's trade. The cashier sees only his own 0.66.
        payTrade("admin", "12.34");
        payTrade("cashier1", "0.66");
        // Tapping the shown tab again makes the totals reload.
        home.findViewById(R.id.tab_mine).performClick();
        await(() -> text(home, R.id.tv_today_money).equals("13.00"));
        assertEquals("13.00", text(home, R.id.tv_week_money));
        assertEquals("13.00", text(home, R.id.tv_month_money));
    }

    @Test
    public void detailsShowCountSumAndTradesTenAtATime() throws Exception {
        // The trades 1.00 through 11.00 make 11 trades summing 66.00. Newest first, so row 0 reads
        // 11.00.
        for (int i = 1; i <= 11; i++) payTrade("admin", i + ".00");
        HomeActivity home = settings("admin");
        int[] tiles = {R.id.ll_today_money, R.id.ll_week_money, R.id.ll_month_money};
        Class<?>[] screens = {TodayDetailActivity.class, WeekDetailActivity.class, MonthDetailActivity.class};
        String[] titles = {"今日流水", "本周流水", "本月流水"};
        for (int i = 0; i < 3; i++) {
            home.findViewById(tiles[i]).performClick();
            // asSubclass turns each entry into a Class of an Activity type for next.
            Activity detail = next(home, screens[i].asSubclass(Activity.class));
            await(() -> rows(detail) == 10);
            assertEquals(titles[i], text(detail, R.id.tv_title));
            assertEquals("交易笔数:11", text(detail, R.id.at_tv_tradenum));
            assertEquals("交易金额:66.00", text(detail, R.id.at_tv_trademoney));
            ListView list = detail.findViewById(R.id.at_lv_moneydetail);
            View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
            assertEquals("11.00", ((TextView) row.findViewById(R.id.list_transaction_tv4)).getText().toString());
            // Detail rows hide the refund button.
            assertEquals(View.GONE, row.findViewById(R.id.list_back_button).getVisibility());
            list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
            await(() -> rows(detail) == 11);
            pullDown(list);
            list.onTouchModeChanged(true); // lays the rows out again before the first page is back
            await(() -> rows(detail) == 10);
        }
    }

    @Test
    public void updateCheckSaysUpToDateOrDownloadsAndInstallsTheNewVersion() throws Exception {
        HomeActivity home = settings("admin");
        home.findViewById(R.id.updateapplication).performClick();
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && shadowOf((ViewGroup)
                ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView()).innerText().contains("当前已是最新版本"));

        StubServer.setVersion(2);
        AlertDialog upToDate = ShadowAlertDialog.getLatestAlertDialog();
        home.findViewById(R.id.updateapplication).performClick();
        // The test waits for a dialog other than the up-to-date one, so the new notice is not
        // confused with the old dialog.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != upToDate);
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(notice).getMessage().toString().contains("wxpay-2.apk"));
        allowPlainHttp(); // the package's address is the server's answer, plain HTTP
        notice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent install = shadowOf(home).getNextStartedActivity();
        // The download is expected at update.apk in the files directory, and the install intent
        // must point at that file as a package archive.
        File apk = new File(home.getFilesDir(), "update.apk");
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(Uri.fromFile(apk), install.getData());
        try (ZipFile zip = new ZipFile(apk)) { // the whole package arrived: its entries read back
            assertEquals("versionCode=2\n", new String(zip.getInputStream(zip.getEntry("VERSION")).readAllBytes(), "UTF-8"));
            // The payload entry reads back at the full 4096 bytes, so it was not cut short.
            assertEquals(4096, zip.getInputStream(zip.getEntry("assets/payload.bin")).readAllBytes().length);
        }
    }

    @Test
    public void logOutAsksThenEndsTheSessionAndClearsTheLogin() throws Exception {
        HomeActivity home = settings("admin");
        SharedPreferences prefs = home.getSharedPreferences("ShopJP", Context.MODE_PRIVATE);
        // log_id is read before log-out, because log-out removes it from the preferences and it is
        // needed for the server check.
        String logId = prefs.getString("log_id", null);
        home.findViewById(R.id.backLogin).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定退出该账号吗？", shadowOf(ask).getMessage().toString());
        // Cancelling must change nothing: no activity is started, home stays open and log_id is
        // kept.
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        await(() -> true);
        assertNull(shadowOf(home).getNextStartedActivity());
        assertFalse(home.isFinishing());
        assertEquals(logId, prefs.getString("log_id", null));

        home.findViewById(R.id.backLogin).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(home::isFinishing);
        next(home, LoginActivity.class);
        for (String key : Arrays.asList("username", "companyNumber", "pwd", "type", "log_id", "key", "mch_name"))
            assertFalse(key, prefs.contains(key));
        awaitToast("退出成功");
        // The server must report the session ended for that log_id.
        assertEquals("1", new org.json.JSONObject(get("https://www.paydemo.example/pay_user/logout?mchid=1001&log_id=" + logId))
                .getString("isLogout"));
    }

    @Test
    public void aCashierSeesHisOwnTotalsAndNoCashierManagement() throws Exception {
        payTrade("admin", "5.00");
        payTrade("cashier1", "0.66");
        HomeActivity home = settings("cashier1");
        await(() -> text(home, R.id.tv_today_money).equals("0.66"));
        // A cashier sees neither cashier-management entry.
        assertEquals(View.GONE, home.findViewById(R.id.insert_person).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.insert_person_list).getVisibility());
    }
}
