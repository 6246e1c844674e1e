/*
 * Builds the old plain store with three notes, a tag with its link, and an image waiting for
 * upload. It then checks two ways that store is moved into the current one. In the first test
 * MainActivity sees an older client version, migrates, shows the old notes and deletes the old
 * database files. In the second a sync run alone moves the notes, giving local notes without a
 * folder a new one under the attachment prefix and pointing their pending image at it.
 */
package com.baidu.inote.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.support.v7.widget.RecyclerView;

import com.baidu.inote.AppTestSupport;
import com.baidu.inote.NoteApplication;
import com.baidu.inote.R;
import com.baidu.inote.database2.NoteLocalDao;
import com.baidu.inote.database2.ResUploadDao;
import com.baidu.inote.service.bean.NoteListItemInfo;
import com.baidu.inote.service.bean.ResItemInfo;
import com.baidu.inote.service.bean.TagInfo;
import com.baidu.inote.ui.MainActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The old plain store (database2) moved into the encrypted store when MainActivity finds an
 * older version; the folders the migration gives local notes.
 */
@RunWith(RobolectricTestRunner.class)
public class StoreUpgradeTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // Points the app's server settings at the local server, as MainActivity starts network
        // work.
        AppTestSupport.server();
    }

    @Test
    public void oldStoreIsMovedOnUpgradeAndShownInTheHomeList() throws Exception {
        NoteApplication app = (NoteApplication) RuntimeEnvironment.getApplication();
        writeOldStore(app);
        // the old client stored its version under the same setting
        app.getAppPreferences().setNoteCompatClientVersion(3);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        // Migration and loading run in the background, so the list is polled until an old note's
        // title is shown.
        AppTestSupport.waitFor(() -> {
            RecyclerView list = activity.findViewById(R.id.swipe_target);
            return list != null && AppTestSupport.visibleTexts(list).toString().contains("Old shopping list");
        });
        String shown = AppTestSupport.visibleTexts(activity.findViewById(R.id.swipe_target)).toString();
        assertTrue(shown, shown.contains("Old diary") && shown.contains("Old synced note"));

        // The tag link written straight into the old notetaginfo table must end up in the new tag
        // store for note 101.
        List<TagInfo> tags = app.getTagNoteDao().getTagsOfNote("default_user", 101L);
        assertEquals(1, tags.size());
        assertEquals("Home", tags.get(0).tagName);
        // Both old database files are gone and the stored version now equals the current version
        // code, so a later start does not migrate again.
        assertFalse(app.getDatabasePath("baidu_note.db").exists());
        assertFalse(app.getDatabasePath("baidu_res.db").exists());
        assertEquals(app.getConfig().getVersionCode(), app.getAppPreferences().getNoteCompatClientVersion());
    }

    @Test
    public void localNotesWithoutAFolderGetOneUnderThePrefix() throws Exception {
        NoteApplication app = (NoteApplication) RuntimeEnvironment.getApplication();
        writeOldStore(app);
        // null means the sync has not finished. onError stores false, so a failure ends the wait
        // and fails the assertion below instead of running into the timeout.
        final Boolean[] done = new Boolean[1];
        app.getNoteSyncer().runSync(2, new ResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                done[0] = result;
            }

            @Override
            public void onError(Throwable e) {
                done[0] = false;
            }
        });
        AppTestSupport.waitFor(() -> done[0] != null);
        assertTrue(done[0]);

        NoteDao dao = app.getNoteDao();
        NoteListItemInfo local = dao.getNote(101L);
        // The new folder is a 32-character lowercase hex name under the prefix, and relPath holds
        // just that part with its slash, so the prefix plus relPath gives absPath.
        assertTrue(local.absPath, local.absPath.matches("/apps/BaiJi/attachment/[0-9a-f]{32}/"));
        assertEquals("/apps/BaiJi/attachment/" + local.relPath, local.absPath);
        // a local note that has a folder keeps it, a synced note gets none
        assertEquals("/apps/BaiJi/attachment/kept/", dao.getNote(102L).absPath);
        // Note 103 was written as not local, so the migration gives it no folder.
        assertNull(dao.getNote(103L).absPath);
        // the image of the moved note waits for upload into the new folder
        ResItemInfo res = app.getUploadResDao().findUploadItem("default_user");
        // The pending image of note 101 now points at that note's new folder.
        assertEquals(local.absPath, res.absPath);
        assertEquals("a.jpg", res.fileName);
    }

    /** baidu_note.db v3 with three notes and a tag, baidu_res.db with the image of one. */
    private static void writeOldStore(NoteApplication app) {
        // NoteLocalDao writes the old plain store and is closed before the raw connection below
        // opens the same file.
        NoteLocalDao notes = new NoteLocalDao(app);
        String image = app.getFilesDir() + "/a.jpg";
        notes.saveNote(101L, note(101L, true, null, "Old shopping list",
                "<p>Old shopping list</p><img src=\"" + image + "\"/>"));
        notes.saveNote(102L, note(102L, true, "/apps/BaiJi/attachment/kept/", "Old diary", "<p>Old diary</p>"));
        notes.saveNote(103L, note(103L, false, null, "Old synced note", "<p>Old synced note</p>"));
        notes.close();
        // The tag and the note-to-tag link go straight into the old tables with plain inserts.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("baidu_note.db").getPath(), null,
                SQLiteDatabase.OPEN_READWRITE);
        ContentValues tag = new ContentValues();
        tag.put("tagid", 7L);
        tag.put("uid", "default_user");
        tag.put("tagname", "Home");
        tag.put("status", 0);
        db.insert("taginfo", null, tag);
        ContentValues link = new ContentValues();
        link.put("tagid", 7L);
        link.put("uid", "default_user");
        link.put("noteid", 101L);
        link.put("status", 0);
        db.insert("notetaginfo", null, link);
        db.close();
        // The image of note 101 is queued in the old upload store, so both tests can see it
        // carried over.
        new ResUploadDao(app).saveResItems(new ArrayList<>(Arrays.asList(new ResItemInfo(101L, image, null))));
    }

    /**
     * Local notes are also marked modified. Times are 1500000000000 plus the id, so note 101 gets
     * 1500000000101 and each note has a distinct order time.
     */
    private static NoteListItemInfo note(long id, boolean local, String absPath, String title, String content) {
        NoteListItemInfo note = new NoteListItemInfo();
        note.id = id;
        note.userId = "default_user";
        note.isLocalNote = local;
        note.isNoteModified = local;
        note.absPath = absPath;
        note.title = title;
        note.content = content;
        note.contentBrief = title;
        note.searchIndx = title;
        note.lastModifyTime = 1500000000000L + id;
        note.orderTime = note.lastModifyTime;
        return note;
    }
}
