/*
 * Full-screen crop editor for one image of a note. It reads the path, index, rotation and note
 * info from the intent, decodes the bitmap on an IO thread and shows it in the crop view at the
 * given angle. Confirming crops and saves on an IO thread behind a progress dialog that cannot be
 * dismissed. It then posts an image task with the note id, the new item, the index and the
 * rotation, and closes. Cancel only records a statistic and closes. onDestroy unsubscribes the
 * load before releasing the crop view.
 */
package com.baidu.inote.ui;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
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
import com.baidu.inote.mob.analytics.StatApiManager;
import com.baidu.inote.service.bean.ImageItem;
import com.baidu.inote.service.bean.NoteListItemInfo;
import com.baidu.inote.ui.camera.photoview.PhotoCropImageView;

import rx.Subscriber;
import rx.Subscription;

import org.opencv.android.OpenCVLoader;

public class PhotoCropActivity extends AppCompatActivity {

    @BindView(R.id.photoCropImage)
    PhotoCropImageView cropImage;
    /**
     * Created on confirm and cancelled by both the success and the error callback of the crop.
     */
    ProgressDialog progressDialog;

    private NoteListItemInfo noteInfo;
    /**
     * The index and rotation come from the intent and are passed back unchanged in the posted
     * image task.
     */
    private int imageIndex;
    private int imageRotation;
    private Unbinder unbinder;
    private NoteApplication app;
    private Subscription loadSubscription;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        // The window features are requested before super.onCreate and setContentView, as
        // requestWindowFeature requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        super.onCreate(savedInstanceState);

        app = (NoteApplication)getApplicationContext();

        setContentView(R.layout.photo_crop);

        unbinder = ButterKnife.bind(this);

        String imagePath = getIntent().getStringExtra("photo_crop_image_path");
        // The index and rotation default to 0 when the extras are absent.
        imageIndex = getIntent().getIntExtra("photo_crop_image_index", 0);
        imageRotation = getIntent().getIntExtra("photo_crop_image_rotation", 0);

        // noteInfo.id is read later when the cropped result is posted.
        noteInfo = (NoteListItemInfo) getIntent().getSerializableExtra("note_info");

        // initDebug loads the OpenCV native libraries bundled with the app, synchronously, before
        // the crop view can use them.
        OpenCVLoader.initDebug();
        // The subscription is kept so onDestroy can stop a decode that is still running.
        loadSubscription = rx.Observable.just(imagePath)
                .map(new rx.functions.Func1<String, Bitmap>() {
                    @Override
                    public Bitmap call(String s) {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // ARGB_8888 keeps full colour at 4 bytes per pixel.
                        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                        // The view receives the source path and the sample size from the same
                        // options used for the decode that follows.
                        cropImage.setSource(s, options.inSampleSize);
                        return BitmapFactory.decodeFile(s, options);
                    }
                })
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Bitmap>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable throwable) {

                    }

                    @Override
                    public void onNext(Bitmap bitmap) {
                        // Runs on the main thread through observeOn, where the crop view may be
                        // touched.
                        cropImage.setDefAngle(imageRotation);
                        cropImage.setImageBitmap(bitmap);
                    }
                });
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();

        // Unsubscribing stops a pending decode from delivering a bitmap to a view that is about to
        // be released.
        if(loadSubscription != null){
            loadSubscription.unsubscribe();
        }

        // Released only after the load is stopped, so no late callback reaches the released view.
        cropImage.release();

        if(unbinder != null){
            unbinder.unbind();
        }
    }

    @OnClick({R.id.cancelPhotoCrop, R.id.surePhotoCrop})
    public void onViewClicked(View view) {
        switch (view.getId()){
            case R.id.cancelPhotoCrop:
                StatApiManager.sendEvent(this, 150110);
                finish();
                break;
            case R.id.surePhotoCrop:
                StatApiManager.sendEvent(this, 150109);
                // Indeterminate and not cancelable (the true and false arguments), so the user
                // cannot leave while the crop runs.
                progressDialog = ProgressDialog.show(this, null, getString(R.string.ocr_croping), true, false);
                // The empty string only triggers the chain; its value is ignored.
                rx.Observable.just("")
                        .map(new rx.functions.Func1<String, ImageItem>() {
                            @Override
                            public ImageItem call(String s) {
                                // cropAndSave runs on an IO thread, and its ImageItem describes
                                // the saved crop.
                                return cropImage.cropAndSave();
                            }
                        })
                        .subscribeOn(rx.schedulers.Schedulers.io())
                        .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<ImageItem>() {
                            @Override
                            public void onCompleted() {
                            }

                            @Override
                            public void onError(Throwable throwable) {
                                // On failure only the dialog closes; the screen stays open so the
                                // user can confirm again or cancel.
                                progressDialog.cancel();
                            }

                            @Override
                            public void onNext(ImageItem imageItem) {
                                progressDialog.cancel();
                                // Posted on the main thread before finishing, so listeners such as
                                // the preview screen can replace the item at imageIndex.
                                EventPoster.postImageTask(noteInfo.id, imageItem, imageIndex, imageRotation);
                                finish();
                            }
                        });
                break;
            default:
                break;
        }
    }
}
