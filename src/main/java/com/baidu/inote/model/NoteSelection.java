/*
 * Carries the selected notes with a position; a single note is wrapped in a new list, and a given
 * list is stored as passed.
 */
package com.baidu.inote.model;

import com.baidu.inote.service.bean.NoteListItemInfo;

import java.util.ArrayList;
import java.util.List;

public class NoteSelection {
    /**
     * MODE_SINGLE and MODE_MULTI are static but not final, so any code can reassign them.
     */
    public static int MODE_SINGLE = 1;
    public static int MODE_MULTI = 2;

    public List<NoteListItemInfo> notes;
    public int position;

    public NoteSelection(List<NoteListItemInfo> notes, int position) {
        this.notes = notes;
        this.position = position;
    }

    public NoteSelection(NoteListItemInfo note, int position) {
        this.notes = new ArrayList<>();
        this.notes.add(note);
        this.position = position;
    }
}
