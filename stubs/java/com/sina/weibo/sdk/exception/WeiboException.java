// Stand-in for WeiboException of the Weibo SDK, which Maven Central does not serve: why a Weibo
// sign-in failed.
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {
}
