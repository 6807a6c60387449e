// Stand-in for UserInfo of the QQ sign-in SDK, which Maven Central does not serve. Answers, on the
// main thread, the profile of the stand-in's one test account (nickname,
// figureurl_qq_2) when the token is that account's; any other token gets onError.
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {

    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    public void getUserInfo(final IUiListener listener) {
        Handler main = new Handler(Looper.getMainLooper());
        if (!Tencent.TEST_OPENID.equals(token.getOpenId())
                || !Tencent.TEST_ACCESS_TOKEN.equals(token.getAccessToken())) {
            main.post(() -> listener.onError(new UiError(100030, "token invalid", "openid or access_token not signed in")));
            return;
        }
        final JSONObject profile = new JSONObject();
        try {
            profile.put("nickname", Tencent.TEST_NICKNAME);
            profile.put("figureurl_qq_2", Tencent.TEST_FIGURE_URL);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        main.post(() -> listener.onComplete(profile));
    }
}
