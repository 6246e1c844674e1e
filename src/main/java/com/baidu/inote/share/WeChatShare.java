/*
 * Builds WeChat share requests: each public method wraps the content in a web page or image object
 * and passes it to sendMessage with either the chat scene or the moments scene. sendMessage adds
 * the optional title, description and thumbnail, stamps a transaction id and sends the request
 * through the IWXAPI that the constructor creates and registers.
 */
package com.baidu.inote.share;

import android.content.Context;
import android.graphics.Bitmap;

import com.baidu.inote.mob.util.ImageUtils;
import com.baidu.inote.mob.util.StringUtils;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信分享相关类
 */
public final class WeChatShare {

    private IWXAPI api;

    public WeChatShare(Context context) {
        api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID");
        // Registration happens once per instance, before any request can be sent.
        api.registerApp("YOUR_WECHAT_APP_ID");
    }

    public boolean isInstalled() {
        return api.isWXAppInstalled();
    }

    /**
     * 分享图片, Bitmap
     */
    public void shareImage(String filePath, Bitmap bitmap) {
        WXImageObject imageObject = new WXImageObject();
        imageObject.setImagePath(filePath);
        sendMessage("", "", imageObject, bitmap, SendMessageToWX.Req.WXSceneSession);
    }

    /**
     * 分享文字和图片
     */
    public void shareWebpage(String title, String des, Bitmap icon, String url) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        sendMessage(title, des, webpage, icon, SendMessageToWX.Req.WXSceneSession);
    }

    public void shareLocalImage(String imgPath) {
        WXImageObject imageObject = new WXImageObject();
        imageObject.setImagePath(imgPath);
        // Sends to the moments scene with no thumbnail, unlike shareImage, which sends to a chat
        // with the given bitmap.
        sendMessage("", "", imageObject, null, SendMessageToWX.Req.WXSceneTimeline);
    }

    /**
     * 分享文字和图片到朋友圈
     */
    public void shareWebpageToMoments(String title, String des, Bitmap icon, String url) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        sendMessage(title, des, webpage, icon, SendMessageToWX.Req.WXSceneTimeline);
    }

    private void sendMessage(String title, String des, WXMediaMessage.IMediaObject mediaObject, Bitmap icon, int type) {
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = mediaObject;
        // Empty strings, such as the ones the image shares pass, leave the title and description
        // unset.
        if (!StringUtils.isEmpty(title)) {
            msg.title = title;
        }
        if (!StringUtils.isEmpty(des)) {
            msg.description = des;
        }

        if (icon != null) {
            Bitmap bmp = null;
            // The thumbnail is first run through ImageUtils.compressBitmapToSize with the argument
            // 32 before it is attached.
            bmp = ImageUtils.compressBitmapToSize(icon, 32);
            msg.setThumbImage(bmp);
        }

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // Image requests get ids such as "img12345" built from the current milliseconds, while web
        // page requests fall to the last branch and get only the millisecond count.
        if (mediaObject instanceof WXImageObject) {
            req.transaction = buildTransaction("img");
        } else if (mediaObject instanceof WXTextObject) {
            req.transaction = buildTransaction("text");
        } else {
            req.transaction = buildTransaction(null);
        }

        req.message = msg;
        req.scene = type;
        api.sendReq(req);
    }

    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

}
