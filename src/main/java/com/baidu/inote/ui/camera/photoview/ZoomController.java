/*
 * Turns touches on an ImageView into changes of suppMatrix and shows the product of the fitted
 * base matrix and suppMatrix as the image matrix. Events pass through onTouch to the scale-drag
 * detector, which calls back onDrag, onScale and onFling, and to a GestureDetector whose double
 * taps go to PhotoGestureListener. Every change ends in checkAndDisplayMatrix, which first shifts
 * suppMatrix to keep the image in the view and records which horizontal edge it touches; onDrag
 * reads that to let a parent take the drag. Zoom animations and flings run as Runnables posted to
 * the view, one frame at a time.
 */
package com.baidu.inote.ui.camera.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewCompat;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.ImageView;

import com.baidu.inote.ui.camera.photoview.gesture.GestureDetectorFactory;
import com.baidu.inote.ui.camera.photoview.gesture.IGestureDetector;
import com.baidu.inote.ui.camera.photoview.gesture.OnGestureListener;
import com.baidu.inote.ui.camera.photoview.scroller.AbstractScroller;

/**
 * Description:缩放、拖动、旋转控制类
 * Drives the image matrix of a PhotoView: pinch zoom, drag, fling, double tap zoom and rotation.
 * The matrix shown is baseMatrix (the drawable fitted into the view) followed by suppMatrix (the
 * user's zoom, offset and rotation).
 */
public class ZoomController implements View.OnTouchListener, OnGestureListener {

    /**
     * Which horizontal edge of the image lines up with the view: NONE when it overflows both
     * sides, BOTH when the image is no wider than the view.
     */
    private static final int EDGE_NONE = -1;
    private static final int EDGE_LEFT = 0;
    private static final int EDGE_RIGHT = 1;
    private static final int EDGE_BOTH = 2;

    private static final int ZOOM_DURATION = 200;

    /**
     * setScale ignores targets outside minScale to maxScale, onScale stops enlarging at maxScale,
     * and a release below minScale animates back up to it.
     */
    private float minScale = 1.0f;
    private float midScale = 1.75f;
    private float maxScale = 3.0f;

    private final ImageView imageView;
    private final GestureDetector gestureDetector;
    private final IGestureDetector scaleDragDetector;
    private final Interpolator interpolator = new AccelerateDecelerateInterpolator();

    /**
     * drawMatrix, displayRect and matrixValues are reused on every call, so a returned rect or
     * matrix is overwritten by the next call.
     */
    private final Matrix baseMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    private final Matrix suppMatrix = new Matrix();
    private final RectF displayRect = new RectF();
    private final float[] matrixValues = new float[9];

    private OnPhotoTapListener photoTapListener;
    private OnViewTapListener viewTapListener;

    private ImageView.ScaleType scaleType = ImageView.ScaleType.FIT_CENTER;
    private int scrollEdge = EDGE_BOTH;
    private FlingRunnable currentFlingRunnable;

