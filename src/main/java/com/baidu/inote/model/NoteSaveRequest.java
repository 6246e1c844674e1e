/*
 * Bundles one note, a note list and a SaveSource tag telling where the save request came from.
 */
package com.baidu.inote.model;

import com.baidu.inote.service.bean.NoteListItemInfo;

import java.util.List;

public class NoteSaveRequest {
    public static enum SaveSource {
        UNKNOWN, EDITOR_CREATE, ASYNC_SERVER
    }

    public NoteListItemInfo note;
    public List<NoteListItemInfo> notes;
    /**
     * The UNKNOWN default is overwritten by the constructor, even with null, so it applies only if
     * the field is reset later.
     */
    public SaveSource source = SaveSource.UNKNOWN;

    public NoteSaveRequest(NoteListItemInfo note, List<NoteListItemInfo> notes, SaveSource source) {
        this.note = note;
        this.notes = notes;
        this.source = source;
    }
}
