/*
 * Keeps a queue of resource files to upload in the encrypted "uploadres" table, where upsertAll
 * treats the local path as the key of a row. The constructor opens the database once through
 * UploadResDbHelper with a key from NativeCrypto, and every method then shares that connection.
 * The methods called from outside the class are synchronized on the DAO, so the exists-then-insert
 * check in upsertAll cannot interleave with another write. findUploadItem picks the next row by
 * trying upload status values in a fixed order, and updateUploadStatus changes status and time,
 * which moves a row within that order.
 */
package com.baidu.inote.database;

import android.content.ContentValues;
import android.content.Context;

import com.baidu.inote.service.bean.ResItemInfo;
import com.note.ndklib.NativeCrypto;

import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class UploadResDao {

    public static final String TAG = UploadResDao.class.getSimpleName();

    /**
     * Opened in the constructor and used by every query; close() closes it through the helper.
     */
    private SQLiteDatabase database;
    private UploadResDbHelper dbHelper;



    /**
     * getWritableDatabase(password) opens or creates the encrypted file with that key on the
     * calling thread, running the helper's onCreate on first use.
     */
    public UploadResDao(Context context) {
        this.dbHelper = new UploadResDbHelper(context);
        String password = NativeCrypto.getInstance().getKey(context);
        this.database = dbHelper.getWritableDatabase(password);
    }

    /**
     * Tries status 1 newest first, then status 0 newest first, then status 3 oldest first, and
     * returns the first hit. For example, if a user has rows with status 0 and 3 but none with 1,
     * the most recently updated status-0 row is returned. It returns null if no row has one of
     * these three values.
     */
    synchronized ResItemInfo findUploadItem(String userId) {
        ResItemInfo ret = queryItemByStatus(userId, 1, "DESC");
        if (ret == null) {
            ret = queryItemByStatus(userId, 0, "DESC");
        }
        if (ret == null) {
            ret = queryItemByStatus(userId, 3, "ASC");
        }
        return ret;
    }

    /**
     * Each item is matched by local path and is updated if found, else inserted. The whole list
     * runs in one transaction, so an exception on any item rolls back every item and returns
     * false. An empty list commits nothing and returns true.
     */
    synchronized boolean upsertAll(List<ResItemInfo> item) {
        database.beginTransaction();
        try {
            for (ResItemInfo resItemInfo:item) {
                if (!existsByLocalPath(resItemInfo)) {
                    insertItem(resItemInfo);
                } else {
                    updateItem(resItemInfo);
                }
            }
            // Reached only after every item has been written; without it endTransaction rolls the
            // work back.
            database.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            database.endTransaction();
        }
        return false;
    }

    /**
     * Also stamps the current time, which changes where the row sorts in findUploadItem. Returns
     * the number of rows changed, 0 if no row has that path.
     */
    synchronized int updateUploadStatus(final String localPath, final int uploadStatus) {
        int ret  =0;
        ContentValues values = new ContentValues();
        values.put("resuploadstatus", uploadStatus);
        values.put("resupdatetime", System.currentTimeMillis());
        ret += database.update("uploadres", values, "reslocpath=?", new String[]{String.valueOf(localPath)});
        return ret;
    }

    private long insertItem(ResItemInfo resItemInfo) {
        ContentValues cv = new ContentValues();
        fillValues(cv, resItemInfo);
        // Returns the new row id, or -1 if the insert failed.
        return database.insert("uploadres", null, cv);
    }

    /**
     * status is an int, so concatenating it adds only digits, while userId is bound as a
     * parameter; order must be "ASC" or "DESC" as callers pass. Only the first row is read, and
     * query errors are printed and give null.
     */
    private ResItemInfo queryItemByStatus(String userId, int status, String order) {
        ResItemInfo ret = null;
        Cursor cursor = null;
        try {
            String sqlQuery = "select * from uploadres where resuserid = ?"
                    + " AND resuploadstatus = " + status + " ORDER BY resupdatetime " + order;
            cursor = database.rawQuery(sqlQuery, new String[]{userId});
            if (cursor.moveToNext()) {
                ret = readItem(cursor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception f) {
                    f.printStackTrace();
                }
            }
        }
        return ret;
    }

    synchronized int deleteByLocalPath(String reslocpath) {
        int ret = 0;
        // Returns how many rows had that local path, 0 if none.
        ret += database.delete("uploadres", "reslocpath=?", new String[]{String.valueOf(reslocpath)});

        return ret;
    }

    /**
     * Matches the resfilename column, not the path. Deletes are counted across all names, but any
     * exception rolls them all back and returns 0 even if some had been counted.
     */
    synchronized int deleteByFileNames(List<String> filePaths) {
        int ret = 0;
        database.beginTransaction();
        try {
            for (String filepath: filePaths) {
                ret += database.delete("uploadres", "resfilename=?", new String[]{String.valueOf(filepath)});
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        } finally {
            database.endTransaction();
        }
        return ret;
    }

    /**
     * Rewrites the owner of every row stored under "default_user", the id UploadResRepository uses
     * when no account uid exists, and returns how many rows moved.
     */
    synchronized int replaceDefaultUser(String userId) {
        int ret=0;
        ContentValues values = new ContentValues();
        values.put("resuserid", userId);
        ret += database.update("uploadres", values, "resuserid=?", new String[]{"default_user"});
        return ret;
    }

    /**
     * Overwrites every column, including status and update time, with the values in the item.
     */
    private int updateItem(ResItemInfo resItemInfo) {
        int ret = 0;
        ContentValues values = new ContentValues();
        fillValues(values, resItemInfo);
        ret += database.update("uploadres", values, "reslocpath=?",
                new String[]{String.valueOf(resItemInfo.localPath)});
        return ret;
    }

    /**
     * A query error is treated as "not found", so upsertAll would then insert a row.
     */
    private boolean existsByLocalPath(ResItemInfo resItemInfo) {
        Cursor cursor = null;
        try {
            StringBuilder s = new StringBuilder();
            s.append("reslocpath = ?");
            cursor = database.query("uploadres", null,
                    String.valueOf(s), new String[]{resItemInfo.localPath}, null, null, null);
            if (cursor.moveToNext()) {
                return true;
            }
        } catch (Exception f) {
            f.printStackTrace();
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

    public synchronized void close() {
        if (dbHelper != null) {
            // The helper's close() logs a warning and swallows any exception from closing.
            dbHelper.close();
        }
    }
    /**
     * Shared by insert and update, so both write all seven data columns.
     */
    private void fillValues(ContentValues values, ResItemInfo resItemInfo) {
        values.put("resuserid", resItemInfo.userId);
        values.put("resnoteid", resItemInfo.noteid);
        values.put("resabspath", resItemInfo.absPath);
        values.put("reslocpath", resItemInfo.localPath);
        values.put("resfilename", resItemInfo.fileName);
        values.put("resupdatetime", resItemInfo.resUpdateTime);
        values.put("resuploadstatus", resItemInfo.resUploadState);
    }

    /**
     * getColumnIndexOrThrow throws if a column is missing; the catch then returns null instead of
     * a half-filled item.
     */
    private ResItemInfo readItem(Cursor cursor) {
        ResItemInfo resItemInfo = new ResItemInfo();
        try {
            resItemInfo.userId = cursor.getString(cursor.getColumnIndexOrThrow("resuserid"));
            resItemInfo.noteid = cursor.getLong(cursor.getColumnIndexOrThrow("resnoteid"));
            resItemInfo.absPath = cursor.getString(cursor.getColumnIndexOrThrow("resabspath"));
            resItemInfo.localPath = cursor.getString(cursor.getColumnIndexOrThrow("reslocpath"));
            resItemInfo.fileName = cursor.getString(cursor.getColumnIndexOrThrow("resfilename"));
            resItemInfo.resUpdateTime = cursor.getLong(cursor.getColumnIndexOrThrow("resupdatetime"));
            resItemInfo.resUploadState = cursor.getInt(cursor.getColumnIndexOrThrow("resuploadstatus"));

        } catch (Exception e) {
            e.printStackTrace();
            resItemInfo = null;
        }
        return resItemInfo;
    }

}
