/*
 * Holds either the logged throwable or, when none was given, the call-site frame that MLogger
 * found; when a throwable is present, the frame is null.
 */
package com.pridevik.bean;

public class ThrowableInfo {
    private Throwable throwable;
    private StackTraceElement element;

    public ThrowableInfo(Throwable throwable, StackTraceElement element) {
        this.throwable = throwable;
        this.element = element;
    }

    public Throwable getThrowable() {
        return throwable;
    }

    public void setThrowable(Throwable throwable) {
        this.throwable = throwable;
    }

    public StackTraceElement getEl() {
        return element;
    }

    public void setEl(StackTraceElement element) {
        this.element = element;
    }
}
