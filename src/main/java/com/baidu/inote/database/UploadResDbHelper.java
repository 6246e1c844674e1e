/*
 * Opens the SQLCipher-encrypted file "baidu_res_enc.db" at schema version 1. onCreate builds the
 * uploadres table that UploadResDao reads and writes, and onUpgrade leaves the schema unchanged.
 */
package com.baidu.inote.database;

import android.content.Context;
import android.util.Log;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

class UploadResDbHelper extends SQLiteOpenHelper {

    public static final String TAG = UploadResDbHelper.class.getSimpleName();

    // 数据库资源加密版本
    UploadResDbHelper(Context context) {
        super(context, "baidu_res_enc.db", null, 1);
    }

    /**
     * 根据数据库版本号创建对应版本的数据库表结构
     */
    @Override
    public void onCreate(SQLiteDatabase database) {
        Log.d(TAG, "onCreate db: baidu_res_enc.db");
        // reslocpath has no UNIQUE constraint; one row per path holds only because
        // UploadResDao.upsertAll looks a path up before inserting.
        database.execSQL("CREATE TABLE uploadres ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "resnoteid INTEGER, "
                + "resfilename TEXT, "
                + "resuserid TEXT, "
                + "reslocpath TEXT, "
                + "resabspath TEXT,"
                + "resupdatetime INTEGER,"
                + "resuploadstatus INTEGER "
                + ")");
    }

    /**
     * @param database   需要升级的数据库
     * @param oldVersion 旧的版本号
     * @param newVersion 新的版本号
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // Every old version falls through to default, so an upgrade only logs.
        switch (oldVersion) {
            default:
                break;
        }
        Log.d(TAG, "onUpgrade oldVersion=" + oldVersion + ", newVersion=" + newVersion);
    }

    @Override
    public synchronized void close() {
        // Logs a warning before closing, and any exception from super.close() is printed rather
        // than thrown.
        Log.d(TAG, "！！！！！！你确信要怎么做吗？由于使用了单例的设计，数据连接在Application的onTerminate方法会执行关闭。");
        try {
            // 由于使用了单例的设计，无法用的情况下。应该在Application的onTerminate方法执行关闭
            super.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
