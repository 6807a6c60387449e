// Stand-in for AuthInfo of the Weibo SDK, which Maven Central does not serve: the app key,
// redirect address and scope a sign-in asks with. The sign-in stand-in (SsoHandler) has one test
// account and needs none of them.
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class AuthInfo {

    public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
    }
}
