// Stand-in for the Tencent QQ open SDK (com.tencent.tauth.Tencent, not served by any registry):
// hands a share to the QQ app (com.tencent.mobileqq) as an ACTION_SEND Intent to that package.
// The share counts as complete once QQ has taken the Intent (QQ sends no result back to a plain
// ACTION_SEND); onError is reported when QQ is not installed or refuses the Intent.
package com.tencent.tauth;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;

public class Tencent {

    private static final String QQ_PACKAGE = "com.tencent.mobileqq";
    private static final int ERROR_NOT_INSTALLED = -6;
    private static final int ERROR_START_FAILED = -4;

    private final String appId;
    private final Context context;

    private Tencent(String appId, Context context) {
        this.appId = appId;
        this.context = context;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId, context.getApplicationContext() != null ? context.getApplicationContext() : context);
    }

    /**
     * Shares to QQ. params: req_type (1 image with text and link, 5 local image only), title,
     * summary, targetUrl, imageUrl, imageLocalUrl, appName. The text is title, summary and link;
     * a local image goes along as a stream.
     */
    public void a(Activity activity, Bundle params, IUiListener listener) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setPackage(QQ_PACKAGE);

        StringBuilder text = new StringBuilder();
        append(text, params.getString("title"));
        append(text, params.getString("summary"));
        append(text, params.getString("targetUrl"));
        if (params.getString("imageLocalUrl") == null) {
            append(text, params.getString("imageUrl"));
        }
        if (text.length() > 0) {
            intent.putExtra(Intent.EXTRA_TEXT, text.toString());
        }
        String title = params.getString("title");
        if (title != null) {
            intent.putExtra(Intent.EXTRA_SUBJECT, title);
        }
        String localImage = params.getString("imageLocalUrl");
        if (localImage != null) {
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(localImage)));
            intent.setType("image/*");
        } else {
            intent.setType("text/plain");
        }
        intent.putExtra("app_id", appId);

        if (intent.resolveActivity(context.getPackageManager()) == null) {
            listener.onError(new UiError(ERROR_NOT_INSTALLED, "QQ is not installed"));
            return;
        }
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            listener.onError(new UiError(ERROR_NOT_INSTALLED, "QQ is not installed"));
            return;
        } catch (RuntimeException e) {
            listener.onError(new UiError(ERROR_START_FAILED, String.valueOf(e.getMessage())));
            return;
        }
        listener.onComplete(null);
    }

    /**
     * A share is complete once handed to QQ, so no activity result is awaited; returns false.
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }

    private static void append(StringBuilder text, String part) {
        if (part != null && part.length() > 0) {
            if (text.length() > 0) {
                text.append('\n');
            }
            text.append(part);
        }
    }
}
