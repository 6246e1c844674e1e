package com.pridevik.handlers;

import com.pridevik.Level;
import com.pridevik.bean.LogMessage;
import com.pridevik.bean.ThrowableInfo;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * 日志输出处理基类<br>
 * A handler takes part while the global switch level is at most its own level. Both level and
 * async can be set from the config file, e.g. log.handler.crash.level=release and
 * log.handler.crash.async=true.
 */
public abstract class AHandler
{
    private String name;

    /**
     * RELEASE by default, so an unconfigured handler works at every switch level.
     */
    private int level = Level.RELEASE;

    private boolean async;

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public int getLevel()
    {
        return level;
    }

    /**
     * @param level a level name, see Level.getLevel
     */
    public void setLevel(String level)
    {
        this.level = Level.getLevel(level);
    }

    public boolean isAsync()
    {
        return async;
    }

    public void setAsync(boolean async)
    {
        this.async = async;
    }

    /**
     * Formats the message and hands it to handler; a failing handler is only printed.
     */
    public void doHandler(LogMessage msg)
    {
        try
        {
            handler(msg, format(msg));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * "date [thread] tag: message (caller frame)", then the stack trace of a logged throwable.
     */
    protected String format(LogMessage msg)
    {
        StringBuilder sb = new StringBuilder();
        if (msg.getDate() != null)
        {
            sb.append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(msg.getDate())).append(' ');
        }
        sb.append('[').append(msg.getThreadName()).append("] ");
        sb.append(msg.getTag()).append(": ").append(msg.getMessage());
        ThrowableInfo info = msg.getThrowableInfo();
        if (info != null)
        {
            if (info.getEl() != null)
            {
                sb.append(" (").append(info.getEl()).append(')');
            }
            if (info.getThrowable() != null)
            {
                StringWriter sw = new StringWriter();
                PrintWriter pw = new PrintWriter(sw);
                info.getThrowable().printStackTrace(pw);
                pw.flush();
                sb.append('\n').append(sw.toString());
            }
        }
        return sb.toString();
    }

    /**
     * Writes one formatted message.
     */
    public abstract void handler(LogMessage msg, String logStr) throws Exception;
}
