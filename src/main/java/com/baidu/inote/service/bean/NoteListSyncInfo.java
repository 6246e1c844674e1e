/*
 * Gson target for one note sync reply: the sync time plus the lists of notes and favorites it
 * returns.
 */
package com.baidu.inote.service.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Note List Sync Info
 *
 */
public class NoteListSyncInfo {

    public long sysnctime;
    public List<NoteListItemInfo> notelist;
    @SerializedName("favoritelist")
    public List<FavoriteInfo> favoriteList;

}
