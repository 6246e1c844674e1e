/*
 * Checks what happens to notes written in the editor page, in three paths. In the first, a
 * checklist note started from the home bar is saved locally with a brief and a tag, synced to the
 * test server, listed on the home screen and handed back to the page when reopened. In the second,
 * an empty note is not stored, an over-long one is stored with a toast but not uploaded, and a
 * note emptied after a save is marked deleted. In the third, the save and reload HTML conversions
 * are called directly. Helpers stand in for the page: page() calls the JavaScript interface from
 * its own looper thread, recordSetContent captures setContent scripts, and load() reads a note
 * back through the note operator.
 */
package com.baidu.inote.ui.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.View;
import android.webkit.WebView;

import com.baidu.inote.AppTestSupport;
import com.baidu.inote.NoteApplication;
import com.baidu.inote.R;
import com.baidu.inote.database.ResultCallback;
import com.baidu.inote.editor.NoteHtmlUtil;
import com.baidu.inote.editor.NoteUtil;
import com.baidu.inote.mob.util.FileUtils;
import com.baidu.inote.service.bean.CheckTextItemInfo;
import com.baidu.inote.service.bean.NetDiskDownloadItem;
import com.baidu.inote.service.bean.NoteListItemInfo;
import com.baidu.inote.ui.MainActivity;
import com.baidu.sapi2.SapiAccountManager;
import com.quararex.JsCallbackReceiver;

import org.apache.commons.lang.StringEscapeUtils;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Notes written in the editor page are saved, listed on the home screen and synced; the
 * HTML rules of the save and the branches for empty and over-long notes.
 */
@RunWith(RobolectricTestRunner.class)
public class NoteEditorTest {

    /**
     * The test's NoteApplication, set afresh in setUp and needed for getNoteOperator, FileUtils
     * and string lookups.
     */
    private NoteApplication app;

    @BeforeClass
    public static void startServer() throws Exception {
        AppTestSupport.server();
    }

    @Before
    public void setUp() throws Exception {
        app = (NoteApplication) RuntimeEnvironment.getApplication();
    }

