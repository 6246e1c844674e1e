/*
 * Captures the absolute paths of the app's cache and files directories from the given Context
 * once, when the object is constructed.
 */
package com.baidu.inote.mob.storage.paths;

import android.content.Context;

/**
 * App Path
 */

public class AppPaths {
    /**
     * Cache directory
     */
    private String cachePath;
    /**
     * File directory
     */
    private String filesPath;

    public AppPaths(Context context) {
        cachePath = context.getCacheDir().getAbsolutePath();
        filesPath = context.getFilesDir().getAbsolutePath();
    }
}
