package com.baidu.inote.model;

/**
 * An image of a note was rotated: the note id, the image index in the note and the angle.
 */
public class ImageRotateEvent {
    public long noteId;
    public int index;
    public int rotation;

    public ImageRotateEvent(long noteId, int index, int rotation) {
        this.noteId = noteId;
        this.index = index;
        this.rotation = rotation;
    }
}
