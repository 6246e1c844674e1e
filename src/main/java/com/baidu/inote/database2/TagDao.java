/*
 * Reads tag definitions and note-to-tag links from the taginfo and notetaginfo tables of
 * baidu_note.db, which NoteDbHelper creates. The constructor opens the database once. Each public
 * list method scans a whole table and maps every row through its matching private reader. Read
 * errors are printed, not thrown, so callers get a list that may be partial or empty.
 */
package com.baidu.inote.database2;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.baidu.inote.database.TagNoteDao;
import com.baidu.inote.service.bean.NoteTagInfo;
import com.baidu.inote.service.bean.TagInfo;

import java.util.ArrayList;
import java.util.List;

public class TagDao {
    public static final String TAG = TagNoteDao.class.getSimpleName();
    private NoteDbHelper dbHelper;
    private SQLiteDatabase database;

    public TagDao(Context context){
        dbHelper = new NoteDbHelper(context);
        // Opening here runs NoteDbHelper's onCreate or onUpgrade when needed, so both tag tables
        // exist before any read.
        database = dbHelper.getWritableDatabase();
    }

    public synchronized List<TagInfo> getAllTags() {
        List<TagInfo> tags = new ArrayList<TagInfo>();

        Cursor cursor = null;
        // An exception stops the scan, but the rows mapped before it are still returned, and the
        // cursor is closed in finally.
        try {
            cursor = database.rawQuery("select * from taginfo", new String[]{});
            for (; cursor.moveToNext();) {
                TagInfo tag = readTagInfo(cursor);
                if (tag != null) {
                    tags.add(tag);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return tags;
    }


    private TagInfo readTagInfo(Cursor cursor) {
        TagInfo tInfo = null;

        try {

            tInfo = new TagInfo();
            tInfo.tagId = cursor.getLong(cursor.getColumnIndexOrThrow("tagid"));
            tInfo.tagName = cursor.getString(cursor.getColumnIndexOrThrow("tagname"));
            tInfo.userId = cursor.getString
                    (cursor.getColumnIndexOrThrow("uid"));
            tInfo.tagPY= cursor.getString(cursor.getColumnIndexOrThrow("tagpy"));
            tInfo.status = cursor.getInt(cursor.getColumnIndexOrThrow("status"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return tInfo;
    }

    /**
     * Returns one NoteTagInfo for each notetaginfo row, each linking a noteid to a tagid for a
     * uid. An exception stops the scan and keeps the rows already read.
     */
    public synchronized List<NoteTagInfo> getAllNoteTags() {
        List<NoteTagInfo> tags = new ArrayList<NoteTagInfo>();
        Cursor cursor = null;
        try {
            cursor = database.rawQuery("select * from notetaginfo", new String[]{});
            for (; cursor.moveToNext();) {
                NoteTagInfo tag = readNoteTagInfo(cursor);
                if (tag != null) {
                    tags.add(tag);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return tags;
    }

    private NoteTagInfo readNoteTagInfo(Cursor cursor) {
        NoteTagInfo noteTagInfo = null;
        try {
            noteTagInfo = new NoteTagInfo();
            noteTagInfo.noteId = cursor.getLong(cursor.getColumnIndexOrThrow("noteid"));
            noteTagInfo.status = cursor.getInt(cursor.getColumnIndexOrThrow("status"));
            noteTagInfo.userId = cursor.getString(cursor.getColumnIndexOrThrow("uid"));
            noteTagInfo.tagId = cursor.getLong(cursor.getColumnIndexOrThrow("tagid"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return noteTagInfo;
    }

}
