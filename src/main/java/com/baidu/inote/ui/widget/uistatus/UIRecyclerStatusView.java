/*
 * A status layout whose content is a swipe-to-refresh layout around a load-more RecyclerView,
 * serving as the view for a paged list controller. setController wires refresh and load-more to
 * the controller's listener, and both retry buttons call its reload. showData replaces or appends
 * a page and updates whether more can load. showEmpty clears the data before showing the empty
 * state. The banner hooks are no-ops here, left for subclasses.
 */
package com.baidu.inote.ui.widget.uistatus;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.baidu.inote.R;
import com.baidu.inote.mob.bean.PageInfo;
import com.baidu.inote.ui.base.PageInfoRecyclerAdapter;
import com.baidu.inote.ui.list.ListContract;
import com.baidu.inote.ui.list.PagedListController;
import com.baidu.inote.ui.widget.recyclerview.LoadMoreRecyclerView;

import java.util.Collections;
import java.util.List;

public class UIRecyclerStatusView extends MultipleStatusView implements ListContract.View2 {


    /**
     * Kept apart from the parent's private inflater; created in onFinishInflate and used by
     * subclasses to build their banner.
     */
    protected LayoutInflater inflater2;
    private SwipeToLoadLayout swipeToLoadLayout;
    protected LoadMoreRecyclerView loadMoreRecyclerView;
    protected View topStatusView;
    protected TextView syncCompleteText;
    protected TextView syncNotLoginText;
    protected TextView syncErrorText;
    /**
     * Null until setController; retry clicks check for null, but setController itself needs a
     * non-null controller.
     */
    protected PagedListController controller;

    public UIRecyclerStatusView(Context context) {
        super(context, null);
    }

    public UIRecyclerStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        inflater2 = LayoutInflater.from(getContext());
        // Inflated without attaching and added below; setContentView then overrides whatever
        // content the parent's first showContent found.
        View view = inflater2.inflate(R.layout.refresh_recyclerview, this, false);
        loadMoreRecyclerView = (LoadMoreRecyclerView) view.findViewById(R.id.swipe_target);
        // Added before any adapter exists; it only gives the last item a bottom gap.
        loadMoreRecyclerView.addItemDecoration(getItemDecoration());
        swipeToLoadLayout = (SwipeToLoadLayout) view.findViewById(R.id.swipeToLoadLayout);
        addView(view);
        setContentView(view);
        setOnRetryClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (controller != null) {
                    controller.reload(true);
                }
            }
        });

        setOnNoNetWorkClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (controller != null) {
                    controller.reload(true);
                }
            }
        });
        // 列表滚动到顶部时才启用本视图
        loadMoreRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // With the first visible row at position 3 this view is disabled, and it is
                // enabled again once row 0 is visible.
                if (recyclerView instanceof LoadMoreRecyclerView) {
                    if (((LoadMoreRecyclerView) recyclerView).getFirstVisiblePosition() == 0) {
                        UIRecyclerStatusView.this.setEnabled(true);
                    } else {
                        UIRecyclerStatusView.this.setEnabled(false);
                    }
                }
            }
        });
    }

    /**
     * A zero-height EmptyFootView is set before the adapter; MainListStatusView.setFootView can
     * later replace it.
     */
    public void setAdapterAndLayoutManager(RecyclerView.Adapter adapter, RecyclerView.LayoutManager recyclerView) {
        EmptyFootView emptyFootView = new EmptyFootView(getContext());
        emptyFootView.setHigh(0);
        loadMoreRecyclerView.setFootView(emptyFootView);
        loadMoreRecyclerView.setAdapterAndLayoutManager(adapter, recyclerView);
    }

    @Override
    public void showData(Object data, PageInfo pageInfo, boolean refresh) {
        // Null data leaves the list unchanged but still updates hasMore and shows content; refresh
        // true replaces the list, false appends to it.
        if (data != null) {
            if (refresh) {
                loadMoreRecyclerView.setData(data, pageInfo);
            } else {
                loadMoreRecyclerView.appendData(data, pageInfo);
            }
        }
        // More pages load only when page info exists and is not at its end; null page info turns
        // load-more off.
        loadMoreRecyclerView.setHasMore(pageInfo != null && !pageInfo.isLoadEnd());
        showContent();
    }

    public void showLoadingStatus() {
        super.showLoading();
    }

    @Override
    public void showServerError() {
        super.showError();
    }

    @Override
    public void showNetworkError() {
        super.showNoNetwork();
    }

    @Override
    public void showEmpty() {
        // Clears the adapter's list; when there is no list, getData returns an immutable empty
        // list, and clearing that does nothing.
        getData().clear();
        super.showEmpty();
    }

    public void showTopStatus(int status) {

    }

    /**
     * The controller's load state is the top status code: 1 sync complete, 2 not logged in, 3
     * sync error.
     */
    @Override
    public void setLoadState(int loadState) {
        showTopStatus(loadState);
    }

    @Override
    public void showLoading() {
        // Overrides the full-screen loading state with the list's own loading state;
        // showLoadingStatus still reaches the full-screen view.
        loadMoreRecyclerView.startLoading();
    }

    /**
     * Data is shown by then, so only the full-screen loading view goes.
     */
    @Override
    public void hideLoading() {
        showContent();
    }

    @Override
    public PageInfo getPageInfo() {
        // Expects the real adapter to be a PageInfoRecyclerAdapter; any other adapter type throws
        // ClassCastException.
        return ((PageInfoRecyclerAdapter) loadMoreRecyclerView.getRealAdapter()).getPageInfo();
    }

    @Override
    public void setRefresh(boolean isRefresh) {
        swipeToLoadLayout.setRefreshing(isRefresh);
    }

    @Override
    public void setController(PagedListController controller) {
        this.controller = controller;
        // One controller listener serves both pull-to-refresh and load-more.
        swipeToLoadLayout.setOnRefreshListener(controller.getListener());
        loadMoreRecyclerView.setOnLoadMoreListener(controller.getListener());
    }


    @Override
    public List getData() {
        // Never null, but the fallback list is immutable, so callers can read its size yet cannot
        // add to it.
        List data = loadMoreRecyclerView.getData();
        return data == null ? Collections.emptyList() : data;
    }

    @Override
    public void setRefreshEnabled(boolean isEnable) {
        swipeToLoadLayout.setRefreshEnabled(isEnable);
    }

    public void reloadList() {
        // Null check lets this run safely before onFinishInflate has created the list.
        if (loadMoreRecyclerView != null) {
            loadMoreRecyclerView.notifyDataChanged();
        }
    }

    /**
     * Redraws the rows after items were changed in place.
     */
    @Override
    public void finishLoading() {
        reloadList();
    }

    protected RecyclerView.ItemDecoration getItemDecoration() {
        return new SpaceItemDecoration(getContext());
    }


    // 仅给最后一项添加底部间距
    private class SpaceItemDecoration extends RecyclerView.ItemDecoration {
        private int itemMargin;

        public SpaceItemDecoration(Context context) {
            itemMargin = context.getResources().getDimensionPixelSize(R.dimen.note_item_margin);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            int itemPosition = parent.getChildAdapterPosition(view);
            // With 10 items only position 9 gets the margin; every other row is reset to 0 because
            // outRect can carry old values.
            if (itemPosition == parent.getAdapter().getItemCount() - 1) {
                outRect.bottom = itemMargin;
            } else {
                outRect.bottom = 0;
            }
        }
    }

    public LoadMoreRecyclerView getLoadMoreRecyclerView() {
        return loadMoreRecyclerView;
    }
}
