package com.baidu.inote.ui.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 竖直方向的抽屉布局
 * Drawer layout whose drawer slides in vertically, from the bottom (layout_gravity bottom, the
 * default) or from the top. The drawer is opened and closed from code only; while it is open the
 * views behind it are dimmed and a tap outside it closes it.
 */
public class VerDrawerLayout extends FrameLayout {

    /**
     * Lock modes as in DrawerLayout. Without swipe gestures only LOCKED_OPEN matters: it keeps a
     * tap outside the drawer from closing it.
     */
    public static final int LOCK_MODE_UNLOCKED = 0;
    public static final int LOCK_MODE_LOCKED_CLOSED = 1;
    public static final int LOCK_MODE_LOCKED_OPEN = 2;

    private static final int SCRIM_COLOR = 0x99000000;
    private static final int ANIM_DURATION = 250;

    private View drawerView;
    private DrawerListener drawerListener;
    private int lockMode = LOCK_MODE_UNLOCKED;
    private boolean drawerOpened;
    /**
     * 0 closed, 1 fully open.
     */
    private float openFraction;
    private ValueAnimator animator;
    private final Rect drawerRect = new Rect();

    public VerDrawerLayout(Context context) {
        super(context);
    }

    public VerDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public interface DrawerListener {
        void onDrawerOpened(View drawerView);

        void onDrawerClosed(View drawerView);
    }

    public void setDrawerLockMode(int lockMode) {
        this.lockMode = lockMode;
    }

    public void setDrawerListener(DrawerListener listener) {
        this.drawerListener = listener;
    }

    /**
     * Takes the drawer view, a descendant of this layout, and hides it.
     */
    public void initDrawer(View drawer) {
        drawerView = drawer;
        drawerOpened = false;
        openFraction = 0;
        drawer.setVisibility(View.INVISIBLE);
    }

    public boolean isDrawerOpen(View drawer) {
        return drawer != null && drawer == drawerView && drawerOpened;
    }

    public void openDrawer(View drawer) {
        if (drawer == null || drawer != drawerView || drawerOpened) {
            return;
        }

        drawerOpened = true;
        // Moved out of sight before it is shown, then slid in.
        setOpenFraction(openFraction);
        drawer.setVisibility(View.VISIBLE);
        animateDrawer(1f);
    }

    public void closeDrawer(View drawer) {
        if (drawer == null || drawer != drawerView || !drawerOpened) {
            return;
        }

        drawerOpened = false;
        animateDrawer(0f);
    }

    /**
     * Closes the drawer when it sits at the given edge, Gravity.TOP or Gravity.BOTTOM.
     */
    public void closeDrawer(int gravity) {
        if (drawerView != null && (gravity & Gravity.VERTICAL_GRAVITY_MASK) == getDrawerGravity()) {
            closeDrawer(drawerView);
        }
    }

    private int getDrawerGravity() {
        ViewGroup.LayoutParams lp = drawerView.getLayoutParams();
        int gravity = lp instanceof FrameLayout.LayoutParams ? ((FrameLayout.LayoutParams) lp).gravity : Gravity.NO_GRAVITY;
        return (gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.TOP ? Gravity.TOP : Gravity.BOTTOM;
    }

    private void animateDrawer(final float target) {
        if (animator != null) {
            animator.cancel();
        }

        animator = ValueAnimator.ofFloat(openFraction, target);
        animator.setDuration((long) (ANIM_DURATION * Math.abs(target - openFraction)));
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setOpenFraction((Float) animation.getAnimatedValue());
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (cancelled) {
                    return;
                }

                setOpenFraction(target);
                if (target == 0f) {
                    drawerView.setVisibility(View.INVISIBLE);
                    if (drawerListener != null) {
                        drawerListener.onDrawerClosed(drawerView);
                    }
                } else if (drawerListener != null) {
                    drawerListener.onDrawerOpened(drawerView);
                }
            }
        });
        animator.start();
    }

    private void setOpenFraction(float fraction) {
        openFraction = fraction;
        // Closed means moved out by its own height, downwards for a bottom drawer.
        int height = drawerView.getHeight();
        float offset = height * (1f - fraction);
        drawerView.setTranslationY(getDrawerGravity() == Gravity.TOP ? -offset : offset);
        invalidate();
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        boolean result = super.drawChild(canvas, child, drawingTime);

        // Views drawn below a drawer that is a direct child get the dimming scrim.
        if (openFraction > 0 && drawerView != null && drawerView.getParent() == this && child != drawerView
                && indexOfChild(child) < indexOfChild(drawerView)) {
            int alpha = (int) (((SCRIM_COLOR & 0xff000000) >>> 24) * openFraction);
            canvas.save();
            canvas.clipRect(child.getLeft(), child.getTop(), child.getRight(), child.getBottom());
            canvas.drawColor(alpha << 24 | (SCRIM_COLOR & 0xffffff));
            canvas.restore();
        }

        return result;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While the drawer is open, a touch outside it goes to this layout and closes the drawer.
        if (drawerOpened && ev.getActionMasked() == MotionEvent.ACTION_DOWN && !isInDrawer(ev)) {
            return true;
        }

        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (drawerOpened) {
            if (ev.getActionMasked() == MotionEvent.ACTION_UP && lockMode != LOCK_MODE_LOCKED_OPEN && !isInDrawer(ev)) {
                closeDrawer(drawerView);
            }
            return true;
        }

        return super.onTouchEvent(ev);
    }

    private boolean isInDrawer(MotionEvent ev) {
        drawerView.getDrawingRect(drawerRect);
        offsetDescendantRectToMyCoords(drawerView, drawerRect);
        drawerRect.offset(0, (int) drawerView.getTranslationY());
        return drawerRect.contains((int) ev.getX(), (int) ev.getY());
    }
}
