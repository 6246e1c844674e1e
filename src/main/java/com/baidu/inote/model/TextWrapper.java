package com.baidu.inote.model;

/**
 * Defined for wrapping a string.
 */
public class TextWrapper {
    /**
     * Readable only through getText, so the text is fixed once constructed.
     */
    private String text;

    public TextWrapper(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
