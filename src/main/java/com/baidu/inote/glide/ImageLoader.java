package com.baidu.inote.glide;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.baidu.inote.NoteApplication;
import com.baidu.inote.R;
import com.baidu.inote.mob.util.ImageUtils;
import com.baidu.inote.mob.util.StringUtils;
import com.baidu.inote.ui.camera.GalleryManager;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.ImageViewTarget;
import com.bumptech.glide.signature.MediaStoreSignature;

import java.io.File;

/**
 * 图片加载工具
 *
 */

public class ImageLoader {

    private static ImageLoader instance;

    /**
     * Lazily creates one shared instance; the class keeps no per-call state, so every caller gets
     * the same behavior.
     */
    public static ImageLoader getInstance() {
        if (instance == null) {
            synchronized (ImageLoader.class) {
                if (instance == null) {
                    instance = new ImageLoader();
                }
            }
        }
        return instance;
    }

    private File toFile(String path) {
        if (path.startsWith("file://")) {
            return new File(path.replace("file://", ""));
        } else {
            return new File(path);
        }
    }

    /**
     * An empty path does nothing. The path is used as a plain file path, and if either size is 0
     * Glide keeps its default target size instead of an override.
     */
    public void loadResized(Context context, String path, int width, int height, ImageView view) {
        if (StringUtils.isEmpty(path)) {
            return;
        }
        if (width != 0 && height != 0) {
            Glide.with(context).load(new File(path)).override(width, height).into(view);
        } else {
            Glide.with(context).load(new File(path)).into(view);
        }
    }

    public void loadFavoriteImage(Context context, String path, ImageView view) {
        Glide.with(context).load(path).placeholder(R.drawable.favorite_item_default_icon)
                .error(R.drawable.favorite_item_default_icon).into(new ScaledImageTarget(view));
    }

    /**
     * Portraits skip the disk cache, so each load that misses memory goes back to the source.
     */
    public void loadUserPortrait(Context context, String path, ImageView view) {
        Glide.with(context).load(path).diskCacheStrategy(DiskCacheStrategy.NONE).error(R.drawable.user_portrait_default).into(view);
    }

    public void loadImage(Context context, String path, ImageView view) {
        if (path != null) {
            if (path.startsWith("file://")) {
                Glide.with(context).load(toFile(path)).diskCacheStrategy(DiskCacheStrategy.NONE)
                        .error(R.drawable.image_fail_big).into(view);
            } else {
                Glide.with(context).load(path).placeholder(R.drawable.default_big)
                        .error(R.drawable.image_fail_big).into(new ScaledImageTarget(view));
            }
        }
    }

    /**
     * The bounds-only decode reads the size without allocating pixels. The square side is a third
     * of the configured width, capped at the image's own width, with 250 as the fallback. For
     * example, config width 1080 and a 4000-px image give 360, and a 200-px image gives 200. An
     * unreadable file reports outWidth -1 and so gets 250.
     */
    public void loadCameraImage(Context context, GalleryManager.GalleryImage item, ImageView imageView) {
        if (item.src != null) {
            int maxWidth = 250;
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(item.src, opts);
            maxWidth = ((NoteApplication) context.getApplicationContext()).getConfig().getWidth() / 3;
            if (maxWidth <= 0) {
                maxWidth = 250;
            }
            maxWidth = opts.outWidth > maxWidth ? maxWidth : opts.outWidth;
            if (maxWidth <= 0) {
                maxWidth = 250;
            }

            // Mime type, modified time and EXIF rotation form the cache signature, so an edited or
            // re-rotated file gets a new cache entry.
            int degree = ImageUtils.getExifRotation(item.src);
            Glide.with(context).load(new File(item.src))
                    .signature(new MediaStoreSignature(item.mimeType, item.dateModified, degree))
                    .dontAnimate().override(maxWidth, maxWidth).diskCacheStrategy(DiskCacheStrategy.ALL)
                    .error(R.drawable.image_fail_big).into(imageView);
        }
    }

    /**
     * Same source and signature as loadCameraImage, but without the size override or dontAnimate.
     */
    public void loadCameraThumbnail(Context context, GalleryManager.GalleryImage item, ImageView imageView) {
        if (item.src != null) {
            int degree = ImageUtils.getExifRotation(item.src);
            Glide.with(context).load(new File(item.src))
                    .signature(new MediaStoreSignature(item.mimeType, item.dateModified, degree))
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .error(R.drawable.image_fail_big).into(imageView);
        }
    }

    public void loadCroppedImage(Context context, String source, float degree,
            boolean force, int cropWidth, int cropHeight, ImageView imageView) {
        if (source != null) {

            BitmapTransformation clipTransFormation = null;
            if (force) {
                clipTransFormation = new SquareCropTransformation(context, cropWidth);
            } else {
                clipTransFormation = new FixedSizeCrop(context, degree, cropWidth, cropHeight);
            }

            if (source.startsWith("file://")) {
                Glide.with(context).load(toFile(source)).dontAnimate()
                        .transform(new BitmapTransformation[] { clipTransFormation,
                                new RotateTransformation(context, degree) })
                        .diskCacheStrategy(DiskCacheStrategy.RESULT).placeholder(R.drawable.default_big)
                        .error(R.drawable.default_big).into(new ScaledImageTarget(imageView));
            } else {
                Glide.with(context).load(source).dontAnimate()
                        .transform(new BitmapTransformation[] { clipTransFormation,
                                new RotateTransformation(context, degree) })
                        .placeholder(R.drawable.default_big)
                        .error(R.drawable.default_big).into(new ScaledImageTarget(imageView));
            }
        }
    }

    /**
     * Loaded images are shown CENTER_CROP and failures CENTER_INSIDE, so the error drawable is not
     * cropped.
     */
    private class ScaledImageTarget extends ImageViewTarget<GlideDrawable> {
        public ScaledImageTarget(ImageView view) {
            super(view);
        }

        /**
         * The base call would normally apply the resource through setResource; that method is left
         * empty here, and the drawable is set directly after the scale type.
         */
        @Override
        public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
            super.onResourceReady(resource, glideAnimation);
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
            view.setImageDrawable(resource);
        }

        @Override
        protected void setResource(GlideDrawable resource) {
        }

        @Override
        public void onLoadFailed(Exception e, Drawable errorDrawable) {
            // The scale type is set before the base class puts up the error drawable, so that
            // drawable is laid out with it.
            view.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            super.onLoadFailed(e, errorDrawable);
        }
    }
}
