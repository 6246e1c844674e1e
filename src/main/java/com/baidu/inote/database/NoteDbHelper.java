/*
 * Opens the encrypted SQLCipher database file baidu_note_enc.db at schema version 1 and creates
 * its notes, remind, taginfo, notetaginfo and favorite_table tables when the file is first
 * created. A version change is only logged. Close logs a warning, then closes and catches any
 * exception.
 */
package com.baidu.inote.database;

import android.content.Context;
import android.util.Log;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

/**
 * 数据库管理，加密数据库
 */
class NoteDbHelper extends SQLiteOpenHelper {

    public static final String TAG = NoteDbHelper.class.getSimpleName();

	NoteDbHelper(Context context) {
        // The null argument is the cursor factory; with version 1, onUpgrade is only reached once
        // this number is raised.
        super(context, "baidu_note_enc.db", null, 1);
    }

	@Override
    public void onCreate(SQLiteDatabase db) {
        Log.d(TAG, "onCreate db: baidu_note_enc.db");
		
		String sql = "CREATE TABLE notes (_id INTEGER PRIMARY KEY AUTOINCREMENT, nid INTEGER, sessionid TEXT, uid TEXT, nislocal INTEGER,"
				+ "nver INTEGER,nabspath TEXT, nrelpath TEXT, nordertime INTEGER, nlmodifytime INTEGER,nistop TEXT, ntitle TEXT,"
				+ "ndetails TEXT,nsearchi TEXT,nbrief TEXT, nimginfo TEXT, nvoiceinfo TEXT, ntags INTEGER,"
				+ "ismodify INTEGER,deletestate INTEGER, isremind INTEGER,type INTEGER)";
        db.execSQL(sql);

        sql = "CREATE TABLE remind (_id INTEGER PRIMARY KEY AUTOINCREMENT, remindid INTEGER, remindnid INTEGER, remindislocal INTEGER, "
				+ "reminduid TEXT, remindtitle TEXT,remindisset INTEGER,remindreminded INTEGER,reminddeletestate INTEGER,remindtime INTEGER )";
        db.execSQL(sql);

		sql = "CREATE TABLE taginfo (_id INTEGER PRIMARY KEY AUTOINCREMENT, tagid INTEGER, uid TEXT, tagname TEXT, tagpy TEXT,"
				+ " status INTEGER, ismodify INTEGER)";
		db.execSQL(sql);

		sql = "CREATE TABLE notetaginfo (_id INTEGER PRIMARY KEY AUTOINCREMENT, tagid INTEGER, uid TEXT, noteid INTEGER,"
				+ " status INTEGER, ismodify INTEGER)";
		db.execSQL(sql);

        sql = "CREATE TABLE favorite_table (_id INTEGER PRIMARY KEY AUTOINCREMENT, fid INTEGER, h5c TEXT,path TEXT,title TEXT,"
                + "imgurl TEXT,do TEXT,so TEXT,status INTEGER,ct INTEGER,aid TEXT,sindex TEXT,type INTEGER)";
        db.execSQL(sql);
    }

	@Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // No migration runs here, so an existing database keeps its old tables and data when the
        // version rises.
        Log.d(TAG, "onUpgrade oldVersion=" + oldVersion + ", newVersion=" + newVersion);
    }

    @Override
    public synchronized void close() {
        // The log text warns that the connection is shared as a singleton and is closed when the
        // Application terminates.
        Log.d(TAG, "！！！！！！你确信要怎么做吗？由于使用了单例的设计，数据连接在Application的onTerminate方法会执行关闭。");
        try {
            // Exceptions from closing are printed and not rethrown.
            super.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
