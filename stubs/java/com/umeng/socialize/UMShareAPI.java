// Stand-in for UMShareAPI of the Umeng share SDK, which Maven Central does not serve. The share
// stand-in (ShareAction) reports as soon as the system chooser is started, and the chooser gives
// no outcome back, so an activity result has nothing left to deliver.
package com.umeng.socialize;

import android.content.Context;
import android.content.Intent;

public class UMShareAPI {

    private static final UMShareAPI INSTANCE = new UMShareAPI();

    public static UMShareAPI get(Context context) {
        return INSTANCE;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
