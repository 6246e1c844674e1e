// Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk:core 4.x, not served by any registry):
// hands a share to the Weibo app (com.sina.weibo) as an ACTION_SEND Intent to that package. The
// share counts as done once Weibo has taken the Intent; when Weibo is not installed or refuses
// it, the activity (a WbShareCallback) is told onWbShareFail.
package com.sina.weibo.sdk.share;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.utils.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class WbShareHandler {

    private static final String TAG = "WbShareHandler";
    /** Int extra of a result Intent given to doResultIntent: 0 success, 1 cancel, 2 fail. */
    public static final String EXTRA_RESULT_CODE = "wb_share_result_code";

    private final Activity activity;
    private boolean registered;

    public WbShareHandler(Activity activity) {
        this.activity = activity;
    }

    /**
     * Needs WbSdk.install to have been called; returns whether it was.
     */
    public boolean registerApp() {
        registered = WbSdk.getAuthInfo() != null;
        return registered;
    }

    public void shareMessage(WeiboMultiMessage message, boolean clientOnly) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setPackage(WbSdk.WEIBO_PACKAGE);
        if (message.textObject != null && message.textObject.text != null) {
            intent.putExtra(Intent.EXTRA_TEXT, message.textObject.text);
        }
        Uri image = null;
        try {
            image = imageUri(message);
        } catch (IOException e) {
            log("could not write the share image", e);
        }
        if (image != null) {
            intent.putExtra(Intent.EXTRA_STREAM, image);
            intent.setType("image/*");
        } else {
            intent.setType("text/plain");
        }

        if (!registered || intent.resolveActivity(activity.getPackageManager()) == null) {
            report(2);
            return;
        }
        try {
            activity.startActivity(intent);
        } catch (RuntimeException e) {
            log("Weibo refused the share", e);
            report(2);
            return;
        }
        report(0);
    }

    /**
     * Reads a share result Intent (EXTRA_RESULT_CODE) and tells the callback; an Intent without
     * it is ignored.
     */
    public void doResultIntent(Intent intent, WbShareCallback callback) {
        if (intent == null || callback == null || !intent.hasExtra(EXTRA_RESULT_CODE)) {
            return;
        }
        deliver(intent.getIntExtra(EXTRA_RESULT_CODE, 2), callback);
    }

    private void report(int code) {
        if (activity instanceof WbShareCallback) {
            deliver(code, (WbShareCallback) activity);
        }
    }

    private static void deliver(int code, WbShareCallback callback) {
        if (code == 0) {
            callback.onWbShareSuccess();
        } else if (code == 1) {
            callback.onWbShareCancel();
        } else {
            callback.onWbShareFail();
        }
    }

    /**
     * The image as a file Uri: the given path, or the bytes written to the app's cache.
     */
    private Uri imageUri(WeiboMultiMessage message) throws IOException {
        if (message.imageObject == null) {
            return null;
        }
        if (message.imageObject.imageData != null) {
            File dir = activity.getExternalCacheDir() != null ? activity.getExternalCacheDir() : activity.getCacheDir();
            File file = new File(dir, "weibo_share_image.jpg");
            FileOutputStream out = new FileOutputStream(file);
            try {
                out.write(message.imageObject.imageData);
            } finally {
                out.close();
            }
            return Uri.fromFile(file);
        }
        if (message.imageObject.imagePath != null && message.imageObject.imagePath.length() > 0) {
            return Uri.fromFile(new File(message.imageObject.imagePath));
        }
        return null;
    }

    private static void log(String message, Throwable t) {
        if (LogUtil.isLogEnabled()) {
            Log.w(TAG, message, t);
        }
    }
}
