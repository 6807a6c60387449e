/*
 * Exercises uploading a local lecture from its list cell and holds the helpers the other cloud
 * tests share. network sets what ConnectivityManager reports. localLecture writes a lecture's
 * file, thumbnail and database row. upload runs QCloudTask to the end and returns the fileId. cell
 * finds a list cell by its title. serverList reads the user's lectures back through the app's
 * retrofit service. The tests cover Wi-Fi, mobile data with its prompt and the
 * one-upload-at-a-time rule, being logged out, having no network and a failing VodCloud.
 */
package com.cyvator.yiweike.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvator.yiweike.Bean.CloudBean;
import com.cyvator.yiweike.R;
import com.cyvator.yiweike.TestSupport;
import com.cyvator.yiweike.db.DBManager;
import com.cyvator.yiweike.gloable.App;
import com.cyvator.yiweike.manager.LocalCloudManager;
import com.cyvator.yiweike.manager.LocalVideoManager;
import com.cyvator.yiweike.service.QCloudTask;
import com.cyvator.yiweike.ui.activity.MainActivity;
import com.cyvator.yiweike.ui.activity.YiTiKuRegister;
import com.cyvator.yiweike.video.Video;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.VodCloud;

@RunWith(RobolectricTestRunner.class)
public class UploadTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    /** Wi-Fi (-101), mobile 4G (3) or no connection (-1), as the system reports it. */
    public static void network(int kind) {
        // -1 sets no active network. -101 gives TYPE_WIFI. Any other value, such as 3, gives
        // TYPE_MOBILE with an LTE subtype. Every network that is set reports CONNECTED.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(kind == -1 ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, kind == -101 ? ConnectivityManager.TYPE_WIFI
                        : ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true,
                NetworkInfo.State.CONNECTED));
    }

    /** A lecture as a recorder leaves it: its file, its thumbnail and its localvideo row. */
    public static Video localLecture(String title) throws IOException {
        // Creates Thum/phone and every missing parent, FILE_NAME included, before either file is
        // written.
        new File(App.FILE_NAME + "Thum/phone/").mkdirs();
        // The video file is 3000 zero bytes and the thumbnail is 500.
        write(App.FILE_NAME + title + ".mp4", 3000);
        write(App.FILE_NAME + "Thum/phone/" + title + "_1.jpg", 500);
        Video v = new Video();
        v.setTitle(title);
        v.setPath(App.FILE_NAME + title + ".mp4");
        v.setThumbPath(App.FILE_NAME + "Thum/phone/" + title + "_1.jpg");
        v.setDayTime("2024-01-01");
        // A duration of 65000 is what the server later reports as "65".
        v.setDuration(65000);
        DBManager.addToDB(v, RuntimeEnvironment.getApplication());
        // The id is read back with queryId after the insert and set on v, so callers can look up
        // the lecture's row and fileId by it.
        v.setId(Integer.parseInt(LocalVideoManager.getInstance(RuntimeEnvironment.getApplication()).queryId()));
        return v;
    }

    /** Uploads the lecture with the app's task, as its row's upload button does; returns its fileId. */
    static String upload(Video v) throws Exception {
        QCloudTask task = QCloudTask.getInstance();
        task.init(v, RuntimeEnvironment.getApplication(), new Handler(), false);
        task.execute("start");
        // Waits up to 20 s for the task's static reference to be cleared. getFileId then gives the
        // fileId, and it is null after a failed upload.
        assertTrue(TestSupport.waitFor(() -> QCloudTask.getqCloudTask() == null, 20000));
        return LocalCloudManager.getInstance(RuntimeEnvironment.getApplication()).getFileId(v.getId());
    }

    static void write(String path, int size) throws IOException {
        // try-with-resources closes the stream even when the write fails. The content is all zero
        // bytes.
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(new byte[size]);
        }
    }

    /** The part of a list cell with this title, its picture and its buttons; null when none shows it. */
    public static View cell(View root, String title) {
        // The match is a view whose id is video_title and whose text is exactly the title. From
        // there it climbs parents to the first one that contains a video_img, which is taken as
        // the cell.
        if (root.getId() == R.id.video_title && title.equals(((TextView) root).getText().toString())) {
            View v = root;
            while (v.findViewById(R.id.video_img) == null) {
                v = (View) v.getParent();
            }
            return v;
        }
        // The search goes depth-first in child order and the first match wins. It returns null
        // when no view matches.
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = cell(((ViewGroup) root).getChildAt(i), title);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The user's lectures as the app's server lists them. */
    static List<CloudBean> serverList() {
        // Page 1 with 10 per page, so at most ten lectures come back.
        Map<String, String> map = new HashMap<>();
        map.put("userId", App.user_id);
        map.put("page", "1");
        map.put("pageCount", "10");
        try {
            // execute() blocks until the reply arrives. body() is null when the call fails, which
            // loggedOutOfflineAndFailingCloud relies on.
            return App.retrofitService.getApiWork().getVideoListFromSever(map).execute().body();
        } catch (IOException e) {
            // The IOException is rethrown as an AssertionError, so callers need no throws clause
            // for it.
            throw new AssertionError(e);
        }
    }

    @Test
    public void uploadButtonOnWifiSendsLectureAndThumbnailAndMarksTheRow() throws Exception {
        CloudListTest.loggedInWithLectures("13700000401", 0);
        Video v = localLecture("课一");
        network(-101);
        MainActivity main = TestSupport.launchMain().get();
        View list = main.findViewById(R.id.viewpager);
        assertEquals(View.GONE, cell(list, "课一").findViewById(R.id.cloud_icon_iv).getVisibility());

        cell(list, "课一").findViewById(R.id.ll_sb).performClick();
        // advance(0) runs the posted work so the progress dialog is showing before it is read.
        TestSupport.advance(0);
        Dialog progress = ShadowDialog.getLatestDialog();
        assertNotNull(progress.findViewById(R.id.rps));
        assertTrue(TestSupport.waitFor(() -> "上传完成".equals(ShadowToast.getTextOfLatestToast()), 20000));
        assertFalse(progress.isShowing());

        String fileId = LocalCloudManager.getInstance(main).getFileId(v.getId());
        assertTrue(VodCloud.has(fileId));
        CloudBean onServer = serverList().get(0);
        assertEquals("课一", onServer.getVideoName());
        assertEquals(fileId, onServer.getFiledId());
        // The local 65000 comes back from the server as "65".
        assertEquals("65", onServer.getVideoDuration());
        assertTrue(VodCloud.has(onServer.getVideoImage().replaceAll(".*/play/(\\d+)\\..*", "$1")));
        assertEquals(View.VISIBLE, cell(list, "课一").findViewById(R.id.cloud_icon_iv).getVisibility());
        View cloud = CloudListTest.cloudTab(main);
        // The cloud tab loads on its own, so its titles are polled for up to 10 s.
        assertTrue(TestSupport.waitFor(() -> CloudListTest.titles(cloud).contains("课一"), 10000));
    }

    @Test
    public void mobileDataAsksFirstAndOneUploadRunsAtATime() throws Exception {
        CloudListTest.loggedInWithLectures("13700000402", 0);
        localLecture("课二");
        network(3);
        View list = TestSupport.launchMain().get().findViewById(R.id.viewpager);
        cell(list, "课二").findViewById(R.id.ll_sb).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("正在使用2G/3G/4G网络，是否继续上传？", ((TextView) ask.findViewById(R.id.message)).getText().toString());
        ask.findViewById(R.id.confirm_btn).performClick();
        // Continue starts the task, and the task stays registered while its upload runs.
        assertNotNull(QCloudTask.getqCloudTask());

        cell(list, "课二").findViewById(R.id.ll_sb).performClick();
        // The second tap on mobile data asks again. Only after continue does the toast refuse a
        // second upload.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
        assertEquals("已有视频在后台上传中，请稍后", ShadowToast.getTextOfLatestToast());
        assertTrue(TestSupport.waitFor(() -> "上传完成".equals(ShadowToast.getTextOfLatestToast()), 20000));
        // Only one lecture reaches the server.
        assertEquals(1, serverList().size());
    }

    @Test
    public void loggedOutOfflineAndFailingCloud() throws Exception {
        Video v = localLecture("课四");
        network(3);
        MainActivity main = TestSupport.launchMain().get();
        View list = main.findViewById(R.id.viewpager);
        // Logged out on mobile data, the tap opens the register screen.
        cell(list, "课四").findViewById(R.id.ll_sb).performClick();
        TestSupport.startNext(YiTiKuRegister.class);
        network(-101);
        cell(list, "课四").findViewById(R.id.ll_sb).performClick();
        // On Wi-Fi the posted work is run first, and then the register screen is expected.
        TestSupport.advance(0);
        TestSupport.startNext(YiTiKuRegister.class);
        network(-1);
        // With no network the tap gives only a toast.
        cell(list, "课四").findViewById(R.id.ll_sb).performClick();
        assertEquals("当网络状态差，请检查网络", ShadowToast.getTextOfLatestToast());

        // The user logs in partway through, and the same list view is used after that.
        CloudListTest.loggedInWithLectures("13700000403", 0);
        VodCloud.setFailing(true);
        network(-101);
        cell(list, "课四").findViewById(R.id.ll_sb).performClick();
        TestSupport.advance(0);
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(TestSupport.waitFor(() -> "网络不稳定，请稍后再试".equals(ShadowToast.getTextOfLatestToast()), 20000));
        assertFalse(progress.isShowing());
        // The failure leaves no fileId, no server list and no cloud icon.
        assertNull(LocalCloudManager.getInstance(main).getFileId(v.getId()));
        assertNull(serverList());
        assertEquals(View.GONE, cell(list, "课四").findViewById(R.id.cloud_icon_iv).getVisibility());
    }
}
