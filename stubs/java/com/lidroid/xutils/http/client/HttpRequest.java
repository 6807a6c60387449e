// Stand-in for HttpRequest of the xUtils library, which Maven Central does not serve: holds the
// request methods HttpUtils.send takes.
package com.lidroid.xutils.http.client;

public class HttpRequest {

    /**
     * Only POST exists here; the library's enum also has GET, PUT, DELETE and others.
     */
    public enum HttpMethod {
        POST
    }
}
