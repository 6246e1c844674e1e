/*
 * Sends notes to the server for sync and applies topState changes. Each of the three sync methods
 * serializes notes with NoteUtil.toJsonArray and passes them to the note requester, together with
 * the last sync time from preferences and the mergeSyncResult function from the note operator.
 * updateTopState saves changed notes locally. When the account is ready, it also sends modified
 * notes through the uploader and fetches a server order time for the rest.
 */
package com.baidu.inote.event;

import com.baidu.inote.NoteApplication;
import com.baidu.inote.database.ResultCallback;
import com.baidu.inote.mob.bean.HttpResult;
import com.baidu.inote.mob.request.HttpCallback;
import com.baidu.inote.service.bean.NoteListItemInfo;
import com.baidu.inote.service.bean.NoteListSyncInfo;
import com.baidu.inote.service.bean.NoteOrderTime;
import com.baidu.inote.editor.NoteUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

import rx.functions.Func1;

public class NoteListSyncer {

    NoteApplication app;

    public NoteListSyncer(NoteApplication application) {
        app = application;
    }

    /**
     * Guide items are skipped entirely: no request is made and callback is never invoked for them.
     */
    public void syncNoteItem(NoteListItemInfo noteListItemInfo,
                             HttpCallback<HttpResult<NoteListSyncInfo>> callback) {
        Func1<HttpResult<NoteListSyncInfo>, HttpResult<NoteListSyncInfo>> localOpter =
                app.getNoteOperator().mergeSyncResult();
        if (!app.getGuideNoteLoader().isGuideItem(noteListItemInfo)) {
            List<NoteListItemInfo> itemInfoList = new ArrayList<NoteListItemInfo>();
            itemInfoList.add(noteListItemInfo);
            JSONArray noteList = NoteUtil.toJsonArray(itemInfoList);
            app.getNoteRequester().syncNoteList(callback, localOpter, app.getAppPreferences().getLastAsyncTime(),
                    noteList.toString());
        }
    }

    public void syncNoteList(List<NoteListItemInfo> noteListItemInfoList,
                             HttpCallback<HttpResult<NoteListSyncInfo>> callback) {
        Func1<HttpResult<NoteListSyncInfo>, HttpResult<NoteListSyncInfo>> localOpter =
                app.getNoteOperator().mergeSyncResult();
        // Guide items are removed from this same list with removeGuideItems before it is
        // serialized.
        app.getGuideNoteLoader().removeGuideItems(noteListItemInfoList);
        JSONArray noteList = NoteUtil.toJsonArray(noteListItemInfoList);
        app.getNoteRequester().syncNoteList(callback, localOpter, app.getAppPreferences().getLastAsyncTime(),
                noteList.toString());
    }

    /**
     * Loads deleted notes first and sends them as the sync payload. If loading fails, nothing is
     * sent and callback is not called.
     */
    public void fetchAndSyncNotes(final HttpCallback<HttpResult> callback) {
        app.getNoteOperator().loadDeletedNotes(new ResultCallback<List<NoteListItemInfo>>() {
            @Override
            public void onSuccess(List<NoteListItemInfo> noteListItemInfoList) {
                Func1<HttpResult<NoteListSyncInfo>,
                        HttpResult<NoteListSyncInfo>> localOpter =
                        app.getNoteOperator().mergeSyncResult();
                JSONArray noteList = NoteUtil.toJsonArray(noteListItemInfoList);
                app.getNoteRequester().syncNoteList(callback, localOpter, app.getAppPreferences().getLastAsyncTime(),
                        noteList.toString());
                // Search history is cleared right after the request is issued, without waiting for
                // its result.
                app.getSearchHistory().clear();
            }

            @Override
            public void onError(Throwable e) {

            }
        });
    }

    public void updateTopState(int newTopState, List<NoteListItemInfo> updateList) {
        NoteUtil.normalizeNotes(updateList);

        // Just change note that the top state is different from new one
        List<NoteListItemInfo> diffList = new ArrayList<NoteListItemInfo>();
        // updatedList collects changed notes that already have local edits and are uploaded whole;
        // notModified collects the rest, which only get a new order time from the server.
        List<NoteListItemInfo> updatedList = new ArrayList<NoteListItemInfo>();
        final List<NoteListItemInfo> notModified = new ArrayList<NoteListItemInfo>();
        // When newTopState is 1, orderTime counts up from the current time, so changed notes keep
        // their list order: with currentTime 1000, three notes get 1001, 1002 and 1003.
        long currentTime = System.currentTimeMillis();
        for (NoteListItemInfo item : updateList) {
            // Notes already at the new state, and notes whose type is 1, go into diffList and are
            // left unchanged.
            if (newTopState != item.topState && 1 != item.type) {
                item.topState = newTopState;
                if (newTopState == 1) {
                    item.orderTime = ++currentTime;
                }
                if (item.isNoteModified) {
                    updatedList.add(item);
                } else {
                    notModified.add(item);
                }
            } else {
                diffList.add(item);
            }
        }
        // This changes the caller's list; afterwards updateList holds only the notes whose state
        // changed.
        updateList.removeAll(diffList);

        if (app.isAccountReady()) {
            // Every changed note is saved locally first, with no callback, before any network
            // call.
            app.getNoteOperator().saveNotes(updateList, null);
            if (updatedList.size() > 0) {
                app.getNoteUploader().syncNoteList(updatedList, app.remoteNoteCallback);
            }
            if (notModified.size() > 0) {
                app.getNoteRequester().fetchNoteOrderTime(new HttpCallback<HttpResult<NoteOrderTime>>() {

                    @Override
                    public void onSuccess(HttpResult<NoteOrderTime> ret) {
                        NoteOrderTime time = ret.getData();
                        // The server order time is the base, and each note gets the next value: a
                        // base of 5000 gives 5001, 5002 and so on.
                        long modified = time.ordertime;
                        for (NoteListItemInfo item : notModified) {
                            item.orderTime = ++modified;
                        }
                        app.getNoteOperator().saveNotes(notModified, null);
                    }

                    @Override
                    public void onFinish() {
                    }

                    @Override
                    public void onError(int statusCode,
                                        HttpResult<NoteOrderTime> errorResponse, Throwable e) {
                        // On failure the notes are flagged modified, the same flag that sends
                        // notes through the uploader above, and then saved.
                        for (NoteListItemInfo item : notModified) {
                            item.isNoteModified = true;
                        }
                        app.getNoteOperator().saveNotes(notModified, null);
                    }
                }, NoteUtil.joinNoteIds(notModified), newTopState, app.getConfig().getUserid());
            }
        } else {
            // With no ready account, every changed note is flagged modified and saved locally
            // only.
            for (NoteListItemInfo item : updateList) {
                item.isNoteModified = true;
            }
            app.getNoteOperator().saveNotes(updateList, null);
        }
    }
}
