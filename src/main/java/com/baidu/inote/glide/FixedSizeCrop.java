/*
 * Glide transformation that center-crops a bitmap to at most width by height. When the image will
 * afterwards be rotated by 90 or 270 degrees, it swaps the two sides so the crop fits the rotated
 * result.
 */
package com.baidu.inote.glide;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

public class FixedSizeCrop extends BitmapTransformation {
    private int width;
    private int height;
    private float rotation;

    public FixedSizeCrop(Context context, float degree, int width, int height) {
        super(context);
        this.width = width;
        this.height = height;
        this.rotation = degree;
    }

    private Bitmap cropBitmap(Bitmap source) {
        if (source == null) {
            return null;
        }
        int x = 0;
        int y = 0;
        int sWidth = 0;
        int sHeight = 0;
        // For quarter turns the target height runs along the source's x axis. Example: a 1000x800
        // source with width 300, height 600 and rotation 90 gives x = 200, y = 250 and a 600x300
        // crop.
        if (rotation == 90 || rotation == 270) {
            x = (int) ((float) (source.getWidth() - height) * 1.0f / 2.0f);
            y = (int) ((float) (source.getHeight() - width) * 1.0f / 2.0f);
            sWidth = source.getWidth() > height ? height : source.getWidth();
            sHeight = source.getHeight() > width ? width : source.getHeight();
        } else {
            x = (int) ((float) (source.getWidth() - width) * 1.0f / 2.0f);
            y = (int) ((float) (source.getHeight() - height) * 1.0f / 2.0f);
            sWidth = source.getWidth() > width ? width : source.getWidth();
            sHeight = source.getHeight() > height ? height : source.getHeight();
        }
        // A source smaller than the target gives a negative offset; because the size is already
        // capped at the source's own size, clamping the offset to 0 keeps the crop inside the
        // bitmap.
        if (x < 0) {
            x = 0;
        }
        if (y < 0) {
            y = 0;
        }
        return Bitmap.createBitmap(source, x, y, sWidth, sHeight);
    }


    /**
     * Width, height and rotation all go into the cache id, so crops with different parameters are
     * cached separately.
     */
    @Override
    public String getId() {
        return "FixedSizeCrop.com.baidu.inote.glide(" + width + "x" + height + "," + rotation + ")";
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        return cropBitmap(toTransform);
    }

}
