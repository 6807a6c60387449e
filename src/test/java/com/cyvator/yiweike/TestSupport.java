package com.cyvator.yiweike;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.cyvator.yiweike.gloable.App;
import com.cyvator.yiweike.ui.activity.FlashiActivity;
import com.cyvator.yiweike.ui.activity.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.AppServer;
import standin.VodCloud;

/** What the tests share: the stand-in servers, a clean app state, waiting as a device would. */
public final class TestSupport {

    private TestSupport() {
    }

    /**
     * Robolectric keeps the app's classes between tests, so the singletons that hold the last
     * test's database, task, login or mobile-data setting go back to their state at a first start.
     */
    public static void reset() throws Exception {
        // Both servers are started and their failing flags turned off, so an outage set by an
        // earlier test does not carry over.
        AppServer.start();
        VodCloud.start();
        VodCloud.setFailing(false);
        AppServer.setFailing(false);
        App.allow_play = false;
        // Fields are reached by name through reflection. A renamed class or field fails here at
        // run time, not at compile time.
        clear("com.cyvator.yiweike.db.DBManager", "instance", null);
        clear("com.cyvator.yiweike.manager.LocalVideoManager", "localVideoManager", null);
        clear("com.cyvator.yiweike.manager.LocalVideoManager", "manager", null);
        clear("com.cyvator.yiweike.manager.LocalCloudManager", "localCloudManager", null);
        clear("com.cyvator.yiweike.manager.LocalCloudManager", "manager", null);
        clear("com.cyvator.yiweike.manager.UserConfigManager", "userConfigManager", null);
        clear("com.cyvator.yiweike.manager.UserConfigManager", "manager", null);
        clear("com.cyvator.yiweike.service.QCloudTask", "qCloudTask", null);
        clear("com.cyvator.yiweike.ui.obser.MainController", "instance", null);
        clear("com.cyvator.yiweike.view.CameraPreview", "mCamera", null);
        clear("com.cyvator.yiweike.view.CameraPreview", "myParam", null);
        // Static flags go back to false. Singletons go to null, so the next getInstance builds a
        // fresh one.
        clear("com.cyvator.yiweike.ui.activity.MainActivity", "show", false);
        clear("com.cyvator.yiweike.ui.activity.MainActivity", "isExit", false);
        clear("com.cyvator.yiweike.ui.activity.NewRecordVedioActivity", "isStart", false);
        clear("com.cyvator.yiweike.fragment.RecordVedioNewFragment", "isStart", false);
    }

    private static void clear(String className, String field, Object value) throws Exception {
        Field f = Class.forName(className).getDeclaredField(field);
        f.setAccessible(true);
        // A null target works only because every field listed is static.
        f.set(null, value);
    }

    /** Runs the main looper for the given time, as a device's clock would. */
    public static void advance(long millis) {
        // idleFor moves the paused looper's clock forward and runs the delayed messages due in
        // that span, such as the splash timer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Lets background work (HTTP, tasks) finish and its results reach the main thread. */
    public static boolean waitFor(BooleanSupplier done, long timeoutMillis) throws InterruptedException {
        // Background threads run on the real clock, so this polls in wall time. The main looper is
        // idled every round so that posted results are applied.
        long end = System.currentTimeMillis() + timeoutMillis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return true;
            }
            Thread.sleep(10);
        }
        // One last idle and check after the deadline, so work that finishes at the last moment
        // still counts.
        shadowOf(Looper.getMainLooper()).idle();
        return done.getAsBoolean();
    }

    /** Starts the activity that the last started intent names, as the system would. */
    public static <T extends Activity> ActivityController<T> startNext(Class<T> expected) {
        // getNextStartedActivity removes the intent it returns, so each intent can be started only
        // once.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (next == null || next.getComponent() == null
                || !expected.getName().equals(next.getComponent().getClassName())) {
            throw new AssertionError("expected " + expected.getSimpleName() + " to start, got " + next);
        }
        // Built from the captured intent, so its extras arrive as the app sent them.
        return Robolectric.buildActivity(expected, next).setup();
    }

    /** The launcher's way in: the splash, then the main screen it opens after 2 s. */
    public static ActivityController<MainActivity> launchMain() {
        Robolectric.buildActivity(FlashiActivity.class).setup();
        // 2000 ms is the splash delay that LaunchTest pins down.
        advance(2000);
        return startNext(MainActivity.class);
    }
}
