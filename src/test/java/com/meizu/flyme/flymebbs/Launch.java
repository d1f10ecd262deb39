/*
 * Runs the app from WelcomeActivity for up to five screens. For each screen it advances the main
 * looper thirty times by 100 ms with short real sleeps, prints the visible text and saves a
 * picture of the screen, then builds the next started activity. The walk ends early when an
 * activity starts nothing or starts an intent without a component. show and collect work only on
 * the decor view's tree, so dialogs in their own windows are not captured.
 */
package com.meizu.flyme.flymebbs;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meizu.flyme.flymebbs.activity.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

/**
 * The start command (README): starts the server stand-in and the program from its launcher, as the system would,
 * lets its timers run, follows each started activity, prints what each screen shows and saves it as a PNG under
 * target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

    @Test
    public void start() throws Exception {
        server.ForumServer.start();
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(WelcomeActivity.class).setup().visible();
        for (int screen = 1; screen <= 5 && controller != null; screen++) {
            Activity activity = controller.get();
            // Thirty steps of 100 ms give three seconds of looper time for timers. The real 50 ms
            // sleeps give background threads wall-clock time to post their results, which idleFor
            // does not advance.
            for (int i = 0; i < 30; i++) {
                shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(50);
            }
            show(screen, activity);
            Intent next = shadowOf(activity).getNextStartedActivity();
            // An implicit intent has no component to build an activity from, so the walk stops
            // there.
            if (next == null || next.getComponent() == null) {
                break;
            }
            System.out.println("started: " + next);
            // Builds the started class by name from the intent and makes it visible so it is laid
            // out and can be drawn.
            controller = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().visible();
        }
    }

    static void show(int screen, Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        StringBuilder texts = new StringBuilder();
        collect(root, texts);
        System.out.println("=== screen " + screen + ": " + activity.getClass().getSimpleName()
                + (activity.isFinishing() ? " (finishing)" : "") + "\n" + texts);
        // A root that was never laid out has zero size, and createBitmap would throw, so only
        // measured screens are saved.
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File dir = new File("target/screens");
            dir.mkdirs();
            // Named by screen number and simple class name, for example "2-MainActivity.png", so a
            // rerun overwrites the same files.
            File file = new File(dir, screen + "-" + activity.getClass().getSimpleName() + ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("saved " + file);
        }
    }

    private static void collect(View view, StringBuilder texts) {
        // Skips hidden views and views with no on-screen area, together with their subtrees, so
        // off-screen pages add no text.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append("  [").append(view.getClass().getSimpleName()).append("] ")
                    .append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }
}
