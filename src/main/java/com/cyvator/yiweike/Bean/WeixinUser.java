package com.cyvator.yiweike.Bean;

/**
 * Answer of the WeChat user-info call; nothing reads its fields yet.
 */
public class WeixinUser {
}
