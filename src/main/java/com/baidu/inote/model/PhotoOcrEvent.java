package com.baidu.inote.model;

/**
 * OCR was asked for a photo of a note from the preview: the note id, the image path and its index in the note.
 */
public class PhotoOcrEvent {
    public long noteId;
    public String path;
    public int index;

    public PhotoOcrEvent(long noteId, String path, int index) {
        this.noteId = noteId;
        this.path = path;
        this.index = index;
    }
}
