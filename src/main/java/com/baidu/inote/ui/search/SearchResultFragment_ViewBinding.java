/*
 * Binds SearchResultFragment's single view field to the layout's swipe_refresh view and clears it
 * on unbind; no listeners are attached. A second unbind throws IllegalStateException.
 */
package com.baidu.inote.ui.search;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.baidu.inote.R;
import com.baidu.inote.ui.widget.uistatus.UIRecyclerStatusView;

public class SearchResultFragment_ViewBinding implements Unbinder {
    private SearchResultFragment target;

    public SearchResultFragment_ViewBinding(SearchResultFragment target, View source) {
        this.target = target;

        // Throws if the id is missing or the view is not a UIRecyclerStatusView.
        target.searchResultRecyclerView = Utils.findRequiredViewAsType(source, R.id.swipe_refresh, "field 'searchResultRecyclerView'", UIRecyclerStatusView.class);
    }

    @Override
    public void unbind() {
        SearchResultFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.searchResultRecyclerView = null;
    }
}
