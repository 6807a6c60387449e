/*
 * Tests of RecordVedioActivity hosting RecordVedioNewFragment. They cover canvas pages, the
 * palette, background pictures and the flash; recording through ScreenRecorderService with pause,
 * resume, save and discard; pauses on home or screen off; the back and save dialogs' buttons; and
 * the record timer thread. deliver hands queued service starts and stops to one ServiceController
 * per class, kept in services, and runs main looper tasks until nothing is left, returning the
 * recorder actions it saw. open stores the timer unit before the activity is built, startRecording
 * grants capture and writes the recording file, and settledTime sleeps in real time because the
 * timer ticks on its own thread.
 */
package com.cyvator.yiweike.record;

import static com.cyvator.yiweike.service.ScreenRecorderService.ACTION_PAUSE;
import static com.cyvator.yiweike.service.ScreenRecorderService.ACTION_RESUME;
import static com.cyvator.yiweike.service.ScreenRecorderService.ACTION_START;
import static com.cyvator.yiweike.service.ScreenRecorderService.ACTION_STOP;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.cyvator.yiweike.R;
import com.cyvator.yiweike.TestSupport;
import com.cyvator.yiweike.fragment.RecordVedioNewFragment;
import com.cyvator.yiweike.gloable.App;
import com.cyvator.yiweike.manager.LocalVideoManager;
import com.cyvator.yiweike.service.ScreenRecorderService;
import com.cyvator.yiweike.ui.activity.RecordVedioActivity;
import com.cyvator.yiweike.video.Video;
import com.cyvator.yiweike.view.CameraPreview;
import com.cyvator.yiweike.weight.CustomViewPager;
import com.cyvator.yiweike.weight.DrawCirlcleView;
import com.cyvator.yiweike.weight.PaintCanvasView;
import com.cyvator.yiweike.weight.PaintView;
import com.cyvator.yiweike.dialog.BackVedioDialog;
import com.cyvator.yiweike.dialog.SaveVideoDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** RecordVedioActivity with RecordVedioNewFragment, landscape as in the manifest; nothing starts it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class FragmentRecordTest {

    /** The running services, one instance each, as the system keeps them. */
    static final Map<String, ServiceController<? extends Service>> services = new HashMap<>();

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        // The map is static, so it must be emptied between tests; otherwise a controller from an
        // earlier test would receive this test's starts.
        services.clear();
    }

    /**
     * Runs the main looper task by task and hands each service start and stop to its service
     * when it is sent (the fragment reuses one Intent for all commands). Returns the recorder's actions.
     */
    @SuppressWarnings("unchecked")
    static List<String> deliver() throws Exception {
        // The application shadow queues every started and stopped service intent until it is read
        // here.
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        List<String> actions = new ArrayList<>();
        while (true) {
            Intent next;
            // Within one pass, all queued starts are handed over before any queued stop.
            while ((next = app.getNextStartedService()) != null) {
                // Copies the intent when it is taken off the queue, so a later change to the
                // reused Intent cannot alter the action handed over here.
                next = new Intent(next);
                String name = next.getComponent().getClassName();
                // The first start of a class builds and creates its service; later starts go to
                // the same instance until a stop removes it.
                if (!services.containsKey(name)) {
                    services.put(name, Robolectric.buildService((Class<? extends Service>) Class.forName(name), next).create());
                }
                // Only the recorder's actions are collected, but other services still receive
                // their commands.
                if (name.equals(ScreenRecorderService.class.getName())) {
                    actions.add(next.getAction());
                }
                // The start id is the number of recorder actions so far plus one; for example, the
                // second recorder command gets id 3.
                services.get(name).withIntent(next).startCommand(0, actions.size() + 1);
            }
            while ((next = app.getNextStoppedService()) != null) {
                // A stop for a class that was never started is ignored; otherwise the service is
                // destroyed and dropped, so its next start creates a new instance.
                ServiceController<? extends Service> stopped = services.remove(next.getComponent().getClassName());
                if (stopped != null) {
                    stopped.destroy();
                }
            }
            // Returns only once no start, stop or looper task is left; each task run can queue new
            // starts, so the queues are checked again after every task.
            if (shadowOf(Looper.getMainLooper()).isIdle()) {
                return actions;
            }
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
    }

    /**
     * The unit is committed before the activity is built so that the fragment sees it from the
     * start; 1000 gives labels such as "00:00", and 100 gives "00:00:0" with tenths.
     */
    static RecordVedioActivity open(long timerUnit) throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("mytimer_unit", Context.MODE_PRIVATE)
                .edit().putLong("time_unit", timerUnit).commit();
        RecordVedioActivity a = Robolectric.buildActivity(RecordVedioActivity.class).setup().get();
        // Runs the start-up tasks and delivers the service starts they queue.
        deliver();
        return a;
    }

    /** Record, the host's answer to the capture request, and the file the device would write. */
    static void startRecording(Activity a) throws Exception {
        // Tapping record asks for capture through an activity result.
        a.findViewById(R.id.record_bt).performClick();
        Intent request = shadowOf(a).getNextStartedActivityForResult().intent;
        Bundle extras = new Bundle();
        extras.putBinder("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", new Binder());
        shadowOf(a).receiveResult(request, Activity.RESULT_OK, new Intent().putExtras(extras));
        // The granted result makes the fragment send exactly one START.
        assertEquals(List.of(ACTION_START), deliver());
        // Writes 64 bytes at App.FILE_NAME + "###.mp4" so that the later save and discard steps
        // have a file to rename or delete.
        try (FileOutputStream out = new FileOutputStream(App.FILE_NAME + "###.mp4")) {
            out.write(new byte[64]);
        }
    }

    private static String time(Activity a) {
        return ((TextView) a.findViewById(R.id.record_time_tv)).getText().toString();
    }

    /**
     * The label after the timer thread's last tick has landed: a paused or stopped timer ticks at
     * most once more, one unit (here 100 ms) later; the margin allows for a loaded machine.
     */
    private static String settledTime(Activity a) throws Exception {
        // A real sleep, because the timer ticks on its own thread and not on the looper; deliver
        // then runs the label updates that were posted.
        Thread.sleep(1000);
        deliver();
        return time(a);
    }

    private static void key(Activity a, int code) {
        // Only a down event is sent; the tests rely on the activity reacting to it alone.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
    }

    /** A JPEG the album answers with, of the given size and EXIF orientation. */
    static Uri picture(String name, int w, int h, int orientation) throws Exception {
        // The file goes to external storage so that the album result can point at it with a file
        // Uri.
        File f = new File(Environment.getExternalStorageDirectory(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ExifInterface exif = new ExifInterface(f.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
        exif.saveAttributes();
        return Uri.fromFile(f);
    }

    private static void pickBackground(Activity a, Uri picture) throws Exception {
        a.findViewById(R.id.change_cavans_bg_bt).performClick();
        // Moves the clock 50 ms before the started pick request is read.
        TestSupport.advance(50);
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));
        // Runs the tasks that decode the picture and set it as the page background.
        deliver();
    }

    @Test
    public void canvasPagesPaletteBackgroundAndFlash() throws Exception {
        // Declares a camera flash so that the flash button acts on the camera.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        RecordVedioActivity a = open(1000);
        assertEquals("00:00", time(a));
        a.findViewById(R.id.btn_flash_lighting).performClick();
        // The button toggles the open camera's flash mode between torch and off.
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, CameraPreview.getmCamera().getParameters().getFlashMode());
        a.findViewById(R.id.btn_flash_lighting).performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, CameraPreview.getmCamera().getParameters().getFlashMode());

        // A picture goes on page 1, scaled to fit the 470x320 pager; the camera closes.
        CustomViewPager pager = a.findViewById(R.id.cavancs_vp);
        pickBackground(a, picture("a.jpg", 40, 20, ExifInterface.ORIENTATION_NORMAL));
        // Setting a background picture closes the camera.
        assertNull(CameraPreview.getmCamera());
        PaintCanvasView page1 = (PaintCanvasView) pager.getChildAt(0);
        // Scaling 40x20 to the 470 px width gives 470x235, which fits within the 320 px height.
        assertEquals(470, page1.getBkBitmap().getWidth());
        assertEquals(235, page1.getBkBitmap().getHeight());

        // Previous does nothing on page 1; next stops at page 5.
        a.findViewById(R.id.last_page_canvas_bt).performClick();
        for (int i = 0; i < 5; i++) {
            a.findViewById(R.id.next_page_canvas_bt).performClick();
        }
        deliver();
        assertEquals("5", ((TextView) a.findViewById(R.id.last_num_tx)).getText().toString());
        assertEquals(4, pager.getCurrentItem());
        for (int i = 0; i < 3; i++) {
            a.findViewById(R.id.last_page_canvas_bt).performClick();
        }
        deliver();
        assertEquals(1, pager.getCurrentItem());

        // A picture turned by its EXIF angle goes on page 2 only.
        pickBackground(a, picture("b.jpg", 60, 40, ExifInterface.ORIENTATION_ROTATE_90));
        PaintCanvasView page2 = (PaintCanvasView) pager.getChildAt(1);
        // Turned by 90°, the 60x40 picture is 40x60; fitting it to the 320 px height gives a width
        // of 40*320/60 = 213.3, which is kept as 213. Page 1 keeps its own background.
        assertEquals(213, page2.getBkBitmap().getWidth());
        assertEquals(320, page2.getBkBitmap().getHeight());
        assertEquals(470, page1.getBkBitmap().getWidth());

        // The palette opens five colours; the fourth, red, goes to the current page.
        PaintView palette = a.findViewById(R.id.paint_layout);
        palette.getChildAt(0).performClick();
        // Tapping the first child opens the palette, which then has six children, the first of
        // them the one just tapped.
        assertEquals(6, palette.getChildCount());
        palette.getChildAt(4).performClick();
        deliver();
        // The colour goes only to the current page, page 2; page 1 keeps black.
        assertEquals(Color.RED, page2.getStrokeColor());
        assertEquals(Color.BLACK, page1.getStrokeColor());

        // A double tap on the canvas hides the right tool bar; another brings it back.
        for (int i = 0; i < 3; i++) {
            page2.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 50, 0));
            page2.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 50, 50, 0));
            assertEquals(i == 1 ? View.GONE : View.VISIBLE, a.findViewById(R.id.rl_right_bar).getVisibility());
        }
    }

    @Test
    public void recordPauseResumeAndSaveWithDurationInTimerUnit() throws Exception {
        // With a 100 ms unit the label includes tenths.
        RecordVedioActivity a = open(100);
        assertEquals("00:00:0", time(a));
        startRecording(a);
        Camera.Size size = CameraPreview.getMyParam().getPreviewSize();
        // Feeds a single preview frame of width × height × 3/2 bytes; a 640x480 preview, for
        // example, gives 460800 bytes.
        shadowOf(CameraPreview.getmCamera()).invokePreviewCallback(new byte[size.width * size.height * 3 / 2]);
        // Labels in the same format compare in time order, so this waits up to 10 s of real time
        // for the label to reach half a second.
        assertTrue(TestSupport.waitFor(() -> time(a).compareTo("00:00:5") >= 0, 10000));

        a.findViewById(R.id.record_bt).performClick();
        assertEquals(List.of(ACTION_PAUSE), deliver());
        assertEquals("暂停录屏", ShadowToast.getTextOfLatestToast());
        // Two settled reads a second apart must match, which shows that the paused timer has
        // stopped counting.
        String paused = settledTime(a);
        assertEquals(paused, settledTime(a));
        a.findViewById(R.id.record_bt).performClick();
        assertEquals(List.of(ACTION_RESUME), deliver());
        assertEquals("继续", ShadowToast.getTextOfLatestToast());

        // Back offers save, which stops the recording.
        key(a, KeyEvent.KEYCODE_BACK);
        assertEquals(ACTION_PAUSE, deliver().get(0));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_save).performClick();
        assertEquals(List.of(ACTION_STOP), deliver());
        // The settled label after the stop is the duration that the saved row must carry.
        String shown = settledTime(a);
        Dialog save = ShadowDialog.getLatestDialog();
        save.findViewById(R.id.btn_ok).performClick();
        // An empty name shows the toast and keeps the dialog open.
        assertEquals("名称不能为空", ShadowToast.getTextOfLatestToast());
        assertTrue(save.isShowing());
        ((TextView) save.findViewById(R.id.et_videoname)).setText("第一课");
        save.findViewById(R.id.btn_ok).performClick();
        deliver();

        // Saving renames the ### file to the chosen title, stores a database row with a thumbnail,
        // and finishes the activity.
        assertTrue(a.isFinishing());
        assertTrue(new File(App.FILE_NAME + "第一课.mp4").isFile());
        assertFalse(new File(App.FILE_NAME + "###.mp4").exists());
        Video row = LocalVideoManager.getInstance(a).query().get(0);
        assertEquals("第一课", row.getTitle());
        // Reads the seconds and tenths of "mm:ss:t", ignoring the minutes; for example, "00:12:3"
        // gives 12*10+3 = 123 tenths, which at 100 ms per unit is 12300 ms.
        long tenths = Integer.parseInt(shown.substring(3, 5)) * 10 + Integer.parseInt(shown.substring(6));
        assertEquals(tenths * 100, row.getDuration());
        assertTrue(new File(row.getThumbPath()).isFile());
    }

    @Test
    public void cancelResetsTimerAndBackDiscards() throws Exception {
        RecordVedioActivity a = open(100);
        startRecording(a);
        assertTrue(TestSupport.waitFor(() -> !"00:00:0".equals(time(a)), 10000));
        // Pausing and then tapping the save button brings up the save dialog; its cancel sends
        // STOP, deletes the file and resets the label.
        a.findViewById(R.id.record_bt).performClick();
        a.findViewById(R.id.save_record_vedio_bt).performClick();
        deliver();
        settledTime(a);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick();
        assertEquals(List.of(ACTION_STOP), deliver());
        assertFalse(new File(App.FILE_NAME + "###.mp4").exists());
        assertEquals("00:00:0", time(a));
        // With nothing recorded, the save button only shows a toast.
        a.findViewById(R.id.save_record_vedio_bt).performClick();
        assertEquals("尚未录制,无内容保存", ShadowToast.getTextOfLatestToast());

        // Recording again: the button pauses, back pauses, continue resumes, discard deletes the file and leaves.
        startRecording(a);
        a.findViewById(R.id.record_bt).performClick();
        assertEquals(List.of(ACTION_PAUSE), deliver());
        // Back still sends PAUSE first while the recording is paused; the back dialog's cancel
        // then resumes, and its ok discards the recording.
        key(a, KeyEvent.KEYCODE_BACK);
        assertEquals(ACTION_PAUSE, deliver().get(0));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick();
        assertEquals(List.of(ACTION_RESUME), deliver());
        assertFalse(a.isFinishing());
        key(a, KeyEvent.KEYCODE_BACK);
        deliver();
        // Discarding sends STOP, deletes the file, stores no row and finishes the activity.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        assertEquals(List.of(ACTION_STOP), deliver());
        assertFalse(new File(App.FILE_NAME + "###.mp4").exists());
        assertTrue(a.isFinishing());
        assertTrue(LocalVideoManager.getInstance(a).query().isEmpty());
    }

    @Test
    public void homeAndScreenOffPauseRecording() throws Exception {
        RecordVedioActivity a = open(1000);
        startRecording(a);
        Context app = RuntimeEnvironment.getApplication();
        // Home is recognised by the "homekey" reason of ACTION_CLOSE_SYSTEM_DIALOGS; the
        // "recentapps" reason sends nothing, and screen off also pauses.
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        assertEquals(ACTION_PAUSE, deliver().get(0));
        a.findViewById(R.id.record_bt).performClick();
        assertEquals(List.of(ACTION_RESUME), deliver());
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "recentapps"));
        assertTrue(deliver().isEmpty());
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        assertEquals(List.of(ACTION_PAUSE), deliver());
        assertEquals("暂停录屏", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void closingAnOlderBackOrSaveDialogKeepsTheNewerOnesButtons() throws Exception {
        // A plain Activity hosts the two dialogs, so they are tested without the recorder.
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> hits = new ArrayList<>();
        BackVedioDialog back = new BackVedioDialog.Builder(a).show();
        Dialog back2 = new BackVedioDialog.Builder(a).setSave(v -> hits.add("save")).show();
        // Dismissing the older dialog must leave the newer one's listener in place, so each click
        // still reaches its own callback.
        back.dismiss();
        back2.findViewById(R.id.btn_save).performClick();
        SaveVideoDialog save = new SaveVideoDialog.Builder(a).show();
        Dialog save2 = new SaveVideoDialog.Builder(a).setOkBtn(v -> hits.add("ok")).show();
        save.dismiss();
        save2.findViewById(R.id.btn_ok).performClick();
        assertEquals(List.of("save", "ok"), hits);
    }

    /** A canvas page shows the background colour set on it; a colour circle from a layout shows. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void canvasBackgroundColourAndInflatedCircleDraw() {
        // Native graphics mode lets the drawn pixels be read back.
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        PaintCanvasView page = new PaintCanvasView(a);
        page.setBkColor(Color.GREEN);
        DrawCirlcleView circle = new DrawCirlcleView(a, Robolectric.buildAttributeSet().build());
        circle.setPaintColor(DrawCirlcleView.RED_COLOR);
        Bitmap shot = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        page.layout(0, 0, 40, 40);
        page.draw(new Canvas(shot));
        assertEquals(Color.GREEN, shot.getPixel(20, 20));
        // Clears the bitmap so that the circle check sees only what the circle draws.
        shot.eraseColor(Color.TRANSPARENT);
        circle.layout(0, 0, 40, 40);
        circle.draw(new Canvas(shot));
        // With RED_COLOR set, the point (10, 10) is painted with the color_red resource.
        assertEquals(a.getResources().getColor(R.color.color_red), shot.getPixel(10, 10));
    }

    /**
     * Converts "mm:ss:t" to tenths, counting 600 per minute and 10 per second; for example,
     * "01:02:3" is 600+20+3 = 623.
     */
    private static int tenths(String time) {
        return Integer.parseInt(time.substring(0, 2)) * 600 + Integer.parseInt(time.substring(3, 5)) * 10
                + Integer.parseInt(time.substring(6));
    }

    @Test
    public void callBeforeRecordingDoesNotHoldTheTimer() throws Exception {
        RecordVedioActivity a = open(100);
        // Sends the phone-state broadcast before any recording starts; the timer must still run
        // once recording begins.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.yiweike.PhoneStateListenerReceiver"));
        deliver();
        startRecording(a);
        // Waits up to 10 s of real time for the label to reach 0.3 s.
        assertTrue(TestSupport.waitFor(() -> time(a).compareTo("00:00:3") >= 0, 10000));
    }

    @Test
    public void recordingAfterOneStoppedWhilePausedCountsOnce() throws Exception {
        RecordVedioActivity a = open(100);
        startRecording(a);
        // The first recording is paused and then stopped through the save dialog's cancel.
        a.findViewById(R.id.record_bt).performClick();
        deliver();
        settledTime(a);
        a.findViewById(R.id.save_record_vedio_bt).performClick();
        deliver();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick();
        deliver();
        startRecording(a);
        a.findViewById(R.id.record_bt).performClick();   // pause and at once resume
        deliver();
        // Resumes the second recording, so from here one timer should be counting.
        a.findViewById(R.id.record_bt).performClick();
        deliver();
        // Over a real 2 s the label may rise by at most 25 tenths; a second counter still running
        // would make it rise roughly twice as fast.
        int from = tenths(time(a));
        Thread.sleep(2000);
        deliver();
        assertTrue(time(a), tenths(time(a)) - from <= 25);
    }

    @Test
    public void leavingWhileRecordingEndsTheTimer() throws Exception {
        ActivityController<RecordVedioActivity> c = Robolectric.buildActivity(RecordVedioActivity.class).setup();
        deliver();
        startRecording(c.get());
        // Reads the fragment's private timeThread field by reflection so that the thread can be
        // joined after the activity is gone.
        Field f = RecordVedioNewFragment.class.getDeclaredField("timeThread");
        f.setAccessible(true);
        Thread timer = (Thread) f.get(c.get().getSupportFragmentManager().findFragmentById(R.id.fl_record));
        // Pause, stop and destroy run the full teardown while recording; the timer thread must
        // then end within 3 s.
        c.pause().stop().destroy();
        timer.join(3000);
        assertFalse(timer.isAlive());
    }
}
