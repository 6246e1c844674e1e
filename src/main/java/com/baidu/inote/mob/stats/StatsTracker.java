package com.baidu.inote.mob.stats;

import android.content.Context;

import com.baidu.inote.mob.analytics.StatApiManager;

/**
 * Event statistics under the older name; events go through StatApiManager.sendEvent.
 * 
 */

public class StatsTracker {

    public static void onEvent(Context context, int eventId) {
        StatApiManager.sendEvent(context, eventId);
    }
}
