/*
 * Lays out adapter-supplied views in rows of equal height, starting a new row when the next view
 * would overflow the width, with optional caps on the number of rows and on views per row. The
 * first onLayout after creation or after reset runs layoutItems. That pass measures each item on a
 * spare view, reuses or creates the row and item views, trims what the previous pass left over,
 * and reports the result to the fill listener. Row and item sizes come from shared LayoutParams
 * objects built by the constructors and replaced by setLayoutHeight.
 */
package com.baidu.inote.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.baidu.inote.R;

import java.util.HashMap;

/**
 * 执行等高的crossView布局
 */
public class CrossView extends LinearLayout {

    /**
     * Keeps every row ever created by index, so a row removed by a shorter pass is reused when
     * that index is needed again.
     */
    private HashMap<Integer, LinearLayout> rowViews = new HashMap<Integer, LinearLayout>();

    /**
     * True once layoutItems has run; onLayout skips the pass until reset clears the flag.
     */
    private boolean laidOut = false;

    /**
     * These instances are shared: rows are added with rowParams and items with firstItemParams or
     * itemParams. The spacing setters therefore change views already added, while the new objects
     * from setLayoutHeight only reach views added later.
     */
    private LayoutParams rowParams;
    private LayoutParams itemParams;
    private LayoutParams firstItemParams;
    private LayoutParams singleParams;
    private OnFillDataListener fillDataListener;
    private CrossViewAdapter adapter;
    private View measureView;
    private int verticalSpace = 0;
    private int horizontalSpace = 0;
    /**
     * 0 means no limit on rows or on views per row.
     */
    private int limitLine = 0;
    private int limitColumn = 0;
    /**
     * Index of the last row used by the previous pass; removeExtraRows compares it with the
     * current pass.
     */
    private int lastRowIndex;

    public CrossView(Context context) {
        super(context);
        initLayoutParams();
    }

