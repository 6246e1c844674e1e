/*
 * Carries a total count beside a list of notes. total is set independently, so it can differ from
 * the list size, for example when the list is one page.
 */
package com.baidu.inote.model;

import com.baidu.inote.service.bean.NoteListItemInfo;

import java.util.ArrayList;
import java.util.List;

public class NoteListHolder {
    public int total;
    public List<NoteListItemInfo> notes;

    public NoteListHolder(int total, NoteListItemInfo note) {
        this.total = total;
        this.notes = new ArrayList<>();
        this.notes.add(note);
    }

    /**
     * The given list is stored without copying.
     */
    public NoteListHolder(int total, List<NoteListItemInfo> notes) {
        this.total = total;
        this.notes = notes;
    }
}
