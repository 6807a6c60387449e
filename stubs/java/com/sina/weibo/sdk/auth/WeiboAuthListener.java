// Stand-in for WeiboAuthListener of the Weibo SDK, which Maven Central does not serve: how the
// sign-in stand-in (SsoHandler) answers, on the main thread.
package com.sina.weibo.sdk.auth;

import android.os.Bundle;

import com.sina.weibo.sdk.exception.WeiboException;

public interface WeiboAuthListener {
    void onComplete(Bundle values);

    void onWeiboException(WeiboException e);

    void onCancel();
}
