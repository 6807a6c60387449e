// Stand-in for SendAuth of the WeChat SDK, which Maven Central does not serve: the sign-in
// request the app hands to IWXAPI.sendReq.
package com.tencent.mm.sdk.modelmsg;

public class SendAuth {

    public static class Req {
        public String scope;
        public String state;
        public String transaction;
    }
}
