/*
 * A FrameLayout that animates its own visibility changes. Becoming VISIBLE applies the visibility
 * at once and slides the view down from one own-height above into place over 500 ms. Any other
 * value slides the view up by its own height first. TopStatusAnimationListener then applies the
 * new visibility when that animation ends. One listener is cached and reused while the requested
 * hidden visibility stays the same.
 */
package com.baidu.inote.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

public class TopStatusView extends FrameLayout {

    private Animation.AnimationListener animationListener;

    public TopStatusView(Context context) {
        super(context);
    }

    public TopStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TopStatusView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setVisibility(final int visibility) {
        Animation animation = null;
        if (VISIBLE == visibility) {
            // The view must be visible before the slide-in starts; otherwise the animation would
            // not be drawn.
            super.setVisibility(visibility);
            animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 0f - 1f, Animation.RELATIVE_TO_SELF, 0f);
            animation.setDuration(500);
        } else {
            animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f - 1f);
            animation.setDuration(500);
            // A new listener is built only when none exists or the cached one targets another
            // value, for example GONE after an earlier INVISIBLE.
            if (animationListener == null
                    || ((TopStatusAnimationListener) animationListener).visibility != visibility) {
                animationListener = new TopStatusAnimationListener(visibility);
            }
            animation.setAnimationListener(animationListener);
        }
        startAnimation(animation);
    }

    class TopStatusAnimationListener implements Animation.AnimationListener {

        private int visibility;

        public TopStatusAnimationListener(int visibility) {
            this.visibility = visibility;
        }

        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // This calls FrameLayout's setVisibility directly. Calling the override here would
            // start another slide-out animation instead of hiding the view.
            TopStatusView.super.setVisibility(visibility);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    };
}
