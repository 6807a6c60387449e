// Stand-in for SsoHandler of the Weibo SDK, which Maven Central does not serve. There is no Weibo
// on this machine: this plain stand-in is the sign-in service itself and signs in ONE local test
// account, answering on the main thread with its uid and access_token.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

public class SsoHandler {

    /** The one test account of this stand-in. */
    private static final String TEST_UID = "1000000001";
    private static final String TEST_ACCESS_TOKEN = "2.00STANDINWEIBOTOKEN0001";

    public SsoHandler(Activity activity, AuthInfo authInfo) {
    }

    public void authorize(final WeiboAuthListener listener) {
        final Bundle values = new Bundle();
        values.putString("uid", TEST_UID);
        values.putString("access_token", TEST_ACCESS_TOKEN);
        // Always answers with onComplete. onCancel and onWeiboException are never called, unlike a
        // real sign-in.
        new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(values));
    }
}
