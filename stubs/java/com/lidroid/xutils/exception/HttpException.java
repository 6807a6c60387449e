// Stand-in for HttpException of the xUtils library, which Maven Central does not serve: why a
// request of HttpUtils failed (an error status or an I/O failure).
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

    public HttpException(String message) {
        super(message);
    }

    public HttpException(Throwable cause) {
        super(cause);
    }
}
