/*
 * Drives the cashier-management and password screens through their real views against the stub
 * server, using the stub's company 1001 with users admin and cashier1. Each test logs in through
 * AppTestSupport.login, reaches a screen through the settings tab and checks the toasts, finishing
 * state and started activities. Direct GET requests to the stub then confirm that a change took
 * effect on the server, or that it did not.
 */
package cn.midelor.wxspay;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import login.LoginActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import cn.sollatix.wxpay.R;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Cashiers (add, list, change a cashier's password, delete) and one's own password. */
public class CashierAndPasswordTest extends AppTestSupport {

    @Test
    public void adminAddsCashier() throws Exception {
        RegisterPersonActivity add = open(settings(login("1001", "admin", "123456")), R.id.insert_person,
                RegisterPersonActivity.class);
        type(add, R.id.et_company, "1002");
        type(add, R.id.et_username, "cashier2");
        type(add, R.id.et_pwd, "654&321");
        add.findViewById(R.id.btn_register).performClick();
        // The wrong company code is refused at once, with no request, since the toast is checked
        // without waiting.
        assertEquals("请输入正确的企业代码", ShadowToast.getTextOfLatestToast());
        type(add, R.id.et_company, "1001");
        add.findViewById(R.id.btn_register).performClick();
        awaitToast("添加收银员成功");
        assertTrue(add.isFinishing());
        // Logging in as the new cashier shows the server stored it.
        login("1001", "cashier2", "654&321");

        // Adding an existing user name must fail and leave the screen open.
        RegisterPersonActivity again = Robolectric.buildActivity(RegisterPersonActivity.class).setup().get();
        type(again, R.id.et_company, "1001");
        type(again, R.id.et_username, "cashier1");
        type(again, R.id.et_pwd, "654321");
        again.findViewById(R.id.btn_register).performClick();
        awaitToast("添加收银员失败");
        assertFalse(again.isFinishing());
    }

    @Test
    public void cashierIsNotShownCashierManagement() {
        HomeActivity home = settings(login("1001", "cashier1", "123456"));
        assertEquals(View.GONE, home.findViewById(R.id.insert_person).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.insert_person_list).getVisibility());
    }

    @Test
    public void adminListsAndDeletesCashier() throws Exception {
        PersonListActivity list = personList();
        View row = row(list, 0);
        assertEquals("cashier1", ((TextView) row.findViewById(R.id.user)).getText().toString());
        // The row's password view shows the cashier's phone number.
        assertEquals("13800000002", ((TextView) row.findViewById(R.id.password)).getText().toString());

        row.findViewById(R.id.delete).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // Deletion happens only after the dialog's positive button is pressed.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ListView view = list.findViewById(R.id.list);
        await(() -> view.getAdapter().getCount() == 0);
        // The stub's isLogin answer for the deleted cashier's old credentials is then "0".
        assertEquals("0", serverLogin("cashier1", "123456"));
    }

    @Test
    public void adminChangesCashierPassword() throws Exception {
        PersonListActivity list = personList();
        row(list, 0).findViewById(R.id.edit).performClick();
        ChangePasswordActivity change = next(list, ChangePasswordActivity.class);
        type(change, R.id.et_already_password, "000000");
        type(change, R.id.et_new_password, "abcdef");
        change.findViewById(R.id.bt_commit).performClick();
        awaitToast("修改失败");
        // After a failed change both fields are cleared and the screen stays open.
        assertEquals("", text(change, R.id.et_already_password));
        assertEquals("", text(change, R.id.et_new_password));
        assertFalse(change.isFinishing());

        type(change, R.id.et_already_password, "123456");
        type(change, R.id.et_new_password, "abcdef");
        change.findViewById(R.id.bt_commit).performClick();
        await(change::isFinishing);
        // RESULT_OK is what the person list receives after a successful change.
        assertEquals(Activity.RESULT_OK, shadowOf(change).getResultCode());
        login("1001", "cashier1", "abcdef");
    }

    @Test
    public void changeOwnPassword() throws Exception {
        HomeActivity home = settings(login("1001", "admin", "123456"));
        ForgetActivity forget = open(home, R.id.personManager, ForgetActivity.class);
        // log_id is read before the change so the old session can be checked afterwards.
        String logId = forget.getSharedPreferences("ShopJP", 0).getString("log_id", null);
        type(forget, R.id.et_already_password, "123456");
        forget.findViewById(R.id.bt_commit).performClick();
        // Without a new password the incomplete-form toast appears at once, before any request.
        assertEquals("请填写完整", ShadowToast.getTextOfLatestToast());

        type(forget, R.id.et_new_password, "abcdef");
        forget.findViewById(R.id.bt_commit).performClick();
        awaitToast("修改成功，请重新登录");
        assertSessionEnded(forget, logId);
        // A successful change also finishes the home screen and opens the login screen.
        assertTrue(home.isFinishing());
        next(forget, LoginActivity.class);
        login("1001", "admin", "abcdef");
    }

    @Test
    public void smsPasswordFromOwnPasswordScreen() throws Exception {
        ForgetActivity forget = open(settings(login("1001", "admin", "123456")), R.id.personManager, ForgetActivity.class);
        String logId = forget.getSharedPreferences("ShopJP", 0).getString("log_id", null);
        forget.findViewById(R.id.forget_password).performClick();
        SmsForgetActivity sms = next(forget, SmsForgetActivity.class);
        // When reached from the own-password screen, the company field is hidden.
        assertEquals(View.GONE, sms.findViewById(R.id.et_conpamy_number).getVisibility());
        sms.findViewById(R.id.send).performClick();
        // The screen shows the phone number the code was sent to; StubServer.smsCode returns the
        // code the stub recorded for that number.
        await(() -> text(sms, R.id.phoneNumber).equals("短信已发往13800000001"));
        type(sms, R.id.et_new_password, "abcdef");
        sms.findViewById(R.id.bt_commit).performClick();
        assertEquals("请填写完整", ShadowToast.getTextOfLatestToast());

        type(sms, R.id.sms, StubServer.smsCode("13800000001"));
        sms.findViewById(R.id.bt_commit).performClick();
        awaitToast("修改成功，请重新登录");
        assertSessionEnded(sms, logId);
        next(sms, LoginActivity.class);
        login("1001", "admin", "abcdef");
    }

    @Test
    public void smsPasswordFromLoginScreen() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.forget_password).performClick();
        SmsForgetActivity sms = next(login, SmsForgetActivity.class);
        type(sms, R.id.et_username, "cashier1");
        sms.findViewById(R.id.send).performClick();
        // Sending needs the company code; this is refused without a request.
        assertEquals("请先输入企业账号或者用户名", ShadowToast.getTextOfLatestToast());

        type(sms, R.id.et_conpamy_number, "1001");
        sms.findViewById(R.id.send).performClick();
        await(() -> text(sms, R.id.phoneNumber).equals("短信已发往13800000002"));
        type(sms, R.id.sms, StubServer.smsCode("13800000002"));
        type(sms, R.id.et_new_password, "abcdef");
        sms.findViewById(R.id.bt_commit).performClick();
        awaitToast("修改成功，请重新登录");
        next(sms, LoginActivity.class);
        login("1001", "cashier1", "abcdef");
    }

    @Test
    public void wrongOldPasswordOrSmsCodeChangesNothing() throws Exception {
        ForgetActivity forget = open(settings(login("1001", "admin", "123456")), R.id.personManager, ForgetActivity.class);
        type(forget, R.id.et_already_password, "000000");
        type(forget, R.id.et_new_password, "abcdef");
        forget.findViewById(R.id.bt_commit).performClick();
        // Waits for all request threads to end, then checks that nothing was started and the
        // screen is still open.
        await(AppTestSupport::httpIdle);
        assertNull(shadowOf(forget).peekNextStartedActivity());
        assertFalse(forget.isFinishing());
        forget.findViewById(R.id.forget_password).performClick();
        SmsForgetActivity sms = next(forget, SmsForgetActivity.class);
        sms.findViewById(R.id.send).performClick();
        // Waits until the stub has issued a code, so the wrong code is checked against a real one.
        await(() -> StubServer.smsCode("13800000001") != null);
        type(sms, R.id.sms, "wrong");
        type(sms, R.id.et_new_password, "abcdef");
        sms.findViewById(R.id.bt_commit).performClick();
        await(AppTestSupport::httpIdle);
        assertNull(shadowOf(sms).getNextStartedActivity());
        assertFalse(sms.isFinishing());
        // The stub still answers "3" for admin with the original password, so neither failed
        // attempt changed it.
        assertEquals("3", serverLogin("admin", "123456"));
    }

    private static HomeActivity settings(HomeActivity home) {
        // Selecting the settings tab and idling the looper shows the buttons the tests look for.
        home.findViewById(R.id.tab_mine).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return home;
    }

    private static <T extends Activity> T open(HomeActivity home, int button, Class<T> type) {
        // A hidden button fails here instead of being clicked.
        assertEquals(View.VISIBLE, home.findViewById(button).getVisibility());
        home.findViewById(button).performClick();
        return next(home, type);
    }

    private static PersonListActivity personList() {
        PersonListActivity list = open(settings(login("1001", "admin", "123456")), R.id.insert_person_list,
                PersonListActivity.class);
        ListView view = list.findViewById(R.id.list);
        // Waits for the single row, cashier1, to arrive from the server.
        await(() -> view.getAdapter().getCount() == 1);
        return list;
    }

    private static View row(Activity list, int position) {
        ListView view = list.findViewById(R.id.list);
        // populateItems creates the rows without a layout pass, so getChildAt can return them.
        shadowOf(view).populateItems();
        return view.getChildAt(position);
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The stored login is cleared and the server no longer knows the session. */
    private static void assertSessionEnded(Activity activity, String logId) throws Exception {
        // The stored companyNumber is cleared at once; the request threads are then allowed to
        // finish before the server is asked about the old log_id.
        assertNull(activity.getSharedPreferences("ShopJP", 0).getString("companyNumber", null));
        await(AppTestSupport::httpIdle);
        assertEquals("1", new JSONObject(get("https://www.paydemo.example/pay_user/logout?mchid=1001&log_id=" + logId))
                .getString("isLogout"));
    }

    private static String serverLogin(String user, String password) throws Exception {
        // User and password go into the URL unencoded; the callers pass only letters and digits.
        return new JSONObject(get("https://www.paydemo.example/pay_user/login?mchid=1001&username=" + user
                + "&password=" + password)).getString("isLogin");
    }
}
