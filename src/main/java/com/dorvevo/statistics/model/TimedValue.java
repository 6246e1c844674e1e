/*
 * Pairs a string value with a long timestamp through plain getters and setters, with no other
 * behavior.
 */
package com.dorvevo.statistics.model;

/**
 * 带时间戳的值类
 */
public class TimedValue {
    /**
     * 时间戳
     */
    private long timestamp;
    /**
     * 具体值
     */
    private String value;

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
