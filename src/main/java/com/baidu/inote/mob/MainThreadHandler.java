/*
 * Base Handler bound to the main looper, whichever thread constructs it.
 */
package com.baidu.inote.mob;

import android.os.Handler;
import android.os.Looper;

public abstract class MainThreadHandler extends Handler {
	public MainThreadHandler() {
		super(Looper.getMainLooper());
	}
}
