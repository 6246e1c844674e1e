/*
 * Shows a camera focus marker. showAt centres the marker on a touch point by setting its margins
 * inside a FrameLayout parent, then shrinks it to 70% over 500 ms and holds it there.
 * setFocusComplete then swaps in the focused drawable and runs a 100 ms animation that stays at
 * 70%. When that animation ends, its listener hides the view. Callers are expected to call showAt
 * first and setFocusComplete after it, so the marker stays at the same shrunk size when the
 * drawable changes.
 */
package com.baidu.inote.ui.camera;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;

import com.baidu.inote.R;

public class FocusImageView extends AppCompatImageView {
    private ScaleAnimation focusAnimation;
    private ScaleAnimation focusedAnimation;

    public FocusImageView(Context context) {
        this(context, null);
    }

    public FocusImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FocusImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setBackgroundResource(R.drawable.camera_focusing_image);

        // The marker scales around its own centre (0.5, 0.5). Because of setFillAfter, it stays at
        // 0.7 after the 500 ms run instead of snapping back to full size.
        focusAnimation = new ScaleAnimation(1.0f, 0.7f, 1.0f, 0.7f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        focusAnimation.setFillAfter(true);
        focusAnimation.setDuration(500);
        // Starting and ending at 0.7 keeps the new drawable at the size the focusing animation
        // left it. The animation only serves as a 100 ms timer before the view is hidden.
        focusedAnimation = new ScaleAnimation(0.7f, 0.7f, 0.7f, 0.7f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);

        focusedAnimation.setDuration(100);
        focusedAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                setVisibility(GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    public void showAt(int x, int y) {
        setBackgroundResource(R.drawable.camera_focusing_image);
        // Clearing the animation first and then setting VISIBLE ensures that a hide caused by the
        // earlier focused animation ending cannot leave the new marker hidden.
        clearAnimation();
        setVisibility(VISIBLE);
        // The parent must be a FrameLayout, or this cast throws. For example, with focusSize 100
        // px, a tap at (300, 400) gives leftMargin 250 and topMargin 350, which centres the marker
        // on the tap.
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();
        int focusSize = getResources().getDimensionPixelSize(R.dimen.camera_focus_view_length);
        lp.topMargin = y - focusSize/2;
        lp.leftMargin = x - focusSize/2;
        setLayoutParams(lp);
        startAnimation(focusAnimation);
    }

    public void setFocusComplete() {
        clearAnimation();
        setVisibility(VISIBLE);
        setBackgroundResource(R.drawable.camera_focused_image);
        startAnimation(focusedAnimation);
    }
}
