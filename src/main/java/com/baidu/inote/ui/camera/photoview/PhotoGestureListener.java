/*
 * Handles single and double taps on a zoomable image by querying a ZoomController. A confirmed
 * single tap inside the displayed image is reported as a fraction of its size, and otherwise as a
 * view tap in raw coordinates. A double tap steps the scale up to medium, then to maximum, then
 * back to minimum, centred on the tap.
 */
package com.baidu.inote.ui.camera.photoview;

import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Description:双击特效控制类
 */
public class PhotoGestureListener implements GestureDetector.OnDoubleTapListener {

    private ZoomController zoomController;

    public PhotoGestureListener(ZoomController controller) {
        setZoomController(controller);
    }

    public void setZoomController(ZoomController controller) {
        this.zoomController = controller;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent ev) {
        if (zoomController != null) {

            ImageView imageView = zoomController.getImageView();
            if (null != zoomController.getPhotoTapListener()) {
                RectF displayRect = zoomController.getDisplayRect();
                if (null != displayRect) {
                    final float x = ev.getX(), y = ev.getY();

                    if (displayRect.contains(x, y)) {
                        // Normalizes the tap to 0..1 within the displayed image; e.g. with left
                        // 100 and width 800, a tap at x 500 gives 0.5.
                        float xResult = (x - displayRect.left) / displayRect.width();
                        float yResult = (y - displayRect.top) / displayRect.height();
                        zoomController.getPhotoTapListener().onPhotoTap(imageView, xResult, yResult);

                        return true;
                    }
                }
            }

            // Reached when there is no photo listener or display rect, or the tap is outside the
            // image; the method returns false even after notifying this listener.
            if (zoomController.getViewTapListener() != null) {
                zoomController.getViewTapListener().onViewTap(imageView, ev.getX(), ev.getY());
            }
        }

        return false;
    }

    @Override
    public boolean onDoubleTap(MotionEvent ev) {
        if (zoomController == null) {
            return false;
        }

        // An ArrayIndexOutOfBoundsException from these scale calls is swallowed, and the tap still
        // counts as handled.
        try {
            float scale = zoomController.getScale();
            float x = ev.getX();
            float y = ev.getY();

            // A scale at or above maximum fails both tests and drops to minimum; every change is
            // animated around the tap point.
            if (scale < zoomController.getMediumScale()) {
                zoomController.setScale(zoomController.getMediumScale(), x, y, true);
            } else if (scale >= zoomController.getMediumScale() && scale < zoomController.getMaximumScale()) {
                zoomController.setScale(zoomController.getMaximumScale(), x, y, true);
            } else {
                zoomController.setScale(zoomController.getMinimumScale(), x, y, true);
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            // ignored
        }

        return true;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
        // Wait for the confirmed onDoubleTap() instead
        return false;
    }
}
