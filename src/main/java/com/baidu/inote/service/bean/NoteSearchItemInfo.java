/*
 * Extends a note row with search results: highlighted title and content, an image flag, the user's
 * search key and matched keys. A static helper builds one from a plain note row so local and
 * server results can share this type.
 */
package com.baidu.inote.service.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class NoteSearchItemInfo extends NoteListItemInfo {

    @SerializedName("isimage")
    public boolean isImage;

    @SerializedName("htitle")
    public String hTitle;

    @SerializedName("hcontent")
    public String hContent;

    // 用户搜索关键字
    public String userSearchKey;

    public List<String> keyList;

    /**
     * Copies fields one by one into a new instance; type and attachFavorite are not copied and
     * keep their defaults, and the search-only fields stay null or false for the caller to fill.
     */
    public static NoteSearchItemInfo parseNoteListToNoteSearch(NoteListItemInfo note) {
        NoteSearchItemInfo newNoteSearch = new NoteSearchItemInfo();
        newNoteSearch.id = note.id;
        newNoteSearch.optionid = note.optionid;
        newNoteSearch.userId = note.userId;
        newNoteSearch.version  = note.version;
        newNoteSearch.orderTime = note.orderTime;
        newNoteSearch.lastModifyTime =note.lastModifyTime;
        newNoteSearch.isLocalNote = note.isLocalNote;
        newNoteSearch.topState = note.topState;
        newNoteSearch.title = note.title;
        newNoteSearch.content = note.content;
        newNoteSearch.searchIndx = note.searchIndx;
        newNoteSearch.contentBrief = note.contentBrief;
        newNoteSearch.absPath = note.absPath;
        newNoteSearch.relPath = note.relPath;
        // These are reference assignments, so the new item shares the same image and voice lists
        // with the source note; a change through one is seen by the other.
        newNoteSearch.originImageList = note.originImageList;
        newNoteSearch.originVoiceList = note.originVoiceList;
        newNoteSearch.isNoteModified = note.isNoteModified;
        newNoteSearch.noteDeleteState = note.noteDeleteState;
        newNoteSearch.noteTags = note.noteTags;
        newNoteSearch.isHasRemind = note.isHasRemind;
        // The reminder object is shared too, not duplicated.
        newNoteSearch.noteRemindInfo = note.noteRemindInfo;
        return newNoteSearch;
    }
}
