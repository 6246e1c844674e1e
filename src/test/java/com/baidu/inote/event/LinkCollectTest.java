/*
 * Robolectric tests that walk a copied or shared link from the clipboard and share intents through
 * to stored notes, the home list card, the favorite page and the editor, and also check the
 * link-card HTML builder directly. The class starts the local server once. Before each test it
 * takes the application and clears the shared script recorder, which the editor check reads. Each
 * flow test logs in before building MainActivity. It then drives the UI with clicks and lifecycle
 * calls, and polls with AppTestSupport.waitFor for results that arrive asynchronously. The private
 * helpers find views in the window manager's overlays, in the home RecyclerView and in WebViews,
 * and read notes back from the database.
 */
package com.baidu.inote.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.inote.AppTestSupport;
import com.baidu.inote.NoteApplication;
import com.baidu.inote.R;
import com.baidu.inote.editor.LinkCardFormatter;
import com.baidu.inote.service.bean.FavoriteInfo;
import com.baidu.inote.service.bean.NoteListItemInfo;
import com.baidu.inote.ui.MainActivity;
import com.baidu.inote.ui.ShareActivity;
import com.baidu.inote.ui.camera.PhotoShadows;
import com.baidu.inote.ui.editor.EditorActivity;
import com.baidu.inote.ui.favorite.FavoriteDetailActivity;
import com.quararex.JsCallbackReceiver;

import org.apache.commons.lang.StringEscapeUtils;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

