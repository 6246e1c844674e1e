package com.baidu.inote.model;

/**
 * OCR was asked for by a long press on an editor image: the note id, the image path and its index in the note.
 */
public class LongPressOcrEvent {
    public long noteId;
    public String path;
    public int index;

    public LongPressOcrEvent(long noteId, String path, int index) {
        this.noteId = noteId;
        this.path = path;
        this.index = index;
    }
}
