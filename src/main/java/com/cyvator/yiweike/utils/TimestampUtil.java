package com.cyvator.yiweike.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimestampUtil {
    /** @return today as yyyy-MM-dd */
    public static String getCurrentDate() {
        // A new formatter on each call, because SimpleDateFormat is not thread-safe. The device's
        // default time zone decides the day.
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    /** @return now as yyyy-MM-dd HH:mm:ss */
    public static String getCurrentDateTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /**
     * @param cTime Unix time in seconds, as text
     * @return its day as yyyy-MM-dd; text that is no number comes back unchanged
     */
    public static String getStrCTime(String cTime) {
        try {
            // Seconds are multiplied by 1000 to get the milliseconds Date expects.
            return new SimpleDateFormat("yyyy-MM-dd").format(new Date(Long.parseLong(cTime.trim()) * 1000L));
        } catch (RuntimeException e) {
            // A null cTime also ends here, through NullPointerException, and null is returned.
            return cTime;
        }
    }
}
