// Stand-in for the device id (CUID) helper of the Baidu common SDK (com.baidu.a.a.d, not served
// by any registry): an id derived from Settings.Secure.ANDROID_ID.
package com.baidu.a.a.d;

import android.content.Context;
import android.provider.Settings;

import java.nio.charset.Charset;
import java.security.MessageDigest;

public final class a_2 {

    private a_2() {
    }

    /**
     * 32 upper-case hex digits: the MD5 of the package name and ANDROID_ID; "" when the device
     * reports no ANDROID_ID.
     */
    public static String a(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (androidId == null || androidId.length() == 0) {
            return "";
        }
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] hash = digest.digest((context.getPackageName() + ":" + androidId).getBytes(Charset.forName("UTF-8")));
            StringBuilder builder = new StringBuilder(hash.length * 2);
            for (byte b : hash) {
                builder.append(Character.toUpperCase(Character.forDigit((b >> 4) & 0xf, 16)));
                builder.append(Character.toUpperCase(Character.forDigit(b & 0xf, 16)));
            }
            return builder.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
