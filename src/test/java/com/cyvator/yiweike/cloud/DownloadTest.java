/*
 * Drives downloading and deleting cloud lectures end to end on Robolectric. The cloudOnly helper
 * builds a lecture that exists only in the cloud: it creates a local lecture, uploads it with
 * UploadTest's helpers, then removes its local row and file. The first two tests tap that
 * lecture's cell in the cloud tab and follow the dialogs, progress and player start that result,
 * on Wi-Fi and on mobile data. The third test runs DeleteCloudVideoTask directly against VodCloud,
 * first with a forced failure and then successfully. Every test begins from TestSupport.reset()
 * and logs a user in with CloudListTest before it creates lectures.
 */
package com.cyvator.yiweike.cloud;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;

import com.cyvator.yiweike.R;
import com.cyvator.yiweike.TestSupport;
import com.cyvator.yiweike.gloable.App;
import com.cyvator.yiweike.manager.LocalCloudManager;
import com.cyvator.yiweike.manager.LocalVideoManager;
import com.cyvator.yiweike.service.DeleteCloudVideoTask;
import com.cyvator.yiweike.ui.activity.MainActivity;
import com.cyvator.yiweike.ui.activity.VideoPlayer;
import com.cyvator.yiweike.utils.UploadDialogUtil;
import com.cyvator.yiweike.video.Video;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import standin.VodCloud;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    /**
     * A lecture of the logged-in user that is in the cloud only: uploaded by the app, then its
     * local copy deleted. Returns the bytes uploaded.
     */
    static byte[] cloudOnly(String title) throws Exception {
        Video v = UploadTest.localLecture(title);
        // The bytes are read before the upload and before the file is deleted, so they are the
        // reference that the downloaded copy must match.
        byte[] bytes = Files.readAllBytes(new File(v.getPath()).toPath());
        UploadTest.upload(v);
        // The row is removed by its id as a string, and then the file itself. The assertTrue makes
        // setup fail at once if the file was not there to delete.
        LocalVideoManager.getInstance(RuntimeEnvironment.getApplication()).delete("" + v.getId());
        assertTrue(new File(v.getPath()).delete());
        return bytes;
    }

    @Test
    public void tapOnCloudOnlyLectureAsksDownloadsLinksAndPlays() throws Exception {
        CloudListTest.loggedInWithLectures("13700000421", 0);
        byte[] bytes = cloudOnly("云课");
        UploadTest.localLecture("云课二"); // a local title that holds the cloud title
        // Wi-Fi (-101), so the tap asks only the download question and shows no cost warning.
        UploadTest.network(-101);
        MainActivity main = TestSupport.launchMain().get();
        View cloud = CloudListTest.cloudTab(main);
        assertTrue(TestSupport.waitFor(() -> UploadTest.cell(cloud, "云课") != null, 10000));
        UploadTest.cell(cloud, "云课").findViewById(R.id.video_img).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("本地无该视频文件，是否下载播放？", ((TextView) ask.findViewById(R.id.message)).getText().toString());
        ask.findViewById(R.id.confirm_btn).performClick();
        // Waits up to 20 s for the player to be requested. The whole download runs in between.
        assertTrue(TestSupport.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 20000));
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.findViewById(R.id.rps) != null);
        assertEquals("正在下载 100%", ((TextView) progress.findViewById(R.id.tv_show)).getText().toString());
        // The progress dialog shows 100% when the download ends and has already been closed.
        assertFalse(progress.isShowing());

        Intent play = TestSupport.startNext(VideoPlayer.class).getIntent();
        String path = App.FILE_NAME + "云课.mp4";
        assertEquals(path, play.getStringExtra("Uri"));
        assertTrue(play.getBooleanExtra("isCloud", false));
        // The file written to FILE_NAME + title + ".mp4" must match the uploaded bytes exactly.
        assertArrayEquals(bytes, Files.readAllBytes(new File(path).toPath()));
        // get(0) expects the downloaded lecture's new row to come first, ahead of the other local
        // lecture. Its duration of 65000 is the same value that localLecture gave before the
        // upload.
        Video local = LocalVideoManager.getInstance(main).queryAll().get(0);
        assertEquals(path, local.getPath());
        assertEquals(65000, local.getDuration());
        // The new local row is linked to the same cloud fileId that the player was given.
        assertEquals(play.getStringExtra("fileId"), LocalCloudManager.getInstance(main).getFileId(local.getId()));
        View list = main.findViewById(R.id.viewpager);
        assertEquals(View.VISIBLE, UploadTest.cell(list, "云课").findViewById(R.id.cloud_icon_iv).getVisibility());

        // On a second tap the file is local, so the player starts without a prompt. startNext
        // consumes that start, and the assertNull then proves nothing else was started.
        UploadTest.cell(cloud, "云课").findViewById(R.id.video_img).performClick();
        assertEquals(path, TestSupport.startNext(VideoPlayer.class).getIntent().getStringExtra("Uri"));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
    }

    @Test
    public void mobileDataAsksTwiceAndFailingCloudLeavesNoFile() throws Exception {
        CloudListTest.loggedInWithLectures("13700000422", 0);
        cloudOnly("坏课");
        // Mobile data (3): confirming the download brings up a second dialog, the cost warning,
        // before anything is fetched.
        UploadTest.network(3);
        View cloud = CloudListTest.cloudTab(TestSupport.launchMain().get());
        assertTrue(TestSupport.waitFor(() -> UploadTest.cell(cloud, "坏课") != null, 10000));
        // Failing is switched on only after the row has appeared in the cloud tab.
        VodCloud.setFailing(true);
        // A 100-byte file already sits at the target path, and after the failure it must be gone
        // as well.
        UploadTest.write(App.FILE_NAME + "坏课.mp4", 100); // left by an earlier, broken-off download
        UploadTest.cell(cloud, "坏课").findViewById(R.id.video_img).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("正在使用2G/3G/4G网络，继续播放会产生超额流量费！", ((TextView) ask.findViewById(R.id.message)).getText().toString());
        ask.findViewById(R.id.confirm_btn).performClick();
        assertTrue(TestSupport.waitFor(() -> "下载失败,请检查网络！".equals(ShadowToast.getTextOfLatestToast()), 20000));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(new File(App.FILE_NAME + "坏课.mp4").exists());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
    }

    @Test
    public void deleteCloudVideoTaskDeletesTheFileAndBroadcasts() throws Exception {
        CloudListTest.loggedInWithLectures("13700000423", 0);
        cloudOnly("删课");
        // This is the only entry on the server, the lecture that cloudOnly just uploaded.
        String fileId = UploadTest.serverList().get(0).getFiledId();
        MainActivity main = TestSupport.launchMain().get();
        UploadDialogUtil wait = new UploadDialogUtil(main);
        wait.showSizeDialog();
        // failNext fails only the next VodCloud call, so the second task below succeeds with the
        // same fileId.
        VodCloud.failNext();
        DeleteCloudVideoTask failed = new DeleteCloudVideoTask(fileId, wait, main);
        failed.execute();
        assertTrue(TestSupport.waitFor(() -> failed.getStatus() == AsyncTask.Status.FINISHED, 10000));
        assertTrue(VodCloud.has(fileId));
        // The wait dialog is hidden on failure too, so it is shown again before the second run.
        // The second run's end is then detected by the dialog hiding.
        assertFalse(wait.isShow());
        assertEquals("删除失败", ShadowToast.getTextOfLatestToast());

        wait.showSizeDialog();
        // Cleared so that get(0) below is the broadcast from the successful task, not from an
        // earlier one.
        shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();
        new DeleteCloudVideoTask(fileId, wait, main).execute();
        assertTrue(TestSupport.waitFor(() -> !wait.isShow(), 10000));
        assertFalse(VodCloud.has(fileId));
        assertEquals("com.cyvator.yiweike.action_update_video",
                shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());
    }
}
