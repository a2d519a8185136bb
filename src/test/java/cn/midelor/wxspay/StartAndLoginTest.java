/*
 * Robolectric tests that walk the app from its splash screen through the guide pages to login and
 * home, checking which activity each screen opens next and whether the screen it leaves is
 * finishing. The tests also check the toasts for bad or refused logins and what a successful login
 * saves in the "ShopJP" preferences. A first start is one with no stored "count".
 * laterStartOpensLoginOrHome writes that value itself before it starts the splash.
 */
package cn.midelor.wxspay;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.time.Duration;

import login.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.sollatix.wxpay.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartAndLoginTest extends AppTestSupport {

    /** Starts the app at SplashActivity and waits out its delay. */
    private static SplashActivity splash() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Advances the paused main looper by 1.1 s, so messages the splash posted with a shorter
        // delay run before the caller looks for the next activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        return splash;
    }

    @Test
    public void firstStartShowsGuideThenLogin() {
        SplashActivity splash = splash();
        GuideActivity guide = next(splash, GuideActivity.class);
        assertTrue(splash.isFinishing());
        ViewPager pager = (ViewPager) guide.findViewById(R.id.viewPager);
        View start = guide.findViewById(R.id.btn_start);
        // The guide has three pages. The start button stays hidden on the middle page and shows
        // only on the last one (index 2).
        assertEquals(3, pager.getAdapter().getCount());
        pager.setCurrentItem(1);
        assertEquals(View.GONE, start.getVisibility());
        pager.setCurrentItem(2);
        assertEquals(View.VISIBLE, start.getVisibility());
        start.performClick();
        next(guide, LoginActivity.class);
        assertTrue(guide.isFinishing());

        // A second, freshly built guide tests the skip button, because the first guide is already
        // finishing.
        GuideActivity again = Robolectric.buildActivity(GuideActivity.class).setup().get();
        again.findViewById(R.id.btn_jump).performClick();
        next(again, LoginActivity.class);
        assertTrue(again.isFinishing());
    }

    @Test
    public void laterStartOpensLoginOrHome() {
        // commit() writes synchronously, so the splash started next already reads a count of 1 and
        // takes the later-start path.
        RuntimeEnvironment.getApplication().getSharedPreferences("count", Context.MODE_PRIVATE)
                .edit().putInt("count", 1).commit();
        next(splash(), LoginActivity.class);
        // After a successful login the same later start goes to home instead of login.
        login("1001", "admin", "123456");
        next(splash(), HomeActivity.class);
    }

    @Test
    public void loginStoresSessionAndOpensHome() {
        login("1001", "admin", "123456");
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        SharedPreferences sp = RuntimeEnvironment.getApplication().getSharedPreferences("ShopJP", Context.MODE_PRIVATE);
        assertEquals("admin", sp.getString("username", null));
        assertEquals("1001", sp.getString("companyNumber", null));
        assertEquals(64, sp.getString("pwd", "").length()); // a digest, not the password
        assertFalse(sp.getString("pwd", "").contains("123456"));
        assertEquals("2", sp.getString("type", null));
        // mch_id, key and mch_name are checked against what the test server returns for company
        // 1001.
        assertEquals("755437000006", sp.getString("mch_id", null));
        assertEquals("stubkey0000000000000000000000000", sp.getString("key", null));
        assertEquals("Demo Store", sp.getString("mch_name", null));
        assertTrue(!sp.getString("log_id", "").isEmpty());
    }

    @Test
    public void loginErrors() {
        // Empty fields are rejected before any request, so the latest toast can be read at once.
        // The single space on the next call shows that the user name is checked after trimming.
        typeLogin("", "admin", "123456");
        assertEquals("企业代码不能为空", ShadowToast.getTextOfLatestToast());
        typeLogin("1001", " ", "123456");
        assertEquals("用户名不能为空", ShadowToast.getTextOfLatestToast());
        typeLogin("1001", "admin", "");
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
        typeLogin("1001", "admin", "654321");
        // Answers that need the server arrive later, so these checks wait for the toast.
        awaitToast("账号或密码错误！");
        typeLogin("1001", "nobody", "123456");
        awaitToast("账户不存在！");

        withoutServer(() -> {
            typeLogin("1001", "admin", "123456");
            awaitToast("网络不好");
        });
        // None of the failed logins above may leave anything in the session preferences.
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("ShopJP", Context.MODE_PRIVATE).getAll().isEmpty());
    }

    @Test
    public void forgetPasswordOpensSmsForget() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.forget_password).performClick();
        // The forgot-password screen is told, through the "type" extra, that it was opened from
        // login.
        assertEquals("login", next(login, SmsForgetActivity.class).getIntent().getStringExtra("type"));
    }
}
