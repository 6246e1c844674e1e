/*
 * Exercises the note recycle bin end to end. Notes are saved straight through the app's note
 * operator with a chosen delete state, and optionally an image file in the image directory. The
 * logged-in test drives the home list and the bin with long presses, clicks and action buttons. It
 * then polls the shared LocalServer for each note's status together with the local lists and
 * files. The logged-out test checks the same transitions in the local store only. The helpers turn
 * the operator's asynchronous callbacks into blocking calls by filling a box and polling it with
 * AppTestSupport.waitFor.
 */
package com.baidu.inote.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.baidu.inote.AppTestSupport;
import com.baidu.inote.NoteApplication;
import com.baidu.inote.R;
import com.baidu.inote.database.ResultCallback;
import com.baidu.inote.editor.NoteUtil;
import com.baidu.inote.mob.util.FileUtils;
import com.baidu.inote.service.bean.NoteListItemInfo;
import com.baidu.inote.ui.widget.recyclerview.LoadMoreRecyclerView;
import com.baidu.inote.ui.widget.uistatus.RecycleListStatusView;
import com.baidu.sapi2.SapiAccountManager;
import com.google.gson.JsonObject;

import localserver.LocalServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Notes deleted from the home list go to the recycle bin (-2); from the bin they are restored
 * (0, noteRecover) or deleted for good (-1, noteEmpty, attachment files removed), one by one or
 * all at once; logged out the same runs locally only.
 */
@RunWith(RobolectricTestRunner.class)
public class RecycleBinTest {

    private static LocalServer server;
    /**
     * Reassigned before each test, because Robolectric supplies a new application for every test.
     */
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
    public void deletedNotesGoThroughTheBinToRestoreOrDeleteForGood() throws Exception {
        AppTestSupport.login("jl-recycle");
        // The session's bduss is the key that server.getNote takes to find this account's notes.
        final String bduss = SapiAccountManager.getInstance().getSession().bduss;
        final NoteListItemInfo first = saveNote("first recycled note", "first.jpg");
        final NoteListItemInfo second = saveNote("second recycled note", "second.jpg");
        // The third note has no image, so it needs no file and is never checked for one.
        final NoteListItemInfo third = saveNote("third recycled note", null);

        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        // homeList returns null until a LoadMoreRecyclerView holds data, so this waits for the
        // first load.
        AppTestSupport.waitFor(() -> homeList(main) != null);
        final LoadMoreRecyclerView home = homeList(main);
        // Also waits until the server holds the last saved note, so the deletes below act on notes
        // the server already knows.
        AppTestSupport.waitFor(() -> homeIds(home).containsAll(Arrays.asList(first.id, second.id, third.id))
                && server.getNote(bduss, third.id) != null);

        // Delete the three from the home list (long press, batch delete).
        longPress(home, first.id);
        click(home, second.id);
        click(home, third.id);
        main.findViewById(R.id.batch_delete_layout).performClick();
        // Only the first and third notes are checked here; the second shows up later as one of the
        // three notes in the bin.
        AppTestSupport.waitFor(() -> !homeIds(home).contains(first.id) && !homeIds(home).contains(third.id)
                && status(bduss, first.id) == -2 && status(bduss, third.id) == -2);

        // The drawer opens the bin, which lists them.
        main.findViewById(R.id.recycler).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(RecycleBinActivity.class.getName(), intent.getComponent().getClassName());
        final RecycleBinActivity bin = Robolectric.buildActivity(RecycleBinActivity.class, intent)
                .setup().visible().get();
        final RecycleListStatusView binView = bin.findViewById(R.id.loadmore_recycler);
        final LoadMoreRecyclerView binList = bin.findViewById(R.id.swipe_target);
        // All three deleted notes must be listed before any of them is restored.
        AppTestSupport.waitFor(() -> binIds(binView).size() == 3);

        // Restore the third: back in the home list and on the server.
        longPress(binList, third.id);
        // The left batch button restores the selected note; the right-hand flow below deletes it
        // for good.
        bin.findViewById(R.id.batch_btn_left_layout).performClick();
        // The note is restored when it has left the bin, is back in the home list, and its server
        // status is 0.
        AppTestSupport.waitFor(() -> binIds(binView).size() == 2 && homeIds(home).contains(third.id)
                && status(bduss, third.id) == 0);

        // Delete the first for good: gone locally with its image, -1 on the server.
        longPress(binList, first.id);
        bin.findViewById(R.id.batch_delete_layout).performClick();
        AppTestSupport.waitFor(() -> binIds(binView).size() == 1 && status(bduss, first.id) == -1
                && !imageFile("first.jpg").exists());
        // Deleting one note for good removes only its own image; the second note's file is still
        // there.
        assertTrue(imageFile("second.jpg").exists());

        // Empty the bin: the second goes the same way and the empty view shows.
        shadowOf(bin).clickMenuItem(R.id.action_clear);
        // Clearing first shows a confirmation dialog; the sure button carries it out.
        ShadowDialog.getLatestDialog().findViewById(R.id.sure_btn).performClick();
        AppTestSupport.waitFor(() -> status(bduss, second.id) == -1 && !imageFile("second.jpg").exists()
                && binView.getViewStatus() == 2);
        assertTrue(binIds(binView).isEmpty());
        // once the server has it, the emptied note is no longer waiting for upload
        AppTestSupport.waitFor(() -> !load(second.id).isNoteModified);
        assertTrue(homeIds(home).contains(third.id));
        assertFalse(homeIds(home).contains(second.id));
    }

