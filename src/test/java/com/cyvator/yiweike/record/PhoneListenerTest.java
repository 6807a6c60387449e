/*
 * Robolectric tests that set call states on the shadow TelephonyManager while a
 * RecordVedioActivity is open. They check which service actions FragmentRecordTest.deliver()
 * returns, what broadcast carries the phone-listener action, and which toast text shows. Each test
 * starts from state reset by setUp, so records from an earlier test cannot count here.
 */
package com.cyvator.yiweike.record;

import static com.cyvator.yiweike.record.FragmentRecordTest.deliver;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.cyvator.yiweike.TestSupport;
import com.cyvator.yiweike.service.PhoneStateListenerService;
import com.cyvator.yiweike.service.ScreenRecorderService;
import com.cyvator.yiweike.ui.activity.RecordVedioActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PhoneListenerTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        // Emptied here because the first test checks this map with containsKey, which an entry
        // from an earlier test could satisfy.
        FragmentRecordTest.services.clear();
        app = RuntimeEnvironment.getApplication();
    }

    private void call(int state) {
        // The number is only handed to the shadow; no test checks it.
        shadowOf(app.getSystemService(TelephonyManager.class)).setCallState(state, "13800000000");
    }

    private long callBroadcasts() {
        // Counts every matching broadcast the shadow application has recorded so far in the test.
        // The value therefore grows over a test rather than reflecting the last call alone.
        return shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> "com.yiweike.PhoneStateListenerReceiver".equals(i.getAction())).count();
    }

    @Test
    public void ringingCallBroadcastsAndPausesRecording() throws Exception {
        RecordVedioActivity a = FragmentRecordTest.open(1000);
        assertTrue(FragmentRecordTest.services.containsKey(PhoneStateListenerService.class.getName()));
        FragmentRecordTest.startRecording(a);

        // Off-hook then idle must neither yield a service action nor broadcast; only ringing is
        // expected to react.
        call(TelephonyManager.CALL_STATE_OFFHOOK);
        call(TelephonyManager.CALL_STATE_IDLE);
        assertTrue(deliver().isEmpty());
        assertEquals(0, callBroadcasts());

        call(TelephonyManager.CALL_STATE_RINGING);
        // Ringing must yield exactly one action, the pause, and nothing else.
        assertEquals(List.of(ScreenRecorderService.ACTION_PAUSE), deliver());
        // The newest recorded broadcast is taken as the one the ringing call sent.
        Intent sent = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals("com.yiweike.PhoneStateListenerReceiver", sent.getAction());
        assertEquals("dianhuazhuangtaijianting", sent.getStringExtra("name"));
        assertEquals("暂停录屏", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void stoppedListenerNoLongerBroadcasts() throws Exception {
        ActivityController<RecordVedioActivity> first = Robolectric.buildActivity(RecordVedioActivity.class).setup();
        deliver();
        first.pause().stop().destroy();
        deliver();
        // After the activity was destroyed, ringing then idle must send no broadcast.
        call(TelephonyManager.CALL_STATE_RINGING);
        call(TelephonyManager.CALL_STATE_IDLE);
        deliver();
        assertEquals(0, callBroadcasts());

        // Opened again: one broadcast per call.
        FragmentRecordTest.open(1000);
        call(TelephonyManager.CALL_STATE_RINGING);
        deliver();
        // One, not two: the reopened activity's listener broadcasts once, and the destroyed one
        // adds nothing.
        assertEquals(1, callBroadcasts());
    }
}
