/*
 * Logger that forwards to android.util.Log and returns the platform call's result unchanged.
 */
package com.baidu.inote.ui.camera.photoview.logging;

import android.util.Log;

public class LogcatLogger implements Logger2 {

	@Override
	public int debug(String tag, String msg) {
		return Log.d(tag, msg);
	}

	@Override
	public int info(String tag, String msg) {
		return Log.i(tag, msg);
	}
}
