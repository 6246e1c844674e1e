// Stand-in for Baidu Mobile Statistics (com.baidu.mobstat.StatService, not served by any
// registry): records each call in memory and sends nothing.
package com.baidu.mobstat;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Each call appends one line to a lock-guarded list that is never cleared; getRecords returns a
 * read-only copy, so a list already returned does not change with later calls.
 */
public class StatService {

    private static final List<String> records = new ArrayList<String>();

    private StatService() {
    }

    private static synchronized void record(String call) {
        records.add(call);
    }

    /**
     * The calls recorded so far, oldest first, e.g. "onEvent(12, 12)".
     */
    public static synchronized List<String> getRecords() {
        return Collections.unmodifiableList(new ArrayList<String>(records));
    }

    public static void setAppChannel(Context context, String channel, boolean saveChannel) {
        record("setAppChannel(" + channel + ", " + saveChannel + ")");
    }

    public static void setSessionTimeOut(int seconds) {
        record("setSessionTimeOut(" + seconds + ")");
    }

    public static void setLogSenderDelayed(int seconds) {
        record("setLogSenderDelayed(" + seconds + ")");
    }

    public static void setDebugOn(boolean debugOn) {
        record("setDebugOn(" + debugOn + ")");
    }

    public static void autoTrace(Context context, boolean trace, boolean fragmentTrace) {
        record("autoTrace(" + trace + ", " + fragmentTrace + ")");
    }

    public static void start(Context context) {
        record("start()");
    }

    public static void onResume(Context context) {
        record("onResume(" + context.getClass().getName() + ")");
    }

    public static void onPause(Context context) {
        record("onPause(" + context.getClass().getName() + ")");
    }

    public static void onEvent(Context context, String eventId, String label) {
        record("onEvent(" + eventId + ", " + label + ")");
    }
}
