/*
 * Holds paging state that Gson reads and writes as JSON. A caller stores the server's page count
 * and the current index, then uses the index helpers and isLoadEnd to decide whether another page
 * should be requested.
 */
package com.baidu.inote.mob.bean;

import com.google.gson.annotations.SerializedName;

/**
 * Paging Related Information
 */

public class PageInfo {

    /**
     * Gson uses the short keys ps, pi, rn and pn in place of the field names, so renaming a field
     * keeps the JSON format.
     */
    @SerializedName("ps")
    private int pageSize = 20; // 20 pieces of data per page by default
    @SerializedName("pi")
    private int pageIndex;
    @SerializedName("rn")
    private int recordNum;
    @SerializedName("pn")
    private int pageNum;

    /**
     * Total record number
     * 
     * @return
     */
    public int getRecordNum() {
        return recordNum;
    }

    public void setRecordNum(int recordNum) {
        this.recordNum = recordNum;
    }

    /**
     * Number of items per page
     * 
     * @return
     */
    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public int getNextPageIndex() {
        return pageIndex + 1;
    }

    public int getBeforePageIndex() {
        // Not clamped: with pageIndex 0 this returns -1.
        return pageIndex - 1;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    /**
     * Total page count
     * 
     * @return
     */
    public int getPageNum() {
        return pageNum;
    }

    public void setPageNum(int pageNum) {
        this.pageNum = pageNum;
    }

    /**
     * Loading has ended in two cases. With a known page count, the index has reached it: pageNum 3
     * with pageIndex 3 gives true, and with 2 gives false. With no count known, at least one page
     * has loaded: pageNum 0 with pageIndex 1 gives true. With 0 and 0 nothing has loaded yet, so
     * the result is false.
     */
    public boolean isLoadEnd() {
        return (getPageNum() != 0 && getPageNum() <= getPageIndex())|| (getPageNum() == 0 && getPageIndex() != 0);
    }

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
