/*
 * Stores and reads tags and note-tag links in two tables, taginfo and notetaginfo, in an encrypted
 * SQLCipher database opened with a key from NativeCrypto. Reads turn cursor rows into bean lists,
 * and writes go through ContentValues built from the beans. Deleting is done in two steps: rows
 * first get status -1 and ismodify 1, and purgeDeletedTags later removes them from disk. Rows with
 * ismodify 1 are gathered by buildSyncJson into one JSON string. Every method shares the single
 * handle opened in the constructor, and the batch upserts wrap an exists-then-insert-or-update
 * loop in one transaction.
 */
package com.baidu.inote.database;

import android.content.ContentValues;
import android.content.Context;

import com.baidu.inote.editor.NoteUtil;
import com.baidu.inote.editor.SearchTextUtil;
import com.baidu.inote.service.bean.NoteListItemInfo;
import com.baidu.inote.service.bean.NoteTagInfo;
import com.baidu.inote.service.bean.TagInfo;
import com.baidu.inote.service.bean.TagNoteCountInfo;
import com.note.ndklib.NativeCrypto;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @Description 标签数据表
 */
public class TagNoteDao {
    public static final String TAG = TagNoteDao.class.getSimpleName();

    /**
     * Owns the connection; close() releases it through this helper, after which the shared handle
     * must not be used.
     */
    private NoteDbHelper dbHelper;

    /**
     * Opened once in the constructor and shared by every query, update and transaction in this
     * class.
     */
    private SQLiteDatabase database;

    public TagNoteDao(Context context) {
        dbHelper = new NoteDbHelper(context);
        // The database can only be opened with the key from NativeCrypto; if opening fails, the
        // constructor throws and no DAO is created.
        database = dbHelper.getWritableDatabase(NativeCrypto.getInstance().getDatabaseKey(context));
    }

    /**
     * 关闭数据库
     */
    public synchronized void close() {
        if (dbHelper != null) {
            dbHelper.close();
        }
    }

