/*
 * Configures the app's Glide pipeline. applyOptions sets a 50 MB disk cache under the app's
 * imageCache directory, ARGB_8888 decoding and a dedicated view tag id. registerComponents sends
 * String models to CookieGlideUrlLoader. That loader uses the string unchanged as the URL and adds
 * a Cookie header, built from the account's bduss, only for hosts accepted by isNoteHost.
 */
package com.baidu.inote.glide;

import android.content.Context;
import android.net.Uri;

import com.baidu.inote.R;
import com.baidu.inote.account.AccountManager;
import com.baidu.inote.editor.NoteUtil;
import com.baidu.inote.mob.AMApplication;
import com.baidu.inote.mob.util.FileUtils;
import com.baidu.inote.mob.util.StringUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.cache.DiskLruCacheFactory;
import com.bumptech.glide.load.model.GenericLoaderFactory;
import com.bumptech.glide.load.model.Headers;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.stream.BaseGlideUrlLoader;
import com.bumptech.glide.load.model.stream.StreamModelLoader;
import com.bumptech.glide.module.GlideModule;
import com.bumptech.glide.request.target.ViewTarget;

import java.io.InputStream;
import java.util.Locale;

public class GlideConfiguration implements GlideModule {

    /**
     * 50 * 1024 * 1024 = 52428800 bytes.
     */
    private static final int OFF_LINE_CACHE_LIMIT = 50 * 1024 * 1024;//50M文件缓存

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        // ViewTarget then stores its request under this id instead of the view's plain tag, which
        // leaves setTag free for app code.
        ViewTarget.setTagId(R.id.glide_tag_id);
        String offlineCacheDir = FileUtils.getAppDirectory(AMApplication.getInstance(), "imageCache");
        builder.setDiskCache(new DiskLruCacheFactory(offlineCacheDir, OFF_LINE_CACHE_LIMIT));
        builder.setDecodeFormat(DecodeFormat.PREFER_ARGB_8888);
    }

    @Override
    public void registerComponents(Context context, Glide registry) {
        // Registered for String to InputStream, so loading a plain string model uses
        // CookieGlideUrlLoader.
        registry.register(String.class, InputStream.class, new CookieGlideUrlLoader.CookieLoaderFactory());
    }

    private static class CookieGlideUrlLoader extends BaseGlideUrlLoader<String> {
        private Context context;

        public CookieGlideUrlLoader(Context context) {
            super(context);
            this.context = context;
        }

        /**
         * Stateless: each build returns a new loader for the given context, and teardown has
         * nothing to release.
         */
        public static class CookieLoaderFactory implements ModelLoaderFactory<String, InputStream> {
            @Override
            public ModelLoader<String, InputStream> build(Context context, GenericLoaderFactory multiFactory) {
                return createLoader(context, multiFactory);
            }

            public StreamModelLoader<String> createLoader(Context context, GenericLoaderFactory multiFactory) {
                return new CookieGlideUrlLoader(context);
            }

            @Override
            public void teardown() {
            }
        }

        /**
         * The model is already the full URL, and the requested size is not added to it.
         */
        @Override
        protected String getUrl(String model, int width, int height) {
            return model;
        }

        @Override
        protected Headers getHeaders(String model, int width, int height) {
            // The account value is read on every request. Only note hosts receive the Cookie
            // header; all other URLs get the base class's default headers.
            String bduss = AccountManager.getInstance(context).getBduss();
            if (!StringUtils.isEmpty(model) && isNoteHost(model)) {
                return new LazyHeaders.Builder().addHeader("Cookie", NoteUtil.buildCookie(bduss)).build();
            }
            return super.getHeaders(model, width, height);
        }

        /**
         * Compares the host case-insensitively against notes.example, any of its subdomains, or
         * exactly the host of NoteUtil.getPcsUrl(""). For example, img.notes.example matches, but
         * xnotes.example does not, because the suffix check includes the leading dot. A URL with
         * no host returns false.
         */
        private static boolean isNoteHost(String url) {
            String host = Uri.parse(url).getHost();
            if (host == null) {
                return false;
            }
            // Locale.US keeps locale-specific case rules, such as the Turkish dotless i, from
            // changing the comparison.
            host = host.toLowerCase(Locale.US);
            // Note images are net disk thumbnails (NoteUtil.buildThumbnailUrl), so the net disk
            // host counts too.
            return host.equals("notes.example") || host.endsWith(".notes.example")
                    || host.equals(Uri.parse(NoteUtil.getPcsUrl("")).getHost());
        }
    }
}
