// Stand-in for OpenCV's Android loader (org.opencv.android.OpenCVLoader is in the Android SDK
// of OpenCV only): loads the native library bundled in the served org.openpnp:opencv jar.
package org.opencv.android;

public class OpenCVLoader {

    private static boolean loaded;

    /**
     * Returns whether OpenCV's native library is loaded in this process.
     */
    public static synchronized boolean initDebug() {
        if (!loaded) {
            try {
                nu.pattern.OpenCV.loadLocally();
                loaded = true;
            } catch (Throwable t) {
                loaded = false;
            }
        }
        return loaded;
    }
}
