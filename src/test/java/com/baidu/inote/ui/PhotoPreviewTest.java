/*
 * Builds a note editor on two JPEGs written into the app's image directory and makes its page
 * report a tap on the first image. It then follows the resulting intent into PhotoPreviewActivity,
 * where rotate, crop and delete are pressed in turn. Their effect on the note is read from
 * PhotoShadows.ScriptRecorder, the shadow installed by @Config, which is queried for recorded
 * scripts that call Umeditor with the image index. Native graphics mode lets the cropped JPEG be
 * decoded, so its size can be measured. Each activity is built by hand from the intent its
 * predecessor started.
 */
package com.baidu.inote.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.baidu.inote.AppTestSupport;
import com.baidu.inote.NoteApplication;
import com.baidu.inote.R;
import com.baidu.inote.mob.util.FileUtils;
import com.baidu.inote.ui.camera.PhotoShadows;
import com.baidu.inote.ui.camera.photoview.PhotoCropImageView;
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

import java.io.File;
import java.io.FileOutputStream;

/**
 * A note's image tapped in the editor opens the preview; rotating, cropping and deleting there
 * reach the note.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {PhotoShadows.ScriptRecorder.class})
public class PhotoPreviewTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // Runs once for the class; the returned server is not kept, because these checks look only
        // at recorded scripts and files.
        AppTestSupport.server();
    }

    @Before
    public void setUp() throws Exception {
        // freshApp runs before each test, and the storage permissions are granted after it, so
        // both are in place before any activity is built.
        PhotoShadows.freshApp();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @Test
    public void rotateCropAndDeleteReachTheNote() throws Exception {
        NoteApplication app = (NoteApplication) RuntimeEnvironment.getApplication();
        File dir = new File(FileUtils.getImageDir(app));
        // The image directory may not exist yet in a fresh app, and the files written next need
        // it.
        dir.mkdirs();
        // The sizes 640x480 and 320x240 are repeated in the data-imgwidth and data-imgheight
        // attributes of the tap payload below.
        File first = write(new File(dir, "1001.jpg"), PhotoShadows.jpeg(640, 480));
        File second = write(new File(dir, "1002.jpg"), PhotoShadows.jpeg(320, 240));

        Intent editorIntent = new Intent(app, EditorActivity.class);
        editorIntent.putExtra("note_input_type", 3);
        // The paths are listed in order, which is why the first image is addressed as index 0 in
        // every Umeditor script checked later.
        editorIntent.putExtra("pictures", new String[]{first.getPath(), second.getPath()});
        ActivityController<EditorActivity> editorController =
                Robolectric.buildActivity(EditorActivity.class, editorIntent).setup();
        EditorActivity editor = editorController.get();
        // The page-loaded callback goes first, and the image tap below follows it.
        JsCallbackReceiver page = pageLoaded(editor);
        // the page reports a tap on the first image, with the images it shows
        page.executeCallback("callback-editor-img-click", first.getPath() + "##<img src=\"" + first.getPath()
                + "\" data-imgwidth=\"640\" data-imgheight=\"480\"><img src=\"" + second.getPath()
                + "\" data-imgwidth=\"320\" data-imgheight=\"240\">");
        ShadowLooper.idleMainLooper();
        Intent previewIntent = shadowOf(editor).getNextStartedActivity();
        // the preview covers the editor
        editorController.pause().stop();
        PhotoPreviewActivity preview = Robolectric.buildActivity(PhotoPreviewActivity.class, previewIntent)
                .setup().visible().get();

        preview.findViewById(R.id.photo_preview_rotat).performClick();
        ShadowLooper.idleMainLooper();
        // Rotating once is expected to send exactly one script that rotates image 0 by 90.
        assertEquals(1, PhotoShadows.ScriptRecorder.scriptsWith("Umeditor.rotateImage('0', '90')").size());

        preview.findViewById(R.id.photo_preview_crop).performClick();
        Intent cropIntent = shadowOf(preview).getNextStartedActivity();
        assertEquals(PhotoCropActivity.class.getName(), cropIntent.getComponent().getClassName());
        // visible() attaches the window, so the crop view gets laid out.
        PhotoCropActivity crop = Robolectric.buildActivity(PhotoCropActivity.class, cropIntent).setup().visible().get();
        PhotoCropImageView cropImage = crop.findViewById(R.id.photoCropImage);
        // The overlay is not set right after setup, so it is polled until it exists.
        AppTestSupport.waitFor(() -> cropImage.cropOverlay != null);
        // drag the top-left corner a quarter of the way in; the picture is turned by 90 here
        Point corner = new Point(cropImage.cropOverlay.topLeft);
        touch(cropImage, MotionEvent.ACTION_DOWN, corner.x, corner.y);
        // Moves the corner inward by half the overlay's width and half its height; the UP event at
        // the same point ends the drag.
        touch(cropImage, MotionEvent.ACTION_MOVE, corner.x + cropImage.cropOverlay.width / 2f,
                corner.y + cropImage.cropOverlay.height / 2f);
        touch(cropImage, MotionEvent.ACTION_UP, corner.x + cropImage.cropOverlay.width / 2f,
                corner.y + cropImage.cropOverlay.height / 2f);
        crop.findViewById(R.id.surePhotoCrop).performClick();
        // The crop result reaches the note as a replace script for index 0; it is polled until
        // exactly one has been recorded.
        AppTestSupport.waitFor(() -> PhotoShadows.ScriptRecorder.scriptsWith("Umeditor.replaceImgNoteByIndex('0'").size() == 1);
        // The regex keeps only the value of the data-url attribute; if the recorded HTML has no
        // such attribute, replaceAll returns it unchanged and the next check fails.
        String cropped = PhotoShadows.ScriptRecorder.htmlOf("Umeditor.replaceImgNoteByIndex").replaceAll(".*data-url=\"([^\"]+)\".*", "$1");
        assertTrue(cropped.startsWith(FileUtils.getCropDir(app)));
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, decodeFile fills only outWidth and outHeight, without
        // building a bitmap.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(cropped, options);
        // Non-empty but narrower and shorter than the 640x480 original, so the file really holds a
        // cropped image.
        assertTrue(options.outWidth > 0 && options.outWidth < 640 && options.outHeight < 480);
        assertTrue(crop.isFinishing());

        preview.findViewById(R.id.photo_preview_deleted).performClick();
        // Deleting in the preview removes image 0 from the note through a single delete script.
        assertEquals(1, PhotoShadows.ScriptRecorder.scriptsWith("Umeditor.delImgNoteByIndex('0')").size());
        // The cropped file is removed, while both original files stay on disk.
        AppTestSupport.waitFor(() -> !new File(cropped).exists());
        assertTrue(first.exists() && second.exists());
        assertFalse(preview.isFinishing());
    }

    // Finds the editor's web view bridge, sends it the page-loaded callback with an empty payload
    // and drains the looper. If no EditorWebViewAbstract is found, receiver stays null and the
    // call throws.
    static JsCallbackReceiver pageLoaded(EditorActivity editor) {
        JsCallbackReceiver receiver = null;
        for (View view : AppTestSupport.views(editor.getWindow().getDecorView())) {
            if (view instanceof EditorWebViewAbstract) {
                receiver = (JsCallbackReceiver) shadowOf((EditorWebViewAbstract) view)
                        .getJavascriptInterface("nativeCallbackHandler");
            }
        }
        receiver.executeCallback("callback-html-loaded", "");
        ShadowLooper.idleMainLooper();
        return receiver;
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, and the meta state is 0.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        // The event is returned to the pool and is not touched again after dispatch.
        event.recycle();
    }

    private static File write(File file, byte[] bytes) throws Exception {
        // try-with-resources closes the stream even if the write fails; the file is returned so
        // the caller can keep it in one line.
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
        return file;
    }
}
