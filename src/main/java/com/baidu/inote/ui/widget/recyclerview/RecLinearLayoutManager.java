/*
 * A LinearLayoutManager whose layout pass catches IndexOutOfBoundsException, prints its stack
 * trace and returns normally instead of letting the exception leave onLayoutChildren. The
 * constructors pass their arguments straight to the superclass.
 */
package com.baidu.inote.ui.widget.recyclerview;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * 保护LinearLayoutManager
 */
public class RecLinearLayoutManager extends LinearLayoutManager {
    public RecLinearLayoutManager(Context context) {
        super(context);
    }

    public RecLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public RecLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }
}
