/*
 * Defines baidu_res.db at version 1, a one-table database that holds the uploadres rows
 * ResUploadDao reads and writes. Readable handles are refused. close logs a warning and prints any
 * failure from the underlying close instead of throwing it.
 */
package com.baidu.inote.database2;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

class ResDbHelper extends SQLiteOpenHelper{

    public static final String TAG = ResDbHelper.class.getSimpleName();
    
    /**
     * 构造函数
     */
    ResDbHelper(Context context){
        // While the version stays at 1, files this helper created never reach onUpgrade; raising
        // the number would send existing files there.
        super(context, "baidu_res.db", null, 1);
    }
    
    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.d(TAG, "onCreate db: baidu_res.db");

        db.execSQL("CREATE TABLE uploadres (" +
            "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
            "resnoteid INTEGER, " + 
            "resfilename TEXT, " +
            "resuserid TEXT, " +
            "reslocpath TEXT, " +
            "resabspath TEXT," +
            "resupdatetime INTEGER," +
            "resuploadstatus INTEGER )"
        );
        
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The switch has only a default branch, so an upgrade changes no tables and only logs the
        // two versions.
        switch (oldVersion) {
            default:
        }
        Log.d(TAG, "onUpgrade oldVersion=" + oldVersion + ", newVersion=" + newVersion);
    }

    @Override
    public synchronized SQLiteDatabase getReadableDatabase() {
        throw new UnsupportedOperationException("！！！！！！不支持这个操作，请统一用getWritableDatabase()。");
    }
    
    @Override
    public synchronized void close() {
        Log.d(TAG, "！！！！！！你确信要怎么做吗？由于使用了单例的设计，数据连接在Application的onTerminate方法会执行关闭。");
        try {
            super.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
}
