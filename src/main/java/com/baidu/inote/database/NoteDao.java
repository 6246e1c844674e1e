/*
 * Stores and queries notes, their reminders and saved favorites in an encrypted SQLCipher
 * database, which the constructor opens once and every method then uses through the db field. Note
 * reads join notes to remind on nid = remindnid with a left outer join, and some also inner-join
 * notetaginfo to filter by tag. Each row becomes a NoteListItemInfo through readNoteFromCursor,
 * and writes go back out through the fill*Values helpers into ContentValues. Upserts first probe
 * with noteExists, reminderExists or favoriteExists and then insert or update, so a note's
 * reminder row is keyed by remindnid equal to its nid. Most public entry points are synchronized
 * on the DAO, and most list queries run inside a transaction that is always ended in finally;
 * those return an empty list when anything throws.
 */
package com.baidu.inote.database;

import android.content.ContentValues;
import android.content.Context;

import com.baidu.inote.mob.util.StringUtils;
import com.baidu.inote.service.bean.FavoriteInfo;
import com.baidu.inote.service.bean.NoteListItemInfo;
import com.baidu.inote.service.bean.NoteSearchItemInfo;
import com.note.ndklib.NativeCrypto;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

import org.json.JSONArray;

public class NoteDao {
    public static final String TAG = NoteDao.class.getSimpleName();

    /**
     * Helper that owns the connection; close() releases the database through it.
     */
    private NoteDbHelper dbHelper;
    /**
     * Single writable handle shared by every query and write in this class; it is opened with the
     * key from NativeCrypto, so all access goes through the same encrypted connection.
     */
    private SQLiteDatabase db;

    public NoteDao(Context context) {
        dbHelper = new NoteDbHelper(context);
        // The database is opened eagerly here, so constructing the DAO already needs the key and
        // does the work of opening the file.
        db = dbHelper.getWritableDatabase(NativeCrypto.getInstance().getDatabaseKey(context));
    }

