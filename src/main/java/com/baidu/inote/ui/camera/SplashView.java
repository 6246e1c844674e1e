/*
 * A white overlay that flashes like a camera shutter. show makes it visible and fades it in, then
 * back out, after which the view hides itself again.
 */
package com.baidu.inote.ui.camera;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;

import com.baidu.inote.R;

public class SplashView extends AppCompatImageView {
    private AlphaAnimation fadeAnimation;

    public SplashView(Context context) {
        this(context, null);
    }

    public SplashView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SplashView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // A white background supplies the flash color, so the view needs no image.
        setBackgroundResource(R.color.white);

        fadeAnimation = new AlphaAnimation(0.0f, 1.0f);
        fadeAnimation.setDuration(80);
        // One repeat in REVERSE mode plays 0 to 1 and then 1 to 0, about 160 ms in total, ending
        // fully transparent just before it is hidden.
        fadeAnimation.setRepeatCount(1);
        fadeAnimation.setRepeatMode(AlphaAnimation.REVERSE);
        // Decelerating makes each half of the flash change quickly at first and ease toward its
        // end value.
        fadeAnimation.setInterpolator(new DecelerateInterpolator());

        fadeAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Hiding at the end means a later show must set the view visible again before
                // restarting the animation.
                setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    public void show() {
        setVisibility(View.VISIBLE);
        startAnimation(fadeAnimation);
    }
}