/**
 * A link copied in another app is offered on resume and collected as a link note shown as
 * its card; text shared in becomes a note; the card opens its favorite page, which adds it to a note.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = PhotoShadows.ScriptRecorder.class)
public class LinkCollectTest {

    /**
     * The copied link. It is also the text the popup must offer, the text the home card must show
     * and the link attribute the editor card must carry. Its query string is kept intact through
     * all of them.
     */
    private static final String URL = "https://example.org/read?id=7";

    /**
     * Reassigned before every test from Robolectric's application, so the helpers always use the
     * current test's instance.
     */
    private NoteApplication app;

    @BeforeClass
    public static void startServer() throws Exception {
        // The return value is not kept here. The call only makes sure the shared server is running
        // before any test logs in.
        AppTestSupport.server();
    }

    @Before
    public void freshApp() throws Exception {
        app = (NoteApplication) RuntimeEnvironment.getApplication();
        // Clearing here means the later lookup of "Umeditor.setContent(" scripts only sees scripts
        // recorded during the current test.
        PhotoShadows.ScriptRecorder.SCRIPTS.clear();
    }

    @Test
    public void copiedLinkIsCollectedSharedTextSavedAndFavoriteAddedToNote() throws Exception {
        // Login happens before MainActivity is built, so the home screen is set up for a signed-in
        // user.
        AppTestSupport.login("link-job");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup().visible();
        MainActivity main = controller.get();

        // copied elsewhere, then back in the app: the popup offers the link; collecting makes the card
        copy("web", "Worth reading " + URL + " later");
        // The offer is only checked on resume, so each copy is followed by a pause and resume
        // cycle.
        controller.pause().resume();
        View offer = overlay(R.id.linkToCollect);
        // Only the URL is offered, without the surrounding words "Worth reading" and "later".
        assertEquals(URL, ((TextView) offer.findViewById(R.id.collectLink)).getText().toString());
        offer.performClick();
        // overlay(0) takes the view added to the window manager most recently, which is what the
        // click put up. Its visible texts are compared in list toString form.
        assertEquals("[已收藏]", texts(overlay(0)));
        // The card shows up after an asynchronous save and list reload, so it is polled for rather
        // than read once.
        AppTestSupport.waitFor(() -> card(main, URL) != null);

        // the card opens the favorite page on the link; "add to note" opens the note holding its card
        card(main, URL).performClick();
        FavoriteDetailActivity detail = follow(main, FavoriteDetailActivity.class);
        // The detail page must load the collected link itself in its WebView.
        assertEquals(URL, lastLoadedUrl(detail));
        detail.findViewById(R.id.menu_more).performClick();
        // The "more" menu is a PopupWindow, so it is reached through the application shadow's
        // latest popup and not through the activity's views.
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.fav_dialog_add_note).performClick();
        EditorActivity editor = follow(detail, EditorActivity.class);
        // This stands in for the page reporting that its HTML has loaded. After it, the editor
        // pushes the note content into the page.
        editorPage(editor).executeCallback("callback-html-loaded", "");
        // Runs the work the callback posted to the main thread before the recorded scripts are
        // read.
        ShadowLooper.idleMainLooper();
        List<String> shown = PhotoShadows.ScriptRecorder.scriptsWith("Umeditor.setContent(");
        // The last setContent call holds the note HTML inside a JavaScript string literal, so it
        // is unescaped before the markup is matched.
        String html = StringEscapeUtils.unescapeJavaScript(shown.get(shown.size() - 1));
        // The card must carry the link as its link attribute and show the URL itself as its title.
        assertTrue(html, html.contains("class=\"link-card-layout\"") && html.contains("link=\"" + URL + "\"")
                && html.contains("<p class=\"link-card-title\">" + URL + "</p>"));
        // The content handed to the editor is a fragment and never a whole document with a body
        // tag.
        assertFalse(html, html.contains("<body"));

        // text shared in from another app becomes a note with the shared link
        Robolectric.buildActivity(ShareActivity.class, new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, "See https://example.com/shared now")).create();
        // The shared URL must end up inside a stored note's content, pulled out of the surrounding
        // words.
        AppTestSupport.waitFor(() -> noteWith("https://example.com/shared") != null);
    }

    @Test
    public void onlyOneNewUrlCopiedOutsideTheAppIsOffered() throws Exception {
        AppTestSupport.login("link-rules");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup().visible();
        // Each row holds the clipboard label, the copied text, and whether an offer is expected.
        // Text with two links is not offered. Text without a URL is not offered. A clip labelled
        // with the app's own name is not offered. A single new link is offered. The same link
        // right after it was offered is not offered again. After a different clip in between, that
        // link is offered once more.
        String[][] clips = {
                {"web", "two links https://a.example/x and http://b.example/y", "no"},
                {"web", "no link here, just www words", "no"},
                {app.getString(R.string.app_name), "copied in the app " + URL, "no"},
                {"web", URL, "yes"},
                {"web", "again " + URL, "no"},
                {"web", "http://a.example/1 http://a.example/2", "no"},
                {"web", URL + " once more", "yes"},
        };
        for (String[] clip : clips) {
            copy(clip[0], clip[1]);
            controller.pause().resume();
            View offer = overlay(R.id.linkToCollect);
            // The clip text is the assertion message, so a failure names the case that broke.
            assertEquals(clip[1], clip[2].equals("yes"), offer != null);
            if (offer != null) {
                // The offer is hidden so its view leaves the window manager. Otherwise the next
                // round's overlay lookup would find this stale view and pass a "no" case.
                app.getClipboardHelper().hidePopup();
            }
        }
    }

    @Test
    public void linkCardHtml() {
        FavoriteInfo favorite = new FavoriteInfo();
        favorite.id = 42;
        favorite.title = "Tom's \"page\"";
        favorite.imageUrl = "https://img.example/a.png";
        assertEquals("<div class='block-layout'>&#8203;<div contenteditable='false' class='link-card-layout'"
                + " guid='42' link='http://example.org/p?a=1&amp;b=2'><div class='link-card-img'"
                + " img-url='https://img.example/a.png' style='background-image: url(file:///android_asset/themes/link.png);'>"
                + "</div><p class='link-card-title'>Tom&#39;s &quot;page&quot;</p></div><br></div>",
                LinkCardFormatter.buildLinkCardHtml("https://notes.example/", favorite, "42", "example.org/p?a=1&b=2"));
        // no favorite: the link is the title and the plain card has no image
        assertEquals("<div class='block-layout'>&#8203;<div contenteditable='false' class='link-card-layout'"
                + " guid='7' link='https://x.example'><div class='link-card-img' style='background-image:"
                + " url(file:///android_asset/themes/link.png);'></div><p class='link-card-title'>https://x.example</p>"
                + "</div><br></div>", LinkCardFormatter.buildLinkCardHtml("https://notes.example/", null, "7", "https://x.example"));
    }

    /** The stored note whose content holds the text, or null. */
    private NoteListItemInfo noteWith(String text) throws Exception {
        // A holder list that the callback can fill from another thread. Only the first delivered
        // result is searched.
        final List<List<NoteListItemInfo>> found = new java.util.ArrayList<>();
        app.getNoteOperator().loadAllNotes(new com.baidu.inote.database.ResultCallback<List<NoteListItemInfo>>() {
            @Override
            public void onSuccess(List<NoteListItemInfo> notes) {
                found.add(notes);
            }

            @Override
            public void onError(Throwable e) {
            }
        });
        AppTestSupport.waitFor(() -> !found.isEmpty());
        for (NoteListItemInfo note : found.get(0)) {
            // Notes without content are skipped. The first note in load order whose content
            // contains the text is returned.
            if (note.content != null && note.content.contains(text)) {
                return note;
            }
        }
        return null;
    }

    private static String texts(View view) {
        // The collected visible texts in their toString form, which the collect-confirmation check
        // compares against a bracketed string.
        return AppTestSupport.visibleTexts(view).toString();
    }

    private static String lastLoadedUrl(FavoriteDetailActivity detail) {
        // Walks the whole detail window and returns the URL of the first WebView that has loaded
        // anything, or null.
        for (View view : AppTestSupport.views(detail.getWindow().getDecorView())) {
            if (view instanceof WebView && shadowOf((WebView) view).getLastLoadedUrl() != null) {
                return shadowOf((WebView) view).getLastLoadedUrl();
            }
        }
        return null;
    }

    private static JsCallbackReceiver editorPage(EditorActivity editor) {
        for (View view : AppTestSupport.views(editor.getWindow().getDecorView())) {
            if (view instanceof WebView) {
                // Takes the first WebView found and returns the object registered under
                // "nativeCallbackHandler", cast to the callback receiver the tests call into.
                return (JsCallbackReceiver) shadowOf((WebView) view).getJavascriptInterface("nativeCallbackHandler");
            }
        }
        throw new AssertionError("no editor page");
    }

    /**
     * Reads the next intent that `from` started and asserts its target class. It then builds that
     * activity with the same intent, so its extras reach the new screen. If nothing was started,
     * the intent is null and the call throws.
     */
    static <T> T follow(android.app.Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return type.cast(Robolectric.buildActivity(type.asSubclass(android.app.Activity.class), intent).setup().get());
    }

    /** The home list row showing the text, scrolled into view, or null. */
    private static View card(MainActivity main, String text) {
        RecyclerView list = main.findViewById(R.id.swipe_target);
        // Returning null while the list or its adapter is not ready lets waitFor keep polling.
        if (list == null || list.getAdapter() == null) {
            return null;
        }
        for (int position = 0; position < list.getAdapter().getItemCount(); position++) {
            // Each position is scrolled into view and the looper idled so the adapter binds it.
            // findViewHolderForAdapterPosition returns null for rows that are not bound.
            list.scrollToPosition(position);
            ShadowLooper.idleMainLooper();
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
            if (holder != null && AppTestSupport.visibleTexts(holder.itemView).toString().contains(text)) {
                return holder.itemView;
            }
        }
        return null;
    }

    /**
     * The label matters. A clip labelled with the app name counts as copied inside the app and is
     * not offered.
     */
    private void copy(String label, String text) {
        ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText(label, text));
    }

    /** The overlay view LinkCollectPopup put on the window manager, by its id (0: the newest), or null. */
    private View overlay(int id) {
        // Views the window manager shadow holds, in the order they were added. With id 0 the last
        // one is returned, which throws on an empty list. Otherwise the first view whose own id or
        // a descendant's id matches is returned.
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
        if (id == 0) {
            return views.get(views.size() - 1);
        }
        for (View view : views) {
            if (view.getId() == id || view.findViewById(id) != null) {
                return view;
            }
        }
        return null;
    }
}
