/*
 * Frame layout that stacks the camera preview, a focus marker and a grid overlay, and runs the
 * capture flow. A down touch asks CameraView to focus at that point and shows the marker if the
 * request was accepted. takePicture stores the listener and triggers the camera. The JPEG callback
 * stops the preview and writes and post-processes the file on an I/O thread. Then, on the main
 * thread, it adds the path to pictures and notifies the listener. canFocus stays off from
 * takePicture until the activity calls setCanFocus(true).
 */
package com.baidu.inote.ui.camera;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.baidu.inote.NoteApplication;
import com.baidu.inote.R;
import com.baidu.inote.event.CameraManager;
import com.baidu.inote.mob.AMApplication;
import com.baidu.inote.mob.util.FileUtils;
import com.baidu.inote.mob.util.ImageUtils;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func1;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CameraContainer extends FrameLayout {

    @BindView(R.id.camera_container_camera)
    protected CameraView cameraView;

    @BindView(R.id.camera_container_image)
    protected FocusImageView focusImageView;

    @BindView(R.id.camera_container_grid_line)
    protected View gridLineView;

    /**
     * Directory for saved pictures, read from FileUtils once at construction.
     */
    String saveDirectory;
    /**
     * False while a capture is running, so that touches do not refocus the camera.
     */
    private boolean canFocus = true;
    /**
     * Replaced on every takePicture call and read when saving finishes.
     */
    CameraActivity.PictureCaptureListener listener;

    /**
     * Paths of the successful saves, in capture order; the activity returns all of them.
     */
    List<String> pictures = new ArrayList<>();

    private NoteApplication app;

    public CameraContainer(Context context) {
        this(context, null);

    }

    public CameraContainer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CameraContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater.from(context).inflate(R.layout.camera_container, this);
        // Binding fills cameraView, focusImageView and gridLineView. The grid preference is read
        // after it so that gridLineView is not null.
        ButterKnife.bind(this);

        app = (NoteApplication) AMApplication.getInstance();

        saveDirectory = FileUtils.getImageDir(AMApplication.getInstance());

        boolean gridShowEnabled = app.getAppPreferences().isCameraGridView();
        if (gridShowEnabled) {
            gridLineView.setVisibility(View.VISIBLE);
        } else {
            gridLineView.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                if (canFocus) {
                    // The marker appears only when focusAt reports that the focus request was
                    // made.
                    if (cameraView.focusAt((int) event.getX(), (int) event.getY(), autoFocusCallback)) {
                        focusImageView.showAt((int) event.getX(), (int) event.getY());
                    }
                }
                break;
            default:
                break;
        }
        // Returning true for every event keeps this view receiving the rest of each gesture.
        return true;
    }

    private Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {

        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            // The preview stays stopped until the activity calls releaseCamera, which starts it
            // again.
            CameraManager.getInstance().stopPreview();

            try {
                // save on a worker thread, deliver the path on the main thread
                Observable.just(data).map(new Func1<byte[], String>() {
                    @Override
                    public String call(byte[] bytes) {
                        return savePicture(bytes);
                    }
                }).subscribeOn(rx.schedulers.Schedulers.io())
                        .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<String>() {
                            @Override
                            public void onCompleted() {
                            }

                            @Override
                            public void onError(Throwable e) {
                                // A save error reaches the listener as a null path, and nothing is
                                // added to pictures.
                                if (listener != null) {
                                    listener.onPictureCaptured(null);
                                }
                            }

                            @Override
                            public void onNext(String path) {
                                pictures.add(path);
                                if (listener != null) {
                                    listener.onPictureCaptured(path);
                                }
                            }
                        });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        final String savePicture(byte[] data) {
            // The file name is the current time in milliseconds plus ".jpg".
            String fileName = String.valueOf(System.currentTimeMillis()) + ".jpg";
            File dir = new File(saveDirectory);
            if (!dir.exists()) {
                // mkdir creates only the last directory level, not any missing parents.
                dir.mkdir();
            }

            String result = null;
            File file = new File(dir, fileName);
            FileOutputStream out = null;

            try {
                out = new FileOutputStream(file);
                out.write(data);
            } catch (Exception e) {
                // If the open or the write fails, the method returns null without compressing.
                return null;
            } finally {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            result = file.getAbsolutePath();
            // Compresses and rotates the file in place; source and destination are the same path.
            ImageUtils.compressAndRotate(result, result);

            return result;
        }
    };

    private final Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
        @Override
        public void onAutoFocus(boolean success, Camera camera) {
            // The camera calls this when focusing ends, whether it succeeded or not.
            focusImageView.setFocusComplete();
        }
    };


    public void releaseCamera() {
        cameraView.releaseCamera();
    }


    public boolean takePicture(CameraActivity.PictureCaptureListener listener) {
        boolean result = false;
        // Hides the focus marker and blocks tap-to-focus for the length of the capture.
        focusImageView.setVisibility(View.GONE);
        canFocus = false;
        try {
            this.listener = listener;
            cameraView.takePicture(null, null, pictureCallback);
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
            // On failure tap-to-focus is turned back on and false is returned; the listener stays
            // set.
            canFocus = true;
        }

        return result;
    }

    public void setCanFocus(boolean canFocus) {
        this.canFocus = canFocus;
    }

    public void openCamera() {
        cameraView.openBackCamera();
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<String> getPictures() {
        return pictures;
    }

    /**
     * 显示格子
     */
    public void showGridLine() {
        gridLineView.setVisibility(View.VISIBLE);
        // The choice is saved, so the next camera screen starts with the same grid state.
        app.getAppPreferences().setCameraGridView(true);
    }

    /**
     * 隐藏格子
     */
    public void hideGridLine() {
        gridLineView.setVisibility(View.GONE);
        app.getAppPreferences().setCameraGridView(false);
    }
}
