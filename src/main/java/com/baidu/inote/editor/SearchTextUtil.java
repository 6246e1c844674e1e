package com.baidu.inote.editor;

import java.util.Locale;

/**
 * Text a name is sorted and searched by.
 */
public class SearchTextUtil {

    /**
     * The name trimmed and in lower case; null gives "".
     */
    public static String toSearchText(String text) {
        if (text == null) {
            return "";
        }
        return text.trim().toLowerCase(Locale.getDefault());
    }
}
