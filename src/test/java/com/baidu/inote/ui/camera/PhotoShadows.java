package com.baidu.inote.ui.camera;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Camera;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.baidu.inote.NoteApplication;

import org.apache.commons.lang.StringEscapeUtils;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Shadows of the device parts the photo jobs drive: a camera whose shutter hands a real JPEG, and a
 * web view that keeps every script the editor sends to its page (Robolectric keeps only the last).
 */
public final class PhotoShadows {

    private PhotoShadows() {
    }

    /** The camera: the picture callback receives the JPEG of a 640x480 frame, as a device's would. */
    @Implements(Camera.class)
    public static class JpegCamera extends ShadowCamera {
        @RealObject
        private Camera camera;

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
                                   Camera.PictureCallback jpeg) {
            if (shutter != null) {
                shutter.onShutter();
            }
            if (jpeg != null) {
                jpeg.onPictureTaken(jpeg(640, 480), camera);
            }
        }
    }

    /** The web view: every script handed to the page, in order. */
    @Implements(WebView.class)
    public static class ScriptRecorder extends ShadowWebView {
        public static final List<String> SCRIPTS = new ArrayList<>();

        @Implementation
        protected void evaluateJavascript(String script, ValueCallback<String> callback) {
            SCRIPTS.add(script);
            super.evaluateJavascript(script, callback);
        }

        /** Scripts sent so far that contain the text. */
        public static List<String> scriptsWith(String text) {
            List<String> found = new ArrayList<>();
            for (String script : SCRIPTS) {
                if (script.contains(text)) {
                    found.add(script);
                }
            }
            return found;
        }

        /** The HTML the last script calling the function hands to the page. */
        public static String htmlOf(String function) {
            List<String> scripts = scriptsWith(function + "('");
            String script = scripts.get(scripts.size() - 1);
            String argument = script.substring(script.indexOf("('") + 2, script.lastIndexOf("')"));
            return StringEscapeUtils.unescapeJavaScript(StringEscapeUtils.unescapeJavaScript(argument));
        }
    }

    /** A JPEG of a width x height frame: white with a black block in its top-left quarter. */
    public static byte[] jpeg(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        canvas.drawRect(0, 0, width / 2f, height / 2f, paint);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /** The JPEG with an EXIF block holding only the orientation tag (6: turn 90, 3: 180, 8: 270). */
    public static byte[] exif(byte[] jpeg, int orientation) {
        byte[] app1 = {(byte) 0xFF, (byte) 0xE1, 0, 34, 'E', 'x', 'i', 'f', 0, 0,
                'M', 'M', 0, 0x2A, 0, 0, 0, 8,
                0, 1, 0x01, 0x12, 0, 3, 0, 0, 0, 1, 0, (byte) orientation, 0, 0,
                0, 0, 0, 0};
        byte[] out = new byte[jpeg.length + app1.length];
        System.arraycopy(jpeg, 0, out, 0, 2);
        System.arraycopy(app1, 0, out, 2, app1.length);
        System.arraycopy(jpeg, 2, out, 2 + app1.length, jpeg.length - 2);
        return out;
    }

    /**
     * This test's application (TestNoteApplication drops the previous test's static state), with
     * the script record emptied.
     */
    public static NoteApplication freshApp() {
        NoteApplication app = (NoteApplication) RuntimeEnvironment.getApplication();
        ScriptRecorder.SCRIPTS.clear();
        return app;
    }
}
