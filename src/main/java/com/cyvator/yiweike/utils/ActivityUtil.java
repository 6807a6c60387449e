/*
 * Holds a lazily created singleton whose finishThisActivity closes the given activity. A static
 * WeChat check forwards to ShareVideoDialog and returns its answer for the given context.
 */
package com.cyvator.yiweike.utils;

import android.app.Activity;
import android.content.Context;

import com.cyvator.yiweike.ui.activity.ShareVideoDialog;

public class ActivityUtil {
    private static ActivityUtil activityUtil;

    public static synchronized ActivityUtil getInstance() {
        if (activityUtil == null) {
            activityUtil = new ActivityUtil();
        }
        return activityUtil;
    }

    public void finishThisActivity(Activity activity) {
        activity.finish();
    }

    /**
     * 微信是否已安装 (the check ShareVideoDialog has)
     */
    public static boolean isWeixinAvilible(Context context) {
        return ShareVideoDialog.isWeixinAvilible(context);
    }
}
