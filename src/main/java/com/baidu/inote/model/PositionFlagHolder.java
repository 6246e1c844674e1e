/*
 * Pairs a list position with a selected flag in public fields.
 */
package com.baidu.inote.model;

public class PositionFlagHolder {
    public int position;
    public boolean selected;

    public PositionFlagHolder(int position, boolean selected) {
        this.position = position;
        this.selected = selected;
    }
}
