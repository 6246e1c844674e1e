/*
 * Named set of handler names that buildHandlers resolves through HandlerManager into a map keyed
 * by each handler's own name. getHandlerMap returns that live map, which stays empty until
 * buildHandlers runs.
 */
package com.pridevik.bean;

import com.pridevik.handlers.AHandler;
import com.pridevik.handlers.HandlerManager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Option {
    private String name;
    private String[] handlers;
    private Map<String, AHandler> handlerMap = new ConcurrentHashMap<>();

    public Map<String, AHandler> getHandlerMap() {
        return handlerMap;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String[] getHandlers() {
        return handlers;
    }

    public void setHandlers(String[] handlers) {
        this.handlers = handlers;
    }

    /**
     * 构建该option中的所有handler
     */
    public synchronized Map<String, AHandler> buildHandlers() {
        // The map is cleared before rebuilding, so handlers removed from the name list disappear.
        // Names that HandlerManager does not resolve are skipped, and when two names resolve to
        // the same handler name, the last one is kept.
        handlerMap.clear();
        if (handlers != null) {
            for (String handlerName : handlers) {
                AHandler handler = HandlerManager.getHandler(handlerName);
                if (handler != null) {
                    handlerMap.put(handler.getName(), handler);
                }
            }
        }
        return handlerMap;
    }

}
