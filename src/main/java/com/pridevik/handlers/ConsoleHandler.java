/*
 * Writes a message's text to Android's logcat under the message's tag, choosing the log priority
 * from its numeric level; a null text throws.
 */
package com.pridevik.handlers;

import android.util.Log;

import com.pridevik.bean.LogMessage;

/**
 * logger console handler<br>
 * 
 */
public class ConsoleHandler extends AHandler
{
    @Override
    public void handler(LogMessage msg, String logStr) throws Exception
    {
        if (logStr == null)
        {
            throw new Exception("ConsoleHandler log is null");
        }

        String tag = msg.getTag();
        int level = msg.getLevel();
        // Levels at or below 1001 go out as verbose, 1002 as debug, 1003 as info, 1004 as warn,
        // and 1005 or above as error.
        if (level <= 1001)
        {
            Log.v(tag, logStr);
        }
        else if (level == 1003)
        {
            Log.i(tag, logStr);
        }
        else if (level == 1002)
        {
            Log.d(tag, logStr);
        }
        else if (level == 1004)
        {
            Log.w(tag, logStr);
        }
        else if (level >= 1005)
        {
            Log.e(tag, logStr);
        }
    }
}
