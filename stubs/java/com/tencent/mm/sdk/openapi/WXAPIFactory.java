// Stand-in for WXAPIFactory of the WeChat SDK, which Maven Central does not serve. This is a
// plain stand-in: there is no WeChat client here (the app's own check says so before it calls),
// so a request reaches nobody and sendReq answers false.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {

    public static IWXAPI createWXAPI(Context context, String appId) {
        return req -> false;
    }
}
