/*
 * Surface whose life cycle drives the camera through the shared CameraManager. surfaceCreated
 * checks the camera permission and opens the camera for the manager's current facing;
 * surfaceDestroyed releases it. If opening fails, a toast is shown and the host activity finishes.
 * Capture, focus and the preview restart are passed straight to the manager.
 */
package com.baidu.inote.ui.camera;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.baidu.inote.R;
import com.baidu.inote.event.CameraManager;
import com.baidu.inote.mob.AMApplication;

public class CameraView extends SurfaceView implements SurfaceHolder.Callback {

    private CameraManager cameraManager;
    private Application app;

    public CameraView(Context context) {
        this(context, null);
    }

    public CameraView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CameraView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        SurfaceHolder holder = getHolder();
        // Newer platforms ignore the push-buffer type; older ones need it for a camera preview
        // surface.
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        // Keeps the screen on while the surface is shown.
        holder.setKeepScreenOn(true);
        holder.addCallback(this);

        cameraManager = CameraManager.getInstance();
        app = AMApplication.getInstance();
    }

    public void openFrontCamera() {
        try {
            // getContext must return an Activity for this cast to succeed.
            cameraManager.openFront((Activity) getContext(), this);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(app, R.string.camera_toast_camera_not_use, Toast.LENGTH_LONG).show();
            if (getContext() instanceof Activity) {
                ((Activity) getContext()).finish();
            }
        }
    }

    public void openBackCamera() {
        try {
            cameraManager.openBack((Activity) getContext(), this);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(app, R.string.camera_toast_camera_not_use, Toast.LENGTH_LONG).show();
            if (getContext() instanceof Activity) {
                ((Activity) getContext()).finish();
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        openCameraWithPermission();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        cameraManager.release();
    }

    private void openCameraWithPermission() {
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) !=
                PackageManager.PERMISSION_GRANTED) {
            // Request code 0 marks the camera request. The method returns without opening the
            // camera, and the result arrives in the activity's onRequestPermissionsResult.
            ActivityCompat.requestPermissions((Activity) getContext(),
                    new String[]{Manifest.permission.CAMERA},
                    0);
            return;
        }
        // Any facing other than BACK opens the front camera.
        if (cameraManager.getFacing() == CameraManager.Facing.BACK) {
            openBackCamera();
        } else {
            openFrontCamera();
        }
    }

    public void takePicture(Camera.ShutterCallback shutterCallback, Camera.PictureCallback rawPictureCallback, Camera.PictureCallback jpegPictureCallback) {
        cameraManager.takePicture(shutterCallback, rawPictureCallback, jpegPictureCallback);
    }

    public void releaseCamera() {
        // Starts the preview rather than releasing the camera. CameraContainer.releaseCamera
        // reaches it after each capture and on resume.
        cameraManager.startPreview();
    }

    public boolean focusAt(int x, int y, Camera.AutoFocusCallback callback) {
        // Passes the view's width and height to the manager along with the touch point.
        return cameraManager.focusAt(x, y, getWidth(), getHeight(), callback);
    }
}
