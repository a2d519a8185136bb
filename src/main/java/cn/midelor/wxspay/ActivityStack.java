package cn.midelor.wxspay;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/** The app's open screens, as far as they register here (MyApplication.getActivityManager()). */
public class ActivityStack {

    private final List<Activity> activities = new ArrayList<Activity>();

    /** Remembers the activity. */
    public void pushActivity(Activity activity) {
        if (activity != null && !activities.contains(activity)) {
            activities.add(activity);
        }
    }

    /** Finishes the activity and forgets it, whether it was pushed or not. */
    public void popActivity(Activity activity) {
        if (activity == null) {
            return;
        }
        activities.remove(activity);
        if (!activity.isFinishing()) {
            activity.finish();
        }
    }

    /** Finishes and forgets every remembered activity but those of class cls. */
    public void popAllActivityExceptOne(Class<?> cls) {
        for (Activity activity : new ArrayList<Activity>(activities)) {
            if (!activity.getClass().equals(cls)) {
                popActivity(activity);
            }
        }
    }
}
