/*
 * The tests drive the note app's OCR paths through Robolectric against the shared test server, and
 * record each script the editor page runs through the ScriptRecorder shadow. The main path puts an
 * image in a note, taps it on the page and opens the preview. From there the OCR button leads to
 * the crop screen, where one corner is dragged and the crop is confirmed. The loading screen then
 * receives the corrected file and sends it for recognition, and the test waits for
 * Umeditor.insertOcrText. The other tests check when canRecognize refuses, and that a submission
 * the server cannot read shows the error toast and inserts nothing.
 */
package com.baidu.inote.ocr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.baidu.inote.AppTestSupport;
import com.baidu.inote.NoteApplication;
import com.baidu.inote.R;
import com.baidu.inote.account.LoginActivity;
import com.baidu.inote.mob.util.FileUtils;
import com.baidu.inote.ui.OcrCropActivity;
import com.baidu.inote.ui.OcrLoadingActivity;
import com.baidu.inote.ui.PhotoPreviewActivity;
import com.baidu.inote.ui.camera.PhotoShadows;
import com.baidu.inote.ui.editor.EditorActivity;
import com.quararex.EditorWebViewAbstract;
import com.quararex.JsCallbackReceiver;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

/**
 * The text of a note's image, cropped in OcrCropActivity and recognised by the server, is
 * inserted in the note; the rules that refuse OCR and a failing server.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {PhotoShadows.ScriptRecorder.class})
public class OcrTest {

    // Replaced by a new application in each setUp, so no state carries between tests.
    private NoteApplication app;

    @BeforeClass
    public static void startServer() throws Exception {
        // Started once for the class in a static hook; every test talks to the same server.
        AppTestSupport.server();
    }

    @Before
    public void setUp() throws Exception {
        app = PhotoShadows.freshApp();
        // Granted before any activity is built, so the flows below run with storage access already
        // given.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @Test
    public void printedWordsComeBackInTheNote() throws Exception {
        // Each test logs in with its own account name.
        AppTestSupport.login("jphoto-ocr");
        File image = printed("HELLO WORLD", 900, 300);
        ActivityController<EditorActivity> editorController = editorWith(image);
        EditorActivity editor = editorController.get();
        // the page reports a tap on the image
        page(editor).executeCallback("callback-editor-img-click", image.getPath() + "##<img src=\""
                + image.getPath() + "\" data-imgwidth=\"900\" data-imgheight=\"300\">");
        // Runs the work posted by the tap callback, so the preview start is recorded before it is
        // read on the next line.
        ShadowLooper.idleMainLooper();
        // The preview is built from the exact intent the editor started.
        PhotoPreviewActivity preview = Robolectric.buildActivity(PhotoPreviewActivity.class,
                shadowOf(editor).getNextStartedActivity()).setup().visible().get();
        // the preview covers the editor
        editorController.pause().stop();
        // The OCR button of the preview starts the crop screen.
        preview.findViewById(R.id.photo_preview_ocr).performClick();

        Intent cropIntent = shadowOf(preview).getNextStartedActivity();
        OcrCropActivity crop = Robolectric.buildActivity(OcrCropActivity.class, cropIntent).setup().visible().get();
        OcrCropImageView cropView = crop.findViewById(R.id.ocrCropImage);
        // The crop view sets its quad some time after layout, so this polls until the private
        // field is filled.
        AppTestSupport.waitFor(() -> quad(cropView) != null);
        // pull the top-left corner out a little: the image is straightened from four corners
        org.opencv.core.Point corner = quad(cropView).topLeft;
        // A down, move and up at view coordinates drag the top-left handle 8 pixels left and 6 up.
        touch(cropView, MotionEvent.ACTION_DOWN, corner.x, corner.y);
        touch(cropView, MotionEvent.ACTION_MOVE, corner.x - 8, corner.y - 6);
        touch(cropView, MotionEvent.ACTION_UP, corner.x - 8, corner.y - 6);
        // Confirming the crop starts the correction, which ends by starting the loading screen.
        crop.findViewById(R.id.sureOcrCrop).performClick();
        // Peeking waits without taking the intent, which is then taken on the next line.
        AppTestSupport.waitFor(() -> shadowOf(crop).peekNextStartedActivity() != null);
        Intent loadingIntent = shadowOf(crop).getNextStartedActivity();
        assertEquals(OcrLoadingActivity.class.getName(), loadingIntent.getComponent().getClassName());
        // The loading screen gets the corrected file, not the picture from the note.
        String corrected = loadingIntent.getStringExtra("ocr_image_path");
        assertNotEquals(image.getPath(), corrected);
        // The corrected copy must sit in the crop folder and hold some bytes.
        assertTrue(corrected.startsWith(FileUtils.getCropDir(app)) && new File(corrected).length() > 0);
        // Building the loading screen sends the corrected image for recognition.
        Robolectric.buildActivity(OcrLoadingActivity.class, loadingIntent).setup();

        // Waits for the page script that inserts the recognised text.
        AppTestSupport.waitFor(() -> !PhotoShadows.ScriptRecorder.scriptsWith("Umeditor.insertOcrText").isEmpty());
        String inserted = PhotoShadows.ScriptRecorder.scriptsWith("Umeditor.insertOcrText").get(0);
        // The script itself is the failure message, so a wrong result shows what was inserted.
        assertTrue(inserted, inserted.contains("HELLO") && inserted.contains("WORLD"));
        // The crop screen is finishing by the time the text reaches the note.
        assertTrue(crop.isFinishing());
    }

    @Test
    public void canRecognizeRefusesWithoutLoginAndForTooLargeImages() throws Exception {
        OcrManager ocr = app.getOcrService();
        File small = printed("A", 200, 100);
        // The editor is built without an intent; here it only serves as the context given to
        // canRecognize.
        EditorActivity editor = Robolectric.buildActivity(EditorActivity.class).setup().get();

        // Before any login the check fails, shows the login toast and starts LoginActivity.
        assertFalse(ocr.canRecognize(editor, small.getPath()));
        assertEquals(app.getString(R.string.ocr_no_login_text), ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(),
                shadowOf(editor).getNextStartedActivity().getComponent().getClassName());

        AppTestSupport.login("jphoto-ocr-rules");
        // After login the same small image passes.
        assertTrue(ocr.canRecognize(editor, small.getPath()));
        // one pixel row more than five screens
        int width = app.getConfig().getWidth();
        File large = printed("B", width, 5 * app.getConfig().getHeight() + 1);
        assertFalse(ocr.canRecognize(editor, large.getPath()));
        assertEquals(app.getString(R.string.ocr_image_too_large_text), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void serverErrorShowsTheFailureAndLeavesTheNote() throws Exception {
        AppTestSupport.login("jphoto-ocr-error");
        File image = printed("HELLO", 300, 120);
        EditorActivity editor = editorWith(image).get();
        // bytes the server's engine cannot read
        File broken = new File(image.getParentFile(), "broken.jpg");
        try (FileOutputStream out = new FileOutputStream(broken)) {
            // Eight bytes with no JPEG header.
            out.write(new byte[]{1, 2, 3, 4, 5, 6, 7, 8});
        }
        // Submission is accepted here; the failure only comes back later from the server.
        assertTrue(app.getOcrService().submitImage(broken.getPath(), editor.getCurrentNote(), -1));
        // Polls until the latest toast is the OCR error text.
        AppTestSupport.waitFor(() -> app.getString(R.string.ocr_error_text).equals(ShadowToast.getTextOfLatestToast()));
        // After a failure no insert script is recorded.
        assertTrue(PhotoShadows.ScriptRecorder.scriptsWith("Umeditor.insertOcrText").isEmpty());
    }

    // Opens the editor with one picture, then reports the page as loaded and runs the posted work,
    // so the note is ready before the caller continues.
    private ActivityController<EditorActivity> editorWith(File image) {
        Intent intent = new Intent(app, EditorActivity.class);
        intent.putExtra("note_input_type", 3);
        intent.putExtra("pictures", new String[]{image.getPath()});
        ActivityController<EditorActivity> editor = Robolectric.buildActivity(EditorActivity.class, intent).setup();
        // Stands in for the page's own loaded callback.
        page(editor.get()).executeCallback("callback-html-loaded", "");
        ShadowLooper.idleMainLooper();
        return editor;
    }

    // Walks the window's view tree and takes the JavaScript handler from the editor web view; if
    // no such view is found the result is null.
    private static JsCallbackReceiver page(EditorActivity editor) {
        JsCallbackReceiver receiver = null;
        for (View view : AppTestSupport.views(editor.getWindow().getDecorView())) {
            if (view instanceof EditorWebViewAbstract) {
                receiver = (JsCallbackReceiver) shadowOf((EditorWebViewAbstract) view)
                        .getJavascriptInterface("nativeCallbackHandler");
            }
        }
        return receiver;
    }

    /** A JPEG in the image folder: the words in black on white, in a large font. */
    private File printed(String words, int width, int height) throws Exception {
        // Draws the words on a white ARGB_8888 bitmap, which is written as JPEG quality 95 below.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        paint.setColor(Color.BLACK);
        // Text size is half the height, capped at 72: height 100 gives 50, height 300 gives 72.
        paint.setTextSize(Math.min(72, height / 2));
        // The x centres the measured text; a baseline a third of the text size below the middle
        // puts the letters near the vertical centre.
        canvas.drawText(words, (width - paint.measureText(words)) / 2, height / 2f + paint.getTextSize() / 3, paint);
        File dir = new File(FileUtils.getImageDir(app));
        // The image folder may not exist yet in a fresh application.
        dir.mkdirs();
        // Spaces become underscores and the width is appended, so "HELLO WORLD" at 900 gives
        // HELLO_WORLD900.jpg.
        File file = new File(dir, words.replace(' ', '_') + width + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return file;
    }

    // The quad is a private field of the view, read by reflection.
    private static CropQuad quad(OcrCropImageView view) throws Exception {
        Field field = OcrCropImageView.class.getDeclaredField("cropQuad");
        field.setAccessible(true);
        return (CropQuad) field.get(view);
    }

    // Builds one event with the same down and event time and no meta state, sends it through the
    // view's touch dispatch and recycles it.
    private static void touch(View view, int action, double x, double y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, (float) x, (float) y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}
