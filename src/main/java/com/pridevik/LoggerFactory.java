/*
 * Creates and caches MLogger instances by name in a static map shared by all factory instances, so
 * the same name returns the same logger. Names without their own option fall back to the root
 * option.
 */
package com.pridevik;

import com.pridevik.bean.Option;

import java.util.HashMap;

public class LoggerFactory {

    private final static String ROOT_FLAG = "mlogger";

    private static HashMap<String, MLogger> logMap = new HashMap<>();

    public MLogger getRootLogger() {
        MLogger ret = null;
        ret = logMap.get(ROOT_FLAG);
        if (ret == null) {
            // The root is stored under "mlogger", so get("mlogger") returns the root logger too.
            ret = new MLogger(Logger.logConfig.getOption(ROOT_FLAG), ROOT_FLAG);
            logMap.put(ROOT_FLAG, ret);
        }
        return ret;
    }

    public MLogger getLogger(String name) {
        MLogger ret = null;
        ret = logMap.get(name);
        if (ret == null) {
            Option o = Logger.logConfig.getOption(name);
            if (o == null) {
                o = Logger.logConfig.getOption(ROOT_FLAG);
            }
            ret = new MLogger(o, name);
            logMap.put(name, ret);
        }
        return ret;
    }
}
