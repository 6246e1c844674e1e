package com.baidu.inote.service;

import com.baidu.inote.mob.bean.HttpResult;
import com.baidu.inote.service.bean.ClientUpdateInfo;
import com.baidu.inote.service.bean.NoteListItemInfo;
import com.baidu.inote.service.bean.NoteListSyncInfo;
import com.baidu.inote.service.bean.NoteOrderTime;
import com.baidu.inote.service.bean.NoteSearchMultInfo;
import com.baidu.inote.service.bean.OcrInfo;
import com.baidu.inote.service.bean.SettingConfig;
import com.baidu.inote.service.bean.TagListSyncInfo;

import d.c.o;
import d.c.t;

import java.util.List;

/**
 * 新便签接口api
 */
public interface NoteApi {

    /**
     * All endpoints share api.do and are chosen by their ac query value. Changing an ac string
     * changes which server action runs.
     */
    @o(a = "api.do?ac=noteSync")
    @d.c.e_2
    e.e_2<HttpResult<NoteListSyncInfo>>
    syncNotes(@t(a = "fun1") e.c.d_2<HttpResult<NoteListSyncInfo>,
            HttpResult<NoteListSyncInfo>> func,
              @t(a = "synctime") long syncTime,
              @d.c.c_2(a = "text")
              String data);

    /**
     * Same parameters as syncNotes, used for tags.
     */
    @o(a = "api.do?ac=syncData")
    @d.c.e_2
    e.e_2<HttpResult<TagListSyncInfo>>
    syncTags(@t(a = "fun1") e.c.d_2<HttpResult<TagListSyncInfo>,
            HttpResult<TagListSyncInfo>> func,
              @t(a = "synctime") long syncTime,
              @d.c.c_2(a = "text") String data);

    @o(a = "api.do?ac=remindInfo")
    @d.c.e_2
    e.e_2<HttpResult<NoteListItemInfo.RemindersInfo>>
    fetchRemindInfo(@d.c.c_2(a = "content") String data);

    /**
     * Paged search. pi is the page index and ps the page size. key, type and tagid are sent as
     * given.
     */
    @d.c.f(a = "api.do?ac=colligateNoteSearchList")
    e.e_2<HttpResult<NoteSearchMultInfo>>
    searchNotes(@t(a = "fun1") e.c.d_2<HttpResult<NoteSearchMultInfo>,
            HttpResult<NoteSearchMultInfo>> func,
                @t(a = "key") String key,
                @t(a = "type") int type,
                @t(a = "tagid") long id,
                @t(a = "pi") int pageIndex,
                @t(a = "ps") int pageSize);

    @o(a = "api.do?ac=noteEmpty")
    @d.c.e_2
    e.e_2<HttpResult<Object>>
    emptyNotes(@d.c.c_2(a = "data") String data);

    @o(a = "api.do?ac=noteRecover")
    @d.c.e_2
    e.e_2<HttpResult<Object>>
    recoverNotes(@d.c.c_2(a = "data") String data);

    @o(a = "api.do?ac=configAdd")
    @d.c.e_2
    e.e_2<HttpResult<Object>>
    addConfig(@d.c.c_2(a = "type") int type,
              @d.c.c_2(a = "content") String content);

    @o(a = "api.do?ac=configList")
    e.e_2<HttpResult<List<SettingConfig>>> listConfigs();

    @d.c.f(a = "api.do?ac=clientUpdate")
    e.e_2<HttpResult<ClientUpdateInfo>> fetchClientUpdate();

    @d.c.f(a = "api.do?ac=noteUpdateTop")
    e.e_2<HttpResult<NoteOrderTime>>
    updateNoteTop(@t(a = "ids") String id,
                  @t(a = "top") int top,
                  @t(a = "optionid") String optionid);

    @o(a = "api.do?ac=ocrInfoSync")
    @d.c.e_2
    e.e_2<HttpResult<OcrInfo>>
    syncOcrInfo(@d.c.c_2(a = "content") String data,
                @d.c.c_2(a = "width") int width,
                @d.c.c_2(a = "height") int height);

    /**
     * Feedback text and contact details go in separate text and contact fields.
     */
    @o(a = "api.do?ac=commitFeebackInfo")
    @d.c.e_2
    e.e_2<HttpResult<Object>>
    submitFeedback(@d.c.c_2(a = "text")
                   String feedbackContent,
                   @d.c.c_2(a = "contact")
                   String contactData);
}
