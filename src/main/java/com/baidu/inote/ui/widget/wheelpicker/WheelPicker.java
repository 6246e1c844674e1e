/*
 * Draws a vertical list of items as text rows around a fixed middle band, and reduces drags,
 * flings and selection from code to one pixel offset, scrollOffset. Touch moves scrollOffset
 * directly; on release a Scroller animates it to a multiple of itemHeight, computeScroll copies
 * the Scroller position back each frame, and when the Scroller ends onScrollSettled turns the
 * offset into a position and tells the listener if it changed. onMeasure and onDraw read the same
 * item list and row height, so setData asks for a new layout as well as a redraw.
 */
package com.baidu.inote.ui.widget.wheelpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择器
 * Vertical wheel of text items. The item in the middle row is the selected one; a drag or fling
 * always settles on a whole item, and then the listener hears the new position.
 */
public class WheelPicker extends View {

    /**
     * Rows the measured height is built for; onDraw also fades over VISIBLE_ITEM_COUNT / 2 + 1
     * rows, which is 3 by integer division.
     */
    private static final int VISIBLE_ITEM_COUNT = 5;
    private static final int SELECTED_TEXT_COLOR = 0xFF333333;
    private static final int TEXT_COLOR = 0xFF999999;
    private static final int DIVIDER_COLOR = 0xFFDDDDDD;

    /**
     * Items are drawn with String.valueOf, so any object type shows; setData replaces null with an
     * empty list, so this is never null.
     */
    private List data = new ArrayList();
    private OnItemSelectedListener onItemSelectedListener;
    /**
     * Changed only by non-animated selection and by onScrollSettled, so during an animated scroll
     * it still holds the old position.
     */
    private int selectedItemPosition;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Scroller scroller;
    private VelocityTracker velocityTracker;
    private final int minimumVelocity;
    private final int maximumVelocity;
    private int itemHeight;
    /**
     * Scroll offset in pixels; item i is centered when it equals i * itemHeight.
     */
    private int scrollOffset;
    private float lastTouchY;

    public WheelPicker(Context context) {
        this(context, null);
    }

