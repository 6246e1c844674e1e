/*
 * Pairs an int code with a message string in public fields.
 */
package com.baidu.inote.model;

public class IntStringHolder {
    public int code;
    public String message;

    public IntStringHolder(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
