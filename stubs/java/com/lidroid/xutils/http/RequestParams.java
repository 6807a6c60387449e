// Stand-in for RequestParams of the xUtils library, which Maven Central does not serve: the form
// fields of a request, sent by HttpUtils as an application/x-www-form-urlencoded body.
package com.lidroid.xutils.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class RequestParams {

    private final List<String[]> bodyParams = new ArrayList<>();

    public void addBodyParameter(String name, String value) {
        bodyParams.add(new String[]{name, value});
    }

    /** The fields as a UTF-8 form body; used by HttpUtils. */
    public String encodeBody() {
        StringBuilder body = new StringBuilder();
        try {
            for (String[] param : bodyParams) {
                if (body.length() > 0) {
                    body.append('&');
                }
                body.append(URLEncoder.encode(param[0], "UTF-8")).append('=')
                        .append(param[1] == null ? "" : URLEncoder.encode(param[1], "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return body.toString();
    }
}
