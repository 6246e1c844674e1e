/*
 * Shows an image for the user to crop before text recognition, then hands the crop to the OCR
 * service. onCreate reads the image path, rotation and note from the intent, decodes a downsampled
 * bitmap on an io thread and shows it on the main thread. If the path points into the assets, the
 * image is copied out first. Confirming writes the crop on an io thread, submits it and opens the
 * loading screen. Cancelling, a failed submit, a failed load or an OCR result event in the
 * finished state closes the screen, and onDestroy releases the view and deletes any copied asset.
 */
package com.baidu.inote.ui;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.baidu.inote.NoteApplication;
import com.baidu.inote.R;
import com.baidu.inote.event.EventPoster;
import com.baidu.inote.model.OcrResultHolder;
import com.baidu.inote.mob.AMApplication;
import com.baidu.inote.mob.analytics.StatApiManager;
import com.baidu.inote.mob.util.ScreenUtils;
import com.baidu.inote.mob.util.StorageUtils;
import com.baidu.inote.ocr.OcrCropImageView;
import com.baidu.inote.service.bean.NoteListItemInfo;
import com.baidu.inote.service.bean.OcrInfo;

import rx.Subscriber;
import rx.Subscription;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.opencv.android.OpenCVLoader;

/**
 * Ocr Crop Activity.
 */
public class OcrCropActivity extends AppCompatActivity {

    @BindView(R.id.ocrCropImage)
    OcrCropImageView orcImage;

    private Unbinder unbinder;

    private NoteListItemInfo noteInfo;
    private File tempImageFile;
    private NoteApplication app;
    ProgressDialog progressDialog;
    private int imageRotation;
    private Subscription loadSubscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The title feature must be requested before setContentView, so the window is configured
        // first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // On Lollipop and later, the content is laid out behind a status bar whose background the
        // window draws itself. On KitKat the status bar is made translucent instead, and earlier
        // versions keep just the fullscreen, untitled window.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        super.onCreate(savedInstanceState);
        app = (NoteApplication) getApplicationContext();
        setContentView(R.layout.ocr_crop);
        unbinder = ButterKnife.bind(this);
        String imagePath = getIntent().getStringExtra("ocr_image_path");
        imageRotation = getIntent().getIntExtra("ocr_image_rotation", 0);
        noteInfo = (NoteListItemInfo) getIntent().getSerializableExtra("note_info");
        EventPoster.register(this);
        OpenCVLoader.initDebug();
        // The subscription is kept so that onDestroy can cancel a load still running when the
        // screen closes.
        loadSubscription = rx.Observable.just(imagePath)
                .map(new rx.functions.Func1<String, Bitmap>() {
                    @Override
                    public Bitmap call(String s) {
                        // An asset path cannot be decoded as a file, so the asset is first copied
                        // into the image directory and the copy's path is used instead; a copy
                        // failure ends up in onError.
                        if (s.startsWith("file:///android_asset/")) {
                            try {
                                s = copyAssetToCache(s);
                            } catch (Exception e) {
                                throw new RuntimeException(e);
                            }
                        }
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // The first pass reads only the size, so the sample size can be chosen
                        // before any pixels are allocated.
                        options.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(s, options);
                        options.inSampleSize = calculateSampleSize(options.outWidth * options.outHeight);
                        options.inJustDecodeBounds = false;
                        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                        orcImage.setImageSource(s, options.inSampleSize);
                        Bitmap bitmap = BitmapFactory.decodeFile(s, options);
                        // A null result (unreadable or missing file) becomes an error, so onError
                        // closes the screen.
                        if (bitmap == null) {
                            throw new IllegalStateException("Unable to decode image");
                        }
                        return bitmap;
                    }
                })
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Bitmap>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(final Throwable throwable) {
                        throwable.printStackTrace();
                        finish();
                    }

