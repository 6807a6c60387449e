/*
 * Covers the save dialog of both recorder activities with the upload box ticked, ending with the
 * lecture on VodCloud and on the app server's list. grantCapture stands in for the system: it
 * answers the recorder's screen-capture request, feeds one camera frame and writes the recording
 * file. saveWithUpload then fills the dialog, handles the cost warning when one is expected, and
 * checks the file, the local row, the fileId link and the server entry. The last test holds
 * AsyncTask work back until the recorder has been destroyed.
 */
package com.cyvator.yiweike.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.widget.TextView;

import com.cyvator.yiweike.R;
import com.cyvator.yiweike.TestSupport;
import com.cyvator.yiweike.gloable.App;
import com.cyvator.yiweike.manager.LocalCloudManager;
import com.cyvator.yiweike.manager.LocalVideoManager;
import com.cyvator.yiweike.service.QCloudTask;
import com.cyvator.yiweike.ui.activity.NewRecordVedioActivity;
import com.cyvator.yiweike.ui.activity.RecordVedioActivity;
import com.cyvator.yiweike.view.CameraPreview;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import standin.VodCloud;

/** The save dialogs of both recorders with the upload box checked, on Wi-Fi and on mobile data. */
@RunWith(RobolectricTestRunner.class)
public class UploadAfterSaveTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        // Wi-Fi by default. Tests that need mobile data call network(3) again.
        UploadTest.network(-101);
    }

    /**
     * The host grants the screen capture the recorder asked for; a camera frame arrives, and the
     * recording is put where the device's MediaRecorder would have written it.
     */
    private static void grantCapture(Activity recorder) throws Exception {
        // This is the intent the recorder started for a result to request screen capture.
        Intent request = shadowOf(recorder).getNextStartedActivityForResult().intent;
        Bundle extras = new Bundle();
        // A bare Binder under the projection extra key is all the result intent carries.
        extras.putBinder("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", new Binder());
        shadowOf(recorder).receiveResult(request, Activity.RESULT_OK, new Intent().putExtras(extras));
        // 640 * 480 * 3 / 2 = 460800 bytes, the size of one 640x480 YUV 4:2:0 frame.
        shadowOf(CameraPreview.getmCamera()).invokePreviewCallback(new byte[640 * 480 * 3 / 2]);
        // The directory is made first, because FileOutputStream does not create missing parent
        // folders.
        new File(App.FILE_NAME).mkdirs();
        UploadTest.write(App.FILE_NAME + "###.mp4", 2000);
    }

    /**
     * Names the lecture, ticks the upload box, saves, answers a cost warning with continue when
     * one is expected; then checks what reached the cloud.
     */
    private static void saveWithUpload(Activity recorder, String name, boolean warned) throws Exception {
        Dialog save = ShadowDialog.getLatestDialog();
        ((TextView) save.findViewById(R.id.et_videoname)).setText(name);
        save.findViewById(R.id.check_box).performClick();
        save.findViewById(R.id.btn_ok).performClick();
        if (warned) {
            // Until continue is pressed no upload task exists, so the warning really holds the
            // upload back.
            assertNull(QCloudTask.getqCloudTask());
            ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
        }
        assertTrue(TestSupport.waitFor(() -> "上传完成".equals(ShadowToast.getTextOfLatestToast()), 20000));
        assertTrue(recorder.isFinishing());
        // The recording must now exist under the typed name.
        assertTrue(new File(App.FILE_NAME + name + ".mp4").isFile());
        LocalVideoManager videos = LocalVideoManager.getInstance(recorder);
        assertEquals(name, videos.query().get(0).getTitle());
        // queryId gives the newest row's id, which is used to look up its cloud fileId.
        String fileId = LocalCloudManager.getInstance(recorder).getFileId(Integer.parseInt(videos.queryId()));
        assertTrue(VodCloud.has(fileId));
        // The first server entry must be this upload, with the same fileId and name.
        assertEquals(fileId, UploadTest.serverList().get(0).getFiledId());
        assertEquals(name, UploadTest.serverList().get(0).getVideoName());
    }

    @Test
    public void newRecordScreenSavesAndUploads() throws Exception {
        CloudListTest.loggedInWithLectures("13700000411", 0);
        UploadTest.network(3); // mobile data: the cost warning, and the upload goes on after continue
        NewRecordVedioActivity a = Robolectric.buildActivity(NewRecordVedioActivity.class).setup().get();
        a.findViewById(R.id.ll_record_start).performClick();
        grantCapture(a);
        a.findViewById(R.id.ll_record_stop).performClick();
        saveWithUpload(a, "板书课", true);
    }

    @Test
    public void newRecordScreenUploadsOnMobileDataWhenAllowed() throws Exception {
        CloudListTest.loggedInWithLectures("13700000413", 0);
        UploadTest.network(3);
        // With allow_play set, a save on mobile data uploads without the cost warning, so warned
        // is false.
        App.allow_play = true;
        NewRecordVedioActivity a = Robolectric.buildActivity(NewRecordVedioActivity.class).setup().get();
        a.findViewById(R.id.ll_record_start).performClick();
        grantCapture(a);
        a.findViewById(R.id.ll_record_stop).performClick();
        saveWithUpload(a, "数学课", false);
    }

    @Test
    public void cameraRecorderSavesAndUploadsWithThumbnail() throws Exception {
        CloudListTest.loggedInWithLectures("13700000412", 0);
        RecordVedioActivity a = Robolectric.buildActivity(RecordVedioActivity.class).setup().get();
        a.findViewById(R.id.record_bt).performClick();
        grantCapture(a);
        a.findViewById(R.id.save_record_vedio_bt).performClick();
        saveWithUpload(a, "实验课", false);
        String image = UploadTest.serverList().get(0).getVideoImage();
        // The regex keeps the digits between "/play/" and the next dot. For example,
        // ".../play/123.jpg" gives "123", which must be a file on VodCloud.
        assertTrue(VodCloud.has(image.replaceAll(".*/play/(\\d+)\\..*", "$1")));
    }

    @Test
    public void uploadEndsWellAfterTheRecorderIsClosed() throws Exception {
        CloudListTest.loggedInWithLectures("13700000413", 0);
        List<Runnable> held = new ArrayList<>();   // the upload runs once the recorder is gone
        // AsyncTask runnables are collected in held instead of being run, so the upload cannot
        // start while the recorder is alive.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        ActivityController<RecordVedioActivity> c = Robolectric.buildActivity(RecordVedioActivity.class).setup();
        c.get().findViewById(R.id.record_bt).performClick();
        grantCapture(c.get());
        c.get().findViewById(R.id.save_record_vedio_bt).performClick();
        Dialog save = ShadowDialog.getLatestDialog();
        ((TextView) save.findViewById(R.id.et_videoname)).setText("离开课");
        save.findViewById(R.id.check_box).performClick();
        save.findViewById(R.id.btn_ok).performClick();
        // Runs 10 ms of main-looper work so the save's posted steps happen while the recorder is
        // still open.
        TestSupport.advance(10);
        // The recorder goes through pause, stop and destroy before any held task runs.
        c.pause().stop().destroy();
        // held.size() is read again on every pass, so tasks queued by the tasks being run are run
        // too.
        for (int i = 0; i < held.size(); i++) {
            held.get(i).run();
        }
        assertTrue(TestSupport.waitFor(() -> "上传完成".equals(ShadowToast.getTextOfLatestToast()), 20000));
        assertEquals("离开课", UploadTest.serverList().get(0).getVideoName());
    }
}
