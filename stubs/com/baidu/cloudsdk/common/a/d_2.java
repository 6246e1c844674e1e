// Stand-in for the image loader of the Baidu cloud SDK common module (com.baidu.cloudsdk.common,
// not served by any registry): decodes the bitmap behind a Uri off the main thread, keeps it in
// a memory cache and hands it to the callback on the main thread.
package com.baidu.cloudsdk.common.a;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;

public class d_2 {

    /** Longest side a loaded bitmap is scaled down to. */
    private static final int MAX_SIDE = 2048;
    private static final int DEFAULT_CACHE_BYTES = 4 * 1024 * 1024;

    private static d_2 instance;

    private final a_2 cache = new a_2(DEFAULT_CACHE_BYTES);
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private d_2() {
    }

    /**
     * The shared loader, created on first use.
     */
    public static synchronized d_2 a() {
        if (instance == null) {
            instance = new d_2();
        }
        return instance;
    }

    /**
     * Creates the shared loader if it does not exist yet.
     */
    public static void b() {
        a();
    }

    /**
     * Sets the memory cache size in bytes; cached bitmaps are dropped.
     */
    public void a(int maxBytes) {
        cache.setMaxBytes(maxBytes);
    }

    /**
     * Loads the bitmap behind uri and calls callback.a with it, or with null when it cannot be
     * read or decoded.
     */
    public void a(Context context, final Uri uri, final a_2.b_2 callback) {
        final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        final String key = String.valueOf(uri);
        Bitmap cached = uri == null ? null : cache.get(key);
        if (cached != null && !cached.isRecycled()) {
            deliver(callback, cached);
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = uri == null ? null : decode(appContext, uri);
                if (bitmap != null) {
                    cache.put(key, bitmap);
                }
                deliver(callback, bitmap);
            }
        }, "cloudsdk-image-loader").start();
    }

    private void deliver(final a_2.b_2 callback, final Bitmap bitmap) {
        if (callback == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.a(bitmap);
            }
        });
    }

    private static Bitmap decode(Context context, Uri uri) {
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            InputStream in = context.getContentResolver().openInputStream(uri);
            try {
                BitmapFactory.decodeStream(in, null, bounds);
            } finally {
                if (in != null) {
                    in.close();
                }
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            while (Math.max(bounds.outWidth, bounds.outHeight) / options.inSampleSize > MAX_SIDE) {
                options.inSampleSize *= 2;
            }
            in = context.getContentResolver().openInputStream(uri);
            try {
                return BitmapFactory.decodeStream(in, null, options);
            } finally {
                if (in != null) {
                    in.close();
                }
            }
        } catch (Exception e) {
            return null;
        } catch (OutOfMemoryError e) {
            return null;
        }
    }
}
