/*
 * Extends the single-pointer detector to multi-touch by following one active pointer id. Each
 * event first updates that id, then resolves it to a pointer index that getActiveX and getActiveY
 * read. Only then does the inherited drag and fling logic run.
 */
package com.baidu.inote.ui.camera.photoview.gesture;

import android.annotation.TargetApi;
import android.content.Context;
import android.view.MotionEvent;

import com.baidu.inote.ui.camera.photoview.MotionEventUtils;

/**
 * Eclair gesture detector, tracking the active pointer
 * 
 */
@TargetApi(5)
public class EclairGestureDetector extends CupcakeGestureDetector {

	private static final int INVALID_POINTER_ID = -1;

	private int activePointerId = INVALID_POINTER_ID;
	private int activePointerIndex = 0;

	public EclairGestureDetector(Context context) {
		super(context);
	}

	@Override
	float getActiveX(MotionEvent ev) {
		try {
			// If the index does not fit this event, getX throws and the catch falls back to the
			// first pointer.
			return ev.getX(activePointerIndex);
		} catch (Exception e) {
			return ev.getX();
		}
	}

	@Override
	float getActiveY(MotionEvent ev) {
		try {
			return ev.getY(activePointerIndex);
		} catch (Exception e) {
			return ev.getY();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {

		// Masking strips the pointer index bits, so ACTION_POINTER_UP matches whichever finger
		// lifts.
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			activePointerId = ev.getPointerId(0);
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			activePointerId = INVALID_POINTER_ID;
			break;
		case MotionEvent.ACTION_POINTER_UP:
			final int pointerIndex = MotionEventUtils.getActionIndex(ev.getAction());
			final int pointerId = ev.getPointerId(pointerIndex);
			if (pointerId == activePointerId) {
				// This was our active pointer going up. Choose a new
				// active pointer and adjust accordingly.
				final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
				// Takes the other of the first two pointers: if index 0 lifted, index 1 takes
				// over, otherwise index 0 does.
				activePointerId = ev.getPointerId(newPointerIndex);
				// Resetting the last point to the new pointer keeps the next drag delta from
				// jumping by the gap between the fingers.
				lastTouchX = ev.getX(newPointerIndex);
				lastTouchY = ev.getY(newPointerIndex);
			}
			break;
		}

		// With no active pointer, id 0 is looked up instead.
		activePointerIndex = ev.findPointerIndex(activePointerId != INVALID_POINTER_ID ? activePointerId
				: 0);
		return super.onTouchEvent(ev);
	}
}
