// Stand-in for the image cache of the Baidu cloud SDK common module (com.baidu.cloudsdk.common,
// not served by any registry): decoded bitmaps kept in memory up to a size in bytes, and the
// callback that receives a loaded bitmap.
package com.baidu.cloudsdk.common.a;

import android.graphics.Bitmap;
import android.util.LruCache;

public class a_2 {

    /**
     * Receives the loaded bitmap on the main thread, or null when it could not be loaded.
     */
    public interface b_2 {
        void a(Bitmap bitmap);
    }

    private LruCache<String, Bitmap> cache;

    a_2(int maxBytes) {
        cache = newCache(maxBytes);
    }

    synchronized void setMaxBytes(int maxBytes) {
        cache = newCache(maxBytes);
    }

    synchronized Bitmap get(String key) {
        return cache.get(key);
    }

    synchronized void put(String key, Bitmap bitmap) {
        cache.put(key, bitmap);
    }

    private static LruCache<String, Bitmap> newCache(int maxBytes) {
        return new LruCache<String, Bitmap>(Math.max(1, maxBytes)) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount();
            }
        };
    }
}