    /**
     * Returns the user's active tags (status 0), sorted by tagpy, the search text that saveTag
     * computes from the name; on any error the list built so far is returned.
     */
    public List<TagInfo> getTags(String userId) {
        List<TagInfo> taglist = new ArrayList<TagInfo>();
        Cursor cursor = null;
        try {
            // status = 0 leaves out soft-deleted tags, which have status -1.
            String sql = "select * from taginfo where uid = ? and status =0   order by tagpy asc";
            cursor = database.rawQuery(sql, new String[] {userId});

            while (cursor.moveToNext()) {
                TagInfo tag = readTagInfo(cursor);
                // readTagInfo catches its own errors after creating the object, so a row with a
                // missing column can still yield a partly filled tag here.
                if (tag != null) {
                    taglist.add(tag);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return taglist;
    }

    /**
     * 获得标签表中修改过的数据
     * 
     * @param userId
     * @return
     */
    public List<TagInfo> getModifiedTags(String userId) {
        List<TagInfo> taglist = new ArrayList<TagInfo>();
        Cursor cursor = null;
        try {
            String sql = "select * from taginfo where uid = ? and ismodify = 1";
            cursor = database.rawQuery(sql, new String[] {userId});

            while (cursor.moveToNext()) {
                TagInfo tag = readTagInfo(cursor);
                if (tag != null) {
                    taglist.add(tag);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return taglist;
    }

    /**
     * 拼装标签同步信息
     * 
     * @param userId
     * @return
     */
    public String buildSyncJson(String userId) {

        JSONObject json = new JSONObject();
        /**
         * 组装tag，note两个表的信息
         */

        List<TagInfo> tags = getModifiedTags(userId);
        // Both lists are fully read before any JSON is built, so each one reflects a single query.
        List<NoteTagInfo> notetags = getModifiedNoteTags(userId);
        try {
            // A key is only added when its list has rows, so readers of the JSON must accept a
            // missing "tag" or "notetag".
            if (tags != null && tags.size() > 0) {
                JSONArray tagRecordsArray = new JSONArray();
                for (TagInfo temptag : tags) {
                    JSONObject tagRecord = new JSONObject();
                    tagRecord.put("tagid", temptag.tagId);
                    tagRecord.put("tag", temptag.tagName);
                    tagRecord.put("status", temptag.status);
                    tagRecordsArray.put(tagRecord);
                }
                json.put("tag", tagRecordsArray);
            }

            if (notetags != null && notetags.size() > 0) {
                JSONArray notetagRecordsArray = new JSONArray();
                for (NoteTagInfo tempnotetag : notetags) {
                    JSONObject notetagRecord = new JSONObject();
                    notetagRecord.put("tagid", tempnotetag.tagId);
                    notetagRecord.put("noteid", tempnotetag.noteId);
                    notetagRecord.put("status", tempnotetag.status);
                    notetagRecordsArray.put(notetagRecord);
                }
                json.put("notetag", notetagRecordsArray);
            }
        } catch (Exception e) {
            // On a JSON error the object built so far is still returned, so it may hold only some
            // of the records.
            e.printStackTrace();
        }

        return json.toString();
    }

    /**
     * 读取Cursor中的标签信息
     * 
     * @param cursor
     * @return
     */
    private TagInfo readTagInfo(Cursor cursor) {
        TagInfo tagInfo = null;
        try {
            tagInfo = new TagInfo();
            tagInfo.tagId = cursor
                    .getLong(cursor.getColumnIndexOrThrow("tagid"));
            tagInfo.tagName = cursor.getString(cursor
                    .getColumnIndexOrThrow("tagname"));
            tagInfo.userId = cursor.getString(cursor
                    .getColumnIndexOrThrow("uid"));
            tagInfo.tagPY = cursor.getString(cursor
                    .getColumnIndexOrThrow("tagpy"));
            tagInfo.status = cursor.getInt(cursor
                    .getColumnIndexOrThrow("status"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return tagInfo;
    }

    /**
     * 返回该用户<code>userId</code>已经被笔记resid标记的所有的标签
     * 
     * @param userId
     * @param resid
     * @return
     */
    public List<TagInfo> getTagsOfNote(String userId, long resid) {
        List<TagInfo> taglist = new ArrayList<TagInfo>();
        Cursor cursor = null;
        try {
            String sql2 = "select * from notetaginfo as notetag"
                    + " left outer join taginfo as tag on tag.tagid = notetag.tagid where notetag.noteid = "
                    + resid + " and tag.uid = ? and notetag.uid = ? and tag.status = 0 and notetag.status = 0";

            // Both placeholders take userId: the first binds tag.uid and the second binds
            // notetag.uid.
            cursor = database.rawQuery(sql2, new String[] {userId, userId});

            while (cursor.moveToNext()) {
                TagInfo tag = readTagInfo(cursor);
                if (tag != null) {
                    taglist.add(tag);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return taglist;
    }

    /**
     * 获得每个标签各自的笔记数
     * 
     * @param userId
     * @return
     */
    public List<TagNoteCountInfo> getTagsWithNoteCount(String userId) {
        List<TagNoteCountInfo> taglist = new ArrayList<TagNoteCountInfo>();
        Cursor cursor = null;
        try {
            String sql = "select tag.*, count(noteid ) as number from taginfo as tag left outer join "
                    + "notetaginfo as notetag on tag.tagid = notetag.tagid  and notetag.status =0 and notetag.uid= ?"
                    + " and notetag.noteid in (select nid from notes as n where n.deletestate =0) "
                    + " where tag.status =0 and tag.uid = ?"
                    + " group by tag.tagid order by tag.tagpy asc";
            // The first placeholder binds notetag.uid inside the ON clause, and the second binds
            // tag.uid in the WHERE clause.
            cursor = database.rawQuery(sql, new String[] {userId, userId});
            while (cursor.moveToNext()) {
                TagNoteCountInfo tag = new TagNoteCountInfo();
                tag.tagId = cursor
                        .getLong(cursor.getColumnIndexOrThrow("tagid"));
                tag.tagName = cursor.getString(cursor
                        .getColumnIndexOrThrow("tagname"));
                tag.userId = cursor.getString(cursor
                        .getColumnIndexOrThrow("uid"));
                tag.status = cursor.getInt(cursor
                        .getColumnIndexOrThrow("status"));
                tag.tagPY = cursor.getString(cursor
                        .getColumnIndexOrThrow("tagpy"));
                tag.noteCount = cursor.getInt(cursor
                        .getColumnIndexOrThrow("number"));
                // No null check is needed here because the object is filled directly; a missing
                // column throws into the outer catch and ends the loop.
                taglist.add(tag);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return taglist;
    }

    /**
     * 迁移默认用户的标签和标签-笔记数据到新用户
     * 
     * @param newUserId 迁移后的用户名
     * @return
     */

	public int migrateDefaultUser(String newUserId) {
		// Moves every tag and link row owned by "default_user" to newUserId and returns the total
		// rows changed in both tables, e.g. 3 tags and 5 links give 8. The two updates are not
		// wrapped in a transaction, and ismodify is left as it was.
		int count = 0;
		ContentValues newUserValues = new ContentValues();
		newUserValues.put("uid", newUserId);
		count = database.update("taginfo", newUserValues, "uid=?",
				new String[] { "default_user" });
		// 迁移完标签后，同时迁移所有的标签-笔记数据
		count += database.update("notetaginfo", newUserValues, "uid=?",
				new String[] { "default_user" });
		return count;
	}

	

    /**
     * Returns false when the user already has an active tag with this name. Otherwise it updates
     * when tagId is non-zero and inserts when it is zero. It writes userId, tagPY, isModified and,
     * for new tags, tagId and status back into the caller's object.
     */
    public boolean saveTag(String userId, TagInfo tagInfo) {
        boolean ret = false;
        tagInfo.userId = userId;
        if (hasTagNamed(userId, tagInfo.tagName)) {
            // 同一个账户不允许出现同名标签
            ret = false;
        } else {
            ret = true;
            if (tagInfo.tagId != 0) {
                // 进行更新操作
                tagInfo.isModified = true;
                // tagpy is recomputed from the new name so that getTags sorts the renamed tag in
                // the right place.
                tagInfo.tagPY = SearchTextUtil
                        .toSearchText(tagInfo.tagName);
                if (updateTag(tagInfo.tagId, tagInfo) == 0) {
                    // updateTag returns the number of rows changed; 0 means no row has this tagId,
                    // and that is reported as failure.
                    ret = false;
                }
            } else {
                // 新建标签
                tagInfo.tagId = NoteUtil.generateNoteId();// 生成唯一的ID
                tagInfo.tagPY = SearchTextUtil
                        .toSearchText(tagInfo.tagName);
                tagInfo.status = 0;
                tagInfo.isModified = true;
                // SQLiteDatabase.insert returns -1 on failure instead of throwing, which is why
                // the result is checked against -1.
                if (insertTag(tagInfo) == -1) {
                    ret = false;
                }
            }
        }

        return ret;
    }

    /**
     * 批量插入标签，有重复的则采用新的值进行覆盖
     * 
     * @param tags
     * @return
     */
    synchronized boolean upsertTags(List<TagInfo> tags) {
        database.beginTransaction();
        try {
            boolean exists = false;
            for (TagInfo tag : tags) {
                exists = tagExistsById(tag);
                if (!exists) {
                    insertTag(tag);
                } else {
                    updateTag(tag.tagId, tag);
                }
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            database.endTransaction();
        }
        return true;
    }

    /**
     * Like upsertTags, but first forces each tag to this user, status 0 and isModified true,
     * changing the caller's objects. As a result every tag in the batch shows up in the next
     * buildSyncJson.
     */
    synchronized boolean upsertTagsForUser(String userId, List<TagInfo> tags) {
        database.beginTransaction();
        try {
            boolean exists = false;
            for (TagInfo tag : tags) {
                tag.isModified = true;
                tag.userId = userId;
                tag.status = 0;
                exists = tagExistsById(tag);
                if (!exists) {
                    insertTag(tag);
                } else {
                    updateTag(tag.tagId, tag);
                }
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            database.endTransaction();
        }
        return true;
    }

    /**
	 * 新插入一个标签
	 * 
	 * @param tag
	 * @return
	 */
    public long insertTag(TagInfo tag) {
        long ret = 0;
        // A single column mapping is used for both insert and update, so an update rewrites every
        // column, tagid included.
        ContentValues newValues = tagToValues(tag);
        ret = database.insert("taginfo", null, newValues);
        return ret;
    }

    private ContentValues tagToValues(TagInfo tag) {
        ContentValues newValues = new ContentValues();
        newValues.put("tagid", tag.tagId);
        newValues.put("tagname", tag.tagName);
        newValues.put("tagpy", tag.tagPY);
        newValues.put("status", tag.status);
        newValues.put("uid", tag.userId);
        // The boolean is stored as the integer 1 or 0, which is what the ismodify = 1 filters in
        // the modified-row queries compare against.
        newValues.put("ismodify", tag.isModified ? 1 : 0);
        return newValues;
    }

    /**
     * 判断是否存在同名的标签
     * 
     * @param userId
     * @param tagName
     * @return
     */
    public boolean hasTagNamed(String userId, String tagName) {
        return hasTagNamedWithStatus(userId, tagName, 0);
    }

    /**
     * 判断是否存在同名的标签
     * 
     * @param userId
     * @param tagName
     * @param status
     * @return
     */
    private boolean hasTagNamedWithStatus(String userId, String tagName, int status) {
        boolean ret = false;
        Cursor c = null;
        try {
            // status is a Java int concatenated into the clause, while tagName and userId are
            // bound as arguments.
            String where = "tagname = ? and uid = ? and status = " + status;
            c = database.query("taginfo", null, where, new String[] {tagName, userId},
                    null, null, null);

            // A single row is enough to return true; a failed query is reported as false.
            if (c.moveToNext()) {
                ret = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            ret = false;
        } finally {
            if (c != null) {
                try {
                    c.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return ret;
    }

    /**
     * 判断数据库中是否存在该id的标签（不管标签的状态）
     * 
     * @param tag
     * @return
     */
    private boolean tagExistsById(TagInfo tag) {
        boolean ret = false;
        Cursor c = null;
        try {
            String where = "tagid = " + tag.tagId;
            c = database.query("taginfo", null, where, null,
                    null, null, null);
            if (c.moveToNext()) {
                ret = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            ret = false;
        } finally {
            if (c != null) {
                try {
                    c.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return ret;
    }

    /**
     * 更新标签信息
     * 
     * @param tagId
     * @param tag
     * @return
     */
    private int updateTag(long tagId, TagInfo tag) {

        // Every column is overwritten from the bean, so fields the caller left unset are written
        // too.
        ContentValues newValues = tagToValues(tag);
        return database.update("taginfo", newValues, "tagid=?",
                new String[] {String.valueOf(tagId)});
    }

    /**
     * 更新标签状态，并标记为已修改
     * 
     * @param tagId
     * @param status
     * @return
     */
    public int updateTagStatus(long tagId, int status) {
        // Sets ismodify along with the new status, so the change appears in the next
        // getModifiedTags.
        ContentValues statusValues = new ContentValues();
        statusValues.put("status", status);
        statusValues.put("ismodify", 1);
        return database.update("taginfo", statusValues, "tagid=?",
                new String[] {String.valueOf(tagId)});
    }

    /**
     * 删除标签
     * 
     * @param tagId
     * @return
     */
    public boolean deleteTag(long tagId) {
        // Soft-deletes the tag and all of its links, and returns true if any row changed in either
        // table. For example, a tag with 3 links gives 1 + 3 = 4 and returns true, while an
        // unknown id gives 0 and returns false.
        boolean ret = false;
        int number = 0;
        number = updateTagStatus(tagId, -1);
        number += markTagNoteTagsDeleted(tagId);
        if (number != 0) {
            ret = true;
        }
        return ret;
    }

    /**
     * 物理层删除所有的 标签信息 以及 标签笔记信息
     * 
     * @param userId
     * @return
     */
    synchronized int purgeDeletedTags(String userId) {
        // Physically removes this user's tag and link rows that have status -1, and returns the
        // total deleted. Once removed, these rows no longer appear in getModifiedTags or
        // getModifiedNoteTags, so their deletion is missing from any later buildSyncJson.
        int result = 0;
        // 删除标签
        result += database.delete("taginfo", "uid = ? AND status = ?",
                new String[] {userId, String.valueOf(-1)});
        // 删除标签下的笔记
        result += database.delete("notetaginfo", "uid = ? AND status = ?",
                new String[] {userId, String.valueOf(-1)});
        return result;
    }

    // ////////////////////////////////////
    // 标签关系表操作
    // ////////////////////////////////////

    /**
     * 获得标签表中修改过的数据
     * 
     * @param userId
     * @return
     */
    public List<NoteTagInfo> getModifiedNoteTags(String userId) {
        // Like getModifiedTags, this has no status filter, so soft-deleted links (status -1) are
        // included.
        List<NoteTagInfo> taglist = new ArrayList<NoteTagInfo>();
        Cursor cursor = null;
        try {
            String sql = "select * from notetaginfo where uid = ? and ismodify = 1";
            cursor = database.rawQuery(sql, new String[] {userId});

            while (cursor.moveToNext()) {
                NoteTagInfo notetag = readNoteTagInfo(cursor);
                if (notetag != null)
                    taglist.add(notetag);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return taglist;
    }

    /**
     * Copies noteid, status, uid and tagid; isModified is not read. A missing column stops the
     * copy partway, as in readTagInfo.
     */
    private NoteTagInfo readNoteTagInfo(Cursor cursor) {
        NoteTagInfo notetag = null;
        try {
            notetag = new NoteTagInfo();
            notetag.noteId = cursor.getLong(cursor
                    .getColumnIndexOrThrow("noteid"));
            notetag.status = cursor.getInt(cursor
                    .getColumnIndexOrThrow("status"));
            notetag.userId = cursor.getString(cursor.getColumnIndexOrThrow("uid"));
            notetag.tagId = cursor.getLong(cursor.getColumnIndexOrThrow("tagid"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return notetag;
    }

    /**
     * 判断笔记与标签的关系再数据库中是否存在
     * 
     * @param note_id
     * @param tag_id
     * @return
     */
    public boolean noteTagExists(long note_id, long tag_id) {
        // Matches on noteid and tagid only, ignoring uid and status, so a soft-deleted link still
        // counts as existing and saveNoteTag then revives it through a status update.
        boolean ret = false;
        Cursor c = null;
        try {
            String where = "noteid = " + note_id + " and tagid = " + tag_id;
            c = database.query("notetaginfo", null, where,
                    null, null, null, null);

            if (c.moveToNext()) {
                ret = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            ret = false;
        } finally {
            if (c != null) {
                try {
                    c.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return ret;
    }

    /**
     * Inserts or fully overwrites each link, keyed by the noteid and tagid pair, in one
     * transaction; any exception rolls back the batch and returns false without logging.
     */
    synchronized boolean upsertNoteTags(List<NoteTagInfo> notetags) {
        database.beginTransaction();
        try {
            boolean exists = false;
            for (NoteTagInfo tag : notetags) {
                exists = noteTagExists(tag.noteId, tag.tagId);
                if (!exists) {
                    insertNoteTag(tag);
                } else {
                    updateNoteTag(tag.noteId, tag.tagId, tag);
                }
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            return false;
        } finally {
            database.endTransaction();
        }
        return true;
    }

    /**
     * For each tag whose status is -1, physically deletes that tag's links for the tag's own
     * userId; the tag rows themselves are left in place, and tags with any other status are
     * skipped.
     */
    synchronized boolean deleteMarkedTags(List<TagInfo> tags) {
        database.beginTransaction();
        try {
            for (TagInfo tag : tags) {
                if (tag.status == -1) {
                    deleteNoteTagsForTag(tag.userId, tag.tagId);
                }
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            return false;
        } finally {
            database.endTransaction();
        }
        return true;
    }

    /**
     * 物理层删除所有的 标签笔记关系
     * 
     * @param userId
     * @param tagId
     * @return
     */
    private boolean deleteNoteTagsForTag(String userId, long tagId) {
        // Returns true only when at least one link row was deleted.
        boolean ret = false;

        ret =
                database.delete("notetaginfo",
                        "uid = ? AND tagid = ?",
                        new String[] {
                            userId, String.valueOf(tagId)
                        }) != 0;
        return ret;
    }

    /**
     * 将标签与资源的关系插入数据库，若存在则更新
     * 
     * @param noteTag
     * @return
     */
    public boolean saveNoteTag(String userId, NoteTagInfo noteTag) {
        // If the link already exists, only its status changes and ismodify is set to 1, keeping
        // the stored uid. Otherwise the link is inserted under userId with the isModified value
        // the caller gave.
        boolean ret = false;
        boolean exists = noteTagExists(noteTag.noteId, noteTag.tagId);
        if (exists) {
            // Arguments follow updateNoteTagStatus's order, tag id first and note id second; the
            // reverse of the bean field order used in the exists check.
            if (updateNoteTagStatus(noteTag.tagId, noteTag.noteId, noteTag.status, true) != 0) {
                ret = true;
            }
        } else {
            noteTag.userId = userId;
            if (insertNoteTag(noteTag) != -1) {
                ret = true;
            }
        }
        return ret;
    }

    /**
     * 插入一个新的笔记与标签的关系
     * 
     * @param noteTag
     * @return
     */
    public long insertNoteTag(NoteTagInfo noteTag) {
        // Uses the same column mapping as noteTagToValues; the return value is the new row id, or
        // -1 on failure.
        long ret = 0;
        ContentValues newValues = new ContentValues();
        newValues.put("tagid", noteTag.tagId);
        newValues.put("noteid", noteTag.noteId);
        newValues.put("status", noteTag.status);
        newValues.put("uid", noteTag.userId);
        newValues.put("ismodify", noteTag.isModified ? 1 : 0);
        ret = database.insert("notetaginfo", null, newValues);
        return ret;
    }

    /**
     * 某个标签被删除后，将该标签下的笔记全部标记删除
     * 
     * @param tagId
     * @return
     */
    public int markTagNoteTagsDeleted(long tagId) {
        // Marks the tag's links as deleted and modified for every user, since only tagid is
        // matched.
        ContentValues newValues = new ContentValues();
        newValues.put("status", -1);
        newValues.put("ismodify", 1);
        return database.update("notetaginfo", newValues,
                "tagid=?", new String[] {
                    String.valueOf(tagId)
                });
    }

    /**
     * 回收站module，删除列表中的笔记，考虑笔记被打了标签的状况
     * 
     * @param list
     * @return
     */
    public boolean markNotesDeleted(List<NoteListItemInfo> list) {
        // Soft-deletes every link of each listed note in one transaction. It returns true even
        // when no rows matched, and false only when an exception rolled the batch back.
        boolean ret = false;

        this.database.beginTransaction();
        try {
            for (NoteListItemInfo item : list) {
                markNoteTagsDeletedForNote(item.userId, item.id);
            }
            this.database.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            return ret;
        } finally {
            this.database.endTransaction();
        }

        ret = true;
        return ret;
    }

    /**
     * Only this user's links to the note are marked; the returned flag tells whether any row
     * changed.
     */
    private boolean markNoteTagsDeletedForNote(String userId, long nodeId) {
        boolean ret = false;
        ContentValues newValues = new ContentValues();
        newValues.put("status", -1);
        newValues.put("ismodify", 1);
        ret =
                database.update("notetaginfo", newValues,
                        "noteid=? and uid=?",
                        new String[] {String.valueOf(nodeId), userId}) != 0;
        return ret;
    }

    /**
     * The caller chooses ismodify: passing false writes 0, which removes the row from
     * getModifiedNoteTags.
     */
    public int updateNoteTagStatus(long tag_id, long note_id, int status, boolean modified) {
        ContentValues newValues = new ContentValues();
        newValues.put("status", status);
        newValues.put("ismodify", modified ? 1 : 0);
        String where = "tagid=? and noteid =?";
        return database.update("notetaginfo", newValues, where, new String[] {String.valueOf(tag_id),
                String.valueOf(note_id)});
    }

    /**
     * Shared mapping for updateNoteTag; the boolean isModified is stored as 1 or 0.
     */
    private ContentValues noteTagToValues(NoteTagInfo notetag) {
        ContentValues newValues = new ContentValues();
        newValues.put("tagid", notetag.tagId);
        newValues.put("noteid", notetag.noteId);
        newValues.put("status", notetag.status);
        newValues.put("uid", notetag.userId);
        newValues.put("ismodify", notetag.isModified ? 1 : 0);
        return newValues;
    }

    /**
     * 更新标签信息
     * 
     * @param noteId
     * @param tagId
     * @param noteTagInfo
     * @return
     */
    public int updateNoteTag(long noteId, long tagId, NoteTagInfo noteTagInfo) {
        // Rewrites every column of the matched link, including uid and the key columns, from
        // noteTagInfo; the row is found by the tagId and noteId arguments, not by the bean's ids.
        ContentValues newValues = noteTagToValues(noteTagInfo);
        String where = "tagid=? and noteid =?";
        return database.update("notetaginfo", newValues, where, new String[] {String.valueOf(tagId),
                String.valueOf(noteId)});
    }

}