    /**
     * Returns the user's active type 0 notes (deletestate 0), followed by every active type 1 note
     * whatever uid it carries. Rows that readNoteFromCursor cannot map are skipped, and any
     * exception discards both parts and yields an empty list.
     */
    synchronized List<NoteListItemInfo> loadNotesForUser(String uid) {
        List<NoteListItemInfo> noteListItemInfoList = new ArrayList<NoteListItemInfo>();
        Cursor cursor = null;
        Cursor notesubCursor = null;
        db.beginTransaction();
        try {

            // The left outer join keeps notes without a reminder; their remind columns come back
            // null, and readNoteFromCursor reads most of them only when isremind is set.
            cursor = db.rawQuery("select * from notes as n left outer join "
                    + "remind as r on n.nid = r.remindnid where n.uid = ?"
                    + " AND n.deletestate = 0 " + "AND type =0",
                    new String[] { uid });
            while (cursor.moveToNext()) {
                NoteListItemInfo info = readNoteFromCursor(cursor);
                if (info != null) {
                    noteListItemInfoList.add(info);
                }
            }

            // This second pass has no uid filter, so type 1 rows are returned for any uid;
            // appending them after the first loop puts the user's own notes first.
            notesubCursor = db.rawQuery("select * from notes as n left outer join "
                    + "remind as r on n.nid = r.remindnid where n.type =?"
                    + " AND n.deletestate = 0", new String[] { String.valueOf(1) });
            while (notesubCursor.moveToNext()) {
                NoteListItemInfo info = readNoteFromCursor(notesubCursor);
                if (info != null) {
                    noteListItemInfoList.add(info);
                }
            }
            // Marks the transaction successful so endTransaction commits instead of rolling back;
            // the exception path skips this.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            return new ArrayList<NoteListItemInfo>();
        } finally {
            // Each cursor closes in its own try, so a failure closing the first one still lets the
            // second close and the transaction end.
            try {
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                if (notesubCursor != null) {
                    notesubCursor.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Runs last on both paths, including the early return in catch, because finally
            // executes before that return completes.
            db.endTransaction();
        }

        return noteListItemInfoList;
    }

    /**
     * Looks up one note by nid under the DAO lock; returns null when no row matches or the query
     * fails.
     */
    synchronized NoteListItemInfo getNote(long nid) {
        return queryNoteById(nid);
    }

    /**
     * Lists the user's type 0 notes flagged ismodify = 1, newest nlmodifytime first. Unlike
     * loadNotesForUser, it does not filter on deletestate, so modified notes in any delete state
     * are included.
     */
    synchronized List<NoteListItemInfo> listModifiedNotes(String uid) {
        List<NoteListItemInfo> noteListItemInfoList = new ArrayList<NoteListItemInfo>();
        Cursor cursor = null;
        db.beginTransaction();
        try {
            cursor = db.rawQuery("select * from notes as n left outer join "
                    + "remind as r on n.nid = r.remindnid " + "where (n.uid " + "= ?"
                    + " AND n."
                    + "type = 0) AND n.ismodify = 1 ORDER BY n.nlmodifytime DESC", new String[] { uid });
            while (cursor.moveToNext()) {
                NoteListItemInfo info = readNoteFromCursor(cursor);
                if (info != null) {
                    noteListItemInfoList.add(info);
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            return new ArrayList<NoteListItemInfo>();
        } finally {
            try {
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            db.endTransaction();
        }

        return noteListItemInfoList;
    }

    /**
     * Collects notes with deletestate -2: the user's own type 0 rows first, then type 1 rows for
     * any uid. Rows with deletestate -1 are not returned here; those are the rows
     * deleteTrashedNotes removes.
     */
    synchronized List<NoteListItemInfo> listDeletedNotes(String uid) {
        List<NoteListItemInfo> noteListItemInfoList = new ArrayList<NoteListItemInfo>();
        Cursor cursor = null;
        Cursor noteCursor = null;
        db.beginTransaction();
        try {
            cursor = db.rawQuery("select * from notes as n left outer join "
                    + "remind as r on n.nid = r.remindnid where n.uid = ?"
                    + " AND n.deletestate = -2 AND n.type = 0", new String[] { uid });
            while (cursor.moveToNext()) {
                NoteListItemInfo info = readNoteFromCursor(cursor);
                if (info != null) {
                    noteListItemInfoList.add(info);
                }
            }

            noteCursor = db.rawQuery("select * from notes as n left outer join "
                    + "remind as r on n.nid = r.remindnid where n.type =? AND n.deletestate =? ",
                    new String[] { String.valueOf(1), String.valueOf(-2) });
            while (noteCursor.moveToNext()) {
                NoteListItemInfo info = readNoteFromCursor(noteCursor);
                if (info != null) {
                    noteListItemInfoList.add(info);
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            return new ArrayList<NoteListItemInfo>();
        } finally {
            try {
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (noteCursor != null) {
                    noteCursor.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            db.endTransaction();
        }

        return noteListItemInfoList;
    }

    /**
     * Writes a batch in one transaction: new nids are inserted and existing ones updated by nid.
     * When isHasRemind is set, the reminder is written from RemindersInfo alone through
     * insertReminder or updateReminder, which set remindisset and remindreminded but not
     * reminduid, remindislocal or reminddeletestate. No remind row is deleted here when
     * isHasRemind is false. Any exception rolls back the whole batch and returns false; an empty
     * list commits nothing and returns true.
     */
    synchronized boolean saveNotes(List<NoteListItemInfo> noteListItemInfoList) {
        db.beginTransaction();
        ContentValues values;
        try {
            for (NoteListItemInfo info : noteListItemInfoList) {
                // noteExists reports false when its query throws, so such an item takes the insert
                // branch.
                if (!noteExists(info)) {
                    values = new ContentValues();
                    fillNoteValues(values, info);
                    db.insert("notes", null, values);

                    if (info.isHasRemind) {
                        insertReminder(info.id, info.noteRemindInfo);
                    }
                } else {
                    values = new ContentValues();
                    fillNoteValues(values, info);
                    String where = "nid=?";
                    String[] whereArgs = new String[] { String.valueOf(info.id) };
                    db.update("notes", values, where, whereArgs);
                    if (info.isHasRemind) {
                        if (reminderExists(info.id)) {
                            updateReminder(info.id, info.noteRemindInfo);
                        } else {
                            insertReminder(info.id, info.noteRemindInfo);
                        }
                    }
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            db.endTransaction();
        }
        return true;
    }

    /**
     * Runs the same insert-or-update loop as upsertNotes over NoteSearchItemInfo values, which the
     * language requires to be NoteListItemInfo subtypes for these calls to compile. Their
     * reminders go through fillRemindValues, not the RemindersInfo-only path that saveNotes uses.
     */
    synchronized boolean upsertSearchItems(List<NoteSearchItemInfo> searchItemInfoList) {
        db.beginTransaction();
        try {
            for (NoteSearchItemInfo info : searchItemInfoList) {
                if (!noteExists(info)) {
                    insertNote(info);
                } else {
                    updateNoteRecord(info.id, info);
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            db.endTransaction();
        }
        return true;
    }

    /**
     * Batch insert-or-update in one transaction. Each item's reminder is copied with
     * fillRemindValues, so remind rows get reminduid, remindislocal and reminddeletestate from the
     * note, while remindisset and remindreminded are not written.
     */
    synchronized boolean upsertNotes(List<NoteListItemInfo> noteListItemInfoList) {
        db.beginTransaction();
        try {
            for (NoteListItemInfo info : noteListItemInfoList) {
                if (!noteExists(info)) {
                    insertNote(info);
                } else {
                    updateNoteRecord(info.id, info);
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            db.endTransaction();
        }
        return true;
    }

    /**
     * Insert-or-update for a single note, with no explicit transaction. The insert row id is
     * folded to 1 or 0 (db.insert reports -1 on failure) and the update count is used as is, so
     * true means at least one notes row was written. The nid argument is used only on the update
     * path; the existence check and the insert use info.id.
     */
    synchronized boolean saveNote(long nid, NoteListItemInfo info) {
        long row;
        if (!noteExists(info)) {
            row = insertNote(info) != -1 ? 1 : 0;
        } else {
            row = updateNoteRecord(nid, info);
        }
        return row != 0;
    }

    /**
     * Updates by the given nid and reports whether any notes row matched. It never inserts a note,
     * so a missing nid returns false, though updateNoteRecord may still write a remind row when
     * isHasRemind is set.
     */
    synchronized boolean updateNote(long nid, NoteListItemInfo info) {
        long updateRes = updateNoteRecord(nid, info);
        return updateRes != 0;
    }

    /**
     * Returns the row id from db.insert (-1 on failure); when isHasRemind is set, the reminder is
     * then upserted, keyed by info.id.
     */
    private long insertNote(NoteListItemInfo info) {
        ContentValues values = new ContentValues();
        fillNoteValues(values, info);
        long row = db.insert("notes", null, values);
        if (info.isHasRemind) {
            upsertRemindFromNote(info);
        }
        return row;
    }

    /**
     * Unsynchronized core of getNote and saveReminderAndReload, both of which hold the DAO lock
     * when calling it. If the join yields several rows for one nid, each overwrites info and the
     * last one wins; no rows or an exception leave the result null.
     */
    private NoteListItemInfo queryNoteById(long id) {
        Cursor cursor = null;
        NoteListItemInfo info = null;
        try {
            cursor = db.rawQuery("select * from notes as n left outer join "
                    + "remind as r on n.nid = r.remindnid "
                    + "where n."
                    + "nid = " + id, new String[] {});
            while (cursor.moveToNext()) {
                info = readNoteFromCursor(cursor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return info;
    }

    /**
     * Matches the user's active type 0 notes whose title or search index contains the query,
     * newest first. The query is wrapped as %query%, so a % or _ inside it acts as a LIKE
     * wildcard. For query abc, both LIKE arguments are %abc%; an empty query becomes %%, which
     * matches any row whose title or index is non-null.
     */
    synchronized List<NoteListItemInfo> searchNotes(String uid, String query) {
        List<NoteListItemInfo> results = new ArrayList<NoteListItemInfo>();
        Cursor cursor = null;
        db.beginTransaction();
        try {
            cursor = db.rawQuery("select * from notes as n left outer join "
                            + "remind as r on n.nid = r.remindnid "
                            + "where n.uid " + "= ? AND n.deletestate"
                            + " = 0 AND n.type = 0 AND (n.ntitle LIKE ? OR n.nsearchi LIKE ? ) ORDER BY n.nlmodifytime DESC",
                    new String[] { uid, "%" + query + "%", "%" + query + "%" });
            while (cursor.moveToNext()) {
                NoteListItemInfo info = readNoteFromCursor(cursor);
                if (info != null) {
                    results.add(info);
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            return new ArrayList<NoteListItemInfo>();
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            db.endTransaction();
        }

        return results;
    }


    /**
     * Searches the user's active type 0 notes by search index. The results can be limited to notes
     * with isremind = 1 and to notes whose ndetails contains search_emotions. Each filter is
     * appended as an SQL fragment, and args is rebuilt so its length matches the placeholder
     * count: two values without the details filter, three with it.
     */
    synchronized List<NoteListItemInfo> searchNotesAdvanced(String uid, String search_content,
                                                            String search_emotions, boolean reminderOnly) {
        List<NoteListItemInfo> results = new ArrayList<NoteListItemInfo>();
        Cursor cursor = null;
        db.beginTransaction();
        try {
            String reminderCondition = "";
            String emotionCondition = "";
            // Default bindings for the two placeholders, uid and the search-index pattern; the
            // reminder filter adds no placeholder, so it needs no change here. A null
            // search_content becomes the literal pattern %null% through string concatenation.
            String[] args = new String[] { uid, "%" + search_content + "%" };
            if (reminderOnly) {
                reminderCondition = " AND n.isremind = 1 ";
            }

            // When StringUtils.isEmpty reports search_emotions empty, no details filter is added
            // and args keeps its two values.
            if (!StringUtils.isEmpty(search_emotions)) {

                emotionCondition = " AND n.ndetails LIKE ? ";
                // Worked example: uid u1, emotions happy and content tea give {u1, %happy%,
                // %tea%}, which lines up with the uid, ndetails and nsearchi placeholders.
                args = new String[] { uid, "%" + search_emotions + "%", "%" + search_content + "%"};
            }

            // bind order follows the placeholders: uid, optional details filter, then search index
            cursor = db.rawQuery("select * from notes as n left outer join "
                            + "remind as r on n.nid = r.remindnid "
                            + "where n.uid " + "= ?"
                            + " AND n.deletestate = 0 AND n."
                            + "type = 0" + reminderCondition + emotionCondition
                            + " AND n.nsearchi LIKE ? "
                            + " ORDER BY n.nlmodifytime DESC",
                    args);
            while (cursor.moveToNext()) {
                NoteListItemInfo info = readNoteFromCursor(cursor);
                if (info != null) {
                    results.add(info);
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            return new ArrayList<NoteListItemInfo>();
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            db.endTransaction();
        }

        return results;
    }

    /**
     * Works like searchNotes, but an inner join keeps only notes linked in notetaginfo to tagid,
     * with status 0, for the same uid; notes without such a link row are dropped. uid is bound
     * twice, for n.uid and notetag.uid, followed by the two substring patterns, so four values
     * fill four placeholders.
     */
    synchronized List<NoteListItemInfo> searchNotesByTag(String uid, String query, long tagid) {
        List<NoteListItemInfo> results = new ArrayList<NoteListItemInfo>();
        Cursor cursor = null;
        db.beginTransaction();
        try {
            // select * also returns the notetaginfo columns, including its own uid. Both uid
            // columns are filtered to the same value, so whichever one getColumnIndexOrThrow picks
            // gives the same userId.
            cursor = db.rawQuery("select * from notes as n left outer join "
                            + "remind as r on n.nid = r.remindnid "
                            + "inner join notetaginfo as notetag "
                            + "on n.nid = notetag.noteid "
                            + "where n.uid " + "= ? AND n.deletestate"
                            + " = 0 AND n.type = 0 AND " + "notetag."
                            + "uid = ? AND notetag.tagid"
                            + " = " + tagid + " AND notetag.status =0"
                            + " AND (n.ntitle LIKE ? OR n.nsearchi LIKE ? ) ORDER BY n.nlmodifytime DESC",
                    new String[] { uid, uid, "%" + query + "%", "%" + query + "%" });
            while (cursor.moveToNext()) {
                NoteListItemInfo info = readNoteFromCursor(cursor);
                if (info != null) {
                    results.add(info);
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            return new ArrayList<NoteListItemInfo>();
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            db.endTransaction();
        }

        return results;
    }

    /**
     * Deletes the user's notes and remind rows whose delete state is -1 and returns the total
     * removed from both tables; for example, 3 notes and 2 reminders return 5. The two deletes are
     * not wrapped in a transaction here. Reminders are matched on their own reminduid and
     * reminddeletestate, not on whether their note was deleted.
     */
    synchronized int deleteTrashedNotes(String uid) {
        int noteDeleted = db.delete(
                "notes",
                "uid = ? AND deletestate = ?",
                new String[] { uid, String.valueOf(-1) });
        int remindDeleted = db.delete(
                "remind",
                "reminduid = ? AND reminddeletestate = ?",
                new String[] { uid, String.valueOf(-1) });
        return noteDeleted + remindDeleted;
    }

    /**
     * Moves rows owned by the uid default_user to newUid: only type 0 notes, but every
     * default_user reminder regardless of its note's type. Returns the sum of both update counts,
     * so 4 notes and 1 reminder give 5; type 1 notes keep default_user.
     */
    synchronized int reassignUser(String newUid) {
        ContentValues values = new ContentValues();
        values.put("uid", newUid);
        int noteChanged = db.update("notes", values, "uid=? AND type=?", new String[]{ "default_user", String.valueOf(0)});
        ContentValues values2 = new ContentValues();
        values2.put("reminduid", newUid);
        int remindChanged = db.update("remind", values2, "reminduid=?", new String[]{ "default_user"});
        return noteChanged + remindChanged;

    }

    /**
     * Overwrites every note column from info on the row matching nid, including nid itself, which
     * is set to info.id, and returns the count of notes rows changed. When isHasRemind is set, it
     * checks for a remind row under nid, but insertRemindFromNote takes its key from info.id, so
     * the two ids need to agree. A false isHasRemind leaves any existing remind row untouched.
     */
    private int updateNoteRecord(long nid, NoteListItemInfo info) {
        ContentValues values = new ContentValues();
        fillNoteValues(values, info);
        String where = "nid=?";
        String[] whereValue = new String[] { String.valueOf(nid) };
        int n = db.update("notes", values, where, whereValue);
        if (info.isHasRemind) {
            if (reminderExists(nid)) {
                updateRemindFromNote(nid, info);
            } else {
                insertRemindFromNote(info);
            }
        }
        return n;
    }

    /**
     * Upserts only the remind row for nid from RemindersInfo; unlike saveReminderAndReload, it
     * does not touch the note's isremind or ismodify flags.
     */
    synchronized void saveReminder(long nid, NoteListItemInfo.RemindersInfo reminder) {
        if (reminderExists(nid)) {
            updateReminder(nid, reminder);
        } else {
            insertReminder(nid, reminder);
        }
    }

    /**
     * Upserts the reminder, flags the note ismodify = 1 and isremind = 1, then returns the freshly
     * joined note, or null if nid has no notes row. The flags must be written before the reload,
     * because readNoteFromCursor reads the reminder fields only when isremind is set. Setting
     * ismodify also lets listModifiedNotes pick up a type 0 note.
     */
    synchronized NoteListItemInfo saveReminderAndReload(long nid, NoteListItemInfo.RemindersInfo reminder) {
        if (reminderExists(nid)) {
            updateReminder(nid, reminder);
        } else {
            insertReminder(nid, reminder);
        }
        ContentValues values = new ContentValues();
        values.put("ismodify", 1);
        values.put("isremind", 1);
        String where = "nid=?";
        String[] whereValue = new String[]{String.valueOf(nid)};
        db.update("notes", values, where, whereValue);
        return queryNoteById(nid);
    }

    /**
     * Chooses update or insert by whether a remind row with remindnid equal to info.id exists. It
     * returns the update count on the update path and the new row id (-1 on failure) on the insert
     * path.
     */
    private long upsertRemindFromNote(NoteListItemInfo info) {
        ContentValues values = new ContentValues();
        fillRemindValues(values, info);
        return reminderExists(info.id) ? updateRemindFromNote(info.id, info) : insertRemindFromNote(info);
    }

    /**
     * Inserts a remind row holding the note's id, owner, local flag and delete state plus the
     * RemindersInfo id, title and time; remindisset and remindreminded are not set here.
     */
    private long insertRemindFromNote(NoteListItemInfo info) {
        ContentValues values = new ContentValues();
        fillRemindValues(values, info);
        return db.insert("remind", null, values);
    }

    /**
     * Rewrites the remind row keyed by nid with the same columns as insertRemindFromNote,
     * remindnid included, and returns the number of rows changed.
     */
    private int updateRemindFromNote(long nid, NoteListItemInfo info) {
        ContentValues values = new ContentValues();
        fillRemindValues(values, info);
        String where = "remindnid=?";
        String[] whereValue = new String[]{String.valueOf(nid)};
        return db.update("remind", values, where, whereValue);
    }

    /**
     * Inserts a remind row from RemindersInfo alone, keyed by remindnid. reminduid, remindislocal
     * and reminddeletestate are not written, so filters on those columns in listDueReminders and
     * deleteTrashedNotes see whatever values the row gets without them.
     */
    private long insertReminder(long nid, NoteListItemInfo.RemindersInfo noteRemindInfo) {
        ContentValues values = new ContentValues();
        values.put("remindnid", nid);
        fillReminderValues(values, noteRemindInfo);
        return db.insert("remind", null, values);
    }

    /**
     * Updates id, title, time and both flags on the remind row for nid, leaving its owner and
     * delete-state columns as they were; returns the row count.
     */
    private int updateReminder(long nid, NoteListItemInfo.RemindersInfo noteRemindInfo) {
        ContentValues values = new ContentValues();
        fillReminderValues(values, noteRemindInfo);
        String where = "remindnid=?";
        String[] whereValue = new String[]{String.valueOf(nid)};
        return db.update("remind", values, where, whereValue);
    }

    /**
     * Returns the user's notes whose reminder is set, not yet fired, not deleted and strictly
     * earlier than time. The strict less-than pairs with the strict greater-than in
     * listUpcomingReminders. With time 1000, remindtime 999 is due, 1001 is upcoming, and 1000
     * appears in neither list. Notes with no remind row drop out because their null columns fail
     * each comparison, and the notes' own deletestate and type are not checked.
     */
    synchronized List<NoteListItemInfo> listDueReminders(String uid, long time) {
        List<NoteListItemInfo> noteListItemInfoList = new ArrayList<NoteListItemInfo>();
        Cursor cursor = null;
        db.beginTransaction();
        try {
            cursor = db.rawQuery("select * from notes as n left outer join " +
                    "remind as r on n.nid = r.remindnid where n.uid = ? AND r.reminddeletestate = 0 AND r."
                    + "remindtime < " + time + " AND r.remindisset = 1" + " AND r.remindreminded = 0",
                    new String[] { uid });
            while (cursor.moveToNext()) {
                NoteListItemInfo info = readNoteFromCursor(cursor);
                if (info != null) {
                    noteListItemInfoList.add(info);
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            return new ArrayList<NoteListItemInfo>();
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            db.endTransaction();
        }

        return noteListItemInfoList;
    }

    /**
     * Mirror of listDueReminders for reminders strictly later than time, with the same set,
     * not-fired and not-deleted conditions.
     */
    synchronized List<NoteListItemInfo> listUpcomingReminders(String uid, long time) {
        List<NoteListItemInfo> noteListItemInfoList = new ArrayList<NoteListItemInfo>();
        Cursor cursor = null;
        db.beginTransaction();
        try {
            cursor = db.rawQuery("select * from notes as n left outer join "
                    + "remind as r on n.nid = r.remindnid where n.uid = ? AND r.reminddeletestate = 0 AND r."
                    + "remindtime > " + time + " AND r.remindisset = 1" + " AND r.remindreminded = 0",
                    new String[] { uid });
            while (cursor.moveToNext()){
                NoteListItemInfo info = readNoteFromCursor(cursor);
                if (info != null) {
                    noteListItemInfoList.add(info);
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            return new ArrayList<NoteListItemInfo>();
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            db.endTransaction();
        }

        return noteListItemInfoList;
    }

    /**
     * Sets remindreminded on the note's reminder, so listDueReminders and listUpcomingReminders
     * stop returning it; returns false when nid has no remind row.
     */
    synchronized boolean markReminded(long nid) {
        ContentValues values = new ContentValues();
        values.put("remindreminded", 1);
        String where = "remindnid=?";
        String[] whereValue = new String[] { String.valueOf(nid) };
        int rowCount = db.update("remind", values, where, whereValue);
        return rowCount != 0;
    }

    /**
     * Probes for a notes row whose nid equals info.id. A query failure is logged and treated as
     * not found, which sends the upsert callers to their insert branch.
     */
    private boolean noteExists(NoteListItemInfo info) {
        String where = "nid = " + info.id;
        Cursor cursor = null;
        try {
            cursor = db.query("notes", null, String.valueOf(where), null, null, null, null);
            return cursor.moveToNext() ? true : false;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    /**
     * Probes for a remind row keyed by nid; a query failure is logged and reported as absent, so
     * callers then insert.
     */
    private boolean reminderExists(long nid) {
        String where = "remindnid = " + nid;
        Cursor cursor = null;
        try {
            cursor = db.query("remind", null, String.valueOf(where), null, null, null, null);
            return cursor.moveToNext() ? true : false;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    /**
     * Closes the connection through the helper; the db field is not cleared, so the DAO is not
     * usable afterwards.
     */
    public synchronized void close() {
        if (dbHelper != null) {
            dbHelper.close();
        }
    }

    /**
     * Maps every notes column from info, including nid, so an update by nid also rewrites the key
     * to info.id. The booleans nislocal, ismodify and isremind are stored as 1 or 0, and
     * readNoteFromCursor turns them back with != 0.
     */
    private void fillNoteValues(ContentValues values, NoteListItemInfo info) {
        values.put("nid", info.id);
        values.put("uid", info.userId);
        values.put("nislocal", info.isLocalNote ? 1 : 0);
        values.put("nver", info.version);
        values.put("nabspath", info.absPath);
        values.put("nrelpath", info.relPath);
        values.put("nordertime", info.orderTime);
        values.put("nlmodifytime", info.lastModifyTime);
        values.put("nistop", info.topState);
        values.put("ntitle", info.title);
        values.put("ndetails", info.content);
        values.put("nsearchi", info.searchIndx);
        values.put("nbrief", info.contentBrief);
        values.put("sessionid", info.optionid);
        // toJsonArray stores null for an empty list, and parseJsonList returns an empty list for
        // empty text, so an empty list round-trips as empty.
        values.put("nimginfo", toJsonArray(info.originImageList));
        values.put("nvoiceinfo", toJsonArray(info.originVoiceList));
        values.put("ntags", info.noteTags);
        values.put("ismodify", info.isNoteModified ? 1 : 0);
        values.put("deletestate", info.noteDeleteState);
        values.put("isremind", info.isHasRemind ? 1 : 0);
        values.put("type", info.type);
    }

    /**
     * Copies the note's id, owner, local flag and delete state onto the reminder, so a note marked
     * -1 yields a reminder marked -1 that deleteTrashedNotes also removes.
     */
    private void fillRemindValues(ContentValues values, NoteListItemInfo info) {
        values.put("remindnid", info.id);
        values.put("reminduid", info.userId);
        values.put("remindislocal", info.isLocalNote ? 1 : 0);
        values.put("reminddeletestate", info.noteDeleteState);
        fillReminderBase(values, info.noteRemindInfo);
    }

    /**
     * Shared by both remind fill paths and writes only id, title and time; a null noteRemindInfo
     * throws here.
     */
    private void fillReminderBase(ContentValues values, NoteListItemInfo.RemindersInfo noteRemindInfo) {
        values.put("remindid", noteRemindInfo.remindId);
        values.put("remindtitle", noteRemindInfo.title);
        values.put("remindtime", noteRemindInfo.reminderTime);
    }

    /**
     * Adds the set and fired flags as 1 or 0 on top of the base columns, for the
     * RemindersInfo-only write path.
     */
    private void fillReminderValues(ContentValues values, NoteListItemInfo.RemindersInfo noteRemindInfo) {
        fillReminderBase(values, noteRemindInfo);
        values.put("remindisset", noteRemindInfo.isSetReminder ? 1 : 0);
        values.put("remindreminded", noteRemindInfo.isReminded ? 1 : 0);
    }

    /**
     * Builds one NoteListItemInfo from a joined row by column name, so it works for any select *
     * that includes the notes and remind columns. A missing column or read error is logged and
     * returns null, and every list method skips a null. remindid is read for every row, while the
     * reminder title, flags and time are read only when isremind is set.
     */
    private NoteListItemInfo readNoteFromCursor(Cursor cursor) {
        NoteListItemInfo info = new NoteListItemInfo();

        try {
            info.id = cursor.getLong(cursor.getColumnIndexOrThrow("nid"));
            info.userId = cursor.getString(cursor.getColumnIndexOrThrow("uid"));
            info.isLocalNote =  cursor.getInt(cursor.getColumnIndexOrThrow("nislocal")) != 0 ? true : false;
            info.version = cursor.getLong(cursor.getColumnIndexOrThrow("nver"));
            info.absPath = cursor.getString(cursor.getColumnIndexOrThrow("nabspath"));
            info.relPath = cursor.getString(cursor.getColumnIndexOrThrow("nrelpath"));
            info.orderTime = cursor.getLong(cursor.getColumnIndexOrThrow("nordertime"));
            info.lastModifyTime = cursor.getLong(cursor
                    .getColumnIndexOrThrow("nlmodifytime"));
            info.topState = cursor.getInt(cursor.getColumnIndexOrThrow("nistop"));
            info.title = cursor.getString(cursor
                    .getColumnIndexOrThrow("ntitle"));
            info.content = cursor.getString(cursor
                    .getColumnIndexOrThrow("ndetails"));
            info.searchIndx = cursor.getString(cursor
                    .getColumnIndexOrThrow("nsearchi"));
            info.contentBrief = cursor.getString(cursor
                    .getColumnIndexOrThrow("nbrief"));
            info.optionid = cursor.getString(cursor
                    .getColumnIndexOrThrow("sessionid"));
            info.originImageList = parseJsonList(cursor.getString(cursor
                    .getColumnIndexOrThrow("nimginfo")));
            info.originVoiceList = parseJsonList(cursor.getString(cursor
                    .getColumnIndexOrThrow("nvoiceinfo")));
            info.noteTags = cursor.getInt(cursor
                    .getColumnIndexOrThrow("ntags"));
            info.isNoteModified = cursor.getInt(cursor
                    .getColumnIndexOrThrow("ismodify")) != 0 ? true : false;
            info.noteDeleteState = cursor.getInt(cursor
                    .getColumnIndexOrThrow("deletestate"));
            info.isHasRemind = cursor.getInt(cursor
                    .getColumnIndexOrThrow("isremind")) != 0 ? true : false;

            // A RemindersInfo is attached to every mapped note, even one without a reminder, so
            // callers can read noteRemindInfo without a null check.
            info.noteRemindInfo = new NoteListItemInfo.RemindersInfo();
            info.noteRemindInfo.remindId = cursor.getInt(cursor
                    .getColumnIndexOrThrow("remindid"));

            if (info.isHasRemind) {
                info.noteRemindInfo.title = cursor.getString(cursor
                        .getColumnIndexOrThrow("remindtitle"));
                info.noteRemindInfo.isSetReminder = cursor.getInt(cursor
                        .getColumnIndexOrThrow("remindisset")) != 0 ? true : false;
                info.noteRemindInfo.isReminded = cursor.getInt(cursor
                        .getColumnIndexOrThrow("remindreminded")) != 0 ? true : false;
                info.noteRemindInfo.reminderTime = cursor.getLong(cursor
                        .getColumnIndexOrThrow("remindtime"));
            }

            info.type = cursor.getInt(cursor.getColumnIndexOrThrow("type"));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return info;
    }

    /**
     * Turns a string list into JSON array text; for example, the list a, b becomes ["a","b"]. An
     * empty list gives null, and the list itself must not be null.
     */
    private String toJsonArray(List<String> stringList) {
        if (stringList.isEmpty()) {
            return null;
        }

        JSONArray jsonArray = new JSONArray();
        for (String s : stringList) {
            jsonArray.put(s);
        }

        return jsonArray.toString();
    }

    /**
     * Reverses toJsonArray: null or empty text gives an empty list, and empty entries are dropped,
     * so ["a","","b"] yields a and b. Malformed JSON is logged and returns an empty list,
     * discarding any entries parsed so far.
     */
    private List<String> parseJsonList(String jsonList) {
        if (StringUtils.isEmpty(jsonList)) {
            return new ArrayList<String>();
        }

        List<String> results = new ArrayList<String>();
        try {
            JSONArray jsonArray = new JSONArray(jsonList);
            for (int i = 0; i < jsonArray.length(); i++) {
                String obj = jsonArray.getString(i);
                if (!StringUtils.isEmpty(obj)) {
                    results.add(obj);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return new ArrayList<String>();
        }

        return results;
    }

    /**
     * Lists the user's notes linked to tagid through a link row with status 0, newest first.
     * Unlike searchNotesByTag, it does not filter on type, so the user's tagged type 1 notes are
     * included too.
     */
    public List<NoteListItemInfo> listNotesByTag(String uid, long tagid) {
        List<NoteListItemInfo> items = new ArrayList<NoteListItemInfo>();
        db.beginTransaction();

        Cursor cursor = null;
        try {
            cursor = db.rawQuery("select * from notes" +
                    " as n left outer join remind as r on n.nid=r.remindnid" +
                    " inner join notetaginfo" +
                    " as notetag on n.nid = notetag."
                    + "noteid where n.uid = ?" +
                    " and n.deletestate =0 and notetag.uid" +
                    " = ? and notetag.tagid = " + tagid +
                    " AND notetag.status =0" +
                    " ORDER BY n.nlmodifytime DESC", new String[] { uid, uid });
            while (cursor.moveToNext()) {
                NoteListItemInfo info = readNoteFromCursor(cursor);
                if (info != null) {
                    items.add(info);
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            return new ArrayList<NoteListItemInfo>();
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            db.endTransaction();
        }
        return items;
    }

    /**
     * Upserts a favorite keyed by fid, with favoriteExists choosing the branch and treating a
     * query failure as absent. The result is true unless the chosen call returned -1, the value
     * db.insert uses for failure.
     */
    boolean saveFavorite(FavoriteInfo info) {
	    long res;
        if (favoriteExists(info.id)) {
            res = updateFavorite(info);
        } else {
            res = insertFavorite(info);
        }
        return res != -1L;
    }

    /**
     * Returns the new row id, or -1 when db.insert fails.
     */
    long insertFavorite(FavoriteInfo info) {
        ContentValues values = favoriteValues(info);
        return db.insert("favorite_table", null, values);
    }

    /**
     * Rewrites every favorite column, fid included, on the row whose fid matches info.id, and
     * returns the row count.
     */
    long updateFavorite(FavoriteInfo info) {
        ContentValues values = favoriteValues(info);
        return db.update("favorite_table", values, "fid=?",
                new String[] { String.valueOf(info.id) }
        );
    }
    /**
     * Returns the user's favorites with status 0 and type 0 (aid holds the owner), then every type
     * 1 favorite whatever its owner or status. The two type values differ, so no row is listed
     * twice. No transaction is opened here, and on an error whatever was collected so far is
     * returned rather than an empty list.
     */
    List<FavoriteInfo> listFavorites(String uid) {
        List<FavoriteInfo> results = new ArrayList<FavoriteInfo>();

        Cursor cursor = null;
        Cursor cursor2 = null;
        try {
            String[] args = new String[] { uid, String.valueOf(0), String.valueOf(0) };
            cursor = db.query("favorite_table", null, "aid"
                    + " =? AND " + "status" + " =? AND " + "type"
                    + " =? ", args, null, null, null);
            while (cursor.moveToNext()) {
                FavoriteInfo info = readFavorite(cursor);
                if (info != null) {
                    results.add(info);
                }
            }

            String[] subargs = new String[] {String.valueOf(1)};
            cursor2 = db.query("favorite_table", null, "type=?",subargs, null, null, null);
            while(cursor2.moveToNext()) {
                FavoriteInfo info = readFavorite(cursor2);
                if (info != null) {
                    results.add(info);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                if (cursor2 != null) {
                    cursor2.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return results;
    }

    /**
     * These column names must match the ones readFavorite reads; fid is the key and aid the owner
     * uid.
     */
    private static ContentValues favoriteValues(FavoriteInfo info) {
        ContentValues values = new ContentValues();
        values.put("fid", info.id);
        values.put("h5c", info.content);
        values.put("path", info.path);
        values.put("title", info.title);
        values.put("imgurl", info.imageUrl);
        values.put("do", info.domain);
        values.put("so", info.source);
        values.put("status", info.status);
        values.put("ct", info.createTime);
        values.put("aid", info.userId);
        values.put("sindex", info.searchIndex);
        values.put("type", info.type);
        return values;
    }

    /**
     * Returns null on any missing column or read error, without logging, so listFavorites can skip
     * the row.
     */
    private static FavoriteInfo readFavorite(Cursor cursor) {
        FavoriteInfo info = null;
        try {
            info = new FavoriteInfo();

            info.id = cursor.getLong(cursor.getColumnIndexOrThrow("fid"));
            info.content = cursor.getString(cursor.getColumnIndexOrThrow("h5c"));
            info.path = cursor.getString(cursor.getColumnIndexOrThrow("path"));
            info.title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
            info.imageUrl = cursor.getString(cursor.getColumnIndexOrThrow("imgurl"));
            info.domain = cursor.getString(cursor.getColumnIndexOrThrow("do"));
            info.source = cursor.getString(cursor.getColumnIndexOrThrow("so"));
            info.status = cursor.getInt(cursor.getColumnIndexOrThrow("status"));
            info.createTime = cursor.getLong(cursor.getColumnIndexOrThrow("ct"));
            info.userId = cursor.getString(cursor.getColumnIndexOrThrow("aid"));
            info.searchIndex = cursor.getString(cursor.getColumnIndexOrThrow("sindex"));
            info.type = cursor.getInt(cursor.getColumnIndexOrThrow("type"));
        } catch (Exception e) {
            info = null;
        }
        return info;
    }

    /**
     * Any query error is swallowed and reported as not found, which leads saveFavorite to insert.
     */
    private boolean favoriteExists(long fid) {
        Cursor cursor = null;

        try {
            String where = "fid = " + fid;

            cursor = db.query("favorite_table", null, String.valueOf(where), null, null, null, null);
            return cursor.moveToNext() ? true : false;
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                }
            }
        }

        return false;
    }
}
