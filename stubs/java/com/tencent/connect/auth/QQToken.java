// Stand-in for QQToken of the QQ sign-in SDK, which Maven Central does not serve: the signed-in
// user's openid and token, which UserInfo shows to the sign-in stand-in.
package com.tencent.connect.auth;

public class QQToken {

    private String openId;
    private String accessToken;

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    /** The stand-in's tokens do not run out, so the expiry is not kept. */
    public void setAccessToken(String accessToken, String expiresIn) {
        this.accessToken = accessToken;
    }
}
