// Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk:core 4.x, not served by any registry):
// switches the SDK's logging on.
package com.sina.weibo.sdk.utils;

public class LogUtil {

    private static boolean enabled;

    public static void enableLog() {
        enabled = true;
    }

    public static boolean isLogEnabled() {
        return enabled;
    }
}
