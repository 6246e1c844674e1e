/*
 * Pairs a long id with a name, both in public mutable fields.
 */
package com.baidu.inote.model;

public class IdNameHolder {
    public long id;
    public String name;

    public IdNameHolder(long id, String name) {
        this.id = id;
        this.name = name;
    }
}
