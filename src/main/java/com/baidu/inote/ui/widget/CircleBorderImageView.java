/*
 * An image view that, when drawBorder is on, draws its bitmap clipped to a circle with a
 * BitmapShader and strokes a ring around it; otherwise it draws as a normal image view. Border
 * color, width and flag come from XML attributes or setDrawBorder, and initPaints builds the
 * paints from them. onDraw reuses the scaled shader until a different bitmap arrives or the size
 * changes.
 */
package com.baidu.inote.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.util.Log;

import com.baidu.inote.AppStyleables;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.bumptech.glide.request.target.SquaringDrawable;

/**
 * Image view that can draw its image as a circle inset by the border width, ringed by the border
 */
public class CircleBorderImageView extends AppCompatImageView {

    /**
     * Set only by the attribute constructor or setDrawBorder. The one-argument constructor leaves
     * it false and leaves borderColor and borderWidth at 0.
     */
    private boolean drawBorder;
    private Paint borderPaint;
    private float borderWidth;
    private int borderColor;

    private Paint imagePaint;
    private BitmapShader shader;
    /**
     * The bitmap the current shader was built from; onDraw compares against it by identity.
     */
    private Bitmap lastBitmap;

    public CircleBorderImageView(Context context) {
        super(context);
    }

    public CircleBorderImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        if (attrs != null) {
            // Values are read by index from the styleable: a color at 0, a dimension at 1 and a
            // boolean at 2, each defaulting to zero or false.
            TypedArray typedArray = context.obtainStyledAttributes(attrs, AppStyleables.CircleBorderStyleable.CircleBorderImageView);
            this.borderColor = typedArray.getColor(0, 0);
            this.borderWidth = typedArray.getDimension(1, 0.0F);
            this.drawBorder = typedArray.getBoolean(2, false);
            typedArray.recycle();
        }

        initPaints();
    }

    private void initPaints() {
        // Paints exist only while drawBorder is true. onDraw uses them only in that branch.
        if (drawBorder) {
            imagePaint = new Paint();
            imagePaint.setAntiAlias(true);
            borderPaint = new Paint();
            borderPaint.setAntiAlias(true);

            borderPaint.setColor(borderColor);
            borderPaint.setStrokeWidth(borderWidth);
            borderPaint.setStyle(Paint.Style.STROKE);
        }

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Clearing it makes the next onDraw rebuild the shader at the new size.
        lastBitmap = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!drawBorder) {
            super.onDraw(canvas);
            return;
        }

        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }

        // If no bitmap can be taken from the drawable, normal image drawing is used instead of the
        // circle.
        Bitmap bitmap = getBitmapFromDrawable(drawable);
        Log.d("CircleBorderImageView", "Drawable Class=" + drawable.getClass() + " bitmap=" + bitmap);
        if (bitmap == null) {
            super.onDraw(canvas);
            return;
        }

        // The image area is the view minus its padding. The radius comes from the width alone,
        // halved as an int, so an area 101 wide gives radius 50.
        int imageWidth = this.getWidth() - getPaddingLeft() - getPaddingRight();
        int imageHeight = this.getHeight() - getPaddingTop() - getPaddingBottom();
        float radius = imageWidth / 2;

        // The shader is rebuilt when a different bitmap instance arrives or the view size changes.
        if (bitmap != lastBitmap) {
            lastBitmap = bitmap;
            // The bitmap is scaled to fill the whole padded area, so a non-square area stretches
            // the image; CLAMP repeats edge pixels beyond it.
            shader = new BitmapShader(Bitmap.createScaledBitmap(bitmap, imageWidth, imageHeight, true),
                    Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

        }
        imagePaint.setShader(shader);

        int saveCount = canvas.save();
        // Translating by the padding centres both circles in the padded area; restoreToCount
        // undoes the shift.
        canvas.translate(getPaddingLeft(), getPaddingTop());
        // Example: width 100, no padding and borderWidth 4 give radius 50, an image circle of
        // radius 46, and a ring stroked at 48 that covers 46 to 50.
        canvas.drawCircle(imageWidth / 2, imageHeight / 2, radius - borderWidth, imagePaint);
        // The stroke is centred on its radius, so the ring fills the borderWidth around the image.
        canvas.drawCircle(imageWidth / 2, imageHeight / 2, radius - borderWidth / 2, borderPaint);
        canvas.restoreToCount(saveCount);
    }

    private Bitmap getBitmapFromDrawable(Drawable drawable) {
        return extractBitmap(drawable, 0);
    }

    /**
     * For SquaringDrawable, the method unwraps getCurrent() while level <= 3, so it recurses at most four times.
     * Unmatched types give null.
     */
    private Bitmap extractBitmap(Drawable drawable, int level) {
        Bitmap bitmap = null;
        if (drawable instanceof BitmapDrawable) {
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        } else if (drawable instanceof GlideBitmapDrawable) {
            bitmap = ((GlideBitmapDrawable) drawable).getBitmap();
        } else if (drawable instanceof SquaringDrawable && level <= 3) {
            bitmap = extractBitmap(drawable.getCurrent(), level + 1);
        }
        return bitmap;
    }

    public void setDrawBorder(boolean drawBorder) {
        // Only a real change rebuilds the paints and redraws. Turning the border off keeps the
        // existing paints, which onDraw then skips.
        if (!(drawBorder == this.drawBorder)) {
            this.drawBorder = drawBorder;
            initPaints();
            invalidate();
        }
    }
}
