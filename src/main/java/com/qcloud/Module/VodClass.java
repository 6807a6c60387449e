package com.qcloud.Module;

/**
 * Module bound to the vod.api.qcloud.com host; all other request behaviour comes from Base.
 */
public class VodClass extends Base {

    public VodClass() {
        this.serverHost = "vod.api.qcloud.com";
    }
}