    @Test
    public void loggedOutTheBinListsOnlyBinnedNotesAndRestoresOrDeletesLocally() throws Exception {
        final NoteListItemInfo kept = saveNote("kept note", null);
        final NoteListItemInfo binned = saveNote("binned note", "binned.jpg", -2);
        final NoteListItemInfo other = saveNote("other binned note", "other.jpg", -2);
        final NoteListItemInfo gone = saveNote("deleted note", null, -1);

        // Logged out, the bin is built without an intent and reads only the local store.
        final RecycleBinActivity bin = Robolectric.buildActivity(RecycleBinActivity.class).setup().visible().get();
        final RecycleListStatusView binView = bin.findViewById(R.id.loadmore_recycler);
        final LoadMoreRecyclerView binList = bin.findViewById(R.id.swipe_target);
        // Of the four notes, only the two saved with state -2 are listed; the one in state 0 and
        // the one in -1 are not.
        AppTestSupport.waitFor(() -> binIds(binView).size() == 2);
        assertTrue(binIds(binView).containsAll(Arrays.asList(binned.id, other.id)));
        assertFalse(binIds(binView).contains(kept.id) || binIds(binView).contains(gone.id));

        // Restore: state 0, modified, a new modify time; the home query has it again.
        longPress(binList, binned.id);
        bin.findViewById(R.id.batch_btn_left_layout).performClick();
        // Polls for the bin to hold exactly the other note, in a one-element list.
        AppTestSupport.waitFor(() -> binIds(binView).equals(Arrays.asList(other.id)));
        NoteListItemInfo restored = load(binned.id);
        assertEquals(0, restored.noteDeleteState);
        // saveNote backdates lastModifyTime by a minute, so a restore that sets a new modify time
        // is strictly later, even within the same millisecond.
        assertTrue(restored.isNoteModified && restored.lastModifyTime > binned.lastModifyTime);
        // The restored note shows up in the home query again, while notes in state -2 or -1 do
        // not.
        assertTrue(homeNotes().contains(binned) && !homeNotes().contains(other) && !homeNotes().contains(gone));

        // Delete for good: state -1, out of the bin and the home list, its image removed.
        longPress(binList, other.id);
        bin.findViewById(R.id.batch_delete_layout).performClick();
        AppTestSupport.waitFor(() -> binView.getViewStatus() == 2 && !imageFile("other.jpg").exists());
        assertEquals(-1, load(other.id).noteDeleteState);
        // Deleting for good locally still leaves the note flagged as modified.
        assertTrue(load(other.id).isNoteModified);
        assertFalse(homeNotes().contains(other));
        // Only the deleted note's image is removed; the restored note's file stays.
        assertTrue(imageFile("binned.jpg").exists());
    }

