/*
 * Picks a detector by running SDK: Cupcake below Eclair, Eclair below Froyo, Froyo otherwise, then
 * attaches the listener before returning it.
 */
package com.baidu.inote.ui.camera.photoview.gesture;

import android.content.Context;
import android.os.Build;

public final class GestureDetectorFactory {

	public static IGestureDetector create(Context context, OnGestureListener listener) {
		final int sdkVersion = Build.VERSION.SDK_INT;
		IGestureDetector mDetector;
		if (sdkVersion < Build.VERSION_CODES.ECLAIR) {
			mDetector = new CupcakeGestureDetector(context);
		} else if (sdkVersion < Build.VERSION_CODES.FROYO) {
			mDetector = new EclairGestureDetector(context);
		} else {
			mDetector = new FroyoGestureDetector(context);
		}
		mDetector.setGestureListener(listener);
		return mDetector;
	}
}
