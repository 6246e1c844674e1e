/*
 * Gson target for a search reply, holding matched notes, matched favorites and the key list used
 * for the match.
 */
package com.baidu.inote.service.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class NoteSearchMultInfo {

    @SerializedName("notelist")
    public List<NoteSearchItemInfo> notelist;

    @SerializedName("favoritelist")
    public List<FavoriteInfo> favoriteList;

    @SerializedName("keylist")
    public List<String> keyList;
}
