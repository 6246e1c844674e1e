/*
 * Parses a line-oriented config asset into a LoggerConfig, registering handler objects in
 * HandlerManager along the way. loadConfig opens the asset and hands a reader to readConfig, which
 * sends each "log." line through readLine, readKeyValue and readParam. Keys whose second segment
 * is "handler" create or configure handlers, and any other key becomes an Option naming a list of
 * handlers. A handler's class line must come before its parameter lines, because parameters look
 * the handler up by name. Any malformed line aborts the whole load, and loadConfig then returns
 * null.
 */
package com.pridevik.config;

import android.content.Context;
import android.content.res.AssetManager;

import com.pridevik.bean.Option;
import com.pridevik.common.Utils;
import com.pridevik.handlers.AHandler;
import com.pridevik.handlers.HandlerManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * loading log config file from assets <br>
 * config file format: <br>
 * #notes <br>
 * #log.logger.${categoryName}=${handler_name}[,${handler_name}] <br>
 * #log.handler.${handler_name}=${handler class name} <br>
 * #log.handler.${handler_name}.${paramObject}.${param}=${value} <br>
 * #example: <br>
 * #log.logger.default=console<br>
 * #log.handler.console=com.pridevik.handlers.ConsoleHandler<br>
 * 
 * 
 */
public class PropertiesLoader
{
    /**
     * Public asset name for callers; loadConfig itself opens whatever file name it is given.
     */
    public static final String CONFIG_FILE = "log.properties";

    /**
     * Every non-comment line must begin with this prefix, including its dot.
     */
    private static final String PREFFIX = "log.";

    private static final String PARAM_HANDLER = "handler";

    private static final String PARAM_OPTION = "option";

    private static final String PARAM_LOGGER = "logger";

    private static final String PARAM_ROOT = "root";

    /**
     * Rebuilt from scratch by each readConfig call, so a loader keeps only the result of its
     * latest load.
     */
    private LoggerConfig logConfig;

    /**
     * Kept as a field so readConfig can read from it and loadConfig can close it in its finally
     * block.
     */
    private BufferedReader reader;

    /**
     * load config from assets
     * 
     * @param context
     * @param fileName
     * @return LoggerConfig
     */
    public LoggerConfig loadConfig(Context context, String fileName)
    {
        try
        {
            InputStream in = getAssetConfig(context, fileName);
            if (in == null)
            {
                // If the asset is missing, getAssetConfig has already printed the IOException, and
                // the caller gets null instead of an empty config.
                return null;
            }

            reader = new BufferedReader(new InputStreamReader(in));
            readConfig();
            // Reached only when every line parsed; any exception from readConfig skips this,
            // prints its stack trace and ends at the null below.
            return logConfig;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            // Runs on success and on failure, closing the reader and with it the asset stream.
            Utils.closeIO(reader);
        }

        return null;
    }