    public CrossView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayoutParams();
    }

    private void initLayoutParams() {
        setOrientation(LinearLayout.VERTICAL);
        // The third argument is the weight, 0 here, so items keep their own widths; only
        // itemParams later gets the left gap.
        itemParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                getResources().getDimensionPixelOffset(R.dimen.cross_view_height_default_height),
                0);
        firstItemParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                getResources().getDimensionPixelOffset(R.dimen.cross_view_height_default_height),
                0);
        rowParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                getResources().getDimensionPixelOffset(R.dimen.cross_view_height_default_height));
        singleParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                getResources().getDimensionPixelOffset(R.dimen.cross_view_height_default_height));
    }

    /**
     * rate becomes each item's weight; the spacing already set is copied onto the new params.
     */
    public void setLayoutHeight(int height, int rate) {
        setOrientation(LinearLayout.VERTICAL);
        itemParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, height, rate);
        firstItemParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, height, rate);
        rowParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        singleParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, height);
        itemParams.leftMargin = horizontalSpace;
        rowParams.topMargin = verticalSpace;
    }

    public int getLimitColumn() {
        return limitColumn;
    }

    public void setLimitColumn(int limitColumn) {
        this.limitColumn = limitColumn;
    }

    public int getLimitLine() {
        return limitLine;
    }

    public void setLimitLine(int limitLine) {
        this.limitLine = limitLine;
    }

    public int getVerticalSpace() {
        return verticalSpace;
    }

    public void setVerticalSpace(int verticalSpace) {
        this.verticalSpace = verticalSpace;
        rowParams.topMargin = verticalSpace;
    }

    public int getHorizontalSpace() {
        return horizontalSpace;
    }

    public void setHorizontalSpace(int horizontalSpace) {
        this.horizontalSpace = horizontalSpace;
        itemParams.leftMargin = horizontalSpace;
    }

    public void setFillDataListener(OnFillDataListener listener) {
        fillDataListener = listener;
    }

    public void setCrossViewAdapter(CrossViewAdapter adapter) {
        this.adapter = adapter;
    }

    private void layoutItems() {
        // laidOut stays false without an adapter, so each onLayout retries until one is set.
        if (adapter == null) {
            return;
        }
        laidOut = true;
        int count = adapter.getCount();
        int currentRow = 0;
        int currentColumn = 0;
        int totalHSpace = 0;
        int totalWidth = 0;
        boolean wholeFilled = false;

        // an item that does not fit into the current row is retried on the next row
        int i = 0;
        while (i < count) {
            if (measureView == null) {
                measureView = adapter.createView();
                if (measureView.getLayoutParams() == null) {
                    measureView.setLayoutParams(firstItemParams);
                }
            }

            adapter.bindView(measureView, i);

            // The measured width feeds the fit test below, which also needs hasColumnSpace: with
            // limitColumn 3, a fourth item moves to the next row even when it would fit.
            measureChild(measureView, getMeasuredWidthAndState(),
                    getMeasuredHeightAndState());

            // Example: width 300, padding 10 on each side, horizontalSpace 8, items 100 wide.
            // 0+0+100+20=120 fits, 100+8+100+20=228 fits, 200+16+100+20=336 does not, so the third
            // item starts a new row.
            // An item that starts a row is placed there even when it is wider than the row.
            if ((totalWidth + totalHSpace + measureView.getMeasuredWidth() +
                    getPaddingRight() + getPaddingLeft()
                    <= getMeasuredWidth() || currentColumn == 0) && hasColumnSpace(currentColumn)) {
                // The row and the item at this column are reused from the previous pass when
                // present; the placed view is bound again with the same position.
                LinearLayout row = getOrCreateRow(currentRow, true);
                View view = getOrCreateItem(row, currentColumn);
                adapter.bindView(view, i);

                i++;
                currentColumn++;

                // totalHSpace counts one gap per placed item, so the next fit test already
                // includes the gap before the next item.
                totalHSpace += horizontalSpace;
                totalWidth += measureView.getMeasuredWidth();
            } else {
                // Before moving on, items left in this row by an earlier, longer pass are removed
                // from the current column onward.
                removeExtraItems(currentRow, currentColumn, true);

                if (hasRowSpace(currentRow + 1)) {
                    currentRow++;
                    currentColumn = 0;
                    totalHSpace = 0;
                    totalWidth = 0;
                } else {
                    // At the row cap the remaining items are dropped, i is not advanced, and
                    // wholeFilled tells the listener that items were left out.
                    wholeFilled = true;
                    break;
                }
            }
        }
        // Trims the last row used; with createIfNeeded false nothing happens if that row does not
        // exist, for example when the adapter has no items and no row was ever made.
        removeExtraItems(currentRow, currentColumn, false);
        removeExtraRows(currentRow);
        lastRowIndex = currentRow;

        if (fillDataListener != null) {
            // getChildCount here counts rows, not items.
            fillDataListener.onFillFinished(getChildCount(), wholeFilled);
        }
    }

    private boolean hasRowSpace(int rowIndex) {
        if (limitLine == 0 || rowIndex < limitLine) {
            return true;
        }
        return false;
    }

    private boolean hasColumnSpace(int columnIndex) {
        if (limitColumn == 0 || columnIndex < limitColumn) {
            return true;
        }
        return false;
    }

    /**
     * getChildAt returns null for an index past the end, which is how a missing row is found; rows
     * are requested in increasing order from 0, so a new row lands at rowIndex.
     */
    private LinearLayout getOrCreateRow(int rowIndex, boolean createIfNeeded) {
        LinearLayout row = (LinearLayout) getChildAt(rowIndex);
        if (row == null && createIfNeeded) {
            row = rowViews.get(rowIndex);
            if (row == null) {
                row = new LinearLayout(getContext());
                row.setOrientation(LinearLayout.HORIZONTAL);
                row.setBaselineAligned(isRowBaselineAligned());
            }
            addView(row, rowParams);
            rowViews.put(rowIndex, row);
        }
        return row;
    }

    protected boolean isRowBaselineAligned() {
        return false;
    }

    /**
     * Column 0 is added with firstItemParams, so the first item of a row has no left gap.
     */
    private View getOrCreateItem(LinearLayout row, int columnIndex) {
        View view = row.getChildAt(columnIndex);
        if (view == null) {
            view = adapter.createView();
            if (view.getLayoutParams() == null) {
                view.setLayoutParams(singleParams);
            }
            if (columnIndex == 0) {
                row.addView(view, firstItemParams);
            } else {
                row.addView(view, itemParams);
            }
        }
        return view;
    }

    /**
     * Removes from the end backwards, so the indexes of views still to be removed do not shift.
     */
    private void removeExtraItems(int rowIndex, int columnIndex, boolean createRowIfNeeded) {
        LinearLayout row = getOrCreateRow(rowIndex, createRowIfNeeded);
        if (row == null) {
            return;
        }
        int count = row.getChildCount();
        if (count > columnIndex) {
            for (int i = count - 1; i >= columnIndex; i--) {
                row.removeViewAt(i);
            }
        }
    }

    /**
     * Example: the previous pass ended on row 2 and this one on row 0, so with 3 rows present
     * indexes 2 and 1 are removed. If the previous pass ended on row 0, nothing is removed, and a
     * negative count after a longer pass removes nothing either.
     */
    private void removeExtraRows(int usedRows) {
        if (0 != lastRowIndex) {
            int removedRowsCount = lastRowIndex - usedRows;
            int count = getChildCount();
            for (int i = count - 1; i >= count - removedRowsCount; i--) {
                removeViewAt(i);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (!laidOut) {
            layoutItems();
        }
    }

    /**
     * Call after the adapter's data changes so that the rows are rebuilt on the next layout.
     */
    public void reset() {
        laidOut = false;
        requestLayout();
    }

    /**
     * createView makes an empty item and bindView fills it for a position; each position is bound
     * twice per pass, once on the measuring view and once on the placed view.
     */
    public static abstract class CrossViewAdapter {
        public abstract int getCount();

        public abstract View createView();

        public abstract View bindView(View view, int position);
    }

    /**
     * totalFilledCount receives the row count; wholeFilled is true when the row limit left items
     * out.
     */
    public interface OnFillDataListener {
        void onFillFinished(int totalFilledCount, boolean wholeFilled);
    }

}
