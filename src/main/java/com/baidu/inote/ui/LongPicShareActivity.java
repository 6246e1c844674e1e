/*
 * Renders note content into an HTML template inside a WebView, then captures the whole page as one
 * tall bitmap to save to storage or to share. The content and qr_image extras fill placeholders in
 * share/share.html. Both buttons go through captureWebView, which draws the WebView onto a bitmap
 * and hands it to compressAndSave; that method writes the file on an io thread and reports back on
 * the main thread through a ShareCallback. Saving writes a PNG and asks the media scanner to index
 * it, while sharing writes a JPEG, decodes a small thumbnail from it and opens the share dialog
 * when the file is under 10 MiB.
 */
package com.baidu.inote.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.baidu.inote.R;
import com.baidu.inote.mob.AMApplication;
import com.baidu.inote.mob.util.FileUtils;
import com.baidu.inote.mob.util.StringUtils;
import com.baidu.inote.share.ShareHelper;
import com.baidu.inote.ui.base.ToolbarActivity;
import com.baidu.inote.editor.AssetHtmlLoader;

import rx.Subscriber;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 长图分享Activity
 */
public class LongPicShareActivity extends ToolbarActivity {
    private String content;
    private String qrImage;
    @BindView(R.id.web_view)
    WebView webView;
    @BindView(R.id.save_pic)
    TextView savePic;
    @BindView(R.id.share_pic)
    TextView sharePic;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before any WebView is created, so that draw() renders the whole document rather
        // than only the visible part, which the capture needs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            WebView.enableSlowWholeDocumentDraw();
        }
        setContentView(R.layout.long_pic_html_view);
        // Returning true consumes every touch, so the page cannot be scrolled or clicked.
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        content = getIntent().getStringExtra("content");
        qrImage = getIntent().getStringExtra("qr_image");
        loadShareHtml();
    }

    @Override
    protected String getToolbarTitle() {
        return "";
    }

    @Override
    protected int getToolbarLayoutId() {
        return R.layout.share_toolbar_view;
    }

    private void loadShareHtml() {
        String html = AssetHtmlLoader.loadHtmlFromAssets(this, "share/share.html");
        if (html != null) {
            // Both extras are substituted as raw text into the HTML.
            html = html.replace("%%SHARE_CONTENT%%", content).replace("%%SHARE_QRIMAGE%%", qrImage);
        }

        // On releases before API 17, these named JavaScript interfaces are removed from the
        // WebView before loading.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            webView.removeJavascriptInterface("accessibility");
            webView.removeJavascriptInterface("accessibilityTraversal");
            webView.removeJavascriptInterface("searchBoxJavaBridge_");
        }
        //以assets下的share目录为基础路径加载
        webView.loadDataWithBaseURL("file:///android_asset/share/", html, "text/html", "utf-8", "");
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // 延迟一秒重绘WebView
            webView.getHandler().postDelayed(new Runnable() {
                public void run() {
                    // webView is set to null in onDestroy, which may run before the delay ends.
                    if (webView != null) {
                        webView.invalidate();
                    }
                }
            }, 1000);
        }
    }


    /**
     * 保存图片到指定路径
     *
     * @param  view
     */
    @OnClick(R.id.save_pic)
    public void savePic(View view) {
        ProgressDialog dialog = ProgressDialog.show(this, null, getString(R.string.share_saving), true, false);
        // The file name carries the current time in milliseconds, so each save creates a new file.
        String path = FileUtils.getRootDirectory(app, "InoteSavePic") + "/save_" + System.currentTimeMillis() + ".png";
        captureWebView(path, true, new ShareCallback() {
            @Override
            public void onShareReady(String path, Bitmap bitmap) {
                //发广播重新获取图片
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + path)));
                // Runs on the main thread because of compressAndSave's observeOn; for saves the
                // bitmap argument is null.
                Toast.makeText(LongPicShareActivity.this, getString(R.string.share_save_toast, "InoteSavePic"), Toast.LENGTH_SHORT).show();
                dialog.dismiss();
            }


            @Override
            public void onShareError(String errorMessage) {
                Toast.makeText(app, errorMessage, Toast.LENGTH_SHORT).show();
                dialog.dismiss();
            }
        });


    }


    private class ImageResult {
        /**
         * Carries the written path and, for shares only, the decoded thumbnail; bitmap stays null
         * for saves.
         */
        String path;
        Bitmap bitmap;
    }

    /**
     * Both methods are called on the main thread from compressAndSave, except that onShareError is
     * also called directly by captureWebView when memory runs out.
     */
    public interface ShareCallback {
        void onShareReady(String path, Bitmap bitmap);
        void onShareError(String message);

    }

    /**
     * Compression and the optional thumbnail decode run on an io scheduler, and the callbacks are
     * delivered on the main thread. The input bitmap is recycled in the finally block in every
     * case, so callers must not use it afterwards.
     */
    private void compressAndSave(final Bitmap bitmap, final String path, final boolean isSave, final ShareCallback callback){
        rx.Observable.just(bitmap)
                .map(new rx.functions.Func1<Bitmap, ImageResult>() {
                    @Override
                    public ImageResult call(Bitmap bitmap) {
                        ImageResult result = new ImageResult();
                        try {
                            FileOutputStream fos = new FileOutputStream(path);
                            // A saved picture goes to a .png file, a shared one stays JPEG.
                            bitmap.compress(isSave ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, fos);
                            // For shares, the full bitmap's size is copied into options, then
                            // inSampleSize is computed for a 100 x 200 target. Example: a 1080 x
                            // 5000 capture is taller than it is wide, 5000 / 200 gives 25, so the
                            // thumbnail decodes at roughly 43 x 200.
                            if(!isSave){
                                //按目标尺寸从文件重新解码缩略图
                                BitmapFactory.Options options = new BitmapFactory.Options();
                                options.outHeight = bitmap.getHeight();
                                options.outWidth = bitmap.getWidth();
                                bitmap.recycle();

                                options.inSampleSize = calculateInSampleSize(options, 100, 200);
                                options.inJustDecodeBounds = false;
                                result.bitmap = BitmapFactory.decodeFile(path, options);
                            }
                            fos.close();
                        } catch (Exception e) {
                            Log.e("", e.getMessage());
                            // A null result is turned into the save or share error message in
                            // onNext.
                            return null;
                        } finally{
                            bitmap.recycle();
                        }
                        result.path = path;
                        return result;
                    }
                })
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ImageResult>() {

                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        if(callback != null){
                            // Errors that are not caught inside map end here, with the same
                            // message a null result gets.
                            String errorMessage = isSave ? app.getString(R.string.share_save_error) : app.getString(R.string.share_error) ;
                            callback.onShareError(errorMessage);
                        }
                    }

                    @Override
                    public void onNext(ImageResult result) {
                        if(result != null){
                            if(callback != null){
                                callback.onShareReady(result.path, result.bitmap);
                            }
                        }else if(callback != null){
                            String errorMessage = isSave ? app.getString(R.string.share_save_error) : app.getString(R.string.share_error) ;
                            callback.onShareError(errorMessage);
                        }
                    }
                });
    }

    /**
     * 图片的采样率
     * 原图宽或高超过目标值时，按较长边与目标值的整数比计算inSampleSize，否则为1
     * @param config 已填入原图outWidth/outHeight的{@link android.graphics.BitmapFactory.Options}
     * @param minWidth 目标宽度，单位为像素
     * @param minHeight 目标高度，单位为像素 @return 图片样本大小 型为int类型*/
    public int calculateInSampleSize(BitmapFactory.Options config, int minWidth,
                                     int minHeight) {
        final int originalWidth = config.outWidth;
        final int originalHeight = config.outHeight;
        int inSampleSize = 1;
        // Sampling applies only when either side exceeds its target; if both sides are within
        // target, the result stays 1.
        if (minWidth < originalWidth || minHeight < originalHeight) {
            if (originalWidth > originalHeight) {
                // Integer division runs before Math.round, so the ratio is truncated: 4150 / 200
                // gives 20.
                inSampleSize = Math.round(originalWidth / minWidth);
            } else {
                inSampleSize = Math.round(originalHeight / minHeight);
            }
        }
        return inSampleSize;
    }
    /**
     * 分享图片
     *
     * @param view
     */
    @OnClick(R.id.share_pic)
    public void sharePic(View view) {
        final ProgressDialog dialog = ProgressDialog.show(this, null, getString(R.string.share_loading), true, false);
        // An empty path makes captureWebView choose a time-stamped file in the app's share
        // directory.
        captureWebView("", false, new ShareCallback() {
            @Override
            public void onShareReady(String path, Bitmap bitmap) {
                File file = new File(path);
                // 10485760 bytes is 10 MiB; larger files are not offered to the share dialog.
                if (file.length() < 10485760L) {
                    ShareHelper.getInstance(app).showShareDialog(LongPicShareActivity.this, path, bitmap, null);
                } else {
                    Toast.makeText(app, R.string.share_too_big, Toast.LENGTH_SHORT).show();
                }
                dialog.dismiss();
            }

            @Override
            public void onShareError(String errorMessage) {
                Toast.makeText(app, errorMessage, Toast.LENGTH_SHORT).show();
                dialog.dismiss();
            }

        });

    }

    /**
     * 保存图片
     *
     * @param path
     */
    public void captureWebView(String path, final boolean isSave, final ShareCallback callback) {
        try {
            int picWidth = webView.getWidth();
            // The height is the content height scaled by the current zoom and rounded: a scale of
            // 2.0 and a content height of 1500 give 3000.5, cast to 3000.
            int picHeight = (int) (webView.getScale() * webView.getContentHeight() + 0.5);

            // A full-page ARGB_8888 bitmap takes 4 bytes per pixel, so 1080 x 3000 is about 13 MB;
            // an OutOfMemoryError here is reported as a page that is too long.
            Bitmap bitmap = Bitmap.createBitmap(picWidth, picHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            webView.draw(canvas);

            if (StringUtils.isEmpty(path)) {
                path = FileUtils.getAppDirectory(AMApplication.getInstance(),  "share" ) + "/shareImage" + System.currentTimeMillis();
            }
            compressAndSave(bitmap, path, isSave, callback);
        } catch (OutOfMemoryError e ) {
            // Reported synchronously on the caller's thread, unlike the asynchronous results of
            // compressAndSave.
            callback.onShareError(isSave ? app.getString(R.string.share_save_too_long) : app.getString(R.string.share_too_long)) ;
        }
    }



    @Override
    protected void onDestroy() {
        try {
            if (webView != null) {
                // The WebView is removed from its parent before destroy, then set to null so the
                // delayed invalidate skips it.
                ViewGroup parent = (ViewGroup) webView.getParent();
                if (parent != null) {
                    parent.removeView(webView);
                }
                webView.removeAllViews();
                webView.destroy();
                webView = null;

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();

    }
}
