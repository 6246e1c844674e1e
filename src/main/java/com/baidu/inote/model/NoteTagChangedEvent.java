package com.baidu.inote.model;

/**
 * Posted when a tag was added to or removed from a note.
 */
public class NoteTagChangedEvent {
}
