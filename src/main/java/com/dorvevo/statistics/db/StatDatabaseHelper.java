/*
 * SQLite schema for the local statistics store, kept in the database file "hiapk_stat" at schema
 * version 2. A fresh install gets all three tables (ac_visit, ac_launch, ac_event) from onCreate.
 * A database still at version 1 only gains ac_event in onUpgrade.
 */
package com.dorvevo.statistics.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class StatDatabaseHelper extends SQLiteOpenHelper {

    public StatDatabaseHelper(Context context) {
        // Raising the version number here makes the platform call onUpgrade with the version
        // stored on disk.
        super(context, "hiapk_stat", null, 2);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE ac_visit (_id INTEGER PRIMARY KEY AUTOINCREMENT, rec_id TEXT, " +
                "start_time INTEGER,end_time INTEGER,create_time INTEGER,route TEXT)");
        db.execSQL("CREATE TABLE ac_launch (_id INTEGER PRIMARY KEY AUTOINCREMENT, rec_id TEXT, rec_ac_tm INTEGER)");
        db.execSQL("CREATE TABLE ac_event (_id INTEGER PRIMARY KEY AUTOINCREMENT, rec_id TEXT, rec_ac_tm INTEGER, ac_id  INTEGER, param TEXT, con TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only an old version of 1 is handled; any other old version falls to default and the
        // schema is left as it is.
        switch (oldVersion) {
            case 1:// 由版本1升级上来
                if (newVersion > 1) {// 当前升级的目标版本大于版本1
                    // This statement must match the ac_event definition in onCreate, so that
                    // upgraded and fresh databases end up with the same columns.
                    db.execSQL("CREATE TABLE ac_event (_id INTEGER PRIMARY KEY AUTOINCREMENT, rec_id TEXT, rec_ac_tm INTEGER, ac_id  INTEGER, param TEXT, con TEXT)");
                }
                break;
            default:
        }
    }
}
