/*
 * Result callback for NetDiskClient calls; the failure result may be null.
 */
package com.baidu.inote.service;

/**
 * 网盘操作结果回调
 */
public interface NetDiskCallback<NetDiskResult> {

    void onSuccess(NetDiskResult result);

    void onFailure(NetDiskResult result, Throwable e);
}
