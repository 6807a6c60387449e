// Stand-in for BDAutoUpdateSDK of the Baidu auto-update SDK, which Maven Central does not serve.
// Plain stand-in: there is no update service, so no update is found or installed.
package com.baidu.autoupdatesdk;

import android.content.Context;

public class BDAutoUpdateSDK {

    public static void silenceUpdateAction(Context context) {
    }
}
