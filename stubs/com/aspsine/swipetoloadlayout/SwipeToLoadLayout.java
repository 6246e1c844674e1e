// Stand-in for SwipeToLoadLayout (com.github.Aspsine:SwipeToLoadLayout, not served by Maven
// Central): a pull-to-refresh container holding the children swipe_refresh_header and
// swipe_target (found by id name, else by child order: header first). Pulling the target down
// by the header's height, or setRefreshing(true), starts a refresh and calls the listener.
package com.aspsine.swipetoloadlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

public class SwipeToLoadLayout extends ViewGroup {

    /** The header moves by half the finger's travel. */
    private static final float DRAG_RATIO = 0.5f;

    private View headerView;
    private View targetView;
    private OnRefreshListener refreshListener;

    private boolean refreshEnabled = true;
    private boolean refreshing;
    private boolean dragging;
    private int dragOffset;
    private float downY;
    private final int touchSlop;

    public SwipeToLoadLayout(Context context) {
        this(context, null);
    }

    public SwipeToLoadLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeToLoadLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        headerView = findChild("swipe_refresh_header");
        targetView = findChild("swipe_target");
        int count = getChildCount();
        if (targetView == null && count > 0) {
            targetView = getChildAt(count - 1);
        }
        if (headerView == null && count > 1) {
            headerView = getChildAt(0);
        }
        if (headerView == targetView) {
            headerView = null;
        }
        if (headerView != null) {
            headerView.setVisibility(GONE);
        }
    }

    private View findChild(String idName) {
        int id = getResources().getIdentifier(idName, "id", getContext().getPackageName());
        if (id == 0) {
            return null;
        }
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i).getId() == id) {
                return getChildAt(i);
            }
        }
        return null;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    public void setRefreshEnabled(boolean enable) {
        refreshEnabled = enable;
    }

    /**
     * true shows the header and starts a refresh (the listener is called) unless one is running
     * or refresh is disabled; false ends a running refresh and hides the header.
     */
    public void setRefreshing(boolean refresh) {
        if (refresh) {
            if (!refreshing && refreshEnabled) {
                if (!dragging) {
                    showHeader();
                    trigger().onPrepare();
                }
                startRefresh();
            }
        } else if (refreshing) {
            // Ending a refresh puts the target back and hides the header at once, through reset's
            // requestLayout, in this stub; SwipeToLoadLayout scrolls the header back over a
            // duration instead.
            refreshing = false;
            trigger().onComplete();
            trigger().onMove(headerHeight(), true, true);
            reset();
        }
    }

    private void startRefresh() {
        refreshing = true;
        dragging = false;
        dragOffset = 0;
        if (headerView instanceof SwipeRefreshTrigger) {
            ((SwipeRefreshTrigger) headerView).onRefresh();
        }
        requestLayout();
        if (refreshListener != null) {
            refreshListener.onRefresh();
        }
    }

    private void reset() {
        dragging = false;
        dragOffset = 0;
        trigger().onReset();
        if (headerView != null) {
            headerView.setVisibility(GONE);
        }
        requestLayout();
    }

    private void showHeader() {
        if (headerView != null) {
            headerView.setVisibility(VISIBLE);
        }
    }

    private SwipeTrigger trigger() {
        if (headerView instanceof SwipeTrigger) {
            return (SwipeTrigger) headerView;
        }
        return NO_TRIGGER;
    }

    private int headerHeight() {
        return headerView == null ? 0 : headerView.getMeasuredHeight();
    }

    private int currentOffset() {
        if (refreshing) {
            return headerHeight();
        }
        return dragging ? dragOffset : 0;
    }

    private boolean canPull() {
        return refreshEnabled && !refreshing && headerView != null && targetView != null
                && !targetView.canScrollVertically(-1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (canPull() && ev.getY() - downY > touchSlop) {
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                return canPull();
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    if (!canPull() || event.getY() - downY <= touchSlop) {
                        return dragging;
                    }
                    dragging = true;
                    showHeader();
                    trigger().onPrepare();
                }
                dragOffset = Math.max(0, (int) ((event.getY() - downY) * DRAG_RATIO));
                trigger().onMove(dragOffset, false, false);
                requestLayout();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    // A release past the header height jumps straight to the refreshing position
                    // in this stub, where SwipeToLoadLayout animates the header there.
                    if (event.getActionMasked() == MotionEvent.ACTION_UP && dragOffset >= headerHeight()) {
                        trigger().onRelease();
                        startRefresh();
                    } else {
                        reset();
                    }
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        int height = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        if (targetView != null) {
            targetView.measure(MeasureSpec.makeMeasureSpec(Math.max(0, width), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(Math.max(0, height), MeasureSpec.EXACTLY));
        }
        if (headerView != null) {
            measureChild(headerView, widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop() + currentOffset();
        if (targetView != null) {
            targetView.layout(left, top, left + targetView.getMeasuredWidth(), top + targetView.getMeasuredHeight());
        }
        if (headerView != null) {
            int headerHeight = headerView.getMeasuredHeight();
            headerView.layout(left, top - headerHeight, left + headerView.getMeasuredWidth(), top);
        }
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }

    private static final SwipeTrigger NO_TRIGGER = new SwipeTrigger() {
        @Override
        public void onPrepare() {
        }

        @Override
        public void onMove(int y, boolean isComplete, boolean automatic) {
        }

        @Override
        public void onRelease() {
        }

        @Override
        public void onComplete() {
        }

        @Override
        public void onReset() {
        }
    };
}
