/*
 * Plain holder with one getter and setter per field and no checks; the logger fills it and
 * AHandler.format reads it.
 */
package com.pridevik.bean;

import java.util.Date;

/**
 * One log call as MLogger builds it and the handlers receive it.
 */
public class LogMessage {
    private Option option;
    private String threadName;
    /**
     * May be null; AHandler.format then leaves out the timestamp.
     */
    private Date date;
    /**
     * Numeric level, compared the way AHandler compares its own level.
     */
    private int level;
    private String message;
    /**
     * May be null; format then adds neither a caller frame nor a stack trace.
     */
    private ThrowableInfo throwableInfo;
    private String tag;

    public Option getOption() {
        return option;
    }

    public void setOption(Option option) {
        this.option = option;
    }

    public String getThreadName() {
        return threadName;
    }

    public void setThreadName(String threadName) {
        this.threadName = threadName;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public ThrowableInfo getThrowableInfo() {
        return throwableInfo;
    }

    public void setThrowableInfo(ThrowableInfo throwableInfo) {
        this.throwableInfo = throwableInfo;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }
}
