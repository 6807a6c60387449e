/*
 * Classifies the active connection into a single code and records in isNetwork whether any
 * connection is up. Wi-Fi is checked before the mobile subtype, and other transports give 0.
 */
package com.cyvator.yiweike.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class NetworkUtil {
    /** Whether the last getNetworkClass found a connection. */
    public static boolean isNetwork = true;

    /**
     * @return -101 Wi-Fi, -1 no connection, 1/2/3 mobile 2G/3G/4G (5G counts as 3), 0 other
     */
    public static int getNetworkClass(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when there is no default network; the next line treats that the same as a network
        // that is not connected.
        NetworkInfo info = cm.getActiveNetworkInfo();
        // Set on every call, before any return, so other code reading isNetwork sees the outcome
        // of the latest check, including the -1 case.
        isNetwork = info != null && info.isConnected();
        if (!isNetwork) {
            return -1;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return -101;
        }
        // Any transport other than Wi-Fi or mobile, such as Ethernet, ends here with 0.
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return 0;
        }
        // The subtype is read only after the type check, since it is meaningful only for mobile:
        // for example, HSPA returns 2 and EDGE returns 1.
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return 1;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return 2;
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_IWLAN:
            // NR returns 3, the same code as LTE, so callers cannot tell the two apart.
            case TelephonyManager.NETWORK_TYPE_NR:
                return 3;
            default:
                // An unknown or newer subtype gives 0, the same as a non-mobile transport, not -1.
                return 0;
        }
    }
}
