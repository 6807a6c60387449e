/*
 * Tests of the sliding menu. They cover the login entry and the menu header, switching the main
 * content between the list, feedback and settings, and how the switch_bofang setting (mirrored in
 * App.allow_play) decides whether an upload or a cloud playback asks about mobile data first. A
 * logged-in user is built by writing the same values into ACache and into App's static fields
 * before the main activity starts. The menu helper opens the menu, picks an entry and checks that
 * the menu has closed; question reads the newest dialog's message; header reads the menu's name
 * label.
 */
package com.cyvator.yiweike.main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import com.cyvator.yiweike.R;
import com.cyvator.yiweike.TestSupport;
import com.cyvator.yiweike.gloable.App;
import com.cyvator.yiweike.service.QCloudTask;
import com.cyvator.yiweike.ui.activity.MainActivity;
import com.cyvator.yiweike.ui.activity.ThirdPartyLoginActivity;
import com.cyvator.yiweike.utils.ACache;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class NaviSettingsTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    private static void menu(MainActivity main, int entry) {
        main.findViewById(R.id.YTK_left_button).performClick();
        main.findViewById(entry).performClick();
        // Gives the menu's close 300 ms before its closed state is asserted.
        TestSupport.advance(300);
        assertFalse(main.getSlidingMenu().isMenuShowing());
    }

    private static String question() {
        // Assumes a dialog has already been shown, since it reads straight from the latest one.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString();
    }

    private static String header(MainActivity main) {
        return ((TextView) main.findViewById(R.id.tv_navi_name)).getText().toString();
    }

    @Test
    public void menuOffersLoginAndSwitchesBetweenListFeedbackAndSettings() {
        // Starts with the switch on, so the click on switch_bofang below turns it off.
        App.allow_play = true; // set on an earlier main screen of this process
        MainActivity main = TestSupport.launchMain().get();
        main.findViewById(R.id.YTK_left_button).performClick();
        // With nobody logged in, the header shows the navi_login string, and tapping the login
        // entry starts ThirdPartyLoginActivity.
        assertEquals(main.getString(R.string.navi_login), header(main));
        main.findViewById(R.id.ll_navi_login).performClick();
        assertEquals(ThirdPartyLoginActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

        menu(main, R.id.tv_navi_fankui);
        assertTrue(main.findViewById(R.id.btn_send).isShown());
        menu(main, R.id.tv_navi_set);
        assertTrue(main.findViewById(R.id.switch_bofang).isShown());
        // The switch updates App.allow_play at once, and app_button stays gone because nobody is
        // logged in.
        main.findViewById(R.id.switch_bofang).performClick();
        assertFalse(App.allow_play);
        assertFalse(main.findViewById(R.id.btn_send).isShown());
        assertEquals(View.GONE, main.findViewById(R.id.app_button).getVisibility());
        menu(main, R.id.tv_navi_weike);
        assertFalse(main.findViewById(R.id.switch_bofang).isShown());
        assertFalse(main.findViewById(R.id.btn_send).isShown());
    }

    @Test
    public void dataSwitchDecidesUploadQuestionAndLogoutShowsListAgain() throws Exception {
        // nanoTime gives the user id a different value on every run.
        String user = "i6-" + System.nanoTime();
        ACache cache = ACache.get(RuntimeEnvironment.getApplication());
        cache.put("AppUserId", user);
        cache.put("AppClassId", "c6");
        cache.put("PhoneNumber", "13800000006");
        App.user_id = user;
        App.classid = "c6";
        App.phone = "13800000006";
        App.isLogin = true;
        // Stores a local lecture before launch so that the list has a row to upload.
        LocalListTest.save("lecture", 3000, true);
        MainActivity main = TestSupport.launchMain().get();
        main.findViewById(R.id.YTK_left_button).performClick();
        // Once logged in, the header shows the phone number instead of the login text.
        assertEquals("13800000006", header(main));

        // switch off (at start): on a mobile network the upload asks first
        menu(main, R.id.tv_navi_set);
        assertEquals(View.VISIBLE, main.findViewById(R.id.app_button).getVisibility());
        menu(main, R.id.tv_navi_weike);
        // With the switch off, the upload asks first; cancelling leaves no QCloudTask.
        LocalListTest.cell(main, 1).findViewById(R.id.ll_sb).performClick();
        assertEquals("正在使用2G/3G/4G网络，是否继续上传？", question());
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel_btn).performClick();
        assertNull(QCloudTask.getqCloudTask());

        // switch on: the upload goes at once, and the list shows the cloud mark
        menu(main, R.id.tv_navi_set);
        main.findViewById(R.id.switch_bofang).performClick();
        assertTrue(App.allow_play);
        menu(main, R.id.tv_navi_weike);
        LocalListTest.cell(main, 1).findViewById(R.id.ll_sb).performClick();
        // Waits up to 20 s of real time for the upload task to clear itself and for the cloud mark
        // to appear on the row.
        assertTrue(TestSupport.waitFor(() -> QCloudTask.getqCloudTask() == null
                && LocalListTest.cell(main, 1).findViewById(R.id.cloud_icon_iv).getVisibility() == View.VISIBLE, 20000));
        // switch off again: a lecture only in the cloud asks before it downloads
        menu(main, R.id.tv_navi_set);
        main.findViewById(R.id.switch_bofang).performClick();
        assertFalse(App.allow_play);
        menu(main, R.id.tv_navi_weike);
        // Selects every row, deletes them and confirms, then leaves edit mode through shanchu, so
        // the lecture remains only in the cloud.
        main.findViewById(R.id.tv_select).performClick();
        main.findViewById(R.id.select_all).performClick();
        main.findViewById(R.id.select_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
        main.findViewById(R.id.shanchu).performClick();
        View cloudPage = MainScreenTest.page(main, R.id.login_btn);
        // The cloud page fills in asynchronously, so this waits up to 10 s for its video item.
        assertTrue(TestSupport.waitFor(() -> cloudPage.findViewById(R.id.video_img) != null, 10000));
        cloudPage.findViewById(R.id.video_img).performClick();
        // The first dialog is confirmed; the one after it asks about mobile traffic and is
        // cancelled.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
        assertEquals("正在使用2G/3G/4G网络，继续播放会产生超额流量费！", question());
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel_btn).performClick();

        menu(main, R.id.tv_navi_set);
        // app_button logs out: the settings content disappears, the header returns to the login
        // text, and app_button is hidden again.
        main.findViewById(R.id.app_button).performClick();
        TestSupport.advance(100);
        assertFalse(main.findViewById(R.id.switch_bofang).isShown());
        assertEquals(main.getString(R.string.navi_login), header(main));
        menu(main, R.id.tv_navi_set);
        assertEquals(View.GONE, main.findViewById(R.id.app_button).getVisibility());
    }
}
