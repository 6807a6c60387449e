/*
 * Checks how VideoPlayer behaves once it is opened from a lecture's picture in the local list. It
 * covers the title, share button visibility, video path and state, and the back button. It also
 * covers MediaPlayerErrorDialog for a missing file, for a file the media player rejects, and when
 * two error dialogs are open at once. The play helper is shared with ShareTest: it taps the cell
 * and hands back the player activity that startNext builds.
 */
package com.cyvator.yiweike.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import com.cyvator.yiweike.R;
import com.cyvator.yiweike.TestSupport;
import com.cyvator.yiweike.dialog.MediaPlayerErrorDialog;
import com.cyvator.yiweike.ui.activity.MainActivity;
import com.cyvator.yiweike.ui.activity.VideoPlayer;
import com.cyvator.yiweike.video.Video;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    /** Taps the lecture's picture in the local list and returns the player it opens. */
    static VideoPlayer play(View list, String title) {
        UploadTest.cell(list, title).findViewById(R.id.video_img).performClick();
        return TestSupport.startNext(VideoPlayer.class).get();
    }

    @Test
    public void localRowPlaysItsFileUnderItsTitle() throws Exception {
        Video v = UploadTest.localLecture("播放课");
        View list = TestSupport.launchMain().get().findViewById(R.id.viewpager);
        VideoPlayer player = play(list, "播放课");
        assertEquals("播放课", ((TextView) player.findViewById(R.id.tv_player_title)).getText().toString());
        // This lecture was never uploaded, so the share button stays hidden. ShareTest shows the
        // button visible for an uploaded lecture.
        assertEquals(View.GONE, player.findViewById(R.id.btn_player_share).getVisibility());
        ShadowVideoView video = shadowOf((VideoView) player.findViewById(R.id.video_view));
        assertEquals(v.getPath(), video.getVideoPath());
        // START means playback of the file was requested as soon as the player opened.
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        player.findViewById(R.id.btn_player_back).performClick();
        assertTrue(player.isFinishing());
    }

    @Test
    public void missingOrUnplayableFileShowsErrorDialog() throws Exception {
        Video gone = UploadTest.localLecture("丢失课");
        UploadTest.localLecture("坏文件课");
        // Only the file is deleted. The lecture's row stays, so the list still shows it.
        assertTrue(new File(gone.getPath()).delete());
        View list = TestSupport.launchMain().get().findViewById(R.id.viewpager);

        VideoPlayer player = play(list, "丢失课");
        Dialog error = ShadowDialog.getLatestDialog();
        // For a missing file the error dialog appears straight away. Pressing its OK button then
        // finishes the player.
        assertTrue(error instanceof MediaPlayerErrorDialog && error.isShowing());
        assertEquals("抱歉，该视频无法播放", ((TextView) error.findViewById(R.id.tv_content)).getText().toString());
        error.findViewById(R.id.btn_ok).performClick();
        assertTrue(player.isFinishing());

        // The file is there but holds no video: the media player reports an error.
        player = play(list, "坏文件课");
        // For an unplayable file no dialog is open yet. Robolectric's VideoView does not decode
        // the file, so the test calls the registered error listener itself.
        assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        shadowOf((VideoView) player.findViewById(R.id.video_view)).getOnErrorListener()
                .onError(new MediaPlayer(), MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_MALFORMED);
        error = ShadowDialog.getLatestDialog();
        assertTrue(error instanceof MediaPlayerErrorDialog && error.isShowing());
        // Cancel closes the dialog but, unlike OK, leaves the player running.
        error.findViewById(R.id.btn_cancel).performClick();
        assertFalse(error.isShowing());
        assertFalse(player.isFinishing());
    }

    @Test
    public void closingAnOlderErrorDialogKeepsTheNewerOnesButtons() throws Exception {
        MainActivity main = TestSupport.launchMain().get();
        // A one-element array, because the lambda cannot assign to a local variable but can set an
        // element of one.
        boolean[] hit = {false};
        MediaPlayerErrorDialog first = new MediaPlayerErrorDialog.Builder(main).show();
        Dialog second = new MediaPlayerErrorDialog.Builder(main).setOkBtn("确定", v -> hit[0] = true).show();
        // Dismissing the older dialog must leave the newer dialog's OK listener working.
        first.dismiss();
        second.findViewById(R.id.btn_ok).performClick();
        assertTrue(hit[0]);
    }
}
