package com.baidu.inote.service.bean;

/**
 * Server reply to a pin change: the order time the server assigned.
 */
public class NoteOrderTime {

    public long ordertime;
}