                    @Override
                    public void onNext(Bitmap bitmap) {
                        orcImage.setDefAngle(imageRotation);
                        orcImage.setImageBitmap(bitmap);
                    }
                });
    }

    private String copyAssetToCache(String s) throws Exception {
        s = s.replaceFirst("file:///android_asset/", "");
        InputStream inputStream = null;
        OutputStream os = null;
        try {
            inputStream = app.getAssets().open(s);

            String imageDir = StorageUtils.getImageDir(AMApplication.getInstance());
            File imageDirFile = new File(imageDir);
            if (!imageDirFile.exists()) {
                imageDirFile.mkdir();
            }
            String name = (System.currentTimeMillis()) + ".jpg";
            File file = new File(imageDirFile, name);
            os = new FileOutputStream(file);
            byte[] b = new byte[1024 * 8];
            int n;
            while ((n = inputStream.read(b)) != -1) {
                os.write(b, 0, n);
            }
            String path = file.getPath();
            tempImageFile = file;
            return path;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (loadSubscription != null) {
            loadSubscription.unsubscribe();
        }
        orcImage.release();
        EventPoster.unregister(this);
        // Set only when the image came from the assets, so the user's own image file is never
        // deleted here.
        if (tempImageFile != null) {
            tempImageFile.delete();
        }
        if (unbinder != null) {
            unbinder.unbind();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleOcrResultEvent(OcrResultHolder event) {
        // Finishes only for a non-null result in the FINISH state; any other state keeps the crop
        // screen open.
        if (event.ocrInfo != null && event.ocrInfo.state == OcrInfo.OcrState.FINISH) {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back cancels any upload for the original image path from the intent, not the cropped
        // file's path, and then behaves as usual.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            String imagePath = getIntent().getStringExtra("ocr_image_path");
            app.getOcrService().cancelUpload(imagePath);
            return super.onKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Returns the largest power of two not above rawPixel divided by half the real screen pixel
     * count, or 1 when the image fits within that budget. Example on a 1080x1920 screen: the
     * budget is 1,036,800 pixels. A 4000x3000 image gives 12,000,000 / 1,036,800 = 11, which
     * halves to 5, 2, 1 and 0, so n is 3 and the result is 8.
     */
    private int calculateSampleSize(long rawPixel) {
        int w = ScreenUtils.getRealWidth(this);
        int h = ScreenUtils.getRealHeight(this);
        final float ratio = 0.5f;
        final int totalPixels = (int) (w * h * ratio);

        int sampleSize = 1;
        if (totalPixels < rawPixel) {
            sampleSize = (int) (rawPixel / totalPixels);
        }
        int n = 0;
        // Counts how many times the ratio can be halved before it reaches 0, so n ends as the
        // floor of its base-2 logarithm.
        while (true) {
            sampleSize /= 2;
            if (sampleSize == 0) {
                break;
            }
            n++;
        }
        return (int) Math.pow(2, n);
    }

    @OnClick({R.id.cancelOcrCrop, R.id.sureOcrCrop})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.cancelOcrCrop:
                StatApiManager.sendEvent(OcrCropActivity.this, 150107);
                finish();
                break;
            case R.id.sureOcrCrop:
                // Sends one of two statistics events, depending on whether the view reports it was
                // moved before confirming.
                if (orcImage.hasMoved()) {
                    StatApiManager.sendEvent(OcrCropActivity.this, 150105);
                } else {
                    StatApiManager.sendEvent(OcrCropActivity.this, 150106);
                }
                // A non-cancelable spinner covers the screen while the crop result is produced off
                // the main thread.
                progressDialog = ProgressDialog.show(this, null, getString(R.string.ocr_croping), true, false);
                rx.Observable.just("")
                        .map(new rx.functions.Func1<String, String>() {
                            @Override
                            public String call(String s) {
                                return orcImage.getResultPath();
                            }
                        })
                        .subscribeOn(rx.schedulers.Schedulers.io())
                        .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<String>() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(final Throwable throwable) {
                                // On failure the dialog is dismissed and the user stays on the
                                // crop screen.
                                throwable.printStackTrace();
                                progressDialog.cancel();
                            }

                            @Override
                            public void onNext(String s) {
                                progressDialog.cancel();
                                if (app.getOcrService().submitImage(s, noteInfo, -1)) {
                                    IntentNavigator.openOcrLoading(OcrCropActivity.this, s, 0);
                                } else {
                                    finish();
                                }
                            }
                        });
                break;
            default:
                break;
        }
    }
}
