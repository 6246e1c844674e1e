/*
 * Describes one note row as it is synced and listed. Gson maps the server keys onto fields, and a
 * few methods read the brief text, image, voice and favorite lists to pick a list layout, build a
 * content bitmask and test emptiness. Identity and hashing rest on id alone.
 */
package com.baidu.inote.service.bean;

import com.baidu.inote.editor.NoteHtmlUtil;
import com.baidu.inote.mob.util.StringUtils;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Note List Item Info
 */
public class NoteListItemInfo implements Serializable {

    /**
     * View type values returned by getNoteViewType.
     */
    public static final int NOTE_VIEW_TYPE_NORMAL = 1;
    public static final int NOTE_VIEW_TYPE_FAVORITE = 2;

    public long id;

    @SerializedName("optionid")
    public String optionid;

    // 若为默认的，则固定为'default_user'
    @SerializedName("userid")
    public String userId = "default_user";

    @SerializedName("noteversion")
    public long version;

    @SerializedName("ordertime")
    public long orderTime;

    @SerializedName("lastmodified")
    public long lastModifyTime;

    @SerializedName("top")
    public int topState;

    @SerializedName("status")
    public int noteDeleteState;

    public int type;

    public String content;

    public String title;

    public boolean isLocalNote;

    // 本地搜索字段
    public String searchIndx;

    // note的文本简述
    public String contentBrief;

    public String absPath;
    @SerializedName("apath")
    public String relPath;

    /**
     * Both lists start empty, not null, so the size checks below can call size() directly.
     */
    public List<String> originImageList = new ArrayList<String>();
    public List<String> originVoiceList = new ArrayList<String>();

    public boolean isNoteModified;

    /**
     * Values for noteDeleteState, filled from the "status" key.
     */
    public static final int NOTE_DELETE_STATE_NORMAL = 0;
    public static final int NOTE_DELETE_STATE_DELETED = -1;
    public static final int NOTE_DELETE_STATE_RECYCLE = -2;

    public static final int NOTE_TOP_STATUS_NORMAL = 0;
    public static final int NOTE_TOP_STATUS_TOP = 1;

    public static final int NOTE_MODIFY_STATE_NORMAL = 0;
    public static final int NOTE_MODIFY_STATE_MODIFIED = 1;
    public static final int NOTE_TYPE_DEFAULT = 0;
    public static final int NOTE_TYPE_NOTE_GUIDE = 1;

    @SerializedName("isremind")
    public boolean isHasRemind;

    @SerializedName("remind")
    public RemindersInfo noteRemindInfo = new RemindersInfo();

    @SerializedName("tags")
    public int noteTags;

    /**
     * Starts null, so every method that reads it checks for null first.
     */
    public List<FavoriteInfo> attachFavorite;

    /**
     * Reminder details nested under the "remind" key of a note.
     */
    public static class RemindersInfo implements Serializable {
        @SerializedName("content")
        public String title;

        @SerializedName("remindtime")
        public long reminderTime;

        @SerializedName("remindid")
        public long remindId;

        public boolean isSetReminder;

        public boolean isReminded;
    }

    /*
    为了处理不同的view_type显示item
     */
    public int getNoteViewType() {
        // Favorite layout only when there is no brief text, no image and no voice, yet at least
        // one attached favorite; a note with brief text and favorites still gets the normal
        // layout.
        if (StringUtils.isEmpty(contentBrief)
                && originImageList.size() == 0
                && originVoiceList.size() == 0
                && attachFavorite != null && attachFavorite.size() > 0) {
            return NOTE_VIEW_TYPE_FAVORITE;
        }

        return NOTE_VIEW_TYPE_NORMAL;

    }


    /**
     * 0  没有任何内容
     * 1  有文本
     * 2  有语音
     * 4  有图片
     * 将上面的随意组合,相加,就可以得到各种状态
     * contentBrief 表示文本,当文本不为空的时候
     * originVoiceList  表示语音
     * originImageList 表示图片
     */
    public int createTag() {
        // Each kind of content adds its own bit: a note with text and images but no voice gives 1
        // + 4 = 5, one with only voice gives 2.
        int tag = 0;
        if (!StringUtils.isEmpty(contentBrief)) {
            tag = tag + 1;
        }
        if (originVoiceList.size() != 0) {
            tag = tag + 2;
        }
        if (originImageList.size() != 0) {
            tag = tag + 4;
        }
        return tag;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof NoteListItemInfo)) {
            return false;
        }
        NoteListItemInfo other = (NoteListItemInfo) o;
        // Two notes match when their ids match, whatever their content or version.
        return other.id == this.id;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into 32 bits by XOR of its high and low halves, the same fold
        // Long.hashCode uses, so equal ids give equal hashes.
        return (int) (id ^ (id >>> 32));
    }

    public boolean isEmpty() {
        // True when content is empty, or when there is no brief, no image, no voice and no
        // attached favorite; a note with only favorites therefore counts as not empty.
        return StringUtils.isEmpty(content) ||
                ((StringUtils.isEmpty(contentBrief)
                        && 0 == originImageList.size()
                        && 0 == originVoiceList.size())
                        && (attachFavorite == null
                        || 0 == attachFavorite.size()));
    }
    
    public boolean isHasTextContain() {
        if (StringUtils.isEmpty(content)) {
            return false;
        }
        // Strips the HTML before testing, so markup or whitespace alone does not count as text.
        String plainText = NoteHtmlUtil.extractPlainText(content);
        return !StringUtils.isEmpty(plainText.trim());
    }


}
