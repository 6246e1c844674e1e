/*
 * Saves each log text to its own timestamped file in a crash folder on external storage, and does
 * nothing when that storage is not mounted. Write errors are printed rather than thrown, so the
 * caller's logging carries on.
 */
package com.pridevik.handlers;

import android.os.Environment;
import android.text.format.DateFormat;

import com.pridevik.bean.LogMessage;
import com.pridevik.common.Utils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;

/**
 * 用于存储崩溃日志
 * 
 */
public class CrashHandler extends AHandler
{
    private static final String DIR = "/SampleApp/crash/";

    @Override
    public void handler(LogMessage msg, String logStr) throws Exception
    {
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED))
        {
            String dir = Environment.getExternalStorageDirectory().getPath() + DIR;
            File destDir = new File(dir);
            if (!destDir.exists())
            {
                // Creates the folder on first use, including any missing parent folders.
                destDir.mkdirs();
            }

            // The file name comes from the current time to the second; two messages within one
            // second map to one name, and since the stream opens without append the later text
            // replaces the earlier.
            dir += DateFormat.format("yyyyMMdd_kkmmss", System.currentTimeMillis()) + ".log";
            FileOutputStream out  = null;
            try
            {
                out = new FileOutputStream(dir);
                OutputStreamWriter write = new OutputStreamWriter(out);
                BufferedWriter bWriter = new BufferedWriter(write);
                bWriter.write(logStr);
                bWriter.newLine();
                bWriter.close();
                write.close();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            finally
            {
                // Closes the underlying stream even when writing threw before the writers were
                // closed.
                Utils.closeIO(out);
            }
        }
    }

}
