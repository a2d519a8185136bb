package cn.midelor.wxspay;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.switfpass.pay.utils.MD5;
import com.switfpass.pay.utils.SignUtils;
import com.switfpass.pay.utils.Util;
import com.switfpass.pay.utils.XmlUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import login.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.sollatix.wxpay.R;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Base of the jobs' tests: the replacement server, fresh state, waiting for the app's threads. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport {
    private static final ProxySelector PROXIES = ProxySelector.getDefault();

    /** The server, fresh state, and plain HTTP refused: the app's back-end calls go over HTTPS. */
    @Before
    public void startServer() {
        StubServer.start();
        StubServer.reset();
        ProxySelector.setDefault(refusing("http"));
    }

    @After
    public void allowPlainHttp() {
        ProxySelector.setDefault(PROXIES);
    }

    /** Runs the main looper until the condition holds (the app works on threads and AsyncTasks). */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** No request of the app's (HttpUtils threads) is still running. */
    public static boolean httpIdle() {
        return Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> t.getClass().getName().startsWith("cn.midelor.wxpay.utils.HttpUtils"));
    }

    public static void awaitToast(String text) {
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Runs the steps with no server: requests go to a proxy on a closed port, so the connection is refused. */
    public static void withoutServer(Runnable steps) {
        ProxySelector saved = ProxySelector.getDefault();
        ProxySelector.setDefault(refusing(null));
        try {
            steps.run();
        } finally {
            ProxySelector.setDefault(saved);
        }
    }

    /** Requests of that scheme (all when null) go to a proxy on a closed port; the others go direct. */
    private static ProxySelector refusing(String scheme) {
        return new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                return Collections.singletonList(scheme == null || scheme.equals(uri.getScheme())
                        ? new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 1)) : Proxy.NO_PROXY);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException e) {
            }
        };
    }

    /** The next activity that this one started, built and shown as the system would. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        if (!intent.getComponent().getClassName().equals(type.getName()))
            fail("started " + intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Types into a new login screen and presses login. */
    public static LoginActivity typeLogin(String company, String user, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.please_input_company_num)).setText(company);
        ((EditText) login.findViewById(R.id.please_input_userName)).setText(user);
        ((EditText) login.findViewById(R.id.please_input_password)).setText(password);
        login.findViewById(R.id.login).performClick();
        return login;
    }

    /** Logs in through the login screen and returns the home screen it opens. */
    public static HomeActivity login(String company, String user, String password) {
        LoginActivity login = typeLogin(company, user, password);
        await(() -> shadowOf(login).peekNextStartedActivity() != null);
        return next(login, HomeActivity.class);
    }

    /** A paid trade of company 1001 made by a user, as the payment job makes it; returns its out_trade_no. */
    public static String payTrade(String user, String yuan) throws Exception {
        String outTradeNo = new org.json.JSONObject(get("https://www.paydemo.example/pay_app/requestno?mchid=1001&username="
                + user + "&money=" + yuan)).getString("out_trade_no");
        Map<String, String> params = new HashMap<>();
        params.put("service", "unified.trade.pay");
        params.put("mch_id", "755437000006");
        params.put("out_trade_no", outTradeNo);
        params.put("total_fee", String.valueOf(Math.round(Double.parseDouble(yuan) * 100)));
        params.put("body", "test");
        params.put("notify_url", "http://www.merchant.example/pay_app/callback");
        params.put("nonce_str", "n" + System.nanoTime());
        StringBuilder buf = new StringBuilder();
        SignUtils.buildPayParams(buf, params, false);
        params.put("sign", MD5.md5s(buf + "&key=stubkey0000000000000000000000000").toUpperCase());
        Map<String, String> answer = XmlUtils.parse(new String(Util.httpPost("https://pay.midelor.cn/pay/gateway",
                XmlUtils.toXml(params)), StandardCharsets.UTF_8));
        Map<String, String> paid = XmlUtils.parse(get("https://pay.midelor.cn/pay/wallet?token_id=" + answer.get("token_id")));
        assertEquals("0", paid.get("result_code"));
        return outTradeNo;
    }

    public static String get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
