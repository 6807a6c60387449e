// Stand-in for WBShareCallBackActivity of the Umeng share SDK, which Maven Central does not serve:
// the screen the Weibo client opens to return a share's outcome. No Weibo client exists here and
// the share stand-in reports by itself, so it has nothing to hand on and closes.
package com.umeng.socialize.media;

import android.app.Activity;
import android.os.Bundle;

public class WBShareCallBackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
