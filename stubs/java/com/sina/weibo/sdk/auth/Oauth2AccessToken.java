// Stand-in for Oauth2AccessToken of the Weibo SDK, which Maven Central does not serve: the uid
// and token of a Weibo sign-in, read from the sign-in's answer.
package com.sina.weibo.sdk.auth;

import android.os.Bundle;

public class Oauth2AccessToken {

    private final String uid;
    private final String token;

    private Oauth2AccessToken(String uid, String token) {
        this.uid = uid;
        this.token = token;
    }

    public static Oauth2AccessToken parseAccessToken(Bundle values) {
        return new Oauth2AccessToken(values.getString("uid"), values.getString("access_token"));
    }

    public String getUid() {
        return uid;
    }

    public String getToken() {
        return token;
    }
}
