/*
 * HttpCallback that carries the note an add or update request concerns.
 */
package com.baidu.inote.service;

import com.baidu.inote.service.bean.NoteListItemInfo;

/**
 * 便签更新, 添加操作结果回调
 */
public abstract class NoteResultCallback<HttpResult> extends HttpCallback<HttpResult> {
    public NoteListItemInfo note;
}
