package com.baidu.inote.mob.bean;

/**
 * Server response envelope: {"code":0,"msg":"","data":...,"pinfo":{...}}. Code 0 is success.
 */

public class HttpResult<T> {

    private int code;
    private T data;
    /** Paging information of list responses */
    private PageInfo pinfo;

    public int getCode() {
        return code;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public PageInfo getPinfo() {
        return pinfo;
    }
}
