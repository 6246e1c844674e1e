/*
 * Keeps the decoded bitmap and a copy turned by defAngle for display. setupCrop fits that copy
 * centred in the padded content area, builds a CropQuad with that rectangle and scale, seeds it
 * with detected corners and attaches a MagnifierGlass. A new bitmap or a size change discards the
 * quad and rebuilds it. Touches go to the quad as a pick, then per-event deltas, then a reset.
 * getResultPath hands the quad, path, sample size and angle to the app's image corrector.
 */
package com.baidu.inote.ocr;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.baidu.inote.NoteApplication;
import com.baidu.inote.mob.AMApplication;

import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Point;

import java.util.List;

/**
 * Shows the photo to recognize, turned by its default angle and fitted into the view, with a
 * crop quad the user drags by its handles and a magnifier over the handle being dragged. The
 * quad starts on the document edges found in the photo, or on the whole photo.
 */
public class OcrCropImageView extends ImageView {

    private String imagePath;
    /**
     * This is clamped to at least 1 by setImageSource.
     */
    private int sampleSize = 1;
    /**
     * setDefAngle keeps this in 0..359, e.g. -90 gives ((-90 % 360) + 360) % 360 = 270, and 450
     * gives 90.
     */
    private int defAngle;
    private Bitmap sourceBitmap;
    /**
     * This is either sourceBitmap itself (angle 0) or a rotated copy built in setImageBitmap.
     */
    private Bitmap shownBitmap;
    private CropQuad cropQuad;
    private MagnifierGlass magnifier;
    /**
     * The screen rectangle shownBitmap is drawn into; setupCrop sets it.
     */
    private RectF shownRect = new RectF();
    /**
     * This is set only by a nonzero drag and cleared in setupCrop.
     */
    private boolean moved;
    private float lastX;
    private float lastY;

    public OcrCropImageView(Context context) {
        super(context);
    }

    public OcrCropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OcrCropImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The file the bitmap was decoded from and the sample size it was decoded with.
     */
    public void setImageSource(String path, int sampleSize) {
        this.imagePath = path;
        this.sampleSize = sampleSize < 1 ? 1 : sampleSize;
    }

    public void setDefAngle(int angle) {
        this.defAngle = ((angle % 360) + 360) % 360;
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        sourceBitmap = bm;
        // The previous shown bitmap, whether a rotated copy or the previous source, is recycled
        // unless it is the bitmap now passed in.
        if (shownBitmap != null && shownBitmap != sourceBitmap && !shownBitmap.isRecycled()) {
            shownBitmap.recycle();
        }
        shownBitmap = null;
        if (bm != null) {
            if (defAngle != 0) {
                Matrix matrix = new Matrix();
                matrix.postRotate(defAngle);
                // Rotating by 90 or 270 swaps the sides, e.g. 4000x3000 becomes 3000x4000.
                shownBitmap = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
            } else {
                shownBitmap = bm;
            }
        }
        // The old quad is dropped so it never points into the old bitmap. setupCrop only rebuilds
        // it once the view has a size.
        cropQuad = null;
        setupCrop();
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Quad coordinates are in view pixels, so any size change needs a fresh quad.
        cropQuad = null;
        setupCrop();
    }

