/*
 * Static gate around StatService: each call is forwarded only while enabled is true, which
 * AMApplication sets before calling initStatService. When disabled, init and events write debug
 * lines instead. Every forwarded call except start prints and swallows its exceptions.
 */
package com.baidu.inote.mob.analytics;

import android.content.Context;

import com.baidu.inote.mob.AMApplication;
import com.baidu.inote.mob.Logger2;
import com.baidu.mobstat.StatService;

public class AnalyticsManager {

	private static boolean enabled;

	/**
	 * Reads the cid from the running AMApplication's config, so it needs the instance set in
	 * onCreate. It also sets the session timeout to 30, the log sender delay to 5, turns debug off
	 * and enables auto tracing.
	 */
	public static void initStatService(Context mAppContext) {
		if (enabled) {
			try {
				StatService.setAppChannel(mAppContext, AMApplication.getInstance().getAppConfig().getCid(), true);
				StatService.setSessionTimeOut(30);
				StatService.setLogSenderDelayed(5);
				StatService.setDebugOn(false);
				StatService.autoTrace(mAppContext, true, false);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else {
			Logger2.debug("MtjManager", "AnalyticManager is in QA mode.");
		}
	}

	/**
	 * Unlike the other calls, start lets exceptions from StatService propagate.
	 */
	public static void start(Context context) {
		if (enabled) {
			StatService.start(context);
		}
	}

	public static void onResume(Context context) {
		if (enabled) {
			try {
				StatService.onResume(context);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static void onPause(Context context) {
		if (enabled) {
			try {
				StatService.onPause(context);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * The int is used as both event id and label; for example, 12 sends id "12" with label "12".
	 */
	public static void onEventId(Context context, int eventId) {
		onEvent(context, Integer.toString(eventId), Integer.toString(eventId));
	}

	public static void onEvent(Context context, String eventId, String evenLabel) {
		if (enabled) {
			try {
				StatService.onEvent(context, eventId, evenLabel);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			// When disabled, the event is logged as a JSON-like debug line instead of being sent.
			Logger2.debug("MtjManager", "event:{\"id\":\"" + String.valueOf(eventId) + "\",\"label\":\"" + String.valueOf(evenLabel) + "\",\"context\":\"" + context + "\"}");
		}
	}

	public static void setEnabled(boolean enable) {
		enabled = enable;
	}

}
