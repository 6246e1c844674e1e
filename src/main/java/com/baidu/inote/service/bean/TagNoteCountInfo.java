package com.baidu.inote.service.bean;

/**
 * A tag with the number of notes that carry it.
 */
public class TagNoteCountInfo extends TagInfo {

    public int noteCount;
}
