/*
 * Checks the ShareVideoDialog panel when it is opened from an uploaded lecture's list cell, from
 * its player and from a cloud-tab cell. The shareTo helper taps one platform and asserts the whole
 * outcome in one place. That outcome is a system chooser wrapping an ACTION_SEND whose text ends
 * with the lecture's fileId and whose subject is its title, followed by a success toast and the
 * panel finishing. Lectures are made and uploaded with UploadTest's helpers, and the player is
 * opened with PlayerTest.play.
 */
package com.cyvator.yiweike.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.widget.VideoView;

import com.cyvator.yiweike.R;
import com.cyvator.yiweike.TestSupport;
import com.cyvator.yiweike.ui.activity.ShareVideoDialog;
import com.cyvator.yiweike.ui.activity.VideoPlayer;
import com.cyvator.yiweike.video.Video;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    /**
     * Taps a platform on the share panel: the system share gets the title, the text and the
     * lecture's link, and the panel closes with the result toast.
     */
    static void shareTo(ShareVideoDialog panel, int platform, String title, String fileId) {
        panel.findViewById(platform).performClick();
        // getNextStartedActivity removes the intent it returns, so each call to shareTo sees only
        // its own chooser.
        Intent chooser = shadowOf(panel).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The text is a fixed lead followed by a link that ends with the lecture's fileId.
        assertEquals("快来看我用《易微课》在手机上录制的微课视频！\nhttp://video.example/play/" + fileId,
                send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(title, send.getStringExtra(Intent.EXTRA_SUBJECT));
        // advance(0) runs the main-looper work that was posted, so the toast exists before it is
        // read.
        TestSupport.advance(0);
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        assertTrue(panel.isFinishing());
    }

    @Test
    public void uploadedLocalRowAndItsPlayerShareTheCloudLink() throws Exception {
        CloudListTest.loggedInWithLectures("13700000431", 0);
        // A lecture that is not uploaded sits next to the uploaded one, so the list has more than
        // one row.
        UploadTest.localLecture("本地课");
        Video v = UploadTest.localLecture("已传课");
        String fileId = UploadTest.upload(v);
        View list = TestSupport.launchMain().get().findViewById(R.id.viewpager);

        // On an uploaded row, ll_sb opens the share panel. UploadTest shows the same button
        // starting an upload on a row that has not been uploaded yet.
        UploadTest.cell(list, "已传课").findViewById(R.id.ll_sb).performClick();
        ShareVideoDialog panel = TestSupport.startNext(ShareVideoDialog.class).get();
        // The top message is hidden when the panel is opened from the list and shown when it is
        // opened from the player.
        assertEquals(View.GONE, panel.findViewById(R.id.share_top_msg).getVisibility());
        shareTo(panel, R.id.share_qq_tv, "已传课", fileId);

        VideoPlayer player = PlayerTest.play(list, "已传课");
        assertEquals(View.VISIBLE, player.findViewById(R.id.btn_player_share).getVisibility());
        player.findViewById(R.id.btn_player_share).performClick();
        // The player pauses its video before the panel opens.
        assertEquals(ShadowVideoView.PAUSE, shadowOf((VideoView) player.findViewById(R.id.video_view)).getCurrentVideoState());
        panel = TestSupport.startNext(ShareVideoDialog.class).get();
        // When opened from the player, the panel asks for landscape orientation.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, panel.getRequestedOrientation());
        assertEquals(View.VISIBLE, panel.findViewById(R.id.share_top_msg).getVisibility());
        shareTo(panel, R.id.share_qzon_tv, "已传课", fileId);
    }

    @Test
    public void cloudRowSharesToWeiboAndWeChatNeedsItsApp() throws Exception {
        CloudListTest.loggedInWithLectures("13700000432", 0);
        String fileId = UploadTest.upload(UploadTest.localLecture("云端课"));
        View cloud = CloudListTest.cloudTab(TestSupport.launchMain().get());
        assertTrue(TestSupport.waitFor(() -> UploadTest.cell(cloud, "云端课") != null, 10000));
        UploadTest.cell(cloud, "云端课").findViewById(R.id.share_cloud_iv).performClick();
        ShareVideoDialog panel = TestSupport.startNext(ShareVideoDialog.class).get();
        // Each of these two buttons answers with a toast and starts nothing, and the panel stays
        // open.
        for (int wechat : new int[]{R.id.share_wx_tv, R.id.share_friends_tv}) {
            panel.findViewById(wechat).performClick();
            assertEquals("请安装微信客户端", ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(panel).getNextStartedActivity());
            assertFalse(panel.isFinishing());
        }
        // A third platform on the same panel still completes a normal share afterwards.
        shareTo(panel, R.id.share_weibo_tv, "云端课", fileId);
    }
}
