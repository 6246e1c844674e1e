/*
 * Custom view that draws a microphone icon. While recording, the icon sits on a filled core circle
 * surrounded by expanding, fading rings. Two parallel lists hold each ring's alpha and extra
 * radius. Each onDraw draws the rings and steps them outward, adds a ring once the newest has
 * spread far enough, drops the oldest past the limit, and calls invalidate to keep the animation
 * running. startRecording and stopRecording swap the icon, and stopRecording also resets the
 * rings.
 */
package com.baidu.inote.ui.editor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.baidu.inote.R;

import java.util.ArrayList;
import java.util.List;

public class AudioRecButton extends View {
    private int color = getResources().getColor(R.color.audio_start_color); // 扩散波的颜色
    private int coreColor = getResources().getColor(R.color.audio_start_color); // 核心波的颜色
    private float coreRadius = getResources().getDimensionPixelOffset(R.dimen.audio_wave_radius); // 核心波圆的半径
    private float topPadding = getResources().getDimensionPixelOffset(R.dimen.audio_padding_top);

    /**
     * Also the divisor that decides when a new ring starts: maxWidth / diffuseWidth.
     */
    private int diffuseWidth = 3; // 扩散圆圈的最大数量
    /**
     * Radius in pixels beyond coreRadius at which a ring stops growing and becomes fully
     * transparent.
     */
    private Integer maxWidth = 204; // 扩散的宽度极限
    private boolean recording = false;

    private Bitmap bitmap;
    private Paint paint;
    /**
     * Index-matched with radii, oldest ring first; initialize and stopRecording seed both with one
     * ring of alpha 204 and radius 0.
     */
    private List<Integer> alphas;
    private List<Integer> radii;

    public AudioRecButton(Context context) {
        this(context, null);
    }

    public AudioRecButton(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public AudioRecButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        alphas = new ArrayList<Integer>();
        radii = new ArrayList<Integer>();
        initialize();
    }

    private void initialize() {
        paint = new Paint();
        paint.setAntiAlias(true);
        alphas.add(204);
        radii.add(0);
        bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.audio_normal);
    }

    @Override
    public void invalidate() {
        if (hasWindowFocus()) {
            super.invalidate();
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (recording) {

            paint.setColor(color);
            for (int i = 0; i < alphas.size(); i++) {
                Integer alpha = alphas.get(i);
                paint.setAlpha(alpha);
                Integer width = radii.get(i);
                // Rings share the core's centre, shifted down by topPadding; the integer division
                // puts that centre on whole pixels.
                canvas.drawCircle(getWidth() / 2, topPadding + getHeight() / 2, width + coreRadius, paint);
                // Each frame a ring grows by 3 and loses 3 alpha, so from 204 and 0 both limits
                // arrive together: after 68 frames the radius is 204 and the alpha 0.
                if (alpha > 0 && width < maxWidth) {
                    alphas.set(i, alpha - 3);
                    radii.set(i, width + 3);
                } else if (width >= maxWidth) {
                    alphas.set(i, 0);
                }
            }

            Integer canvasRadii = radii.get(radii.size() - 1);
            // This is an equality test, so a step of 3 must land exactly on maxWidth /
            // diffuseWidth + 1. With the defaults, 204 / 3 = 68, so the newest ring reaches 69
            // after 23 frames and a new ring is seeded.
            if ((canvasRadii - 1) == (maxWidth / diffuseWidth)) { // 当圆圈的扩散的范围大于1/diffuseWidth时添加新的圆圈
                alphas.add(204);
                radii.add(0);
            }

            // Keeps at most diffuseWidth rings, removing the oldest from both lists together so
            // they stay aligned.
            if (radii.size() > diffuseWidth) { // 移除扩散范围到达极限的圆圈
                radii.remove(0);
                alphas.remove(0);
            }

            // 画中心圆形
            paint.setAlpha(255);
            paint.setColor(coreColor);
            canvas.drawCircle(getWidth() / 2, topPadding + getHeight() / 2, coreRadius, paint);
        }

        // 画麦克风
        if (bitmap != null)
            canvas.drawBitmap(bitmap, getWidth() / 2 - bitmap.getWidth() / 2, topPadding + getHeight() / 2
                    - bitmap.getHeight() / 2, paint);

        // Requesting another draw from inside onDraw advances the animation one frame per draw for
        // as long as recording lasts.
        if (recording)
            invalidate();
    }

    public void startRecording() {
        // Switches to the recording icon; rings appear from the next drawn frame.
        bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.audio_rec);
        recording = true;
        invalidate();
    }

    public void stopRecording() {
        bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.audio_normal);
        recording = false;
        // Clearing and reseeding makes the next recording start again from a single ring at the
        // core.
        alphas.clear();
        radii.clear();
        alphas.add(204);
        radii.add(0);
        invalidate();
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setCoreColor(int color) {
        this.coreColor = color;
    }

    public void setCoreImage(int res) {
        bitmap = BitmapFactory.decodeResource(getResources(), res);
    }

    public void setCoreRadius(int coreRadius) {
        this.coreRadius = coreRadius;
    }

    public void setDiffuseWidth(int diffuseWidth) {
        this.diffuseWidth = diffuseWidth;
    }

    public void setMaxWidth(int maxWidth) {
        this.maxWidth = maxWidth;
    }

}
