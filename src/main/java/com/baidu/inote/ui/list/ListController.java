/*
 * Shows a whole, unpaged list on the view, with showList choosing the empty page for null or empty
 * input and the data page otherwise. showLoading and showFailure only switch the view state.
 * notifyCallback forwards to the optional ListLoadListener, so the caller decides when a load is
 * needed.
 */
package com.baidu.inote.ui.list;

import java.util.List;

/**
 * List控制器：单纯的List
 */

public class ListController {
    protected ListContract.View2 view;
    private ListLoadListener listener;

    public ListController(ListContract.View2 view, ListLoadListener listener) {
        this.view = view;
        this.listener = listener;
    }

    public void showList(List dataList) {
        if (dataList == null || dataList.size() == 0) {
            view.showEmpty();
        } else {
            // isNewNotes is false because this list is not the echo of a local note sync.
            view.showData(dataList, null, false);
        }
    }

    public void showLoading() {
        view.showLoading();
    }

    /**
     * The throwable is not inspected, so every failure shows the server error page.
     */
    public void showFailure(Throwable r) {
        view.showServerError();
    }

    public void notifyCallback() {
        if (listener != null) {
            listener.onNotify();
        }
    }

    public interface ListLoadListener {
        void onNotify();
    }
}
