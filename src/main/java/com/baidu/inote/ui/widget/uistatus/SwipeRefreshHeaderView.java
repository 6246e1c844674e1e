/*
 * Header for SwipeToLoadLayout's pull-to-refresh: an arrow image and a label that the layout
 * updates through trigger calls as the user drags, releases and the refresh ends. While dragging,
 * the prompt flips between pull and release depending on whether the drag has reached the header's
 * own height. On refresh it swaps in an animated loading drawable. Prepare, complete and reset all
 * return it to the pull-down prompt.
 */
package com.baidu.inote.ui.widget.uistatus;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.aspsine.swipetoloadlayout.SwipeRefreshTrigger;
import com.aspsine.swipetoloadlayout.SwipeTrigger;
import com.baidu.inote.R;

public class SwipeRefreshHeaderView extends FrameLayout implements SwipeRefreshTrigger, SwipeTrigger {

    @BindView(R.id.text)
    TextView text;
    @BindView(R.id.img)
    ImageView img;

    public SwipeRefreshHeaderView(Context context) {
        super(context);
        initView(context);
    }

    public SwipeRefreshHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.refresh_head, this);
        // Fills text and img after inflation; every trigger method uses them.
        ButterKnife.bind(this);
    }

    @Override
    public void onRefresh() {
        startLoadingAnimation();
        text.setText(R.string.refreshing);
    }

    @Override
    public void onPrepare() {
        img.setImageResource(R.drawable.pull_down);
        text.setText(R.string.swipe_to_refresh);
    }

    @Override
    public void onMove(int y, boolean isComplete, boolean automatic) {
        // Ignored once the refresh is complete, so the returning scroll does not flip the prompt
        // back.
        if (!isComplete) {
            // The threshold is the header's height: with a 120 px header, y 119 keeps pull down
            // and y 120 shows release.
            if (y >= getHeight()) {
                img.setImageResource(R.drawable.pull_up);
                text.setText(R.string.release_to_refresh);
            } else {
                img.setImageResource(R.drawable.pull_down);
                text.setText(R.string.swipe_to_refresh);
            }
        }
    }

    @Override
    public void onRelease() {
    }


    @Override
    public void onComplete() {
        // Setting a new image also replaces the loading drawable that onRefresh started.
        img.setImageResource(R.drawable.pull_down);
        text.setText(R.string.swipe_to_refresh);
    }

    @Override
    public void onReset() {
        img.setImageResource(R.drawable.pull_down);
        text.setText(R.string.swipe_to_refresh);
    }

    private void startLoadingAnimation() {
        img.setImageResource(R.drawable.loading_small);
        // Animation starts only if the resource loads as an AnimationDrawable; otherwise the
        // static image is shown.
        if (img.getDrawable() instanceof AnimationDrawable) {
            ((AnimationDrawable) img.getDrawable()).start();
        }
    }
}
