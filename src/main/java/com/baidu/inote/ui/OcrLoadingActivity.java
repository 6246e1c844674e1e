/*
 * Shows a full-screen waiting screen while one image file, whose path comes in the
 * "ocr_image_path" intent extra, goes through OCR. onCreate sets up the window and binds the
 * views. If the file is missing, it closes at once; otherwise it loads a downscaled copy into the
 * animated image view and registers for events. An OcrResultHolder event that carries ocrInfo
 * closes the screen. The back key and the cancel button both ask the application's OCR service to
 * cancel the upload for the same path. The event registration made in onCreate is undone in
 * onDestroy.
 */
package com.baidu.inote.ui;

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
import com.baidu.inote.glide.ImageLoader;
import com.baidu.inote.mob.util.ScreenUtils;
import com.baidu.inote.model.OcrResultHolder;
import com.baidu.inote.ocr.OcrLoadingImage;

import java.io.File;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class OcrLoadingActivity extends AppCompatActivity {

    @BindView(R.id.ocrImage)
    OcrLoadingImage orcImage;

    private NoteApplication app;
    private Unbinder unbinder;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        // The application is kept because the back-key and cancel handlers reach the OCR service
        // through it.
        app = (NoteApplication)getApplicationContext();

        // requestWindowFeature must run before setContentView, so the title removal and fullscreen
        // flags are applied first, even before super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // On Lollipop and later the layout extends under the status bar and the system paints the
        // bar background; on KitKat only a translucent status bar is available.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
         }else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.ocr_loading);

        // Binding must follow setContentView so that the ocrImage view and the cancelOcr button
        // already exist.
        unbinder = ButterKnife.bind(this);

        String ocrImagePath = getIntent().getStringExtra("ocr_image_path");

        File file = new File(ocrImagePath);
        // A missing file ends the activity before any image load or event registration happens.
        if(!file.exists()){
            finish();
            return;
        }

        loadScaledImage(ocrImagePath);

        // Registration happens only after the image load has been started, so a screen that closed
        // early never receives OCR results.
        EventPoster.register(this);
    }

    /**
     * Reads only the image's dimensions, fits them against the free panel area and asks the image
     * loader for a resized copy, e.g. a 1000x1600 panel and a 3000x2000 image give 600x400.
     */
    private void loadScaledImage(String ocrImagePath){

        BitmapFactory.Options options = new BitmapFactory.Options();
        // inJustDecodeBounds makes decodeFile fill outWidth and outHeight without allocating pixel
        // memory.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(ocrImagePath, options);

        // The width loses the border padding on both sides; the height loses the bottom operation
        // panel and one padding.
        int panelWidth = ScreenUtils.getRealWidth(this) - 2 * getResources().getDimensionPixelOffset(R.dimen.ocr_loading_border_padding);
        int panelHeight = ScreenUtils.getRealHeight(this) - getResources().getDimensionPixelOffset(R.dimen.ocr_loading_op_panel_height) - getResources().getDimensionPixelOffset(R.dimen.ocr_loading_border_padding);

        // Images larger than the panel are shown at 60% of the limiting side, keeping their aspect ratio
        int widthScale = 0;
        int heightScale = 0;
        if(options.outWidth > panelWidth || options.outHeight > panelHeight){
            float widthHeight = (float)options.outWidth/(float)options.outHeight;
            float screenWidthHeight = (float)panelWidth/(float)panelHeight;
            // An image relatively wider than the panel is limited by width, otherwise by height;
            // e.g. a 1000x3000 image in a 1000x1600 panel has ratio 0.33 < 0.625, giving height
            // 960, scale 0.32 and width 320.
            if(widthHeight - screenWidthHeight > 0){
                widthScale = (int) (panelWidth * 0.6f);
                float scale = panelWidth * 0.6f / options.outWidth;
                heightScale = (int)(options.outHeight * scale);
            }else{
                heightScale = (int)(panelHeight * 0.6f);
                float scale = panelHeight * 0.6f / options.outHeight;
                widthScale = (int)(options.outWidth * scale);
            }
        }

        // Both sizes stay 0 when the image already fits inside the panel.
        ImageLoader.getInstance().loadResized(this, ocrImagePath, widthScale, heightScale, orcImage);
    }

    @Override
    protected void onResume(){
        super.onResume();

        // The loading animation's bitmap is set up again on every resume, not only on first
        // creation.
        orcImage.initLoadingBitmap();
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();

        // Unregistering here stops OCR result events from reaching a destroyed activity.
        EventPoster.unregister(this);

        if(unbinder != null){
            unbinder.unbind();
        }
    }

    /**
     * Delivered on the main thread so finish() runs on the UI thread; any result with non-null
     * ocrInfo closes this screen, without matching the image path.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleOcrResultEvent(OcrResultHolder holder){
        if(holder.ocrInfo != null) {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean retValue;
        switch (keyCode) {
            // The upload is cancelled first, and then the default back handling closes the
            // activity.
            case KeyEvent.KEYCODE_BACK:
                String ocrImagePath = getIntent().getStringExtra("ocr_image_path");
                app.getOcrService().cancelUpload(ocrImagePath);
                retValue = super.onKeyDown(keyCode, event);
                break;
            default:
                retValue = super.onKeyDown(keyCode, event);
                break;
        }

        return retValue;
    }

    @OnClick({R.id.cancelOcr})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            // Unlike the back key, the button calls finish() itself after cancelling the upload.
            case R.id.cancelOcr:
                String ocrImagePath = getIntent().getStringExtra("ocr_image_path");
                app.getOcrService().cancelUpload(ocrImagePath);
                finish();
                break;
            default:
                break;
        }
    }
}
