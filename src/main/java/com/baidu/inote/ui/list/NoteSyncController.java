/*
 * Shows all local notes in the list, then syncs with the server and merges the response into what
 * is shown. loadLocalNotes shows the local data and, when asked, either sets the refresh state or
 * starts reload(false) through the paging listener. syncNotes records a start time and passes this
 * controller to fetchAndSyncNotes, whose result comes back in onSuccess or onError. Both callbacks
 * send one elapsed-time event, then reset the refresh and load states. A successful sync also
 * re-saves edited favorite notes, stores the sync time and may arm a pending update check.
 */
package com.baidu.inote.ui.list;

import android.app.Application;

import com.baidu.inote.NoteApplication;
import com.baidu.inote.database.AppPreferences;
import com.baidu.inote.database.ResultCallback;
import com.baidu.inote.editor.NoteUtil;
import com.baidu.inote.event.FavoriteWriter;
import com.baidu.inote.mob.bean.HttpResult;
import com.baidu.inote.mob.bean.PageInfo;
import com.baidu.inote.mob.image.network.NetworkUtils;
import com.baidu.inote.mob.analytics.StatApiManager;
import com.baidu.inote.service.bean.FavoriteInfo;
import com.baidu.inote.service.bean.NoteListItemInfo;
import com.baidu.inote.service.bean.NoteListSyncInfo;
import com.baidu.inote.update.UpdateManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 笔记同步控制器
 */

public class NoteSyncController extends PagedListController {
    private NoteApplication app;
    /**
     * -1 means no timed request is pending. syncNotes sets this field, and each callback clears it
     * after sending one event, so a callback with no preceding syncNotes sends nothing.
     */
    private long lastRequestTime = -1;

    public NoteSyncController(NoteApplication app, ListContract.View2 view, Listener listener) {
        super(view, listener);
        this.app = app;
    }

    @Override
    public void onSuccess(HttpResult returnResult) {
        if (lastRequestTime > 0) {
            // For example, a start time of 1000 ms and a callback at 1450 ms send 450 together
            // with "true".
            long costTime = System.currentTimeMillis() - lastRequestTime;
            StatApiManager.sendEvent(this.app, 160003,
                    String.valueOf(costTime), String.valueOf(true));
            lastRequestTime = -1;
        }

        // This ends up true only when changed favorites produced ids and the response carried no
        // note list; a non-empty note list resets it to false.
        boolean needFinish = false;
        AppPreferences appPreferences = app.getAppPreferences();
        //同步成功后，按需检测一下更新
        if (appPreferences.isNeedAfterSyncUpdate()) {
            UpdateManager updateManager = UpdateManager.getInstance(app);
            updateManager.setCheckCallback(new UpdateManager.AutoCheckCallback(false));
            appPreferences.setNeedAfterSyncUpdate(false);
        }
        // The cast requires the response data to be NoteListSyncInfo. Null data takes the else
        // branch, which sets load state 3 and finishes loading.
        NoteListSyncInfo syncListInfo = (NoteListSyncInfo) returnResult.getData();
        if (syncListInfo != null) {
            //当前列表中可能有被修改过的收藏夹中的笔记，需要替换
            if (syncListInfo.favoriteList != null && syncListInfo.favoriteList.size() > 0 && !view.getData().isEmpty()) {
                Set<Long> deletedSet = new HashSet<>();
                FavoriteWriter favoriteWriter = app.getFavoriteWriter();
                //收集所有修改过的收藏夹列表
                for (FavoriteInfo info : syncListInfo.favoriteList) {
                    // Ids from all changed favorites go into one set, so an id returned for
                    // several favorites counts once.
                    deletedSet.addAll(favoriteWriter.getFavoriteIds(info.id));
                }
                //替换当前列表中已经被修改过的笔记的列表
                List<NoteListItemInfo> itemList = view.getData();
                // Shown items are matched to the set by id only, and each match is passed to
                // saveNoteItem.
                for (NoteListItemInfo item : itemList)
                    if (deletedSet.contains(item.id)) {
                        favoriteWriter.saveNoteItem(item);
                    }
                // needFinish follows the size of the set, not whether any shown item matched it.
                if (deletedSet.size() > 0) {
                    needFinish = true;
                }
            }
            // The sync time is stored for every non-null response, before the note list is
            // applied.
            app.getAppPreferences().setLastAsyncTime(syncListInfo.sysnctime);
            if (syncListInfo.notelist != null && syncListInfo.notelist.size() > 0) {
                // An empty list is merged into a fresh ArrayList, while a filled list is merged
                // with the current data; both results are shown with isNewNotes set to true.
                if (view.getData().isEmpty()) {
                    List<NoteListItemInfo> mergedList = NoteUtil.mergeNoteLists(app, syncListInfo.notelist, new ArrayList<NoteListItemInfo>());
                    view.showData(mergedList, null, true);
                } else {
                    List<NoteListItemInfo> mergedList = NoteUtil.mergeNoteLists(app, syncListInfo.notelist, view.getData());
                    view.showData(mergedList, null, true);
                }
                needFinish = false;
            } else {
                // With no new notes, an existing list gets showData with null arguments instead of
                // the empty page.
                if (view.getData() != null && view.getData().size() > 0) {
                    view.showData(null, null, false);
                } else {
                    view.showEmpty();
                }
            }
            view.setRefresh(false);
            view.setLoadState(1);
            // The tag list is uploaded only when the response carries sync data.
            app.getTagInitializer().uploadTagList();
            if (needFinish) {
                view.finishLoading();
            }
        } else {
            // Null sync data skips every update above and only ends the bottom loading.
            view.setLoadState(3);
            view.finishLoading();
        }

        // This runs after every success and re-enables the refresh that loadLocalNotes may have
        // disabled.
        view.setRefreshEnabled(true);
    }

