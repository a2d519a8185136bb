/*
 * Shows a toast from any thread. On the main thread it shows at once; on any other thread it posts
 * the same call to the main looper, since a toast needs a looper thread.
 */
package cn.midelor.wxpay.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/** Toasts; callable from any thread (some callers are HTTP callbacks on a background thread). */
public class ToastUtils {

    public static void showToast(Context context, String message) {
        show(context, message, Toast.LENGTH_SHORT);
    }

    public static void show(final Context context, final String message, final int duration) {
        // A plain worker thread has no looper, so myLooper returns null and the post branch is
        // taken.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context, message, duration).show();
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, message, duration).show();
                }
            });
        }
    }
}
