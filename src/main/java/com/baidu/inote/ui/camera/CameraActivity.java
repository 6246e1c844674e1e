/*
 * Full-screen capture screen. onCreate checks for external storage and a back camera, restores the
 * grid-line toggle and starts listening to the accelerometer. onSensorChanged keeps an estimate of
 * the device rotation in degrees, and capturePicture passes it to PictureTakeView with each saved
 * file. The shutter button or camera key checks storage permission, disables the button and asks
 * CameraContainer to take a picture; onTakeFinished re-enables focus and the button and raises the
 * count. The OK button returns the saved paths in the "pictures" extra.
 */
package com.baidu.inote.ui.camera;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.baidu.inote.NoteApplication;
import com.baidu.inote.R;
import com.baidu.inote.event.CameraManager;
import com.baidu.inote.mob.AMApplication;
import com.baidu.inote.mob.analytics.StatApiManager;

public class CameraActivity extends AppCompatActivity implements SensorEventListener, PictureTakeView.PictureTakeListener {

    @BindView(R.id.camera_surfaceView)
    protected CameraContainer cameraContainer;

    @BindView(R.id.camera_picture_take_view)
    protected PictureTakeView pictureTakeView;

    @BindView(R.id.camera_take)
    protected View takeBtn;

    @BindView(R.id.camera_ok_layout)
    protected CameraOkButtonView onButtonLayout;

    @BindView(R.id.camera_splash)
    protected SplashView splashView;

    @BindView(R.id.camera_grid_line)
    protected ImageButton gridLineBtn;

    private SensorManager sensorManager;
    /**
     * Device rotation in degrees from the accelerometer. onSensorChanged writes it and the capture
     * callback reads it.
     */
    private int rotation;
    private CameraManager cameraManager;
    private Unbinder unbinder;
    private NoteApplication app;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The window feature and flags are set before super.onCreate and setContentView, because
        // requestWindowFeature must come before the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // On Lollipop and later the layout extends under transparent system bars; on KitKat the
        // translucent bar flags give a similar layout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                    | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            window.setNavigationBarColor(Integer.MIN_VALUE);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }


        super.onCreate(savedInstanceState);

        setContentView(R.layout.camera);

        unbinder = ButterKnife.bind(this);

        app = (NoteApplication) AMApplication.getInstance();

