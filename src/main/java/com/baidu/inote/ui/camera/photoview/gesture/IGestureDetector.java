/*
 * Common contract for the version-specific detectors: feed touch events in, then query scaling and
 * dragging state.
 */
package com.baidu.inote.ui.camera.photoview.gesture;

import android.view.MotionEvent;

/**
 * Gesture detector interface
 * 
 */
public interface IGestureDetector {

	public boolean onTouchEvent(MotionEvent ev);

	public boolean isScaling();

	public boolean isDragging();

	public void setGestureListener(OnGestureListener listener);
}
