/*
 * End-to-end tests for note attachments against the local server's net disk. A note's photo and
 * recording are uploaded under the note's attachment path, the drawer shows the used quota, and
 * after a simulated reinstall the same user's note downloads them back into the media folders.
 * Guest upload rows are checked to be handed over to the account on login, and a row over quota to
 * stay for a later retry. Net disk downloads are checked to use the encoded download URL, and the
 * Glide loader to send the user's cookie only to the net disk host. The shared helpers query the
 * upload table through the DAO's private database, wipe app data, call the page bridge from a
 * JavaBridge-named thread, and intercept the editor's script bridge to record the media paths it
 * hands the page.
 */
package com.baidu.inote.event;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.baidu.inote.AppTestSupport;
import com.baidu.inote.NoteApplication;
import com.baidu.inote.R;
import com.baidu.inote.editor.NoteUtil;
import com.baidu.inote.mob.util.FileUtils;
import com.baidu.inote.mob.util.StringUtils;
import com.baidu.inote.service.NetDiskCallback;
import com.baidu.inote.service.bean.NetDiskDownloadItem;
import com.baidu.inote.service.bean.NoteListItemInfo;
import com.baidu.inote.service.bean.ResItemInfo;
import com.baidu.inote.service.bean.UploadInfo;
import com.baidu.inote.ui.MainActivity;
import com.baidu.inote.ui.editor.EditorActivity;
import com.baidu.inote.ui.editor.EditorFragment;
import com.baidu.inote.ui.editor.EditorScriptBridge;
import com.quararex.EditorWebViewAbstract;
import com.baidu.inote.ui.widget.uistatus.MainListStatusView;
import com.baidu.sapi2.SapiAccountManager;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.model.ModelLoader;
import com.quararex.JsCallbackReceiver;

import localserver.LocalServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

/**
 * A note's image and voice files go to the net disk under the attachment prefix, the quota
 * shown is the server's, and a second install of the same user downloads them into the note.
 */
@RunWith(RobolectricTestRunner.class)
public class NetDiskAttachmentTest {