    @Test
    public void textButtonOpensEditorAndPageContentIsSavedListedSyncedAndReopened() throws Exception {
        // The session's bduss is passed with a note id to server().getNote to see what has been
        // synced.
        AppTestSupport.login("j-editor-text");
        String bduss = SapiAccountManager.getInstance().getSession().bduss;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        AppTestSupport.waitFor(() -> main.findViewById(R.id.main_btm_text) != null);

        main.findViewById(R.id.main_btm_text).performClick();
        // follow asserts that the next started activity is EditorActivity and builds it from that
        // exact intent.
        EditorActivity editor = follow(main);
        page(editor, "callback-html-loaded", "");
        // Once loaded, a new note's page is handed empty content with false as the second
        // argument.
        assertEquals("Umeditor.setContent('', false);", lastJs(editor));
        editor.findViewById(R.id.format_bar_button_todo).performClick();
        assertEquals("Umeditor.insertChecklist();", lastJs(editor));

        String html = "<p>Shopping list</p><ul class=\"custom_checkbox list-paddingleft-1\">"
                + "<li class=\"list-checkbox\" data-checked=\"true\"><span>milk</span></li>"
                + "<li class=\"list-checkbox\" data-checked=\"false\"><span>bread</span></li></ul>";
        // The param joins two flags and the page HTML with ##; here both flags are true.
        page(editor, "callback-response-update-note", "true##true##" + html);
        // The id already exists before the first save, so it can be polled for below.
        long id = editor.getCurrentNote().id;
        AppTestSupport.waitFor(() -> load(id) != null);
        NoteListItemInfo saved = load(id);
        // The brief is the paragraph text, a newline, then the checklist items joined by a space;
        // noteTags is 1 for this text-only note.
        assertEquals("Shopping list\nmilk bread", saved.contentBrief);
        assertEquals(1, saved.noteTags);
        // getCheckTextItems gives three items: the paragraph first, then milk with type 1
        // (checked) and bread with type 2 (unchecked).
        List<CheckTextItemInfo> items = NoteHtmlUtil.getCheckTextItems(saved.content, 5);
        assertEquals(3, items.size());
        assertEquals(1, items.get(1).type);
        assertEquals("milk", items.get(1).text);
        assertEquals(2, items.get(2).type);
        // The sync lands separately from the local save, so the server is polled for this account
        // and id.
        AppTestSupport.waitFor(() -> AppTestSupport.server().getNote(bduss, id) != null);
        assertTrue(AppTestSupport.server().getNote(bduss, id).get("content").getAsString().contains("bread"));

        // Measuring and laying out the window makes the list create its rows.
        layout(main);
        View item = null;
        // Nested views also contain the title text, so the parent check keeps only the row that is
        // a direct child of the list.
        for (View view : AppTestSupport.views(main.findViewById(R.id.swipe_target))) {
            if (view.getParent() == main.findViewById(R.id.swipe_target)
                    && AppTestSupport.visibleTexts(view).contains("Shopping list")) {
                item = view;
            }
        }
        assertNotNull("new note in the home list", item);
        Thread.sleep(1100); // IntentNavigator drops editor launches within a second of the last
        item.performClick();
        EditorActivity reopened = follow(main);
        // The recorder must be in place before the page reports loaded, or the setContent script
        // would already have run unrecorded.
        List<String> setContent = recordSetContent(reopened);
        page(reopened, "callback-html-loaded", "");
        String js = setContent.get(0);
        assertTrue(js, js.startsWith("Umeditor.setContent('"));
        // 21 is the length of Umeditor.setContent(' and 10 that of ', false); so the cut holds
        // only when the second argument is false.
        String handed = StringEscapeUtils.unescapeJavaScript(js.substring(21, js.length() - 10));
        assertTrue(handed, handed.startsWith("<p>Shopping list</p><ul class=\"custom_checkbox list-paddingleft-1\">"));
        assertTrue(handed, handed.contains("data-checked=\"true\"><span>milk</span></li>"));
    }

    @Test
    public void emptyNoteIsNotSavedAndOverlongNoteIsSavedButNotSynced() throws Exception {
        AppTestSupport.login("j-editor-branches");
        String bduss = SapiAccountManager.getInstance().getSession().bduss;
        // The editor is built directly with note_input_type 2, skipping the home screen.
        EditorActivity editor = Robolectric.buildActivity(EditorActivity.class,
                new Intent(app, EditorActivity.class).putExtra("note_input_type", 2)).setup().get();
        page(editor, "callback-html-loaded", "");
        long id = editor.getCurrentNote().id;

        // Only a break and a blank paragraph: after settling, load finds nothing stored under the
        // id.
        page(editor, "callback-response-update-note", "true##true##<p><br></p><p> </p>");
        settle();
        assertNull(load(id));

        // Worked example: starting from 3 characters and adding 15 per round, the loop stops at
        // 40008 after 2667 rounds, so the sent HTML is 40012 characters long.
        StringBuilder text = new StringBuilder("<p>");
        while (text.length() < 40000) {
            text.append("long note text ");
        }
        page(editor, "callback-response-update-note", "true##true##" + text + "</p>");
        AppTestSupport.waitFor(() -> load(id) != null);
        // The too-long toast shows, and after settling the server still has no copy, so the note
        // was stored locally but not uploaded.
        assertEquals(app.getString(R.string.edit_view_too_long), ShadowToast.getTextOfLatestToast());
        settle();
        assertNull(AppTestSupport.server().getNote(bduss, id));

        // Back under the limit, the note syncs, and the server keeps exactly the HTML the page
        // sent.
        page(editor, "callback-response-update-note", "true##true##<p>short again</p>");
        AppTestSupport.waitFor(() -> AppTestSupport.server().getNote(bduss, id) != null);
        assertEquals("<p>short again</p>", AppTestSupport.server().getNote(bduss, id).get("content").getAsString());
        // emptied after a save: kept, marked deleted
        page(editor, "callback-response-update-note", "true##false##<p><br></p>");
        AppTestSupport.waitFor(() -> load(id).noteDeleteState == -1);
    }

