/*
 * Base controller for paged lists, which is also the HTTP callback for their requests. Loads go
 * out through the Listener: reload starts from a fresh PageInfo, and loadPage records whether the
 * user started the load and passes the page to the listener's abstract loadPage. Responses come
 * back through onSuccess, onFinish and onError. These switch the view between the loading, data,
 * empty and error pages, using the view's page info and item count.
 */
package com.baidu.inote.ui.list;

import android.app.Application;

import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.baidu.inote.NoteApplication;
import com.baidu.inote.mob.bean.HttpResult;
import com.baidu.inote.mob.bean.PageInfo;
import com.baidu.inote.mob.image.network.NetworkUtils;
import com.baidu.inote.service.HttpCallback;
import com.baidu.inote.ui.widget.uistatus.PageInfoCallback;

/**
 * 带分页的列表数据的控制器
 */

public class PagedListController extends HttpCallback<HttpResult> {
    protected ListContract.View2 view;
    /**
     * Set by loadPage and syncNotes. For tags 39 and 40, onError changes the load state only for
     * user-started loads.
     */
    protected boolean fromUserAction = false;
    private Listener listener;

    public PagedListController(ListContract.View2 view, Listener listener) {
        this.view = view;
        this.listener = listener;
        // The view receives this controller before any subclass constructor body or field
        // initializer has run.
        view.setController(this);
    }

    @Override
    public void onSuccess(HttpResult result) {
        Object data = result.getData();
        PageInfo pageInfo = view.getPageInfo();

        // Null data shows the empty page without looking at the page info.
        if (data == null) {
            view.showEmpty();
        } else {
            PageInfo newPage = result.getPinfo();
            // Load state 1 is set only for page 1, and only when the view already holds page info.
            // newPage must be non-null whenever data is present.
            if(pageInfo!= null && newPage.getPageIndex() == 1){
                view.setLoadState(1);
            }
            view.showData(data, newPage, false);
        }

        view.setRefresh(false);
    }

    @Override
    public void onFinish() {
        PageInfo pageInfo = view.getPageInfo();
        // Loading is shown when the view has no items or its page info reports zero records;
        // otherwise it is hidden. For example, a record count of 0 with five items shown still
        // shows loading.
        if ((pageInfo != null && pageInfo.getRecordNum() == 0)
                || view.getData() == null || view.getData().size() <= 0) {
            view.showLoading();
        } else {
            view.hideLoading();
        }
    }

    @Override
    public void onError(int requestTag, HttpResult returnResult, Throwable tr) {
        if (requestTag == 39 || requestTag == 40) {
            if (fromUserAction) {
                view.setLoadState(2);
            }
            if (view.getData().size() <= 0) {
                view.showEmpty();
            } else {
                view.showData(null, null, false);
            }
        } else {
            PageInfo pageInfo = view.getPageInfo();
            if ((pageInfo != null && pageInfo.getRecordNum() == 0)
                    || view.getData() == null || view.getData().size() <= 0) {
                // The error page is chosen by connectivity at the moment of the error, and only
                // when nothing is shown.
                if (NetworkUtils.isNetworkConnected((Application) NoteApplication.getInstance())) {
                    view.showServerError();
                } else {
                    view.showNetworkError();
                }
            }
            // For other tags, load state 3 is set whether or not the user started the load.
            view.setLoadState(3);
        }
        view.setRefresh(false);
    }

    public void reload(boolean userAction) {
        loadPage(new PageInfo(), userAction);
    }

    /**
     * SearchResultController overrides this method to fix the page size before calling it.
     */
    public void loadPage(PageInfo pageInfo, boolean userAction) {
        fromUserAction = userAction;
        if (listener != null) {
            listener.onPageLoaded(pageInfo);
        }
    }

    /**
     * Both entry points end in the abstract loadPage. onPageLoaded passes the given page as a
     * non-user load, and onRefresh passes a fresh PageInfo as a user load.
     */
    public abstract static class Listener implements OnRefreshListener, PageInfoCallback {

        @Override
        public void onPageLoaded(PageInfo pageInfo) {
            loadPage(pageInfo, false);
        }

        @Override
        public void onRefresh() {
            // Pull-to-refresh calls the listener directly, so this path does not update the
            // controller's fromUserAction.
            loadPage(new PageInfo(), true);
        }

        public abstract void loadPage(PageInfo pageInfo, boolean userAction);
    }

    public Listener getListener() {
        return listener;
    }
}
