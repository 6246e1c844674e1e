/*
 * Defines the SQLite schema of baidu_note.db at version 3: the notes and remind tables plus the
 * taginfo and notetaginfo tables for tags. onCreate builds the whole current schema in one pass,
 * while onUpgrade reaches the same schema from version 1 or 2 by running only the steps that are
 * missing. Readable handles are refused so that all access goes through getWritableDatabase. close
 * logs a warning and prints, rather than rethrows, any failure from the underlying close.
 */
package com.baidu.inote.database2;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * 便签数据工具类
 *
 */
class NoteDbHelper extends SQLiteOpenHelper{

    public static final String TAG = NoteDbHelper.class.getSimpleName();
    
    /**
     * 构造函数
     */
    NoteDbHelper(Context context){
        // The version number decides the path on open: a missing file goes through onCreate, and
        // an existing file at version 1 or 2 goes through onUpgrade.
        super(context, "baidu_note.db", null, 3);
    }
    
    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.d(TAG, "onCreate db: baidu_note.db");
        // sessionid is already in this column list, so a fresh install needs no addSessionColumn
        // step.
        db.execSQL("CREATE TABLE notes (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "nid INTEGER, " +
                "sessionid TEXT, " +
                "uid TEXT, " +
                "nislocal INTEGER," +
                "nver INTEGER," +
                "nabspath TEXT, " +
                "nrelpath TEXT, " +
                "nordertime INTEGER, " +
                "nlmodifytime INTEGER," +
                "nistop TEXT, " +
                "ntitle TEXT," + 
                "ndetails TEXT," +
                "nsearchi TEXT," + 
                "nbrief TEXT, " +
                "nimginfo TEXT, " + 
                "nvoiceinfo TEXT, " + 
                "ntags INTEGER," + 
                "ismodify INTEGER," + 
                "deletestate INTEGER, " +
                "isremind INTEGER)"
                );
        
        //提醒数据库表结构
        db.execSQL("CREATE TABLE remind (" +
            "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
            "remindid INTEGER, " +
            "remindnid INTEGER, " + 
            "remindislocal INTEGER, " + 
            "reminduid TEXT, " +
            "remindtitle TEXT," + 
            "remindisset INTEGER," +
            "remindreminded INTEGER," +
            "reminddeletestate INTEGER," + 
            "remindtime INTEGER )"
            );

        // onUpgrade uses the same helper, so new and upgraded databases end up with identical tag
        // tables.
        createTagTables(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The missing breaks form the upgrade chain. From version 1, sessionid is added and
        // control then falls into case 2 to create the tag tables. From version 2, only the tag
        // tables are created. Any other old version changes nothing, so reordering these cases
        // would skip steps.
        switch (oldVersion) {
            case 1:
                addSessionColumn(db);
            case 2:
                createTagTables(db);
            default:
                break;
        }
        Log.d(TAG, "onUpgrade oldVersion=" + oldVersion + ", newVersion=" + newVersion);
    }

    private void addSessionColumn(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE notes"
                + " ADD "
                + "sessionid TEXT"
        );
    }

    private void createTagTables(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE taginfo (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "tagid INTEGER, " +
                "uid TEXT, " +
                "tagname TEXT, " +
                "tagpy TEXT, " +
                "status INTEGER, " +
                "ismodify INTEGER" + ")"
        );

        db.execSQL("CREATE TABLE notetaginfo (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "tagid INTEGER, " +
                "uid TEXT, " +
                "noteid INTEGER, " +
                "status INTEGER, " +
                "ismodify INTEGER" + ")"
        );
    }

    @Override
    public synchronized SQLiteDatabase getReadableDatabase() {
        // Callers must use getWritableDatabase instead; TagDao opens this helper that way in its
        // constructor.
        throw new UnsupportedOperationException("！！！！！！不支持这个操作，请统一用getWritableDatabase()。");
    }
    
    @Override
    public synchronized void close() {
        Log.d(TAG, "！！！！！！你确信要怎么做吗？由于使用了单例的设计，数据连接在Application的onTerminate方法会执行关闭。");
        // Exceptions from closing are caught and printed, so callers of close do not receive them.
        try {
            super.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    
}
