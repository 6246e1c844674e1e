/*
 * Tests the long-picture share path, with a WebView shadow standing in for a rendering engine.
 * RenderedPage takes its content height and optional noise drawing from static fields that
 * plainPage resets before each test, which fixes the size of the captured picture and of its file.
 * Tests open LongPicShareActivity either from the editor's share menu or directly with content and
 * qr_image extras. They then inspect the HTML loaded into its WebView, the saved PNG, toasts, and
 * the Intents started toward each share target. installApps registers fake target packages with
 * the shadow package manager, and shareTo drives the share dialog and records in a field how many
 * targets it offered.
 */
package com.baidu.inote.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import com.baidu.inote.AppTestSupport;
import com.baidu.inote.R;
import com.baidu.inote.mob.AMApplication;
import com.baidu.inote.mob.util.FileUtils;
import com.baidu.inote.ui.LongPicShareActivity;
import com.baidu.inote.ui.MainActivity;
import com.baidu.inote.ui.editor.EditorActivity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.quararex.JsCallbackReceiver;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileInputStream;
import java.util.Random;
import java.util.concurrent.TimeUnit;

/**
 * A note's share from the editor opens the long picture screen (share.html filled with the
 * note and the QR image); the picture is saved as a PNG and handed to WeChat, QQ and Weibo.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = LongPicShareTest.RenderedPage.class)
public class LongPicShareTest {

    /** Signing certificate of the WeChat app, which the WeChat SDK checks before handing over. */
    private static final String WECHAT_CERT = "308202eb30820254a00302010202044d36f7a4300d06092a864886f70d01010505003081b9310b300906035504061302383631123010060355040813094775616e67646f6e673111300f060355040713085368656e7a68656e31353033060355040a132c54656e63656e7420546563686e6f6c6f6779285368656e7a68656e2920436f6d70616e79204c696d69746564313a3038060355040b133154656e63656e74204775616e677a686f7520526573656172636820616e6420446576656c6f706d656e742043656e7465723110300e0603550403130754656e63656e74301e170d3131303131393134333933325a170d3431303131313134333933325a3081b9310b300906035504061302383631123010060355040813094775616e67646f6e673111300f060355040713085368656e7a68656e31353033060355040a132c54656e63656e7420546563686e6f6c6f6779285368656e7a68656e2920436f6d70616e79204c696d69746564313a3038060355040b133154656e63656e74204775616e677a686f7520526573656172636820616e6420446576656c6f706d656e742043656e7465723110300e0603550403130754656e63656e7430819f300d06092a864886f70d010101050003818d0030818902818100c05f34b231b083fb1323670bfbe7bdab40c0c0a6efc87ef2072a1ff0d60cc67c8edb0d0847f210bea6cbfaa241be70c86daf56be08b723c859e52428a064555d80db448cdcacc1aea2501eba06f8bad12a4fa49d85cacd7abeb68945a5cb5e061629b52e3254c373550ee4e40cb7c8ae6f7a8151ccd8df582d446f39ae0c5e930203010001300d06092a864886f70d0101050500038181009c8d9d7f2f908c42081b4c764c377109a8b2c70582422125ce545842d5f520aea69550b6bd8bfd94e987b75a3077eb04ad341f481aac266e89d3864456e69fba13df018acdc168b9a19dfd7ad9d9cc6f6ace57c746515f71234df3a053e33ba93ece5cd0fc15f3e389a3f365588a9fcb439e069d3629cd7732a13fff7b891499";

    /**
     * The device's web engine: the view takes the size its parent gives, the page is laid out at
     * the given height (scale 1), drawn as a photo
     * of random pixels when photo is set. Robolectric's WebView renders no page.
     */
    @Implements(WebView.class)
    public static class RenderedPage extends ShadowWebView {
        /**
         * Static, because the shadow instances Robolectric creates must read values set by the
         * tests. The default of 1200 is the PNG height the first test asserts.
         */
        static int contentHeight = 1200;
        static boolean photo;

        @RealObject
        WebView realView;

        @Implementation
        protected void onMeasure(int widthSpec, int heightSpec) {
            // Takes the exact size from both specs, whatever their mode, so the view fills the
            // space its parent offers.
            realView.new PrivateAccess().setMeasuredDimension(View.MeasureSpec.getSize(widthSpec),
                    View.MeasureSpec.getSize(heightSpec));
        }

        @Implementation
        protected boolean setFrame(int left, int top, int right, int bottom) {
            // Forwards to the real View.setFrame, so layout positions take effect on the view.
            return realView.new PrivateAccess().super_setFrame(left, top, right, bottom);
        }

        @Implementation
        protected int getContentHeight() {
            // With the scale fixed at 1, the captured picture's height equals this value.
            return contentHeight;
        }

        @Implementation
        protected float getScale() {
            return 1f;
        }

        @Implementation
        protected void onDraw(Canvas canvas) {
            // Random pixels barely compress as PNG, so the file size grows with the page height.
            if (photo) {
                int width = canvas.getWidth();
                // A buffer for one band 1000 rows tall at the canvas width.
                int[] pixels = new int[width * 1000];
                // The fixed seed makes the drawn bytes, and so the file size, the same on every
                // run.
                Random random = new Random(1);
                for (int top = 0; top < canvas.getHeight(); top += 1000) {
                    for (int i = 0; i < pixels.length; i++) {
                        // Opaque alpha combined with a random 24-bit colour.
                        pixels[i] = 0xff000000 | random.nextInt(0x1000000);
                    }
                    // Bands are drawn from top down, and any part of the last band past the canvas
                    // bottom is clipped. For example, a height of 26000 gives 26 bands.
                    canvas.drawBitmap(pixels, 0, width, 0, top, width, 1000, false, null);
                }
            }
        }
    }

    @BeforeClass
    public static void startServer() throws Exception {
        // Started once for the class, before any activity talks to the server.
        AppTestSupport.server();
    }

    @Before
    public void plainPage() throws Exception {
        // The statics outlive each test, so they go back to a plain 1200-row page before every
        // test.
        RenderedPage.contentHeight = 1200;
        RenderedPage.photo = false;
    }

    @Test
    public void noteSharedAsLongPictureSavedAndHandedToEachApp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Registers the three target packages; without them the dialog offers fewer targets, as
        // the last test shows.
        installApps(app);
        // Granted so the picture can be written to external storage.
        shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        AppTestSupport.waitFor(() -> main.findViewById(R.id.main_btm_text) != null);
        while (shadowOf(main).getNextStartedActivity() != null) {
            // the login guide a guest is shown first
        }
        // This bottom control starts the editor; the Intent it queues is used to build the editor
        // below.
        main.findViewById(R.id.main_btm_text).performClick();
        EditorActivity editor = Robolectric.buildActivity(EditorActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().visible().get();
        editor.findViewById(R.id.menu_share).performClick();
        WebView page = editor.findViewById(R.id.swipe_target);
        // The share page answers through this JS bridge.
        final JsCallbackReceiver receiver = (JsCallbackReceiver) shadowOf(page).getJavascriptInterface("nativeCallbackHandler");
        final String html = "<p>Trip plan</p><p>pack the tent</p>";
        // The callback runs on its own thread, as a web engine's JS thread would, and join waits
        // for it to return before polling.
        Thread js = new Thread(() -> receiver.executeCallback("callback-share-content", html));
        js.start();
        js.join();
        // Idles the main looper in slices of 100 ms until the editor has queued the share screen.
        AppTestSupport.waitFor(() -> {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            return shadowOf(editor).peekNextStartedActivity() != null;
        });
        Intent shareIntent = shadowOf(editor).getNextStartedActivity();
        assertEquals(LongPicShareActivity.class.getName(), shareIntent.getComponent().getClassName());
        assertEquals(html, shareIntent.getStringExtra("content"));
        String qrImage = shareIntent.getStringExtra("qr_image");
        // The QR image file named by qr_image must decode to the app download text.
        assertEquals(editor.getString(R.string.share_qr_code_apk), decodeQr(qrImage));

        LongPicShareActivity share = Robolectric.buildActivity(LongPicShareActivity.class, shareIntent).setup().visible().get();
        // The data of the last loadDataWithBaseURL call is the filled share template.
        String filled = shadowOf((WebView) share.findViewById(R.id.web_view)).getLastLoadDataWithBaseURL().data;
        assertTrue(filled.contains("<div class=\"content\">" + html + "</div>"));
        assertTrue(filled.contains("<img src=\"file://" + qrImage + "\">"));

        // Lets the page load settle. The toast reset then makes the wait below see only the save
        // toast.
        ShadowLooper.idleMainLooper();
        ShadowToast.reset();
        share.findViewById(R.id.save_pic).performClick();
        AppTestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(share.getString(R.string.share_save_toast, "InoteSavePic"), ShadowToast.getTextOfLatestToast());
        // The newest broadcast announces the saved file, and its data URI carries the file path.
        Intent scan = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        File saved = new File(scan.getData().getPath());
        assertEquals("InoteSavePic", saved.getParentFile().getName());
        BitmapFactory.Options png = bounds(saved);
        assertEquals("image/png", png.outMimeType);
        // The picture height is the content height times scale 1: 1200 * 1 = 1200.
        assertEquals(1200, png.outHeight);

        Intent weChat = shareTo(share, R.string.share_weixin, app);
        assertEquals("com.tencent.mm", weChat.getComponent().getPackageName());
        assertPicture(weChat.getStringExtra("_wximageobject_imagePath"));
        assertPicture(shareTo(share, R.string.share_weixin_friend, app).getStringExtra("_wximageobject_imagePath"));

        // The QQ target opens QQShareActivity in this package; building it sends the outgoing
        // ACTION_SEND to the QQ package.
        Robolectric.buildActivity(QQShareActivity.class, shareTo(share, R.string.share_qq, app)).setup();
        Intent toQq = shadowOf(app).getNextStartedActivity();
        assertEquals("com.tencent.mobileqq", toQq.getPackage());
        assertPicture(((Uri) toQq.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());

        Intent toSina = shareTo(share, R.string.share_sina, app);
        assertEquals(share.getString(R.string.share_sina_default_title), toSina.getStringExtra("sina_share_text"));
        String picture = toSina.getStringExtra("sina_share_image_path");
        assertPicture(picture);
        // The Weibo target goes through SinaAuthFrame, which first starts authorization in the
        // Weibo app.
        SinaAuthFrame sina = Robolectric.buildActivity(SinaAuthFrame.class, toSina).setup().get();
        Intent auth = shadowOf(app).getNextStartedActivity();
        assertEquals("com.sina.weibo", auth.getComponent().getPackageName());
        // An OK result with a token, a uid and an expiry lets the frame go on to the send Intent.
        shadowOf(sina).receiveResult(auth, Activity.RESULT_OK, new Intent()
                .putExtra("access_token", "token").putExtra("uid", "1").putExtra("expires_in", "3600"));
        Intent toWeibo = shadowOf(app).getNextStartedActivity();
        assertEquals("com.sina.weibo", toWeibo.getPackage());
        assertEquals(share.getString(R.string.share_sina_default_title), toWeibo.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(Uri.fromFile(new File(picture)), toWeibo.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void shareHtmlIsFilledWithTheNoteAndTheQrImageAsWritten() {
        // The content holds $, a backslash and %, characters that regex replacement and format
        // strings treat specially; the note must still appear in the page verbatim.
        String content = "<p>Costs $1 or \\2, 50% off</p>";
        LongPicShareActivity share = openShare(content, "/data/share/shareQRImage");
        ShadowWebView.LoadDataWithBaseURL page = shadowOf((WebView) share.findViewById(R.id.web_view)).getLastLoadDataWithBaseURL();
        // The asset directory is the base URL, so relative paths in the template resolve against
        // it.
        assertEquals("file:///android_asset/share/", page.baseUrl);
        assertTrue(page.data.contains("<div class=\"content\">" + content + "</div>"));
        assertTrue(page.data.contains("<img src=\"file:///data/share/shareQRImage\">"));
        // No doubled percent sign may remain in the filled page.
        assertFalse(page.data.contains("%%"));
    }

    @Test
    public void pictureOfTenMegabytesOrMoreIsNotShared() throws Exception {
        RenderedPage.photo = true;
        // 26000 rows of noise keep the PNG at or above the 10 MB limit.
        RenderedPage.contentHeight = 26000;
        LongPicShareActivity share = openShare("<p>photo</p>", "/data/share/shareQRImage");
        ShadowToast.reset();
        share.findViewById(R.id.share_pic).performClick();
        AppTestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(share.getString(R.string.share_too_big), ShadowToast.getTextOfLatestToast());
        // The share dialog must not open for a refused picture.
        assertFalse(ShadowDialog.getLatestDialog() instanceof com.baidu.inote.share.dialog.ShareDialog);
        File[] pictures = new File(FileUtils.getAppDirectory(AMApplication.getInstance(), "share")).listFiles();
        assertEquals(1, pictures.length);
        // The picture is still written, and the limit is 10 * 1024 * 1024 = 10485760 bytes.
        assertTrue(pictures[0].length() >= 10L * 1024 * 1024);
    }

    @Test
    public void withoutTheAppsOnlyWeiboIsOfferedAndReportsItIsMissing() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LongPicShareActivity share = openShare("<p>note</p>", "/data/share/shareQRImage");
        Intent toSina = shareTo(share, R.string.share_sina, app);
        // With no target packages installed, the dialog offers a single target.
        assertEquals(1, offered);
        ShadowToast.reset();
        SinaAuthFrame sina = Robolectric.buildActivity(SinaAuthFrame.class, toSina).setup().get();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(share.getString(R.string.weibo_toast_auth_failed)));
        assertTrue(ShadowToast.getTextOfLatestToast().contains("Weibo is not installed"));
        // The auth failure is reported in a toast, and the frame closes itself.
        assertTrue(sina.isFinishing());
    }

    private static LongPicShareActivity openShare(String content, String qrImage) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LongPicShareActivity.class)
                .putExtra("content", content).putExtra("qr_image", qrImage);
        LongPicShareActivity share = Robolectric.buildActivity(LongPicShareActivity.class, intent).setup().visible().get();
        // Lets the page load and any posted work finish before the caller acts.
        ShadowLooper.idleMainLooper();
        return share;
    }

    /** Number of targets the last share dialog offered. */
    private int offered;

    /** Shares the picture from the share screen to the target of that label. */
    private Intent shareTo(LongPicShareActivity share, int label, Application app) throws Exception {
        // Reset so the wait below sees only the dialog opened by this click.
        ShadowDialog.reset();
        share.findViewById(R.id.share_pic).performClick();
        AppTestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof com.baidu.inote.share.dialog.ShareDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        GridView grid = dialog.findViewById(R.id.share_gridview);
        View item = null;
        // Recorded for tests that check how many targets were listed.
        offered = grid.getAdapter().getCount();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View view = grid.getAdapter().getView(i, null, grid);
            // Matches the item by its label text; if several items match, the last one wins.
            if (((TextView) view.findViewById(R.id.text)).getText().equals(share.getString(label))) {
                item = view;
            }
        }
        assertNotNull(item);
        item.performClick();
        // The Intent the target's click started, returned to the caller to check or to build from.
        Intent started = shadowOf(app).getNextStartedActivity();
        // Dismissed so the next call opens a fresh dialog.
        dialog.dismiss();
        return started;
    }

    /** A picture of the share directory, as written for a share. */
    private static void assertPicture(String path) {
        File file = new File(path);
        assertEquals("share", file.getParentFile().getName());
        // The file must be a non-empty shareImage file in the share directory.
        assertTrue(file.getName().startsWith("shareImage") && file.length() > 0);
    }

    private static BitmapFactory.Options bounds(File file) throws Exception {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the header is decoded, which fills the width, height and MIME type without
        // allocating pixels.
        options.inJustDecodeBounds = true;
        try (FileInputStream in = new FileInputStream(file)) {
            BitmapFactory.decodeStream(in, null, options);
        }
        return options;
    }

    private static void installApps(Application app) {
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        // The Signature is built from the hex string, as the SDK check requires.
        weChat.signatures = new Signature[]{new Signature(WECHAT_CERT)};
        shadowOf(app.getPackageManager()).installPackage(weChat);
        installWithSend(app, "com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity");
        installWithSend(app, "com.sina.weibo", "com.sina.weibo.SplashActivity");
    }

    private static void installWithSend(Application app, String packageName, String activity) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
        ComponentName component = new ComponentName(packageName, activity);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(component);
        IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
        send.addCategory(Intent.CATEGORY_DEFAULT);
        try {
            send.addDataType("image/*");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            // Cannot happen for this literal type, but the exception is checked.
            throw new IllegalStateException(e);
        }
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(component, send);
        // A launcher filter, so that launch-Intent lookups for the package find this activity.
        IntentFilter launch = new IntentFilter(Intent.ACTION_MAIN);
        launch.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(component, launch);
    }

    /** The text of the QR code in the image file, read with zxing core's QR reader. */
    private static String decodeQr(String path) throws Exception {
        Bitmap bitmap;
        try (FileInputStream in = new FileInputStream(path)) {
            bitmap = BitmapFactory.decodeStream(in);
        }
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        // Reads the pixels as ARGB ints, the layout RGBLuminanceSource expects.
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        // HybridBinarizer turns the luminance into black and white; decode throws if no QR code is
        // found.
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
    }
}
