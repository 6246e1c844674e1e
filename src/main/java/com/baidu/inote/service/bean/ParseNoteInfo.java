package com.baidu.inote.service.bean;

import java.util.List;

/**
 * A list item with its parsed images and its batch-mode selection flags.
 */
public class ParseNoteInfo {

    public NoteListItemInfo noteListItemInfo;

    public List<ImageItem> imgList;

    public boolean isBatch;

    public boolean isCheck;
}
