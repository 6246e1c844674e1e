/*
 * Adapts an HTTP response callback onto the simpler LoadContract.LoadCallback. Success shows the
 * data with its page info, or the empty state when there is no data. Errors show the error state,
 * and onFinish asks for the loading state. The last successful HttpResult is kept so that
 * notifyPageInfo can later pass its page info to an optional refresh listener.
 */
package com.baidu.inote.ui.list;

import com.baidu.inote.mob.bean.HttpResult;
import com.baidu.inote.mob.bean.PageInfo;
import com.baidu.inote.mob.request.HttpCallback;
import com.baidu.inote.ui.widget.uistatus.PageInfoCallback;

/**
 * 服务请求返回结果处理
 */

public class ListResultHandler implements HttpCallback<HttpResult> {
    private LoadContract.LoadCallback loadCallback;
    private HttpResult result;
    private ResultRefreshListener refreshListener;

    public ListResultHandler(LoadContract.LoadCallback loadCallback, ResultRefreshListener refreshListener) {
        this.loadCallback = loadCallback;
        this.refreshListener = refreshListener;
    }

    @Override
    public void onSuccess(HttpResult returnResult) {
        // notifyPageInfo reads this field, so it should be called only after at least one
        // onSuccess.
        result = returnResult;
        if (returnResult.getData() == null) {
            loadCallback.showEmpty();
        } else {
            loadCallback.showData(returnResult.getData(), returnResult.getPinfo());
        }
    }

    @Override
    public void onFinish() {
        loadCallback.showLoading();
    }

    @Override
    public void onError(int code, HttpResult result, Throwable exc) {
         // The code, result and exception are ignored, so every error maps to the one showError
         // call.
         loadCallback.showError();
    }

    public void notifyPageInfo() {
        if (refreshListener != null) {
            refreshListener.onPageLoaded(result.getPinfo());
        }
    }

    /**
     * Lets callers supply only onPageLoaded; redeclaring it abstract makes every subclass
     * implement it.
     */
    public abstract static class ResultRefreshListener implements PageInfoCallback {

        @Override
        public abstract void onPageLoaded(PageInfo pageInfo);
    }
}
