/*
 * Tests of AddviewActivity in landscape. They cover drawing on the board in a colour chosen from a
 * list dialog, loading an album picture that is turned by its EXIF orientation or decoded smaller
 * when large, swapping the board for a camera preview, and driving ScreenRecorderService through
 * the start/pause button and the save button. Service starts are delivered by
 * FragmentRecordTest.deliver, whose services map these tests share, so setUp clears that map as
 * well as calling TestSupport.reset. Touches go through the activity's dispatchTouchEvent in
 * window coordinates.
 */
package com.cyvator.yiweike.record;

import static com.cyvator.yiweike.record.FragmentRecordTest.deliver;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.os.Binder;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.cyvator.yiweike.R;
import com.cyvator.yiweike.TestSupport;
import com.cyvator.yiweike.gloable.App;
import com.cyvator.yiweike.service.ScreenRecorderService;
import com.cyvator.yiweike.ui.activity.AddviewActivity;
import com.cyvator.yiweike.utils.FileUtils;
import com.cyvator.yiweike.view.CameraPreview;
import com.cyvator.yiweike.view.MySurfaceView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** AddviewActivity, opened directly: nothing in the app starts it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class AddviewActivityTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        // Without this, a controller left from an earlier test would receive this test's starts
        // instead of a new service being created.
        FragmentRecordTest.services.clear();
    }

    private static void touch(Activity a, int action, float x, float y) {
        // Down time and event time are the same; each event is sent on its own rather than as part
        // of a timed gesture.
        long now = SystemClock.uptimeMillis();
        a.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void drawsInChosenColourShowsTurnedPictureAndSwitchesToCamera() throws Exception {
        AddviewActivity a = Robolectric.buildActivity(AddviewActivity.class).setup().get();
        // Runs the start-up tasks and delivers the status query that the activity sends on start.
        deliver();
        a.findViewById(R.id.iv_huanse).performClick();
        AlertDialog colours = ShadowAlertDialog.getLatestAlertDialog();
        // Item 1 of the colour list is the red that the paint check below expects; choosing it
        // closes the dialog.
        shadowOf(colours).clickOnItem(1);
        assertFalse(colours.isShowing());

        MySurfaceView board = a.findViewById(R.id.surfaceview);
        int[] at = new int[2];
        board.getLocationInWindow(at);
        // Coordinates are offset by the board's window position because the activity dispatches in
        // window space; a down, one move and an up draw a single stroke 80 px long.
        touch(a, MotionEvent.ACTION_DOWN, at[0] + 20, at[1] + 50);
        touch(a, MotionEvent.ACTION_MOVE, at[0] + 60, at[1] + 50);
        touch(a, MotionEvent.ACTION_UP, at[0] + 100, at[1] + 50);
        // Draws the board onto a throwaway bitmap so that the legacy canvas shadow records the
        // path draws and their paints.
        Canvas canvas = new Canvas(Bitmap.createBitmap(board.getWidth(), board.getHeight(), Bitmap.Config.ARGB_8888));
        board.draw(canvas);
        ShadowLegacyCanvas drawn = Shadow.extract(canvas);
        assertEquals(1, drawn.getPathPaintHistoryCount());
        assertEquals(Color.RED, drawn.getDrawnPathPaint(0).getColor());

        a.findViewById(R.id.iv_tupian).performClick();
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // A 60x40 picture tagged ROTATE_90 is shown 40 wide and 60 high, so the activity turns it.
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(
                FragmentRecordTest.picture("c.jpg", 60, 40, ExifInterface.ORIENTATION_ROTATE_90)));
        Bitmap shown = ((BitmapDrawable) a.findViewById(R.id.iv_xiangche).getBackground()).getBitmap();
        assertEquals(40, shown.getWidth());
        assertEquals(60, shown.getHeight());
        // A photo larger than twice the screen is decoded at a fraction of its size.
        a.findViewById(R.id.iv_tupian).performClick();
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(FragmentRecordTest.picture("big.jpg", 2000, 1500, ExifInterface.ORIENTATION_NORMAL)));
        shown = ((BitmapDrawable) a.findViewById(R.id.iv_xiangche).getBackground()).getBitmap();
        // The decoded width is below 2000 and at least half the screen width; for example, a 1280
        // px wide screen accepts widths from 640 to 1999.
        assertTrue(shown.getWidth() < 2000 && shown.getWidth() * 2 >= a.getResources().getDisplayMetrics().widthPixels);

        RelativeLayout area = a.findViewById(R.id.camera_preview);
        // Switching hides the board and adds a CameraPreview as the last child of the preview
        // area, which opens a camera.
        a.findViewById(R.id.iv_shuoxie_change).performClick();
        assertTrue(area.getChildAt(area.getChildCount() - 1) instanceof CameraPreview);
        assertNotNull(CameraPreview.getmCamera());
        assertEquals(View.GONE, board.getVisibility());
    }

    @Test
    public void captureStartPauseResumeStopAndStatusOnResume() throws Exception {
        // Keeps the controller so that the test can pause and resume around activity results, as
        // the system does.
        ActivityController<AddviewActivity> c = Robolectric.buildActivity(AddviewActivity.class).setup();
        AddviewActivity a = c.get();
        View button = a.findViewById(R.id.iv_start_pause);
        // Starting the activity sends only a status query to the recorder.
        assertEquals(List.of(ScreenRecorderService.ACTION_QUERY_STATUS), deliver());

        // Refused: back on screen, the status answer lets the next tap ask again.
        button.performClick();
        // The first tap shows the start toast and asks for capture through an activity result.
        assertEquals("开始录屏", ShadowToast.getTextOfLatestToast());
        Intent request = shadowOf(a).getNextStartedActivityForResult().intent;
        c.pause();
        // A cancelled result sends no command; on resume a new status query goes out, and the next
        // tap asks again without sending any service command.
        shadowOf(a).receiveResult(request, Activity.RESULT_CANCELED, null);
        c.resume();
        assertEquals(List.of(ScreenRecorderService.ACTION_QUERY_STATUS), deliver());
        button.performClick();
        request = shadowOf(a).getNextStartedActivityForResult().intent;
        assertTrue(deliver().isEmpty());

        // Granted: the service records, pauses, resumes and stops.
        Bundle extras = new Bundle();
        // A granted result carries a binder under the media projection extra key.
        extras.putBinder("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", new Binder());
        c.pause();
        shadowOf(a).receiveResult(request, Activity.RESULT_OK, new Intent().putExtras(extras));
        c.resume();
        // Resuming after the grant sends START and then a status query, and the button shows the
        // pause image.
        assertEquals(List.of(ScreenRecorderService.ACTION_START, ScreenRecorderService.ACTION_QUERY_STATUS), deliver());
        assertEquals(R.mipmap.luzhi_zanting, shadowOf(button.getBackground()).getCreatedFromResId());
        button.performClick();
        // Each further tap alternates between pause and resume and switches the image between
        // luzhi_zanting and lz.
        assertEquals(List.of(ScreenRecorderService.ACTION_PAUSE), deliver());
        assertEquals("暂停录屏", ShadowToast.getTextOfLatestToast());
        assertEquals(R.mipmap.lz, shadowOf(button.getBackground()).getCreatedFromResId());
        button.performClick();
        assertEquals(List.of(ScreenRecorderService.ACTION_RESUME), deliver());
        a.findViewById(R.id.iv_luzhi_baocun).performClick();
        // Saving sends STOP and then a status query, and the recording file App.FILE_NAME +
        // "###.mp4" appears in FileUtils.ListFile.
        assertEquals(List.of(ScreenRecorderService.ACTION_STOP, ScreenRecorderService.ACTION_QUERY_STATUS), deliver());
        assertTrue(FileUtils.ListFile.contains(App.FILE_NAME + "###.mp4"));

        // After the stop the button is free for a new recording.
        assertEquals(R.mipmap.lz, shadowOf(button.getBackground()).getCreatedFromResId());
        // After the stop the button is reset, so a tap starts a new capture request.
        button.performClick();
        assertNotNull(shadowOf(a).getNextStartedActivityForResult());
    }
}
