/*
 * Turns touch events from a PhotoCropImageView into crop-box drags and matrix scaling. The view
 * forwards each masked action to one of the on* methods. Drags go to the view's crop overlay, and
 * zoom rebuilds drawMatrix from baseMatrix. attachView must run before any handler, since every
 * handler reads the attached view.
 */
package com.baidu.inote.ui.camera.photoview;

import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.view.MotionEvent;

public class MatrixTouchHelper {

    protected static final int TOUCH_MODE_NONE = 0;

    protected static final int TOUCH_MODE_DRAG = 1;

    protected static final int TOUCH_MODE_ZOOM = 2;

    protected int touchMode = TOUCH_MODE_NONE;

    /**
     * Snapshot of the fitted image matrix taken in attachView. Zoom restarts drawMatrix from it,
     * and cropAndSave reads its values to map the crop box back to image pixels.
     */
    protected Matrix baseMatrix = new Matrix();

    protected Matrix drawMatrix = new Matrix();

    /**
     * Top-left of the fitted image in view coordinates, written by PhotoCropImageView.fitToView.
     */
    protected Point offset;

    private float lastX;

    private float lastY;

    private boolean dragging;

    private float baseDistance = 1;

    private PointF midPoint = new PointF();

    private PointF downPoint = new PointF();

    protected float[] matrixValues;

    PhotoCropImageView view;

    /**
     * Copies the view's current image matrix into both matrices so drawing and mapping start from
     * the same transform; fitToView calls this after every fit.
     */
    public void attachView(PhotoCropImageView target) {
        view = target;
        drawMatrix.set(view.getImageMatrix());
        baseMatrix.set(drawMatrix);

        matrixValues = new float[9];
        drawMatrix.getValues(matrixValues);
    }

    /**
     * Lets the overlay pick the handle under the finger and records the point, so the first move
     * sends the delta from touch-down.
     */
    public void onTouchDown(MotionEvent ev) {
        downPoint.set(ev.getX(), ev.getY());
        touchMode = TOUCH_MODE_DRAG;
        if (view.cropOverlay != null) {
            view.cropOverlay.selectHandle(ev.getX(), ev.getY());

            lastX = ev.getX();
            lastY = ev.getY();
        }
        dragging = true;
    }

    /**
     * A second finger cancels the drag: with mode NONE, later moves do nothing until a new
     * touch-down.
     */
    public void onSecondPointerDown(MotionEvent ev) {
        touchMode = TOUCH_MODE_NONE;
        if (view.cropOverlay != null) {
            view.cropOverlay.reset();
        }

        dragging = false;
    }

    public void onTouchUp(MotionEvent ev) {
        touchMode = TOUCH_MODE_NONE;
        if (view.cropOverlay != null) {
            view.cropOverlay.reset();
        }
        dragging = false;
    }

    public void onPointerUp(MotionEvent ev) {
        dragging = false;
    }

    /**
     * Each drag sends only the movement since the previous event, then advances lastX/lastY.
     */
    public void onTouchMove(MotionEvent ev) {
        if (touchMode == TOUCH_MODE_DRAG) {
            if (view.cropOverlay != null) {
                view.cropOverlay.drag(ev.getX() - lastX, ev.getY() - lastY);

                lastX = ev.getX();
                lastY = ev.getY();
            }
        } else if (touchMode == TOUCH_MODE_ZOOM) {
            float newDist = spacing(ev);
            if (newDist > 10f) {
                // Rebuilding from baseMatrix makes the scale a ratio to the starting spacing
                // instead of compounding per event; spacings of 10 px or less are skipped.
                drawMatrix.set(baseMatrix);
                float scale = (newDist / baseDistance);
                drawMatrix.postScale(scale, scale, midPoint.x, midPoint.y);
            }
        }
    }

    /**
     * Distance between the first two pointers, e.g. (0,0) and (30,40) gives 50; returns 0 with
     * fewer than two pointers.
     */
    private float spacing(MotionEvent event) {
        if (event.getPointerCount() < 2) {
            return 0;
        }
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

}
