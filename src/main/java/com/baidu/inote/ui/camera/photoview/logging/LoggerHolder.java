/*
 * Holds a single logcat-backed logger, read through getLogger.
 */
package com.baidu.inote.ui.camera.photoview.logging;

public final class LoggerHolder {

    private static Logger2 logger = new LogcatLogger();
    
    public static Logger2 getLogger() {
        return logger;
    }
    
}
