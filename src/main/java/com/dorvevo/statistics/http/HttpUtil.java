/*
 * Small status and cleanup helpers for HTTP calls.
 */
package com.dorvevo.statistics.http;

import java.io.Closeable;

public class HttpUtil {

    /**
     * 2xx status codes.
     */
    public static boolean isSuccessful(int statusCode) {
        // 200 through 299 count as success; 3xx redirects do not.
        return statusCode >= 200 && statusCode < 300;
    }

    /**
     * Closes without throwing; null is ignored.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception e) {
                // ignore
            }
        }
    }

    public static void closeResponse(HttpResponse response) {
        // HttpResponse is passed as a Closeable, so a null response is ignored.
        closeQuietly(response);
    }
}