        // Either failure shows the same toast and finishes. No sensor listener is registered in
        // that case, which is why onDestroy checks sensorManager for null.
        if (!isExternalStorageMounted()) {
            Toast.makeText(app, R.string.camera_toast_camera_not_use, Toast.LENGTH_LONG).show();
            finish();
        } else {
            cameraManager = CameraManager.getInstance();
            if (!cameraManager.hasBackCamera()) {
                Toast.makeText(app, R.string.camera_toast_camera_not_use, Toast.LENGTH_LONG).show();
                finish();
            } else {
                boolean gridShow = app.getAppPreferences().isCameraGridView();
                // Only the button state is restored here; CameraContainer reads the same
                // preference itself to show or hide the grid.
                gridLineBtn.setSelected(gridShow);
                sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
                sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                        SensorManager.SENSOR_DELAY_NORMAL);
            }
        }
    }

    private boolean isExternalStorageMounted() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    @OnClick({R.id.camera_take, R.id.camera_ok_layout, R.id.camera_grid_line})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.camera_take:
                takePictureWithPermission();
                break;
            case R.id.camera_ok_layout:
                // Collects every path saved so far, in capture order, as a String array. The
                // result code sent is RESULT_CANCELED, the same code onActivityResult passes on.
                StatApiManager.sendEvent(this, 150201);
                Intent intent = new Intent();
                intent.putExtra("pictures", cameraContainer.getPictures().toArray(new String[]{}));
                setResult(RESULT_CANCELED, intent);
                finish();
                break;
            case R.id.camera_grid_line:
                StatApiManager.sendEvent(this, 150203);
                // Toggles the selection first, then shows or hides the grid by the new state;
                // CameraContainer also stores the choice in preferences.
                gridLineBtn.setSelected(!gridLineBtn.isSelected());
                if (gridLineBtn.isSelected()) {
                    cameraContainer.showGridLine();
                } else {
                    cameraContainer.hideGridLine();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_CAMERA: //Camera快门键事件处理
                // A repeat count of 0 means one picture per press even if the key is held; the
                // event still goes on to super.
                if (event.getRepeatCount() == 0) {
                    takePictureWithPermission();
                }
                break;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result for request code 0 with RESULT_CANCELED and data is handed unchanged to this
        // activity's caller, and the activity finishes.
        if (requestCode == 0 && resultCode == RESULT_CANCELED && data != null) {
            setResult(RESULT_CANCELED, data);
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (pictureTakeView != null) {
            pictureTakeView.setVisibility(View.GONE);
            pictureTakeView.setPictureTakeViewListener(this);
        }
        // Hides any earlier picture preview, then calls releaseCamera, which through CameraView
        // calls CameraManager.startPreview.
        takeBtn.setVisibility(View.VISIBLE);
        cameraContainer.releaseCamera();
    }

    @Override
    protected void onDestroy() {
        if (unbinder != null) {
            unbinder.unbind();
        }
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
        super.onDestroy();
    }

    private void takePictureWithPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                PackageManager.PERMISSION_GRANTED) {
            // Request code 1 marks this storage request. The result reaches CameraPermissionHelper
            // through onRequestPermissionsResult, and onStoragePermissionGranted then captures.
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    1);
            return;
        }
        capturePicture();
    }

    private void capturePicture() {
        // The button stays disabled until onTakeFinished, so a second capture cannot start while
        // one is running.
        splashView.show();
        takeBtn.setEnabled(false);
        cameraContainer.takePicture(new PictureCaptureListener() {
            @Override
            public void onPictureCaptured(String fileName) {
                // fileName is null when saving failed. The null checks cover views that unbind has
                // set to null.
                if (pictureTakeView != null) {
                    pictureTakeView.setVisibility(View.VISIBLE);
                    pictureTakeView.showPicture(fileName, rotation);
                }
                if (onButtonLayout != null) {
                    onButtonLayout.setVisibility(View.VISIBLE);
                }
                if (cameraContainer != null) {
                    // Restarts the preview that the picture callback stopped, through
                    // releaseCamera.
                    cameraContainer.releaseCamera();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        StatApiManager.sendEvent(this, 150202);
    }

    @Override
    public void finish() {
        super.finish();
        // Every finish path, including those in onCreate and in the permission callbacks, ends
        // with the close animation.
        overridePendingTransition(0, R.anim.photo_activity_close);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        CameraPermissionHelper.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    /**
     * Opens the back camera again through CameraContainer.
     */
    void restartCamera() {
        cameraContainer.openCamera();
    }

    void onCameraPermissionDenied() {
        Toast.makeText(app, R.string.denied_camera_permission, Toast.LENGTH_SHORT).show();
        finish();
    }

    void onCameraPermissionDeniedForever() {
        Toast.makeText(app, R.string.denied_camera_permission_forever, Toast.LENGTH_SHORT).show();
        finish();
    }

    void onStoragePermissionGranted() {
        capturePicture();
    }

    void onStoragePermissionDenied() {
        Toast.makeText(app, R.string.denied_storage_permission, Toast.LENGTH_SHORT).show();
    }

    void onStoragePermissionDeniedForever() {
        Toast.makeText(app, R.string.denied_storage_permission, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onTakeFinished() {
        // Restores what capturePicture and takePicture turned off: tap-to-focus and the shutter
        // button.
        cameraContainer.setCanFocus(true);
        takeBtn.setEnabled(true);
        if (onButtonLayout != null) {
            onButtonLayout.setVisibility(View.VISIBLE);
            onButtonLayout.incrementCount();
        }
    }


    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        if (Sensor.TYPE_ACCELEROMETER == sensorEvent.sensor.getType()) {
            float[] values = sensorEvent.values;
            float x = values[0];
            float y = values[1];
            // realR is the cosine of the angle between the x/y part of gravity and the y axis. If
            // x and y are both 0 it is NaN; NaN passes both clamps and becomes 0 at the int cast.
            double realR = y / Math.sqrt(x * x + y * y);

            // Clamping stops float rounding from pushing the value outside the range of acos, -1
            // to 1.
            if (realR > 1) {
                realR = 1;
            }

            if (realR < -1) {
                realR = -1;
            }
            double radian = Math.acos(realR);
            // acos only returns 0 to pi, so a negative x selects the other half turn, which gives
            // a full 0 to 2 pi angle.
            if (x < 0) {
                radian = 2 * Math.PI - radian;
            }

            // Subtracts the display rotation (0 to 3 quarter turns) and converts to degrees.
            // Examples with display rotation 0: x = 9.8, y = 0 gives acos(0) = pi/2, so 90; x =
            // -9.8 gives 270. With display rotation 1 the first case gives 0, and an upright
            // device gives -90.
            rotation = (int) (((radian - (getWindowManager().getDefaultDisplay().getRotation()) * (Math.PI / 2))
                    / Math.PI * 180));
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {

    }

    /**
     * Called on the main thread when a capture finishes, with the saved file path, or with null
     * when saving failed.
     */
    public interface PictureCaptureListener {
        public void onPictureCaptured(String savedFileName);
    }
}
