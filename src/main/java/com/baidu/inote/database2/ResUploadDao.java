/*
 * Stores upload records for note resources in the uploadres table and uses the local path as the
 * key for matching rows. The constructor opens the database once, and every public method runs on
 * that handle under the instance lock. saveResItems does an insert-or-update for each item inside
 * one transaction, using existsResItem to choose. fillValues and readResItem map the same seven
 * fields in opposite directions. Read and save failures are printed and turned into an empty list
 * or false.
 */
package com.baidu.inote.database2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.baidu.inote.database.UploadResDao;
import com.baidu.inote.service.bean.ResItemInfo;

import java.util.ArrayList;
import java.util.List;

public class ResUploadDao {

    public static final String TAG = UploadResDao.class.getSimpleName();

    private ResDbHelper dbHelper;
    private SQLiteDatabase database;
    
    public ResUploadDao(Context context){
        dbHelper = new ResDbHelper(context);
        // Opening here creates the uploadres table on first use, so every method can assume it
        // exists.
        database = dbHelper.getWritableDatabase();
    }

    public synchronized List<ResItemInfo> getAllResItems() {
        List<ResItemInfo> resItemList = new ArrayList<ResItemInfo>();

        Cursor cursor = null;
        database.beginTransaction();
        try {
            cursor = database.rawQuery("select * from uploadres", new String[]{});

            // Rows that readResItem cannot map come back as null and are skipped, so one bad row
            // does not drop the others.
            for (; cursor.moveToNext();) {
                ResItemInfo item = readResItem(cursor);
                if (item != null) {
                    resItemList.add(item);
                }
            }

            database.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            // A query failure yields a fresh empty list, so callers cannot tell an error from an
            // empty table. The finally block still closes the cursor and ends the transaction.
            return new ArrayList<ResItemInfo>();
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            database.endTransaction();
        }

        return resItemList;
    }

    public synchronized boolean saveResItems(List<ResItemInfo> items) {
        database.beginTransaction();
        try {
            // Each check sees rows inserted earlier in this same transaction. For example, with
            // two items whose local path is "a/1.jpg", the first is inserted and the second
            // updates that new row.
            for (final ResItemInfo item : items) {
                // An existence check that fails aborts the save, so every item is rolled back.
                if (!existsResItem(item)) {
                    insertResItem(item);
                } else {
                    updateResItem(item);
                }
            }

            // Only reaching this line commits. A failure jumps to the catch, and endTransaction
            // then rolls back every insert and update made for the list.
            database.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            database.endTransaction();
        }

        return true;
    }
    
    private long insertResItem(final ResItemInfo item) {
        ContentValues values = new ContentValues();
        fillValues(values, item);

        // SQLiteDatabase.insert reports failure as -1 instead of throwing, and saveResItems
        // ignores the returned id.
        long rowId = database.insert("uploadres", null, values);
        return rowId;
    }

    private int updateResItem(final ResItemInfo item) {
        ContentValues values = new ContentValues();
        fillValues(values, item);

        // Updates every row sharing this local path; a null path matches rows whose path is NULL.
        int rowcount = database.update("uploadres", values,
                item.localPath == null ? "reslocpath IS NULL" : "reslocpath=?",
                item.localPath == null ? null : new String[] {
                    String.valueOf(item.localPath)});
        return rowcount;
    }

    private boolean existsResItem(final ResItemInfo item) {
        boolean exists = false;
        Cursor cursor = null;
        try {
            // The selection mirrors the one in updateResItem, so the check and the update match
            // the same rows. Only whether a first row exists matters.
            cursor = database.query("uploadres",
                    null,
                    item.localPath == null ? "reslocpath IS NULL" : "reslocpath = ?",
                    item.localPath == null ? null : new String[] {
                        String.valueOf(item.localPath)},
                    null,
                    null,
                    null);
            if (cursor.moveToNext()) {
                exists = true;
            } else {
                exists = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return exists;
    }
    
    /**
     * Deletes every row of uploadres and returns the number of rows deleted.
     */
    public synchronized int clearResItems() {
        return database.delete("uploadres", null, null);
    }

    public synchronized void deleteResDatabase(Context context) {
        // Removes the database file under the name ResDbHelper opens; nothing here reopens the
        // file or recreates the table.
        context.deleteDatabase("baidu_res.db");
    }
    
    public synchronized void close() {
        if (dbHelper != null) {
            // Delegates to ResDbHelper.close, which logs a warning and prints rather than throws
            // any close failure.
            dbHelper.close();
        }
    }

    /**
     * The column names must match ResDbHelper's uploadres schema. The reslocpath value written
     * here is the key that existsResItem and updateResItem match on.
     */
    private void fillValues(ContentValues values, final ResItemInfo item) {
        values.put("resuserid", item.userId);
        values.put("resnoteid", item.noteid);
        values.put("resabspath", item.absPath);
        values.put("reslocpath", item.localPath);
        values.put("resfilename", item.fileName);
        values.put("resupdatetime", item.resUpdateTime);
        values.put("resuploadstatus", item.resUploadState);
    }
    
    private ResItemInfo readResItem(Cursor cursor) {
        final ResItemInfo item = new ResItemInfo();

        try {
            item.userId = cursor.getString(cursor.getColumnIndexOrThrow("resuserid"));
            item.noteid = cursor.getLong(cursor.getColumnIndexOrThrow("resnoteid"));
            item.absPath = cursor.getString(cursor.getColumnIndexOrThrow("resabspath"));
            item.localPath = cursor.getString(cursor.getColumnIndexOrThrow("reslocpath"));
            item.fileName = cursor.getString(cursor.getColumnIndexOrThrow("resfilename"));
            item.resUpdateTime = cursor.getLong(cursor.getColumnIndexOrThrow("resupdatetime"));
            // getColumnIndexOrThrow raises an exception for a missing column, which lands in the
            // catch and makes the whole row null.
            item.resUploadState = cursor.getInt(cursor.getColumnIndexOrThrow("resuploadstatus"));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return item;
    }
    
}
