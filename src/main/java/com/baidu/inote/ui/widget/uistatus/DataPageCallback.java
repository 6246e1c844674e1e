package com.baidu.inote.ui.widget.uistatus;

import com.baidu.inote.mob.bean.PageInfo;

/**
 * title: 处理数据变更
 */
public interface DataPageCallback<T> {
    /**
     * 每次装载一页数据的时候的回调
     * @param result 所有需要加载的数据
     * @param pageInfo 页面信息
     */
    void onDataLoaded(T result, PageInfo pageInfo);
}
