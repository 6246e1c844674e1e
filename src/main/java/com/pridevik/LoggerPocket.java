/*
 * Pairs one log message with the asynchronous handlers that still have to process it; MLogger
 * builds it and the LoggerAsync worker drains it.
 */
package com.pridevik;

import com.pridevik.bean.LogMessage;
import com.pridevik.handlers.AHandler;

import java.util.LinkedList;
import java.util.List;

/**
 * 日志内容封装
 */
public class LoggerPocket {

    private List<AHandler> handlers;

    public LoggerPocket(LogMessage message) {
        this.message = message;
        handlers = new LinkedList<>();
    }

    private LogMessage message;

    public List<AHandler> getHandlers() {
        return handlers;
    }

    public void addHandler(AHandler handler) {
        handlers.add(handler);
    }

    public LogMessage getMessage() {
        return message;
    }

    public void setMessage(LogMessage message) {
        this.message = message;
    }

    /**
     * True when no handler was added, meaning there is nothing to hand off.
     */
    public boolean isEmpty() {
        return handlers.isEmpty();
    }
}
