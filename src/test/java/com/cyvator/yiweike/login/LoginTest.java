/*
 * Tests phone-code login, its countdown and expiry, and QQ, Weibo and WeChat sign-in. openLogin
 * reaches ThirdPartyLoginActivity from the main menu, and openPhoneLogin goes on to
 * YiTiKuRegister; the third-party screen finishes on the way. getCode asks for a code and waits
 * until AppServer holds one for the number and the progress dialog has closed. The tests then type
 * codes and numbers and check the toasts, App's user_id, classid and isLogin statics, the ACache
 * keys and the broadcasts sent on success. AppServer.setFailing wraps the steps that must meet a
 * failing server.
 */
package com.cyvator.yiweike.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.cyvator.yiweike.R;
import com.cyvator.yiweike.TestSupport;
import com.cyvator.yiweike.gloable.App;
import com.cyvator.yiweike.ui.activity.MainActivity;
import com.cyvator.yiweike.ui.activity.ThirdPartyLoginActivity;
import com.cyvator.yiweike.ui.activity.YiTiKuRegister;
import com.cyvator.yiweike.utils.ACache;
import com.cyvator.yiweike.utils.HttpCommonGetData;
import com.tencent.tauth.Tencent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.stream.Collectors;

import standin.AppServer;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    /** The login screen from the main screen's menu header. */
    private static ThirdPartyLoginActivity openLogin(MainActivity main) {
        main.findViewById(R.id.YTK_left_button).performClick();
        main.findViewById(R.id.ll_navi_login).performClick();
        return TestSupport.startNext(ThirdPartyLoginActivity.class).get();
    }

    /** The login screen's phone-login button. */
    private static YiTiKuRegister openPhoneLogin() {
        ThirdPartyLoginActivity login = openLogin(TestSupport.launchMain().get());
        login.findViewById(R.id.btn_to_yitiku).performClick();
        // The third-party screen finishes itself when it hands over to phone login.
        assertTrue(login.isFinishing());
        return TestSupport.startNext(YiTiKuRegister.class).get();
    }

    /** Asks for a code and waits for the server's answer; returns the code the server texted. */
    private static String getCode(YiTiKuRegister reg, String phone) throws Exception {
        // The property keyed by this phone number is cleared before the request, so a non-null
        // lastCode afterwards is read as the answer to this request.
        System.clearProperty("appserver.code." + phone);
        ((EditText) reg.findViewById(R.id.et_phonenum)).setText(phone);
        reg.findViewById(R.id.bt_getmima).performClick();
        // The wait requires both a stored code and a closed dialog, so the screen has handled the
        // server's reply and not only received it.
        assertTrue(TestSupport.waitFor(() -> AppServer.lastCode(phone) != null
                && !ShadowDialog.getLatestDialog().isShowing(), 10000));
        return AppServer.lastCode(phone);
    }

    @Test
    public void numberCheckedCodeFromServerLogsIn() throws Exception {
        YiTiKuRegister reg = openPhoneLogin();
        Button get = reg.findViewById(R.id.bt_getmima);
        EditText code = reg.findViewById(R.id.et_mima);
        // An empty number is refused first. A 10-digit number is then refused as incorrect, and
        // the 11-digit number below is accepted.
        get.performClick();
        assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) reg.findViewById(R.id.et_phonenum)).setText("1381234567");
        get.performClick();
        assertEquals("手机号码不正确", ShadowToast.getTextOfLatestToast());

        String right = getCode(reg, "13812345678");
        // While the countdown runs, the button shows the seconds left (the pattern includes the
        // trailing space) and cannot be clicked.
        assertTrue(get.getText().toString().matches("\\d+s后重新获取 "));
        assertFalse(get.isClickable());

        // Adding one digit makes the code wrong. The login fails, no user is set and the screen
        // stays open.
        code.setText(right + "1");
        reg.findViewById(R.id.bt_yitikudenglu).performClick();
        assertEquals("登录失败，请重试", ShadowToast.getTextOfLatestToast());
        assertNull(App.user_id);
        assertFalse(reg.isFinishing());

        // The code belongs to the screen that asked for it: a reopened one refuses it.
        YiTiKuRegister other = openPhoneLogin();
        ((EditText) other.findViewById(R.id.et_phonenum)).setText("13812345678");
        ((EditText) other.findViewById(R.id.et_mima)).setText(right);
        // Even with the matching number and the correct code, the reopened screen shows the same
        // failure toast as a wrong code and leaves user_id null.
        other.findViewById(R.id.bt_yitikudenglu).performClick();
        assertEquals("登录失败，请重试", ShadowToast.getTextOfLatestToast());
        assertNull(App.user_id);
        assertFalse(other.isFinishing());

        // A number cut short after the code came is refused, not masked.
        EditText phone = reg.findViewById(R.id.et_phonenum);
        // The number is checked again at login time and gives the same toast as a bad number at
        // request time; the screen stays open.
        phone.setText("138123");
        code.setText(right);
        reg.findViewById(R.id.bt_yitikudenglu).performClick();
        assertEquals("手机号码不正确", ShadowToast.getTextOfLatestToast());
        assertFalse(reg.isFinishing());

        // The full number with the same code now succeeds, so the earlier failed attempts did not
        // use up the code.
        phone.setText("13812345678");
        reg.findViewById(R.id.bt_yitikudenglu).performClick();
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        assertTrue(reg.isFinishing());
        assertTrue(App.isLogin);
        ACache cache = ACache.get(reg);
        // The cached phone keeps the first three and the last four digits and masks the middle
        // four: 13812345678 becomes 138****5678.
        assertEquals("138****5678", cache.getAsString("PhoneNumber"));
        assertTrue(App.user_id.matches("\\d+"));
        assertEquals(App.user_id, cache.getAsString("AppUserId"));
        assertTrue(App.classid.matches("\\d+"));
        assertEquals(App.classid, cache.getAsString("AppClassId"));
        // A successful login sends both update actions. LocalListTest shows that the first of them
        // makes the local list reload.
        List<String> actions = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()
                .stream().map(Intent::getAction).collect(Collectors.toList());
        assertTrue(actions.contains("com.cyvator.yiweike.action_update_video"));
        assertTrue(actions.contains("com.cyvator.yiweike.action_update_video_addtion"));
    }

    @Test
    public void serverDownStopsCountdownAndExpiredCodeIsRefused() throws Exception {
        YiTiKuRegister reg = openPhoneLogin();
        Button get = reg.findViewById(R.id.bt_getmima);
        AppServer.setFailing(true);
        ((EditText) reg.findViewById(R.id.et_phonenum)).setText("13912345678");
        get.performClick();
        // When the code request fails, the countdown stops: the button gets back its original
        // label and can be clicked again.
        assertTrue(TestSupport.waitFor(() -> "网络不给力，请重试".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertEquals("获取动态密码", get.getText().toString());
        assertTrue(get.isClickable());
        AppServer.setFailing(false);

        String right = getCode(reg, "13912345678");
        // Advancing 60000 ms runs the countdown out and resets the button. A code typed after that
        // is refused as timed out even though it matches.
        TestSupport.advance(60000);
        assertEquals("获取动态密码", get.getText().toString());
        assertTrue(get.isClickable());
        ((EditText) reg.findViewById(R.id.et_mima)).setText(right);
        reg.findViewById(R.id.bt_yitikudenglu).performClick();
        assertEquals("登录超时，请重新获取动态密码", ShadowToast.getTextOfLatestToast());
        assertNull(App.user_id);
        assertFalse(reg.isFinishing());
    }

    @Test
    public void sendMsgAsksTheSameServer() throws Exception {
        // An instance is built with the application context even though sendMsg is then called
        // statically; the test relies on that constructor having run.
        new HttpCommonGetData(RuntimeEnvironment.getApplication());
        System.clearProperty("appserver.code.13612345678");
        HttpCommonGetData.sendMsg("13612345678");
        assertTrue(TestSupport.waitFor(() -> AppServer.lastCode("13612345678") != null
                && ShadowToast.getTextOfLatestToast().startsWith("发送成功"), 10000));
        // The wait only checks the toast's prefix. This exact comparison then fails if anything is
        // appended after the success text.
        assertEquals("发送成功", ShadowToast.getTextOfLatestToast()); // the code's hash is not shown
    }

    @Test
    public void qqAndWeiboSignInAndRegisterOnServerWeChatIsNotInstalled() throws Exception {
        MainActivity main = TestSupport.launchMain().get();
        ThirdPartyLoginActivity login = openLogin(main);
        // The WeChat button reports that WeChat is not installed and starts no login.
        login.findViewById(R.id.btn_weixin).performClick();
        assertEquals("请先安装微信客户端", ShadowToast.getTextOfLatestToast());
        // QQ answers but the server's login fails: not logged in.
        AppServer.setFailing(true);
        // With the server failing, the QQ sign-in answers but the app's server login does not, so
        // a failure toast appears and isLogin stays false.
        login.findViewById(R.id.btn_QQ).performClick();
        assertTrue(TestSupport.waitFor(() -> "登陆失败".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertFalse(App.isLogin);
        AppServer.setFailing(false);

        // A Weibo login finishes the screen and caches the user and class ids. The menu header
        // shows the name returned for this login.
        login.findViewById(R.id.btn_sina).performClick();
        assertTrue(TestSupport.waitFor(login::isFinishing, 10000));
        assertTrue(App.isLogin);
        String weiboUser = App.user_id;
        assertTrue(weiboUser.matches("\\d+"));
        assertEquals(weiboUser, ACache.get(login).getAsString("AppUserId"));
        assertEquals(App.classid, ACache.get(login).getAsString("AppClassId"));
        assertEquals("1000000001", ((TextView) main.findViewById(R.id.tv_navi_name)).getText().toString());

        // A login screen built directly lets QQ sign in as a second, different numeric user. The
        // cache and the header then hold Tencent.TEST_NICKNAME, and the no-login panel is hidden.
        login = Robolectric.buildActivity(ThirdPartyLoginActivity.class).setup().get();
        login.findViewById(R.id.btn_QQ).performClick();
        assertTrue(TestSupport.waitFor(login::isFinishing, 10000));
        assertTrue(App.isLogin);
        assertTrue(App.user_id.matches("\\d+") && !App.user_id.equals(weiboUser));
        assertTrue(App.classid.matches("\\d+"));
        ACache cache = ACache.get(login);
        assertEquals(App.user_id, cache.getAsString("AppUserId"));
        assertEquals(App.classid, cache.getAsString("AppClassId"));
        assertEquals(Tencent.TEST_NICKNAME, cache.getAsString("PhoneNumber"));
        assertEquals(Tencent.TEST_NICKNAME, ((TextView) main.findViewById(R.id.tv_navi_name)).getText().toString());
        assertEquals(View.GONE, main.findViewById(R.id.no_login_ll).getVisibility());
    }
}