    /**
     * Kept for the whole class so the tests can read a user's stored files and notes and change
     * the quota.
     */
    private static LocalServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AppTestSupport.server();
    }

    @Test
    public void mediaOfANoteAreUploadedAndComeBackOnTheNextInstall() throws Exception {
        NoteApplication app = (NoteApplication) RuntimeEnvironment.getApplication();
        AppTestSupport.login("j-attach-job");
        // The server keeps files and notes per bduss, so every server lookup in this test uses
        // this value.
        String bduss = SapiAccountManager.getInstance().getSession().bduss;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        AppTestSupport.waitFor(() -> main.findViewById(R.id.main_btm_text) != null);
        main.findViewById(R.id.main_btm_text).performClick();
        // Goes to the editor through whatever intents the click started, skipping any that are not
        // the editor's.
        EditorActivity editor = follow(main);
        // The page must report it has loaded before it sends content updates.
        page(editor, "callback-html-loaded", "");

        // what the page holds after a photo and a recording were put in
        byte[] jpeg = jpeg(64, 48);
        byte[] wav = "RIFF....WAVEfmt voice".getBytes("UTF-8");
        String imageDir = FileUtils.getImageDir(app);
        String audioDir = FileUtils.getAudioDir(app);
        // The files go into the app's own media folders under the names the page HTML refers to.
        // Upload reads them from there.
        Files.write(new File(imageDir, "j22photo.jpg").toPath(), jpeg);
        Files.write(new File(audioDir, "j22voice.wav").toPath(), wav);
        // The update payload is two flags and the page HTML joined by "##". Here both flags are
        // true and the HTML holds one image block and one audio block.
        page(editor, "callback-response-update-note", "true##true##<p>trip</p>"
                + "<div class=\"block-layout\"><img class=\"img-layout\" data-url=\"" + imageDir
                + "/j22photo.jpg\" data-imgwidth=\"64\" data-imgheight=\"48\"></div>"
                + "<div class=\"audio-container clearfix\"><audio src=\"" + audioDir
                + "/j22voice.wav\" total_time=\"00:03\"></audio></div>");
        NoteListItemInfo note = editor.getCurrentNote();
        // absPath serves as the note's folder on the net disk. Each server path below is absPath
        // followed by the file name.
        assertTrue(note.absPath, note.absPath.startsWith("/apps/BaiJi/attachment/"));
        // Two upload rows, one per file, both in state 2 once they are uploaded. The checks that
        // follow confirm the bytes are on the server.
        AppTestSupport.waitFor(() -> uploadStates(app).equals("2,2"));
        assertEquals(2, server.getFilePaths(bduss).size());
        assertArrayEquals(jpeg, server.getFile(bduss, note.absPath + "j22photo.jpg"));
        assertArrayEquals(wav, server.getFile(bduss, note.absPath + "j22voice.wav"));
        // The note's synced content must also reach the server with the voice file referenced, or
        // the second install would have nothing to download.
        AppTestSupport.waitFor(() -> server.getNote(bduss, note.id) != null
                && server.getNote(bduss, note.id).get("content").getAsString().contains("j22voice.wav"));
        // The editor is closed before the home screen is used again.
        editor.finish();

        // the drawer shows the quota the server holds
        layout(main);
        main.findViewById(R.id.main_toolbar_toggle_layout).performClick();
        DrawerLayout drawer = main.findViewById(R.id.main_drawer_layout);
        for (int i = 0; i < 40; i++) { // the frames of the drawer's slide
            // Forty steps of 20 ms advance the clock by 800 ms. computeScroll lets the drawer move
            // its panel at each step.
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            drawer.computeScroll();
        }
        TextView quota = main.findViewById(R.id.cloud_text);
        // The expected quota is the formatted sum of the two uploaded files' sizes, then "/2GB".
        // It only matches if the server counts exactly the bytes uploaded.
        String expected = StringUtils.formatSize(jpeg.length + wav.length) + "/2GB";
        AppTestSupport.waitFor(() -> quota.getText().toString().equals(expected));

        // second install: no data left, the same user signs in and opens the synced note
        reinstall(app);
        AppTestSupport.login("j-attach-job");
        MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        // The synced note's id must appear in the home list's data before its row is looked up.
        AppTestSupport.waitFor(() -> {
            MainListStatusView list = second.findViewById(R.id.swipe_refresh);
            if (list != null) {
                for (Object listed : list.getData()) {
                    if (((NoteListItemInfo) listed).id == note.id) {
                        return true;
                    }
                }
            }
            return false;
        });
        View item = row(second, "trip");
        Thread.sleep(1100); // IntentNavigator drops editor launches within a second of the last
        item.performClick();
        EditorActivity reopened = follow(second);
        // The recorder must be installed before the page reports it has loaded, or the paths sent
        // after the downloads would be missed.
        List<String> scripts = recordScripts(reopened);
        page(reopened, "callback-html-loaded", "");
        // The downloads are expected to come back under their original names in the freshly
        // cleared folders.
        File photo = new File(FileUtils.getImageDir(app), "j22photo.jpg");
        File voice = new File(FileUtils.getAudioDir(app), "j22voice.wav");
        // Two recorded calls, one for the audio and one for the image.
        AppTestSupport.waitFor(() -> scripts.size() == 2);
        assertArrayEquals(wav, Files.readAllBytes(voice.toPath()));
        // The voice file must match byte for byte. The photo is only checked for being non-empty.
        assertTrue(photo.length() > 0);
        assertTrue(scripts.toString(), scripts.contains("audio " + voice.getPath()));
        assertTrue(scripts.toString(), scripts.contains("image " + photo.getPath()));
    }

    @Test
    public void guestMediaGoUpAfterLoginAndAFailedUploadKeepsItsRowForRetry() throws Exception {
        NoteApplication app = (NoteApplication) RuntimeEnvironment.getApplication();
        File small = new File(FileUtils.getImageDir(app), "j22small.jpg");
        File big = new File(FileUtils.getImageDir(app), "j22big.jpg");
        // 10 and 1000 bytes. The 500-byte quota set later sits between them.
        Files.write(small.toPath(), new byte[10]);
        Files.write(big.toPath(), new byte[1000]);
        // a guest's media wait under default_user; the big one is the newer row, tried first
        List<ResItemInfo> rows = new ArrayList<>();
        // Both rows share the note folder. The small one is added first, so it has the lower _id
        // and comes first in the joined states.
        rows.add(new ResItemInfo(1L, small.getPath(), "/apps/BaiJi/attachment/j22/"));
        rows.get(0).resUpdateTime -= 1000;
        rows.add(new ResItemInfo(1L, big.getPath(), "/apps/BaiJi/attachment/j22/"));
        app.getUploadResRepository().upsertItems(rows, null);
        // "0,0" means both rows are stored and neither is uploaded yet.
        AppTestSupport.waitFor(() -> uploadStates(app).equals("0,0"));
        // the home screen's start tries them (no account: they wait) and readies the store for logins
        Robolectric.buildActivity(MainActivity.class).setup();
        AppTestSupport.waitFor(app::hasValidUserSession);
        assertEquals("0,0", uploadStates(app));
        // Until someone logs in, the rows stay owned by default_user.
        assertEquals("default_user,default_user", uploadRows(app, "resuserid"));

        // With 500 bytes the 10-byte file fits and the 1000-byte file does not.
        server.setQuota(500);
        // The finally block restores the 2 GiB quota even if an assertion fails, so later tests
        // using the server see the full quota.
        try {
            AppTestSupport.login("j-attach-states");
            String bduss = SapiAccountManager.getInstance().getSession().bduss;
            String uid = SapiAccountManager.getInstance().getSession().uid;
            // On login, both guest rows are handed to the new account's uid.
            AppTestSupport.waitFor(() -> uploadRows(app, "resuserid").equals(uid + "," + uid));
            // Starts an upload pass over the pending rows now, without waiting for any other
            // trigger.
            app.getResUploadQueue().loadPendingResources();
            // the net disk is full for the big file: it is marked failed, the small one still goes up
            AppTestSupport.waitFor(() -> uploadStates(app).startsWith("2,"));
            assertEquals(Collections.singletonList("/apps/BaiJi/attachment/j22/j22small.jpg"), server.getFilePaths(bduss));
            // The big row may end in state 1 or 3, but it must not be 2, and its row must still be
            // there.
            assertTrue(uploadStates(app), uploadStates(app).matches("2,[13]"));

            // 2L keeps the product in long arithmetic: 2 × 1024 × 1024 × 1024 = 2147483648, which
            // overflows an int.
            server.setQuota(2L * 1024 * 1024 * 1024);
            // A second pass picks up the kept row. Only now does the big file go up.
            app.getResUploadQueue().loadPendingResources();
            AppTestSupport.waitFor(() -> uploadStates(app).equals("2,2"));
            assertEquals(1000, server.getFile(bduss, "/apps/BaiJi/attachment/j22/j22big.jpg").length);
            assertEquals(2, server.getFilePaths(bduss).size());
        } finally {
            server.setQuota(2L * 1024 * 1024 * 1024);
        }
    }

    @Test
    public void netDiskFilesAreFetchedByTheirDownloadUrlWithTheUsersCookie() throws Exception {
        NoteApplication app = (NoteApplication) RuntimeEnvironment.getApplication();
        AppTestSupport.login("j-attach-download");
        String bduss = SapiAccountManager.getInstance().getSession().bduss;
        File source = new File(FileUtils.getAudioDir(app), "j22memo.wav");
        Files.write(source.toPath(), "voice bytes".getBytes("UTF-8"));
        boolean[] uploaded = new boolean[1];
        // A space in the folder and a non-ASCII letter in the name test the encoding of both
        // upload and download paths.
        app.getNetDiskClient().uploadFile("/apps/BaiJi/attachment/j22 dl/", "j22 mémo.wav", source,
                new NetDiskCallback<UploadInfo>() {
                    @Override
                    public void onSuccess(UploadInfo result) {
                        uploaded[0] = true;
                    }

                    @Override
                    public void onFailure(UploadInfo result, Throwable e) {
                    }
                });
        // onFailure does nothing, so a failed upload shows up as a waitFor timeout.
        AppTestSupport.waitFor(() -> uploaded[0]);
        String path = "/apps/BaiJi/attachment/j22 dl/j22 mémo.wav";
        assertEquals("voice bytes", new String(server.getFile(bduss, path), "UTF-8"));

        String url = NoteUtil.buildDownloadUrl(path);
        // The path goes in as one encoded query value. "/" becomes %2F, a space becomes "+", and é
        // becomes its UTF-8 bytes %C3%A9.
        assertEquals(server.getPcsFileUrl() + "?method=download&app_id=YOUR_PCS_APP_ID"
                + "&path=%2Fapps%2FBaiJi%2Fattachment%2Fj22+dl%2Fj22+m%C3%A9mo.wav", url);
        File local = new File(FileUtils.getAudioDir(app), "fetched.wav");
        app.getNetDiskDownloadQueue().enqueue(new NetDiskDownloadItem(url, local.getPath()));
        // 11 is the byte length of "voice bytes" in UTF-8: five letters, a space and five letters.
        AppTestSupport.waitFor(() -> local.length() == 11);
        assertEquals("voice bytes", new String(Files.readAllBytes(local.toPath()), "UTF-8"));

        // note images through Glide: the Cookie goes to the net disk host only
        ModelLoader<String, InputStream> loader = Glide.buildStreamModelLoader(String.class, app);
        String thumbnail = NoteUtil.buildThumbnailUrl(path, 100, 100);
        // The server answers the thumbnail request with the stored bytes, so the stream holds the
        // uploaded text even though it is not an image.
        InputStream stream = loader.getResourceFetcher(thumbnail, 100, 100).loadData(Priority.NORMAL);
        assertEquals("voice bytes", new String(readAll(stream), "UTF-8"));
        try {
            // The same server under another host name. Without the cookie the server answers 403,
            // and the fetcher raises that as an IOException naming the status.
            loader.getResourceFetcher(thumbnail.replace("127.0.0.1", "localhost"), 100, 100).loadData(Priority.NORMAL);
            fail("another host got the cookie");
        } catch (IOException expected) {
            assertTrue(expected.getMessage(), expected.getMessage().contains("403"));
        }
    }

    /**
     * Copies in 8 KiB chunks until read returns -1. The stream is not closed here.
     */
    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** The upload states of the uploadres rows, joined in row order. */
    static String uploadStates(NoteApplication app) throws Exception {
        return uploadRows(app, "resuploadstatus");
    }

    /** A column of the uploadres rows, joined in row order. */
    static String uploadRows(NoteApplication app, String column) throws Exception {
        // The DAO's private "database" field is read through reflection so the test can query the
        // table directly.
        java.lang.reflect.Field field = app.getUploadResDao().getClass().getDeclaredField("database");
        field.setAccessible(true);
        net.sqlcipher.database.SQLiteDatabase db = (net.sqlcipher.database.SQLiteDatabase) field.get(app.getUploadResDao());
        List<String> states = new ArrayList<>();
        // The query runs while holding the DAO's monitor. The column name is concatenated into the
        // SQL, so only known column names may be passed. Ordering by _id gives insertion order.
        synchronized (app.getUploadResDao()) {
            net.sqlcipher.Cursor cursor = db.rawQuery("select " + column + " from uploadres order by _id", new String[0]);
            while (cursor.moveToNext()) {
                states.add(cursor.getString(0));
            }
            cursor.close();
        }
        return String.join(",", states);
    }

    /** Clearing the app's data (databases, preferences, files) and starting it again. */
    static void reinstall(NoteApplication app) throws Exception {
        // onTerminate runs before the data is removed, and onCreate runs only after every store is
        // cleared.
        app.onTerminate();
        for (String name : app.databaseList()) {
            app.deleteDatabase(name);
        }
        File prefsDir = new File(app.getApplicationInfo().dataDir, "shared_prefs");
        String[] prefs = prefsDir.list();
        // list() returns null when the preferences folder does not exist. Each file is cleared
        // through its preferences object, named without ".xml", and commit writes it at once.
        for (String file : prefs == null ? new String[0] : prefs) {
            app.getSharedPreferences(file.replaceAll("\\.xml$", ""), Context.MODE_PRIVATE).edit().clear().commit();
        }
        for (String dir : new String[] {FileUtils.getImageDir(app), FileUtils.getAudioDir(app)}) {
            File[] files = new File(dir).listFiles();
            // Only files directly in the image and audio folders are deleted. The folders
            // themselves stay.
            for (File file : files == null ? new File[0] : files) {
                file.delete();
            }
        }
        app.onCreate();
    }

    static byte[] jpeg(int width, int height) throws Exception {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        // A single red pixel, so the image is not one flat colour.
        image.setRGB(3, 3, 0xff0000);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }

    /** Calls the page interface on a thread of its own, as WebView's JavaBridge thread does. */
    static void page(EditorActivity editor, String action, String param) throws Exception {
        WebView webView = editor.findViewById(R.id.swipe_target);
        JsCallbackReceiver receiver =
                (JsCallbackReceiver) shadowOf(webView).getJavascriptInterface("nativeCallbackHandler");
        // A new thread named JavaBridge makes the receiver run off the main thread, as it does for
        // a real page. The latch makes the call synchronous, and fails the test after 10 seconds.
        HandlerThread bridge = new HandlerThread("JavaBridge");
        bridge.start();
        CountDownLatch done = new CountDownLatch(1);
        new Handler(bridge.getLooper()).post(() -> {
            receiver.executeCallback(action, param);
            done.countDown();
        });
        assertTrue(done.await(10, TimeUnit.SECONDS));
        bridge.quitSafely();
        // The main looper is idled after the bridge thread quits, so work the callback posted to
        // the main thread has run before the caller checks results.
        ShadowLooper.idleMainLooper();
    }

    /** The media paths the editor hands the page after downloads ("audio path", "image path"). */
    static List<String> recordScripts(EditorActivity editor) throws Exception {
        // A synchronized list, because the overridden bridge methods can be called from threads
        // other than the test's.
        List<String> scripts = Collections.synchronizedList(new ArrayList<>());
        EditorFragment fragment = (EditorFragment) editor.getFragmentManager().findFragmentByTag("fragment_tag_editor");
        java.lang.reflect.Field bridge = EditorFragment.class.getDeclaredField("presenter");
        bridge.setAccessible(true);
        java.lang.reflect.Field webView = EditorFragment.class.getDeclaredField("webView");
        webView.setAccessible(true);
        // The fragment's presenter field is swapped for a bridge on the same WebView. Each
        // override calls super first, so the page still gets its update, and then records the
        // path.
        bridge.set(fragment, new EditorScriptBridge((EditorWebViewAbstract) webView.get(fragment)) {
            @Override
            public void updateAudioPath(String path) {
                super.updateAudioPath(path);
                scripts.add("audio " + path);
            }

            @Override
            public void replaceImageSrc(String old, String src) {
                super.replaceImageSrc(old, src);
                scripts.add("image " + src);
            }
        });
        return scripts;
    }

    static EditorActivity follow(MainActivity main) {
        Intent intent = shadowOf(main).getNextStartedActivity();
        // Skips started intents until the editor's. If the queue runs out, the null intent makes
        // this throw.
        while (!EditorActivity.class.getName().equals(intent.getComponent().getClassName())) {
            intent = shadowOf(main).getNextStartedActivity();
        }
        return Robolectric.buildActivity(EditorActivity.class, intent).setup().get();
    }

    static void layout(MainActivity main) {
        View window = main.getWindow().getDecorView();
        // A fixed 720 by 1280 exact size, so rows get bounds and their visible texts can be read.
        window.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        window.layout(0, 0, 720, 1280);
    }

    /** The home list row showing text, after laying the screen out. */
    static View row(MainActivity main, String text) {
        layout(main);
        View list = main.findViewById(R.id.swipe_target);
        for (View view : AppTestSupport.views(list)) {
            // Only direct children of the list count as rows. The first one whose visible texts
            // include the text is returned.
            if (view.getParent() == list && AppTestSupport.visibleTexts(view).contains(text)) {
                return view;
            }
        }
        throw new AssertionError("no row " + text);
    }
}
