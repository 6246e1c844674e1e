/*
 * Static gate around StatApi that is off by default, since the flag starts false. setEnabled(true)
 * must come before init for any call except setDebugMode to reach StatApi. Non-empty user ids and
 * access keys are encrypted with NativeCrypto before they are passed on. Every gated call prints
 * and swallows its exceptions.
 */
package com.baidu.inote.mob.analytics;

import android.content.Context;

import com.baidu.inote.mob.AMApplication;
import com.baidu.inote.mob.util.StringUtils;
import com.dorvevo.statistics.StatApi;
import com.note.ndklib.NativeCrypto;

public class StatApiManager {

	private static boolean enabled;

	public static void setEnabled(boolean enable) {
		enabled = enable;
	}

	/**
	 * Needs AMApplication.getInstance, so it can run only after onCreate has assigned the
	 * instance; the channel is the app config's cid, and the client mark is 1.
	 */
	public static void init() {
		if (enabled) {
			try {
				AMApplication application = AMApplication.getInstance();
				StatApi.init(application);
				StatApi.setChannel(application.getAppConfig().getCid());
				StatApi.setClientMark(1);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Not gated by enabled and not wrapped in a try, so it reaches StatApi even while disabled and
	 * can throw.
	 */
	public static void setDebugMode(boolean debugMode) {
		StatApi.setDebugMode(debugMode);
	}

	public static void setUserId(String userId) {
		if (enabled) {
			try {
				// Ids that StringUtils.isEmpty reports as empty skip encryption and are passed on
				// unchanged.
				if (!StringUtils.isEmpty(userId)) {
					userId = NativeCrypto.getInstance().encrypt(userId);
				}
				StatApi.setUserId(userId);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static void start(String accessKey) {
		if (enabled) {
			try {
				// The same rule as setUserId applies: only a non-empty access key is encrypted
				// before StatApi.start.
				if (!StringUtils.isEmpty(accessKey)) {
					accessKey = NativeCrypto.getInstance().encrypt(accessKey);
				}
				StatApi.start(accessKey);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static void sendEvent(Context context, int eventId, String... args) {
		if (enabled) {
			try {
				// The args array is forwarded as is, after the context and event id.
				StatApi.sendEvent(context, eventId, args);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static void onResume(Context context) {
		if (enabled) {
			try {
				StatApi.onResume(context);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static void onPause(Context context) {
		if (enabled) {
			try {
				StatApi.onPause(context);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
