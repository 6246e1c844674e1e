/*
 * Wraps android.util.Log so that each level writes only when the caller passes debug as true.
 * StatManager and the other callers pass the config's debug flag, so nothing is logged unless
 * debug mode is on.
 */
package com.dorvevo.statistics.core;

import android.util.Log;

/**
 * Debug日志记录
 */
public class DebugLog {

	public static void verbose(boolean debug, String tag, String message) {
		if (debug) {
			Log.v(tag, message);
		}
	}

	
	public static void error(boolean debug, String tag, String message,Exception e) {
		if (debug) {
			Log.e(tag, message,e);
		}
	}

	public static void info(boolean debug, String tag, String message) {
		if (debug) {
			Log.i(tag, message);
		}
	}

	public static void warn(boolean debug, String tag, String message) {
		if (debug) {
			Log.w(tag, message);
		}
	}
	public static void debug(boolean debug, String tag, String message) {
		if (debug) {
			Log.d(tag, message);
		}
	}
}
