/*
 * Serializable paging parameters: page size, which defaults to 20, the requested page index, the
 * total record count and the total page count. The class only offers setters.
 */
package com.dorvevo.statistics.model;

import java.io.Serializable;

/**
 * 分页参数
 */
public class PageInfo2 implements Serializable {
    /**
     * 一页面返回的记录条数
     */
    private int pageSize = 20;

    /**
     * 请求哪一页
     */
    private int pageIndex;

    /**
     * 查询返回的总记录数
     */
    private int recordNum;

    /**
     * 查询返回的总页数
     */
    private int pageNum;

    public void setRecordNum(int recordNum) {
        this.recordNum = recordNum;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public void setPageNum(int pageNum) {
        this.pageNum = pageNum;
    }

    /**
     * Prints all four fields under the label PageInfo rather than the class's own name.
     */
    @Override
    public String toString() {
        return "PageInfo{" +
                "pageSize=" + pageSize +
                ", pageIndex=" + pageIndex +
                ", recordNum=" + recordNum +
                ", pageNum=" + pageNum +
                '}';
    }
}
