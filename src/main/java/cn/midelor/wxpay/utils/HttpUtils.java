/*
 * Runs a GET or a form POST on a new thread for each call and hands the response text to a
 * CallBack. Both async methods share request, which turns every outcome into a string: the UTF-8
 * body on HTTP 200, otherwise "". Callers therefore test for "" or let the JSON parsing of ""
 * fail. The callback runs on the worker thread, not the UI thread, so any UI work has to be posted
 * or sent through a Handler.
 */
package cn.midelor.wxpay.utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Asynchronous HTTP requests; the answer (UTF-8 text, or "" on any failure) goes to a CallBack. */
public class HttpUtils {

    /**
     * In milliseconds; it applies separately to connecting and to each read.
     */
    private static final int TIMEOUT = 10000;

    public interface CallBack {
        void onRequestComplete(String result);
    }

    /** GETs url on a new thread. */
    public static void doGetAsyn(final String url, final CallBack callBack) {
        new Thread() {
            @Override
            public void run() {
                String result = request(url, "GET", null);
                // With a null callback the request still runs, but its result is dropped.
                if (callBack != null) {
                    callBack.onRequestComplete(result);
                }
            }
        }.start();
    }

    /** POSTs param (UTF-8, when not empty) to url on a new thread. */
    public static void doPostAsyn(final String url, final String param, final CallBack callBack) {
        new Thread() {
            @Override
            public void run() {
                String result = request(url, "POST", param);
                if (callBack != null) {
                    callBack.onRequestComplete(result);
                }
            }
        }.start();
    }

    /** The answer as UTF-8 text, or "" on any failure (non-200 included). */
    private static String request(String url, String method, String param) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setRequestMethod(method);
            if ("POST".equals(method)) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                // The output stream is opened even when param is empty, so a POST always sends a
                // body, possibly an empty one.
                OutputStream out = conn.getOutputStream();
                try {
                    if (param != null && param.length() > 0) {
                        out.write(param.getBytes("UTF-8"));
                    }
                } finally {
                    out.close();
                }
            }
            // Any status other than 200, such as 201 or 404, yields "" and the body is never read.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return "";
            }
            InputStream in = conn.getInputStream();
            try {
                ByteArrayOutputStream answer = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                int n;
                while ((n = in.read(buf)) != -1) {
                    answer.write(buf, 0, n);
                }
                // The text is decoded only after the whole body is buffered, so a multi-byte
                // character split across two reads stays intact.
                return answer.toString("UTF-8");
            } finally {
                in.close();
            }
        } catch (Exception e) {
            // Any exception, such as a timeout, a malformed URL or an I/O error, ends as "".
            e.printStackTrace();
            return "";
        } finally {
            if (conn != null) {
                // Runs on every path, including the early return for a non-200 status.
                conn.disconnect();
            }
        }
    }
}
