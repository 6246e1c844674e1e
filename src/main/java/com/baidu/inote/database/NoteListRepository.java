/*
 * Sits between callers and NoteDao. Nearly every public method wraps one DAO call in a single-item
 * RxJava Observable, runs it on the io scheduler and delivers the value to a ResultCallback on the
 * Android main thread; errors go to onError, and a null callback is ignored. Most list loads also
 * pass their results to the application's FavoriteWriter, and the uid comes from currentUserId,
 * which falls back to "default_user". mergeSyncResult and mergeSearchResult instead return Func1
 * functions that reconcile a server HttpResult with local rows. As a side effect these functions
 * write notes, favorites and reminders, and they return the possibly rewritten result.
 */
package com.baidu.inote.database;

import com.baidu.inote.NoteApplication;
import com.baidu.inote.account.AccountManager;
import com.baidu.inote.event.EventPoster;
import com.baidu.inote.event.FavoriteWriter;
import com.baidu.inote.mob.AMApplication;
import com.baidu.inote.mob.bean.HttpResult;
import com.baidu.inote.mob.util.StringUtils;
import com.baidu.inote.service.bean.FavoriteInfo;
import com.baidu.inote.service.bean.NoteListItemInfo;
import com.baidu.inote.service.bean.NoteListSyncInfo;
import com.baidu.inote.service.bean.NoteSearchItemInfo;
import com.baidu.inote.service.bean.NoteSearchMultInfo;
import com.baidu.inote.editor.NoteUtil;
import com.note.ndklib.NativeCrypto;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class NoteListRepository {
    private NoteApplication mApp = null;
    private NoteDao mNoteDao = null;
    /**
     * The group, filtered and label searches write this field on the caller's thread and copy it
     * into a local before building their chain. The io-thread map therefore uses the uid current
     * when the call was made.
     */
    private String mDefaultUid;

    public NoteListRepository(AMApplication app) {
        mApp = (NoteApplication)app;
        mNoteDao = mApp.getNoteDao();
    }

    /**
     * 加载当前用户的笔记，并把收藏写入搜索索引
     */
    public void loadAllNotes(final ResultCallback<List<NoteListItemInfo>> callback) {
        // currentUserId() runs here on the caller's thread when the Observable is built; only the
        // map body runs on the io thread. Favorites for the uid are written to the FavoriteWriter
        // before the notes are loaded and written.
        Observable<List<NoteListItemInfo>> observableNote = Observable.just(currentUserId())
                .map(new Func1<String, List<NoteListItemInfo>>() {
                    @Override
                    public List<NoteListItemInfo> call(String uid) {
                        final List<FavoriteInfo> favoriteList = mNoteDao.listFavorites(uid);
                        mApp.getFavoriteWriter().saveFavorites(favoriteList);

                        List<NoteListItemInfo> noteList = mNoteDao.loadNotesForUser(uid);
                        mApp.getFavoriteWriter().saveNoteItems(noteList);
                        return noteList;
                    }
                });

        // subscribeOn moves the DAO work to the io scheduler, and observeOn posts onNext and
        // onError to the main thread. just emits one value, so onSuccess is called at most once
        // and onCompleted needs no work. The other callback-taking methods repeat this pattern.
        observableNote.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<NoteListItemInfo>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (callback != null) {
                            callback.onError(e);
                        }
                    }

                    @Override
                    public void onNext(List<NoteListItemInfo> noteListItemInfoList) {
                        if (callback != null) {
                            callback.onSuccess(noteListItemInfoList);
                        }
                    }
                });
    }

    public void loadNotesByGroup(String groupKey, final ResultCallback<List<NoteListItemInfo>> callback) {
        // The uid is captured in a local rather than passed through the chain; Observable.just
        // carries only the groupKey.
        mDefaultUid = currentUserId();
        final String uid = mDefaultUid;
        Observable<List<NoteListItemInfo>> observableNote = Observable.just(groupKey)
                .map(new Func1<String, List<NoteListItemInfo>>() {
                    @Override
                    public List<NoteListItemInfo> call(String groupKey) {
                        // The results of searchNotes for this uid and group key are written to the
                        // FavoriteWriter before delivery.
                        List<NoteListItemInfo> noteList = mNoteDao.searchNotes(uid, groupKey);
                        mApp.getFavoriteWriter().saveNoteItems(noteList);
                        return noteList;
                    }
                });

        observableNote.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<NoteListItemInfo>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (callback != null) {
                            callback.onError(e);
                        }
                    }

                    @Override
                    public void onNext(List<NoteListItemInfo> noteListItemInfoList) {
                        if (callback != null) {
                            callback.onSuccess(noteListItemInfoList);
                        }
                    }
                });
    }

    /**
     * keyword flows through just, while filter and showHidden are captured as finals. All three go
     * unchanged, with the uid, to searchNotesAdvanced, whose results are written to the
     * FavoriteWriter before delivery.
     */
    public void searchNotesFiltered(String keyword, final String filter, final boolean showHidden, final ResultCallback<List<NoteListItemInfo>> callback) {
        mDefaultUid = currentUserId();
        final String uid = mDefaultUid;
        Observable<List<NoteListItemInfo>> observableNote = Observable.just(keyword)
                .map(new Func1<String, List<NoteListItemInfo>>() {
                    @Override
                    public List<NoteListItemInfo> call(String filterKeyword) {
                        List<NoteListItemInfo> noteList = mNoteDao.searchNotesAdvanced(
                                uid, filterKeyword, filter, showHidden);
                        mApp.getFavoriteWriter().saveNoteItems(noteList);
                        return noteList;
                    }
                });

        observableNote.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<NoteListItemInfo>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (callback != null) {
                            callback.onError(e);
                        }
                    }

                    @Override
                    public void onNext(List<NoteListItemInfo> searchResult) {
                        if (callback != null) {
                            callback.onSuccess(searchResult);
                        }
                    }
                });
    }

    /**
     * query flows through just and labelId is captured. searchNotesByTag receives the uid, query
     * and labelId, and its results also go to the FavoriteWriter.
     */
    public void loadNotesByLabel(String query, final long labelId, final ResultCallback<List<NoteListItemInfo>> callback) {
        mDefaultUid = currentUserId();
        final String uid = mDefaultUid;
        Observable<List<NoteListItemInfo>> observableNote = Observable.just(query)
                .map(new Func1<String, List<NoteListItemInfo>>() {
                    @Override
                    public List<NoteListItemInfo> call(String filterKeyword) {
                        List<NoteListItemInfo> noteList = mNoteDao.searchNotesByTag(
                                uid, filterKeyword, labelId);
                        mApp.getFavoriteWriter().saveNoteItems(noteList);
                        return noteList;
                    }
                });

        observableNote.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<NoteListItemInfo>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (callback != null) {
                            callback.onError(e);
                        }
                    }

                    @Override
                    public void onNext(List<NoteListItemInfo> searchResult) {
                        if (callback != null) {
                            callback.onSuccess(searchResult);
                        }
                    }
                });
    }

    /**
     * Delivers NoteDao.listModifiedNotes for the current uid. Unlike the neighbouring list loads,
     * it writes nothing to the FavoriteWriter.
     */
    public void loadDeletedNotes(final ResultCallback<List<NoteListItemInfo>> callback) {

        Observable<List<NoteListItemInfo>> observableNote = Observable.just(currentUserId())
                .map(new Func1<String, List<NoteListItemInfo>>() {
                    @Override
                    public List<NoteListItemInfo> call(String uid) {
                        return mNoteDao.listModifiedNotes(uid);
                    }
                });

        observableNote.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<NoteListItemInfo>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (callback != null) {
                            callback.onError(e);
                        }
                    }

                    @Override
                    public void onNext(List<NoteListItemInfo> noteListItemInfoList) {
                        if (callback != null) {
                            callback.onSuccess(noteListItemInfoList);
                        }
                    }
                });
    }

    /**
     * Delivers the list returned by NoteDao.listDeletedNotes for the current uid, after writing
     * that list to the FavoriteWriter.
     */
    public void loadRecentNotes(final ResultCallback<List<NoteListItemInfo>> callback) {

        Observable<List<NoteListItemInfo>> observableNote = Observable.just(currentUserId())
                .map(new Func1<String, List<NoteListItemInfo>>() {
                    @Override
                    public List<NoteListItemInfo> call(String uid) {
                        final List<NoteListItemInfo> recentlist = mNoteDao.listDeletedNotes(uid);
                        mApp.getFavoriteWriter().saveNoteItems(recentlist);
                        return recentlist;
                    }
                });

        observableNote.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<NoteListItemInfo>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (callback != null) {
                            callback.onError(e);
                        }
                    }

                    @Override
                    public void onNext(List<NoteListItemInfo> noteListItemInfoList) {
                        if (callback != null) {
                            callback.onSuccess(noteListItemInfoList);
                        }
                    }
                });
    }

    /**
     * The Integer delivered is whatever NoteDao.reassignUser returns for the current uid.
     */
    public void countNotes(final ResultCallback<Integer> callback) {
        Observable<Integer> observableNote = Observable.just(currentUserId())
                .map(new Func1<String, Integer>() {
                    @Override
                    public Integer call(String uid) {
                        return mNoteDao.reassignUser(uid);
                    }
                });

        observableNote.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Integer>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (callback != null) {
                            callback.onError(e);
                        }
                    }

                    @Override
                    public void onNext(Integer count) {
                        if (callback != null) {
                            callback.onSuccess(count);
                        }
                    }
                });
    }

    /**
     * RxJava 1 allows a null emission. If getNote finds no row (mergeSyncResult checks for that
     * null), onSuccess receives null.
     */
    public void loadNote(long noteId, final ResultCallback<NoteListItemInfo> callback) {

        Observable<NoteListItemInfo> observableNote = Observable.just(Long.valueOf(noteId))
                .map(new Func1<Long, NoteListItemInfo>() {
                    @Override
                    public NoteListItemInfo call(Long noteId) {
                        return mNoteDao.getNote(noteId);
                    }
                });

        observableNote.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<NoteListItemInfo>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (callback != null) {
                            callback.onError(e);
                        }
                    }

                    @Override
                    public void onNext(NoteListItemInfo noteListItemInfo) {
                        if (callback != null) {
                            callback.onSuccess(noteListItemInfo);
                        }
                    }
                });
    }

    /**
     * The Boolean from NoteDao.saveNote, keyed by the note's own id, is delivered unchanged.
     * updateNote below has the same shape with NoteDao.updateNote.
     */
    public void saveNote(final NoteListItemInfo noteInfo, final ResultCallback<Boolean> callback) {

        Observable<Boolean> observableNote = Observable.just(noteInfo)
        .map(new Func1<NoteListItemInfo, Boolean>() {
            @Override
            public Boolean call(NoteListItemInfo noteInfo) {
                return mNoteDao.saveNote(noteInfo.id, noteInfo);
            }
        });

        observableNote.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Boolean>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (callback != null) {
                            callback.onError(e);
                        }
                    }

                    @Override
                    public void onNext(Boolean isSuccess) {
                        if (callback != null) {
                            callback.onSuccess(isSuccess);
                        }
                    }
                });
    }

    public void updateNote(final NoteListItemInfo noteInfo, final ResultCallback<Boolean> callback) {

        Observable<Boolean> observableNote = Observable.just(noteInfo)
                .map(new Func1<NoteListItemInfo, Boolean>() {
                    @Override
                    public Boolean call(NoteListItemInfo noteInfo) {
                        return mNoteDao.updateNote(noteInfo.id, noteInfo);
                    }
                });

        observableNote.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Boolean>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (callback != null) {
                            callback.onError(e);
                        }
                    }

                    @Override
                    public void onNext(Boolean isSuccess) {
                        if (callback != null) {
                            callback.onSuccess(isSuccess);
                        }
                    }
                });
    }

    /**
     * Hands the whole list to NoteDao.upsertNotes in one io-thread call and delivers its single
     * Boolean.
     */
    public void saveNotes(final List<NoteListItemInfo> noteList, final ResultCallback<Boolean> callback) {

        Observable<Boolean> observableNote = Observable.just(noteList)
                .map(new Func1<List<NoteListItemInfo>, Boolean>() {
                    @Override
                    public Boolean call(List<NoteListItemInfo> noteList) {
                        return mNoteDao.upsertNotes(noteList);
                    }
                });

        observableNote.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Boolean>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (callback != null) {
                            callback.onError(e);
                        }
                    }

                    @Override
                    public void onNext(Boolean isSuccess) {
                        if (callback != null) {
                            callback.onSuccess(isSuccess);
                        }
                    }
                });
    }

    /**
     * Passes the id to NoteDao.markReminded and delivers its Boolean.
     */
    public void markReminded(long noteId, final ResultCallback<Boolean> callback) {

        Observable<Boolean> observableNote = Observable.just(Long.valueOf(noteId))
                .map(new Func1<Long, Boolean>() {
                    @Override
                    public Boolean call(Long noteId) {
                        return mNoteDao.markReminded(noteId);
                    }
                });


        observableNote.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Boolean>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (callback != null) {
                            callback.onError(e);
                        }
                    }

                    @Override
                    public void onNext(Boolean noteListItemInfo) {
                        if (callback != null) {
                            callback.onSuccess(noteListItemInfo);
                        }
                    }
                });
    }

    /**
     * Delivers NoteDao.listDueReminders for the current uid and folderId; nothing is written to
     * the FavoriteWriter.
     */
    public void loadNotesByFolder(final long folderId, final ResultCallback<List<NoteListItemInfo>> callback) {
        Observable<List<NoteListItemInfo>> observableNote = Observable.just(currentUserId())
                .map(new Func1<String, List<NoteListItemInfo>>() {
                    @Override
                    public List<NoteListItemInfo> call(String uid) {
                        return mNoteDao.listDueReminders(uid, folderId);
                    }
                });

        observableNote.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<NoteListItemInfo>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (callback != null) {
                            callback.onError(e);
                        }
                    }

                    @Override
                    public void onNext(List<NoteListItemInfo> noteListItemInfoList) {
                        if (callback != null) {
                            callback.onSuccess(noteListItemInfoList);
                        }
                    }
                });
    }

    /**
     * Delivers NoteDao.listUpcomingReminders for the current uid and tagId; nothing is written to
     * the FavoriteWriter.
     */
    public void loadNotesByTag(final long tagId, final ResultCallback<List<NoteListItemInfo>> callback) {
        Observable<List<NoteListItemInfo>> observableNote = Observable.just(currentUserId())
                .map(new Func1<String, List<NoteListItemInfo>>() {
                    @Override
                    public List<NoteListItemInfo> call(String uid) {
                        return mNoteDao.listUpcomingReminders(uid, tagId);
                    }
                });

        observableNote.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<NoteListItemInfo>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (callback != null) {
                            callback.onError(e);
                        }
                    }

                    @Override
                    public void onNext(List<NoteListItemInfo> noteListItemInfoList) {
                        if (callback != null) {
                            callback.onSuccess(noteListItemInfoList);
                        }
                    }
                });
    }

    /**
     * The map ignores the emitted uid. The DAO stores the reminder for noteId, and the reloaded
     * note it returns is delivered.
     */
    public void setNoteReminder(final long noteId, final NoteListItemInfo.RemindersInfo reminder, final ResultCallback<NoteListItemInfo> callback) {
        Observable<NoteListItemInfo> observableNote = Observable.just(currentUserId())
                .map(new Func1<String, NoteListItemInfo>() {
                    @Override
                    public NoteListItemInfo call(String uid) {
                        return mNoteDao.saveReminderAndReload(noteId, reminder);
                    }
                });

        observableNote.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<NoteListItemInfo>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (callback != null) {
                            callback.onError(e);
                        }
                    }

                    @Override
                    public void onNext(NoteListItemInfo noteListItemInfoList) {
                        if (callback != null) {
                            callback.onSuccess(noteListItemInfoList);
                        }
                    }
                });
    }

    /**
     * Fire-and-forget variant: saveReminder runs on the io thread and the map returns null.
     * subscribe() is given no subscriber, so no result reaches the caller.
     */
    public void setNoteReminderSilently(final long noteId, final NoteListItemInfo.RemindersInfo reminder) {
        Observable<Object> observableNote = Observable.just(currentUserId())
                .map(new Func1<String, Object>() {
                    @Override
                    public Object call(String uid) {
                        mNoteDao.saveReminder(noteId, reminder);
                        return null;
                    }
                });

        observableNote.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe();
    }


    /**
     * Returns a function to apply to a sync response; it acts only when getCode() is 0 and
     * otherwise returns the result untouched. For a successful response it stores server favorites
     * and reconciles each server note with its local row. Kept local notes replace their server
     * entries inside data.notelist, and deleteTrashedNotes then runs for the current uid.
     */
    public Func1<HttpResult<NoteListSyncInfo>, HttpResult<NoteListSyncInfo>> mergeSyncResult() {
        return new Func1<HttpResult<NoteListSyncInfo>, HttpResult<NoteListSyncInfo>>() {
            @Override
            public HttpResult<NoteListSyncInfo> call(HttpResult<NoteListSyncInfo> noteListSyncInfoHttpResult) {
                if (noteListSyncInfoHttpResult.getCode() == 0) {
                    NoteListSyncInfo serverSyncData = noteListSyncInfoHttpResult.getData();
                    FavoriteWriter searchWriter = mApp.getFavoriteWriter();

                    if (serverSyncData.favoriteList != null && serverSyncData.favoriteList.size() > 0) {
                        for (FavoriteInfo favorite : serverSyncData.favoriteList) {
                            // userId arrives encrypted and is decrypted with NativeCrypto before
                            // the DAO save. isFromServer is set only after that save, so the DAO
                            // sees the favorite with its prior flag while the FavoriteWriter sees
                            // true.
                            favorite.userId = NativeCrypto.getInstance().decrypt(favorite.userId);
                            mNoteDao.saveFavorite(favorite);
                            favorite.isFromServer = true;
                            searchWriter.saveFavorite(favorite);
                        }
                    }

                    List<NoteListItemInfo> serverNoteList = serverSyncData.notelist;
                    // An empty note list returns early, so deleteTrashedNotes at the end does not
                    // run for that response.
                    if (serverNoteList.isEmpty()) {
                        return noteListSyncInfoHttpResult;
                    }
                    NoteListItemInfo localNote;
                    NoteListItemInfo serverNote;
                    // Iterating from the end lets the loop remove the current entry and append a
                    // local note. Only positions from i onward shift, so the entries before i that
                    // remain to be visited keep their indexes, and an appended note is never
                    // revisited. Example: with [A,B,C], i=2 turns the list into [A,B,C'], and then
                    // i=1 and i=0 still reach B and A.
                    for (int i = serverNoteList.size() - 1; i >= 0; i--) {
                        serverNote = serverNoteList.get(i);
                        // Each server note goes through NoteUtil.prepareNoteItem before its id is
                        // looked up locally.
                        NoteUtil.prepareNoteItem(serverNote);
                        localNote = mNoteDao.getNote(serverNote.id);
                        // The local note wins only when it exists, both sides share a non-empty
                        // optionid equal to the app config's optionid, and the server version is
                        // not newer. Example: a local version 5 against a server version 5 or 4
                        // keeps the local note. A server version 6, a different optionid or a
                        // missing local row goes to the else branch, which saves the server note.
                        if (localNote != null && !StringUtils.isEmpty(serverNote.optionid)
                                && serverNote.optionid.equals(localNote.optionid) &&
                                serverNote.version <= localNote.version && serverNote.optionid.equals(mApp.getConfig().getOptionId())) {
                            // Matching content clears isNoteModified; differing content leaves the
                            // flag as it was.
                            if (serverNote.content != null && serverNote.content.equals(localNote.content)) {
                                // 没有编辑的笔记，将isNoteModified标识置为false
                                localNote.isNoteModified = false;
                            }

                            // 后台设置了闹钟，本地没有闹钟
                            if (serverNote.isHasRemind && !localNote.isHasRemind) {
                                // The server has a reminder that the local note lacks, so the
                                // server's reminder object is taken over whole.
                                localNote.isHasRemind = true;
                                localNote.noteRemindInfo = serverNote.noteRemindInfo;
                                // 后台和本地都有闹钟
                            } else if (serverNote.isHasRemind && localNote.isHasRemind) {
                                // Both sides have reminders, so only time, title and remindId are
                                // copied, keeping the local isSetReminder and isReminded state. If
                                // the server has no reminder, the local one stays in place.
                                localNote.noteRemindInfo.reminderTime = serverNote.noteRemindInfo.reminderTime;
                                localNote.noteRemindInfo.title = serverNote.noteRemindInfo.title;
                                localNote.noteRemindInfo.remindId = serverNote.noteRemindInfo.remindId;
                            }
                            // For a kept local note, top and delete state always follow the
                            // server.
                            localNote.topState = serverNote.topState;
                            localNote.noteDeleteState = serverNote.noteDeleteState;
                            localNote.isLocalNote = false;//重新同步过的笔记将本地笔记标识设置为false
                            // The local note takes the server entry's place in the list that is
                            // returned to the caller.
                            serverNoteList.remove(serverNote);
                            // 用本地笔记替换集合中的服务器笔记，返回给上层
                            serverNoteList.add(localNote);

                            // The FavoriteWriter receives the note before its searchIndx is
                            // extended with favorite text. Only the copy saved to the DAO carries
                            // the appended text.
                            searchWriter.saveNoteItem(localNote);

                            localNote.searchIndx += NoteUtil.concatFavoriteText(localNote.attachFavorite);

                            mNoteDao.saveNote(localNote.id, localNote);
                        } else {
                            // 提醒时间相同时沿用本地的提醒状态
                            if (localNote != null) {
                                // Reached when the local row is missing or loses. If a local row
                                // exists with the same reminderTime, its isSetReminder and
                                // isReminded flags are carried onto the server note before that
                                // note is saved.
                                if (serverNote.noteRemindInfo.reminderTime == localNote.noteRemindInfo.reminderTime) {
                                    serverNote.noteRemindInfo.isSetReminder = localNote.noteRemindInfo.isSetReminder;
                                    serverNote.noteRemindInfo.isReminded = localNote.noteRemindInfo.isReminded;
                                }
                            }
                            // As in the branch above, the writer is called before searchIndx is
                            // extended, and the server note then overwrites the local row.
                            searchWriter.saveNoteItem(serverNote);

                            serverNote.searchIndx += NoteUtil.concatFavoriteText(serverNote.attachFavorite);

                            mNoteDao.saveNote(serverNote.id, serverNote);
                        }
                    }

                    // Runs once after all notes are merged, with the uid read at this point rather
                    // than captured earlier.
                    mNoteDao.deleteTrashedNotes(currentUserId());
                }

                return noteListSyncInfoHttpResult;
            }
        };

    }

    /**
     * Returns a function for a mixed search response, in which query is matched against local
     * searchIndx values. For code 0 it stores server favorites and decides, per result item,
     * whether the server item, a converted local note or nothing is shown. It then upserts the
     * chosen items, posts a sync event when something new or changed arrived, and replaces
     * data.notelist with the chosen list.
     */
    public Func1<HttpResult<NoteSearchMultInfo>, HttpResult<NoteSearchMultInfo>> mergeSearchResult(final String query) {
        return new Func1<HttpResult<NoteSearchMultInfo>, HttpResult<NoteSearchMultInfo>>() {
            @Override
            public HttpResult<NoteSearchMultInfo> call(HttpResult<NoteSearchMultInfo> noteSearchHttpResult) {
                if (noteSearchHttpResult.getCode() == 0) {
                    // Set when an item has no local row, or when its version differs from an
                    // unmodified local note; it triggers EventPoster.postSyncDone at the end.
                    boolean doSync = false;
                    List<NoteSearchItemInfo> list = new ArrayList<>();
                    NoteSearchMultInfo data = noteSearchHttpResult.getData();
                    // Unlike mergeSyncResult, this saves the favorite userId as received, without
                    // decryption. isFromServer is again set after the DAO save and before the
                    // writer call.
                    if (data.favoriteList != null && data.favoriteList.size() > 0) {
                        for (FavoriteInfo favorite : data.favoriteList) {
                            mNoteDao.saveFavorite(favorite);
                            favorite.isFromServer = true;
                            mApp.getFavoriteWriter().saveFavorite(favorite);
                        }
                    }

                    List<NoteSearchItemInfo> itemList = data.notelist;
                    if (!itemList.isEmpty()) {
                        for (NoteSearchItemInfo item : itemList) {
                            NoteUtil.prepareNoteItem(item);
                            // Every item carries the response-level keyList.
                            item.keyList = data.keyList;
                            NoteListItemInfo localNote = mNoteDao.getNote(item.id);
                            // 如果搜索到的笔记本地没有，扔到本地数据库 并更新闹钟
                            if (localNote == null) {
                                // An item with no local row is always kept. reminderTime t is
                                // compared as t*1000 ms against the current millisecond time, so
                                // only a future reminder is scheduled.
                                list.add(item);
                                // 设置闹钟
                                if (item.noteRemindInfo.reminderTime * 1000l > System.currentTimeMillis()) {
                                    mApp.getReminderManager().scheduleReminder(mApp, item);
                                }
                                // 需要同步
                                doSync = true;
                                continue;
                            }

                            // This branch covers a local note that is strictly newer and has a
                            // matching optionid; the sync merge also accepts equal versions. Here
                            // the server item is dropped, and the local note is shown instead only
                            // when it is not deleted and its searchIndx contains the query.
                            // Example: server version 4 against local version 5 lands here, while
                            // 5 against 5 goes to the else branch.
                            if (!StringUtils.isEmpty(item.optionid)
                                    && item.version < localNote.version
                                    && item.optionid.equals(localNote.optionid)
                                    && item.optionid.equals(mApp.getConfig().getOptionId())) {
                                // 本地笔记未删除
                                if (localNote.noteDeleteState == 0) {
                                    // keyList and isImage for the converted local note are taken
                                    // from the response and the server item.
                                    NoteSearchItemInfo noteConversion = NoteSearchItemInfo.parseNoteListToNoteSearch(localNote);
                                    // 搜索的本地笔记，将混合搜索的关键字添加到noteConversion中
                                    if (localNote.searchIndx != null && localNote.searchIndx.contains(query)) {
                                        noteConversion.keyList = data.keyList;
                                        noteConversion.isImage = item.isImage;
                                        list.add(noteConversion);
                                    }
                                }
                            } else {
                                // 本地笔记未删除
                                if (localNote.noteDeleteState == 0) {
                                    // In other cases with a non-deleted local note, a locally
                                    // modified note is shown from local data if it matches the
                                    // query, and otherwise the server item is shown. A deleted
                                    // local note drops the item entirely.
                                    if (localNote.isNoteModified) {
                                        if (localNote.searchIndx != null && localNote.searchIndx.contains(query)) {
                                            NoteSearchItemInfo noteConversion = NoteSearchItemInfo.parseNoteListToNoteSearch(localNote);
                                            noteConversion.keyList = data.keyList;
                                            noteConversion.isImage = item.isImage;
                                            list.add(noteConversion);
                                        }
                                    } else {
                                        list.add(item);
                                        // version不同，需要设置闹钟
                                        if (localNote.version != item.version) {
                                            // Reminders are adjusted only when versions differ. No
                                            // server reminder cancels the local one, a new server
                                            // reminder with no local one is scheduled if still in
                                            // the future, and a changed future time is
                                            // rescheduled. Equal times, or a past time, leave the
                                            // alarm as it is.
                                            if (!item.isHasRemind) {
                                                // 本来有闹钟，服务器删掉了闹钟
                                                mApp.getReminderManager().cancelReminder(mApp, localNote);
                                            } else if (!localNote.isHasRemind && item.noteRemindInfo.reminderTime * 1000l > System.currentTimeMillis()) {
                                                // 服务器新设置的闹钟，本地没有
                                                mApp.getReminderManager().scheduleReminder(mApp, item);
                                            } else if (localNote.noteRemindInfo.reminderTime != item.noteRemindInfo.reminderTime && item.noteRemindInfo.reminderTime * 1000l > System.currentTimeMillis()) {
                                                // 本地和服务器的闹钟不同
                                                mApp.getReminderManager().scheduleReminder(mApp, item);
                                            }
                                            // 需要同步
                                            doSync = true;
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // Each chosen item is written to the FavoriteWriter before favorite text is
                    // appended to its searchIndx. The whole list is then upserted in one DAO call,
                    // so the database copy carries the appended text.
                    for (NoteSearchItemInfo noteSearchItem : list) {
                        mApp.getFavoriteWriter().saveNoteItem(noteSearchItem);
                        noteSearchItem.searchIndx += NoteUtil.concatFavoriteText(noteSearchItem.attachFavorite);
                    }
                    mNoteDao.upsertSearchItems(list);
                    if (doSync) {
                        EventPoster.postSyncDone();
                    }
                    // data.notelist now holds only the chosen items, in server order, in place of
                    // the list the server sent.
                    data.notelist = list;
                    noteSearchHttpResult.setData(data);
                }
                return noteSearchHttpResult;
            }
        };
    }

    /**
     * Reads the uid on every call, so each method sees the account current at that moment; a null
     * uid becomes "default_user".
     */
    private String currentUserId() {
        String uid = AccountManager.getInstance(mApp).getDefaultUid();
        return uid != null ? uid : "default_user";
    }

    /**
     * Clears isNoteModified on each note the caller passed, then hands the list and callback to
     * the note operator's saveNotes. noteList must be non-null. markNotesSynced below does the
     * same.
     */
    public void markNotesSaved(List<NoteListItemInfo> noteList, ResultCallback<Boolean> callback) {
        for (NoteListItemInfo note : noteList) {
            note.isNoteModified = false;
        }
        mApp.getNoteOperator().saveNotes(noteList, callback);
    }

    public void markNotesSynced(List<NoteListItemInfo> notesToBeSynced, ResultCallback<Boolean> resultCallback) {
        for (NoteListItemInfo note : notesToBeSynced) {
            note.isNoteModified = false;
        }
        mApp.getNoteOperator().saveNotes(notesToBeSynced, resultCallback);
    }

    /**
     * Delivers NoteDao.listNotesByTag for the current uid and categoryId, after writing it to the
     * FavoriteWriter.
     */
    public void loadNotesByCategory(final long categoryId, final ResultCallback<List<NoteListItemInfo>> callback) {
        Observable<List<NoteListItemInfo>> observableNote = Observable.just(currentUserId())
                .map(new Func1<String, List<NoteListItemInfo>>() {
                    @Override
                    public List<NoteListItemInfo> call(String uid) {
                        final List<NoteListItemInfo> noteList = mNoteDao.listNotesByTag(uid, categoryId);
                        mApp.getFavoriteWriter().saveNoteItems(noteList);
                        return noteList;
                    }
                });

        observableNote.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<NoteListItemInfo>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (callback != null) {
                            callback.onError(e);
                        }
                    }

                    @Override
                    public void onNext(List<NoteListItemInfo> noteListItemInfoList) {
                        if (callback != null) {
                            callback.onSuccess(noteListItemInfoList);
                        }
                    }
                });
    }


}
