/*
 * Extends PhotoView so that each new drawable is scaled to suit the rotation stored in its
 * ImageItem. setImageDrawable records the drawable's intrinsic size and then calls
 * setPhotoViewRatation with photoItem.imageRotation. For sideways rotations the scale and all zoom
 * levels are multiplied by a factor taken from the screen size; otherwise they reset to 1.
 */
package com.baidu.inote.ui.camera;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.baidu.inote.mob.util.ScreenUtils;
import com.baidu.inote.service.bean.ImageItem;
import com.baidu.inote.ui.camera.photoview.PhotoView;

public class AutoRotatePhotoView extends PhotoView {

    /**
     * Source of the rotation. It must be set, by the constructor or setPhotoItem, before a
     * non-null drawable arrives, because setImageDrawable reads it.
     */
    ImageItem photoItem;
    private int imageWidth;
    private int imageHeight;

    public AutoRotatePhotoView(Context context) {
        super(context);
    }

    public AutoRotatePhotoView(Context context, ImageItem imageItem) {
        super(context);
        this.photoItem = imageItem;
    }

    public AutoRotatePhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPhotoItem(ImageItem imageItem) {
        this.photoItem = imageItem;
    }

    /**
     * 改变图片展示的比例
     */
    public void setPhotoViewRatation(int rotation) {
        float scale;
        // Any rotation that is not a multiple of 360 and not exactly 180, such as 90 or 270, is
        // handled as sideways.
        if (rotation % 360 != 0 && rotation != 180) {
            if (imageHeight > imageWidth) {
                if (imageHeight != 0) {
                    // Example: a 1000x2000 image with a screen width of 1080 gives a scale of
                    // 1080/2000 = 0.54, so the long side of the image fits the screen width once
                    // it is turned.
                    scale = ScreenUtils.getScreenWidth(getContext()) * 1.0f / imageHeight;
                } else {
                    scale = 1.0f;
                }
            } else {
                if (imageWidth != 0) {
                    scale = ScreenUtils.getScreenHeight(getContext()) * 1.0f / imageWidth;
                } else {
                    scale = 1.0f;
                }
            }
            // The min, mid and max zoom are all multiplied by the same factor, which keeps their 1
            // : 1.75 : 5 ratio.
            setScaleLevels(1.0f * scale, 1.75f * scale, 5.0f * scale);
            setRotationTo(rotation);
            setScale(scale);
        } else {
            setScaleLevels(1.0f, 1.75f, 5.0f);
            setRotationTo(rotation);
            setScale(1.0f);
        }
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        if (drawable != null) {
            // A size of 0 leads to the fallback scale of 1 in setPhotoViewRatation.
            imageWidth = drawable.getIntrinsicWidth();
            imageHeight = drawable.getIntrinsicHeight();
            setPhotoViewRatation(photoItem.imageRotation);
        }
    }
}
