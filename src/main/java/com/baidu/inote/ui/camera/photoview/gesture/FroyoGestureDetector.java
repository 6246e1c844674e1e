/*
 * Adds pinch scaling on top of the active-pointer drag detector. Every event goes to a
 * ScaleGestureDetector before the inherited handling. Scale steps reach the shared listener as
 * onScale, and isScaling reports whether the platform detector is mid-gesture.
 */
package com.baidu.inote.ui.camera.photoview.gesture;

import android.annotation.TargetApi;
import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * FroyoScale gesture detector
 * 
 */
@TargetApi(8)
public class FroyoGestureDetector extends EclairGestureDetector {

	protected final ScaleGestureDetector scaleDetector;

	public FroyoGestureDetector(Context context) {
		super(context);

		ScaleGestureDetector.OnScaleGestureListener mScaleListener = new ScaleGestureDetector.OnScaleGestureListener() {

			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float scaleFactor = detector.getScaleFactor();

				// Returning false leaves the step unhandled, so the platform detector keeps
				// accumulating rather than passing on a bad factor.
				if (Float.isNaN(scaleFactor) || Float.isInfinite(scaleFactor))
					return false;

				listener.onScale(scaleFactor, detector.getFocusX(), detector.getFocusY());
				return true;
			}

			@Override
			public boolean onScaleBegin(ScaleGestureDetector detector) {
				// Returning true lets the scale gesture begin.
				return true;
			}

			@Override
			public void onScaleEnd(ScaleGestureDetector detector) {
			}
		};

		scaleDetector = new ScaleGestureDetector(context, mScaleListener);
	}

	@Override
	public boolean isScaling() {
		return scaleDetector.isInProgress();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		scaleDetector.onTouchEvent(ev);
		return super.onTouchEvent(ev);
	}
}
