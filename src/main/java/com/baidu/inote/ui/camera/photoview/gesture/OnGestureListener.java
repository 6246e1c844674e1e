/*
 * Callbacks that receive drag deltas, fling start points and velocities, and scale steps.
 */
package com.baidu.inote.ui.camera.photoview.gesture;

public interface OnGestureListener {

	void onDrag(float dx, float dy);

	void onFling(float startX, float startY, float velocityX, float velocityY);

	void onScale(float scaleFactor, float focusX, float focusY);
}
