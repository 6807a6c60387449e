// Stand-in for UmsAgent of the UMS analytics SDK, which Maven Central does not serve. Plain
// stand-in: events, page visits and client data only go to the log of this process; nothing is
// sent to the address given to init.
package com.wbtech.ums;

import android.content.Context;
import android.util.Log;

public class UmsAgent {

    private static final String TAG = "UmsAgent";

    public enum SendPolicy {
        REALTIME
    }

    public static void init(Context context, String url) {
        Log.d(TAG, "init");
    }

    public static void setDefaultReportPolicy(Context context, SendPolicy policy) {
    }

    public static void postClientData(Context context) {
        Log.d(TAG, "client data " + context.getClass().getSimpleName());
    }

    public static void onResume(Context context) {
        Log.d(TAG, "resume " + context.getClass().getSimpleName());
    }

    public static void onPause(Context context) {
        Log.d(TAG, "pause " + context.getClass().getSimpleName());
    }

    public static void onEvent(Context context, String eventId) {
        Log.d(TAG, "event " + eventId);
    }

    public static void onEvent(Context context, String eventId, String label, int count) {
        Log.d(TAG, "event " + eventId + " " + label + " x" + count);
    }
}