    /**
     * Blocks until loadNote reports a note; onError does nothing, so a failing load leaves the box
     * empty and waitFor keeps polling.
     */
    private NoteListItemInfo load(long id) throws Exception {
        final List<NoteListItemInfo> box = new ArrayList<>();
        app.getNoteOperator().loadNote(id, new ResultCallback<NoteListItemInfo>() {
            @Override
            public void onSuccess(NoteListItemInfo result) {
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
     * Returns whatever loadAllNotes reports, which the tests use as the home list's query; errors
     * leave the box empty in the same way as load.
     */
    private List<NoteListItemInfo> homeNotes() throws Exception {
        final List<List<NoteListItemInfo>> box = new ArrayList<>();
        app.getNoteOperator().loadAllNotes(new ResultCallback<List<NoteListItemInfo>>() {
            @Override
            public void onSuccess(List<NoteListItemInfo> result) {
                box.add(result);
            }

            @Override
            public void onError(Throwable e) {
            }
        });
        AppTestSupport.waitFor(() -> !box.isEmpty());
        return box.get(0);
    }

    private NoteListItemInfo saveNote(String text, String image) throws Exception {
        // State 0 is an ordinary note, outside the bin.
        return saveNote(text, image, 0);
    }

    private NoteListItemInfo saveNote(String text, String image, int state) throws Exception {
        NoteListItemInfo note = NoteUtil.createLinkNote(app, NoteUtil.generateNoteId(), text);
        note.contentBrief = text;
        note.content = "<p>" + text + "</p>";
        if (image != null) {
            File file = imageFile(image);
            try (FileOutputStream out = new FileOutputStream(file)) {
                // The file only has to exist for the deletion checks; its bytes are never decoded.
                out.write(new byte[] {1, 2, 3});
            }
            // The image is named both in the note's HTML, by absolute path, and in
            // originImageList, by file name.
            note.content += "<img src=\"" + file.getAbsolutePath() + "\">";
            note.originImageList.add(image);
        }
        note.noteTags = note.createTag();
        note.noteDeleteState = state;
        // Backdates the note by 60000 ms, so any later modify time compares strictly greater.
        note.lastModifyTime -= 60000;
        // A one-element array, so the anonymous callback can write a result that the lambda below
        // reads.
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
        // A save reported as false never ends the wait; neither does an error.
        AppTestSupport.waitFor(() -> saved[0]);
        return note;
    }

    private File imageFile(String name) {
        return new File(FileUtils.getImageDir(app), name);
    }

    private static long status(String bduss, long id) {
        JsonObject note = server.getNote(bduss, id);
        // Long.MIN_VALUE stands for a missing note or status, so it matches none of the states -2,
        // -1 or 0 that the tests poll for.
        return note == null || !note.has("status") ? Long.MIN_VALUE : note.get("status").getAsLong();
    }

    /** The note list of the home screen. */
    private static LoadMoreRecyclerView homeList(MainActivity main) {
        // The first LoadMoreRecyclerView with non-empty data is taken; empty or unset lists are
        // skipped, so this returns null until the notes have loaded.
        for (View view : AppTestSupport.views(main.getWindow().getDecorView())) {
            if (view instanceof LoadMoreRecyclerView && ((LoadMoreRecyclerView) view).getData() != null
                    && !((LoadMoreRecyclerView) view).getData().isEmpty()) {
                return (LoadMoreRecyclerView) view;
            }
        }
        return null;
    }

    private static List<Long> homeIds(LoadMoreRecyclerView list) {
        List<Long> ids = new ArrayList<>();
        // A list whose data is still null yields an empty id list instead of throwing.
        if (list.getData() != null) {
            for (Object note : list.getData()) {
                ids.add(((NoteListItemInfo) note).id);
            }
        }
        return ids;
    }

    private static List<Long> binIds(RecycleListStatusView view) {
        List<Long> ids = new ArrayList<>();
        // Unlike homeIds, this does not guard against null data.
        for (Object note : view.getData()) {
            ids.add(((NoteListItemInfo) note).id);
        }
        return ids;
    }

    private static void longPress(LoadMoreRecyclerView list, long id) {
        itemView(list, id).performLongClick();
    }

    private static void click(LoadMoreRecyclerView list, long id) {
        itemView(list, id).performClick();
    }

    /** The bound item view of the note, as the list would show it. */
    private static View itemView(LoadMoreRecyclerView list, long id) {
        int position = homeIds(list).indexOf(id);
        // Fails with the note's id when the note is not in the list, instead of binding position
        // -1.
        assertTrue("note " + id + " in the list", position >= 0);
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }
}
