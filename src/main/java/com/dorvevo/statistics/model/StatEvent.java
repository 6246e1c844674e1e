/*
 * Carries one recorded in-app event. EventRecorder fills it with an id based on milliseconds, the
 * action id, the time in seconds, the Activity class name and a serialized parameter string, then
 * queues it for batched upload.
 */
package com.dorvevo.statistics.model;

/**
 * 应用内事件上报值类
 */
public class StatEvent {
    /**
     * 记录id
     */
    private String id;
    /**
     * 行为id
     */
    private int actionId;
    /**
     * 发生时间
     */
    private long actionTime;
    /**
     * 发生时所在的activity
     */
    private String context;
    /**
     * 事件参数,如{'e1':'v1','e2':'v2'}
     */
    private String param;

    public int getActionId() {
        return actionId;
    }

    public void setActionId(int actionId) {
        this.actionId = actionId;
    }

    /**
     * In seconds, taken from the same milliseconds as the id; e.g. id 1700000000123 gives
     * 1700000000.
     */
    public void setActionTime(long actionTime) {
        this.actionTime = actionTime;
    }

    public void setContext(String context) {
        this.context = context;
    }

    public long getActionTime() {
        return actionTime;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getContext() {
        return context;
    }

    /**
     * Null when the event had no parameters; otherwise text such as {'e1':'a'}, with backslashes
     * and single quotes escaped.
     */
    public void setParam(String param) {
        this.param = param;
    }

    public String getId() {
        return id;
    }

    public String getParam() {
        return param;
    }

    /**
     * Equality and hashCode use only id, so two events with the same id count as equal in sets and
     * maps even when the other fields differ; a null id equals only another null id.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        StatEvent statEvent = (StatEvent) o;

        if (id != null ? !id.equals(statEvent.id) : statEvent.id != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "StatEvent{" +
                "actionId=" + actionId +
                ", id='" + id + '\'' +
                ", actionTime=" + actionTime +
                ", param='" + param + '\'' +
                ", context='" + context + '\'' +
                '}';
    }
}
