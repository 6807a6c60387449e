package com.cyvator.yiweike.utils;

import com.google.gson.Gson;

public class GsonUtils {
    /**
     * One Gson instance is shared by all calls; Gson can be used from several threads.
     */
    private static final Gson gson = new Gson();

    /** JSON object text to a bean of cls */
    public static <T> T getSingleBean(String json, Class<T> cls) {
        // Null or empty json gives null. Malformed json throws JsonSyntaxException.
        return gson.fromJson(json, cls);
    }
}
