// Stand-in for UmengUpdateAgent of the Umeng update SDK, which Maven Central does not serve.
// Plain stand-in: there is no update service, so no update is ever found and no dialog shown.
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {

    public static void setUpdateOnlyWifi(boolean onlyWifi) {
    }

    public static void update(Context context) {
    }

    public static void forceUpdate(Context context) {
    }

    public static void setDialogListener(UmengDialogButtonListener listener) {
    }
}
