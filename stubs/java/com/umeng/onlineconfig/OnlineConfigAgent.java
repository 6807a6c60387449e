// Stand-in for OnlineConfigAgent of the Umeng online-config SDK, which Maven Central does not
// serve. Plain stand-in: there is no online configuration service, so nothing is fetched and no
// parameter is set.
package com.umeng.onlineconfig;

import android.content.Context;

public class OnlineConfigAgent {

    private static final OnlineConfigAgent INSTANCE = new OnlineConfigAgent();

    public static OnlineConfigAgent getInstance() {
        return INSTANCE;
    }

    public void updateOnlineConfig(Context context) {
    }

    /** null: no parameter is set online. */
    public String getConfigParams(Context context, String key) {
        return null;
    }
}
