/*
 * Static entry point holding the global level, the parsed config, the logger factory and the root
 * logger. init must run before get, because get delegates to the factory that init creates.
 */
package com.pridevik;

import android.app.Application;

import com.pridevik.config.LoggerConfig;
import com.pridevik.config.PropertiesLoader;

public class Logger {

    public static LoggerConfig logConfig = new LoggerConfig();
    /**
     * 总开关级别
     */
    public static int level = Level.DEBUG;
    private static LoggerFactory logFactory;
    /**
     * root logger
     */
    public static MLogger root;

    /**
     * 初始化，配置
     */
    public static void init(Application application, String rawResId, int level) {
        // MLogger reads this value twice: to drop messages below it, and to skip handlers whose
        // own level is lower.
        Logger.level = level;
        logConfig = new PropertiesLoader().loadConfig(application, rawResId);
        logFactory = new LoggerFactory();
        root = logFactory.getRootLogger();
    }

    /**
     * 获取一个log对象
     */
    public synchronized static MLogger get(String name) {
        return logFactory.getLogger(name);
    }

    public static void catchCrash(boolean enable) {
        if(enable){
            Thread.setDefaultUncaughtExceptionHandler(new CrashCatcher());
        }
    }

}
