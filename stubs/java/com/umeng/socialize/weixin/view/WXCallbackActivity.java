// Stand-in for WXCallbackActivity of the Umeng share SDK, which Maven Central does not serve: the
// screen the WeChat client opens to return a share's or sign-in's outcome. No WeChat client
// exists here, so it has nothing to hand on and closes.
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
