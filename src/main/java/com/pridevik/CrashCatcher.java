/*
 * Logs an uncaught exception at release level through the crash logger, pauses, then passes the
 * exception to the default handler that was in place when this handler was constructed.
 */
package com.pridevik;

public class CrashCatcher implements Thread.UncaughtExceptionHandler {

    private static final String LOG_TAG = "crash";

    private MLogger logger;

    private Thread.UncaughtExceptionHandler mDefaultHandler;

    public CrashCatcher() {
        this.logger = Logger.get(LOG_TAG);
        this.mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        logger.throwable(ex).release();
        try {
            // The one-second pause gives the async logging worker time to run queued handlers
            // before the previous handler runs.
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        mDefaultHandler.uncaughtException(thread, ex);
    }


}
