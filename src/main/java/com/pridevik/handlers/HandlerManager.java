/*
 * Keeps a process-wide registry of handlers keyed by name; the config loader fills it and later
 * lookups read from it.
 */
package com.pridevik.handlers;

import java.util.HashMap;
import java.util.Map;

/**
 * 日志输出处理类管理器<br>
 *
 */
public class HandlerManager
{
    private static Map<String, AHandler> handlers = new  HashMap<String, AHandler>();

    /**
     * 注册一个handler
     * 
     * @return
     */
    public static boolean registerHandler(AHandler aHandler)
    {
        // A null handler is refused with false; a handler whose name is already present replaces
        // the old entry.
        if (aHandler == null)
        {
            return false;
        }

        handlers.put(aHandler.getName(), aHandler);
        return true;
    }

    /**
     * get handler
     * 
     * @param name
     * @return
     */
    public static AHandler getHandler(String name)
    {
        // Returns null for unknown names, which readHandlerParam turns into an error.
        return handlers.get(name);
    }
}
