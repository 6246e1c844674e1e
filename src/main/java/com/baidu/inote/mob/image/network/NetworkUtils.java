/*
 * Keeps one process-wide copy of the connectivity state: a connected flag, a numeric network code
 * and a type name. refreshNetworkState overwrites all three from a NetworkInfo, or from the active
 * network when none is given. isNetworkConnected and isWifi refresh before they answer.
 * getNetworkType and getNetworkCode only return what the last refresh stored.
 */
package com.baidu.inote.mob.image.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * Network state, refreshed from the connectivity broadcast and on each connectivity check.
 * 
 */

public class NetworkUtils {

    /**
     * These statics are shared by every caller in the process, and refreshNetworkState is the only
     * method that writes them.
     */
    private static boolean connected;
    /** -1 none, 0 unknown mobile, 1 wifi, 2 2G, 3 3G, 4 4G */
    private static int networkCode = -1;
    private static String networkType = "";

    /**
     * Stores the state of the given NetworkInfo; a null info is read from the ConnectivityManager.
     */
    public static void refreshNetworkState(NetworkInfo info, Context context) {
        // A null info means the caller has none, so the active network is fetched. If the manager
        // or the active network is null, info stays null and the offline branch runs.
        if (info == null) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                info = cm.getActiveNetworkInfo();
            }
        }
        // Only the CONNECTED state counts; CONNECTING or any other state resets all three fields
        // as offline.
        if (info != null && info.getState() == NetworkInfo.State.CONNECTED) {
            connected = true;
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                networkCode = 1;
                networkType = "wifi";
            } else {
                // Every connected type other than wifi is bucketed by subtype, e.g. LTE gives 4
                // and an unlisted subtype gives 0.
                networkCode = toMobileCode(info.getSubtype());
                // The subtype name is preferred and the type name is the fallback. A result of ""
                // when both are null keeps networkType non-null in every branch.
                networkType = info.getSubtypeName() != null ? info.getSubtypeName() : info.getTypeName();
                if (networkType == null) {
                    networkType = "";
                }
            }
        } else {
            connected = false;
            networkCode = -1;
            networkType = "";
        }
    }

    /**
     * Maps a TelephonyManager subtype to generation 2, 3 or 4. Unknown or newer subtypes fall to
     * 0.
     */
    private static int toMobileCode(int subtype) {
        switch (subtype) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return 2;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return 3;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return 4;
            default:
                return 0;
        }
    }

    /**
     * The refresh also updates the cached code and type that the getters below return.
     */
    public static boolean isNetworkConnected(Context context) {
        refreshNetworkState(null, context);
        return connected;
    }

    public static boolean isWifi(Context context) {
        refreshNetworkState(null, context);
        // Code 1 is only ever stored together with connected = true, so both checks describe the
        // same wifi state.
        return connected && networkCode == 1;
    }

    /**
     * Name of the last seen network ("wifi" or the mobile subtype), "" when offline.
     */
    public static String getNetworkType() {
        // No refresh happens here, so the value can be stale until the next broadcast or
        // connectivity check.
        return networkType;
    }

    /**
     * This returns -1 before any refresh has run.
     */
    public static int getNetworkCode() {
        return networkCode;
    }
}
