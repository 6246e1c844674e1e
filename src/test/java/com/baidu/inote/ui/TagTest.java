/*
 * Checks tags from two sides. The first test edits tags through the screens, reading
 * TagManagerActivity rows as "name count", and then inspects the local server. The second drives
 * the tag repository directly, reading the upload JSON and feeding a hand-written syncData reply
 * through tagSyncMapper. Repository calls report through callbacks on other threads, so each
 * helper collects the result in a list or counter and blocks on AppTestSupport.waitFor. Row views
 * are never taken from the screen: bind makes a fresh holder for a position, so every lookup sees
 * the adapter's state at that moment.
 */
package com.baidu.inote.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.inote.AppTestSupport;
import com.baidu.inote.NoteApplication;
import com.baidu.inote.R;
import com.baidu.inote.database.ResultCallback;
import com.baidu.inote.editor.NoteUtil;
import com.baidu.inote.mob.bean.HttpResult;
import com.baidu.inote.service.bean.NoteListItemInfo;
import com.baidu.inote.service.bean.NoteTagInfo;
import com.baidu.inote.service.bean.TagInfo;
import com.baidu.inote.service.bean.TagListSyncInfo;
import com.baidu.inote.service.bean.TagNoteCountInfo;
import com.baidu.inote.ui.widget.recyclerview.LoadMoreRecyclerView;
import com.baidu.sapi2.SapiAccountManager;
import com.google.gson.JsonObject;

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

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Default tags on first start; TagManagerActivity creates, renames and deletes tags with
 * their note counts; TagAddActivity tags notes that TagNoteActivity then lists; uploadTagList sends
 * tags and links by syncData and merges back what the server holds.
 */
@RunWith(RobolectricTestRunner.class)
public class TagTest {

