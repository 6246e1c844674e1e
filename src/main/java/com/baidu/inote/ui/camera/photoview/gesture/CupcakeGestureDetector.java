/*
 * Turns single-pointer touch events into drag and fling callbacks on the stored listener.
 * ACTION_DOWN records the start point and obtains a VelocityTracker. ACTION_MOVE reports
 * incremental drags once the pointer has moved past the touch slop. ACTION_UP may report a fling
 * before the tracker is recycled. Positions are read only through getActiveX and getActiveY, so
 * subclasses can point them at another pointer.
 */
package com.baidu.inote.ui.camera.photoview.gesture;

import android.content.Context;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

import com.baidu.inote.ui.camera.photoview.logging.LoggerHolder;

/**
 * cupcake gesture detecotr
 * 
 */
public class CupcakeGestureDetector implements IGestureDetector {
	protected OnGestureListener listener;

	@Override
	public void setGestureListener(OnGestureListener listener) {
		this.listener = listener;
	}

	/**
	 * Last position passed to onDrag; until a drag starts it stays at the down point, so the slop
	 * test measures total travel from there.
	 */
	float lastTouchX;
	float lastTouchY;
	final float touchSlop;
	final float minimumFlingVelocity;
	private VelocityTracker velocityTracker;
	private boolean dragging;

	float getActiveX(MotionEvent ev) {
		return ev.getX();
	}

	float getActiveY(MotionEvent ev) {
		return ev.getY();
	}

	@Override
	public boolean isScaling() {
		return false;
	}

	@Override
	public boolean isDragging() {
		return dragging;
	}

	public CupcakeGestureDetector(Context context) {
		final ViewConfiguration configuration = ViewConfiguration.get(context);
		minimumFlingVelocity = configuration.getScaledMinimumFlingVelocity();
		touchSlop = configuration.getScaledTouchSlop();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A fresh tracker for each gesture; UP and CANCEL recycle it, and a null tracker only
			// disables fling detection.
			velocityTracker = VelocityTracker.obtain();
			if (null != velocityTracker) {
				velocityTracker.addMovement(ev);
			} else {
				LoggerHolder.getLogger().info("CupcakeGestureDetector", "Velocity tracker is null");
			}

			lastTouchX = getActiveX(ev);
			lastTouchY = getActiveY(ev);
			dragging = false;
			break;
		case MotionEvent.ACTION_MOVE: {
			final float x = getActiveX(ev);
			final float y = getActiveY(ev);
			final float dx = x - lastTouchX, dy = y - lastTouchY;

			if (!dragging) {
				// Example: with a slop of 8, a move of dx 6, dy 8 from the down point gives a
				// distance of 10, so dragging starts and onDrag(6, 8) is sent on this same event.
				dragging = Math.sqrt((dx * dx) + (dy * dy)) >= touchSlop;
			}

			if (dragging) {
				listener.onDrag(dx, dy);
				// Updating after each report makes later deltas relative to the previous move, not
				// to the down point.
				lastTouchX = x;
				lastTouchY = y;

				if (null != velocityTracker) {
					velocityTracker.addMovement(ev);
				}
			}
			break;
		}
		case MotionEvent.ACTION_CANCEL:
			// Recycle Velocity Tracker
			if (null != velocityTracker) {
				velocityTracker.recycle();
				velocityTracker = null;
			}
			break;
		case MotionEvent.ACTION_UP:
			if (dragging) {
				if (null != velocityTracker) {
					lastTouchX = getActiveX(ev);
					lastTouchY = getActiveY(ev);

					// Compute velocity in pixels per second
					velocityTracker.addMovement(ev);
					// Units of 1000 ms give pixels per second, the same unit as
					// minimumFlingVelocity from ViewConfiguration.
					velocityTracker.computeCurrentVelocity(1000);

					final float vX = velocityTracker.getXVelocity(), vY = velocityTracker
							.getYVelocity();

					// If the velocity is greater than minVelocity, perform a
					// fling
					if (Math.max(Math.abs(vX), Math.abs(vY)) >= minimumFlingVelocity) {
						// Either axis reaching the minimum is enough, and both velocities reach
						// the listener negated.
						listener.onFling(lastTouchX, lastTouchY, -vX, -vY);
					}
				}
			}

			// Recycle Velocity Tracker
			if (null != velocityTracker) {
				velocityTracker.recycle();
				velocityTracker = null;
			}
			break;
		default:
			break;
		}

		// Every event is reported as handled, whatever its action.
		return true;
	}
}
