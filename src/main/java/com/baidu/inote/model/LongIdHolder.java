/*
 * Holds a long id set at construction and readable only through getId.
 */
package com.baidu.inote.model;

public class LongIdHolder {
    private long id;

    public LongIdHolder(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }
}
