/*
 * Subclass of the share library's WBShareCallBackActivity that adds no members, so all of its
 * behaviour comes from the parent.
 */
package com.cyvator.yiweike;

import com.umeng.socialize.media.WBShareCallBackActivity;

public class WBShareActivity extends WBShareCallBackActivity{
}
