/*
 * Links a tag to a note by their ids for one user, as Gson maps it from sync data. The int
 * constants give the delete and modify states a link can have, and a new link starts with the
 * placeholder user id.
 */
package com.baidu.inote.service.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class NoteTagInfo implements Serializable {

    // 若为默认的，则固定为'default_user'
    @SerializedName("userid")
    public String userId = "default_user";

    @SerializedName("tagid")
    public long tagId;

    @SerializedName("noteid")
    public long noteId;

    public int status;

    public boolean isModified;

    public static final int NOTE_TAG_STATUS_NORMAL = 0;
    public static final int NOTE_TAG_STATUS_DELETE = -1;

    public static final int NOTE_TAG_MODIFY_STATE_NORMAL = 0;
    public static final int NOTE_TAG_MODIFY_STATE_MODIFIED = 1;
}
