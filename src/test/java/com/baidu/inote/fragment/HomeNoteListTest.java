/*
 * Robolectric tests of the home note list against the local note server, plus one direct test of
 * the sync merge rules. Notes are written to the database through the note operator, and the test
 * waits for each callback with AppTestSupport.waitFor. The screens are driven through
 * MainActivity, the editor page bridge and batch-mode buttons, and the list order is read back
 * from the list view's data. postNoteSync plays another device of the same user, and a throwaway
 * HTTP server plays a note service that rejects the session. The merge test feeds a hand-built
 * sync answer to the operator's merge function and checks the database and the merged, pin-sorted
 * list.
 */
package com.baidu.inote.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.baidu.inote.AppTestSupport;
import com.baidu.inote.NoteApplication;
import com.baidu.inote.R;
import com.baidu.inote.account.AccountManager;
import com.baidu.inote.account.LoginActivity;
import com.baidu.inote.database.ResultCallback;
import com.baidu.inote.editor.NoteUtil;
import com.baidu.inote.service.bean.NoteListItemInfo;
import com.baidu.inote.ui.MainActivity;
import com.baidu.inote.ui.editor.EditorActivity;
import com.baidu.inote.ui.editor.NoteEditorTest;
import com.baidu.inote.ui.widget.uistatus.MainListStatusView;
import com.baidu.sapi2.SapiAccountManager;
import com.baidu.inote.mob.bean.HttpResult;
import com.baidu.inote.service.bean.NoteListSyncInfo;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpServer;

