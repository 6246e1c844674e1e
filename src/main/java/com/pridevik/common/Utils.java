/*
 * Static helpers that close streams, load and create classes by name, and call getters or setters
 * by property name through reflection. Everything except capitalize catches its own exceptions and
 * prints the stack trace, so callers check for a null or false result instead of handling errors.
 */
package com.pridevik.common;

import java.io.Closeable;
import java.lang.reflect.Method;

/**
 * IO and reflection helpers for the config loader and the handlers. The reflection helpers return
 * null or false instead of throwing.
 */
public class Utils
{
    /**
     * Close failures are printed, not passed on.
     */
    public static void closeIO(Closeable closeable)
    {
        if (closeable != null)
        {
            try
            {
                closeable.close();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    public static Class<?> loadCLass(String className)
    {
        try
        {
            // The name is trimmed first, so padding from a config value does not matter; a missing
            // class gives null.
            return Class.forName(className.trim());
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }

    public static Object newInstance(Class<?> clazz)
    {
        try
        {
            // Needs an accessible no-argument constructor; otherwise null.
            return clazz.newInstance();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Calls obj's public get${Name}() and returns its result.
     */
    public static Object getGetMethodObject(Object obj, String name)
    {
        try
        {
            // name "level" looks up getLevel(); only public methods, inherited ones included, are
            // found.
            Method method = obj.getClass().getMethod("get" + capitalize(name));
            return method.invoke(obj);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Calls obj's public one-argument set${Key}, converting value to a String, int, long or boolean
     * parameter. Returns false when there is no such setter or the call fails.
     */
    public static boolean setStringValue(Object obj, String key, String value)
    {
        // key " async " becomes setAsync.
        String methodName = "set" + capitalize(key.trim());
        for (Method method : obj.getClass().getMethods())
        {
            Class<?>[] types = method.getParameterTypes();
            // Several overloads may match the name; they are tried in whatever order getMethods
            // returns.
            if (!method.getName().equals(methodName) || types.length != 1)
            {
                continue;
            }

            try
            {
                Class<?> type = types[0];
                if (type == String.class)
                {
                    method.invoke(obj, value);
                }
                else if (type == int.class || type == Integer.class)
                {
                    // A value that is not a number throws here and returns false at once, without
                    // trying any other overload.
                    method.invoke(obj, Integer.parseInt(value));
                }
                else if (type == long.class || type == Long.class)
                {
                    method.invoke(obj, Long.parseLong(value));
                }
                else if (type == boolean.class || type == Boolean.class)
                {
                    // Any text other than "true", in any case, gives false.
                    method.invoke(obj, Boolean.parseBoolean(value));
                }
                else
                {
                    // Unsupported parameter types are skipped so another overload of the same name
                    // can still match.
                    continue;
                }
                return true;
            }
            catch (Exception e)
            {
                e.printStackTrace();
                return false;
            }
        }
        return false;
    }

    private static String capitalize(String name)
    {
        if (name.isEmpty())
        {
            return name;
        }
        return Character.toUpperCase(name.charAt(0)) + name.substring(1);
    }
}
