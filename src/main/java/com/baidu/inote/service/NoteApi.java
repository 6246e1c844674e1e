/*
 * Retrofit declarations for the note server. Each method calls api.do with its operation named in
 * the "ac" query value and returns an RxJava Observable of HttpResult. Form-encoded POSTs send
 * their payload as fields, while GET parameters go in the query string. NoteApiFactory builds the
 * implementation against the application's server URL with Gson conversion.
 */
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

import retrofit2.http.POST;
import retrofit2.http.Query;

import java.util.List;

/**
 * 新便签接口api
 */
public interface NoteApi {

    /**
     * Sends local note changes in the "text" field with the last sync time, and receives the
     * server's note changes.
     */
    @POST(value = "api.do?ac=noteSync")
    @retrofit2.http.FormUrlEncoded
    rx.Observable<HttpResult<NoteListSyncInfo>>
    syncNotes(@Query(value = "fun1") rx.functions.Func1<HttpResult<NoteListSyncInfo>,
            HttpResult<NoteListSyncInfo>> func,
              @Query(value = "synctime") long syncTime,
              @retrofit2.http.Field(value = "text")
              String data);

    /**
     * The tag counterpart of syncNotes, under the syncData operation.
     */
    @POST(value = "api.do?ac=syncData")
    @retrofit2.http.FormUrlEncoded
    rx.Observable<HttpResult<TagListSyncInfo>>
    syncTags(@Query(value = "fun1") rx.functions.Func1<HttpResult<TagListSyncInfo>,
            HttpResult<TagListSyncInfo>> func,
              @Query(value = "synctime") long syncTime,
              @retrofit2.http.Field(value = "text") String data);

    /**
     * Posts reminder content and receives the parsed reminder info.
     */
    @POST(value = "api.do?ac=remindInfo")
    @retrofit2.http.FormUrlEncoded
    rx.Observable<HttpResult<NoteListItemInfo.RemindersInfo>>
    fetchRemindInfo(@retrofit2.http.Field(value = "content") String data);

    /**
     * Paged search by keyword, type and tag id; pi is the page index and ps the page size.
     */
    @retrofit2.http.GET(value = "api.do?ac=colligateNoteSearchList")
    rx.Observable<HttpResult<NoteSearchMultInfo>>
    searchNotes(@Query(value = "fun1") rx.functions.Func1<HttpResult<NoteSearchMultInfo>,
            HttpResult<NoteSearchMultInfo>> func,
                @Query(value = "key") String key,
                @Query(value = "type") int type,
                @Query(value = "tagid") long id,
                @Query(value = "pi") int pageIndex,
                @Query(value = "ps") int pageSize);

    /**
     * Sends the notes to empty, encoded in the "data" field.
     */
    @POST(value = "api.do?ac=noteEmpty")
    @retrofit2.http.FormUrlEncoded
    rx.Observable<HttpResult<Object>>
    emptyNotes(@retrofit2.http.Field(value = "data") String data);

    /**
     * Sends the notes to restore, encoded in the "data" field.
     */
    @POST(value = "api.do?ac=noteRecover")
    @retrofit2.http.FormUrlEncoded
    rx.Observable<HttpResult<Object>>
    recoverNotes(@retrofit2.http.Field(value = "data") String data);

    /**
     * Adds one setting of the given type with its content.
     */
    @POST(value = "api.do?ac=configAdd")
    @retrofit2.http.FormUrlEncoded
    rx.Observable<HttpResult<Object>>
    addConfig(@retrofit2.http.Field(value = "type") int type,
              @retrofit2.http.Field(value = "content") String content);

    /**
     * POST with no fields, returning every stored setting.
     */
    @POST(value = "api.do?ac=configList")
    rx.Observable<HttpResult<List<SettingConfig>>> listConfigs();

    @retrofit2.http.GET(value = "api.do?ac=clientUpdate")
    rx.Observable<HttpResult<ClientUpdateInfo>> fetchClientUpdate();

    /**
     * Sets or clears the pinned state of the notes in ids, according to top.
     */
    @retrofit2.http.GET(value = "api.do?ac=noteUpdateTop")
    rx.Observable<HttpResult<NoteOrderTime>>
    updateNoteTop(@Query(value = "ids") String id,
                  @Query(value = "top") int top,
                  @Query(value = "optionid") String optionid);

    /**
     * Sends image content with its width and height and receives recognition results.
     */
    @POST(value = "api.do?ac=ocrInfoSync")
    @retrofit2.http.FormUrlEncoded
    rx.Observable<HttpResult<OcrInfo>>
    syncOcrInfo(@retrofit2.http.Field(value = "content") String data,
                @retrofit2.http.Field(value = "width") int width,
                @retrofit2.http.Field(value = "height") int height);

    /**
     * Sends feedback text together with contact details.
     */
    @POST(value = "api.do?ac=commitFeebackInfo")
    @retrofit2.http.FormUrlEncoded
    rx.Observable<HttpResult<Object>>
    submitFeedback(@retrofit2.http.Field(value = "text")
                   String feedbackContent,
                   @retrofit2.http.Field(value = "contact")
                   String contactData);
}