import localserver.LocalServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The home note list from the database, pull to refresh against the note server,
 * pinning and deleting to the recycle bin in batch mode.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeNoteListTest {

    /**
     * Shared by every test in the class to read and post notes per bduss.
     */
    private static LocalServer server;

    private NoteApplication app;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AppTestSupport.server();
    }

    @Before
    public void freshAccount() throws Exception {
        // Only the application is taken here. Accounts are set up inside the tests that need one.
        app = (NoteApplication) RuntimeEnvironment.getApplication();
    }

    @Test
    public void listSyncPinAndDeleteToRecycleBin() throws Exception {
        AppTestSupport.login("j-home-list");
        final String bduss = SapiAccountManager.getInstance().getSession().bduss;
        // Base time for the local notes: pinned at now − 3000, older at now − 2000, newer at now −
        // 1000.
        long now = System.currentTimeMillis();
        // Three notes in the database: an old pinned one, an older and a newer plain one.
        final NoteListItemInfo pinned = localNote("pinned old", now - 3000, 1);
        final NoteListItemInfo older = localNote("older", now - 2000, 0);
        final NoteListItemInfo newer = localNote("newer", now - 1000, 0);
        save(Arrays.asList(pinned, older, newer));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        // The first load uploads the local notes.
        AppTestSupport.waitFor(() -> server.getNote(bduss, newer.id) != null
                && server.getNote(bduss, pinned.id) != null && server.getNote(bduss, older.id) != null);
        // A last sync time above zero shows that the first sync has finished.
        AppTestSupport.waitFor(() -> app.getAppPreferences().getLastAsyncTime() > 0);
        final MainListStatusView listView = main.findViewById(R.id.swipe_refresh);
        AppTestSupport.waitFor(() -> ids(listView).size() >= 3);
        // The pinned note lists first although it has the oldest order time.
        assertEquals(pinned.id, (long) ids(listView).get(0));
        // Among the three, the pinned one comes first and then the later order time: newer (now −
        // 1000) before older (now − 2000).
        assertEquals(Arrays.asList(pinned.id, newer.id, older.id), ids(listView, pinned, newer, older));

        // Another device changes a note and adds one; a pull to refresh brings both in.
        JsonObject changed = server.getNote(bduss, older.id);
        changed.addProperty("content", "<p>changed elsewhere</p>");
        changed.addProperty("ordertime", now + 2000);
        final long otherId = NoteUtil.generateNoteId();
        // The new note is copied from the changed one through its JSON text. Only its id, content
        // and order time differ.
        JSONObject other = new JSONObject(changed.toString());
        other.put("id", otherId);
        other.put("content", "<p>from other device</p>");
        other.put("ordertime", now + 1000);
        // Sent with synctime 0 under the same bduss, so the server stores both notes for this
        // user.
        postNoteSync(bduss, new JSONArray().put(new JSONObject(changed.toString())).put(other));
        // Starting the refresh here stands in for a pull-down gesture.
        swipeToLoad(main).setRefreshing(true);
        AppTestSupport.waitFor(() -> ids(listView).contains(otherId));
        AppTestSupport.waitFor(() -> ids(listView).indexOf(older.id) == 1);
        assertEquals(Arrays.asList(pinned.id, older.id, newer.id), ids(listView, pinned, newer, older));
        // The other device's note (now + 1000) lists above newer (now − 1000).
        assertTrue(ids(listView).indexOf(otherId) < ids(listView).indexOf(newer.id));
        assertTrue(AppTestSupport.visibleTexts(main.getWindow().getDecorView()).contains("changed elsewhere"));

        // Batch mode: long press the newest unpinned note, pin it.
        RecyclerView recycler = main.findViewById(R.id.swipe_target);
        // A long press on a row enters batch mode with that note selected.
        itemView(listView, recycler, newer.id).performLongClick();
        View batch = main.findViewById(R.id.main_batch);
        assertEquals(View.VISIBLE, batch.getVisibility());
        // The left batch button pins the selected note. The pin must reach the server and move the
        // note to the top.
        main.findViewById(R.id.batch_btn_left_layout).performClick();
        AppTestSupport.waitFor(() -> server.getNote(bduss, newer.id).get("top").getAsInt() == 1);
        AppTestSupport.waitFor(() -> ids(listView).indexOf(newer.id) == 0);
        // The batch bar goes away once the action is done.
        assertEquals(View.GONE, batch.getVisibility());

        // Batch delete: the note goes to the recycle bin here and on the server.
        itemView(listView, recycler, otherId).performLongClick();
        main.findViewById(R.id.batch_delete_layout).performClick();
        // Status −2 on the server marks the note as in the recycle bin.
        AppTestSupport.waitFor(() -> server.getNote(bduss, otherId).get("status").getAsInt() == -2);
        assertFalse(ids(listView).contains(otherId));
        final List<NoteListItemInfo> recycled = new ArrayList<>();
        app.getNoteOperator().loadRecentNotes(new ResultCallback<List<NoteListItemInfo>>() {
            @Override
            public void onSuccess(List<NoteListItemInfo> result) {
                recycled.addAll(result);
            }

            @Override
            public void onError(Throwable e) {
            }
        });
        AppTestSupport.waitFor(() -> !recycled.isEmpty());
        // The note just deleted must be the first one loadRecentNotes returns.
        assertEquals(otherId, recycled.get(0).id);
    }

    @Test
    public void openListFollowsTheEditorsCreatePinAndDelete() throws Exception {
        // No login here. The list is waited on until it is non-empty before the editor is opened.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        AppTestSupport.waitFor(() -> main.findViewById(R.id.swipe_refresh) != null
                && !((MainListStatusView) main.findViewById(R.id.swipe_refresh)).getData().isEmpty());
        final MainListStatusView listView = main.findViewById(R.id.swipe_refresh);
        main.findViewById(R.id.main_btm_text).performClick();
        EditorActivity editor = NoteEditorTest.follow(main);
        NoteEditorTest.page(editor, "callback-html-loaded", "");
        NoteEditorTest.page(editor, "callback-response-update-note", "true##true##<p>written just now</p>");
        // A new note lists first, above the guide notes.
        AppTestSupport.waitFor(() -> shownRows(main).get(0).startsWith("written just now"));

        editor.findViewById(R.id.menu_more).performClick();
        // The pin entry of the editor's "more" menu, reached as the application's latest popup.
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.note_dialog_top).performClick();
        // The page answers the editor's next autosave request with its unchanged content.
        NoteEditorTest.page(editor, "callback-response-update-note", "false##false##<p>written just now</p>");
        AppTestSupport.waitFor(() -> shownRows(main).get(0).startsWith("written just now") && shownRows(main).get(0).endsWith("[pinned]"));

        editor.findViewById(R.id.menu_more).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.note_dialog_dele).performClick();
        // The editor closes; the page answers its last save request.
        NoteEditorTest.page(editor, "callback-response-update-note", "false##true##<p>written just now</p>");
        // Joining with "|" lets a single contains check cover every row.
        AppTestSupport.waitFor(() -> !String.join("|", shownRows(main)).contains("written just now"));
        // Every entry in the list data must have a row on screen.
        assertEquals(listView.getData().size(), shownRows(main).size());
        // A set of the rows has the same size as the rows only when no row repeats.
        assertEquals(new java.util.HashSet<>(shownRows(main)).size(), shownRows(main).size());
    }

    @Test
    public void recreatedHomeStillOpensBatchMode() throws Exception {
        // A rotation recreates the activity; the restored list fragment must take the new batch bar.
        ActivityController<MainActivity> first =
                Robolectric.buildActivity(MainActivity.class).setup().visible();
        AppTestSupport.waitFor(() -> first.get().findViewById(R.id.swipe_refresh) != null);
        Bundle state = new Bundle();
        // The saved state is taken before the activity is torn down and then handed to a new
        // activity, as after a rotation.
        first.saveInstanceState(state).pause().stop().destroy();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup(state).visible().get();
        AppTestSupport.waitFor(() -> main.findViewById(R.id.swipe_refresh) != null
                && !ids((MainListStatusView) main.findViewById(R.id.swipe_refresh)).isEmpty());
        MainListStatusView listView = main.findViewById(R.id.swipe_refresh);
        // The first row is long-pressed. The batch bar must show on the recreated screen.
        itemView(listView, (RecyclerView) main.findViewById(R.id.swipe_target), ids(listView).get(0)).performLongClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_batch).getVisibility());
    }

    /** The rows the list shows, top down: their texts, marked when the pin shows; no blank rows. */
    private static List<String> shownRows(MainActivity main) {
        // Lays the window out first, so the RecyclerView's children exist and have text.
        NoteEditorTest.layout(main);
        RecyclerView recycler = main.findViewById(R.id.swipe_target);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < recycler.getChildCount(); i++) {
            View row = recycler.getChildAt(i);
            // Only children that contain the pin view count as note rows. Each such row must show
            // some text, and " [pinned]" is added when the pin is shown.
            View pin = row.findViewById(R.id.note4_top);
            String texts = String.join(" ", AppTestSupport.visibleTexts(row));
            if (pin != null) {
                assertFalse("blank row", texts.isEmpty());
                rows.add(texts + (pin.isShown() ? " [pinned]" : ""));
            }
        }
        return rows;
    }

    @Test
    public void sessionEndsWhenTheServerAnswersCode40() throws Exception {
        AppTestSupport.login("j-home-expired");
        final NoteListItemInfo note = localNote("to delete", System.currentTimeMillis(), 0);
        save(Collections.singletonList(note));
        // A note service that finds the session invalid.
        HttpServer expired = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        expired.createContext("/", exchange -> {
            // Every path answers with HTTP 200, and the session error is only in the JSON body's
            // code 40.
            byte[] body = "{\"code\":40,\"msg\":\"session invalid\"}".getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        expired.start();
        // The original URL is saved so the finally block can put it back.
        String serverUrl = System.getProperty("inote.server.url");
        System.setProperty("inote.server.url", "http://127.0.0.1:" + expired.getAddress().getPort() + "/service/");
        try {
            // The components are reset after the property changes, and again after it is restored
            // in finally, so the rest of the suite runs against the original server.
            AppTestSupport.resetComponents();
            app.fillDeviceInfo(false);
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
            AppTestSupport.waitFor(() -> main.findViewById(R.id.swipe_refresh) != null
                    && ids((MainListStatusView) main.findViewById(R.id.swipe_refresh)).contains(note.id));
            final MainListStatusView listView = main.findViewById(R.id.swipe_refresh);
            // The user is still logged in before any request has met code 40.
            assertTrue(AccountManager.getInstance(app).isLoggedIn());

            itemView(listView, (RecyclerView) main.findViewById(R.id.swipe_target), note.id).performLongClick();
            main.findViewById(R.id.batch_delete_layout).performClick();
            // The delete request meets code 40, and that ends the session.
            AppTestSupport.waitFor(() -> !AccountManager.getInstance(app).isLoggedIn());
            assertFalse(ids(listView).contains(note.id));
            // The local delete still takes effect: the note leaves the list and is stored with
            // delete state −2.
            assertEquals(-2, load(note.id).noteDeleteState);
            Intent started;
            // Started activities are drained until LoginActivity appears. If the queue runs out,
            // assertNotNull fails.
            do {
                started = shadowOf(app).getNextStartedActivity();
                assertNotNull("LoginActivity not started", started);
            } while (!LoginActivity.class.getName().equals(started.getComponent().getClassName()));
        } finally {
            System.setProperty("inote.server.url", serverUrl);
            AppTestSupport.resetComponents();
            // Stops the throwaway server at once, with no delay.
            expired.stop(0);
        }
    }

    @Test
    public void syncMergeRules() throws Exception {
        // The option id used for both the local notes and the server answer, so the merge treats
        // them as the same notes.
        String option = app.getConfig().getOptionId();
        NoteListItemInfo localNewer = localNote("local newer", 1000, 0);
        // localNewer has local version 5 against the server's 3. serverNewer has 2 against 4.
        // deleted has 1 against 2, but its server status is −1.
        localNewer.version = 5;
        NoteListItemInfo serverNewer = localNote("server older", 1000, 0);
        serverNewer.version = 2;
        // serverNewer has no local edits, so the server copy can replace it.
        serverNewer.isNoteModified = false;
        NoteListItemInfo deleted = localNote("deleted there", 1000, 0);
        deleted.version = 1;
        save(Arrays.asList(localNewer, serverNewer, deleted));
        // This id exists only on the server, in its recycle bin.
        long recycledId = NoteUtil.generateNoteId();

        // The server's answer to a noteSync, as its JSON reads.
        JSONArray notes = new JSONArray()
                .put(serverNote(localNewer.id, option, 3, "<p>stale on server</p>", 1, 0))
                .put(serverNote(serverNewer.id, option, 4, "<p>newer on server</p>", 0, 0))
                .put(serverNote(deleted.id, option, 2, "<p>deleted there</p>", 0, -1))
                .put(serverNote(recycledId, option, 1, "<p>in the bin there</p>", 0, -2));
        String json = new JSONObject().put("code", 0).put("data", new JSONObject()
                .put("sysnctime", 99).put("notelist", notes).put("favoritelist", new JSONArray())).toString();
        // The TypeToken keeps the generic type, so Gson builds a NoteListSyncInfo inside the
        // result.
        HttpResult<NoteListSyncInfo> result = new Gson().fromJson(json,
                new TypeToken<HttpResult<NoteListSyncInfo>>() { }.getType());
        // The merge function is applied directly to the parsed answer, with no network call.
        app.getNoteOperator().mergeSyncResult().call(result);

        // Local copy newer: its text stays, still to be uploaded; the pin follows the server.
        NoteListItemInfo kept = load(localNewer.id);
        assertEquals("<p>local newer</p>", kept.content);
        assertEquals(5, kept.version);
        // The local text and version win, but the pin comes from the server's top value of 1.
        assertEquals(1, kept.topState);
        // It stays marked as modified, so the local copy is still uploaded later.
        assertTrue(kept.isNoteModified);
        // Server copy newer: it replaces the local one.
        NoteListItemInfo replaced = load(serverNewer.id);
        assertEquals("<p>newer on server</p>", replaced.content);
        assertEquals(4, replaced.version);
        // Deleted on the server: gone here; moved to the recycle bin there: in the bin here.
        assertNull(load(deleted.id));
        // Status −2 stores the server-only note here, in the recycle bin.
        assertEquals(-2, load(recycledId).noteDeleteState);

        // The list takes the merged notes: the deleted and recycled ones leave it, pins go first.
        List<NoteListItemInfo> shown = new ArrayList<>(Arrays.asList(load(serverNewer.id), deleted));
        shown = NoteUtil.mergeNoteLists(app, result.getData().notelist, shown);
        NoteUtil.sortNotesByTop(shown);
        List<Long> ids = new ArrayList<>();
        for (NoteListItemInfo note : shown) {
            ids.add(note.id);
        }
        // The pinned localNewer comes first, then serverNewer. The deleted note and the recycled
        // note are both absent.
        assertEquals(Arrays.asList(localNewer.id, serverNewer.id), ids);
    }

    private JSONObject serverNote(long id, String option, long version, String content, int top,
                                  int status) throws Exception {
        // Order time and last modified are always 1000, the same as the local notes' times. Only
        // the version, pin, status and content differ between entries.
        return new JSONObject().put("id", id).put("optionid", option)
                .put("userid", AccountManager.getInstance(app).getDefaultUid())
                .put("noteversion", version).put("ordertime", 1000).put("lastmodified", 1000)
                .put("top", top).put("status", status).put("type", 0).put("content", content)
                .put("title", "").put("apath", "").put("isremind", false).put("tags", 1)
                .put("remind", new JSONObject().put("content", "").put("remindtime", 0).put("remindid", 0));
    }

    private NoteListItemInfo load(long id) throws Exception {
        // A holder the callback fills from another thread. A null result is stored as "none" and
        // an error as the exception, so waitFor ends either way. Both cases return null.
        final Object[] loaded = new Object[1];
        app.getNoteOperator().loadNote(id, new ResultCallback<NoteListItemInfo>() {
            @Override
            public void onSuccess(NoteListItemInfo result) {
                loaded[0] = result == null ? "none" : result;
            }

            @Override
            public void onError(Throwable e) {
                loaded[0] = e;
            }
        });
        AppTestSupport.waitFor(() -> loaded[0] != null);
        return loaded[0] instanceof NoteListItemInfo ? (NoteListItemInfo) loaded[0] : null;
    }

    /**
     * The note is stored as a local note with unsynced changes and order and modify times set to
     * orderTime. That is why the first home load uploads it.
     */
    private NoteListItemInfo localNote(String text, long orderTime, int top) {
        NoteListItemInfo note = new NoteListItemInfo();
        note.id = NoteUtil.generateNoteId();
        note.userId = AccountManager.getInstance(app).getDefaultUid();
        note.optionid = app.getConfig().getOptionId();
        note.isLocalNote = true;
        note.content = "<p>" + text + "</p>";
        note.contentBrief = text;
        note.searchIndx = text;
        note.orderTime = orderTime;
        note.lastModifyTime = orderTime;
        note.topState = top;
        note.isNoteModified = true;
        return note;
    }

    /**
     * The callback gets a copy of the list. onError does nothing, so a failed save shows up as a
     * waitFor timeout.
     */
    private void save(List<NoteListItemInfo> notes) throws Exception {
        final boolean[] saved = new boolean[1];
        app.getNoteOperator().saveNotes(new ArrayList<>(notes), new ResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                saved[0] = true;
            }

            @Override
            public void onError(Throwable e) {
            }
        });
        AppTestSupport.waitFor(() -> saved[0]);
    }

    /** The ids of the given notes in list order. */
    private static List<Long> ids(MainListStatusView listView, NoteListItemInfo... notes) {
        List<Long> mine = new ArrayList<>();
        for (NoteListItemInfo note : notes) {
            mine.add(note.id);
        }
        List<Long> ids = ids(listView);
        // retainAll keeps the list view's order and drops every id not among the given notes.
        ids.retainAll(mine);
        return ids;
    }

    private static List<Long> ids(MainListStatusView listView) {
        List<Long> ids = new ArrayList<>();
        for (Object item : listView.getData()) {
            ids.add(((NoteListItemInfo) item).id);
        }
        return ids;
    }

    private static com.aspsine.swipetoloadlayout.SwipeToLoadLayout swipeToLoad(MainActivity main) {
        return main.findViewById(R.id.swipeToLoadLayout);
    }

    private static View itemView(MainListStatusView listView, RecyclerView recycler, long noteId) {
        // The list is laid out 4000 pixels tall so that rows further down are bound too. A missing
        // id gives position −1, no holder, and a failed assertion naming the note.
        recycler.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 720, 4000);
        int position = ids(listView).indexOf(noteId);
        RecyclerView.ViewHolder holder = recycler.findViewHolderForAdapterPosition(position);
        assertNotNull("no row for note " + noteId, holder);
        return holder.itemView;
    }

    /** What another device of the same user sends to the note service. */
    static void postNoteSync(String bduss, JSONArray notes) throws Exception {
        // The noteSync call takes the notes as a form-encoded "text" value. The clientparams
        // header carries the bduss that picks the user.
        URL url = new URL(server.getNoteApiBaseUrl() + "api.do?ac=noteSync&synctime=0");
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("clientparams", LocalServer.encodeClientParams("bduss=" + bduss));
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(("text=" + URLEncoder.encode(notes.toString(), "UTF-8")).getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, connection.getResponseCode());
        // The response must be 200, and its body is closed without being read.
        connection.getInputStream().close();
    }
}