    private InputStream getAssetConfig(Context context, String fileName)
    {
        // A failure to open is swallowed here and reported to loadConfig as a null stream.
        AssetManager manager = context.getAssets();
        InputStream in = null;
        try
        {
            in = manager.open(fileName);
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        return in;
    }

    /**
     * @throws Exception
     */
    private void readConfig() throws Exception
    {
        logConfig = new LoggerConfig();

        // Each line is trimmed first, so indented comments and trailing spaces are accepted.
        for (String line; (line = reader.readLine()) != null;)
        {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#"))
            {
                continue;
            }

            // A bare "log." is rejected along with any line lacking the prefix; for example
            // "logger.x=y" throws.
            if (line.startsWith(PREFFIX) && !line.equals(PREFFIX))
            {
                readLine(line);
                continue;
            }

            // not empty line must start with 'log.', please check log config file
            throw new Exception("logger config has invalid line");
        }

        // Runs only after every line has been parsed, so by then each handler line in the file has
        // registered its handler in HandlerManager, whatever order option and handler lines came
        // in.
        logConfig.buildHandlers();
    }

    /**
     * @param line
     * @throws Exception
     */
    private void readLine(String line) throws Exception
    {
        // Splits at the first '=', so a value may itself contain '=': "log.a=b=c" gives key
        // "log.a" and value "b=c".
        String[] keyValue = readKeyValue(line);

        if (keyValue.length != 2)
        {
            throw new Exception("logger config has a invalid line " + line);
        }

        String key = keyValue[0].trim();
        String value = keyValue[1].trim();
        if (key.isEmpty() || value.isEmpty())
        {
            throw new Exception("logger config has a invalid line:" + line);
        }

        // Splitting on dots drops trailing empty segments, so "log.handler." yields only two
        // names; names[0] is "log" because of the prefix check.
        String[] names = key.split("\\.");
        if (names.length < 2)
        {
            throw new Exception("logger config has a invalid line:" + line);
        }

        readParam(names[1], names, value);
    }

    /**
     * @param paramName
     * @param names
     * @param value
     * @throws Exception
     */
    private void readParam(String paramName, String[] names, String value) throws Exception
    {
        // Matched case-insensitively, so "log.Handler.x" is also a handler line; any other second
        // segment is treated as an option.
        if (PARAM_HANDLER.equalsIgnoreCase(paramName))
        {
            readHandler(names, value);
            return;
        }

        // Options are keyed by their full dotted name, so a repeated key replaces the earlier
        // option.
        Option option = readOption(names, value);
        logConfig.addOption(option);
    }

    /**
     * @param names
     * @param value
     * @throws Exception
     */
    private void readHandler(String[] names, String value) throws Exception
    {
        // Three segments define a handler, e.g.
        // "log.handler.console=com.pridevik.handlers.ConsoleHandler" registers a ConsoleHandler
        // named "console"; a two-segment key such as "log.handler=x" passes both tests and is
        // ignored.
        if (names.length == 3)
        {
            // new handler
            String name = names[2];
            readNewHandler(name, value);
            return;
        }

        if (names.length > 3)
        {
            // handler params, like log.handler.name.level=8
            readHandlerParam(names, value);
        }
    }

    /**
     * @param names
     * @param value
     * @throws Exception
     */
    private void readHandlerParam(String[] names, String value) throws Exception
    {
        String name = names[2].trim();
        if (name.isEmpty())
        {
            throw new Exception("Cannot find logger handler's name, which is empty.");
        }

        // The handler must already be registered, so its class line has to appear earlier in the
        // file than this parameter line.
        Object obj = HandlerManager.getHandler(name);
        if (obj == null)
        {
            throw new Exception("can not find handler by " + name);
        }
        int len = names.length;
        // Segments between the handler name and the last one are walked as nested objects through
        // Utils.getGetMethodObject: for "log.handler.file.format.pattern=x" (five names) the loop
        // runs once with "format", and "pattern" is the key set below.
        for (int i = 3; i < len - 1; i++)
        {
            // handler's param sub object, like log.handler.name.paramObject.value=xxx
            String paramName = names[i].trim();
            if (paramName.isEmpty())
            {
                throw new Exception("handler's params setting has a invalid field");
            }

            obj = Utils.getGetMethodObject(obj, paramName);
            if (obj == null)
            {
                throw new Exception("handler's params setting field '" + paramName + "' is null.");
            }
        }

        // With exactly four names the loop does nothing and the value is set directly on the
        // handler, as in "log.handler.console.level=8".
        String key = names[len - 1];
        if (!Utils.setStringValue(obj, key, value))
        {
            throw new Exception("Fail to set handler param value for " + obj.getClass() + "'s key " + key);
        }
    }

    /**
     * @param name
     * @param className
     * @throws Exception
     */
    private void readNewHandler(String name, String className) throws Exception
    {
        name = name.trim();
        if (name.isEmpty())
        {
            throw new Exception("Cannot find logger appender's name, which is empty.");
        }

        // The value of a three-segment handler line is the class name to load.
        Class<?> clazz = Utils.loadCLass(className);
        if (clazz == null)
        {
            throw new Exception("Cannot find logger appender's class '" + className + "'");
        }

        // The new object is cast to AHandler before it is named and registered.
        AHandler obj = (AHandler) Utils.newInstance(clazz);
        if (obj == null)
        {
            throw new Exception("Cannot instance class '" + clazz + "'");
        }

        obj.setName(name);
        // Registration is by name in a static map, so a second definition with the same name
        // replaces the first.
        HandlerManager.registerHandler(obj);
    }

    /**
     * @param names
     * @param value
     * @throws Exception
     */
    private Option readOption(String[] names, String value) throws Exception
    {
        Option option = new Option();
        // The name joins every segment after "log": "log.logger.default" becomes "logger.default",
        // not "default".
        option.setName(getString(names, 1));

        // split drops trailing empty pieces, so "console," gives one handler while "console,,file"
        // throws on the empty middle piece.
        String[] handlerNames = value.split(",");
        int hLength = handlerNames.length;
        // A value made only of commas splits to an empty array, and the option is then returned
        // with no handlers set.
        if (hLength > 0)
        {
            String[] handlers = new String[hLength];
            for (int i = 0; i < hLength; i++)
            {
                String name = handlerNames[i].trim();
                if (name.isEmpty())
                {
                    throw new Exception("Logger category handler cannot be empty.");
                }

                handlers[i] = name;
            }

            option.setHandlers(handlers);
        }

        return option;
    }

    /**
     * @param names
     * @param start
     * @return
     * @throws Exception
     */
    private String getString(String[] names, int start) throws Exception
    {
        return getString(names, start, names.length - 1);
    }

    /**
     * @param names
     * @param start
     * @param end
     * @return
     * @throws Exception
     */
    private String getString(String[] names, int start, int end) throws Exception
    {
        // readLine guarantees at least two names, so for readOption's call end is at least start
        // and a name is always built.
        if (end < start)
        {
            return null;
        }

        StringBuilder sb = new StringBuilder();

        // Joins names[start..end] inclusive with dots, trimming each; an empty segment, as in
        // "log..x", throws.
        for (int i = start; i <= end; i++)
        {
            String s = names[i].trim();
            if (s.isEmpty())
            {
                throw new Exception("logger config name is empty.");
            }

            sb.append(s);
            if (i < end)
            {
                sb.append('.');
            }
        }

        return sb.toString();
    }

    /**
     * @param line
     * @return
     */
    private String[] readKeyValue(String line) throws Exception
    {
        String[] keyValue = new String[2];
        int index = line.indexOf('=');
        if (index < 0)
        {
            throw new Exception("logger config has the invalid separate char in line:" + line);
        }

        // An '=' as the last character means an empty value and is rejected; since the line was
        // trimmed, "log.a= " also ends in '=' here.
        if (index >= line.length() - 1)
        {
            throw new Exception("logger config has the invalid value in line:" + line);
        }

        keyValue[0] = line.substring(0, index);
        keyValue[1] = line.substring(index + 1);
        return keyValue;
    }
}
