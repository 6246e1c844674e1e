// Stand-in for the native image codec of com.note.ndklib (a JNI .so, not served by any registry
// and not loadable on a desktop JVM): encodes the image bytes as standard Base64 (no line
// breaks), which a server can decode.
package com.note.ndklib;

import android.util.Base64;

public class NativeCodec {

    private NativeCodec() {
    }

    public static byte[] encode(byte[] data) {
        return Base64.encode(data, Base64.NO_WRAP);
    }
}
