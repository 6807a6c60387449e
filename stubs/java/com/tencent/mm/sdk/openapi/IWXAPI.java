// Stand-in for IWXAPI of the WeChat SDK, which Maven Central does not serve: the link to the
// WeChat client.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelmsg.SendAuth;

public interface IWXAPI {
    /** Returns whether the WeChat client took the request. */
    boolean sendReq(SendAuth.Req req);
}
