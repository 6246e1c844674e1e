/*
 * One user tag with its id, name and pinyin key, as Gson maps it from sync data. The int constants
 * give its delete and modify states, and equality depends on id and name together.
 */
package com.baidu.inote.service.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Tag Info
 *
 */
public class TagInfo implements Serializable {

    // 若为默认的，则固定为'default_user'
    @SerializedName("userid")
    public String userId = "default_user";

    @SerializedName("tagid")
    public long tagId;

    @SerializedName("tag")
    public String tagName;

    @SerializedName("tagpy")
    public String tagPY;

    public int status;

    public boolean isModified;

    public static final int TAG_STATUS_NORMAL = 0;
    public static final int TAG_STATUS_DELETE = -1;

    public static final int TAG_MODIFY_STATE_NORMAL = 0;
    public static final int TAG_MODIFY_STATE_MODIFIED = 1;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        TagInfo tagInfo = (TagInfo) o;

        // Both tagId and tagName must match; a renamed tag with the same id counts as different.
        if (tagId != tagInfo.tagId) return false;
        return tagName != null ? tagName.equals(tagInfo.tagName) : tagInfo.tagName == null;

    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals, mixing them by the usual multiply-by-31 step, so
        // equal tags hash alike.
        int result = (int) (tagId ^ (tagId >>> 32));
        result = 31 * result + (tagName != null ? tagName.hashCode() : 0);
        return result;
    }
}
