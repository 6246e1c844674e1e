package com.baidu.inote.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.baidu.inote.NoteApplication;
import com.baidu.inote.service.bean.NoteListItemInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The guide notes of assets/guide_note.json are imported once per id, whatever the version
 * the client comes from, and are guide (read-only) items.
 */
@RunWith(RobolectricTestRunner.class)
public class GuideNoteTest {

    @Test
    public void guideNotesAreImportedOnceAndOnlyOnce() throws Exception {
        NoteApplication app = (NoteApplication) RuntimeEnvironment.getApplication();
        NoteDao dao = app.getNoteDao();
        // entries of version -1 come in from any earlier client version
        new GuideNoteLoader(app).importGuideNotes(5);
        NoteListItemInfo welcome = dao.getNote(-3L);
        assertTrue(app.getGuideNoteLoader().isGuideItem(welcome));
        assertTrue(new GuideNoteLoader(app).isGuideNote(-2L));
        int count = dao.loadNotesForUser("default_user").size();

        // a later start does not import them again, even after the user deleted one
        welcome.noteDeleteState = -1;
        dao.saveNote(welcome.id, welcome);
        new GuideNoteLoader(app).importGuideNotes(0);
        assertEquals(-1, dao.getNote(-3L).noteDeleteState);
        assertEquals(count - 1, dao.loadNotesForUser("default_user").size());
    }
}
