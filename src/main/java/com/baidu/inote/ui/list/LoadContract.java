/*
 * Declares the four state callbacks that ListResultHandler drives: loading, data with page info,
 * empty and error.
 */
package com.baidu.inote.ui.list;

import com.baidu.inote.mob.bean.PageInfo;

/**
 * 公共加载框架
 */

public class LoadContract {
    public interface LoadCallback {
        void showLoading();

        void showData(Object data, PageInfo pageInfo);

        void showEmpty();

        void showError();
    }
}
