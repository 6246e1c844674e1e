/*
 * HttpCallback whose success does nothing, leaving only the session-expiry handling.
 */
package com.baidu.inote.service;

/**
 * 后台静默操作结果回调
 */
public class SilentCallback extends HttpCallback {
    @Override
    public void onSuccess(Object object) {
    }
}
