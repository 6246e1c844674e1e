// Stand-in for com.baidu.util.Base64Encoder of the Baidu common SDK (not served by any
// registry): standard Base64 without line breaks.
package com.baidu.util;

import android.util.Base64;

public final class Base64Encoder {

    private Base64Encoder() {
    }

    public static byte[] a(byte[] data) {
        return data == null ? null : Base64.encode(data, Base64.NO_WRAP);
    }
}
