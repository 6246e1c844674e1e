/*
 * Migrates note data on a background thread and reports the outcome on the main thread. runSync
 * imports guide notes, then runs cumulative steps chosen by mode, where lower modes do more work.
 * Those steps range from repairing the storage paths of local notes, through normalizing
 * timestamps, to copying notes, resources and tags from the old DAOs into the application's DAOs
 * and deleting the old databases. syncNotes wraps runSync with a callback that refreshes counts,
 * starts the reminder service and posts a data-changed event.
 */
package com.baidu.inote.database;

import android.content.Intent;

import com.baidu.inote.NoteApplication;
import com.baidu.inote.account.AccountManager;
import com.baidu.inote.database2.NoteLocalDao;
import com.baidu.inote.database2.ResUploadDao;
import com.baidu.inote.database2.TagDao;
import com.baidu.inote.event.EventPoster;
import com.baidu.inote.editor.NoteHtmlUtil;
import com.baidu.inote.editor.NoteUtil;
import com.baidu.inote.mob.AMApplication;
import com.baidu.inote.mob.util.StringUtils;
import com.baidu.inote.remind.RemindDaemonService;
import com.baidu.inote.service.bean.NoteListItemInfo;
import com.baidu.inote.service.bean.NoteTagInfo;
import com.baidu.inote.service.bean.ResItemInfo;
import com.baidu.inote.service.bean.TagInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 笔记同步器，负责同步本地数据库中的笔记数据
 */
public class NoteSyncer {

    private NoteApplication app;

    /**
     * @param app 传入笔记应用的Application实例
     */
    public NoteSyncer(AMApplication app) {
        // The cast throws ClassCastException unless the instance is a NoteApplication.
        this.app = (NoteApplication) app;
    }


    /**
     * 执行同步，成功后清空缓存并启动提醒服务
     *
     */
    public void syncNotes(int mode) {
        runSync(mode, new ResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                // Only a successful run records the current version code; both paths post a
                // data-changed event, so listeners are notified either way.
                app.getAppPreferences().setNoteCompatClientVersion(app.getConfig().getVersionCode());
                app.getNoteOperator().countNotes(null);
                app.getTagRepository().countTags(null);
                app.getUploadResRepository().replaceDefaultUser(null);
                // 启动后台服务
                Intent intent = new Intent(app, RemindDaemonService.class);
                app.startService(intent);
                EventPoster.postDataChanged();
            }

            @Override
            public void onError(Throwable error) {
                EventPoster.postDataChanged();
            }
        });
    }


    public void runSync(int mode, final ResultCallback<Boolean> callback) {

        // getUserId runs on the calling thread when just() is built, not on the io scheduler.
        rx.Observable.just(getUserId()).map(new rx.functions.Func1<String, Boolean>() {
            @Override
            public Boolean call(String userId) {
                try{
                    // An interrupted sleep is only printed, and the migration carries on.
                    Thread.sleep(1000);
                }catch (InterruptedException e){e.printStackTrace();}

                app.getGuideNoteLoader().importGuideNotes(mode);
                // Mode 0 stops after the guide import, and the callback still receives true.
                if (mode == 0) {
                    return true;
                }

                boolean needRebuildIndex = false;

                // 需要访问到数据库的地方
                NoteLocalDao dao = new NoteLocalDao(app);
                ResUploadDao resDao = new ResUploadDao(app);
                TagDao tagDao = new TagDao(app);

                // mode不大于2时，为绝对路径为空的本地笔记设置相对和绝对路径
                if (mode <= 2) {
                    List<NoteListItemInfo> allNotes = dao.queryNotesByUser(userId);
                    List<NoteListItemInfo> localNotes = new ArrayList<>();
                    for(NoteListItemInfo note: allNotes) {
                        if(note != null && note.isLocalNote) {
                            localNotes.add(note);
                        }
                    }
                    for (NoteListItemInfo localNote : localNotes) {
                        // Only local notes with no absolute path get a fresh folder; notes that
                        // already have one are left as they are.
                        if (StringUtils.isEmpty(localNote.absPath)) {
                            // 本地笔记
                            localNote.relPath = NoteUtil.generateNoteFolderPath();
                            localNote.absPath = NoteUtil.resolveAbsPath(localNote.relPath);
                            // 获取资源列表
                            final List<String> resIds = NoteHtmlUtil.getMediaSrcs(localNote.content);
                            List<String> recordRemoveIds = new ArrayList<>();
                            localNote.content = NoteHtmlUtil.collectAudioFilesAndRewrite(app, localNote.content, recordRemoveIds, localNote.absPath);
                            localNote.optionid = app.getConfig().getOptionId();
                            dao.saveNote(localNote.id, localNote);

                            // 保存res列表
                            if (!resIds.isEmpty()) {
                                List<ResItemInfo> resItemInfos = new ArrayList<>();
                                for (String resId : resIds) {
                                    ResItemInfo info = new ResItemInfo(localNote.id, resId, localNote.absPath);
                                    resItemInfos.add(info);
                                }
                                resDao.saveResItems(resItemInfos);
                            }
                            // Marks that pending resources must be reloaded at the end.
                            needRebuildIndex = true;
                        }

                    }
                }

                if (mode <= 3) {
                    dao.normalizeTimestamps();
                }

                if (mode <= 5) {
                    List<NoteListItemInfo> totalNotes =
                            dao.queryAllNotes();
                    // Everything is copied into the application's DAOs before the old resource
                    // rows are cleared and the old files deleted, so an exception before that
                    // point leaves the old data in place and reaches onError.
                    app.getNoteDao().saveNotes(totalNotes);

                    List<ResItemInfo> totalRes = resDao.getAllResItems();
                    app.getUploadResDao().upsertAll(totalRes);

                    List<TagInfo> totalTags = tagDao.getAllTags();
                    app.getTagNoteDao().upsertTags(totalTags);

                    List<NoteTagInfo> totalNoteTags = tagDao.getAllNoteTags();
                    app.getTagNoteDao().upsertNoteTags(totalNoteTags);

                    AccountManager accountManager = AccountManager.getInstance(app);
                    accountManager.reencryptStoredData();

                    // 删除资源数据库中的资源数据
                    resDao.clearResItems();
                    // 关闭并删除旧数据库
                    dao.close();
                    resDao.deleteResDatabase(app);
                    dao.deleteLocalDatabase(app);
                }
                if (needRebuildIndex) {
                    // Reloads pending resources into the upload queue so the items saved during
                    // path repair are picked up.
                    app.getResUploadQueue().loadPendingResources();
                }
                return true;
            }
        }).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new rx.Subscriber<Boolean>() {
            @Override
            public void onCompleted() {
                // Completion needs no action; the single item is handled in onNext.
                return;
            }

            @Override
            public void onError(Throwable e) {
                // A null callback is allowed, and the result or error is then dropped.
                if (callback != null) {
                    callback.onError(e);
                }
            }

            @Override
            public void onNext(Boolean aVoid) {
                if (callback != null) {
                    callback.onSuccess(aVoid);
                }
            }
        });
    }

    private String getUserId() {
        String userId = AccountManager.getInstance(app).getDefaultUid();
        // When the account manager has no default uid, notes are looked up under the fixed id
        // default_user.
        if(userId == null) {
            userId = "default_user";
        }
        return userId;
    }
}
