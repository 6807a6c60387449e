// Stand-in for Tencent of the QQ sign-in SDK, which Maven Central does not serve. There is no QQ
// on this machine: this plain stand-in is the sign-in service itself and knows ONE local test
// account. login() signs it in and answers, on the main thread, the JSON that
// ThirdPartyLoginActivity reads (openid, access_token, expires_in); UserInfo answers its profile.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {

    /** The one test account of this stand-in. */
    public static final String TEST_OPENID = "STANDIN0000000000000000000000QQ1";
    public static final String TEST_ACCESS_TOKEN = "STANDINQQTOKEN000000000000000001";
    private static final String TEST_EXPIRES_IN = "7776000";
    public static final String TEST_NICKNAME = "QQ\u6d4b\u8bd5\u7528\u6237";
    public static final String TEST_FIGURE_URL = "http://qq.example/standin/avatar_100.png";

    private final QQToken token = new QQToken();

    private Tencent() {
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public void login(Activity activity, String scope, final IUiListener listener) {
        final JSONObject answer = new JSONObject();
        try {
            answer.put("openid", TEST_OPENID);
            answer.put("access_token", TEST_ACCESS_TOKEN);
            answer.put("expires_in", TEST_EXPIRES_IN);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(answer));
    }

    public void setOpenId(String openId) {
        token.setOpenId(openId);
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        token.setAccessToken(accessToken, expiresIn);
    }

    public QQToken getQQToken() {
        return token;
    }
}
