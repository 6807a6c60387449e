/*
 * Checks that a login stored in ACache under AppUserId, AppClassId and PhoneNumber comes back when
 * App.onCreate runs again. It also checks that logging out from the settings page removes those
 * keys and puts the cloud tab and the feedback page back in their logged-out state. restart stands
 * for a new process: it nulls the App statics before calling onCreate, so any login that survives
 * must have been read from the cache.
 */
package com.cyvator.yiweike.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.cyvator.yiweike.R;
import com.cyvator.yiweike.TestSupport;
import com.cyvator.yiweike.cloud.CloudListTest;
import com.cyvator.yiweike.gloable.App;
import com.cyvator.yiweike.ui.activity.MainActivity;
import com.cyvator.yiweike.utils.ACache;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginStateTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    /** A new process: the statics start empty and the system runs App.onCreate again. */
    private static void restart() {
        // Statics keep their values between calls in one JVM, so they are cleared by hand. Without
        // this, a "restored" login could simply be a value left over from before.
        App.user_id = null;
        App.classid = null;
        App.phone = null;
        App.isLogin = false;
        ((App) RuntimeEnvironment.getApplication()).onCreate();
    }

    @Test
    public void loginRestoredOnNextStartLogoutClearsIt() throws Exception {
        // Logs in with one lecture in the cloud list. The three cache keys are then written
        // explicitly so the restart has something to restore.
        CloudListTest.loggedInWithLectures("13700000031", 1);
        ACache cache = ACache.get(RuntimeEnvironment.getApplication());
        String userId = App.user_id;
        cache.put("AppUserId", App.user_id);
        cache.put("AppClassId", App.classid);
        cache.put("PhoneNumber", "137****0031");
        restart();
        assertEquals(userId, App.user_id);
        assertTrue(App.isLogin);

        MainActivity main = TestSupport.launchMain().get();
        View cloud = CloudListTest.cloudTab(main);
        assertTrue(TestSupport.waitFor(() -> CloudListTest.titles(cloud).size() == 1, 10000));
        FeedbackTest.openFeedback(main);
        // While logged in, the contact field on the feedback page is hidden. After logout it is
        // shown again together with its label.
        assertEquals(View.GONE, main.findViewById(R.id.edit_lianxifangshi).getVisibility());

        main.findViewById(R.id.tv_navi_set).performClick();
        TestSupport.advance(10);
        View logout = main.findViewById(R.id.app_button);
        assertEquals(View.VISIBLE, logout.getVisibility());
        // Logout removes all three cache keys and clears isLogin. The cloud tab then shows its
        // no-login panel instead of its list.
        logout.performClick();
        TestSupport.advance(10);
        assertEquals("已退出", ShadowToast.getTextOfLatestToast());
        assertNull(cache.getAsString("AppUserId"));
        assertNull(cache.getAsString("AppClassId"));
        assertNull(cache.getAsString("PhoneNumber"));
        assertFalse(App.isLogin);
        assertEquals(View.VISIBLE, cloud.findViewById(R.id.no_login_ll).getVisibility());
        assertEquals(View.GONE, cloud.findViewById(R.id.main_fram).getVisibility());
        FeedbackTest.openFeedback(main);
        assertEquals(View.VISIBLE, main.findViewById(R.id.edit_lianxifangshi).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_lxfs).getVisibility());

        // The second restart shows that the logout persisted: with the keys gone, onCreate leaves
        // user_id null and isLogin false.
        restart();
        assertNull(App.user_id);
        assertFalse(App.isLogin);
    }
}
