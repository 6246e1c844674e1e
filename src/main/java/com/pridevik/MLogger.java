/*
 * Named logger that filters messages against the global level, records the call site or throwable,
 * wraps both in a LogMessage and passes it to the handlers of its Option. Handlers marked async
 * are gathered into one pocket queued to LoggerAsync, while the others run at once on the calling
 * thread. The level methods log with the default tag. The tag, throwable, append, buffer and
 * format methods start a LoggerBuilder that calls back into log.
 */
package com.pridevik;

import com.pridevik.bean.LogMessage;
import com.pridevik.bean.Option;
import com.pridevik.bean.ThrowableInfo;
import com.pridevik.handlers.AHandler;

import java.util.Collection;
import java.util.Date;
import java.util.Map;

public class MLogger {

    /**
     * Supplies the handler map; LoggerFactory passes the root option when the name has none of its
     * own.
     */
    private Option option;

    private String defTag;

    public MLogger(Option option, String defTag) {
        this.option = option;
        this.defTag = defTag;
    }

    public String getDefTag() {
        return defTag;
    }

    public void verbose() {
        // The variants with no message still log, carrying only metadata such as the call site.
        this.log(defTag, Level.VERBOSE, "", null);
    }

    public void verbose(Object msg) {
        this.log(defTag, Level.VERBOSE, msg, null);
    }

    public void debug() {
        this.log(defTag, Level.DEBUG, "", null);
    }

    public void debug(Object msg) {
        this.log(defTag, Level.DEBUG, msg, null);
    }


    public void info() {
        this.log(defTag, Level.INFO, "", null);
    }

    public void info(Object msg) {
        this.log(defTag, Level.INFO, msg, null);
    }

    public void warn() {
        this.log(defTag, Level.WARN, "", null);
    }

    public void warn(Object msg) {
        this.log(defTag, Level.WARN, msg, null);
    }

    public void error() {
        this.log(defTag, Level.ERROR, "", null);
    }

    public void error(Object msg) {
        this.log(defTag, Level.ERROR, msg, null);
    }

    public void release() {
        this.log(defTag, Level.RELEASE, "", null);
    }

    public void release(Object msg) {
        this.log(defTag, Level.RELEASE, msg, null);
    }


    public LoggerBuilder tag(String tag) {
        return new LoggerBuilder(this).tag(tag);
    }

    public LoggerBuilder throwable(Throwable e) {
        return new LoggerBuilder(this).throwable(e);
    }

    public LoggerBuilder append() {
        return new LoggerBuilder(this);
    }

    public LoggerBuilder append(Object obj) {
        return new LoggerBuilder(this, obj);
    }

    /**
     * Each object goes through append(Object), so nulls become "null". No separator is inserted,
     * so buffer(1, "a") gives "1a".
     */
    public LoggerBuilder buffer(Object... objects) {
        LoggerBuilder builder = new LoggerBuilder(this);
        for (Object obj : objects) {
            builder.append(obj);
        }
        return builder;
    }

    public LoggerBuilder format(String format, Object... args) {
        return new LoggerBuilder(this).format(format, args);
    }

    public void log(String tag, int logLevel, Object msg, Throwable throwable) {
        // With Logger.level at DEBUG (1002), VERBOSE (1001) is dropped while INFO (1003) passes.
        if (Logger.level <= logLevel) {
            StackTraceElement element = null;
            // The call site is looked up only when no throwable is given; otherwise element stays
            // null and the throwable carries its own trace.
            if (throwable == null) {
                // The first frame outside MLogger and LoggerBuilder is the user's call site.
                Throwable t = new Throwable();
                StackTraceElement[] stackTrace = t.getStackTrace();
                for (StackTraceElement frame : stackTrace) {
                    String className = frame.getClassName();
                    if (!className.equals(MLogger.class.getName())
                            && !className.equals(LoggerBuilder.class.getName())) {
                        element = frame;
                        break;
                    }
                }
            }
            // A null msg is logged as the literal text "null".
            String message = "null";
            if (msg != null) {
                message = msg.toString();
            }
            LogMessage logMessage = buildMessage(tag, logLevel, message, new ThrowableInfo(throwable, element));
            doLogger(logMessage, logLevel);
        }
    }

    /**
     * 实际的调用handler
     */
    private void doLogger(LogMessage logMessage, int logLevel) {
        LoggerPocket pocket = null;
        Map<String, AHandler> map = option.getHandlerMap();
        Collection<AHandler> ers = map.values();

        // Handlers run in the iteration order of the option's handler map.
        for (AHandler h : ers) {
            //只处理级别不低于总开关级别的handler
            if (Logger.level <= h.getLevel()) {
                if (h.isAsync()) {
                    // The pocket is created lazily, so at most one pocket per message is queued,
                    // holding all of its async handlers.
                    if (pocket == null) {
                        pocket = new LoggerPocket(logMessage);
                    }
                    pocket.addHandler(h);
                    continue;
                }
                // Synchronous handlers run on the caller's thread; an exception from one reaches
                // the caller and skips the remaining handlers.
                h.doHandler(logMessage);
            }
        }

        if (pocket != null && !pocket.isEmpty()) {
            LoggerAsync.offer(pocket);
        }

    }

    /**
     * build一个log对象
     */
    private LogMessage buildMessage(String tag, int level, String content, ThrowableInfo e) {
        LogMessage logMessage = new LogMessage();
        logMessage.setOption(option);
        logMessage.setThreadName(Thread.currentThread().getName());
        logMessage.setDate(new Date());
        logMessage.setLevel(level);
        logMessage.setMessage(content);
        logMessage.setThrowableInfo(e);
        logMessage.setTag(tag);
        return logMessage;
    }

}
