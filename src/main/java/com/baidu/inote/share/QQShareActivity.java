/*
 * Relays a share to QQ: it reads the share type, text, link and image location from the launching
 * intent, fills a parameter bundle in one of three builders and passes it to the QQ SDK object
 * with this activity as the IUiListener. The SDK's answer is handed back through onActivityResult,
 * and then reaches onComplete, onError or onCancel, each of which shows a toast and finishes the
 * page.
 */
package com.baidu.inote.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.baidu.inote.account.R;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

/**
 * QQ分享中转页面，分享结束后提示结果并关闭
 */
public class QQShareActivity extends Activity implements IUiListener {

    private Tencent tencent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        tencent = Tencent.createInstance("YOUR_QQ_APP_ID", this.getApplicationContext());
        // Type 0 is a titled link share with an image and type 1 is a picture-only share; a
        // missing extra defaults to 0.
        int type = getIntent().getIntExtra("qq_share_type", 0);
        String title = getIntent().getStringExtra("qq_share_title");
        String des = getIntent().getStringExtra("qq_share_des");
        String imgPath = getIntent().getStringExtra("qq_share_image_path");
        String imgUrl = getIntent().getStringExtra("qq_share_imageurl");
        String url = getIntent().getStringExtra("qq_share_link");

        if (type == 0) {
            // A local path wins over a remote image URL when both are present.
            if (imgPath != null) {
                shareLocalImage(title, des, imgPath, url);
            } else if (imgUrl != null) {
                shareImageUrl(title, des, imgUrl, url);
            }
        } else if (type == 1) {
            shareImage(imgPath);
        }
    }

    /**
     * The two link-share builders both set req_type 1 and differ only in whether the image goes
     * under imageUrl or imageLocalUrl, while shareImage sets req_type 5 with just the local path
     * and app name.
     */
    private void shareImageUrl(String title, String des, String images, String targetUrl) {
        final Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", title);
        params.putString("summary", des);
        params.putString("targetUrl", targetUrl);
        params.putString("imageUrl", images);
        params.putString("appName", getString(R.string.app_name));
        params.putInt("cflag", 2);
        tencent.a(this, params, this);
    }

    public void shareLocalImage(String title, String des, String images, String targetUrl) {
        final Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", title);
        params.putString("summary", des);
        params.putString("targetUrl", targetUrl);
        params.putString("imageLocalUrl", images);
        params.putString("appName", getString(R.string.app_name));
        params.putInt("cflag", 2);
        tencent.a(this, params, this);
    }

    public void shareImage(String imagePath) {
        final Bundle params = new Bundle();
        params.putInt("req_type", 5);
        params.putString("imageLocalUrl", imagePath);
        params.putString("appName", getString(R.string.app_name));
        params.putInt("cflag", 2);
        tencent.a(this, params, this);
    }

    @Override
    public void onComplete(Object o) {
        Toast.makeText(this, R.string.share_success, Toast.LENGTH_SHORT).show();
        finish();
    }

    @Override
    public void onError(UiError error) {
        Toast.makeText(this, error.b, Toast.LENGTH_LONG).show();
        finish();
    }

    @Override
    public void onCancel() {
        Toast.makeText(this, R.string.share_canceled, Toast.LENGTH_SHORT).show();
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Tencent.onActivityResultData(requestCode, resultCode, data, this);
    }

}
