/*
 * Gson target for a tag sync reply: sync time, the tag list and the tag-to-note links.
 */
package com.baidu.inote.service.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Tag List Sync Info
 *
 */
public class TagListSyncInfo {

    public long synctime;

    @SerializedName("tag")
    public List<TagInfo> tagInfoList;

    @SerializedName("notetag")
    public List<NoteTagInfo> noteTagInfoList;
}
