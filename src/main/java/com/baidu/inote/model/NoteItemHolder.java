package com.baidu.inote.model;

import com.baidu.inote.service.bean.NoteListItemInfo;

/**
 * Carries a single NoteListItemInfo.
 */
public class NoteItemHolder {
    /**
     * There is no constructor, so this field starts as null.
     */
    public NoteListItemInfo note;
}
