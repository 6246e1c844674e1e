/*
 * Robolectric tests of the logging the app sets up at start. A crash caught by Logger must reach a
 * crash file on external storage and also the default handler that was set before. Console output
 * must be filtered by Logger.level. PropertiesLoader must reject malformed lines. The parsing test
 * reaches the loader's private reader field, readConfig method and logConfig field by reflection,
 * so it can feed text in without an asset file.
 */
package com.pridevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.baidu.inote.NoteApplication;
import com.pridevik.config.LoggerConfig;
import com.pridevik.config.PropertiesLoader;
import com.pridevik.handlers.ConsoleHandler;
import com.pridevik.handlers.HandlerManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.StringReader;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Files;

/**
 * The logging set up by NoteApplication's start (Logger.init with assets/log.properties).
 */
@RunWith(RobolectricTestRunner.class)
public class LoggerTest {

    @Test
    public void crashIsWrittenToTheCrashLogAndHandedOn() throws Exception {
        // Robolectric builds the application class named in the manifest, which is the one
        // expected to have started the logger.
        assertTrue(RuntimeEnvironment.getApplication() instanceof NoteApplication);
        // The crash file is expected on external storage, so the shadow reports it as mounted
        // before any crash happens.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        final Throwable[] handedOn = new Throwable[1];
        // This handler is installed before catchCrash so that it is the one the crash must be
        // handed on to; the one-slot array lets the lambda store the throwable.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn[0] = e);

        Logger.catchCrash(true);
        RuntimeException crash = new IllegalStateException("boom in test");
        // Read after catchCrash, this is the logger's handler rather than the lambda above, so the
        // call goes through the crash logger first.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);

        assertSame(crash, handedOn[0]);
        File[] logs = new File(Environment.getExternalStorageDirectory(), "SampleApp/crash").listFiles();
        assertNotNull(logs);
        assertEquals(1, logs.length);
        String text = new String(Files.readAllBytes(logs[0].toPath()), "UTF-8");
        // The file text doubles as the failure message, so a miss shows what was actually written.
        assertTrue(text, text.contains("IllegalStateException") && text.contains("boom in test"));
    }

    @Test
    public void onlyCallsAtOrAboveTheConfiguredLevelReachTheConsole() {
        // the app starts the logger at 1006 outside release mode
        assertEquals(Level.RELEASE, Logger.level);
        // Drops earlier console output so that only the two calls below are checked.
        ShadowLog.clear();
        MLogger logger = Logger.get("LoggerTest");
        // ERROR is taken to rank below RELEASE here, so this message must not appear on the
        // console.
        logger.error("below the level");
        logger.release("at the level");
        StringBuilder console = new StringBuilder();
        // All messages are joined so that a failed assertion prints the whole console.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            console.append(item.msg).append('\n');
        }
        assertTrue(console.toString(), console.toString().contains("at the level"));
        assertFalse(console.toString(), console.toString().contains("below the level"));
    }

    @Test
    public void aBadLineInLogPropertiesFailsTheWholeConfig() throws Exception {
        // A comment line, a handler definition, that handler's level and an option naming it: the
        // option should map one handler, and c1 should be registered in HandlerManager at WARN.
        LoggerConfig good = read("# comment\nlog.handler.c1=com.pridevik.handlers.ConsoleHandler\n"
                + "log.handler.c1.level=warn\nlog.mlogger=c1\n");
        assertEquals(1, good.getOption("mlogger").getHandlerMap().size());
        assertEquals(Level.WARN, HandlerManager.getHandler("c1").getLevel());

        // Each bad line in turn: no log. prefix, no '=', an empty value, an empty name between
        // commas, a level for a handler never defined, and a class that is not a handler.
        for (String bad : new String[]{"mlogger=c1", "log.mlogger", "log.mlogger=", "log.mlogger=c1,,c2",
                "log.handler.c2.level=warn", "log.handler.c3=java.lang.String"}) {
            try {
                // The valid first line makes the bad line the only fault in the text.
                read("log.handler.c1=com.pridevik.handlers.ConsoleHandler\n" + bad + "\n");
                throw new AssertionError("accepted " + bad);
            } catch (InvocationTargetException expected) {
                // the loader's loadConfig turns this into a null config
            }
        }
        // a handler named before the bad line stays registered
        assertTrue(HandlerManager.getHandler("c1") instanceof ConsoleHandler);
        // An asset that does not exist gives null rather than an exception.
        assertNull(new PropertiesLoader().loadConfig(RuntimeEnvironment.getApplication(), "no-such.properties"));
    }

    /** Runs the loader's parsing over text as if it were the asset. */
    private static LoggerConfig read(String text) throws Exception {
        PropertiesLoader loader = new PropertiesLoader();
        // The names are looked up as strings, so renaming reader, readConfig or logConfig in
        // PropertiesLoader makes this helper fail with a reflection exception.
        Field reader = PropertiesLoader.class.getDeclaredField("reader");
        reader.setAccessible(true);
        reader.set(loader, new BufferedReader(new StringReader(text)));
        Method readConfig = PropertiesLoader.class.getDeclaredMethod("readConfig");
        readConfig.setAccessible(true);
        // An exception thrown inside readConfig arrives here wrapped in InvocationTargetException,
        // which is what the bad-line test catches.
        readConfig.invoke(loader);
        Field config = PropertiesLoader.class.getDeclaredField("logConfig");
        config.setAccessible(true);
        return (LoggerConfig) config.get(loader);
    }
}