    private void setupCrop() {
        // Before layout the width is 0; onSizeChanged calls this again once the view is measured.
        if (shownBitmap == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        // Fit-centre scale uses the smaller ratio. E.g. a 1000x800 content area and a 3000x4000
        // bitmap give min(0.333, 0.2) = 0.2, so the image shows at 600x800 with left = paddingLeft
        // + 200.
        float scale = Math.min(viewWidth * 1f / shownBitmap.getWidth(), viewHeight * 1f / shownBitmap.getHeight());
        int width = (int) (shownBitmap.getWidth() * scale);
        int height = (int) (shownBitmap.getHeight() * scale);
        float left = getPaddingLeft() + (viewWidth - width) / 2f;
        float top = getPaddingTop() + (viewHeight - height) / 2f;
        shownRect.set(left, top, left + width, top + height);

        cropQuad = new CropQuad(defAngle);
        cropQuad.setRect(new Point(left, top), width, height, scale);
        // The corners are in shownBitmap pixels and may be null.
        cropQuad.setCorners(detectCorners());
        magnifier = new MagnifierGlass(cropQuad, shownBitmap);
        magnifier.updateSource(imagePath, 0, shownBitmap, defAngle, new Point(left, top), width, height, scale);
        // A rebuilt quad counts as untouched.
        moved = false;
    }

    /**
     * Document corners in shownBitmap pixels, or null when none are found or OpenCV is missing.
     */
    private List<Point> detectCorners() {
        try {
            int w = shownBitmap.getWidth();
            int h = shownBitmap.getHeight();
            // getPixels yields packed ARGB ints; the loop reorders each into R, G, B, A bytes to
            // match the 4-channel Mat.
            int[] pixels = new int[w * h];
            shownBitmap.getPixels(pixels, 0, w, 0, 0, w, h);
            byte[] rgba = new byte[w * h * 4];
            for (int i = 0; i < pixels.length; i++) {
                int p = pixels[i];
                rgba[i * 4] = (byte) ((p >> 16) & 0xff);
                rgba[i * 4 + 1] = (byte) ((p >> 8) & 0xff);
                rgba[i * 4 + 2] = (byte) (p & 0xff);
                rgba[i * 4 + 3] = (byte) ((p >> 24) & 0xff);
            }
            Mat img = new Mat(h, w, CvType.CV_8UC4);
            List<Point> corners;
            try {
                img.put(0, 0, rgba);
                // Detection runs on a copy about 400 px on its longer side.
                float scaleRate = Math.max(1f, Math.max(w, h) / 400f);
                corners = ((NoteApplication) AMApplication.getInstance()).getImageCorrector()
                        .detectDocumentCorners(img, scaleRate);
            } finally {
                // The finally releases the Mat's native memory even when detection throws.
                img.release();
            }
            // Fewer than four points are treated as no detection.
            if (corners == null || corners.size() < 4) {
                return null;
            }
            return corners;
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (shownBitmap == null || shownBitmap.isRecycled() || cropQuad == null) {
            return;
        }
        canvas.drawBitmap(shownBitmap, null, shownRect, null);
        cropQuad.draw(canvas);
        if (magnifier != null) {
            magnifier.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no quad yet (no bitmap or no size), touches get the default ImageView handling.
        if (cropQuad == null) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // lastX and lastY hold the previous position so that MOVE can pass deltas.
                lastX = event.getX();
                lastY = event.getY();
                Point picked = cropQuad.pickCorner(lastX, lastY);
                if (magnifier != null) {
                    magnifier.setTouchPoint(picked);
                    magnifier.moveTouchPoint(0, 0);
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                // The deltas are measured from the previous event, not from the down point. The
                // quad and the magnifier receive the same values.
                float dx = event.getX() - lastX;
                float dy = event.getY() - lastY;
                lastX = event.getX();
                lastY = event.getY();
                if (dx != 0 || dy != 0) {
                    // Only a nonzero delta sets moved, so a plain tap leaves hasMoved false.
                    moved = true;
                    cropQuad.drag(dx, dy);
                    if (magnifier != null) {
                        magnifier.moveTouchPoint(dx, dy);
                    }
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Up and cancel both end the drag in the same way.
                cropQuad.reset();
                if (magnifier != null) {
                    magnifier.clearTouch();
                }
                invalidate();
                return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Whether the user dragged the quad since the image was shown.
     */
    public boolean hasMoved() {
        return moved;
    }

    /**
     * Straightens the chosen quad of the original file and returns the path of the result.
     */
    public String getResultPath() {
        // Without a quad the unchanged path is returned, which is null if no source was set.
        if (cropQuad == null || imagePath == null) {
            return imagePath;
        }
        // The corrector receives the file path along with the sample size and angle the shown
        // bitmap was made with.
        return ((NoteApplication) AMApplication.getInstance()).getImageCorrector()
                .correctImage(imagePath, sampleSize, cropQuad, defAngle);
    }

    /**
     * sourceBitmap is recycled here, and it is the shown bitmap when the angle is 0; onDraw then
     * skips it because it is recycled.
     */
    public void release() {
        if (magnifier != null) {
            magnifier.recycle();
        }
        if (cropQuad != null) {
            cropQuad.recycle();
        }
        if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
            sourceBitmap.recycle();
        }
    }
}
