/*
 * Robolectric tests that drive the lecture recorder screen the way a user would and check the
 * views, the camera, the saved files and the local video list. Each recording test answers the
 * capture request with a result intent and then compares the recorder service actions that
 * deliver() returns with the expected order. deliver() returns the actions started since its
 * previous call, so every test calls it again after each step. setUp clears the shared support
 * state and the service log, so no test sees another test's dialogs, files or actions. The board
 * tests draw with hand-built touch events and read the pixels back from a native render.
 */
package com.cyvator.yiweike.record;

import static com.cyvator.yiweike.record.FragmentRecordTest.deliver;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Binder;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvator.yiweike.R;
import com.cyvator.yiweike.TestSupport;
import com.cyvator.yiweike.gloable.App;
import com.cyvator.yiweike.manager.LocalVideoManager;
import com.cyvator.yiweike.service.ScreenRecorderService;
import com.cyvator.yiweike.ui.activity.MainActivity;
import com.cyvator.yiweike.ui.activity.NewRecordVedioActivity;
import com.cyvator.yiweike.utils.FileUtils;
import com.cyvator.yiweike.video.Video;
import com.cyvator.yiweike.view.CameraPreview;
import com.cyvator.yiweike.weight.CanvasView;
import com.cyvator.yiweike.dialog.NormalDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NewRecordVedioTest {

    /**
     * The service action strings that the lists returned by deliver() are compared with.
     */
    private static final String START = ScreenRecorderService.ACTION_START;
    private static final String PAUSE = ScreenRecorderService.ACTION_PAUSE;
    private static final String RESUME = ScreenRecorderService.ACTION_RESUME;
    private static final String STOP = ScreenRecorderService.ACTION_STOP;

    @Before
    public void setUp() throws Exception {
        // Runs before the service log is cleared, so nothing left by an earlier test reaches the
        // next test's first deliver() call.
        TestSupport.reset();
        FragmentRecordTest.services.clear();
    }

    private static NewRecordVedioActivity open() {
        // setup() runs the activity through create, start and resume, so its views exist and the
        // camera preview is open when this returns.
        return Robolectric.buildActivity(NewRecordVedioActivity.class).setup().get();
    }

    /** Start, the host's answer to the capture request, and the service as the system starts it. */
    private static void startRecording(NewRecordVedioActivity a) throws Exception {
        // This first call drains the action list, so the next assertion sees only what the start
        // click and the capture result produced.
        deliver(); // the phone listener the screen starts when it opens
        a.findViewById(R.id.ll_record_start).performClick();
        // The start click launches the capture request for a result; replying RESULT_OK with a
        // binder under the projection extra key makes the screen start the service, which logs
        // START and then RESUME.
        Intent request = shadowOf(a).getNextStartedActivityForResult().intent;
        Bundle extras = new Bundle();
        extras.putBinder("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", new Binder());
        shadowOf(a).receiveResult(request, Activity.RESULT_OK, new Intent().putExtras(extras));
        assertEquals(List.of(START, RESUME), deliver());
        // MediaRecorder writes no file here: put one where the device's recording would be.
        try (FileOutputStream out = new FileOutputStream(App.FILE_NAME + "###.mp4")) {
            // A 64-byte file at the temporary recording path lets the stop and save steps find a
            // recording to rename.
            out.write(new byte[64]);
        }
        // One 640×480 frame at 12 bits per pixel is 640*480*3/2 = 460800 bytes; the preview
        // callback receives it as a captured frame.
        shadowOf(CameraPreview.getmCamera()).invokePreviewCallback(new byte[640 * 480 * 3 / 2]);
    }

    /** The lecture titles shown under view. */
    private static List<String> titles(View view, List<String> found) {
        // Walks the tree depth first, in child order, and keeps only visible title views, so
        // hidden list rows are not counted.
        if (view.getId() == R.id.video_title && view.getVisibility() == View.VISIBLE) {
            found.add(((TextView) view).getText().toString());
        }
        // The instanceof check in the loop condition ends the walk at leaf views without a
        // separate branch.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            titles(((ViewGroup) view).getChildAt(i), found);
        }
        return found;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void createTileRecordsCameraLectureAndSavesItToLocalList() throws Exception {
        MainActivity main = TestSupport.launchMain().get();
        View tile = main.findViewById(R.id.ll_add);
        // Climbs from the add icon to its card container, because the container is the view that
        // takes the tile's click.
        while (tile.getId() != R.id.card_home_content) {
            tile = (View) tile.getParent();
        }
        tile.performClick();
        NewRecordVedioActivity a = TestSupport.startNext(NewRecordVedioActivity.class).get();

        startRecording(a);
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_record_stop).getVisibility());
        assertEquals(a.getString(R.string.pause), text(a, R.id.tv_start));
        // The timer text is zero-padded mm:ss, so comparing strings orders times correctly;
        // waitFor polls until one second has shown, or gives up after 10000 ms.
        assertTrue(TestSupport.waitFor(() -> text(a, R.id.tv_show_time).compareTo("00:01") >= 0, 10000));
        a.findViewById(R.id.ll_record_start).performClick();
        assertEquals(List.of(PAUSE), deliver());
        assertEquals(a.getString(R.string.start), text(a, R.id.tv_start));
        a.findViewById(R.id.ll_record_start).performClick();
        assertEquals(List.of(RESUME), deliver());
        // A ringing call pauses as the pause button does.
        shadowOf(a.getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_RINGING, "13800000000");
        assertEquals(List.of(PAUSE), deliver());
        assertEquals(a.getString(R.string.start), text(a, R.id.tv_start));
        a.findViewById(R.id.ll_record_start).performClick();
        assertEquals(List.of(RESUME), deliver());

        a.findViewById(R.id.ll_record_stop).performClick();
        // Stopping sends PAUSE before STOP, even though the recording is running at this point.
        assertEquals(List.of(PAUSE, STOP), deliver());
        assertTrue(FileUtils.ListFile.contains(App.FILE_NAME + "###.mp4"));
        Dialog save = ShadowDialog.getLatestDialog();
        ((TextView) save.findViewById(R.id.et_videoname)).setText("lesson1");
        save.findViewById(R.id.btn_ok).performClick();
        // Idling the main looper runs the work the save button posted before the file and list
        // checks below.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(a.isFinishing());
        assertFalse(new File(App.FILE_NAME + "###.mp4").exists());
        assertTrue(new File(App.FILE_NAME + "lesson1.mp4").exists());
        Video saved = LocalVideoManager.getInstance(a).query().get(0);
        assertEquals("lesson1", saved.getTitle());
        assertTrue(saved.getDuration() >= 1000);
        // The thumbnail name starts with the lecture name and an underscore; its suffix is not
        // checked.
        assertTrue(saved.getThumbPath().startsWith(App.FILE_NAME + "Thum/phone/lesson1_"));
        assertTrue(new File(saved.getThumbPath()).isFile());
        // The home pager the test started from now lists the saved lecture as its only visible
        // title.
        assertEquals(List.of("lesson1"), titles(main.findViewById(R.id.viewpager), new ArrayList<>()));
    }

    private static MotionEvent touch(long time, int action, float... xs) {
        // Builds one pointer per x value, with ids 0, 1, … and every y at 200, so a test can draw
        // along a horizontal line or fling sideways.
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[xs.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xs.length];
        for (int i = 0; i < xs.length; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xs[i];
            coords[i].y = 200;
        }
        // Pressure and size are 1, metaState, buttonState, deviceId, edgeFlags and flags are 0,
        // and the source is the touchscreen.
        return MotionEvent.obtain(0, time, action, xs.length, props, coords, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
    }

    /** Two fingers moved dx pixels together and lifted. */
    private static void twoFingerFling(View canvas, float dx) {
        // Shifting index 1 into the action makes POINTER_DOWN and POINTER_UP refer to the second
        // finger.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        canvas.dispatchTouchEvent(touch(0, MotionEvent.ACTION_DOWN, 150));
        canvas.dispatchTouchEvent(touch(10, MotionEvent.ACTION_POINTER_DOWN | second, 150, 170));
        // Both fingers move together in two steps; for dx = 300 the first finger goes 150, 300,
        // 450 and the second 170, 320, 470.
        canvas.dispatchTouchEvent(touch(20, MotionEvent.ACTION_MOVE, 150 + dx / 2, 170 + dx / 2));
        canvas.dispatchTouchEvent(touch(30, MotionEvent.ACTION_MOVE, 150 + dx, 170 + dx));
        canvas.dispatchTouchEvent(touch(40, MotionEvent.ACTION_POINTER_UP | second, 150 + dx, 170 + dx));
        canvas.dispatchTouchEvent(touch(50, MotionEvent.ACTION_UP, 150 + dx));
    }

    /** The page the pager shows. */
    private static CanvasView shownPage(ViewPager pager) {
        // Advancing 100 ms lets the pager finish laying out and scrolling; the page shown is the
        // child whose left edge equals the scroll offset.
        TestSupport.advance(100);
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return (CanvasView) pager.getChildAt(i);
            }
        }
        throw new AssertionError("no page shown");
    }

    private static int pixel(View view, int x, int y) {
        // Renders the whole view into a fresh ARGB bitmap; the tests that call this run in native
        // graphics mode, which performs real drawing.
        Bitmap shot = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shot));
        return shot.getPixel(x, y);
    }

    private static int background(Activity a, int id) {
        // Compares drawables by the resource id they were loaded from, which is how selected and
        // unselected icons are told apart.
        return shadowOf(a.findViewById(id).getBackground()).getCreatedFromResId();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void flashThenBoardWithDraftsPensUndoAndTwoFingerPaging() throws Exception {
        NewRecordVedioActivity a = open();
        View tools = a.findViewById(R.id.relayout_tools);
        a.findViewById(R.id.ll_float_btn).performClick();
        assertEquals(View.VISIBLE, tools.getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.ll_more_detail).getVisibility());

        Camera camera = CameraPreview.getmCamera();
        // Without the flash feature, a click leaves the flash mode as it was.
        String noFlash = camera.getParameters().getFlashMode();
        a.findViewById(R.id.ll_record_lighting).performClick();
        assertEquals(noFlash, camera.getParameters().getFlashMode());
        shadowOf(a.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        a.findViewById(R.id.ll_record_lighting).performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
        a.findViewById(R.id.ll_record_lighting).performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());
        a.findViewById(R.id.ll_record_lighting).performClick();
        // A third click with the feature present restores the light-on icon.
        assertEquals(R.mipmap.icon_light_on, background(a, R.id.image_lighting));

        // The board: the torch goes off before the camera closes.
        a.findViewById(R.id.ll_record_cut).performClick();
        // Switching to the board turns the torch off and releases the camera, so the static
        // accessor returns null.
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());
        assertNull(CameraPreview.getmCamera());
        ViewPager pager = a.findViewById(R.id.cavancs_vp);
        assertEquals(1, pager.getAdapter().getCount());

        a.findViewById(R.id.ll_record_write).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.bubble_color).getVisibility());
        // The pen picker opens with black selected; picking red updates the picker and the pen of
        // the page shown.
        assertEquals(R.drawable.circle_black_checked, background(a, R.id.image_black));
        a.findViewById(R.id.image_red).performClick();
        assertEquals(R.drawable.circle_red_checked, background(a, R.id.image_red));
        CanvasView first = shownPage(pager);
        assertEquals(Color.RED, first.getStrokeColor());

        assertEquals(R.mipmap.icon_backout_unable, background(a, R.id.imageview_backout));
        first.dispatchTouchEvent(touch(0, MotionEvent.ACTION_DOWN, 40));
        first.dispatchTouchEvent(touch(20, MotionEvent.ACTION_MOVE, 80));
        // The stroke runs from x 40 to 120 along y 200, so the pixel at (50, 200) lies on it.
        first.dispatchTouchEvent(touch(40, MotionEvent.ACTION_UP, 120));
        assertEquals(Color.RED, pixel(first, 50, 200));
        // After a stroke the undo icon becomes active and the draft control becomes clickable;
        // after an undo both return to their disabled state.
        assertEquals(R.mipmap.icon_backout, background(a, R.id.imageview_backout));
        assertTrue(a.findViewById(R.id.image_draft).isClickable());
        // One second without input hides the tool panel.
        TestSupport.advance(1000);
        assertEquals(View.GONE, tools.getVisibility());
        a.findViewById(R.id.image_backout).performClick();
        assertEquals(Color.WHITE, pixel(first, 50, 200));
        assertEquals(R.mipmap.icon_backout_unable, background(a, R.id.imageview_backout));
        assertFalse(a.findViewById(R.id.image_draft).isClickable());

        a.findViewById(R.id.ll_record_draft).performClick();
        // Adding a draft appends a page and moves to it; the new page keeps the red pen.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        CanvasView second = shownPage(pager);
        assertEquals(Color.RED, second.getStrokeColor());
        // A 300 px fling to the right goes back to page 0, a 60 px fling stays put, and a 300 px
        // fling to the left moves forward again.
        twoFingerFling(second, 300);
        assertEquals(0, pager.getCurrentItem());
        twoFingerFling(shownPage(pager), 60);
        assertEquals(0, pager.getCurrentItem());
        twoFingerFling(shownPage(pager), -300);
        assertEquals(1, pager.getCurrentItem());

        // Recorded on the board, the lecture gets the board as its thumbnail.
        a.findViewById(R.id.ll_record_start).performClick();
        Bundle extras = new Bundle();
        extras.putBinder("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", new Binder());
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().putExtras(extras));
        a.findViewById(R.id.ll_record_stop).performClick();
        Dialog save = ShadowDialog.getLatestDialog();
        ((TextView) save.findViewById(R.id.et_videoname)).setText("board");
        save.findViewById(R.id.btn_ok).performClick();
        String thumb = LocalVideoManager.getInstance(a).query().get(0).getThumbPath();
        assertTrue(thumb != null && new File(thumb).isFile());

        // The next recorder opens on the board with the red pen.
        a.finish();
        // A newly opened recorder starts on the board, with no camera open and the pen still red.
        NewRecordVedioActivity next = open();
        assertEquals(View.VISIBLE, next.findViewById(R.id.cavancs_vp).getVisibility());
        assertNull(CameraPreview.getmCamera());
        assertEquals(Color.RED, shownPage(next.findViewById(R.id.cavancs_vp)).getStrokeColor());
    }

    @Test
    public void backAsksFirstWhileRecordingAndSaveDialogRefusesEmptyNameFiltersAndCancels() throws Exception {
        NewRecordVedioActivity idle = open();
        idle.findViewById(R.id.ll_record_start).performClick();
        // A cancelled capture request starts no service action and leaves the stop control hidden.
        shadowOf(idle).receiveResult(shadowOf(idle).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals(List.of(), deliver());
        assertEquals(View.GONE, idle.findViewById(R.id.ll_record_stop).getVisibility());
        idle.findViewById(R.id.ll_record_back).performClick();
        // Back with nothing recorded finishes the screen without asking first.
        assertTrue(idle.isFinishing());

        NewRecordVedioActivity a = open();
        startRecording(a);
        a.findViewById(R.id.ll_record_back).performClick();
        // Back during a recording pauses it and asks for confirmation; cancelling resumes it and
        // keeps the screen open.
        assertEquals(List.of(PAUSE), deliver());
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("确定退出微课录制？", ((TextView) ask.findViewById(R.id.message)).getText().toString());
        ask.findViewById(R.id.cancel_btn).performClick();
        assertEquals(List.of(RESUME), deliver());
        assertFalse(ask.isShowing() || a.isFinishing());
        // Paused by the user, it stays paused when back is cancelled.
        a.findViewById(R.id.ll_record_start).performClick();
        a.findViewById(R.id.ll_record_back).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel_btn).performClick();
        // The second PAUSE comes from pressing back; because the user had already paused,
        // cancelling sends no RESUME.
        assertEquals(List.of(PAUSE, PAUSE), deliver());
        assertEquals(a.getString(R.string.start), text(a, R.id.tv_start));

        a.findViewById(R.id.ll_record_back).performClick();
        deliver();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
        // Confirming sends only STOP, since the recording was already paused.
        assertEquals(List.of(STOP), deliver());
        // The timer thread ends with the recording.
        Field field = NewRecordVedioActivity.class.getDeclaredField("timeThread");
        field.setAccessible(true);
        Thread timer = (Thread) field.get(a);
        assertTrue(TestSupport.waitFor(() -> !timer.isAlive(), 3000));
        Dialog save = ShadowDialog.getLatestDialog();
        save.findViewById(R.id.btn_ok).performClick();
        // An empty name is refused with a toast, and the save dialog stays open.
        assertEquals("名称不能为空", ShadowToast.getTextOfLatestToast());
        assertTrue(save.isShowing());
        TextView name = save.findViewById(R.id.et_videoname);
        name.setText("a/b:c*d?e<f>g|h\"i");
        // The name field's filter drops the characters / : * ? < > | and the double quote as they
        // are typed.
        assertEquals("abcdefghi", name.getText().toString());
        save.findViewById(R.id.btn_cancel).performClick();
        assertFalse(save.isShowing());
        assertTrue(a.isFinishing());
        // Cancelling the save dialog finishes the screen and records nothing in the local list.
        assertTrue(LocalVideoManager.getInstance(a).query().isEmpty());
    }

    @Test
    public void closingAnOlderNormalDialogKeepsTheNewerOnesButtons() throws Exception {
        // A plain Activity hosts the dialogs; dismissing the older dialog must not clear the newer
        // one's confirm listener.
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        boolean[] hit = {false};
        NormalDialog first = new NormalDialog.Builder(a).show();
        Dialog second = new NormalDialog.Builder(a).setOkBtn("确定", v -> hit[0] = true).show();
        first.dismiss();
        second.findViewById(R.id.confirm_btn).performClick();
        assertTrue(hit[0]);
    }

    /** Undo on a draft redraws that draft's own strokes, not those of another page. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void undoKeepsEachDraftsStrokesOnItsOwnPage() {
        NewRecordVedioActivity a = open();
        a.findViewById(R.id.ll_record_cut).performClick();
        ViewPager pager = a.findViewById(R.id.cavancs_vp);
        a.findViewById(R.id.ll_record_draft).performClick();
        TestSupport.advance(100);
        // After the draft click the pager holds two child pages, the first in position 0 and the
        // second in position 1.
        CanvasView first = (CanvasView) pager.getChildAt(0);
        CanvasView second = (CanvasView) pager.getChildAt(1);
        first.dispatchTouchEvent(touch(0, MotionEvent.ACTION_DOWN, 40));
        first.dispatchTouchEvent(touch(20, MotionEvent.ACTION_MOVE, 80));
        first.dispatchTouchEvent(touch(40, MotionEvent.ACTION_UP, 120));
        second.dispatchTouchEvent(touch(0, MotionEvent.ACTION_DOWN, 200));
        second.dispatchTouchEvent(touch(20, MotionEvent.ACTION_MOVE, 240));
        second.dispatchTouchEvent(touch(40, MotionEvent.ACTION_UP, 280));
        a.findViewById(R.id.image_backout).performClick();
        // Undo acts on the page shown, which is the second: its own stroke is gone (240), and the
        // first page's stroke has not been redrawn onto it (50).
        assertEquals(Color.WHITE, pixel(second, 50, 200));
        assertEquals(Color.WHITE, pixel(second, 240, 200));
        // back on the first page, undo and a new colour act on the page shown
        pager.setCurrentItem(0);
        a.findViewById(R.id.image_red).performClick();
        assertEquals(Color.RED, first.getStrokeColor());
        // On the first page, a new colour and undo act on that page, and its stroke survived the
        // undo done on the second page.
        assertTrue(pixel(first, 50, 200) != Color.WHITE);
        a.findViewById(R.id.image_backout).performClick();
        assertEquals(Color.WHITE, pixel(first, 50, 200));
    }
}
