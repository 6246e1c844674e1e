/*
 * Glide transformation that keeps the middle of a bitmap along its longer side. The kept part is
 * half that side, capped at the screen size read at construction, and spans the full shorter side.
 */
package com.baidu.inote.glide;

import android.content.Context;
import android.graphics.Bitmap;

import com.baidu.inote.mob.util.ScreenUtils;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

public class SquareCropTransformation extends BitmapTransformation {

    private int maxWidth;
    private int maxHeight;
    private int targetSize;

    /**
     * Screen width and height are captured once here; the crop uses them only as upper limits.
     */
    public SquareCropTransformation(Context context, int targetSize) {
        super(context);
        maxWidth = ScreenUtils.getScreenWidth(context);
        maxHeight = ScreenUtils.getScreenHeight(context);
        this.targetSize = targetSize;
    }

    private Bitmap cropSquare(Bitmap source) {
        if (source == null) {
            return null;
        }

        Bitmap result = null;
        final int side = Math.min(source.getWidth(), source.getHeight());
        // Example on a 1080-wide screen: 2000x1000 gives squareWidth 1000, x = 500 and a 1000x1000
        // result. 4000x1000 gives 2000, capped to 1080, so x = 1460 and the result is 1080x1000.
        // Equal sides take the else branch, so 1000x1000 becomes 1000x500.
        if (source.getWidth() > source.getHeight()) {
            int squareWidth = (int) (source.getWidth() * 0.5);
            if (squareWidth > maxWidth) {
                squareWidth = maxWidth;
            }
            result = Bitmap.createBitmap(source,
                    (int) ((source.getWidth() - squareWidth) * 1.0f / 2.0f), 0, squareWidth, side);
        } else {
            int squareHeight = (int) (source.getHeight() * 0.5);
            if (squareHeight > maxHeight) {
                squareHeight = maxHeight;
            }
            result = Bitmap.createBitmap(source, 0,
                    (int) ((source.getHeight() - squareHeight) * 1.0f / 2.0f), side, squareHeight);
        }
        return result;
    }


    @Override
    public String getId() {
        return "CenterCrop.com.bumptech.glide.load.resource.bitmap";
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        return cropSquare(toTransform);

    }

}
