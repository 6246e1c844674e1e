/*
 * Draws a horizontal scan bar over the image, moved from above the top to the bottom of the view
 * by an endlessly repeating ValueAnimator. The bar is a 1-pixel-wide gradient strip stretched to
 * the view width. Nothing shows until initLoadingBitmap is called. Detaching from the window stops
 * the animation and recycles the strip.
 */
package com.baidu.inote.ocr;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The image being recognized, with a scan bar running over it from top to bottom while OCR runs.
 */
public class OcrLoadingImage extends ImageView {

    /**
     * This height in pixels applies both to the strip bitmap and to the band drawn on screen.
     */
    private static final int BAR_HEIGHT = 60;
    private Bitmap loadingBitmap;
    private ValueAnimator animator;
    private float barTop;

    public OcrLoadingImage(Context context) {
        super(context);
    }

    public OcrLoadingImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OcrLoadingImage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Builds the scan bar and (re)starts its animation.
     */
    public void initLoadingBitmap() {
        if (loadingBitmap == null || loadingBitmap.isRecycled()) {
            // One pixel is wide enough because the gradient is vertical only; drawing stretches it
            // to the view width.
            loadingBitmap = Bitmap.createBitmap(1, BAR_HEIGHT, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(loadingBitmap);
            Paint paint = new Paint();
            // The strip is transparent at the top and tinted at the bottom, so the bar's solid
            // edge leads as it moves down.
            paint.setShader(new LinearGradient(0, 0, 0, BAR_HEIGHT, Color.TRANSPARENT,
                    Color.argb(160, 60, 140, 240), Shader.TileMode.CLAMP));
            canvas.drawRect(0, 0, 1, BAR_HEIGHT, paint);
        }
        // Cancelling the old animator stops repeated calls from running two at once.
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(1500);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The fraction 0..1 maps so the bar starts fully above the view and ends flush
                // with the bottom. E.g. with height 600: 0 gives -60, 0.5 gives 240, and 1 gives
                // 540.
                barTop = (float) animation.getAnimatedValue() * getHeight() - BAR_HEIGHT;
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The bar is drawn only between initLoadingBitmap and detachment.
        if (loadingBitmap != null && !loadingBitmap.isRecycled() && animator != null) {
            canvas.save();
            // The clip hides the part of the bar that lies above the top edge at the start of each
            // pass.
            canvas.clipRect(0, 0, getWidth(), getHeight());
            canvas.drawBitmap(loadingBitmap, null, new RectF(0, barTop, getWidth(), barTop + BAR_HEIGHT), null);
            canvas.restore();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (animator != null) {
            animator.cancel();
            // Clearing the animator stops onDraw from drawing the bar. A later initLoadingBitmap
            // rebuilds the recycled strip and a new animator.
            animator = null;
        }
        if (loadingBitmap != null && !loadingBitmap.isRecycled()) {
            loadingBitmap.recycle();
        }
    }
}
