package com.cyvator.yiweike.utils;

import java.util.regex.Pattern;

public class Tools {
    /** 11-digit mainland mobile number: 1, then 3-9, then nine digits */
    public static boolean isMobileNO(String text) {
        // The whole text must match, so spaces or a +86 prefix fail.
        return text != null && Pattern.matches("1[3-9]\\d{9}", text);
    }

    public static boolean isEmail(String text) {
        return text != null && Pattern.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+", text);
    }

    /** QQ number: 5 to 11 digits, not starting with 0 */
    public static boolean isQQ(String text) {
        return text != null && Pattern.matches("[1-9]\\d{4,10}", text);
    }
}