    @Override
    public void onError(int requestTag, HttpResult returnResult, Throwable tr) {
        if (lastRequestTime > 0) {
            long costTime = System.currentTimeMillis() - lastRequestTime;
            StatApiManager.sendEvent(this.app, 160003,
                    String.valueOf(costTime), String.valueOf(false));
            lastRequestTime = -1;
        }

        // Tags 39 and 40 get the same handling as in PagedListController.onError.
        if (requestTag == 39 || requestTag == 40) {
            if (fromUserAction) {
                view.setLoadState(2);
            }
            if (view.getData().size() <= 0) {
                view.showEmpty();
            } else {
                view.showData(null, null, false);
            }
        } else {
            // Unlike the base class, no error page is shown here. The empty page appears only when
            // the list has no items, and the load state changes only for user-started syncs.
            PageInfo pageInfo = view.getPageInfo();
            if (((pageInfo != null && pageInfo.getRecordNum() == 0)
                    || view.getData() == null || view.getData().size() <= 0)
                    && view.getData().size() <= 0) {
                view.showEmpty();
            }
            if (fromUserAction) {
                view.setLoadState(3);
            }
        }
        view.setRefresh(false);
        view.setRefreshEnabled(true);
    }

    /**
     * needSync decides whether a sync follows the local load. refreshUserAction chooses between
     * setting the refresh state and calling reload(false) directly.
     */
    public void loadLocalNotes(boolean showLoading, final boolean needSync, final boolean refreshUserAction) {
        if (showLoading) {
            view.showLoading();
        }
        app.getNoteOperator().loadAllNotes(new ResultCallback<List<NoteListItemInfo>>() {
            @Override
            public void onSuccess(List<NoteListItemInfo> result) {
                if (result == null || result.size() == 0) {
                    view.showEmpty();
                } else {
                    view.showData(result, null, true);
                }

                if (needSync) {
                    if (refreshUserAction) {
                        view.setRefresh(true);
                    } else {
                        //有网络时，同步过程中禁止下拉刷新
                        if (NetworkUtils.isNetworkConnected((Application) app)) {
                            view.setRefreshEnabled(false);
                        }
                        reload(false);
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                view.showServerError();
            }
        });
    }

    /**
     * userAction is stored in fromUserAction so that onError sets load states accordingly. With no
     * user action and no network, nothing is requested and lastRequestTime is left unchanged.
     */
    public void syncNotes(boolean userAction) {
        this.fromUserAction = userAction;
        /** 用户主动操作时不判断网络，无网络时也能显示错误页面*/
        if (userAction || NetworkUtils.isNetworkConnected((Application) app)) {
            /**记录同步的开始时间（milliseconds），用于统计耗时*/
            lastRequestTime = System.currentTimeMillis();
            // The result comes back to this controller through onSuccess or onError.
            app.getNoteUploader().fetchAndSyncNotes(this);
        }
    }
}
