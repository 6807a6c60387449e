package com.cyvator.yiweike.gloable;

/**
 * Keys of the sign-in services; fill in the app's own ids.
 */
public class Constants {
    /**
     * Each id must match the app's registration with that service.
     */
    public static final String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";
    public static final String QQ_APP_ID = "YOUR_QQ_APP_ID";
}
