/*
 * Static front end over the default greenrobot EventBus. register and unregister check the current
 * registration first. Each post method wraps its arguments in one event object and sends it
 * through the private post helper. EventBus picks subscribers by the event's class, so the wrapper
 * type chosen here decides which listeners a call reaches. Several methods post argument-less
 * marker objects whose class alone is the message.
 */
package com.baidu.inote.event;

import com.baidu.inote.model.DeletePhotoEvent;
import com.baidu.inote.model.EmptyModelB;
import com.baidu.inote.model.EmptyModelC;
import com.baidu.inote.model.EmptyModelD;
import com.baidu.inote.model.EmptyModelE;
import com.baidu.inote.model.EmptyModelF;
import com.baidu.inote.model.EmptyModelG;
import com.baidu.inote.model.EmptyModelH;
import com.baidu.inote.model.IdHolder;
import com.baidu.inote.model.IdNameHolder;
import com.baidu.inote.model.ImageRotateEvent;
import com.baidu.inote.model.ImageTask;
import com.baidu.inote.model.IntStringHolder;
import com.baidu.inote.model.LongIdHolder;
import com.baidu.inote.model.LongPressOcrEvent;
import com.baidu.inote.model.LongStringHolder;
import com.baidu.inote.model.NamedCountHolder;
import com.baidu.inote.model.NoteItemBatch;
import com.baidu.inote.model.NoteItemList;
import com.baidu.inote.model.NoteListHolder;
import com.baidu.inote.model.NoteSaveRequest;
import com.baidu.inote.model.NoteSelection;
import com.baidu.inote.model.NoteWithList;
import com.baidu.inote.model.OcrResultHolder;
import com.baidu.inote.model.PhotoInfo;
import com.baidu.inote.model.PhotoOcrEvent;
import com.baidu.inote.model.PositionFlagHolder;
import com.baidu.inote.model.StringArrayHolder;
import com.baidu.inote.model.StringPairHolder;
import com.baidu.inote.model.TagInfoHolder;
import com.baidu.inote.model.TextHolder;
import com.baidu.inote.model.TextWrapper;
import com.baidu.inote.service.bean.ImageItem;
import com.baidu.inote.service.bean.NetDiskDownloadItem;
import com.baidu.inote.service.bean.NoteListItemInfo;
import com.baidu.inote.service.bean.OcrImageInfo;
import com.baidu.inote.service.bean.OcrInfo;
import com.baidu.inote.service.bean.TagInfo;

import org.greenrobot.eventbus.EventBus;

import java.util.List;
import java.util.Set;

public class EventPoster {

    /**
     * EventBus throws if the same subscriber is registered twice, so the isRegistered check turns
     * a repeated call into a no-op.
     */
    public static void register(Object subscriber) {
        if (!EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().register(subscriber);
        }
    }

    /**
     * Skips objects that were never registered, so teardown code can call this without tracking
     * whether register ran.
     */
    public static void unregister(Object subscriber) {
        if (EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().unregister(subscriber);
        }
    }

    /**
     * Every event goes to the default bus instance, so subscribers must be registered on that same
     * instance, as register does, to receive anything.
     */
    private static void post(Object event) {
        EventBus.getDefault().post(event);
    }

    /**
     * The single-note and list variants both build a NoteListHolder, so one subscriber method of
     * that type receives both; eventType is passed through untouched.
     */
    public static void postNoteItemChanged(int eventType, NoteListItemInfo model) {
        NoteListHolder holder = new NoteListHolder(eventType, model);
        post(holder);
    }

    public static void postNoteListChanged(int eventType, List<NoteListItemInfo> models) {
        NoteListHolder holder = new NoteListHolder(eventType, models);
        post(holder);
    }

    /**
     * Marker event: EmptyModelD carries no data, and subscribers react to its class alone.
     */
    public static void postNoteRefresh() {
        EmptyModelD emptyModelD = new EmptyModelD();
        post(emptyModelD);
    }

    /**
     * Marker event of class EmptyModelE, with no payload.
     */
    public static void postDataChanged() {
        EmptyModelE emptyModelE = new EmptyModelE();
        post(emptyModelE);
    }

    /**
     * ts and id are copied into the event unchanged, alongside the relative path of the photo.
     */
    public static void postDeletePhoto(long ts, int id, String relativePath) {
        DeletePhotoEvent event = new DeletePhotoEvent(ts, id, relativePath);
        post(event);
    }

    public static void postImageRotate(long ts, int id, int rotateAngle) {
        ImageRotateEvent event = new ImageRotateEvent(ts, id, rotateAngle);
        post(event);
    }

    public static void postPhotoOcr(long ts, String content, int id) {
        PhotoOcrEvent event = new PhotoOcrEvent(ts, content, id);
        post(event);
    }

    /**
     * Bundles the image, the autoScan value and eventType into one ImageTask, so its handler
     * receives them together.
     */
    public static void postImageTask(long ts, ImageItem imageInfo, int autoScan, int eventType) {
        ImageTask event = new ImageTask(ts, imageInfo, autoScan, eventType);
        post(event);
    }

    public static void postIdName(long ts, String tip) {
        IdNameHolder holder = new IdNameHolder(ts, tip);
        post(holder);
    }

    public static void postLongPressOcr(long ts, String content, int id) {
        LongPressOcrEvent event = new LongPressOcrEvent(ts, content, id);
        post(event);
    }

