/*
 * Tests how the cloud tab lists the logged-in user's lectures. It covers the logged-out prompt,
 * ten-per-page loading newest first, scroll-to-load-more, pull-to-refresh, the failure toast and
 * empty hint, retrying a failed page, and a user switch. The static helpers, also used by
 * CloudDeleteTest, create a server user with lectures, set the app's login fields, open the cloud
 * tab, and read the shown titles.
 */
package com.cyvator.yiweike.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvator.yiweike.Bean.BaseBean;
import com.cyvator.yiweike.R;
import com.cyvator.yiweike.TestSupport;
import com.cyvator.yiweike.gloable.App;
import com.cyvator.yiweike.ui.activity.MainActivity;
import com.cyvator.yiweike.ui.activity.ThirdPartyLoginActivity;
import com.cyvator.yiweike.utils.TimestampUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.AppServer;

@RunWith(RobolectricTestRunner.class)
public class CloudListTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    /**
     * A server user (by phone) with n lectures "微课1".."微课n" uploaded as the app uploads them
     * (file ids phone-1..phone-n), logged in as a login leaves it.
     */
    public static void loggedInWithLectures(String phone, int n) throws Exception {
        Map<String, String> ask = new HashMap<>();
        ask.put("phone", phone);
        // The verification-code request returns this phone's user; its ids are used for the
        // uploads and for the login fields.
        BaseBean user = App.retrofitService.getApiWork().getVerificationCode(ask).execute().body();
        for (int i = 1; i <= n; i++) {
            Map<String, Object> lecture = new HashMap<>();
            lecture.put("userId", user.getUser_id());
            lecture.put("videoName", "微课" + i);
            // Lecture i is dated i days after a fixed base, so a higher number is newer and 微课n
            // lists first.
            lecture.put("createTime", "" + (1700000000L + i * 86400L));
            lecture.put("videoImage", "https://vod.api.qcloud.com/play/" + phone + i + ".jpg");
            // The value phone-i is the file id that local links and the delete tests match on.
            lecture.put("filedId", phone + "-" + i);
            lecture.put("videoDuration", "60");
            App.retrofitService.getApiWork().uploadVideoInfo(lecture).execute();
        }
        // The login fields are set only after every upload has returned.
        App.user_id = user.getUser_id();
        App.classid = user.getClass_id();
        App.isLogin = true;
    }

    /** The main screen on its cloud tab; returns the cloud page's root. */
    public static View cloudTab(MainActivity main) {
        main.findViewById(R.id.cloud_video).performClick();
        // The page root is taken as main_fram's parent, so the login prompt and the empty hint
        // beside the list can be found from it.
        return (View) main.findViewById(R.id.main_fram).getParent();
    }

    /** Titles of the cells the cloud list shows, in order. */
    public static List<String> titles(View cloud) {
        List<String> out = new ArrayList<>();
        collect(cloud.findViewById(R.id.recyview_upload), out);
        return out;
    }

    /**
     * Depth-first in child order, so titles come out in display order. A video_title view is taken
     * without descending into it.
     */
    private static void collect(View v, List<String> out) {
        if (v.getId() == R.id.video_title) {
            out.add(((TextView) v).getText().toString());
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    private static RecyclerView list(View cloud) {
        // recyview_upload is a wrapper whose first child is the RecyclerView.
        return (RecyclerView) ((ViewGroup) cloud.findViewById(R.id.recyview_upload)).getChildAt(0);
    }

    /** The user drags the list from y1 to y2. */
    private static void drag(View cloud, float y1, float y2) {
        View pull = cloud.findViewById(R.id.recyview_upload);
        long t = SystemClock.uptimeMillis();
        // Down, one move and up, 50 ms apart at x = 100, make a single drag from y1 to y2 sent to
        // the wrapper.
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y1, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, y2, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, y2, 0));
    }

    @Test
    public void loggedOutPromptOpensLogin() {
        View cloud = cloudTab(TestSupport.launchMain().get());
        // Logged out, the prompt shows and the list frame is hidden. Its login button must start
        // the login screen.
        assertEquals(View.VISIBLE, cloud.findViewById(R.id.no_login_ll).getVisibility());
        assertEquals(View.GONE, cloud.findViewById(R.id.main_fram).getVisibility());
        cloud.findViewById(R.id.login_btn).performClick();
        TestSupport.startNext(ThirdPartyLoginActivity.class);
    }

    @Test
    public void pagesOfTenPullRefreshAndLoadMore() throws Exception {
        loggedInWithLectures("13700000012", 12);
        View cloud = cloudTab(TestSupport.launchMain().get());
        // Page one holds ten lectures, 微课12 down to 微课3.
        assertTrue(TestSupport.waitFor(() -> titles(cloud).size() == 10, 10000));
        assertEquals("微课12", titles(cloud).get(0));
        assertEquals("微课3", titles(cloud).get(9));
        View first = ((ViewGroup) ((ViewGroup) list(cloud).getChildAt(0)).getChildAt(0)).getChildAt(0);
        // The date cell shows lecture 12's createTime, the base plus 12 days, formatted.
        assertEquals(TimestampUtil.getStrCTime("" + (1700000000L + 12 * 86400L)),
                ((TextView) first.findViewById(R.id.day_time)).getText().toString());
        assertNotNull(((ImageView) first.findViewById(R.id.video_img)).getDrawable());

        RecyclerView rv = list(cloud);
        // Scrolling one child's height down reaches the end of page one, which must load the last
        // two lectures.
        rv.scrollTo(0, rv.getChildAt(0).getHeight());
        assertTrue(TestSupport.waitFor(() -> titles(cloud).size() == 12, 10000));
        assertEquals("微课1", titles(cloud).get(11));
        // Scrolling at the end again must find nothing more, toast, and leave 12 rows.
        rv.scrollTo(0, rv.getChildAt(0).getHeight());
        assertTrue(TestSupport.waitFor(() -> "没有更多视频了！".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertEquals(12, titles(cloud).size());

        rv.scrollTo(0, 0);
        TestSupport.advance(100);
        // Back at the top, a 300 px downward pull reloads from page 1, so the list shrinks back to
        // ten.
        drag(cloud, 100, 400);
        assertTrue(TestSupport.waitFor(() -> titles(cloud).size() == 10, 10000));
    }

    @Test
    public void serverDownToastThenEmptyHintForUserWithNone() throws Exception {
        loggedInWithLectures("13700000013", 0);
        AppServer.setFailing(true);
        View cloud = cloudTab(TestSupport.launchMain().get());
        assertTrue(TestSupport.waitFor(() -> "加载视频失败！".equals(ShadowToast.getTextOfLatestToast()), 10000));
        // A failed load keeps the list frame visible instead of showing the empty hint.
        assertEquals(View.VISIBLE, cloud.findViewById(R.id.main_fram).getVisibility());
        AppServer.setFailing(false);
        // After recovery, a pull reloads. A user with no lectures gets the empty hint, with both
        // the list frame and the login prompt hidden.
        drag(cloud, 100, 400);
        assertTrue(TestSupport.waitFor(() -> cloud.findViewById(R.id.fl_tvTiShi).getVisibility() == View.VISIBLE, 10000));
        assertEquals(View.GONE, cloud.findViewById(R.id.main_fram).getVisibility());
        assertEquals(View.GONE, cloud.findViewById(R.id.no_login_ll).getVisibility());
    }

    @Test
    public void failedLoadMoreAsksForThatPageAgain() throws Exception {
        loggedInWithLectures("13700000014", 12);
        View cloud = cloudTab(TestSupport.launchMain().get());
        assertTrue(TestSupport.waitFor(() -> titles(cloud).size() == 10, 10000));
        RecyclerView rv = list(cloud);
        AppServer.setFailing(true);
        // Page two fails while the server is down. Scrolling up and back down must ask for that
        // page again and add 微课2 and 微课1.
        rv.scrollTo(0, rv.getChildAt(0).getHeight());
        assertTrue(TestSupport.waitFor(() -> "加载视频失败！".equals(ShadowToast.getTextOfLatestToast()), 10000));
        AppServer.setFailing(false);
        rv.scrollTo(0, 0);
        rv.scrollTo(0, rv.getChildAt(0).getHeight());
        assertTrue(TestSupport.waitFor(() -> titles(cloud).size() == 12, 10000));
        assertEquals("微课1", titles(cloud).get(11));
    }

    @Test
    public void userWithoutLecturesSeesNoneOfTheLastUsers() throws Exception {
        loggedInWithLectures("13700000016", 2);
        MainActivity main = TestSupport.launchMain().get();
        View cloud = cloudTab(main);
        assertTrue(TestSupport.waitFor(() -> titles(cloud).size() == 2, 10000));
        // Logging in as a user with no lectures and broadcasting the update action must reload to
        // the empty hint, dropping the previous user's two rows.
        loggedInWithLectures("13700000017", 0);
        main.sendBroadcast(new Intent("com.cyvator.yiweike.action_update_video"));
        assertTrue(TestSupport.waitFor(() -> cloud.findViewById(R.id.fl_tvTiShi).getVisibility() == View.VISIBLE, 10000));
        assertTrue(titles(cloud).isEmpty());
    }
}
