/*
 * Reads and writes the three statistics tables through one StatDatabaseHelper, turning rows into
 * SessionInfo, TimedValue and StatEvent objects and back. Visits are keyed by rec_id: insertVisit
 * adds a row, updateVisit rewrites the later fields of the rows with a given id, and deleteVisits
 * removes the rows for a list of sessions. Launches and events are appended, read back in full
 * with no filter or ordering, and cleared with whole-table deletes. Each method gets the writable
 * database itself, and none of them closes it.
 */
package com.dorvevo.statistics.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorvevo.statistics.model.SessionInfo;
import com.dorvevo.statistics.model.StatEvent;
import com.dorvevo.statistics.model.TimedValue;

import java.util.ArrayList;
import java.util.List;

public class StatisticsDao {

    private final Context context;
    private StatDatabaseHelper helper;

    public StatisticsDao(Context context) {
        this.context = context;
        helper = new StatDatabaseHelper(context);
    }

    /**
     * All deletes run in one transaction, and count adds up the rows removed per rec_id; for
     * example, two sessions that each match one row return 2. An empty list commits nothing and
     * returns 0.
     */
    public int deleteVisits(List<SessionInfo> visits) throws Exception {
        int count = 0;
        SQLiteDatabase db = helper.getWritableDatabase();
        db.beginTransaction();
        try {
            for (SessionInfo visit : visits) {
                count += db.delete("ac_visit", "rec_id=?", new String[]{visit.getId()});
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure ends the transaction without setTransactionSuccessful, which rolls back
            // the earlier deletes, so the count is reset to match the rows actually removed.
            count = 0;
        } finally {
            db.endTransaction();
        }
        return count;
    }

    /**
     * Stores the value as rec_id and the timestamp as rec_ac_tm. Returns the new row id, or -1
     * when SQLiteDatabase.insert fails.
     */
    public long insertLaunch(TimedValue timedTime) throws Exception {
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("rec_id", timedTime.getValue());
        values.put("rec_ac_tm", timedTime.getTimestamp());
        return db.insert("ac_launch", null, values);
    }

    /**
     * start_time is written only here, because updateVisit leaves it alone.
     */
    public long insertVisit(SessionInfo visit) throws Exception {
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("rec_id", visit.getId());
        values.put("start_time", visit.getStartTime());
        values.put("end_time", visit.getEndTime());
        // The pause time is stored in the create_time column, and queryVisits reads that column
        // back into pauseTime, so the two mappings must change together.
        values.put("create_time", visit.getPauseTime());
        values.put("route", visit.getPath());
        return db.insert("ac_visit", null, values);
    }

    /**
     * Updates every row whose rec_id equals id, not the id inside visit. It returns the number of
     * rows changed, so 0 means no visit with that id exists.
     */
    public long updateVisit(String id, SessionInfo visit) throws Exception {
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("end_time", visit.getEndTime());
        values.put("create_time", visit.getPauseTime());
        values.put("route", visit.getPath());
        return db.update("ac_visit", values, "rec_id=?", new String[]{id});
    }

    public List<TimedValue> queryLaunches() throws Exception {
        SQLiteDatabase db = helper.getWritableDatabase();
        // The cursor is closed in finally, so a missing column (getColumnIndexOrThrow throws
        // IllegalArgumentException) does not leave it open.
        Cursor cursor = db.query("ac_launch", null, null, null, null, null, null);
        List<TimedValue> result = new ArrayList<TimedValue>();
        TimedValue timedValue = null;
        try {
            while (cursor.moveToNext()) {
                timedValue = new TimedValue();
                timedValue.setValue(cursor.getString(cursor.getColumnIndexOrThrow("rec_id")));
                timedValue.setTimestamp(cursor.getLong(cursor.getColumnIndexOrThrow("rec_ac_tm")));
                result.add(timedValue);
            }
        } finally {
            cursor.close();
        }
        return result;
    }

    /**
     * Removes every launch row and returns how many were deleted.
     */
    public int deleteLaunches() throws Exception {
        SQLiteDatabase db = helper.getWritableDatabase();
        return db.delete("ac_launch", null, null);
    }

    /**
     * The inserts share one transaction so the batch commits once. A row that fails makes insert
     * return -1 without throwing, and that result is not checked, so the other rows still commit.
     * An exception thrown out of the loop rolls back the whole batch.
     */
    public void insertEvents(List<StatEvent> events) throws Exception {
        SQLiteDatabase db = helper.getWritableDatabase();
        db.beginTransaction();
        try {
            ContentValues values = null;
            for (StatEvent event : events) {
                values = new ContentValues();
                values.put("rec_id", event.getId());
                values.put("rec_ac_tm", event.getActionTime());
                values.put("ac_id", event.getActionId());
                values.put("param", event.getParam());
                values.put("con", event.getContext());
                db.insert("ac_event", null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public List<SessionInfo> queryVisits() throws Exception {
        SQLiteDatabase db = helper.getWritableDatabase();
        Cursor cursor = db.query("ac_visit", null, null, null, null, null, null);
        List<SessionInfo> result = new ArrayList<SessionInfo>();
        SessionInfo timedValue = null;
        try {
            while (cursor.moveToNext()) {
                timedValue = new SessionInfo();
                timedValue.setId(cursor.getString(cursor.getColumnIndexOrThrow("rec_id")));
                timedValue.setStartTime(cursor.getLong(cursor.getColumnIndexOrThrow("start_time")));
                timedValue.setEndTime(cursor.getLong(cursor.getColumnIndexOrThrow("end_time")));
                timedValue.setPauseTime(cursor.getLong(cursor.getColumnIndexOrThrow("create_time")));
                // The stored route is passed through appendPath on the freshly created SessionInfo
                // rather than through a setter.
                timedValue.appendPath(cursor.getString(cursor.getColumnIndexOrThrow("route")));
                result.add(timedValue);
            }
        } finally {
            cursor.close();
        }
        return result;
    }

    public List<StatEvent> queryEvents() throws Exception {
        SQLiteDatabase db = helper.getWritableDatabase();
        Cursor cursor = db.query("ac_event", null, null, null, null, null, null);
        List<StatEvent> result = new ArrayList<StatEvent>();
        StatEvent event = null;
        try {
            while (cursor.moveToNext()) {
                event = new StatEvent();
                event.setId(cursor.getString(cursor.getColumnIndexOrThrow("rec_id")));
                event.setActionTime(cursor.getLong(cursor.getColumnIndexOrThrow("rec_ac_tm")));
                // ac_id is read back as an int, although insertEvents writes whatever type
                // getActionId returns.
                event.setActionId(cursor.getInt(cursor.getColumnIndexOrThrow("ac_id")));
                event.setParam(cursor.getString(cursor.getColumnIndexOrThrow("param")));
                event.setContext(cursor.getString(cursor.getColumnIndexOrThrow("con")));
                result.add(event);
            }
        } finally {
            cursor.close();
        }
        return result;
    }

    /**
     * Removes every event row and returns how many were deleted.
     */
    public int deleteEvents() throws Exception {
        SQLiteDatabase db = helper.getWritableDatabase();
        return db.delete("ac_event", null, null);

    }

}
