// Stand-in for ShareAction of the Umeng share SDK, which Maven Central does not serve. There are no
// QQ, WeChat or Weibo clients here: share() hands the title, the text and the link to Android's
// own share (an ACTION_SEND chooser started from the activity) and then reports onResult for the
// platform on the main thread, or onError where no chooser can be started.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

public class ShareAction {

    private final Activity activity;
    private SHARE_MEDIA platform;
    private UMShareListener listener;
    private String text;
    private String title;
    private String targetUrl;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public ShareAction withTitle(String title) {
        this.title = title;
        return this;
    }

    /** See UMImage: the system share carries no picture. */
    public ShareAction withMedia(UMImage image) {
        return this;
    }

    public ShareAction withTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
        return this;
    }

    public void share() {
        StringBuilder body = new StringBuilder();
        if (text != null) {
            body.append(text);
        }
        if (targetUrl != null) {
            body.append(body.length() > 0 ? "\n" : "").append(targetUrl);
        }
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_TEXT, body.toString());
        if (title != null) {
            send.putExtra(Intent.EXTRA_SUBJECT, title);
        }
        Throwable failure = null;
        try {
            activity.startActivity(Intent.createChooser(send, title));
        } catch (RuntimeException e) {
            failure = e;
        }
        if (listener == null) {
            return;
        }
        final Throwable error = failure;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (error == null) {
                listener.onResult(platform);
            } else {
                listener.onError(platform, error);
            }
        });
    }
}
