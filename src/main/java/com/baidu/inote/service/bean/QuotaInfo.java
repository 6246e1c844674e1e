package com.baidu.inote.service.bean;

/**
 * Net disk quota in bytes: the total and the part in use.
 */
public class QuotaInfo {

    public long quota;

    public long used;
}
