/*
 * Shows a photo fitted inside the padded content area with a crop box over it, and writes the
 * chosen region of the source file to a new JPEG. setImageBitmap supplies the image size and
 * onLayout the view size. Whichever arrives second runs the first fit and any default rotation,
 * once. Touches go to a MatrixTouchHelper that moves the crop box. cropAndSave then uses that
 * helper's base matrix and the crop box to decode only the selected region from the path given to
 * setSource, which must be set first.
 */
package com.baidu.inote.ui.camera.photoview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.baidu.inote.NoteApplication;
import com.baidu.inote.mob.AMApplication;
import com.baidu.inote.mob.util.FileUtils;
import com.baidu.inote.service.bean.ImageItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class PhotoCropImageView extends AppCompatImageView {
    private String imagePath;
    /**
     * Set once both image and view sizes are known; until then touches are swallowed, and later
     * layouts or bitmaps do not refit.
     */
    private boolean initialized = false;

    public Bitmap bitmap;
    public CropBox cropOverlay;
    private int viewWidth, viewHeight;
    /**
     * Extra rotation in degrees, applied by rotateImage after the first fit.
     */
    public int defAngle;
    protected int imageWidth;
    protected int imageHeight;

    public int orientation;

    private NoteApplication app = (NoteApplication) AMApplication.getInstance();
    private MatrixTouchHelper matrixHelper = new MatrixTouchHelper();
    /**
     * Size of the image on screen after fitToView scales it.
     */
    private int scaledWidth;
    private int scaledHeight;

    public PhotoCropImageView(Context context) {
        super(context);
    }

    public PhotoCropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSource(String imagePath, int orientation) {
        this.imagePath = imagePath;
        this.orientation = orientation;

    }

    /**
     * 默认的旋转方向
     */
    public void setDefAngle(int angle) {
        defAngle = angle;
    }

    private void fitToView(int rotate) {
        float scale = 0;
        int minSize = 0;

        // Fits by the limiting side. For example, a 4000x3000 image in a 1000x1000 view is
        // relatively wider, so scale is 0.25, the fitted size is 1000x750, and the image sits 125
        // px below the top padding. minSize is 100 image pixels converted to view pixels, 25 here.
        if ((float) imageWidth / imageHeight > (float) viewWidth / viewHeight) {
            scale = (float) viewWidth / ((float) imageWidth);
            this.scaledWidth = viewWidth;
            this.scaledHeight = (int) ((float) imageHeight * scale);
            matrixHelper.offset = new Point(getPaddingLeft(),
                    getPaddingTop() + (viewHeight - scaledHeight) / 2);
            minSize = (int) (100f / imageWidth * scaledWidth);
        } else {
            scale = (float) viewHeight / ((float) imageHeight);
            this.scaledHeight = viewHeight;
            this.scaledWidth = (int) ((float) imageWidth * scale);
            matrixHelper.offset = new Point(getPaddingLeft()
                    + (viewWidth - scaledWidth) / 2, getPaddingTop());
            minSize = (int) (100f / imageHeight * scaledHeight);
        }
        // The crop box is created on the first fit; later fits, after a rotation, move the
        // existing box to the new geometry instead.
        if (cropOverlay == null) {
            cropOverlay = new CropBox(this, minSize, rotate);
            cropOverlay.setRect(matrixHelper.offset, scaledWidth, scaledHeight, scale);
            float mShadowSize = Math.max(bitmap.getWidth(), bitmap.getHeight()) / 500.0F;

        } else {
            cropOverlay.rotateTo(rotate, matrixHelper.offset, scaledWidth, scaledHeight, scale);
        }

        // Re-snapshots the image matrix so the helper's base matrix matches this fit.
        matrixHelper.attachView(this);
    }

    public void rotateImage() {
        // Brings a negative angle into range, e.g. -90 becomes 270, before the current bitmap is
        // rotated by it.
        defAngle = (defAngle + 360) % 360;
        Matrix m = new Matrix();
        m.setRotate(defAngle);
        Bitmap oldBitmap = bitmap;
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                bitmap.getHeight(), m, false);
        // Because initialized is already true, setImageBitmap only records the new size and bitmap
        // here without refitting; fitToView does that next with the rotated dimensions.
        setImageBitmap(bitmap);
        fitToView(defAngle);

        if ((defAngle == 90 || defAngle == 270) && !oldBitmap.isRecycled()) {
            oldBitmap.recycle();
        }
    }

    /**
     * Decodes only the crop rectangle, in source-image pixels, from the file at imagePath, so the
     * full image is never loaded. Saves it as a quality-100 JPEG named by the current time in the
     * crop directory. Returns null if an IOException or OutOfMemoryError occurs.
     */
    public ImageItem cropAndSave() {
        String dest = FileUtils.getCropDir(AMApplication.getInstance()) + File.separator
                + System.currentTimeMillis() + ".jpg";

        FileOutputStream out = null;
        ImageItem imageItem = null;
        // This local bitmap shadows the field, so recycling it in finally leaves the displayed
        // bitmap alone.
        Bitmap bitmap = null;
        FileInputStream in = null;
        BitmapRegionDecoder decoder = null;
        try {
            File src = new File(imagePath);
            in = new FileInputStream(src);
            decoder = BitmapRegionDecoder.newInstance(in, false);

            float[] values = new float[9];
            matrixHelper.baseMatrix.getValues(values);

            RectF rectF = cropOverlay.mapToImageRect(values);

            // The casts truncate the float edges toward zero.
            Rect rect = new Rect((int) rectF.left, (int) rectF.top,
                    (int) rectF.right, (int) rectF.bottom);
            bitmap = decoder.decodeRegion(rect, new BitmapFactory.Options());

            File target = new File(dest);
            out = new FileOutputStream(target);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            imageItem = new ImageItem();
            imageItem.src = dest;
            imageItem.width = rect.width();
            imageItem.height = rect.height();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } finally {
            // Cleanup runs whether or not the crop succeeded; each resource is null-checked
            // because the try may have stopped before creating it.
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }

            if (decoder != null) {
                decoder.recycle();
            }
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return imageItem;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returns true even before initialization so the gesture is consumed while the helper has
        // no view or crop box yet.
        if (!initialized) {
            return true;
        }
        // Masking strips the pointer index so secondary-pointer actions match ACTION_POINTER_DOWN
        // and ACTION_POINTER_UP.
        int action = event.getAction() & MotionEvent.ACTION_MASK;
        switch (action) {

        case MotionEvent.ACTION_DOWN:
            matrixHelper.onTouchDown(event);
            break;

        case MotionEvent.ACTION_POINTER_DOWN:
            matrixHelper.onSecondPointerDown(event);
            break;

        case MotionEvent.ACTION_UP:
            matrixHelper.onTouchUp(event);
            break;

        case MotionEvent.ACTION_POINTER_UP:
            matrixHelper.onPointerUp(event);
            invalidate();
            break;

        case MotionEvent.ACTION_MOVE: {
            matrixHelper.onTouchMove(event);
            // Redraws after each move so the crop box follows the finger.
            invalidate();
            break;
        }
        default:
            break;
        }

        return true;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
            int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Content size without padding, recomputed on every layout although the fit happens only
        // once.
        viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        if (imageHeight == 0 || imageWidth == 0 || initialized) {
            return;
        }

        initialized = true;

        fitToView(0);
        if (defAngle != 0) {
            rotateImage();
        }
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        imageWidth = bm.getWidth();
        imageHeight = bm.getHeight();
        bitmap = bm;

        super.setImageBitmap(bm);
        // Runs the first fit here if layout has already measured the view.
        if (viewHeight == 0 || viewWidth == 0 || initialized) {
            return;
        }

        initialized = true;

        fitToView(0);

        if (defAngle != 0) {
            rotateImage();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn before a layout has given a content size.
        if (viewWidth == 0 || viewHeight == 0) {
            return;
        }

        if (bitmap != null && !bitmap.isRecycled()) {
            int cnt = canvas.getSaveCount();
            canvas.save();
            // Clips to the content area and shifts the origin by the padding, so drawMatrix works
            // in content coordinates. The crop box is drawn after the restore, outside this clip
            // and on top of the image.
            canvas.clipRect(getPaddingLeft(), getPaddingTop(),
                    getPaddingLeft() + viewWidth, getPaddingTop() + viewHeight);
            canvas.translate(getPaddingLeft(), getPaddingTop());
            canvas.drawBitmap(bitmap, matrixHelper.drawMatrix, null);
            canvas.restoreToCount(cnt);
        }

        if (cropOverlay != null) {
            cropOverlay.draw(canvas);
        }
    }

    /**
     * Recycles the bitmap and the crop box; onDraw skips a recycled bitmap afterwards.
     */
    public void release() {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        if (cropOverlay != null) {
            cropOverlay.recycle();
        }
    }
}
