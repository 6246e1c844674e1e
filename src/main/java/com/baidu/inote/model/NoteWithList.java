/*
 * Pairs one note with a list of notes; both references are stored as given.
 */
package com.baidu.inote.model;

import com.baidu.inote.service.bean.NoteListItemInfo;

import java.util.List;

public class NoteWithList {
    public NoteListItemInfo note;
    public List<NoteListItemInfo> notes;

    public NoteWithList(NoteListItemInfo note, List<NoteListItemInfo> notes) {
        this.note = note;
        this.notes = notes;
    }
}
