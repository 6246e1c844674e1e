/*
 * Wraps a single string in a public mutable text field.
 */
package com.baidu.inote.model;

public class TextHolder {
    public String text;

    public TextHolder(String text) {
        this.text = text;
    }
}
