/*
 * Runs the whole app outside a test suite: main hands the nested AppRun test to JUnitCore so that
 * RobolectricTestRunner supplies the Android environment. AppRun starts AppServer and VodCloud,
 * builds the manifest's launcher activity, then for app.seconds seconds keeps the main looper
 * moving and builds each activity the app asks to start. At the end it prints the visible view
 * tree of the last activity built and, if asked, draws it into a PNG file.
 */
package com.cyvator.yiweike.launch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

import standin.AppServer;
import standin.VodCloud;

/**
 * Starts the app as a user would, with Robolectric as the device: the stand-in servers come up,
 * the manifest's launcher activity starts, every activity it starts is followed, and at the end
 * the screen's views are printed and, with -Dapp.screenshot=FILE, saved as a PNG.
 */
public class AppLauncher {

    public static void main(String[] args) {
        // The exit code is 0 when the run passes and 1 otherwise, after every failure's trace has
        // been printed.
        Result result = new JUnitCore().run(AppRun.class);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class AppRun {
        @Test
        public void run() throws Exception {
            AppServer.start();
            VodCloud.start();
            Application app = RuntimeEnvironment.getApplication();
            // The launcher intent is resolved from the manifest of the app's own package.
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Activity top = Robolectric.buildActivity(
                    Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
                    .setup().get();
            System.out.println("started " + top.getClass().getSimpleName());
            // app.seconds defaults to 4, so the loop runs for 4000 ms of wall-clock time.
            long end = System.currentTimeMillis() + 1000L * Long.getLong("app.seconds", 4);
            while (System.currentTimeMillis() < end) {
                Thread.sleep(50);
                // Each pass sleeps 50 ms of real time for background threads and advances the main
                // looper by 50 ms for posted work.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                // Each pass takes one started intent off the queue. Intents without a component
                // are dropped, and the newest activity built becomes top.
                Intent next = shadowOf(app).getNextStartedActivity();
                if (next != null && next.getComponent() != null) {
                    top = Robolectric.buildActivity(
                            Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                            .setup().get();
                    System.out.println("started " + top.getClass().getSimpleName());
                }
            }
            View root = top.getWindow().getDecorView();
            System.out.println("screen of " + top.getClass().getSimpleName() + ":");
            print(root, "  ");
            String shot = System.getProperty("app.screenshot", "");
            if (!shot.isEmpty()) {
                // The bitmap takes the decor view's laid-out size.
                Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
                root.draw(new Canvas(bitmap));
                try (FileOutputStream out = new FileOutputStream(shot)) {
                    // The quality value of 100 has no effect on PNG, which is lossless.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                System.out.println("screenshot saved to " + shot);
            }
        }

        private static void print(View view, String indent) {
            // An invisible view is skipped together with its whole subtree.
            if (view.getVisibility() != View.VISIBLE) {
                return;
            }
            StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
            // Only positive ids are looked up. getResourceEntryName throws for ids that are not
            // resources, and then the line is printed without a name.
            if (view.getId() != View.NO_ID && view.getId() > 0) {
                try {
                    line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
                } catch (RuntimeException ignored) {
                }
            }
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                line.append(" \"").append(((TextView) view).getText()).append('"');
            }
            if (view instanceof Checkable && ((Checkable) view).isChecked()) {
                line.append(" [checked]");
            }
            System.out.println(line);
            // Children are printed two spaces deeper than their parent.
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) {
                    print(group.getChildAt(i), indent + "  ");
                }
            }
        }
    }
}
