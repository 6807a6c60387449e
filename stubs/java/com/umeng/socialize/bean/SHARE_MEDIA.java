// Stand-in for SHARE_MEDIA of the Umeng share SDK, which Maven Central does not serve: the share
// targets the app names.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    QQ,
    QZONE,
    SINA,
    WEIXIN,
    WEIXIN_CIRCLE
}
