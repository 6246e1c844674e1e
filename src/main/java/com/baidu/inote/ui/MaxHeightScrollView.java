/*
 * Caps a ScrollView's height. The max-height attribute is read once when the view is built from
 * XML. Each measure pass then sets the height to the smaller of that cap and the child's current
 * height, or the size the parent offers if the child has no height yet.
 */
package com.baidu.inote.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.baidu.inote.Styleables;

public class MaxHeightScrollView extends ScrollView {

    private int maxHeight;

    /**
     * A pixel fallback, used when the attribute is absent from the XML.
     */
    private final int defaultMaxHeight = 200;

    public MaxHeightScrollView(Context context) {
        super(context);
    }

    public MaxHeightScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Skipped in the layout editor preview, which leaves maxHeight at 0.
        if (!isInEditMode()) {
            readAttributes(context, attrs);
        }
    }

    public MaxHeightScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (!isInEditMode()) {
            readAttributes(context, attrs);
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public MaxHeightScrollView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        if (!isInEditMode()) {
            readAttributes(context, attrs);
        }
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, Styleables.CircleBorderStyleable.MaxHeightViewGroup);
            maxHeight = typedArray.getDimensionPixelSize(0, defaultMaxHeight);
            typedArray.recycle();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int maxW = MeasureSpec.getSize(widthMeasureSpec);
        int maxH = MeasureSpec.getSize(heightMeasureSpec);
        // Example with maxHeight 200: a parent size of 500 becomes 200. A child 120 tall then
        // gives 120, a child 300 tall gives 200, and a child of height 0 (not yet laid out) keeps
        // 200. Width is taken as the parent gives it.
        maxH = (maxH > maxHeight) ? maxHeight : maxH;
        int childH = getChildAt(0).getHeight();
        maxH = (childH != 0) ? ((childH > maxHeight) ? maxHeight : childH) : maxH;
        setMeasuredDimension(maxW, maxH);
    }
}
