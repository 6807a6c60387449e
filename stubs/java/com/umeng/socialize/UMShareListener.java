// Stand-in for UMShareListener of the Umeng share SDK, which Maven Central does not serve: how
// ShareAction reports a share, on the main thread.
package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

public interface UMShareListener {
    void onResult(SHARE_MEDIA platform);

    void onError(SHARE_MEDIA platform, Throwable t);

    void onCancel(SHARE_MEDIA platform);
}
