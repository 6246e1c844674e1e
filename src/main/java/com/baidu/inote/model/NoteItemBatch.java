/*
 * Carries notes in a public list built from a single note or from a given list.
 */
package com.baidu.inote.model;

import com.baidu.inote.service.bean.NoteListItemInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Carries a list of notes.
 */
public class NoteItemBatch {
    public List<NoteListItemInfo> notes;

    /**
     * A single note is wrapped in a new ArrayList, so the list can be added to.
     */
    public NoteItemBatch(NoteListItemInfo note) {
        this.notes = new ArrayList<>();
        this.notes.add(note);
    }

    /**
     * The caller's list is stored itself, so changes made through either reference are shared.
     */
    public NoteItemBatch(List<NoteListItemInfo> notes) {
        this.notes = notes;
    }
}
