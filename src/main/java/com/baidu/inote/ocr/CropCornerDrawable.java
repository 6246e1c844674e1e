package com.baidu.inote.ocr;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.Shape;

import com.baidu.inote.R;
import com.baidu.inote.mob.AMApplication;

import org.opencv.core.Point;

/**
 * The magnifier lens: the shape is filled through the paint's shader (set by MagnifierGlass),
 * outlined, and the corner handle being dragged is drawn in its middle.
 */
public class CropCornerDrawable extends ShapeDrawable {

    private int radius;
    private CropQuad cropQuad;
    private Point center;
    private Bitmap cornerBitmap;
    private Paint borderPaint;

    public CropCornerDrawable(Shape shape, int radius) {
        super(shape);
        this.radius = radius;
        borderPaint = new Paint();
        borderPaint.setAntiAlias(true);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2);
        borderPaint.setColor(Color.WHITE);
    }

    public void setCropBox(CropQuad cropQuad) {
        this.cropQuad = cropQuad;
    }

    public void setCenter(Point center) {
        this.center = center;
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        getShape().draw(canvas, borderPaint);
        if (center == null || cropQuad == null) {
            return;
        }
        // The lens shows the handle at its middle, where the touched point is magnified.
        if (cornerBitmap == null || cornerBitmap.isRecycled()) {
            cornerBitmap = BitmapFactory.decodeResource(AMApplication.getInstance().getResources(),
                    R.drawable.ocr_corp_corner);
        }
        if (cornerBitmap != null) {
            canvas.drawBitmap(cornerBitmap, getBounds().left + radius - cornerBitmap.getWidth() / 2,
                    getBounds().top + radius - cornerBitmap.getHeight() / 2, null);
        }
    }

    public void recycleCornerBitmap() {
        if (cornerBitmap != null && !cornerBitmap.isRecycled()) {
            cornerBitmap.recycle();
        }
        cornerBitmap = null;
    }
}
