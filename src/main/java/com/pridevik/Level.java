/*
 * Integer severity constants ordered from verbose to release, plus a case-insensitive parser from
 * level names.
 */
package com.pridevik;

public class Level {
    public static final int VERBOSE = 1001;
    public static final int DEBUG = 1002;
    public static final int INFO = 1003;
    public static final int WARN = 1004;
    public static final int ERROR = 1005;
    public static final int RELEASE = 1006;

    /**
     * 根据字符串Level获取int
     */
    public static int getLevel(String level) {
        // Unknown names, null and "debug" all map to DEBUG; for example "Warn" yields 1004.
        return "verbose".equalsIgnoreCase(level) ? VERBOSE :
                "info".equalsIgnoreCase(level) ? INFO :
                        "warn".equalsIgnoreCase(level) ? WARN :
                                "error".equalsIgnoreCase(level) ? ERROR :
                                        "release".equalsIgnoreCase(level) ? RELEASE : DEBUG;
    }

}
