/*
 * Checks the launch path. The splash opens the main screen only once 2 s have passed. That screen
 * starts on the local tab at page 0 with the add tile shown. Pressing back on the splash and
 * destroying it means nothing opens later.
 */
package com.cyvator.yiweike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.RadioButton;

import com.cyvator.yiweike.ui.activity.FlashiActivity;
import com.cyvator.yiweike.ui.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    @Test
    public void splashOpensMainScreenWithLocalTabAndCreateTile() {
        FlashiActivity splash = Robolectric.buildActivity(FlashiActivity.class).setup().get();
        assertNotNull(splash.findViewById(android.R.id.content));
        // 1900 ms is still short of the delay, so nothing has started; the next 100 ms reaches
        // 2000 ms and the splash finishes.
        TestSupport.advance(1900);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        TestSupport.advance(100);
        assertTrue(splash.isFinishing());

        MainActivity main = TestSupport.startNext(MainActivity.class).get();
        assertTrue(((RadioButton) main.findViewById(R.id.local_video)).isChecked());
        assertEquals(0, ((android.support.v4.view.ViewPager) main.findViewById(R.id.viewpager)).getCurrentItem());
        assertNotNull(main.findViewById(R.id.ll_add));
        assertTrue(main.findViewById(R.id.ll_add).isShown());
    }

    @Test
    public void backOnSplashOpensNothingLater() {
        ActivityController<FlashiActivity> splash = Robolectric.buildActivity(FlashiActivity.class).setup();
        // The splash is backed out of and fully destroyed before time runs past the 2 s mark, so
        // any delayed start would show up.
        splash.get().onBackPressed();
        splash.pause().stop().destroy();
        TestSupport.advance(2000);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
    }
}
