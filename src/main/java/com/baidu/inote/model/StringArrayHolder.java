/*
 * Holds a string array; the array reference itself is stored, not a copy.
 */
package com.baidu.inote.model;

public class StringArrayHolder {
    public String[] values;

    public StringArrayHolder(String[] values) {
        this.values = values;
    }
}
