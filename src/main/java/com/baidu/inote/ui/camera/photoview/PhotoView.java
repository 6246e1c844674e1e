package com.baidu.inote.ui.camera.photoview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Description:可缩放、旋转的图片控件
 * ImageView with pinch zoom, drag, fling and double tap zoom; the image matrix is driven by a
 * ZoomController, so the view's own scale type stays MATRIX.
 */
public class PhotoView extends ImageView {

    private final ZoomController zoomController;
    /**
     * A scale type set while ImageView's constructor runs, before the controller exists.
     */
    private ScaleType pendingScaleType;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setScaleType(ScaleType.MATRIX);
        zoomController = new ZoomController(this);

        if (pendingScaleType != null) {
            setScaleType(pendingScaleType);
            pendingScaleType = null;
        }
    }

    /**
     * Minimum, double tap and maximum zoom, relative to the fitted image.
     */
    public void setScaleLevels(float minimumScale, float mediumScale, float maximumScale) {
        zoomController.setScaleLevels(minimumScale, mediumScale, maximumScale);
    }

    public void setRotationTo(float rotationDegree) {
        zoomController.setRotationTo(rotationDegree);
    }

    public void setScale(float scale) {
        zoomController.setScale(scale);
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        if (zoomController != null) {
            zoomController.setScaleType(scaleType);
        } else {
            pendingScaleType = scaleType;
        }
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // Null while ImageView's constructor sets android:src.
        if (zoomController != null) {
            zoomController.update(true);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        zoomController.update(false);
    }
}
