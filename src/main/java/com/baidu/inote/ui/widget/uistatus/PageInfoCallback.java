package com.baidu.inote.ui.widget.uistatus;

import com.baidu.inote.mob.bean.PageInfo;

/**
 * title: 为了处理翻页信息提供的页面装载回调
 */
public interface PageInfoCallback {
    /**
     * 页面加载完成后的回调
     * @param pageInfo 页面信息
     */
    void onPageLoaded(PageInfo pageInfo);
}
