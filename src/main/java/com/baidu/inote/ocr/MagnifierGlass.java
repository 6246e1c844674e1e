/*
 * Shows a round, enlarged view of the image around a touch point, drawn above it. updateSource
 * installs a scaled copy of the image as the lens shader, setTouchPoint starts a lens,
 * moveTouchPoint moves it and re-aims the shader, and draw paints it only while a touch is active.
 */
package com.baidu.inote.ocr;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Shader;
import android.graphics.drawable.shapes.OvalShape;

import com.baidu.inote.R;
import com.baidu.inote.mob.AMApplication;

import org.opencv.core.Point;

public class MagnifierGlass {

    private CropQuad cropQuad;
    private Matrix shaderMatrix;
    private Bitmap sourceBitmap;
    private Bitmap scaledBitmap;
    private CropCornerDrawable glassDrawable;
    public Point origin;
    public int height;
    public int width;
    public float scale;
    private int glassRadius;
    private int scaleFactor = 2;
    private Point touchPoint;
    private int sourceIndex;
    private int rotation;

    /**
     * The lens starts as a 2r square; moveTouchPoint repositions it.
     */
    public MagnifierGlass(CropQuad cropQuad, Bitmap sourceBitmap) {
        this.sourceBitmap = sourceBitmap;
        shaderMatrix = new Matrix();
        glassRadius = AMApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.ocr_glass_radio);
        this.cropQuad = cropQuad;
        glassDrawable = new CropCornerDrawable(new OvalShape(), glassRadius);
        glassDrawable.setBounds(0, 0, 2 * glassRadius, 2 * glassRadius);
        glassDrawable.setCropBox(this.cropQuad);
    }

    /**
     * Must run before moveTouchPoint, which reads origin and the shader set here. The copy is
     * scaleFactor times the displayed size; the previous copy is recycled first.
     */
    public void updateSource(String originPath, int sourceIndex, Bitmap sourceBitmap, int rotation,
                             Point origin, int width, int height, float wScale) {
        this.rotation = rotation;
        this.sourceBitmap = sourceBitmap;
        this.width = width;
        this.height = height;
        this.scale = wScale;
        this.origin = origin;
        this.sourceIndex = sourceIndex;
        if (scaledBitmap != null && !scaledBitmap.isRecycled()) {
            scaledBitmap.recycle();
        }
        scaledBitmap = Bitmap.createScaledBitmap(this.sourceBitmap,
                width * scaleFactor, height * scaleFactor, true);
        BitmapShader shader = new BitmapShader(scaledBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        glassDrawable.getPaint().setShader(shader);
    }

    private void clampToCrop(Point point) {
        if (point.x < origin.x) {
            point.x = origin.x;
        }
        if (point.x > origin.x + width) {
            point.x = origin.x + width;
        }
        if (point.y < origin.y) {
            point.y = origin.y;
        }
        if (point.y > origin.y + height) {
            point.y = origin.y + height;
        }
    }

    public void clearTouch() {
        touchPoint = null;
    }

    /**
     * Copies the point so moves don't change the caller's; null keeps the current touch.
     */
    public void setTouchPoint(Point point) {
        if (point != null) {
            touchPoint = new Point(point.x, point.y);
        }
    }

    void moveTouchPoint(float x, float y) {
        if (touchPoint == null) {
            return;
        }
        touchPoint.x += x;
        touchPoint.y += y;
        clampToCrop(touchPoint);

        // Touch offset from the image's top-left in view pixels.
        float lensShiftX = (float) (touchPoint.x - origin.x);
        float lensShiftY = (float) (touchPoint.y - origin.y);

        shaderMatrix.setRotate(0);
        // Shifts the doubled image so the point under the touch sits at (r, r) in shader space:
        // radius 60 and touch 30 right of origin give 60 - 60 = 0, so scaled x 60 falls at 60.
        shaderMatrix.postTranslate(glassRadius - lensShiftX * scaleFactor,
                glassRadius - lensShiftY * scaleFactor);
        glassDrawable.getPaint().getShader().setLocalMatrix(shaderMatrix);

        // The lens is 2r square, centered horizontally on the touch, its center 1.5r above it.
        glassDrawable.setBounds((int) (touchPoint.x - glassRadius), (int) (touchPoint.y - glassRadius * 2.5f),
                (int) (touchPoint.x + glassRadius), (int) (touchPoint.y - glassRadius * 0.5f));
        glassDrawable.setCenter(touchPoint);
    }

    public void draw(Canvas canvas) {
        if (touchPoint != null) {
            glassDrawable.draw(canvas);
        }
    }

    /**
     * Also recycles the source bitmap passed in, so callers must not draw it afterwards.
     */
    public void recycle() {
        if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
            sourceBitmap.recycle();
        }
        if (scaledBitmap != null && !scaledBitmap.isRecycled()) {
            scaledBitmap.recycle();
        }
        glassDrawable.recycleCornerBitmap();
    }
}
