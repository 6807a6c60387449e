/*
 * Robolectric tests of the main screen: moving between the two list tabs with the radio buttons or
 * by swiping the pager, the left menu button, the edit mode that both list pages share, and
 * exiting with a double back press. Each test calls TestSupport.reset() first and then works on an
 * activity from TestSupport.launchMain(). The static helpers page and swipe are also used by
 * NaviSettingsTest, to find the cloud page and to drive the pager. Time moves only through
 * TestSupport.advance, except for the exit flag, which needs a real wait.
 */
package com.cyvator.yiweike.main;

import static org.junit.Assert.*;

import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import com.cyvator.yiweike.R;
import com.cyvator.yiweike.TestSupport;
import com.cyvator.yiweike.ui.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Before
    public void setUp() throws Exception {
        // Runs before every test so that state left by an earlier test in the same process does
        // not carry over.
        TestSupport.reset();
    }

    /** The pager's page that holds the given view. */
    static View page(MainActivity main, int id) {
        // Only the pager's direct children are searched, so a page that is not attached yet is not
        // found and the search ends in the AssertionError below.
        ViewGroup pager = (ViewGroup) main.findViewById(R.id.viewpager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).findViewById(id) != null) {
                return pager.getChildAt(i);
            }
        }
        throw new AssertionError("no page with " + id);
    }

    static void swipe(View v, float fromX, float toX) {
        // All events share one down time, as the events of a single gesture must.
        long t = SystemClock.uptimeMillis();
        // The gesture runs along the vertical middle of the view.
        float y = v.getHeight() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
        // Five moves 10 ms apart, each one fifth of the way. For a 480 px pager going from 96 to
        // 432, x runs through 163.2, 230.4, 297.6, 364.8 and 432.
        for (int i = 1; i <= 5; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 5, y, 0));
        }
        // The up comes at 60 ms, 10 ms after the last move.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, toX, y, 0));
        // Lets the pager's settle animation finish before callers read the current item.
        TestSupport.advance(1000);
    }

    @Test
    public void tabsSwitchByTapAndSwipeAndChangeColour() {
        MainActivity main = TestSupport.launchMain().get();
        ViewPager pager = (ViewPager) main.findViewById(R.id.viewpager);
        RadioButton local = (RadioButton) main.findViewById(R.id.local_video);
        RadioButton cloud = (RadioButton) main.findViewById(R.id.cloud_video);
        int blue = main.getResources().getColor(R.color.blue1);
        int gray = main.getResources().getColor(R.color.gray);

        // Tapping the second button moves the pager to item 1 and recolours both labels.
        cloud.performClick();
        TestSupport.advance(500);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(blue, cloud.getCurrentTextColor());
        assertEquals(gray, local.getCurrentTextColor());

        // A left-to-right swipe across 70% of the width returns to item 0, and the radio group
        // follows the pager.
        swipe(pager, pager.getWidth() * 0.2f, pager.getWidth() * 0.9f);
        assertEquals(0, pager.getCurrentItem());
        assertTrue(local.isChecked());
        assertEquals(blue, local.getCurrentTextColor());
        assertEquals(gray, cloud.getCurrentTextColor());
    }

    @Test
    public void menuButtonOpensMenuAndEditModeTogglesBothLists() {
        MainActivity main = TestSupport.launchMain().get();
        View left = main.findViewById(R.id.YTK_left_button);
        left.performClick();
        assertTrue(main.getSlidingMenu().isMenuShowing());
        // The local list page is found by its list view and the cloud page by its login button.
        View localBar = page(main, R.id.jievideolistfile).findViewById(R.id.check_bottom);
        View cloudPage = page(main, R.id.login_btn);

        // Edit mode shows the check bar on both pages, makes the cloud login button unclickable,
        // and shows shanchu in place of tv_select.
        main.findViewById(R.id.tv_select).performClick();
        assertEquals(View.VISIBLE, localBar.getVisibility());
        assertEquals(View.VISIBLE, cloudPage.findViewById(R.id.check_bottom).getVisibility());
        assertFalse(cloudPage.findViewById(R.id.login_btn).isClickable());
        assertEquals(View.VISIBLE, main.findViewById(R.id.shanchu).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.tv_select).getVisibility());

        // shanchu leaves edit mode and reverses each of those changes.
        main.findViewById(R.id.shanchu).performClick();
        assertEquals(View.GONE, localBar.getVisibility());
        assertEquals(View.GONE, cloudPage.findViewById(R.id.check_bottom).getVisibility());
        assertTrue(cloudPage.findViewById(R.id.login_btn).isClickable());
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_select).getVisibility());
        // the menu button is still there to open the menu
        assertEquals(View.VISIBLE, left.getVisibility());
    }

    @Test
    public void backTwiceWithinTwoSecondsExits() throws Exception {
        MainActivity main = TestSupport.launchMain().get();
        // The first back press only shows the toast and keeps the activity.
        main.onBackPressed();
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        Thread.sleep(3000); // the app resets its exit flag on a real 2 s Timer thread; a loaded machine may run it late
        // After the wait the flag has been reset, so this press only arms it again; the press
        // after it falls inside the window and finishes the activity.
        main.onBackPressed();
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
