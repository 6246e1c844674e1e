/*
 * Describes one visit session. StatManager creates it on resume, taking the id and start time from
 * the same seconds value, appends each resumed Activity to path, and sets the end and pause times
 * on each pause before handing it to the uploader.
 */
package com.dorvevo.statistics.model;

/**
 * 访问的Session值类
 */
public class SessionInfo {
    /**
     * 记录id,为session的开始时间戳
     */
    private String id;

    /**
     * 进入时刻
     */
    private long startTime;
    /**
     * 结束时刻
     */
    private long endTime;
    /**
     * 切到后台的时刻
     */
    private long pauseTime;

    /**
     * 访问的页面序列
     */
    private StringBuffer path = new StringBuffer();

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    /**
     * Appends the raw text with no > separator, unlike addPage.
     */
    public void appendPath(String path){
        this.path.append(path);
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getStartTime() {
        return startTime;
    }

    /**
     * The separator goes only between entries, so path never starts with >; e.g. adding A then B
     * gives A>B.
     */
    public void addPage(String className) {
        if (path.length() > 0){
            path.append(">");
        }
        path.append(className);
    }

    public void setPauseTime(long pauseTime) {
        this.pauseTime = pauseTime;
    }

    public long getPauseTime() {
        return pauseTime;
    }

    public String getPath() {
        return path.toString();
    }
}
