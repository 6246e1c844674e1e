/*
 * A ListView that asks a PageInfoCallback for the next page when scrolling stops with its last
 * row, the load-more footer, in view. It registers itself as its own scroll listener and forwards
 * every scroll event to at most one outside listener. triggerLoadMore sets loadingMore and passes
 * the adapter's PageInfo on. setData gives the adapter new items and clears the flag, so each
 * request must be answered with setData before the next can start. The adapter must be a
 * PageInfoListAdapter, which ListView may wrap in a HeaderViewListAdapter.
 */
package com.baidu.inote.ui.widget.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.baidu.inote.mob.bean.PageInfo;
import com.baidu.inote.ui.base.PageInfoListAdapter;
import com.baidu.inote.ui.widget.recyclerview.LoadMoreFooterView;
import com.baidu.inote.ui.widget.uistatus.PageInfoCallback;

import java.util.Collections;
import java.util.List;

public class LoadMoreListView extends ListView implements AbsListView.OnScrollListener {
    private PageInfoCallback loadMoreListener;
    /**
     * Blocks repeated page requests from the time triggerLoadMore fires until setData runs.
     */
    private boolean loadingMore = false;
    private boolean loadMoreEnabled = true;
    private List<OnScrollListener> scrollListeners;
    private LoadMoreFooterView footerView;

    public LoadMoreListView(Context context) {
        super(context);
        init(context);
    }

    public LoadMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LoadMoreListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        footerView = createFooterView();
        // The footer is added before any adapter is set. ListView therefore wraps the adapter set
        // later in a HeaderViewListAdapter, and getRealAdapter unwraps it.
        addFooterView(footerView);
        // Registers itself through super, because the override below keeps outside listeners.
        super.setOnScrollListener(this);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // view.getCount() includes the footer. For example, 20 items plus the footer give a count
        // of 21, so loading starts when position 20 is the last one visible.
        if (!loadingMore && loadMoreEnabled && scrollState == OnScrollListener.SCROLL_STATE_IDLE && getLastVisiblePosition() == view.getCount() - 1) {
            triggerLoadMore();
        }
        if (scrollListeners != null) {
            for (OnScrollListener l : scrollListeners) {
                l.onScrollStateChanged(view, scrollState);
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (scrollListeners != null) {
            for (OnScrollListener l : scrollListeners) {
                l.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
        }
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        // This replaces any earlier outside listener instead of adding one, and null removes it.
        // This view stays registered through super in either case.
        scrollListeners = l == null ? null : Collections.singletonList(l);
    }

    public void setOnLoadMoreListener(PageInfoCallback listener) {
        this.loadMoreListener = listener;
    }

    public int getRealCount() {
        // Requires an adapter to be set; getRealAdapter casts it to PageInfoListAdapter.
        return getRealAdapter().getCount();
    }

    public void setData(Object items, PageInfo pageInfo) {
        getRealAdapter().setItems((List)items, pageInfo);
        // Clearing the flag here is the only thing that re-arms loading after triggerLoadMore.
        loadingMore = false;
    }

    public List getData() {
        return null;
    }

    public LoadMoreFooterView createFooterView() {
        return new LoadMoreFooterView(getContext());
    }

    private void triggerLoadMore() {
        if (loadMoreListener != null) {
            PageInfoListAdapter adapter = getRealAdapter();
            // The flag is set before the callback runs, so a setData call made synchronously
            // inside the callback still clears it afterwards.
            loadingMore = true;
            loadMoreListener.onPageLoaded(adapter.getPageInfo());
        }
    }

    /**
     * 获取真正的适配器
     */
    public PageInfoListAdapter getRealAdapter() {
        ListAdapter adapter = getAdapter();
        // Unwraps the adapter that ListView wraps because of the footer added in init.
        if(adapter instanceof HeaderViewListAdapter) {
            return (PageInfoListAdapter) ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        return (PageInfoListAdapter) adapter;
    }
}
