// Stand-in for UMImage of the Umeng share SDK, which Maven Central does not serve: the picture
// that goes with a share (a web address, a Bitmap or a resource). The system share that
// ShareAction uses here carries text only, so the picture is kept but not sent.
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

public class UMImage {

    public UMImage(Context context, String imageUrl) {
    }

    public UMImage(Context context, Bitmap bitmap) {
    }

    public UMImage(Context context, int resId) {
    }
}
