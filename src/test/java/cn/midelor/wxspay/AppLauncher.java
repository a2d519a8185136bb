/*
 * Runs the app under Robolectric from SplashActivity and follows the chain of started activities
 * for up to five screens. For each screen it prints the visible texts and saves a PNG of the
 * window. The stub server is started first, before any activity is built.
 */
package cn.midelor.wxspay;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static org.robolectric.Shadows.shadowOf;

/** The start command: `mvn -q test -Dtest=AppLauncher` (surefire's default includes skip this name). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {
    @Test
    public void launch() throws Exception {
        stubserver.StubServer.start();
        Activity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The loop ends after five screens or when an activity starts nothing.
        for (int screen = 0; activity != null && screen < 5; screen++) {
            // Advances the main looper's clock by two seconds, running delayed posts due within
            // that time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            show(activity, screen);
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next == null) break;
            // The next activity is built with the same Intent, so it receives the extras the
            // previous screen sent.
            activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        }
    }

    private static void show(Activity activity, int screen) throws Exception {
        View root = activity.getWindow().getDecorView();
        System.out.println("SCREEN " + screen + ": " + activity.getClass().getName());
        printTexts(root);
        // A decor view that has not been laid out has zero size, and createBitmap rejects zero, so
        // each side is at least 1.
        int width = Math.max(root.getWidth(), 1), height = Math.max(root.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        // Files are named by screen index and class, e.g. 0-SplashActivity.png, under
        // target/screens relative to the working directory.
        File file = new File(dir, screen + "-" + activity.getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  saved " + file.getPath());
    }

    private static void printTexts(View view) {
        // Invisible and gone views are skipped along with their subtrees; the remaining non-empty
        // texts print depth-first.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
    }
}