    public WheelPicker(Context context, AttributeSet attrs) {
        super(context, attrs);

        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18,
                getResources().getDisplayMetrics()));
        Paint.FontMetrics fm = paint.getFontMetrics();
        // Each row is twice the font's full line height (bottom minus top), leaving space between
        // texts; every settled offset is a multiple of this.
        itemHeight = (int) ((fm.bottom - fm.top) * 2);

        scroller = new Scroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        minimumVelocity = configuration.getScaledMinimumFlingVelocity();
        maximumVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    public interface OnItemSelectedListener {
        void onItemSelected(WheelPicker picker, Object data, int position);
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        onItemSelectedListener = listener;
    }

    /**
     * Replaces the items; the selection moves to the first one.
     */
    public void setData(List data) {
        this.data = data == null ? new ArrayList() : data;
        selectedItemPosition = 0;
        scrollOffset = 0;
        if (!scroller.isFinished()) {
            scroller.forceFinished(true);
        }
        requestLayout();
        invalidate();
    }

    /**
     * Selects an item from code. Without animation the listener is not told; with it, the wheel
     * rolls there and reports the item like a user scroll.
     */
    public void setSelectedItemPosition(int position, boolean animated) {
        position = Math.max(0, Math.min(position, data.size() - 1));
        if (position < 0) {
            return;
        }

        if (!scroller.isFinished()) {
            scroller.forceFinished(true);
        }

        if (animated) {
            // selectedItemPosition keeps its old value until computeScroll sees the Scroller
            // finish and onScrollSettled reports the new one.
            scroller.startScroll(0, scrollOffset, 0, position * itemHeight - scrollOffset);
        } else {
            selectedItemPosition = position;
            scrollOffset = position * itemHeight;
        }
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int textWidth = 0;
        for (Object item : data) {
            textWidth = Math.max(textWidth, (int) paint.measureText(String.valueOf(item)));
        }
        int width = textWidth + getPaddingLeft() + getPaddingRight();
        // Tall enough for five rows plus padding; the width fits the widest item text.
        int height = itemHeight * VISIBLE_ITEM_COUNT + getPaddingTop() + getPaddingBottom();

        setMeasuredDimension(resolveSize(Math.max(width, getSuggestedMinimumWidth()), widthMeasureSpec),
                resolveSize(Math.max(height, getSuggestedMinimumHeight()), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (data.isEmpty()) {
            return;
        }

        final float centerX = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        final float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        Paint.FontMetrics fm = paint.getFontMetrics();
        // Moves the baseline so each text is centered vertically on its row center instead of
        // standing on it.
        final float baselineShift = -(fm.ascent + fm.descent) / 2;

        // Index of the item nearest the middle row, e.g. offset 250 with itemHeight 100 rounds 2.5
        // up to 3.
        int center = Math.round(scrollOffset * 1f / itemHeight);
        // Rows drawn on each side of the center, one extra so half-visible rows at the edges
        // appear; height 500 and itemHeight 100 give ceil(2.5) + 1 = 4.
        int halfCount = (int) Math.ceil(getHeight() * 1f / itemHeight / 2) + 1;
        for (int i = center - halfCount; i <= center + halfCount; i++) {
            if (i < 0 || i >= data.size()) {
                continue;
            }

            float itemCenter = centerY + i * itemHeight - scrollOffset;
            // Items fade with their distance from the middle row.
            float distance = Math.min(1f, Math.abs(itemCenter - centerY) / (itemHeight * (VISIBLE_ITEM_COUNT / 2 + 1)));
            // setColor also sets alpha to the color's 0xFF, so setAlpha must follow it; one row
            // away the distance is 1/3 and alpha 255 × (1 − 0.233) = 195, from three rows on it
            // stays 76.
            paint.setColor(i == center ? SELECTED_TEXT_COLOR : TEXT_COLOR);
            paint.setAlpha((int) (255 * (1f - distance * 0.7f)));
            canvas.drawText(String.valueOf(data.get(i)), centerX, itemCenter + baselineShift, paint);
        }

        // Lines above and below the middle row.
        paint.setColor(DIVIDER_COLOR);
        // Setting the divider color also resets the alpha left by the last item, so both lines
        // draw opaque.
        canvas.drawLine(getPaddingLeft(), centerY - itemHeight / 2f, getWidth() - getPaddingRight(),
                centerY - itemHeight / 2f, paint);
        canvas.drawLine(getPaddingLeft(), centerY + itemHeight / 2f, getWidth() - getPaddingRight(),
                centerY + itemHeight / 2f, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || data.isEmpty()) {
            return super.onTouchEvent(event);
        }

        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null) {
                    // Stops a scrolling parent from taking over the rest of the gesture.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (!scroller.isFinished()) {
                    scroller.forceFinished(true);
                }
                lastTouchY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - lastTouchY;
                lastTouchY = event.getY();
                // A finger moving down (positive dy) lowers the offset and brings earlier items to
                // the middle; the offset stays within 0..getMaxOffset.
                scrollOffset = clampOffset((int) (scrollOffset - dy));
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Velocity in pixels per second, capped at the system maximum.
                velocityTracker.computeCurrentVelocity(1000, maximumVelocity);
                int velocity = (int) velocityTracker.getYVelocity();
                if (Math.abs(velocity) > minimumVelocity) {
                    // Velocity is negated for the same reason dy is subtracted; the fling is
                    // bounded to 0..getMaxOffset.
                    scroller.fling(0, scrollOffset, 0, -velocity, 0, 0, 0, getMaxOffset());
                    // End the fling on a whole item.
                    scroller.setFinalY(snapOffset(scroller.getFinalY()));
                } else {
                    // A slow release rolls to the nearest whole row, e.g. offset 140 with
                    // itemHeight 100 moves by −40 to 100.
                    scroller.startScroll(0, scrollOffset, 0, snapOffset(scrollOffset) - scrollOffset);
                }
                velocityTracker.recycle();
                velocityTracker = null;
                invalidate();
                break;
        }

        // Every event is consumed so the whole gesture keeps coming here.
        return true;
    }

    @Override
    public void computeScroll() {
        if (scroller.isFinished()) {
            return;
        }

        // computeScrollOffset returns false once done; the second isFinished check catches the
        // frame on which the scroll ends.
        if (scroller.computeScrollOffset()) {
            scrollOffset = scroller.getCurrY();
            invalidate();
        }

        if (scroller.isFinished()) {
            onScrollSettled();
        }
    }

    private void onScrollSettled() {
        int position = Math.round(scrollOffset * 1f / itemHeight);
        position = Math.max(0, Math.min(position, data.size() - 1));
        if (position != selectedItemPosition) {
            selectedItemPosition = position;
            if (onItemSelectedListener != null) {
                onItemSelectedListener.onItemSelected(this, data.get(position), position);
            }
        }
    }

    private int getMaxOffset() {
        // Zero when there is one item or none, so the wheel cannot move.
        return Math.max(0, (data.size() - 1) * itemHeight);
    }

    private int clampOffset(int offset) {
        return Math.max(0, Math.min(offset, getMaxOffset()));
    }

    private int snapOffset(int offset) {
        // Rounds to the nearest row first, then keeps the result within the list.
        return clampOffset(Math.round(offset * 1f / itemHeight) * itemHeight);
    }
}
