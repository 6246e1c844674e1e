/*
 * A LinearLayout that creates one child view for every adapter item up front, without recycling,
 * so it sizes to hold all items. Children are always ordered as head views, then one view per item
 * in adapter order, then foot views; getDataViewList relies on that order to slice out the item
 * views. setAdapter builds the children and registers a DataObserver. Each change notification
 * then either rebinds the existing item views in place or, when the item count differs or
 * forceReloadView is set, removes everything and rebuilds.
 */
package com.baidu.inote.ui;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class FixedHeightMockListView extends LinearLayout {

    /**
     * When true, every change notification rebuilds all children even if the item count is
     * unchanged.
     */
    private boolean forceReloadView = false;

    private Adapter adapter;

    private DataSetObserver dataObserver;

    private ArrayList<View> headViews = new ArrayList<View>();

    private ArrayList<View> footViews = new ArrayList<View>();

    public FixedHeightMockListView(Context context) {
        this(context, null);
    }

    public FixedHeightMockListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Used only for children that have no layout params of their own: full width, with height
     * wrapping the content.
     */
    protected LayoutParams getDefaultLayoutParams() {
        return new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public Adapter getAdapter() {
        return adapter;
    }

    public void setAdapter(Adapter adpt) {
        // Remove data change observer
        if (null != this.adapter && null != dataObserver) {
            this.adapter.unregisterObserver(dataObserver);
        }

        removeAllViews();
        this.adapter = adpt;

        if (null != adpt) {
            dataObserver = new DataObserver();
            adpt.registerObserver(dataObserver);
            populateViews(adpt);
        }
    }

    /**
     * The caller must clear children first; createView must return a non-null view, since its
     * layout params are read right away.
     */
    private void populateViews(Adapter adpt) {
        addHeadViews();

        int cnt = adpt.getCount();
        for (int i = 0; i < cnt; i++) {
            View v = adpt.createView(this, i, adpt.getItemViewType(i));
            if (null == v.getLayoutParams()) {
                v.setLayoutParams(getDefaultLayoutParams());
            }
            // Each view is bound right after creation, with the item at the same position.
            adpt.bindView(v, i, adpt.getItem(i));
            addView(v);
        }
        addFootViews();
    }

    public void setForceReloadView(boolean forceReloadView) {
        this.forceReloadView = forceReloadView;
    }

    public List<View> getDataViewList() {
        List<View> dataViewList = new ArrayList<View>();
        int totalCount = getChildCount();
        int headViewCount = getHeadViewCount();
        int footViewCount = getFootViewCount();
        // Example: 7 children with 1 head view and 2 foot views give 4 item views, taken from
        // child indexes 1 to 4.
        int dataViewCount = totalCount - headViewCount - footViewCount;
        for (int i = 0; i < dataViewCount; i++) {
            dataViewList.add(getChildAt(headViewCount + i));
        }

        return dataViewList;
    }

    public int getHeadViewCount() {
        return headViews.size();
    }

    public int getFootViewCount() {
        return footViews.size();
    }

    private void addHeadViews() {
        for (View v : headViews) {
            if (null == v.getLayoutParams()) {
                v.setLayoutParams(getDefaultLayoutParams());
            }
            addView(v);
        }
    }

    private void addFootViews() {
        for (View v : footViews) {
            if (null == v.getLayoutParams()) {
                v.setLayoutParams(getDefaultLayoutParams());
            }
            addView(v);
        }
    }

    private class DataObserver extends DataSetObserver {

        @Override
        public void onChanged() {
            List<View> dataViewList = getDataViewList();
            // onHeadViewsAttached runs before either path and onFootViewsAttached runs after it,
            // on every notification.
            adapter.onHeadViewsAttached(headViews);
            // Example: with 5 item views, a getCount() of 5 rebinds positions 0 to 4 in place,
            // while a getCount() of 6 rebuilds all children through createView.
            if (forceReloadView || dataViewList.size() != adapter.getCount()) {
                removeAllViews();
                populateViews(adapter);
            } else {
                for (int i = 0; i < dataViewList.size(); i++) {
                    adapter.bindView(dataViewList.get(i), i, adapter.getItem(i));
                }
            }
            adapter.onFootViewsAttached(footViews);
        }

    }

    public abstract static class Adapter {

        private DataSetObservable observable = new DataSetObservable();

        /**
         * A default of 0 for every position means a single view type.
         */
        public int getItemViewType(int position) {
            return 0;
        }

        public abstract View createView(ViewGroup parent, int position, int viewType);

        public abstract int getCount();

        public abstract Object getItem(int position);

        public abstract void bindView(View view, int position, Object item);

        public void onHeadViewsAttached(List<View> headViews) {

        }

        public void onFootViewsAttached(List<View> footViews) {

        }

        /**
         * setAdapter registers its DataObserver here, and onChanged runs when this observable
         * notifies its observers.
         */
        public void registerObserver(DataSetObserver observer) {
            observable.registerObserver(observer);
        }

        public void unregisterObserver(DataSetObserver observer) {
            observable.unregisterObserver(observer);
        }
    }

}
