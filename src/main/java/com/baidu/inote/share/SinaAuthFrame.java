/*
 * Runs a Weibo authorization or share inside a short-lived page. onCreate installs the SDK,
 * creates the SSO and share handlers and loads any saved token, then reads sina_auth_type: 0
 * authorizes, 1 shares the text and image from the intent, and anything else closes the page. A
 * share without a valid token first starts authorization, and onSuccess resumes the share once the
 * new token is saved. Authorization results come back through onActivityResult to the SSO handler
 * and share results through onNewIntent to the share handler, and each final callback shows a
 * toast and finishes.
 */
package com.baidu.inote.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.baidu.inote.account.R;
import com.baidu.inote.mob.AMApplication;
import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AccessTokenKeeper;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.sina.weibo.sdk.share.WbShareHandler;
import com.sina.weibo.sdk.utils.LogUtil;

/**
 * 新浪微博授权中转页面，包括授权、分享
 */
public class SinaAuthFrame extends Activity implements WbAuthListener, WbShareCallback {

    private AMApplication app;
    private WbShareHandler shareHandler;
    private SsoHandler ssoHandler;
    /**
     * Set from the saved token in initSdk and replaced in onSuccess; ensureAuthorized checks it
     * before every share.
     */
    private Oauth2AccessToken accessToken;  //授权token

    /**
     * Read once in onCreate and checked again in onSuccess to decide whether to share after
     * authorizing.
     */
    private int authType;   // 授权之后做的操作方式
    private String shareText;  //分享的文字
    private byte[] shareImageBytes;    //分享的图片
    private String shareImagePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        app = AMApplication.getInstance();
        // Must run before the type is read, because authorize and shareWeibo use the handlers it
        // creates.
        initSdk();

        authType = getIntent().getIntExtra("sina_auth_type", -1);
        if (authType == 0) {
            authorize();
        } else if (authType == 1) {
            shareText = getIntent().getStringExtra("sina_share_text");
            shareImagePath = getIntent().getStringExtra("sina_share_image_path");
            // Both image sources are read here; buildImageObject prefers the bytes and falls back
            // to the path.
            shareImageBytes = getIntent().getByteArrayExtra("sina_share_image_bitmap");
            shareWeibo();
        } else {
            finish();
        }
    }

    private void initSdk() {
        // 若调试时，可打开日志
        LogUtil.enableLog();

        // 创建新浪微博API对象
        WbSdk.install(app,
                new AuthInfo(app, "YOUR_WEIBO_APP_KEY", "https://api.weibo.com/oauth2/default.html",
                        "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write")
        );

        // 快速授权加入
        ssoHandler = new SsoHandler(this);

        // 分享到微博
        shareHandler = new WbShareHandler(this);
        shareHandler.registerApp();

        // 读取缓存, 是否已授权
        Oauth2AccessToken accessToken = AccessTokenKeeper.readAccessToken(this);
        // With no saved token, accessToken stays null, so the first share goes through authorize.
        if (accessToken != null) {
            this.accessToken = accessToken;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (ssoHandler != null) {
            // The SSO login returns here, and the result is handed to the handler that was given
            // this activity as its WbAuthListener in authorize.
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (shareHandler != null) {
            // The share result arrives as a new intent and is passed to the share handler with
            // this activity as the WbShareCallback.
            shareHandler.doResultIntent(intent, this);
        }
    }

    /**
     * 授权
     */
    public void authorize() {
        ssoHandler.authorize(this);
    }

    /**
     * 鉴权
     * 在调用分享之前，若app仍然保持登录，应调用这个接口校验一下access_token是否仍有效
     */
    private boolean ensureAuthorized() {
        // A null or expired token starts authorization and stops the share; when authType is 1,
        // onSuccess calls shareWeibo again after saving the new token.
        if (accessToken == null || !accessToken.isSessionValid()) {
            // 授权后分享
            authorize();
            return false;
        }
        return true;
    }

    /**
     * 分享
     */
    private void shareWeibo() {
        if (!ensureAuthorized()) {
            return;
        }

        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        weiboMessage.textObject = buildTextObject();
        weiboMessage.imageObject = buildImageObject();

        shareHandler.shareMessage(weiboMessage, false);
    }

    /**
     * 设置文本
     */
    private TextObject buildTextObject() {
        TextObject textObject = new TextObject();
        textObject.text = shareText;
        return textObject;
    }

    /**
     * 设置图片
     */
    private ImageObject buildImageObject() {
        ImageObject imageObject = new ImageObject();
        // Bytes from shareToSinaWithBitmap take priority, a path is used only when no bytes came
        // and it is non-empty, and with neither the image object stays empty.
        if (shareImageBytes != null) {
            imageObject.imageData = shareImageBytes;
        } else if (shareImagePath != null && !shareImagePath.equals("")) {
            // 分享本地图片，传入本地图片路径
            imageObject.imagePath = shareImagePath;
        }
        return imageObject;
    }

    /********************************* Oauth *****************************************/
    @Override
    public void onSuccess(Oauth2AccessToken token) {
        // The token is kept even when it is invalid, so the next ensureAuthorized sees it and asks
        // for authorization again.
        accessToken = token;
        if (accessToken.isSessionValid()) {
            // 保存 Token
            AccessTokenKeeper.writeAccessToken(this, token);
            Toast.makeText(app, app.getResources().getString(R.string.weibo_toast_auth_success),
                    Toast.LENGTH_SHORT).show();

            // The share callbacks finish the page once the share ends, so returning here keeps the
            // page open for them.
            if (authType == 1) {
                shareWeibo();
                return;
            }
        } else {
            String code = app.getResources().getString(R.string.weibo_toast_auth_failed);
            Toast.makeText(app, code, Toast.LENGTH_LONG).show();
        }
        // Every outcome other than a started share ends the page, valid token or not.
        finish();
    }

    @Override
    public void cancel() {
        Toast.makeText(app,
                app.getResources().getString(R.string.weibo_toast_auth_canceled),
                Toast.LENGTH_LONG).show();
        finish();
    }

    @Override
    public void onFailure(WbConnectErrorMessage wbConnectErrorMessage) {
        String message = wbConnectErrorMessage.getErrorMessage();
        String code = wbConnectErrorMessage.getErrorCode();

        String toastCode = app.getResources().getString(R.string.weibo_toast_auth_failed);
        // Details are added only when a message exists; for example, message "expired" with code
        // "42" gives the failed text, then "expired", then "code: 42", each on its own line.
        if (!TextUtils.isEmpty(message)) {
            toastCode += ("\n" + message + "\n" + "code: " + code);
        }

        Toast.makeText(app, toastCode, Toast.LENGTH_LONG).show();
        finish();
    }

    /********************************* Share *****************************************/
    @Override
    public void onWbShareSuccess() {
        Toast.makeText(this, R.string.share_success, Toast.LENGTH_SHORT).show();
        finish();
    }

    @Override
    public void onWbShareCancel() {
        Toast.makeText(this, R.string.share_canceled, Toast.LENGTH_SHORT).show();
        finish();
    }

    @Override
    public void onWbShareFail() {
        Toast.makeText(app, R.string.share_failed, Toast.LENGTH_LONG).show();
        finish();
    }

}
