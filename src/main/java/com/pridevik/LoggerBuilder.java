/*
 * Fluent helper that gathers message text, an optional tag and a throwable, then sends them
 * through its MLogger at the level picked by the terminal call. The append and format methods
 * return the same builder, and each level method logs the current buffer. The buffer is never
 * cleared, so a second terminal call repeats the earlier text plus anything appended since.
 */
package com.pridevik;

/**
 * 构建者模式
 */
public class LoggerBuilder {
    private MLogger log;
    private StringBuilder buf;
    private String tag;
    private Throwable throwable;

    public LoggerBuilder(MLogger log) {
        this.log = log;
        buf = new StringBuilder();
        // The tag defaults to the owning logger's default tag until tag() overrides it. throwable
        // stays null unless set, which makes MLogger look up the call site.
        tag = log.getDefTag();
    }

    public LoggerBuilder(MLogger log, Object object) {
        this.log = log;
        buf = new StringBuilder();
        // StringBuilder.append(Object) writes "null" for a null object.
        buf.append(object);
        tag = log.getDefTag();
    }

    public void info() {
        // Levels below Logger.level are dropped inside MLogger.log.
        log.log(tag, Level.INFO, buf.toString(), throwable);
    }

    public void info(Object message) {
        // The variants that take a message append it first, so append("a") then info("b") logs
        // "ab".
        buf.append(message);
        this.info();
    }

    public void debug() {
        log.log(tag, Level.DEBUG, buf.toString(), throwable);
    }

    public void debug(Object message) {
        buf.append(message);
        this.debug();
    }

    public void warn() {
        log.log(tag, Level.WARN, buf.toString(), throwable);
    }

    public void warn(Object message) {
        buf.append(message);
        this.warn();
    }

    public void error() {
        log.log(tag, Level.ERROR, buf.toString(), throwable);
    }

    public void error(Object message) {
        buf.append(message);
        this.error();
    }

    public void release() {
        log.log(tag, Level.RELEASE, buf.toString(), throwable);
    }

    public void release(Object message) {
        buf.append(message);
        this.release();
    }

    public void verbose() {
        log.log(tag, Level.VERBOSE, buf.toString(), throwable);
    }

    public void verbose(Object message) {
        buf.append(message);
        this.verbose();
    }

    public LoggerBuilder tag(String tag) {
        this.tag = tag;
        return this;
    }

    public LoggerBuilder throwable(Throwable throwable) {
        this.throwable = throwable;
        return this;
    }


    public LoggerBuilder format(String format, Object... args) {
        // String.format uses the default locale and throws IllegalFormatException when the
        // arguments do not match the pattern.
        buf.append(String.format(format, args));
        return this;
    }

    public LoggerBuilder append(Object obj) {
        // String.valueOf turns null into "null" before the String overload appends it.
        return append(String.valueOf(obj));
    }

    public LoggerBuilder append(String str) {
        buf.append(str);
        return this;
    }

    public LoggerBuilder append(StringBuffer sb) {
        buf.append(sb);
        return this;
    }

    public LoggerBuilder append(CharSequence s) {
        buf.append(s);
        return this;
    }

    public LoggerBuilder append(CharSequence s,
                                int start, int end) {
        // Appends the range from start up to end, excluding end; bad bounds throw
        // IndexOutOfBoundsException.
        buf.append(s, start, end);
        return this;
    }

    public LoggerBuilder append(char str[]) {
        buf.append(str);
        return this;
    }

    public LoggerBuilder append(char str[], int offset, int len) {
        // Appends len chars starting at offset.
        buf.append(str, offset, len);
        return this;
    }

    public LoggerBuilder append(boolean b) {
        buf.append(b);
        return this;
    }

    public LoggerBuilder append(char c) {
        buf.append(c);
        return this;
    }

    public LoggerBuilder append(int i) {
        buf.append(i);
        return this;
    }

    public LoggerBuilder append(long lng) {
        buf.append(lng);
        return this;
    }

    public LoggerBuilder append(float f) {
        buf.append(f);
        return this;
    }

    public LoggerBuilder append(double d) {
        buf.append(d);
        return this;
    }
}
