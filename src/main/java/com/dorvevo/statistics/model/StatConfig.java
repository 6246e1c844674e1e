/*
 * Holds the client settings that StatApi setters write through StatManager. StatManager keeps a
 * single instance, created when it loads, so settings made before init are kept.
 */
package com.dorvevo.statistics.model;

/**
 * 统计的客户端设置,包括渠道号与调试模式等
 */
public class StatConfig {

    /**
     * 渠道号信息
     */
    private String channel;
    /**
     * 客户端标识
     */
    private int clientMark;
    /**
     * 是否启用调试模式
     */
    private boolean debugMode;
    /**
     * 用户ID
     */
    private String userId;

    /**
     * session有效的时间 单位毫秒
     */
    private long sessionTimeout = 30000;

    public String getChannel() {
        return channel;
    }

    public void setClientMark(int clientMark) {
        this.clientMark = clientMark;
    }

    /**
     * In milliseconds. StatManager.onResume compares it with the gap since the last pause; the
     * default of 30000 allows 30 seconds in the background before a new session begins.
     */
    public void setSessionTimeout(long sessionTimeout) {
        this.sessionTimeout = sessionTimeout;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    public int getClientMark() {
        return clientMark;
    }


    public void setUserId(String userId) {
        this.userId = userId;
    }

    public boolean isDebugMode() {
        return debugMode;
    }

    public long getSessionTimeout() {
        return sessionTimeout;
    }

    public String getUserId() {
        return userId;
    }
}
