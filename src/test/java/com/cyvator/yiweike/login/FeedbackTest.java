/*
 * Drives the feedback page of the main screen and checks what a send produces. Each test starts
 * from TestSupport.reset, opens the page with openFeedback, fills the idea and contact fields,
 * presses send, and then reads the latest toast and the JSON that AppServer recorded. The first
 * test goes through the checks in order: a missing idea, a malformed contact, then a valid send.
 * The second test sets AppServer to failing before it sends.
 */
package com.cyvator.yiweike.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;
import android.widget.EditText;

import com.cyvator.yiweike.R;
import com.cyvator.yiweike.TestSupport;
import com.cyvator.yiweike.ui.activity.MainActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.AppServer;

@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

    @Before
    public void setUp() throws Exception {
        // Runs before each test, so the toasts, the AppServer records and the login state that the
        // assertions read start from the same point every time.
        TestSupport.reset();
    }

    /** The main screen with the feedback page opened from the menu, on a phone without a device id. */
    static MainActivity openFeedback(MainActivity main) {
        // The side menu has to be opened before its feedback entry can be clicked, and advancing
        // the clock by 10 ms lets the page switch finish before callers look up the page's views.
        main.findViewById(R.id.YTK_left_button).performClick();
        main.findViewById(R.id.tv_navi_fankui).performClick();
        TestSupport.advance(10);
        return main;
    }

    @Test
    public void categoryTextAndContactCheckedSendStoredFieldsCleared() throws Exception {
        MainActivity main = openFeedback(TestSupport.launchMain().get());
        // Clicking a category's wrapper checks that category's box and unchecks the others, so
        // only one category is selected at a time. The category chosen last (qita) is the one
        // sent, as type "3".
        main.findViewById(R.id.cb_jianyi).performClick();
        assertTrue(((CheckBox) main.findViewById(R.id.jianyi)).isChecked());
        assertFalse(((CheckBox) main.findViewById(R.id.zixun)).isChecked());
        main.findViewById(R.id.cb_qita).performClick();
        assertTrue(((CheckBox) main.findViewById(R.id.qita)).isChecked());
        assertFalse(((CheckBox) main.findViewById(R.id.jianyi)).isChecked());

        // The empty idea is refused before the contact is examined. Once an idea is present, a
        // contact of "abc" is refused for its format.
        main.findViewById(R.id.btn_send).performClick();
        assertEquals("请先输入内容", ShadowToast.getTextOfLatestToast());
        EditText idea = main.findViewById(R.id.edit_fankui);
        EditText contact = main.findViewById(R.id.edit_lianxifangshi);
        idea.setText("希望能加字幕");
        contact.setText("abc");
        main.findViewById(R.id.btn_send).performClick();
        assertEquals("联系方式输入格式错误", ShadowToast.getTextOfLatestToast());

        contact.setText("someone@example.com");
        main.findViewById(R.id.btn_send).performClick();
        // The send completes asynchronously, so the test polls for the success toast for up to
        // 10000 ms instead of asserting right away.
        assertTrue(TestSupport.waitFor(() -> "发送成功".equals(ShadowToast.getTextOfLatestToast()), 10000));
        JsonObject sent = JsonParser.parseString(AppServer.lastFeedback()).getAsJsonObject();
        assertEquals("3", sent.get("type").getAsString());
        assertEquals("希望能加字幕", sent.get("idea").getAsString());
        assertEquals("someone@example.com", sent.get("information").getAsString());
        // serial_number is an empty string because the phone has no device id. After a successful
        // send both fields are emptied, which is not what happens on the failure path in the next
        // test.
        assertEquals("", sent.get("serial_number").getAsString());
        assertEquals("", idea.getText().toString());
        assertEquals("", contact.getText().toString());
    }

    @Test
    public void serverDownAsksForNetworkKeepsText() throws Exception {
        MainActivity main = openFeedback(TestSupport.launchMain().get());
        // Failing is switched on only after the page has opened, so only the send request reaches
        // the failing server.
        AppServer.setFailing(true);
        EditText idea = main.findViewById(R.id.edit_fankui);
        idea.setText("播放卡顿");
        main.findViewById(R.id.btn_send).performClick();
        assertTrue(TestSupport.waitFor(() -> "请连接网络".equals(ShadowToast.getTextOfLatestToast()), 10000));
        // When the send fails, the typed idea stays in the field so the user can send it again.
        assertEquals("播放卡顿", idea.getText().toString());
    }
}
