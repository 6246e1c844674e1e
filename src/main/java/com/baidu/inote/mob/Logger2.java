/*
 * Thin wrappers over Log.d, one of which logs only when its flag is true.
 */
package com.baidu.inote.mob;

import android.util.Log;

public class Logger2 {

	public static void debug(String s, String s2) {
		Log.d(s, s2);
	}

	public static void debugIf(boolean b, String s, String s2) {
		if (b) {
			Log.d(s, s2);
		}
	}

}