    public ZoomController(ImageView imageView) {
        this.imageView = imageView;
        // Replaces any touch listener already set on the view.
        imageView.setOnTouchListener(this);

        Context context = imageView.getContext();
        scaleDragDetector = GestureDetectorFactory.create(context, this);
        // The plain listener does nothing; this detector is kept for its double-tap callbacks.
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener());
        gestureDetector.setOnDoubleTapListener(new PhotoGestureListener(this));
    }

    /**
     * Tap on the image; x and y are fractions of the displayed image, from 0 to 1.
     */
    public interface OnPhotoTapListener {
        void onPhotoTap(View view, float x, float y);
    }

    /**
     * Tap outside the image, in view coordinates.
     */
    public interface OnViewTapListener {
        void onViewTap(View view, float x, float y);
    }

    public ImageView getImageView() {
        return imageView;
    }

    public OnPhotoTapListener getPhotoTapListener() {
        return photoTapListener;
    }

    public OnViewTapListener getViewTapListener() {
        return viewTapListener;
    }

    public float getMinimumScale() {
        return minScale;
    }

    public float getMediumScale() {
        return midScale;
    }

    public float getMaximumScale() {
        return maxScale;
    }

    /**
     * Levels must be ascending. Example: 1, 1.75, 5.
     */
    public void setScaleLevels(float minimumScale, float mediumScale, float maximumScale) {
        minScale = minimumScale;
        midScale = mediumScale;
        maxScale = maximumScale;
    }

    /**
     * Current user scale. The rotation is left out: for a 90 degree turn the scale sits in the
     * skew values of the matrix.
     */
    public float getScale() {
        suppMatrix.getValues(matrixValues);
        // Example: a 90 degree turn at scale 2 gives MSCALE_X 0 and MSKEW_Y 2, and sqrt(0 + 4) =
        // 2.
        return (float) Math.sqrt(matrixValues[Matrix.MSCALE_X] * matrixValues[Matrix.MSCALE_X]
                + matrixValues[Matrix.MSKEW_Y] * matrixValues[Matrix.MSKEW_Y]);
    }

    public void setScale(float scale) {
        setScale(scale, imageView.getWidth() / 2f, imageView.getHeight() / 2f, false);
    }

    /**
     * Scales around the focus point; the rotation set by setRotationTo is kept.
     */
    public void setScale(float scale, float focalX, float focalY, boolean animate) {
        if (scale < minScale || scale > maxScale) {
            return;
        }

        if (animate) {
            // The animation starts from the current scale, whatever the gesture left it at.
            imageView.post(new AnimatedZoomRunnable(getScale(), scale, focalX, focalY));
        } else {
            // postScale multiplies the current scale, so the factor is target over current: from
            // 1.5 to 3 the factor is 2 around the focus.
            float deltaScale = scale / getScale();
            suppMatrix.postScale(deltaScale, deltaScale, focalX, focalY);
            checkAndDisplayMatrix();
        }
    }

    /**
     * Turns the image to the given angle around the view center, dropping zoom and offset.
     */
    public void setRotationTo(float degrees) {
        // setRotate replaces the whole matrix; the modulo keeps the angle below one turn, so 450
        // becomes 90.
        suppMatrix.setRotate(degrees % 360, imageView.getWidth() / 2f, imageView.getHeight() / 2f);
        checkAndDisplayMatrix();
    }

    public void setScaleType(ImageView.ScaleType scaleType) {
        // MATRIX is the view's own mode, the controller keeps the fitting mode.
        if (scaleType != null && scaleType != ImageView.ScaleType.MATRIX && scaleType != this.scaleType) {
            this.scaleType = scaleType;
            // False keeps the user's zoom and offset while the base fit is redone.
            update(false);
        }
    }

    /**
     * Displayed bounds of the drawable in view coordinates, or null without a drawable.
     */
    public RectF getDisplayRect() {
        // The bounds check may shift suppMatrix first, so the rect returned already has the
        // correction in it.
        checkMatrixBounds();
        return getDisplayRect(getDrawMatrix());
    }

    /**
     * Refits the drawable after it or the view size changed. A new drawable also drops zoom and
     * rotation; a new size keeps them, so a rotation set before layout survives it.
     */
    public void update(boolean resetMatrix) {
        updateBaseMatrix(imageView.getDrawable());
        if (resetMatrix) {
            suppMatrix.reset();
        }
        checkAndDisplayMatrix();
    }

    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        boolean handled = false;

        if (imageView.getDrawable() != null) {
            ViewParent parent = v.getParent();
            // Masking drops the pointer index, so secondary fingers' down and up events do not
            // match these cases.
            switch (ev.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    // The pager must not take the touch while the image is dragged; onDrag hands it
                    // back at an edge.
                    if (parent != null) {
                        parent.requestDisallowInterceptTouchEvent(true);
                    }
                    // A touch stops a running fling at once.
                    cancelFling();
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    // Zoomed out below the minimum: spring back to it.
                    if (getScale() < minScale) {
                        RectF rect = getDisplayRect();
                        if (rect != null) {
                            // Example: released at 0.8 with a minimum of 1, the image grows back
                            // from 0.8 to 1 around the center of its displayed rect.
                            v.post(new AnimatedZoomRunnable(getScale(), minScale, rect.centerX(), rect.centerY()));
                            handled = true;
                        }
                    }
                    break;
            }

            // Both detectors see every event, the scale-drag one first; either consuming it makes
            // the touch handled.
            if (scaleDragDetector.onTouchEvent(ev)) {
                handled = true;
            }

            if (gestureDetector.onTouchEvent(ev)) {
                handled = true;
            }
        }

        return handled;
    }

    @Override
    public void onDrag(float dx, float dy) {
        // While two fingers pinch, the focus movement is scaling, not a drag.
        if (scaleDragDetector.isScaling()) {
            return;
        }

        suppMatrix.postTranslate(dx, dy);
        checkAndDisplayMatrix();

        // At an edge of the image the parent (a ViewPager) may take the gesture to change page.
        ViewParent parent = imageView.getParent();
        // At EDGE_LEFT a drag to the right (dx of 1 or more) can reveal nothing more, so the
        // parent may take it; EDGE_RIGHT mirrors that for a drag to the left.
        if (parent != null && (scrollEdge == EDGE_BOTH || (scrollEdge == EDGE_LEFT && dx >= 1f)
                || (scrollEdge == EDGE_RIGHT && dx <= -1f))) {
            parent.requestDisallowInterceptTouchEvent(false);
        }
    }

    @Override
    public void onFling(float startX, float startY, float velocityX, float velocityY) {
        // A new runnable per fling; the previous one is stopped through cancelFling on the next
        // ACTION_DOWN.
        currentFlingRunnable = new FlingRunnable(imageView.getContext());
        currentFlingRunnable.fling(getImageViewWidth(), getImageViewHeight(), (int) velocityX, (int) velocityY);
        imageView.post(currentFlingRunnable);
    }

    @Override
    public void onScale(float scaleFactor, float focusX, float focusY) {
        // Enlarging stops once maxScale is reached, but one step may pass it (2.9 times 1.2 gives
        // 3.48); shrinking is always allowed and may go below minScale until the finger lifts.
        if (getScale() < maxScale || scaleFactor < 1f) {
            suppMatrix.postScale(scaleFactor, scaleFactor, focusX, focusY);
            checkAndDisplayMatrix();
        }
    }

    private void cancelFling() {
        if (currentFlingRunnable != null) {
            currentFlingRunnable.cancelFling();
            currentFlingRunnable = null;
        }
    }

    private Matrix getDrawMatrix() {
        // The base fit comes first and suppMatrix after it, so the user's changes act in view
        // coordinates.
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
        return drawMatrix;
    }

    private RectF getDisplayRect(Matrix matrix) {
        Drawable d = imageView.getDrawable();
        if (d != null) {
            displayRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            matrix.mapRect(displayRect);
            return displayRect;
        }
        return null;
    }

    private void checkAndDisplayMatrix() {
        // Without a drawable the check fails and the image matrix is left unchanged.
        if (checkMatrixBounds()) {
            imageView.setImageMatrix(getDrawMatrix());
        }
    }

    /**
     * Keeps the image inside the view: a side smaller than the view is centered, a larger one may
     * not leave a gap at its edges.
     */
    private boolean checkMatrixBounds() {
        RectF rect = getDisplayRect(getDrawMatrix());
        if (rect == null) {
            return false;
        }

        // Only the correction is computed here; it is added to suppMatrix at the end.
        final float height = rect.height(), width = rect.width();
        float deltaX = 0, deltaY = 0;

        final int viewHeight = getImageViewHeight();
        if (height <= viewHeight) {
            if (scaleType == ImageView.ScaleType.FIT_START) {
                deltaY = -rect.top;
            } else if (scaleType == ImageView.ScaleType.FIT_END) {
                deltaY = viewHeight - height - rect.top;
            } else {
                // Example: a view 1000 high and an image 600 high at top 50 gives deltaY 200 - 50
                // = 150, centering it.
                deltaY = (viewHeight - height) / 2 - rect.top;
            }
        } else if (rect.top > 0) {
            // A taller image may not leave a gap: top 50 shifts it up by 50, a bottom 40 short of
            // the view shifts it down by 40.
            deltaY = -rect.top;
        } else if (rect.bottom < viewHeight) {
            deltaY = viewHeight - rect.bottom;
        }

        final int viewWidth = getImageViewWidth();
        if (width <= viewWidth) {
            // Horizontally a narrower image is centered for every scale type, unlike the vertical
            // case.
            deltaX = (viewWidth - width) / 2 - rect.left;
            scrollEdge = EDGE_BOTH;
        } else if (rect.left > 0) {
            scrollEdge = EDGE_LEFT;
            deltaX = -rect.left;
        } else if (rect.right < viewWidth) {
            deltaX = viewWidth - rect.right;
            scrollEdge = EDGE_RIGHT;
        } else {
            scrollEdge = EDGE_NONE;
        }

        // Written into suppMatrix so the next getDrawMatrix shows the corrected position.
        suppMatrix.postTranslate(deltaX, deltaY);
        return true;
    }

    private void updateBaseMatrix(Drawable d) {
        // Without a drawable the base stays identity.
        baseMatrix.reset();
        if (d == null) {
            return;
        }

        final float viewWidth = getImageViewWidth();
        final float viewHeight = getImageViewHeight();
        final int drawableWidth = d.getIntrinsicWidth();
        final int drawableHeight = d.getIntrinsicHeight();

        RectF tempSrc = new RectF(0, 0, drawableWidth, drawableHeight);
        RectF tempDst = new RectF(0, 0, viewWidth, viewHeight);

        switch (scaleType) {
            case CENTER:
                // CENTER does not scale: a 400 wide drawable in a 1000 wide view moves right by
                // 300.
                baseMatrix.postTranslate((viewWidth - drawableWidth) / 2F, (viewHeight - drawableHeight) / 2F);
                break;
            case FIT_START:
                baseMatrix.setRectToRect(tempSrc, tempDst, Matrix.ScaleToFit.START);
                break;
            case FIT_END:
                baseMatrix.setRectToRect(tempSrc, tempDst, Matrix.ScaleToFit.END);
                break;
            case FIT_XY:
                baseMatrix.setRectToRect(tempSrc, tempDst, Matrix.ScaleToFit.FILL);
                break;
            default:
                // FIT_CENTER and the scale types not listed above all get a centered fit.
                baseMatrix.setRectToRect(tempSrc, tempDst, Matrix.ScaleToFit.CENTER);
                break;
        }
    }

    private int getImageViewWidth() {
        return imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
    }

    private int getImageViewHeight() {
        return imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
    }

    /**
     * Zooms from one scale to another over ZOOM_DURATION ms, one step per animation frame.
     */
    private class AnimatedZoomRunnable implements Runnable {

        private final float focalX, focalY;
        private final long startTime;
        private final float zoomStart, zoomEnd;

        public AnimatedZoomRunnable(float currentZoom, float targetZoom, float focalX, float focalY) {
            this.focalX = focalX;
            this.focalY = focalY;
            startTime = System.currentTimeMillis();
            zoomStart = currentZoom;
            zoomEnd = targetZoom;
        }

        @Override
        public void run() {
            // Linear progress clamped to 1: 100 ms into a 200 ms zoom gives 0.5, which the
            // accelerate-decelerate curve keeps at 0.5.
            float t = Math.min(1f, (System.currentTimeMillis() - startTime) * 1f / ZOOM_DURATION);
            t = interpolator.getInterpolation(t);
            float scale = zoomStart + t * (zoomEnd - zoomStart);
            // The step is again relative to the current scale, as postScale multiplies.
            float deltaScale = scale / getScale();

            suppMatrix.postScale(deltaScale, deltaScale, focalX, focalY);
            checkAndDisplayMatrix();

            // The frame with t at 1 lands exactly on zoomEnd and ends the animation.
            if (t < 1f) {
                ViewCompat.postOnAnimation(imageView, this);
            }
        }
    }

    /**
     * Moves the zoomed image after a fling, inside its bounds.
     */
    private class FlingRunnable implements Runnable {

        private final AbstractScroller scroller;
        private int currentX, currentY;

        public FlingRunnable(Context context) {
            scroller = AbstractScroller.getScroller(context);
        }

        public void cancelFling() {
            scroller.forceFinished(true);
        }

        public void fling(int viewWidth, int viewHeight, int velocityX, int velocityY) {
            final RectF rect = getDisplayRect();
            if (rect == null) {
                return;
            }

            // Scroll x is how far the image's left edge sits left of the view: an image 1500 wide
            // at left -200 in a 1000 wide view starts at 200 with a range of 0 to 500.
            final int startX = Math.round(-rect.left);
            final int minX, maxX, minY, maxY;

            if (viewWidth < rect.width()) {
                minX = 0;
                maxX = Math.round(rect.width() - viewWidth);
            } else {
                // An image that fits horizontally gets a zero-width range, so it does not move
                // sideways.
                minX = maxX = startX;
            }

            final int startY = Math.round(-rect.top);
            if (viewHeight < rect.height()) {
                minY = 0;
                maxY = Math.round(rect.height() - viewHeight);
            } else {
                minY = maxY = startY;
            }

            currentX = startX;
            currentY = startY;

            // Nothing to scroll when the image fits in both directions.
            if (minX != maxX || minY != maxY) {
                scroller.fling(startX, startY, velocityX, velocityY, minX, maxX, minY, maxY, 0, 0);
            }
        }

        @Override
        public void run() {
            // Stops the chain once the scroller is finished or forced to finish by cancelFling.
            if (scroller.isFinished()) {
                return;
            }

            if (scroller.computeScroll()) {
                final int newX = scroller.getCurrX();
                final int newY = scroller.getCurrY();

                // A growing scroll x moves the image left: from 200 to 260 translates by -60.
                suppMatrix.postTranslate(currentX - newX, currentY - newY);
                checkAndDisplayMatrix();

                currentX = newX;
                currentY = newY;

                // Posted again only while computeScroll reports motion.
                ViewCompat.postOnAnimation(imageView, this);
            }
        }
    }
}
