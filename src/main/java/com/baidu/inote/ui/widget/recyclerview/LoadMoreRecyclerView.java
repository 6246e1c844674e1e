/*
 * A RecyclerView that wraps its adapter in a HeaderFooterAdapter, adds a status footer, and asks a
 * PageInfoCallback for the next page when scrolling stops with the last row visible.
 * setAdapterAndLayoutManager has to be used; the overridden setAdapter and setLayoutManager only
 * log. setFootViewEnabled and setFootView affect the footer only when called before it. The footer
 * status code also drives the loading flag: 2 (startLoading) sets it and any other value clears
 * it. setHasMore(false) stops further requests. Unlike the ListView version, triggerLoadMore does
 * not set the flag itself.
 */
package com.baidu.inote.ui.widget.recyclerview;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.SimpleItemAnimator;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.baidu.inote.mob.bean.PageInfo;
import com.baidu.inote.ui.base.PageInfoRecyclerAdapter;
import com.baidu.inote.ui.widget.uistatus.PageInfoCallback;
import com.baidu.inote.ui.widget.uistatus.StatusHost;

import java.util.List;

/**
 * 支持上拉获取更多的动态加载的列表
 * 它支持不同的布局，包括StaggeredGrid, GridLayout, LinearLayout
 * 此外，它还支持添加Header和Footer
 */
public class LoadMoreRecyclerView extends RecyclerView {
    private HeaderFooterAdapter hfAdapter;
    private PageInfoCallback loadMoreListener;
    /**
     * True only while the last footer status set was 2.
     */
    private boolean loadingMore;
    private boolean hasMoreData;
    private StatusHost footView;
    private boolean footViewEnabled;
    /**
     * The footer view installed by the last replaceFootView call; the next call removes it.
     */
    private View replacedFootView;

    public LoadMoreRecyclerView(Context context) {
        super(context);
        loadingMore = false;
        hasMoreData = true;
        footViewEnabled = true;
        initView();
    }

