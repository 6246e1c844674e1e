/*
 * Drives the home bar's image button through CameraActivity to a new editor. setUp fakes mounted
 * storage, one back camera and an accelerometer, clears CameraManager's cached instance and
 * empties the script record. The test then takes a picture through the JpegCamera shadow and
 * confirms it. The saved file must be a real JPEG in the app's image folder. The camera result
 * handed back to MainActivity must start EditorActivity, whose page, once reported loaded, gets
 * exactly one setImgHtml script naming that file.
 */
package com.baidu.inote.ui.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.content.Context;
import android.hardware.Camera;
import android.os.Environment;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.SurfaceHolder;
import android.view.View;

import com.baidu.inote.AppTestSupport;
import com.baidu.inote.NoteApplication;
import com.baidu.inote.R;
import com.baidu.inote.event.CameraManager;
import com.baidu.inote.mob.util.FileUtils;
import com.baidu.inote.ui.MainActivity;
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
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

/**
 * The home bar's camera button, a picture taken in CameraActivity, a new note holding it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {PhotoShadows.JpegCamera.class, PhotoShadows.ScriptRecorder.class})
public class CameraTest {

    // Calls AppTestSupport.server() once before any test of the class; the value it returns is not
    // kept.
    @BeforeClass
    public static void startServer() throws Exception {
        AppTestSupport.server();
    }

    @Before
    public void setUp() throws Exception {
        // a device with its storage mounted, a back camera and an accelerometer
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Clearing first leaves exactly the one back camera added below, whatever an earlier test
        // registered.
        ShadowCamera.clearCameraInfo();
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Camera.CameraInfo.orientation is the sensor's mounting angle in degrees, one of 0, 90,
        // 180 or 270.
        back.orientation = 90;
        // Index 0 is the id this camera answers to when opened.
        ShadowCamera.addCameraInfo(0, back);
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        // Registers an accelerometer on the shadow SensorManager so a lookup of that sensor type
        // finds one.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        // the camera list is read once per process by the singleton
        Field instance = CameraManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Passing null as the target works because the field is static; nulling it makes the next
        // use build a new manager that sees the single camera above.
        instance.set(null, null);
        // freshApp empties ScriptRecorder.SCRIPTS, so the setImgHtml count below starts at zero
        // for this test.
        PhotoShadows.freshApp();
        // Camera and both storage permissions are granted on the shadow application before any
        // activity is built.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @Test
    public void pictureTakenOpensANewNoteHoldingIt() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Polls until the bottom bar's image button is inflated, since clicking a null view would
        // throw.
        AppTestSupport.waitFor(() -> main.findViewById(R.id.main_btm_image) != null);
        main.findViewById(R.id.main_btm_image).performClick();
        // The recorded intent serves twice: to build CameraActivity and later as the request key
        // for receiveResult.
        Intent cameraIntent = shadowOf(main).getNextStartedActivityForResult().intent;

        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, cameraIntent).setup().get();
        CameraView cameraView = camera.findViewById(R.id.camera_container_camera);
        SurfaceHolder holder = cameraView.getHolder();
        // Robolectric's fake holder does not create a surface by itself, so each registered
        // callback gets surfaceCreated by hand.
        for (SurfaceHolder.Callback callback : shadowOf(cameraView).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        // Under JpegCamera, takePicture calls the JPEG callback at once with a 640x480 frame; the
        // wait below covers the save that follows.
        camera.findViewById(R.id.camera_take).performClick();
        CameraContainer container = camera.findViewById(R.id.camera_surfaceView);
        AppTestSupport.waitFor(() -> container.getPictures().size() == 1);

        File picture = new File(container.getPictures().get(0));
        File imageDir = new File(FileUtils.getImageDir((NoteApplication) RuntimeEnvironment.getApplication()));
        // Canonical forms make the folders compare equal even when one path runs through a link or
        // relative segments.
        assertEquals(imageDir.getCanonicalFile(), picture.getParentFile().getCanonicalFile());
        byte[] bytes = Files.readAllBytes(picture.toPath());
        // 0xFF 0xD8 is the JPEG start-of-image marker.
        assertEquals((byte) 0xFF, bytes[0]);
        assertEquals((byte) 0xD8, bytes[1]);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds only the header is read: outMimeType and the sizes are filled
        // and no pixels are allocated.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(picture.getPath(), options);
        assertEquals("image/jpeg", options.outMimeType);

        camera.findViewById(R.id.camera_ok_layout).performClick();
        ShadowActivity shadowCamera = shadowOf(camera);
        assertTrue(camera.isFinishing());
        assertFalse(camera.getString(R.string.camera_toast_camera_not_use).equals(ShadowToast.getTextOfLatestToast()));
        // Robolectric does not deliver the result by itself; receiveResult matches cameraIntent to
        // the pending request and passes CameraActivity's code and data to MainActivity.
        shadowOf(main).receiveResult(cameraIntent, shadowCamera.getResultCode(), shadowCamera.getResultIntent());

        Intent editorIntent = shadowOf(main).getNextStartedActivity();
        assertEquals(EditorActivity.class.getName(), editorIntent.getComponent().getClassName());
        EditorActivity editor = Robolectric.buildActivity(EditorActivity.class, editorIntent).setup().get();
        // pageLoaded fires the load callback and drains the main looper, so scripts sent in
        // response are recorded before they are counted.
        pageLoaded(editor);
        assertEquals(1, PhotoShadows.ScriptRecorder.scriptsWith("Umeditor.setImgHtml").size());
        assertTrue(PhotoShadows.ScriptRecorder.scriptsWith("Umeditor.setImgHtml").get(0)
                .contains(picture.getName()));
    }

    /** The editor page reports it has loaded, as its script does. */
    static JsCallbackReceiver pageLoaded(Activity editor) {
        JsCallbackReceiver receiver = null;
        // Walks every view under the decor view; if more than one editor web view were found, the
        // last one's interface would be used.
        for (View view : AppTestSupport.views(editor.getWindow().getDecorView())) {
            if (view instanceof EditorWebViewAbstract) {
                receiver = (JsCallbackReceiver) shadowOf((EditorWebViewAbstract) view)
                        .getJavascriptInterface("nativeCallbackHandler");
            }
        }
        // A window with no editor web view leaves receiver null, and this call throws.
        receiver.executeCallback("callback-html-loaded", "");
        // Runs the main-thread work the callback posted before returning.
        ShadowLooper.idleMainLooper();
        return receiver;
    }
}
