/*
 * Declares the view contract that every list controller in this package drives. It covers state
 * pages (loading, network or server error, empty), data display with page info, pull-to-refresh
 * and the bottom load state, and a back-reference to the controller, which the PagedListController
 * constructor sets.
 */
package com.baidu.inote.ui.list;

import com.baidu.inote.mob.bean.PageInfo;

import java.util.List;

/**
 * 公共列表框架
 */

public class ListContract {
    public interface View2 {
        void showLoading();

        void showNetworkError();

        void showServerError();

        void hideLoading();

        /**
         * @param isNewNotes 是否为本地笔记同步之后的回显
         */
        void showData(Object data, PageInfo pageInfo, boolean isNewNotes);

        void showEmpty();

        /**
         * Holds the items currently shown. Controllers read its size to choose between the empty
         * page and the data page.
         */
        List getData();

        PageInfo getPageInfo();

        /**
         * 底部完成加载
         */
        void finishLoading();

        /**
         * 设置下拉刷新状态
         */
        void setRefresh(boolean refresh);

        void setRefreshEnabled(boolean enabled);

        void setLoadState(int loadState);

        void setController(PagedListController controller);
    }
}