    @Test
    public void htmlRulesForBriefMediaPathsAndTagBits() throws Exception {
        // Empty files are created so the media paths in the page HTML name real files in the app's
        // folders.
        String audioDir = FileUtils.getAudioDir(app);
        String imageDir = FileUtils.getImageDir(app);
        new FileOutputStream(new File(audioDir, "rec1.wav")).close();
        new FileOutputStream(new File(imageDir, "pic1.jpg")).close();
        // absPath is the prefix that the rewritten audio and image sources carry below.
        String absPath = NoteUtil.resolveAbsPath("abc/");

        // page HTML as the editor returns it: wrapped audio, laid-out image, stray markup
        String page = "<div><span>Hello</span> <b>world</b></div>"
                + "<div class=\"audio-container clearfix\"><audio class=\"x\" audiointerval=\"3\" src=\""
                + audioDir + "/rec1.wav\"></audio><button class=\"play-state\"></button></div>"
                + "<div class=\"block-layout\"><img class=\"img-layout\" data-url=\"" + imageDir
                + "/pic1.jpg\" data-imgwidth=\"10\" data-imgheight=\"20\" width=\"100%\"></div>"
                + "<table><tr><td>cell</td></tr></table>";
        String cleaned = HtmlCleaner.cleanHtml(page);
        List<String> files = new ArrayList<>();
        // The files list gets the local paths in document order, audio before image, while each
        // src is rewritten to absPath plus the file name.
        String content = NoteHtmlUtil.collectAudioFilesAndRewrite(app, cleaned, files, absPath);
        assertEquals(Arrays.asList(audioDir + "/rec1.wav", imageDir + "/pic1.jpg"), files);
        // Per the checks, the wrapper divs become paragraphs, the player button is dropped, the
        // image loses its layout attributes and the table becomes a cell paragraph.
        assertTrue(content, content.startsWith("<p>Hello world</p>"));
        assertTrue(content, content.contains("<audio src=\"" + absPath + "rec1.wav\"></audio>"));
        assertTrue(content, content.contains("<img src=\"" + absPath + "pic1.jpg\" data-imgwidth=\"10\" data-imgheight=\"20\">"));
        assertTrue(content, content.endsWith("<p>cell</p>"));
        // Paragraph texts are joined with a newline.
        assertEquals("Hello world\ncell", NoteHtmlUtil.extractPlainText(content));

        NoteListItemInfo note = new NoteListItemInfo();
        note.contentBrief = NoteHtmlUtil.extractPlainText(content);
        note.originImageList = NoteHtmlUtil.getImageFileNames(content);
        note.originVoiceList = NoteHtmlUtil.getAudioFileNames(content);
        // Text, audio and image together give 7; the second check pins audio alone at 2.
        assertEquals(1 + 2 + 4, note.createTag());
        note.contentBrief = "";
        note.originImageList = new ArrayList<>();
        assertEquals(2, note.createTag());

        // and back to the editor: the audio from the local audio folder, the image queued by its path
        List<NetDiskDownloadItem> downloads = new ArrayList<>();
        // The result is JavaScript-escaped for the page, so it is unescaped once before matching.
        String forPage = StringEscapeUtils.unescapeJavaScript(
                NoteHtmlUtil.processAudioForEditor(app, content, absPath, downloads, note));
        assertTrue(forPage, forPage.contains("<audio src=\"" + audioDir + "/rec1.wav\""));
        assertEquals(1, downloads.size());
        // The audio points back at the local audio folder, while the image is queued for download
        // under its local path.
        assertEquals(imageDir + "/pic1.jpg", downloads.get(0).localPath);
    }

