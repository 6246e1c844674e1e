/*
 * Caches the active network's state in static fields shared by all callers. updateNetworkState
 * refreshes that cache, and getProxy and isConnected call it before reading. getNetworkType and
 * getExtraInfo return only what the last refresh stored, so callers refresh first, as
 * StatUtil.buildBaseParams does.
 */
package com.dorvevo.statistics.util.network;

import android.app.Application;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.dorvevo.statistics.core.DebugLog;

import java.net.InetSocketAddress;
import java.net.Proxy;

public class NetworkUtil {
    public static final String TAG = com.dorvevo.statistics.util.network.NetworkUtil.class.getSimpleName();
    private static boolean connected;
    /**
     * -1 means no usable network, and it is the value before any refresh.
     */
    private static int networkType = -1;
    private static String subtypeName;
    private static String extraInfo;

    /**
     * Connectivity type 1 maps to 1 and any type other than 0 or 1 maps to -1. Type 0 is refined
     * by the telephony network type: 1 gives 2, 3 gives 3, 13 gives 4, and unlisted values or a
     * missing TelephonyManager give 0.
     */
    private static int toNetworkType(Application application, int connectivityType) {
        int type = 1;
        if (connectivityType != 1) {
            if (connectivityType == 0) {
                TelephonyManager telephonyManager = (TelephonyManager) application.getSystemService("phone");
                if (telephonyManager == null) {
                    type = 0;
                } else {
                    switch (telephonyManager.getNetworkType()) {
                        case 1:
                        case 2:
                        case 4:
                        case 7:
                        case 11:
                            type = 2;
                            break;
                        case 3:
                        case 5:
                        case 6:
                        case 8:
                        case 9:
                        case 10:
                        case 12:
                        case 14:
                        case 15:
                            type = 3;
                            break;
                        case 13:
                            type = 4;
                            break;
                        default:
                            type = 0;
                    }
                }
            } else {
                type = -1;
            }
        }

        return type;
    }


    /**
     * Returns a fixed HTTP proxy on port 80 only when connected and the extra info names a wap
     * network, matched without regard to case; otherwise it returns null. "ctwap" is checked first
     * because any string containing it also contains "wap", so swapping the branches would send
     * those networks to the other proxy.
     */
    public static Proxy getProxy(Application application) {
        Proxy proxy = null;
        updateNetworkState(null, application);
        if (connected && extraInfo != null) {
            if (extraInfo.toLowerCase().contains("ctwap")) {
                InetSocketAddress adresse = new InetSocketAddress("10.0.0.200", 80);
                proxy = new Proxy(Proxy.Type.HTTP, adresse);
                DebugLog.debug(false, TAG, "getHttpConnector -- set ctwap proxy for connector");
            } else if (extraInfo.toLowerCase().contains("wap")) {
                InetSocketAddress adresse = new InetSocketAddress("10.0.0.172", 80);
                proxy = new Proxy(Proxy.Type.HTTP, adresse);
                DebugLog.debug(false, TAG, "getHttpConnector -- set wap proxy for connector");
            } else {
                DebugLog.debug(false, TAG, "getHttpConnector -- common connector");
            }
        }

        return proxy;
    }

    /**
     * A null info is replaced by the active network from ConnectivityManager. A missing or
     * DISCONNECTED network clears all fields, and CONNECTED stores fresh values, using the type
     * name when extra info is null. Any other state, such as connecting, leaves the previous
     * values in place.
     */
    public static void updateNetworkState(NetworkInfo info, Application application) {
        if (info == null) {
            ConnectivityManager connectivityManager = (ConnectivityManager) application.getSystemService("connectivity");
            if (connectivityManager != null) {
                info = connectivityManager.getActiveNetworkInfo();
            }
        }

        if (info != null && info.getState() != NetworkInfo.State.DISCONNECTED) {
            if (info.getState() == NetworkInfo.State.CONNECTED) {
                connected = true;
                networkType = toNetworkType(application, info.getType());
                subtypeName = info.getSubtypeName();
                extraInfo = info.getExtraInfo();
                if (extraInfo == null) {
                    extraInfo = info.getTypeName();
                }
            }
        } else {
            connected = false;
            networkType = -1;
            subtypeName = null;
            extraInfo = null;
        }

    }


    /**
     * Refreshes the cache before answering, so the result reflects the current active network.
     */
    public static boolean isConnected(Application application) {
        updateNetworkState(null, application);
        return connected;
    }

    /**
     * Returns the cached type without refreshing it.
     */
    public static int getNetworkType(Application application) {
        return networkType;
    }

    public static String getExtraInfo(Application application) {
        return extraInfo;
    }

}
