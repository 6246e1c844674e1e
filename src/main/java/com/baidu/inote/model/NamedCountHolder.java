/*
 * Groups a name, a long timestamp and an int count in public mutable fields.
 */
package com.baidu.inote.model;

public class NamedCountHolder {
    public String name;
    public long timestamp;
    public int count;

    public NamedCountHolder(String name, long timestamp, int count) {
        this.name = name;
        this.timestamp = timestamp;
        this.count = count;
    }
}
