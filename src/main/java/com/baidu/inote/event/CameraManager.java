/*
 * Singleton around the android.hardware.Camera API. It finds the back and front camera ids once,
 * then open() releases any held camera, opens the requested one on a SurfaceView, picks preview
 * and picture sizes, resizes the view, sets display orientation and auto focus mode, starts the
 * preview and registers an accelerometer listener. The listener keeps a device orientation that
 * takePicture turns into JPEG rotation. It also starts a centre autofocus once the phone has been
 * still for over 500 ms after moving. release() must run to unregister the listener and free the
 * camera; focus results pass through the shared pendingFocusCallback field.
 */
package com.baidu.inote.event;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.view.Surface;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.baidu.inote.mob.AMApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * responsible for openning and previewing the camera as well as taking photo
 */
public final class CameraManager {

    /**
     * Created lazily by the synchronized getInstance, so one instance holds the camera for the
     * whole process.
     */
    private static CameraManager instance = null;

    /**
     * Used to wrap angles into 0..359; adding it before a subtraction keeps the modulo result
     * non-negative.
     */
    private final int fullCircle = 360;

    /**
     * NONE means the next sensor sample only records a baseline, MOVE means the last sample
     * changed by more than the threshold, and STATIC means it did not.
     */
    enum FocusState {
        NONE, MOVE, STATIC
    }

    private FocusState focusState = FocusState.NONE; // 当前对焦状态
    private long lastChangeTime = 0;                 // 记录上一次对焦状态改变的时间
    private float lastX;                             // 记录X方向大小
    private float lastY;                             // 记录Y方向大小
    private float lastZ;                             // 记录Z方向大小
    /**
     * Set when movement stops and cleared when the delayed centre focus fires, so one stop
     * triggers at most one focus.
     */
    private boolean waitingFocus;                    // 标记需要自动对焦

    /**
     * 屏幕方向常量
     */
    enum DeviceOrientation {
        /**
         * These degrees are what takePicture passes to updateRotation; they are all multiples of
         * 90.
         */
        BOTTOM_PORTRAIT(0), RIGHT_LANDSCAPE(90), TOP_PORTRAIT(180), LEFT_LANDSCAPE(270);

        int degrees;

        DeviceOrientation(int degrees) {
            this.degrees = degrees;
        }
    }

    /**
     * Written by the sensor listener and read only when a picture is taken; it keeps its last
     * value when a sample gives no clear direction.
     */
    private DeviceOrientation orientation = DeviceOrientation.BOTTOM_PORTRAIT;

    /**
     * Given to the caller's callback once by autoFocusCallback and then set to null; a new focusAt
     * before completion replaces it.
     */
    private Camera.AutoFocusCallback pendingFocusCallback; // 待执行的对焦回调

    private Camera camera; // 相机对象

    /**
     * Stay null when no camera with that facing exists; setDisplayOrientation and updateRotation
     * read the one that matches the current facing.
     */
    private Camera.CameraInfo backInfo, frontInfo;   // 所有相机信息
    /**
     * -1 marks a missing camera, and open throws for it.
     */
    private int backCameraId = -1, frontCameraId = -1;

    /**
     * 相机方向常量
     */
    public enum Facing {
        BACK, FRONT
    }
    /**
     * open sets this before opening, so it changes even when the open then fails.
     */
    private Facing facing = Facing.BACK;      // 默认后置摄像头

    private SensorManager sensorManager;