    /**
     * Shared by both tests; the static helpers read its per-user tags and links and post to it as
     * another device would.
     */
    private static LocalServer server;
    private NoteApplication app;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AppTestSupport.server();
    }

    @Before
    public void freshAccount() throws Exception {
        app = (NoteApplication) RuntimeEnvironment.getApplication();
    }

    @Test
    public void tagsAreManagedPutOnNotesListedAndSynced() throws Exception {
        AppTestSupport.login("jl-tags");
        // The session's bduss is the key under which the server stores this user's tags and links.
        final String bduss = SapiAccountManager.getInstance().getSession().bduss;

        // First start, signed in before any note: the three default tags, kept after the server's answer.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A positive last sync time means the first tag sync has answered, so the defaults checked
        // below survived it.
        AppTestSupport.waitFor(() -> app.getAppPreferences().getLastTagSyncTime() > 0);
        NoteListItemInfo first = saveNote("tagged note one");
        NoteListItemInfo second = saveNote("tagged note two");
        // Left untagged, so a count of 2 on the tag shows that only the two chosen notes were
        // linked.
        saveNote("untagged note");
        click(main.findViewById(R.id.tag));
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(TagManagerActivity.class.getName(), intent.getComponent().getClassName());
        final TagManagerActivity manager = Robolectric.buildActivity(TagManagerActivity.class, intent).setup().get();
        final RecyclerView tagList = manager.findViewById(R.id.tag_list);
        // Rows load asynchronously and their order is not fixed, hence the wait and the sorted
        // compare.
        AppTestSupport.waitFor(() -> rows(tagList).size() == 3);
        assertEquals(Arrays.asList("学习 0", "工作 0", "生活 0"), sorted(rows(tagList)));

        // Create "project" (cut to the 10 characters limit), rename "学习" and delete "生活".
        click(manager.findViewById(R.id.tag_toolbar_edit));
        click(manager.findViewById(R.id.tag_create));
        ((EditText) manager.findViewById(R.id.tag_edit)).setText("project-alpha-long");
        click(manager.findViewById(R.id.tag_save));
        AppTestSupport.waitFor(() -> rows(tagList).contains("project-al 0"));
        // A second tag of the same name is refused.
        click(manager.findViewById(R.id.tag_create));
        ((EditText) manager.findViewById(R.id.tag_edit)).setText("工作");
        click(manager.findViewById(R.id.tag_save));
        // The edit box still showing means the save was refused; cancel closes it before the
        // renames.
        assertEquals(View.VISIBLE, manager.findViewById(R.id.tag_edit_layout).getVisibility());
        click(manager.findViewById(R.id.tag_cancel));

        View learn = row(tagList, "学习");
        click(learn.findViewById(R.id.tag_item_normal_view));
        // Looked up again: the view bound before the click still shows the plain row, while a
        // fresh bind shows the edit field.
        learn = row(tagList, "学习");
        ((EditText) learn.findViewById(R.id.tag_item_edit_text)).setText("study");
        click(learn.findViewById(R.id.tag_item_save));
        View life = row(tagList, "生活");
        click(life.findViewById(R.id.tag_item_normal_view));
        // Same for delete: its button is taken from a row bound after the click opened it.
        click(row(tagList, "生活").findViewById(R.id.tag_item_delete));
        click(manager.findViewById(R.id.tag_toolbar_finish));
        AppTestSupport.waitFor(() -> sorted(rows(tagList)).equals(Arrays.asList("project-al 0", "study 0", "工作 0")));

        // Tag two notes in TagAddActivity, as the editor opens it.
        final TagInfo work = tagNamed("工作");
        for (NoteListItemInfo note : Arrays.asList(first, second)) {
            // Each note gets its own TagAddActivity, built with that note's id in note_id.
            Intent add = new Intent(app, TagAddActivity.class).putExtra("note_id", note.id);
            final TagAddActivity tagAdd = Robolectric.buildActivity(TagAddActivity.class, add).setup().get();
            final RecyclerView addList = tagAdd.findViewById(R.id.recycler_view);
            AppTestSupport.waitFor(() -> addList.getAdapter() != null);
            // indexOf counts tags from adapter position 1, so adding 1 gets the position back; a
            // tag bound at position 3 gives 2, and 1 + 2 binds 3 again.
            View item = bind(addList, 1 + indexOf(addList, "工作"));
            click(item.findViewById(R.id.item_layout));
            tagAdd.finish();
        }
        // The manager's count reaches 2 only once both links are stored; the wait covers that
        // delay.
        AppTestSupport.waitFor(() -> rows(tagList).contains("工作 2"));

        // The tag's screen lists the two notes.
        click(row(tagList, "工作").findViewById(R.id.tag_item_normal_view));
        Intent open = shadowOf(manager).getNextStartedActivity();
        TagNoteActivity tagNotes = Robolectric.buildActivity(TagNoteActivity.class, open).setup().get();
        final LoadMoreRecyclerView notes = tagNotes.findViewById(R.id.swipe_target);
        // getData may still be null before the first load, hence the null check.
        AppTestSupport.waitFor(() -> notes.getData() != null && notes.getData().size() == 2);
        assertTrue(notes.getData().containsAll(Arrays.asList(first, second)));
        assertEquals("工作", ((TextView) tagNotes.findViewById(R.id.tag_toolbar_note_name)).getText().toString());

        // Leaving the manager uploads tags and links; a tag added on the server comes back.
        postServerTag(bduss, 777000L, "from server");
        manager.finish();
        AppTestSupport.waitFor(() -> serverTag(bduss, work.tagId) != null && tagNamed("from server") != null);
        // The renamed tag is on the server with status 0, a live tag; deletions carry -1, as the
        // second test shows.
        assertEquals(0L, serverTag(bduss, tagNamed("study").tagId).get("status").getAsLong());
        // Both notes' links to the work tag reached the server as live links.
        assertEquals(2, linksOf(bduss, work.tagId));
    }

    @Test
    public void syncJsonCarriesChangesAndServerTagsMergeBack() throws Exception {
        NoteListItemInfo note = saveNote("note with tags");
        TagInfo keep = new TagInfo();
        keep.tagName = "keep";
        TagInfo drop = new TagInfo();
        drop.tagName = "drop";
        save(keep);
        save(drop);
        link(drop, note);
        // Reset by hand because deleteTagById is called directly rather than through save or link.
        done = 0;
        // Deleting a linked tag keeps both the tag and its link as local changes with status -1,
        // which is what the JSON below must show.
        app.getTagRepository().deleteTagById(drop.tagId, callback);
        AppTestSupport.waitFor(() -> done == 1);

        // The upload JSON: every changed tag and link with its state.
        JSONObject json = new JSONObject(syncJson());
        // Compared as strings, so keep's entry must carry exactly tagid, tag and status, in that
        // order, with status 0.
        assertEquals(new JSONObject().put("tagid", keep.tagId).put("tag", "keep").put("status", 0).toString(),
                find(json.getJSONArray("tag"), keep.tagId).toString());
        assertEquals(-1, find(json.getJSONArray("tag"), drop.tagId).getInt("status"));
        // Index 0 is enough because the drop link is the only link made in this test.
        JSONObject dropLink = json.getJSONArray("notetag").getJSONObject(0);
        assertEquals(drop.tagId, dropLink.getLong("tagid"));
        assertEquals(note.id, dropLink.getLong("noteid"));
        assertEquals(-1, dropLink.getInt("status"));

        // The server's answer: "keep" deleted elsewhere, a new tag "server" on the note.
        String reply = "{\"code\":0,\"msg\":\"\",\"data\":{\"synctime\":99,\"tag\":["
                + "{\"tagid\":" + keep.tagId + ",\"tag\":\"keep\",\"status\":-1,\"userid\":\"default_user\"},"
                + "{\"tagid\":5551,\"tag\":\"server\",\"status\":0,\"userid\":\"default_user\"}],"
                + "\"notetag\":[{\"tagid\":5551,\"noteid\":" + note.id + ",\"status\":0,\"userid\":\"default_user\"}]}}";
        // The TypeToken keeps the generic type, so Gson builds a TagListSyncInfo inside the
        // HttpResult rather than a plain map.
        final HttpResult<TagListSyncInfo> result = new com.google.gson.Gson().fromJson(reply,
                new com.google.gson.reflect.TypeToken<HttpResult<TagListSyncInfo>>() { }.getType());
        final boolean[] merged = new boolean[1];
        // The mapper runs on a separate thread while the test thread polls merged[0], which is set
        // only after call returns.
        new Thread(() -> {
            app.getTagRepository().tagSyncMapper().call(result);
            merged[0] = true;
        }).start();
        AppTestSupport.waitFor(() -> merged[0]);

        // keep is gone because the server marked it -1; drop, whose deletion was pending, is
        // purged as well.
        assertTrue(tagNamed("keep") == null && tagNamed("drop") == null);
        assertEquals("server", tagNamed("server").tagName);
        // The note now carries only the server's tag, linked by id 5551.
        assertEquals("server", tagsOf(note).get(0).tagName);
        assertEquals(1, tagsOf(note).size());
        // What came from the server is not sent back; the purged deletions are gone.
        assertEquals("{}", syncJson());
    }

    // ---------------------------------------------------------------- helpers

    private int done;
    /**
     * Counts successes into done; save, link and the deletion reset it to 0 first and wait for 1.
     * onError does nothing, so a failed call leaves the wait unmet.
     */
    private final ResultCallback<Boolean> callback = new ResultCallback<Boolean>() {
        @Override
        public void onSuccess(Boolean result) {
            done++;
        }

        @Override
        public void onError(Throwable e) {
        }
    };

    private void save(TagInfo tag) throws Exception {
        done = 0;
        app.getTagRepository().updateTag(tag, callback);
        AppTestSupport.waitFor(() -> done == 1);
    }

    private void link(TagInfo tag, NoteListItemInfo note) throws Exception {
        NoteTagInfo link = new NoteTagInfo();
        link.noteId = note.id;
        link.tagId = tag.tagId;
        // Marked modified so the link counts as a local change and appears in the upload JSON.
        link.isModified = true;
        done = 0;
        app.getTagRepository().updateNoteTag(link, callback);
        AppTestSupport.waitFor(() -> done == 1);
    }

    /**
     * Returns the string getTagName delivers, which the tests parse as the upload JSON with tag
     * and notetag arrays, or "{}" when nothing has changed.
     */
    private String syncJson() throws Exception {
        final List<String> box = new ArrayList<>();
        app.getTagRepository().getTagName(new ResultCallback<String>() {
            @Override
            public void onSuccess(String result) {
                box.add(result);
            }

            @Override
            public void onError(Throwable e) {
            }
        });
        AppTestSupport.waitFor(() -> !box.isEmpty());
        return box.get(0);
    }

    private List<TagInfo> tagsOf(NoteListItemInfo note) throws Exception {
        final List<List<TagInfo>> box = new ArrayList<>();
        app.getTagRepository().loadTagsForNote(note.id, new ResultCallback<List<TagInfo>>() {
            @Override
            public void onSuccess(List<TagInfo> result) {
                box.add(result);
            }

            @Override
            public void onError(Throwable e) {
            }
        });
        AppTestSupport.waitFor(() -> !box.isEmpty());
        return box.get(0);
    }

    /**
     * Linear search by tagid; when the id is missing, the assertion message lists the whole array.
     */
    private static JSONObject find(JSONArray array, long tagId) throws Exception {
        for (int i = 0; i < array.length(); i++) {
            if (array.getJSONObject(i).getLong("tagid") == tagId) {
                return array.getJSONObject(i);
            }
        }
        throw new AssertionError("no tag " + tagId + " in " + array);
    }

    private NoteListItemInfo saveNote(String text) throws Exception {
        // A freshly generated id per note; content gets an HTML paragraph and the brief gets the
        // plain text before saving.
        NoteListItemInfo note = NoteUtil.createLinkNote(app, NoteUtil.generateNoteId(), text);
        note.content = "<p>" + text + "</p>";
        note.contentBrief = text;
        final boolean[] saved = new boolean[1];
        app.getNoteOperator().saveNotes(new ArrayList<>(Arrays.asList(note)), new ResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                saved[0] = result;
            }

            @Override
            public void onError(Throwable e) {
            }
        });
        // Waits for a true result; a false result or an error leaves saved[0] false and the wait
        // unmet.
        AppTestSupport.waitFor(() -> saved[0]);
        return note;
    }

    /**
     * Loads every tag and returns the first with exactly this name, or null, which the tests use
     * to prove a deletion.
     */
    private TagInfo tagNamed(String name) throws Exception {
        final List<List<TagInfo>> box = new ArrayList<>();
        app.getTagRepository().loadAllTags(new ResultCallback<List<TagInfo>>() {
            @Override
            public void onSuccess(List<TagInfo> result) {
                box.add(result);
            }

            @Override
            public void onError(Throwable e) {
            }
        });
        AppTestSupport.waitFor(() -> !box.isEmpty());
        for (TagInfo tag : box.get(0)) {
            if (name.equals(tag.tagName)) {
                return tag;
            }
        }
        return null;
    }

    /** "name count" of each row of the manager's list. */
    private static List<String> rows(RecyclerView list) {
        List<String> rows = new ArrayList<>();
        RecyclerView.Adapter adapter = list.getAdapter();
        // Every position is bound, including rows not laid out on screen; with no adapter yet, the
        // list is empty.
        for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
            View row = bind(list, i);
            rows.add(((TextView) row.findViewById(R.id.tag_item_text)).getText() + " "
                    + ((TextView) row.findViewById(R.id.tag_item_number)).getText());
        }
        return rows;
    }

    private static View row(RecyclerView list, String name) {
        List<String> rows = rows(list);
        for (int i = 0; i < rows.size(); i++) {
            // The trailing space stops a name from matching a longer one that starts with it, such
            // as "study" against "study2".
            if (rows.get(i).startsWith(name + " ")) {
                return bind(list, i);
            }
        }
        throw new AssertionError("no row " + name + " in " + rows);
    }

    private static int indexOf(RecyclerView list, String name) {
        RecyclerView.Adapter adapter = list.getAdapter();
        // Position 0 is never checked, and an item without a tag_name view is passed over; the
        // result is the position minus 1.
        for (int i = 1; i < adapter.getItemCount(); i++) {
            View item = bind(list, i);
            TextView text = item.findViewById(R.id.tag_name);
            if (text != null && name.equals(text.getText().toString())) {
                return i - 1;
            }
        }
        throw new AssertionError("no tag " + name);
    }

    private static List<String> sorted(List<String> rows) {
        List<String> copy = new ArrayList<>(rows);
        java.util.Collections.sort(copy);
        return copy;
    }

    /** Clicks as a user would: butterknife drops a second click until the main looper has run. */
    private static void click(View view) {
        view.performClick();
        // Also runs whatever the click posted, so the next read of a view sees its update.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
    }

    /** The bound item view at the position, as the list would show it. */
    private static View bind(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        // A new holder on each call: the view is not attached to the list and shows the adapter's
        // state only as of this bind.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    private static JsonObject serverTag(String bduss, long tagId) {
        for (JsonObject tag : server.getTags(bduss)) {
            if (tag.get("tagid").getAsLong() == tagId) {
                return tag;
            }
        }
        return null;
    }

    private static int linksOf(String bduss, long tagId) {
        int count = 0;
        for (JsonObject link : server.getNoteTags(bduss)) {
            // Only links with status 0 count, so deleted links, with status -1, are left out.
            if (link.get("tagid").getAsLong() == tagId && link.get("status").getAsLong() == 0) {
                count++;
            }
        }
        return count;
    }

    /** Another device of the user adds a tag by syncData. */
    private static void postServerTag(String bduss, long tagId, String name) throws Exception {
        JSONObject text = new JSONObject().put("tag", new JSONArray().put(
                new JSONObject().put("tagid", tagId).put("tag", name).put("status", 0)));
        // synctime=0 goes in the query; the body is form-encoded, with the JSON in the text field.
        HttpURLConnection connection = (HttpURLConnection) new URL(server.getNoteApiBaseUrl()
                + "api.do?ac=syncData&synctime=0").openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        // The bduss goes in the clientparams header, encoded by LocalServer, so the server stores
        // the tag for this user.
        connection.setRequestProperty("clientparams", LocalServer.encodeClientParams("bduss=" + bduss));
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(("text=" + URLEncoder.encode(text.toString(), "UTF-8")).getBytes("UTF-8"));
        }
        assertEquals(200, connection.getResponseCode());
        connection.disconnect();
    }
}
