/*
 * Shows the image from the launching intent's data Uri in a square crop view and returns the crop
 * to the caller as JPEG bytes. onCreate runs the d_2 calls before initViews, which passes a
 * callback that either fills the crop view or finishes the screen when its bitmap is null. The
 * save button reads the crop on the UI thread. An AsyncTask then scales and compresses it in the
 * background and sends the bytes back under extraImage with RESULT_OK. The cancel button returns
 * RESULT_CANCELED.
 */
package com.baidu.inote.account;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.baidu.cloudsdk.common.a.d_2;
import com.edmodo.cropper.CropImageView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class ImageCropActivity extends Activity {
    /**
     * Key under which deliverResult puts the JPEG byte array in the result bundle.
     */
    public static String extraImage = "extra_image";
    private CropImageView cropImageView;
    /**
     * Read from the "extra_business_from" extra, with a default of 0. Values 1 and 2 keep the
     * cropped size; any other value scales the crop to 160x160.
     */
    private int businessFrom;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        d_2.b();
        d_2.a().a(1024 * 1024);
        initViews();
    }

    private void initViews() {
        setContentView(R.layout.layout_sapi_image_crop);

        businessFrom = getIntent().getIntExtra("extra_business_from", 0);


        cropImageView = (CropImageView) findViewById(R.id.sapi_image_crop_view);
        Button saveButton = (Button) findViewById(R.id.image_corp_save);
        Button cancelButton = (Button) findViewById(R.id.image_corp_cancel);

        d_2.a().a(this, getIntent().getData(), new com.baidu.cloudsdk.common.a.a_2.b_2() {
            @Override
            public void a(Bitmap bitmap) {
                // A null bitmap ends the screen without calling setResult, so the caller gets the
                // activity's default canceled result.
                if (bitmap == null) {
                    finish();
                } else {
                    ExifInterface exifInterface = null;
                    // EXIF data is optional here: if the path cannot be read, exifInterface stays
                    // null and the bitmap is still shown.
                    try {
                        String data = getIntent().getData().getPath();
                        exifInterface = new ExifInterface(data);
                    } catch (IOException io) {
                        io.printStackTrace();
                    }
                    cropImageView.setImageBitmap(bitmap, exifInterface);
                    // Fixing the ratio at 1:1 keeps the crop frame square, so the saved image is
                    // square too.
                    cropImageView.setFixedAspectRatio(true);
                    cropImageView.setAspectRatio(1, 1);
                }
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveCroppedImage();
            }
        });
    }

    private void saveCroppedImage() {
        Bitmap cropBitmap = cropImageView.getCroppedImage();//得到裁剪后的头像
        // When the crop view gives no usable bitmap, nothing happens and the screen stays open.
        if (cropBitmap == null || cropBitmap.isRecycled()) return;

        new AsyncTask<Bitmap, Void, byte[]>() {
            @Override
            protected byte[] doInBackground(Bitmap... params) {
                return compressBitmap(params);
            }

            @Override
            protected void onPostExecute(byte[] bytes) {
                deliverResult(bytes);
            }

            protected byte[] compressBitmap(Bitmap... params) {
                if (params[0] == null || params[0].isRecycled()) return null;

                byte[] result;
                int scaledWidth;
                int scaledHeight;
                if (businessFrom == 1 || businessFrom == 2) {
                    scaledWidth = params[0].getWidth();
                    scaledHeight = params[0].getHeight();
                } else {
                    scaledWidth = 160;
                    scaledHeight = 160;
                }


                Bitmap scaledBitmap = Bitmap.createScaledBitmap(params[0], scaledWidth, scaledHeight, true);
                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                int quality = 100;
                scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                // Halves the quality while the JPEG is larger than 512 KB: 100, 50, 25, 12, 6, 3,
                // 1, 0. After the pass at 0 the loop stops, even if the output is still larger.
                while (outputStream.toByteArray().length > 512 * 1024 && quality > 0) {
                    quality /= 2;
                    outputStream.reset();
                    scaledBitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);
                }
                // createScaledBitmap can return the source itself when the size is unchanged. This
                // check keeps that object from being recycled here and again on the next line.
                if (scaledBitmap != params[0]) {
                    scaledBitmap.recycle();
                }
                // The crop bitmap is recycled once it is compressed and is not used again by this
                // task.
                params[0].recycle();
                result = outputStream.toByteArray();
                return result;
            }

            protected void deliverResult(byte[] result) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                // result is null when compressBitmap returned early, and it is still sent with
                // RESULT_OK.
                bundle.putByteArray(extraImage, result);  //将图像数据传递给调用方
                intent.putExtras(bundle);
                setResult(Activity.RESULT_OK, intent);
                finish();   //关闭当前界面
            }
        }.execute(cropBitmap);
    }
}
