/*
 * Reads a text file bundled in the app's assets into a String. loadHtmlFromAssets opens the asset
 * through the activity's AssetManager, hands the stream to readStreamToString, and closes the
 * stream itself. On an IOException it logs the message and returns null instead of throwing.
 */
package com.baidu.inote.editor;

import android.app.Activity;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class AssetHtmlLoader {

    public static String loadHtmlFromAssets(Activity activity, String assetsPath) {
        String contents = null;
        InputStream is = null;
        try {
            is = activity.getAssets().open(assetsPath);
            contents = readStreamToString(is);
        } catch (IOException e) {
            Log.e("HtmlUtil", "Unable to load editor HTML (is the assets symlink working?): " +
                    e.getMessage());
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ignored) {
                }
            }
        }
        return contents;
    }

    /**
     * Decodes with the platform default charset and appends '\n' after every line. As a result,
     * \r\n endings become \n and a file with no final newline gains one. An empty stream yields
     * "". The caller owns the stream and must close it.
     */
    public static String readStreamToString(InputStream is) throws IOException {
        InputStreamReader r = new InputStreamReader(is);
        StringBuilder total = new StringBuilder();
        BufferedReader br = new BufferedReader(r);
        String line = br.readLine();
        while (line != null) {
            total.append(line).append('\n');
            line = br.readLine();
        }
        return total.toString();
    }
}
