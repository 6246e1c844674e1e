/*
 * Glide transformation that rotates a bitmap with TransformationUtils.rotateImage, truncating the
 * angle to whole degrees. The angle is part of the cache id, so each rotation is cached
 * separately.
 */
package com.baidu.inote.glide;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

public class RotateTransformation extends BitmapTransformation {
    private float degrees = 0;

    public RotateTransformation(Context context, float degrees) {
        super(context);
        this.degrees = degrees;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        return TransformationUtils.rotateImage(toTransform, (int) degrees);
    }

    @Override
    public String getId() {
        return "rotate" + degrees;
    }
}
