package com.baidu.inote.model;

/**
 * A photo of a note was deleted: the note id, the image index in the note and the file path.
 */
public class DeletePhotoEvent {
    public long noteId;
    public int index;
    public String path;

    public DeletePhotoEvent(long noteId, int index, String path) {
        this.noteId = noteId;
        this.index = index;
        this.path = path;
    }
}