    // sensorListener监听手机方向变化，并在手机静止后触发对焦
    private SensorEventListener sensorListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            final float x = event.values[0];
            final float y = event.values[1];
            final float z = event.values[2];
            // Orientation is updated before focus state on every sample, using the same x, y, z
            // values.
            updateOrientation(x, y, z);
            updateFocusState(x, y, z);
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
            // not implemented
        }

        // 根据X,Y方向的手机位置确定相机旋转到对应的方向
        private void updateOrientation(float x, float y, float z) {
            // Stays 0 when the phone is nearly flat, and 0 falls in none of the ranges below, so
            // the previous orientation is kept.
            int newOrientation = 0;
            // x,y方向的角度之和已经大于z方向角度
            // 物体水平放置的时候，Z方向的角度要大于x,y方向之和
            // 呈手持拍照姿势的时候，x,y方向的角度之和大于z方向的值
            if ((x * x + y * y) * 4 >= z * z) {
                // 求X和Y相对相机的角度
                float oneEightyOverPi = 180 / (float) Math.PI;
                // Upright portrait has gravity on y: x=0, y=9.8 gives atan2 -90, so newOrientation
                // = 90 - (-90) = 180, which is BOTTOM_PORTRAIT; x=9.8, y=0 gives 90, which is
                // LEFT_LANDSCAPE.
                float angle = (float) Math.atan2(-y, x) * oneEightyOverPi;
                int atan2Degree = Math.round(angle);
                // 后置相机逆时针旋转90度为portrait方向
                newOrientation = 90 - atan2Degree;
                // 角度位于0-360之间
                while (newOrientation >= fullCircle) {
                    newOrientation -= fullCircle;
                }
                while (newOrientation < 0) {
                    newOrientation += fullCircle;
                }
            }
            // 根据角度范围断定需要旋转图像到对应的方向
            if (newOrientation > 45 && newOrientation < 135) {
                orientation = DeviceOrientation.LEFT_LANDSCAPE;
            } else if (newOrientation > 135 && newOrientation < 225) {
                orientation = DeviceOrientation.BOTTOM_PORTRAIT;
            } else if (newOrientation > 225 && newOrientation < 315) {
                orientation = DeviceOrientation.RIGHT_LANDSCAPE;
            } else if ((newOrientation > 315 && newOrientation < 360) || (newOrientation > 0 && newOrientation < 45)) {
                orientation = DeviceOrientation.TOP_PORTRAIT;
            }
        }

        // 通过不停采集三个方向的手机移动值来和阈值比较最终得出对焦状态
        private void updateFocusState(float x, float y, float z) {
            long time = System.currentTimeMillis();
            // The first sample after release or construction only stores the baseline and the
            // time, so no delta is computed against stale values.
            if (focusState == FocusState.NONE) {
                lastChangeTime = time;
                focusState = FocusState.STATIC;
                lastX = x; // save current x,y,z
                lastY = y;
                lastZ = z;
                return;
            }
            // The shake amount is the Euclidean change between two consecutive samples; for
            // example a change of 0.6 on each axis gives about 1.04, which counts as movement.
            float deltaX = Math.abs(lastX - x);
            float deltaY = Math.abs(lastY - y);
            float deltaZ = Math.abs(lastZ - z);
            // 得到手机晃动的幅度
            double delta = Math.sqrt(deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ);
            // 超过阈值1视为晃动
            if (delta > 1) {
                focusState = FocusState.MOVE;
            } else {
                // The first still sample after movement restarts the timer and arms the focus, so
                // the 500 ms wait always counts from when the phone stopped.
                if (focusState == FocusState.MOVE) {
                    lastChangeTime = time;
                    waitingFocus = true;
                }
                // 500ms时间差 保证对焦稳定后才进行trigger
                if (time - lastChangeTime > 500 && waitingFocus) {
                    waitingFocus = false;
                    // focusAt checks that a camera is open and is the back camera; the listener is
                    // registered only while a camera is open.
                    autoFocusCenter();
                }
                focusState = FocusState.STATIC;
            }
            // The baseline moves with every sample, so slow drift never counts as movement.
            lastX = x; // save current x,y,z
            lastY = y;
            lastZ = z;
        }
    };

    // 定义CameraManager为单例类
    private CameraManager() {
        // Cameras are enumerated once here; later changes to the camera list are not picked up.
        findCameras();
        sensorManager = (SensorManager) AMApplication.getInstance().getSystemService(Context.SENSOR_SERVICE);
    }

    public static synchronized CameraManager getInstance() {
        if (instance == null) {
            instance = new CameraManager();
        }
        return instance;
    }

    // 确定后置相机和前置相机的id值和相机信息
    private void findCameras() {
        // If several cameras share a facing, the one with the highest index wins.
        int numberOfCameras = Camera.getNumberOfCameras();
        for (int i = 0; i < numberOfCameras; ++i) {
            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
            Camera.getCameraInfo(i, cameraInfo);
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                backInfo = cameraInfo;
                backCameraId = i;
            } else if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                frontInfo = cameraInfo;
                frontCameraId = i;
            }
        }
    }

    public boolean hasBackCamera() {
        return backCameraId != -1;
    }

    // 打开并返回后置摄像头
    public Camera openBack(Activity uiContext, SurfaceView surfaceView) throws Exception {
        // The ordinal 0 or 1 is mapped back to an id by the switch in open.
        return open(Facing.BACK.ordinal(), uiContext, surfaceView);
    }

    // 打开并返回前置摄像头
    public Camera openFront(Activity uiContext, SurfaceView surfaceView) throws Exception {
        return open(Facing.FRONT.ordinal(), uiContext, surfaceView);
    }

    /**
     * 打开并获取后置和前置摄像头
     * @param facing 0：后置摄像头 1：前置摄像头
     */
    private Camera open(int facing, Activity uiContext, SurfaceView surfaceView) throws Exception {
        // Releasing first means that switching cameras or reopening frees the old camera and
        // resets the focus state before the new one is opened.
        release();
        int cameraId = -1;
        // Any other value leaves cameraId at -1, and the call throws below.
        switch (facing) {
            case 0:
                this.facing = Facing.BACK;
                cameraId = backCameraId;
                break;
            case 1:
                this.facing = Facing.FRONT;
                cameraId = frontCameraId;
                break;
        }
        if (cameraId != -1) {
            try {
                camera = Camera.open(cameraId);
                // The order matters: the sizes must be set before startPreview,
                // adjustPreviewLayout reads the preview size chosen just before it, and the sensor
                // is registered only after the preview starts. The view must already be laid out,
                // because its width and height feed chooseSize.
                camera.setPreviewDisplay(surfaceView.getHolder());
                setPreviewSize(surfaceView.getWidth(), surfaceView.getHeight());
                adjustPreviewLayout(surfaceView);
                setDisplayOrientation(uiContext);
                setAutoFocusMode(); // 设置自动对焦模式
                camera.startPreview();
                sensorManager.registerListener(sensorListener, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
            } catch (Exception e) {
                // Every failure becomes the same RuntimeException; camera may still hold the
                // opened device, which the next release() frees.
                throw new RuntimeException("Can not open Camera!");
            }
            return camera;
        } else {
            // no camera with the requested facing
            throw new RuntimeException("Can not open Camera!");
        }
    }

    // 关闭相机资源
    public void release() {
        // With no camera open, nothing is freed, but the focus state below is still reset.
        if (camera != null) {
            try {
                // The listener is removed first, so it cannot trigger autofocus on a camera that
                // is being released.
                sensorManager.unregisterListener(sensorListener);
                camera.stopPreview();
                camera.setPreviewCallback(null);
                camera.setPreviewCallbackWithBuffer(null);
                camera.release();
                camera = null;
            } catch (Exception e) {
                // If any step throws, the error is only printed and camera keeps its reference.
                e.printStackTrace();
            }
        }
        // 重置对焦状态
        focusState = FocusState.NONE;
    }

    public Facing getFacing() {
        return facing;
    }

    /**
     * Sets the display orientation for the given activity.
     * @param uiContext The active activity.
     */
    public void setDisplayOrientation(Activity uiContext) {
        if (camera != null) {
            // ROTATION_0, and any value the switch does not list, keep 0.
            int activityDegree = 0; // 默认portrait
            int rotation = uiContext.getWindowManager().getDefaultDisplay().getRotation();
            switch (rotation) {
                case Surface.ROTATION_90:
                    activityDegree = 90;
                    break;
                case Surface.ROTATION_180:
                    activityDegree = 180;
                    break;
                case Surface.ROTATION_270:
                    activityDegree = 270;
                    break;
            }
            int result;
            if (facing == Facing.FRONT) {
                // front show = (cameraOrientation + activityDegrees) % 360;
                // front rotation = (360 - show) % 360;
                int show = (frontInfo.orientation + activityDegree) % 360;
                // The front preview is mirrored, so its rotation is negated; for example sensor
                // orientation 270 with activity 0 gives show 270 and result 90.
                result = (fullCircle - show) % fullCircle;
            } else {
                // back rotation = (cameraOrientation - activityDegrees) % 360;
                result = (backInfo.orientation + fullCircle - activityDegree) % fullCircle;
            }
            camera.setDisplayOrientation(result);
        }
    }

    /**
     * Sets the rotation value for picture rotation.
     * @param newOrientation Current phone orientation for rotation calculation.
     */
    private void updateRotation(int newOrientation) {
        if (camera != null) {
            try {
                // Rounds to the nearest multiple of 90, for example 100 becomes 90 and 135 becomes
                // 180; the enum degrees passed by takePicture stay unchanged.
                newOrientation = (newOrientation + 45) / 90 * 90; // 四舍五入
                int rotation = 0;
                if (facing == Facing.FRONT) {
                    // front rotation = (cameraOrientation - rotation + 360) % 360
                    rotation = (frontInfo.orientation - newOrientation + fullCircle) % fullCircle;
                } else {
                    // back rotation = (rotation + cameraOrientation) % fullCircle
                    rotation = (newOrientation + backInfo.orientation) % fullCircle;
                }
                Camera.Parameters params = camera.getParameters();
                // Camera.Parameters.setRotation sets the clockwise rotation the camera applies to
                // the JPEG it returns for the next capture.
                params.setRotation(rotation);
                camera.setParameters(params);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void setPreviewSize(int widthWithoutCrop, int heightWithoutCrop) {
        if (camera != null) {
            try {
                Camera.Parameters params = camera.getParameters();
                // Preview and picture sizes are chosen separately from the same view size; a null
                // choice keeps the camera's current size.
                Camera.Size size = chooseSize(params.getSupportedPreviewSizes(), widthWithoutCrop, heightWithoutCrop);
                if (size != null) {
                    params.setPreviewSize(size.width, size.height);
                }
                size = chooseSize(params.getSupportedPictureSizes(), widthWithoutCrop, heightWithoutCrop);
                if (size != null) {
                    params.setPictureSize(size.width, size.height);
                }
                camera.setParameters(params);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void adjustPreviewLayout(SurfaceView surfaceView) {
        if (camera != null) {
            try {
                Camera.Size size = camera.getParameters().getPreviewSize();
                ViewGroup.LayoutParams params = surfaceView.getLayoutParams();
                params.width = surfaceView.getWidth();
                // Camera sizes are landscape, so the height is the view width times the preview's
                // long side over its short side; a 1080 wide view with a 1920x1080 preview gets a
                // height of 1920.
                params.height = surfaceView.getWidth() * size.width / size.height;
                surfaceView.setLayoutParams(params);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private Camera.Size chooseSize(List<Camera.Size> supported, int width, int height) {
        // sort larger size to smaller size
        Collections.sort(supported, new Comparator() {
            @Override
            public int compare(Object lhs, Object rhs) {
                return compareSizes((Camera.Size) lhs, (Camera.Size) rhs);
            }

            public int compareSizes(Camera.Size size1, Camera.Size size2) {
                return size1.width > size2.width ? -1 : (size1.width == size2.width ? 0 : 1);
            }
        });
        // supported sizes are compared with the view's width and height swapped
        int maxWidth = height;
        int maxHeight = width;
        double ratio = height / (double) width;
        Camera.Size chosen = null;
        double bestRatio = 0.0d;
        for (Camera.Size size : supported) {
            // An exact match returns at once; for example a 1080x1920 view returns a supported
            // 1920x1080.
            if (size.width == maxWidth && size.height == maxHeight) {
                return size;
            }
            double nextRatio = size.width / (double) size.height;
            // Otherwise the size closest to the view ratio wins, and the strict comparison keeps
            // the wider of two equal ratios. The result is null when the list is empty or no ratio
            // is closer than the starting value of 0.
            if (Math.abs(ratio - bestRatio) > Math.abs(ratio - nextRatio)) {
                chosen = size;
                bestRatio = nextRatio;
            }
        }
        return chosen;
    }

    private void setAutoFocusMode() {
        try {
            Camera.Parameters param = camera.getParameters();
            // In FOCUS_MODE_AUTO the lens moves only when autoFocus is called, which is why
            // focusAt and the sensor listener trigger it.
            param.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            camera.setParameters(param);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false for the front camera, for no open camera, below API 14, or when focus areas
     * are unsupported. Otherwise it sets the focus and metering areas and reports whether the
     * autoFocus call was accepted; the focus result itself arrives later through callback.
     */
    public boolean focusAt(int x, int y, int width, int height, Camera.AutoFocusCallback callback) {
        boolean success = false;
        // front-camera not considered
        if (camera != null && facing != Facing.FRONT && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            try {
                Camera.Parameters params = camera.getParameters();
                if (params.getMaxNumFocusAreas() <= 0) {
                    // This early return leaves pendingFocusCallback unchanged.
                    return success;
                }
                List<Camera.Area> focusList = new ArrayList<>();
                List<Camera.Area> meteringList = new ArrayList<>();
                Rect focusRect = toFocusRect(x, y, 1.0f, width, height);
                // The metering area is 1.5 times the focus area, 450 against 300 units, centred on
                // the same point; 1000 is the highest weight Camera.Area allows.
                Rect meteringRect = toFocusRect(x, y, 1.5f, width, height);
                focusList.add(new Camera.Area(focusRect, 1000));
                meteringList.add(new Camera.Area(meteringRect, 1000));
                params.setMeteringAreas(meteringList);
                params.setFocusAreas(focusList);
                camera.setParameters(params);
            } catch (Exception e) {
                e.printStackTrace();
            }
            pendingFocusCallback = callback;
            success = autoFocus(autoFocusCallback);
        }
        return success;
    }

    private final Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
        @Override
        public void onAutoFocus(boolean success, Camera camera) {
            if (pendingFocusCallback != null) {
                pendingFocusCallback.onAutoFocus(success, camera);
                pendingFocusCallback = null;
            }
        }
    };

    private boolean autoFocusCenter() {
        // The point (1,1) of a 2x2 area maps to the rectangle (-150,-150,150,150) at the centre.
        // Passing pendingFocusCallback keeps a caller's callback that is still waiting.
        return focusAt(1, 1, 2, 2, pendingFocusCallback);
    }

    /**
     * 把焦点识别区域从屏幕坐标转换为相机坐标（-1000..1000，x与y互换）
     * @param areaSize 焦点识别区域大小的系数
     */
    private Rect toFocusRect(float focusX, float focusY, float areaSize, int width, int height) {
        // Camera area coordinates run from -1000 to 1000 on each axis, so the 300 or 450 unit
        // square covers about 7.5 or 11 percent of each side.
        int size = Float.valueOf((300 * areaSize)).intValue();
        // The screen y sets the horizontal camera edge and x the vertical one, because the sensor
        // is landscape. For example a touch at (540, 960) on a 1080x1920 view gives left and top
        // of -150.
        int left = clamp((int) (focusY / height * 2000 - 1000) - size / 2, -1000, 1000);
        // Clamping after the offset can shrink the square at an edge; focusY equal to height gives
        // left 850 and right 1000.
        int right = clamp(left + size, -1000, 1000);
        int top = clamp((int) ((focusX / width) * 2000 - 1000) - size / 2, -1000, 1000);
        int bottom = clamp(top + size, -1000, 1000);
        return new Rect(left, top, right, bottom);
    }

    private int clamp(int value, int min, int max) {
        value = value <= max ? value : max;
        value = value >= min ? value : min;
        return value;
    }

    private boolean autoFocus(Camera.AutoFocusCallback callback) {
        boolean success = false;
        try {
            // camera is not checked here, so callers must make sure it is open; true only means
            // the request was accepted.
            camera.autoFocus(callback);
            success = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return success;
    }

    public void startPreview() {
        try {
            // Does nothing when no camera is open; errors are printed, not thrown.
            if (camera != null) {
                camera.startPreview();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void stopPreview() {
        try {
            if (camera != null) {
                camera.stopPreview();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 拍照时，要根据手机方向确定输出到Jpeg文件中的成像方向
    public void takePicture(Camera.ShutterCallback shutterCallback, Camera.PictureCallback rawCallback, Camera.PictureCallback jpegCallback) {
        try {
            if (camera != null) {
                // The JPEG rotation is refreshed from the latest sensor orientation right before
                // each capture.
                updateRotation(orientation.degrees);
                camera.takePicture(shutterCallback, rawCallback, jpegCallback);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
