package com.baidu.inote.service.bean;

import java.io.Serializable;

/**
 * One line of a note preview. type 0 is plain text, 1 a checked item, 2 an unchecked item and 3
 * an ordered list item whose text is "number:content".
 */
public class CheckTextItemInfo implements Serializable {

    public int type;

    public String text;

    /**
     * The number before the first ':' of an ordered item, or "" when there is none.
     */
    public String getOLNum() {
        if (text == null) {
            return "";
        }
        int pos = text.indexOf(':');
        return pos < 0 ? "" : text.substring(0, pos);
    }

    /**
     * For an ordered item the text after the first ':', for the other types the whole text.
     */
    public String getContentText() {
        if (text == null) {
            return "";
        }
        if (type == 3) {
            int pos = text.indexOf(':');
            if (pos >= 0) {
                return text.substring(pos + 1);
            }
        }
        return text;
    }
}
