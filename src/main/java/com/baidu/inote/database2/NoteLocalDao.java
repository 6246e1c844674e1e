/*
 * Keeps notes and their reminders in a local SQLite database, with a notes table and a remind
 * table linked by nid = remindnid. Reads left-join the two tables and turn each row into a
 * NoteListItemInfo through readNote, dropping rows it cannot parse. Writes go through saveNote,
 * which checks whether the note id exists, then inserts or updates the notes row and, for notes
 * with a reminder, upserts the remind row. Public methods are synchronized on the instance, so
 * callers share one writable handle, opened in the constructor.
 */
package com.baidu.inote.database2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.baidu.inote.database.NoteDao;
import com.baidu.inote.mob.util.StringUtils;
import com.baidu.inote.service.bean.NoteListItemInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class NoteLocalDao {

	public static final String TAG = NoteDao.class.getSimpleName();

	/**
	 * Opened once in the constructor and used by every query and write; it is not reopened after
	 * close or deleteLocalDatabase.
	 */
	private SQLiteDatabase database;
	private NoteDbHelper dbHelper;

	/**
	 * Opens the writable database during construction, so creating this object does disk work on
	 * the calling thread.
	 */
	public NoteLocalDao(Context context) {
		dbHelper = new NoteDbHelper(context);
		database = dbHelper.getWritableDatabase();
	}

	/**
	 * Returns notes of every user, each joined with its reminder if any. Rows that readNote cannot
	 * parse and notes with empty content are left out. Any query failure yields an empty list
	 * instead of an exception.
	 */
	public synchronized List<NoteListItemInfo> queryAllNotes() {
		Cursor noteCursor = null;
		List<NoteListItemInfo> results = new ArrayList<>();

		// The read runs inside a transaction. The finally block closes the cursor before
		// endTransaction and ends the transaction on both the normal and the error path.
		database.beginTransaction();
		try {
			noteCursor = database.rawQuery(
                    "select * from notes as n left outer join remind as r on n.nid = r.remindnid",
                    new String[]{});

			while (noteCursor.moveToNext()) {
				NoteListItemInfo item = readNote(noteCursor);
				if (item != null && !StringUtils.isEmpty(item.content)) {
					results.add(item);
				}
			}

			database.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
			// This return still passes through the finally block, so the cursor is closed and the
			// transaction ended. Because setTransactionSuccessful was not reached, endTransaction
			// rolls the transaction back.
			return new ArrayList<NoteListItemInfo>();
		} finally {
			try {
				if (noteCursor != null) {
					noteCursor.close();
					noteCursor = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			database.endTransaction();
		}

		return results;
	}

	/**
	 * Returns only notes of uid whose ismodify flag is 1, newest nlmodifytime first. Unlike
	 * queryAllNotes, notes with empty content are kept.
	 */
	public synchronized List<NoteListItemInfo> queryNotesByUser(String uid) {
		Cursor noteCursor = null;
		List<NoteListItemInfo> results = new ArrayList<>();

		database.beginTransaction();
		try {
			noteCursor = database.rawQuery(
					"select * from notes as n left outer join remind as r on n.nid = r.remindnid where n.uid = ?"
                            + " AND n.ismodify = 1 ORDER BY n.nlmodifytime DESC",
                    new String[]{uid});

			while (noteCursor.moveToNext()) {
				NoteListItemInfo item = readNote(noteCursor);
				if (item != null) {
					results.add(item);
				}
			}

			database.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
			return new ArrayList<NoteListItemInfo>();
		} finally {
			try {
				if (noteCursor != null) {
					noteCursor.close();
					noteCursor = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			database.endTransaction();
		}

		return results;
	}

	/**
	 * Existence is decided by note.id, but on the update path the row matched is the one whose nid
	 * equals id. The result reflects only the notes-table write: true when the insert returned a
	 * row id other than -1 or the update changed at least one row. Reminder writes do not affect
	 * it.
	 */
	public synchronized boolean saveNote(long id, NoteListItemInfo note) {
		boolean result = false;

		if (!noteExists(note)) {
			long saveResult = insertNote(note);
			result = (saveResult != -1);
		} else {
			int updateResult = updateNote(id, note);
			result = (updateResult != 0);
		}

		return result;
	}

	/**
	 * The reminder write runs whenever isHasRemind is set, whether or not the notes insert
	 * returned -1, and its result is not returned.
	 */
	private long insertNote(NoteListItemInfo note) {
		ContentValues values = new ContentValues();
		fillNoteValues(values, note);

		long result = database.insert("notes", null, values);

		if (note.isHasRemind) {
			insertNoteWithRemind(note);
		}
		return result;
	}

	/**
	 * When isHasRemind is false, an existing remind row for the note is left as it is; a remind
	 * row is updated or created only for notes flagged with a reminder.
	 */
	private int updateNote(long id, NoteListItemInfo note) {
		int result = 0;
		ContentValues values = new ContentValues();
		fillNoteValues(values, note);

		result = database.update("notes", values, "nid=?", new String[]{String.valueOf(id)});

		if (note.isHasRemind) {
			if (remindExists(id)) {
				updateRemind(id, note);
			} else {
				insertRemind(note);
			}
		}

		return result;
	}

	/**
	 * Upserts the remind row keyed by note.id. The update branch returns the number of rows
	 * changed, and the insert branch returns the new row id or -1, so the returned value means
	 * different things per branch.
	 */
	private long insertNoteWithRemind(NoteListItemInfo note) {
		long result = 0;
		ContentValues values = new ContentValues();
		fillRemindValues(values, note);

		if (remindExists(note.id)) {
			result = updateRemind(note.id, note);
		} else {
			result = insertRemind(note);
		}

		return result;
	}

	private long insertRemind(NoteListItemInfo note) {
		ContentValues values = new ContentValues();
		fillRemindValues(values, note);

		return database.insert("remind", null, values);
	}

	private int updateRemind(long id, NoteListItemInfo note) {
		int result = 0;
		ContentValues values = new ContentValues();
		fillRemindValues(values, note);

		result = database.update("remind", values, "remindnid=?", new String[]{String.valueOf(id)});

		return result;
	}

	/**
	 * Rewrites every readable note so that lastModifyTime and orderTime hold milliseconds. Rows
	 * are all read before any is written back, and the whole pass is one transaction, so an
	 * exception anywhere rolls back every update.
	 */
	public synchronized void normalizeTimestamps() {
		Cursor noteCursor = null;
		List<NoteListItemInfo> results = new ArrayList<>();

		database.beginTransaction();
		try {
			noteCursor = database.rawQuery(
                    "select * from notes as n left outer join remind as r on n.nid = r.remindnid",
                    new String[]{});

			while (noteCursor.moveToNext()) {
				NoteListItemInfo item = readNote(noteCursor);
				if (item != null) {
                    // 校正时间戳, 10位的秒级时间转为毫秒
					int modifyTimeLen = String.valueOf(item.lastModifyTime).length();
					if (modifyTimeLen == 10) {
						item.lastModifyTime = item.lastModifyTime * 1000;
					}

                    // 校正时间戳, 笔记列表的排序时间属性
					int orderTimeLen = String.valueOf(item.orderTime).length();
					if (orderTimeLen == 10) {
						item.orderTime = item.orderTime * 1000;
					}

					results.add(item);
				}
			}

			// Each note is written back through updateNote, which rewrites all notes columns from
			// the parsed values and upserts the reminder when isHasRemind is set.
			for (NoteListItemInfo tempResult : results) {
				updateNote(tempResult.id, tempResult);
			}

			database.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
			return;
		} finally {
			try {
				if (noteCursor != null) {
					noteCursor.close();
					noteCursor = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			database.endTransaction();
		}

		return;
	}

	/**
	 * The id is concatenated into the selection as a long, so no quoting is needed. A query
	 * failure is reported as not found, which sends saveNote down the insert path.
	 */
	private boolean noteExists(NoteListItemInfo note) {
		boolean hasExists = false;

		Cursor cursor = null;
		try {
			cursor = database.query(
					"notes",
					null,
					"nid = " + note.id,
					null,
					null,
					null,
                    null);

			if (cursor.moveToNext()) {
				hasExists = true;
			} else {
				hasExists = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			hasExists = false;
		} finally {
			try {
				if (cursor != null) {
					cursor.close();
					cursor = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return hasExists;
	}

	/**
	 * Same pattern as noteExists, matched on remindnid. On failure it returns false, so callers
	 * insert a new remind row.
	 */
	private boolean remindExists(long id) {
		boolean hasExists = false;

		Cursor cursor = null;
		try {
			cursor = database.query(
                    "remind",
                    null,
                    "remindnid = " + id,
                    null,
                    null,
                    null,
                    null);

			if (cursor.moveToNext()) {
				hasExists = true;
			} else {
				hasExists = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			hasExists = false;
		} finally {
			try {
				if (cursor != null) {
					cursor.close();
					cursor = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return hasExists;
	}

	/**
	 * Deletes the database file by name through the given context; the database and dbHelper
	 * fields are neither closed nor cleared here.
	 */
	public synchronized void deleteLocalDatabase(Context context) {
		context.deleteDatabase("baidu_note.db");
	}

	/**
	 * Closing goes through dbHelper; the database field keeps its reference and is not reopened by
	 * later calls.
	 */
	public synchronized void close() {
		if (dbHelper != null) {
			dbHelper.close();
		}
	}

	/**
	 * Booleans are stored as 1 or 0, and readNote treats any non-zero value as true.
	 * originImageList and originVoiceList must be non-null, since serializeList calls isEmpty on
	 * them; an empty list is stored as NULL.
	 */
	private void fillNoteValues(ContentValues values, NoteListItemInfo note) {
		values.put("nid", note.id);
		values.put("uid", note.userId);
		values.put("nislocal", note.isLocalNote ? 1 : 0);
		values.put("nver", note.version);
		values.put("nabspath", note.absPath);
		values.put("nrelpath", note.relPath);
		values.put("nordertime", note.orderTime);
		values.put("nlmodifytime", note.lastModifyTime);
		values.put("nistop", note.topState);
		values.put("ntitle", note.title);
		values.put("ndetails", note.content);
		values.put("nsearchi", note.searchIndx);
		values.put("nbrief", note.contentBrief);
		values.put("sessionid", note.optionid);
		values.put("nimginfo", serializeList(note.originImageList));		// 这里是原图
		values.put("nvoiceinfo", serializeList(note.originVoiceList));
		values.put("ntags", note.noteTags);
		values.put("ismodify", note.isNoteModified ? 1 : 0);
		values.put("deletestate", note.noteDeleteState);
		values.put("isremind", note.isHasRemind ? 1 : 0);
	}

	/**
	 * noteRemindInfo must be non-null, because fillReminderValues reads its fields directly. The
	 * remind row copies the id, user, local flag and delete state from the note itself.
	 */
	private void fillRemindValues(ContentValues values, NoteListItemInfo note) {
		values.put("remindnid", note.id);
		values.put("reminduid", note.userId);
		values.put("remindislocal", note.isLocalNote ? 1 : 0);
		values.put("reminddeletestate", note.noteDeleteState);

		fillReminderValues(values, note.noteRemindInfo);
	}

	private void fillReminderValues(ContentValues values, NoteListItemInfo.RemindersInfo remindInfo) {
		values.put("remindid", remindInfo.remindId);
		values.put("remindtitle", remindInfo.title);
		values.put("remindtime", remindInfo.reminderTime);
		values.put("remindisset", remindInfo.isSetReminder ? 1 : 0);
		values.put("remindreminded", remindInfo.isReminded ? 1 : 0);
	}

	/**
	 * Any missing column or read error turns the whole row into null, which both query methods
	 * skip. For notes without a remind row, the joined remind columns are NULL. Only remindId is
	 * read unconditionally; the other reminder fields are read only when isremind is set and
	 * otherwise keep the RemindersInfo defaults.
	 */
	private NoteListItemInfo readNote(Cursor cursor) {
		NoteListItemInfo note = new NoteListItemInfo();

		try {
			note.id = cursor.getLong(cursor.getColumnIndexOrThrow("nid"));
			note.userId = cursor.getString(cursor.getColumnIndexOrThrow("uid"));
			note.isLocalNote = (cursor.getInt(cursor.getColumnIndexOrThrow("nislocal")) != 0);
			note.version = cursor.getLong(cursor.getColumnIndexOrThrow("nver"));
			note.absPath = cursor.getString(cursor.getColumnIndexOrThrow("nabspath"));
			note.relPath = cursor.getString(cursor.getColumnIndexOrThrow("nrelpath"));
			note.orderTime = cursor.getLong(cursor.getColumnIndexOrThrow("nordertime"));
			note.lastModifyTime = cursor.getLong(cursor.getColumnIndexOrThrow("nlmodifytime"));
			note.topState = cursor.getInt(cursor.getColumnIndexOrThrow("nistop"));
			note.title = cursor.getString(cursor.getColumnIndexOrThrow("ntitle"));
			note.content = cursor.getString(cursor.getColumnIndexOrThrow("ndetails"));
			note.searchIndx = cursor.getString(cursor.getColumnIndexOrThrow("nsearchi"));
			note.contentBrief = cursor.getString(cursor.getColumnIndexOrThrow("nbrief"));
			note.optionid = cursor.getString(cursor.getColumnIndexOrThrow("sessionid"));
			note.originImageList = parseList(cursor.getString(cursor.getColumnIndexOrThrow("nimginfo")));
			note.originVoiceList = parseList(cursor.getString(cursor.getColumnIndexOrThrow("nvoiceinfo")));
			note.noteTags = cursor.getInt(cursor.getColumnIndexOrThrow("ntags"));
			note.isNoteModified = (cursor.getInt(cursor.getColumnIndexOrThrow("ismodify")) != 0);
			note.noteDeleteState = cursor.getInt(cursor.getColumnIndexOrThrow("deletestate"));
			note.isHasRemind = (cursor.getInt(cursor.getColumnIndexOrThrow("isremind")) != 0);

			note.noteRemindInfo = new NoteListItemInfo.RemindersInfo();
			note.noteRemindInfo.remindId = cursor.getInt(cursor.getColumnIndexOrThrow("remindid"));
			if (note.isHasRemind) {
				note.noteRemindInfo.title = cursor.getString(cursor.getColumnIndexOrThrow("remindtitle"));
				note.noteRemindInfo.isSetReminder = (cursor.getInt(cursor.getColumnIndexOrThrow("remindisset")) != 0);
				note.noteRemindInfo.isReminded = (cursor.getInt(cursor.getColumnIndexOrThrow("remindreminded")) != 0);
				note.noteRemindInfo.reminderTime = cursor.getLong(cursor.getColumnIndexOrThrow("remindtime"));
			}
		} catch (Exception e) {
			e.printStackTrace();
			note = null;
		}

		return note;
	}

	/**
	 * An empty list becomes null rather than "[]", and parseList turns null back into an empty
	 * list, so emptiness survives the round trip. For example, [a, b] is stored as ["a","b"].
	 */
	private String serializeList(List<String> list) {
		String result = null;

		if (list.isEmpty()) {
			result = null;
		} else {
			JSONArray array = new JSONArray();
			for (String item : list) {
				array.put(item);
			}
			result = array.toString();
		}

		return result;
	}

	/**
	 * Never returns null: empty input and malformed JSON both give an empty list. Empty entries
	 * are dropped, so ["a","","b"] parses to [a, b].
	 */
	private List<String> parseList(String jsonString) {
		List<String> result = new ArrayList<>();

		if (StringUtils.isEmpty(jsonString)) {
			result = new ArrayList<>();
		} else {
			try {
				result = new ArrayList<>();

				JSONArray array = new JSONArray(jsonString);
				for (int index = 0; index < array.length(); ++index) {
					String item = array.getString(index);
					if (!StringUtils.isEmpty(item)) {
						result.add(item);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				result = new ArrayList<>();
			}
		}

		return result;
	}
}