    public static void postOcrResult(Set<OcrImageInfo> imageSet, OcrInfo ocrInfo) {
        OcrResultHolder ocrResult = new OcrResultHolder(imageSet, ocrInfo);
        post(ocrResult);
    }

    /**
     * Both overloads produce a NoteSelection, one from a list and one from a single note, so a
     * single subscriber type handles both.
     */
    public static void postNoteSelection(List<NoteListItemInfo> noteListItemInfos, int eventType) {
        NoteSelection noteSelection = new NoteSelection(noteListItemInfos, eventType);
        post(noteSelection);
    }

    public static void postNoteSelection(NoteListItemInfo tagInfo, int eventType) {
        NoteSelection noteSelection = new NoteSelection(tagInfo, eventType);
        post(noteSelection);
    }

    /**
     * Combines the note to save, the notes to delete and the save source into one NoteSaveRequest
     * for a single handler.
     */
    public static void postNoteSave(NoteListItemInfo noteItem, List<NoteListItemInfo> toBeDeletedNotes, NoteSaveRequest.SaveSource sendSrc) {
        NoteSaveRequest request = new NoteSaveRequest(noteItem, toBeDeletedNotes, sendSrc);
        post(request);
    }

    public static void postNoteWithList(NoteListItemInfo noteInfo, List<NoteListItemInfo> toBeDeletedNotes) {
        NoteWithList event = new NoteWithList(noteInfo, toBeDeletedNotes);
        post(event);
    }

    /**
     * NoteItemList and NoteItemBatch are different classes, so their subscribers stay separate
     * even though these overloads take the same arguments.
     */
    public static void postNoteItems(NoteListItemInfo noteItem) {
        NoteItemList event = new NoteItemList(noteItem);
        post(event);
    }

    public static void postNoteItems(List<NoteListItemInfo> noteItems) {
        NoteItemList event = new NoteItemList(noteItems);
        post(event);
    }

    public static void postNoteItemBatch(NoteListItemInfo noteItem) {
        NoteItemBatch event = new NoteItemBatch(noteItem);
        post(event);
    }

    public static void postNoteItemBatch(List<NoteListItemInfo> noteItems) {
        NoteItemBatch event = new NoteItemBatch(noteItems);
        post(event);
    }

    /**
     * Posts an EmptyModelG marker; the method name is the only link between this call and that
     * class.
     */
    public static void postSyncDone() {
        EmptyModelG emptyModelG = new EmptyModelG();
        post(emptyModelG);
    }

    public static void postLongId(long id) {
        LongIdHolder longIdHolder = new LongIdHolder(id);
        post(longIdHolder);
    }

    public static void postNamedCount(String name, long createTime, int count) {
        NamedCountHolder namedCountHolder = new NamedCountHolder(name, createTime, count);
        post(namedCountHolder);
    }

    /**
     * The four values are copied into a PhotoInfo in the order photoId, height, time, thumbnail.
     */
    public static void postPhotoInfo(String photoId, int height, long time, String thumbnail) {
        PhotoInfo photoInfo = new PhotoInfo(photoId, height, time, thumbnail);
        post(photoInfo);
    }

    public static void postLongString(long code, String msg) {
        LongStringHolder longStringHolder = new LongStringHolder(code, msg);
        post(longStringHolder);
    }

    public static void postIntString(int code, String msg) {
        IntStringHolder intString = new IntStringHolder(code, msg);
        post(intString);
    }

    public static void postTextWrapper(String msg) {
        TextWrapper wrapper = new TextWrapper(msg);
        post(wrapper);
    }

    public static void postEmptyH() {
        EmptyModelH emptyModelH = new EmptyModelH();
        post(emptyModelH);
    }

    /**
     * NetDiskDownloadQueue posts each finished item's local path through this method.
     */
    public static void postTextHolder(String text) {
        TextHolder textHolder = new TextHolder(text);
        post(textHolder);
    }

    /**
     * Reads localPath and netDiskPath from item, so a null item throws NullPointerException here.
     * NetDiskSyncQueue calls this once per finished item, whether syncing succeeded or failed.
     */
    public static void postPathPair(NetDiskDownloadItem item) {
        StringPairHolder pairHolder = new StringPairHolder(item.localPath, item.netDiskPath);
        post(pairHolder);
    }

    public static void postEmptyC() {
        EmptyModelC emptyModelC = new EmptyModelC();
        post(emptyModelC);
    }

    /**
     * The array reference is handed to the holder as is.
     */
    public static void postStringArray(String[] sArray) {
        StringArrayHolder arrayHolder = new StringArrayHolder(sArray);
        post(arrayHolder);
    }

    public static void postTagInfo(TagInfo tagInfo) {
        TagInfoHolder tagInfoHolder = new TagInfoHolder(tagInfo);
        post(tagInfoHolder);
    }

    public static void postEmptyB() {
        EmptyModelB emptyModelB = new EmptyModelB();
        post(emptyModelB);
    }

    /**
     * position and flag travel together in one PositionFlagHolder.
     */
    public static void postPositionFlag(int position, boolean flag) {
        PositionFlagHolder flagHolder = new PositionFlagHolder(position, flag);
        post(flagHolder);
    }

    public static void postId(long id) {
        IdHolder holder = new IdHolder(id);
        post(holder);
    }

    /**
     * Marker event of class EmptyModelF; EmptyModelB, C and H above follow the same payload-free
     * pattern.
     */
    public static void postEmptyF() {
        EmptyModelF emptyModelF = new EmptyModelF();
        post(emptyModelF);
    }
}
