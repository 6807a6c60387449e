// Stand-in for ResponseInfo of the xUtils library, which Maven Central does not serve: the
// outcome of a request (the body text of send, the written file of download).
package com.lidroid.xutils.http;

public class ResponseInfo<T> {

    public final T result;

    public ResponseInfo(T result) {
        this.result = result;
    }
}