    /** Calls the page interface on a thread of its own with a looper, as WebView's JavaBridge thread does. */
    public static void page(EditorActivity editor, final String action, final String param) throws Exception {
        // The editor's web view carries the id swipe_target.
        WebView webView = editor.findViewById(R.id.swipe_target);
        final JsCallbackReceiver receiver =
                (JsCallbackReceiver) shadowOf(webView).getJavascriptInterface("nativeCallbackHandler");
        // A new thread serves each call; quitSafely afterwards lets it finish its queued work and
        // end.
        HandlerThread bridge = new HandlerThread("JavaBridge");
        bridge.start();
        final CountDownLatch done = new CountDownLatch(1);
        new Handler(bridge.getLooper()).post(() -> {
            receiver.executeCallback(action, param);
            done.countDown();
        });
        // Waits up to 10 seconds for the callback to return; a timeout fails the test.
        assertTrue(done.await(10, TimeUnit.SECONDS));
        bridge.quitSafely();
        // Runs the main-thread work that the callback posted.
        ShadowLooper.idleMainLooper();
    }

    /** The scripts that the editor's setContent runs on the page, in order. */
    static List<String> recordSetContent(EditorActivity editor) throws Exception {
        final List<String> scripts = new ArrayList<>();
        // The fragment's presenter field is replaced through reflection with an EditorScriptBridge
        // subclass on the same web view.
        EditorFragment fragment = (EditorFragment) editor.getFragmentManager().findFragmentByTag("fragment_tag_editor");
        final WebView webView = fragment.webView;
        java.lang.reflect.Field bridge = EditorFragment.class.getDeclaredField("presenter");
        bridge.setAccessible(true);
        bridge.set(fragment, new EditorScriptBridge(fragment.webView) {
            @Override
            public void setContent(String content, boolean shouldFocus) {
                super.setContent(content, shouldFocus);
                // Right after super runs, the last evaluated script is this setContent call;
                // copying it at once keeps it when later scripts replace it.
                scripts.add(shadowOf(webView).getLastEvaluatedJavascript());
            }
        });
        // The list is empty on return and fills as setContent is called later.
        return scripts;
    }

    /** Gives background saves and requests a second to land. */
    static void settle() throws Exception {
        // Worked example: 50 rounds of 20 ms give about one second, with the main looper drained
        // each round.
        for (int i = 0; i < 50; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    static String lastJs(EditorActivity editor) {
        WebView webView = editor.findViewById(R.id.swipe_target);
        return shadowOf(webView).getLastEvaluatedJavascript();
    }

    public static EditorActivity follow(MainActivity main) {
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(EditorActivity.class.getName(), intent.getComponent().getClassName());
        // Built from the exact started intent, so its extras reach the editor.
        return Robolectric.buildActivity(EditorActivity.class, intent).setup().get();
    }

    /** Lays the screen out so list rows exist. */
    public static void layout(MainActivity main) {
        View window = main.getWindow().getDecorView();
        // Measures at an exact 720x1280 and lays out at that size.
        window.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        window.layout(0, 0, 720, 1280);
    }

    static NoteListItemInfo load(long id) throws Exception {
        final AtomicReference<NoteListItemInfo> result = new AtomicReference<>();
        final CountDownLatch done = new CountDownLatch(1);
        ((NoteApplication) RuntimeEnvironment.getApplication()).getNoteOperator().loadNote(id,
                new ResultCallback<NoteListItemInfo>() {
                    @Override
                    public void onSuccess(NoteListItemInfo info) {
                        result.set(info);
                        done.countDown();
                    }

                    @Override
                    public void onError(Throwable cause) {
                        done.countDown();
                    }
                });
        // Returns the info onSuccess received, which the tests above expect to be null for a note
        // that was never stored.
        AppTestSupport.waitFor(() -> done.getCount() == 0);
        return result.get();
    }
}
