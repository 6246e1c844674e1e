/*
 * Gives the app one entry point for sharing to WeChat, QQ and Sina Weibo, plus the share dialog.
 * WeChat calls go straight to a WeChatShare built once with the helper. QQ and Weibo shares are
 * packed into intent extras and started as the QQShareActivity and SinaAuthFrame pages, which do
 * the SDK work and close themselves. A QQ link share first writes the bitmap to the app's image
 * directory so that the QQ page receives a file path. The enum lists the dialog's targets and
 * carries a per-target enabled flag.
 */
package com.baidu.inote.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.baidu.inote.account.R;
import com.baidu.inote.mob.AMApplication;
import com.baidu.inote.mob.util.FileUtils;
import com.baidu.inote.mob.util.ImageUtils;
import com.baidu.inote.share.dialog.ShareDialog;
import com.tencent.open.d.h;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

/**
 * 分享相关操作类
 */
public final class ShareHelper {

    /**
     * Created lazily by getInstance; the first caller's context is kept for the life of the
     * process, and contexts passed later are ignored.
     */
    private static ShareHelper instance;

    private Context context;
    private WeChatShare weChat;

    /**
     * Double-checked locking: the outer check skips the lock once the helper exists, and the inner
     * check stops two threads that both saw null from building two helpers.
     */
    public static ShareHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (ShareHelper.class) {
                if (instance == null) {
                    instance = new ShareHelper(context);
                }
            }
        }
        return instance;
    }

    private ShareHelper(Context context) {
        this.context = context;
        // Every WeChat method delegates to this object, so WeChat registration happens once, when
        // the helper is built.
        weChat = new WeChatShare(this.context);
    }

    /******************************* 微信 *************************************/
    /**
     * 微信分享图片, Bitmap
     *
     * @param filePath 文件路径
     */
    public void shareWeChatImage(String filePath, Bitmap bitmap) {
        weChat.shareImage(filePath, bitmap);
    }

    public void shareWeChatSession(String title, String des, Bitmap icon, String url) {
        weChat.shareWebpage(title, des, icon, url);
    }

    public void shareWeChatLocalImage(String imgPath) {
        weChat.shareLocalImage(imgPath);
    }

    /**
     * 微信朋友圈分享
     */
    public void shareWeChatMoments(String title, String des, Bitmap icon, String url) {
        weChat.shareWebpageToMoments(title, des, icon, url);
    }

    /******************************* is qq/weixin installed *************************************/
    public boolean isQQInstalled() {
        return h.a(context, "com.tencent.mobileqq") != null;
    }

    public boolean isWeChatInstalled() {
        return weChat.isInstalled();
    }

    /******************************* qq *************************************/
    /**
     * 分享图文到QQ, 图片先保存到本地
     */
    public void shareToQQ(Activity activity, String title, String des, Bitmap icon, String url) {
        // The description's hash becomes the image file name, so shares with the same description
        // reuse one file name.
        String imgName = String.valueOf(des.hashCode());
        File file = saveBitmapToCache(imgName, icon);
        if (file != null) {
            Intent intent = new Intent(activity, QQShareActivity.class);
            intent.putExtra("qq_share_type", 0);
            intent.putExtra("qq_share_title", title);
            intent.putExtra("qq_share_des", des);
            // The file path is rebuilt from the returned directory plus the name; for example,
            // directory /x/img and hash 123 give /x/img/123.
            intent.putExtra("qq_share_image_path", file + File.separator + imgName);
            intent.putExtra("qq_share_link", url);
            activity.startActivity(intent);
        }
    }

    /**
     * 分享本地图片到QQ，仅支持本地图片
     */
    public void shareToQQLocalImage(Activity activity, String imgPath) {
        // A null path starts nothing.
        if (imgPath != null) {
            Intent intent = new Intent(activity, QQShareActivity.class);
            intent.putExtra("qq_share_type", 1);
            intent.putExtra("qq_share_image_path", imgPath);
            activity.startActivity(intent);
        }
    }

    /**
     * Returns the image directory, not the written file. On an IOException the error is printed
     * and null is returned.
     */
    private File saveBitmapToCache(String fileName, Bitmap bitmap) {
        File f = new File(FileUtils.getImageDir(AMApplication.getInstance()));
        try {
            ImageUtils.saveBitmapToFile(bitmap, f, fileName);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return f;
    }

    /******************************* sina *************************************/

    /**
     * 分享图片到微博
     *
     * @param title     文字
     * @param imgPath 图片的本地路径
     */
    public void shareToSina(String title, String imgPath) {
        Intent intent = new Intent(context, SinaAuthFrame.class);
        intent.putExtra("sina_auth_type", 1);
        intent.putExtra("sina_share_text", title);
        intent.putExtra("sina_share_image_path", imgPath);
        // The stored context need not be an Activity, and starting an activity from a non-Activity
        // context requires FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 分享图片到微博
     *
     * @param title 文字
     * @param img   图片源文件
     */
    public void shareToSinaWithBitmap(String title, Bitmap img) {
        Intent intent = new Intent(context, SinaAuthFrame.class);
        intent.putExtra("sina_auth_type", 1);
        intent.putExtra("sina_share_text", title);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // The bitmap is JPEG-encoded at quality 100 into bytes for the intent, and SinaAuthFrame
        // uses these bytes ahead of any image path.
        img.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        intent.putExtra("sina_share_image_bitmap", baos.toByteArray());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);

    }

    /******************************* share Dialog *************************************/

    public enum ShareTarget {
        SINA(R.drawable.sina, R.string.share_sina, true),
        QQ(R.drawable.qq, R.string.share_qq, true),
        WEIXIN(R.drawable.weixin, R.string.share_weixin, true),
        WEIXIN_FRIEND(R.drawable.weixin_friend, R.string.share_weixin_friend, true);

        private int iconRes;
        private int labelRes;
        /**
         * Enum constants are shared across the process, so setEnabled changes the flag for every
         * later user of that target.
         */
        private boolean enabled;

        ShareTarget(int iconRes, int textRes, boolean enabled) {
            this.iconRes = iconRes;
            this.labelRes = textRes;
            this.enabled = enabled;
        }

        public int getIconRes() {
            return iconRes;
        }

        public int getLabelRes() {
            return labelRes;
        }

        public boolean isEnabled() {
            return enabled;
        }

        public void setEnabled(boolean b) {
            this.enabled = b;
        }
    }

    public void showShareDialog(Activity activity, String title, Bitmap imgBitmap, ShareTarget[] targets) {
        // A null activity shows nothing.
        if (activity != null) {
            ShareDialog dialog = new ShareDialog(activity);
            dialog.setMode(1);
            dialog.setShareContent(title, imgBitmap);
            // With null or empty targets, setShareTypes is not called and the dialog keeps
            // whatever list it starts with.
            if (targets != null && targets.length > 0) {
                dialog.setShareTypes(targets);
            }
            dialog.show();
        }
    }

}
