/*
 * Plays the photo-taken animation. It decodes the captured file, rotates it upright and shows it,
 * then shrinks it and flies it toward the lower right before hiding. When the animation ends, or
 * at once if the file cannot be decoded, the view goes GONE and the listener's onTakeFinished
 * runs. The rotated bitmap is kept so it can be recycled after the animation. The context must be
 * an Activity, because the screen size is read in the constructor.
 */
package com.baidu.inote.ui.camera;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

public class PictureTakeView extends AppCompatImageView {
    private Bitmap bitmap;

    private AnimationSet animationSet;

    private PictureTakeListener listener;

    public PictureTakeView(Context context) {
        this(context, null);
    }

    public PictureTakeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PictureTakeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Over the first 300 ms the image shrinks to 70% around the point at 50% of the parent's
        // width and 30% of its height; fillAfter keeps that size.
        ScaleAnimation shrink = new ScaleAnimation(1.0f, 0.7f, 1.0f, 0.7f, Animation.RELATIVE_TO_PARENT, 0.5f,
                Animation.RELATIVE_TO_PARENT, 0.3f);
        shrink.setDuration(300);
        shrink.setFillAfter(true);

        // After a 600 ms pause, the image scales down to nothing around the parent's center over
        // 700 ms while the translate runs, so the whole effect lasts about 1300 ms.
        ScaleAnimation scale = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f, Animation.RELATIVE_TO_PARENT, 0.5f,
                Animation.RELATIVE_TO_PARENT, 0.5f);
        scale.setDuration(700);
        scale.setFillAfter(true);
        scale.setStartOffset(600);

        // Read once at construction, so the flight distance does not follow later changes in
        // display size.
        int width = ((Activity) context).getWindowManager().getDefaultDisplay().getWidth();
        int height = ((Activity) context).getWindowManager().getDefaultDisplay().getHeight();
        float fromX = 0.0f;
        float fromY = 0.0f;
        // Integer halving happens before the float multiply: a 1080 by 1920 screen gives 540 × 0.6
        // = 324 px right and 960 × 0.8 = 768 px down.
        float toX = width / 2 * 0.6f;
        float toY = height / 2 * 0.8f;
        TranslateAnimation translate = new TranslateAnimation(fromX, toX, fromY, toY);
        translate.setDuration(700);
        translate.setFillAfter(true);
        translate.setStartOffset(600);

        // Passing true makes all three child animations share the set's interpolator.
        animationSet = new AnimationSet(true);
        animationSet.addAnimation(shrink);
        animationSet.addAnimation(scale);
        animationSet.addAnimation(translate);

        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Hidden and reported first; the image is then detached before the bitmap is
                // recycled, so the view never draws a recycled bitmap.
                setVisibility(GONE);

                if (listener != null) {
                    listener.onTakeFinished();
                }

                setImageBitmap(null);
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    public void showPicture(String path, int orientation) {
        // Decoded at full size with default options; the decode returns null when the file is
        // missing or unreadable.
        Bitmap bitmap = path != null ? BitmapFactory.decodeFile(path, new BitmapFactory.Options()) : null;
        if (bitmap != null) {
            Matrix matrix = new Matrix();
            int rotate = 0;
            // snap the orientation to the nearest quarter turn
            int curOrientation = ((orientation + 45) % 360) / 90;
            // Examples: 100° gives 145 / 90 = 1, so a 90° turn; 320° gives 365 % 360 = 5, then 5 /
            // 90 = 0, so no turn; case 0 keeps rotate at 0.
            switch (curOrientation) {
                case 1:
                    rotate = 90;
                    break;
                case 2:
                    rotate = 180;
                    break;
                case 3:
                    rotate = 270;
                    break;
            }

            matrix.postRotate(rotate);
            // Creates a rotated, filtered copy; only this copy is stored in the field for the
            // recycle step in onAnimationEnd.
            Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            this.bitmap = newBitmap;

            setImageBitmap(newBitmap);
            // The animation set has fill-after children, so the view stays in its end state until
            // onAnimationEnd hides it.
            startAnimation(animationSet);

        } else {
            // A null path or a file that does not decode skips the animation but still hides the
            // view and reports the take as finished.
            setVisibility(View.GONE);

            if (listener != null) {
                listener.onTakeFinished();
            }
        }
    }

    public void setPictureTakeViewListener(PictureTakeListener listener) {
        // Replaces any earlier listener; a null listener means no one is told when the take
        // finishes.
        this.listener = listener;
    }

    interface PictureTakeListener {
        void onTakeFinished();
    }
}