    public LoadMoreRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadingMore = false;
        hasMoreData = true;
        footViewEnabled = true;
        initView();
    }

    private void initView() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Turns off splitting of touch events across child views. The API check is there
            // because the method does not exist before Honeycomb.
            setMotionEventSplittingEnabled(false);
        }
        SimpleItemAnimator animator = (SimpleItemAnimator) getItemAnimator();
        // The cast assumes the default item animator, a SimpleItemAnimator. Turning off change
        // animations stops rows from cross-fading on item change notifications.
        animator.setSupportsChangeAnimations(false);
    }

    public void setAdapterAndLayoutManager(Adapter adapter, LayoutManager layoutMgr) {
        // HeaderFooterAdapter is abstract, so an empty anonymous subclass is created.
        hfAdapter = new HeaderFooterAdapter(layoutMgr, adapter) {
        };
        if (adapter instanceof PageInfoRecyclerAdapter) {
            ((PageInfoRecyclerAdapter) adapter).setExternalAdapter(hfAdapter);
        }
        // Calls go to super because this class's own setAdapter and setLayoutManager only log.
        super.setAdapter(hfAdapter);
        // The manager is taken back from hfAdapter after the adapter has set its span lookup or
        // gap strategy on it.
        super.setLayoutManager(hfAdapter.getLayoutManager());

        // With the default still enabled, a new LoadMoreFooterView is created. If setFootView
        // disabled the default, the custom footer set there is kept. If the default was disabled
        // and no custom footer was set, no footer is added.
        if (footViewEnabled) {
            footView = new LoadMoreFooterView(getContext());
        }

        if (footView != null) {
            hfAdapter.addFooterView(footView.getView());
        }

        addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // hfAdapter.getItemCount() counts headers, items and footers together, so this last position
                // is the footer row when there is one.
                if (!loadingMore && hasMoreData && newState == RecyclerView.SCROLL_STATE_IDLE && getLastVisiblePosition() == hfAdapter.getItemCount() - 1) {
                    // check to see if we need to load more data
                    triggerLoadMore();
                }
            }
        });
    }

    /**
     * 设置是否使用默认尾部视图
     */
    public void setFootViewEnabled(boolean enabled) {
        this.footViewEnabled = enabled;
    }

    /**
     * 设置自定义尾部视图
     */
    public void setFootView(StatusHost footView) {
        this.footView = footView;
        setFootViewEnabled(false);
    }

    public int getFirstVisiblePosition() {
        int position = 0;
        LayoutManager layoutManager = hfAdapter.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            position = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            StaggeredGridLayoutManager staggeredGridLayoutManager = (StaggeredGridLayoutManager) layoutManager;
            // For a staggered grid, only span 0's value is used. Any other layout manager type
            // gives 0.
            int[] lastPositions = new int[staggeredGridLayoutManager.getSpanCount()];
            lastPositions = staggeredGridLayoutManager.findFirstVisibleItemPositions(lastPositions);
            if (lastPositions != null && lastPositions.length > 0) {
                position = lastPositions[0];
            }
        }
        return position;
    }

    /**
     * 获取最后可视的View的位置
     */
    protected int getLastVisiblePosition() {
        int position = 0;
        LayoutManager layoutManager = hfAdapter.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            position = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            StaggeredGridLayoutManager staggeredGridLayoutManager = (StaggeredGridLayoutManager) layoutManager;
            int[] lastPositions = new int[staggeredGridLayoutManager.getSpanCount()];
            // As in getFirstVisiblePosition, only span 0's last visible position is returned. This
            // is the value the scroll listener compares with the last adapter position.
            lastPositions = staggeredGridLayoutManager.findLastVisibleItemPositions(lastPositions);
            if (lastPositions != null && lastPositions.length > 0) {
                position = lastPositions[0];
            }
        }
        return position;
    }

    private void triggerLoadMore() {
        if (loadMoreListener != null) {
            // When a listener is set, the inner adapter must be a PageInfoRecyclerAdapter, or this
            // cast throws.
            PageInfoRecyclerAdapter adapter = (PageInfoRecyclerAdapter) hfAdapter.getInnerAdapter();
            loadMoreListener.onPageLoaded(adapter.getPageInfo());
        }
    }

    /**
     * 设置是否有更多的数据
     */
    public void setHasMore(boolean hasMore) {
        this.hasMoreData = hasMore;
        if (hasMore) {
            // Status 1 also clears loadingMore through setFootStatus, re-arming the scroll
            // trigger.
            setFootStatus(1);
        } else {
            setFootStatus(4);
        }
    }

    /**
     * 开始加载更多
     */
    public void startLoading() {
        this.setFootStatus(2);
    }

    public int getRealCount() {
        return hfAdapter.getInnerItemCount();
    }

    public Adapter getRealAdapter() {
        return hfAdapter.getInnerAdapter();
    }

    public void setFootStatus(int status) {
        if (footView != null) {
            footView.setStatus(status);
        }
        // Any status other than 2 clears the flag. For example, setHasMore(true) sets status 1 and
        // ends the loading state.
        loadingMore = status == 2;
    }

    /**
     * 用自定义视图替换尾部视图
     */
    public void replaceFootView(View view) {
        // footView must be non-null on the first call. The old footer is removed before the new one is added,
        // so its position is taken from the old footer list.
        if (hfAdapter != null) {
            // On the first call this removes the current StatusHost footer; on later calls it
            // removes the previous replacement.
            hfAdapter.removeFooterView(replacedFootView != null ? replacedFootView : footView.getView());
            hfAdapter.addFooterView(view);
            replacedFootView = view;
            // The new footer gets status updates only if it implements StatusHost. Otherwise
            // setFootStatus just updates loadingMore.
            footView = view instanceof StatusHost ? (StatusHost) view : null;
        }
    }

    public void setOnLoadMoreListener(PageInfoCallback listener) {
        this.loadMoreListener = listener;
    }

    public void appendData(Object allData, PageInfo pageInfo) {
        if (hfAdapter.getInnerAdapter() instanceof PageInfoRecyclerAdapter) {
            ((PageInfoRecyclerAdapter) hfAdapter.getInnerAdapter()).addItems((List) allData, pageInfo);
            // Data is added through the inner adapter, then the wrapper is notified, so every row,
            // including headers and footers, is rebound.
            hfAdapter.notifyDataSetChanged();
        }
    }

    public void setData(Object data, PageInfo pageInfo) {
        if (hfAdapter.getInnerAdapter() instanceof PageInfoRecyclerAdapter) {
            ((PageInfoRecyclerAdapter) hfAdapter.getInnerAdapter()).setItems((List) data, pageInfo);
            hfAdapter.notifyDataSetChanged();
        }
    }

    public List getData() {
        if (hfAdapter.getInnerAdapter() instanceof PageInfoRecyclerAdapter) {
            // Returns null when the inner adapter is not a PageInfoRecyclerAdapter.
            return ((PageInfoRecyclerAdapter) hfAdapter.getInnerAdapter()).getItems();
        }
        return null;
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // Nothing is installed here. The adapter reaches RecyclerView only through
        // setAdapterAndLayoutManager, which calls super.
        Log.e("TAG", "please use setAdapterAndLayoutManager() method");
    }

    @Override
    public void setLayoutManager(LayoutManager layout) {
        Log.e("TAG", "please use setAdapterAndLayoutManager() method");
    }

    /**
     * 数据修改后调用此方法
     */
    public void notifyDataChanged() {
        // Refreshes every position of the wrapper, not just the inner items.
        hfAdapter.notifyDataSetChanged();
    }

    public HeaderFooterAdapter getHFAdapter() {
        return hfAdapter;
    }
}
