/*
 * Pairs a long time value with a text label in public fields.
 */
package com.baidu.inote.model;

public class LongStringHolder {
    public long time;
    public String label;

    public LongStringHolder(long time, String label) {
        this.time = time;
        this.label = label;
    }
}
