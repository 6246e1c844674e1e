package com.baidu.inote.mob.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DecimalFormat;

/**
 * String helpers
 * 
 */

public class StringUtils {

    /**
     * True for null or ""
     */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }

    /**
     * True for null, "" or whitespace only
     */
    public static boolean isBlank(String str) {
        return str == null || str.trim().length() == 0;
    }

    /**
     * A null value is sent as an empty string.
     */
    public static String toParamValue(String value) {
        return value == null ? "" : value;
    }

    /**
     * URL-encodes with utf-8; null gives "".
     */
    public static String encode(String value) throws UnsupportedEncodingException {
        return value == null ? "" : URLEncoder.encode(value, "utf-8");
    }

    /**
     * Parses an int, 0 when the text is empty or not a number.
     */
    public static int toInt(String value) {
        if (isBlank(value)) {
            return 0;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Byte count as B, KB, MB, GB or TB, e.g. 1536 gives "1.5KB".
     */
    public static String formatSize(long size) {
        String[] units = { "B", "KB", "MB", "GB", "TB" };
        double value = size;
        int unit = 0;
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return new DecimalFormat("#.##").format(value) + units[unit];
    }
}
