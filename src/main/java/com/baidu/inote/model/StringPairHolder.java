/*
 * Holds two strings, first and second, in public mutable fields.
 */
package com.baidu.inote.model;

public class StringPairHolder {
    public String first;
    public String second;

    public StringPairHolder(String first, String second) {
        this.first = first;
        this.second = second;
    }
}
