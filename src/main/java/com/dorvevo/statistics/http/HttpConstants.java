package com.dorvevo.statistics.http;

public class HttpConstants {
    /**
     * Charset of the post body parameters.
     */
    public static final String CHARSET = "UTF-8";
}
