/*
 * Wraps a single long id in a public, mutable field.
 */
package com.baidu.inote.model;

public class IdHolder {
    public long id;

    public IdHolder(long id) {
        this.id = id;
    }
}
