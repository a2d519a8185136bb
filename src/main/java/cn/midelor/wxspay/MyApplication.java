package cn.midelor.wxspay;

import android.app.Application;
import android.content.SharedPreferences;

public class MyApplication extends Application {

    /** The app's own preferences (text_money, token_id, totalMoney). */
    public static SharedPreferences sp;

    private final ActivityStack activityManager = new ActivityStack();

    @Override
    public void onCreate() {
        super.onCreate();
        sp = getSharedPreferences("wxpay", MODE_PRIVATE);
    }

    /** The app's one activity stack. */
    public ActivityStack getActivityManager() {
        return activityManager;
    }
}
