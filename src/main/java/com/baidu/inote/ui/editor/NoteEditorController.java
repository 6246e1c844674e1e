/*
 * Drives the note editor screen: reads the launch intent to create a new note or load an existing
 * one, reacts to event-bus events from the image, crop and OCR screens by issuing editor commands
 * through the presenter, and saves the note. start must run first, because handleIntent builds the
 * handler, the EditorState and noteInfo that nearly every other method reads. Saving takes two
 * steps: scheduleAutoSave and onStop call requestSave, which only asks the presenter for an
 * update. updateNoteState takes content and flags, cleans the content, updates noteInfo,
 * reconciles stored media records, persists the note and, when shouldSync is set, hands it to
 * syncNote for upload.
 */
package com.baidu.inote.ui.editor;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.baidu.inote.NoteApplication;
import com.baidu.inote.R;
import com.baidu.inote.account.AccountManager;
import com.baidu.inote.database.GuideNoteLoader;
import com.baidu.inote.database.ResultCallback;
import com.baidu.inote.event.EventPoster;
import com.baidu.inote.editor.NoteHtmlUtil;
import com.baidu.inote.editor.NoteUtil;
import com.baidu.inote.mob.analytics.StatApiManager;
import com.baidu.inote.mob.util.FileUtils;
import com.baidu.inote.mob.util.StringUtils;
import com.baidu.inote.model.DeletePhotoEvent;
import com.baidu.inote.model.IdHolder;
import com.baidu.inote.model.IdNameHolder;
import com.baidu.inote.model.ImageRotateEvent;
import com.baidu.inote.model.ImageTask;
import com.baidu.inote.model.LongPressOcrEvent;
import com.baidu.inote.model.NoteSaveRequest;
import com.baidu.inote.model.OcrResultHolder;
import com.baidu.inote.model.PhotoOcrEvent;
import com.baidu.inote.model.StringArrayHolder;
import com.baidu.inote.model.StringPairHolder;
import com.baidu.inote.model.TextHolder;
import com.baidu.inote.service.SilentCallback;
import com.baidu.inote.service.bean.NetDiskDownloadItem;
import com.baidu.inote.service.bean.NoteListItemInfo;
import com.baidu.inote.service.bean.OcrImageInfo;
import com.baidu.inote.service.bean.OcrInfo;
import com.baidu.inote.service.bean.ResItemInfo;
import com.baidu.inote.ui.IntentNavigator;
import com.pridevik.Logger;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NoteEditorController implements EditorContract.EditorView {

    /**
     * Supplies the activity, the application and the presenter; every editor command goes through
     * view.getPresenter().
     */
    private EditorContract.EditorPresenterHost view;

    private NoteApplication app;

    private Activity activity;

    /**
     * Stays -1 when the intent carries no note id.
     */
    private long noteId;

    /**
     * Taken from note_input_type, 2 by default. Value 3 makes refreshView insert the pictures
     * passed in the intent.
     */
    private int inputType;

    private Handler handler;

    /**
     * Created in handleIntent; it stays null if the activity had no intent.
     */
    private EditorState state;

    private NoteListItemInfo noteInfo;

    public NoteEditorController(EditorContract.EditorPresenterHost view) {
        this.view = view;
        this.activity = view.getActivity();
        this.app = view.getNoteApplication();
    }

    @Override
    public void start() {
        // Registration happens before the intent is read. The matching unregister is in onDestroy,
        // so events of the preview, crop and OCR screens reach the editor while it is stopped.
        EventPoster.register(this);
        handleIntent(activity.getIntent());
    }

    @Override
    public void clearSaveFlags() {
        // Resetting saveDone lets a later updateNoteState treat an empty new note as never saved
        // again, so it returns early instead of marking the note deleted.
        state.saveSucceeded = false;
        state.saveDone = false;
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onDestroy() {
        EventPoster.unregister(this);
    }

    @Override
    public void scheduleAutoSave() {
        // Nothing is scheduled before refreshView sets initialized. Each call queues its own
        // message one second out, and onStop removes them all. A missing or confirmed-deleted (-2)
        // note is not saved and simply counts as saved.
        if (state.initialized) {
            if (noteInfo != null && noteInfo.noteDeleteState != -2) {
                handler.sendEmptyMessageDelayed(MSG_SAVE_DELAY, 1000);
            } else {
                state.saveSucceeded = true;
            }
        }
    }

    @Override
    public void onStop() {
        if (state.initialized) {
            // Pending delayed saves are dropped before the immediate one, so no queued autosave
            // fires after stopping. This request passes true, asking for a synced save.
            handler.removeMessages(MSG_SAVE_DELAY);
            if (noteInfo != null && noteInfo.noteDeleteState != -2) {
                requestSave(true);
            }
        }
    }

    @Override
    public NoteListItemInfo getNoteInfo() {
        return noteInfo;
    }

    @Override
    public boolean isEditable() {
        // Only notes created on this screen count as editable; loaded notes return false.
        return state.isNewNote;
    }

    @Override
    public int getMode() {
        return inputType;
    }

    @Override
    public void showPage(int showPage) {
        // Stored as deleteState for updateNoteState and syncNote: -2 marks the note deleted on the
        // next save, -1 skips persisting it, and 0 is normal.
        state.deleteState = showPage;
        state.needsSave = true;
    }

    @Override
    public void hideOverlay(int topState) {
        // Needs noteInfo set. The new top state is stored on the note and sent with its id and the
        // config option id.
        noteInfo.topState = topState;
        List<NoteListItemInfo> infoList = new ArrayList<>();
        infoList.add(noteInfo);
        app.getNoteRequester().fetchNoteOrderTime(new SilentCallback(),
                NoteUtil.joinNoteIds(infoList), noteInfo.topState, app.getConfig().getOptionId());
    }

    @Override
    public void showNetDiskDownloads(List<NetDiskDownloadItem> downloads) {
        Iterator<NetDiskDownloadItem> iterator = downloads.iterator();
        while (iterator.hasNext()) {
            app.getNetDiskSyncQueue().enqueue(iterator.next());
        }
    }

    @Override
    public void refreshView() {
        state.initialized = true;
        // Only new notes started with input type 3 carry pictures. For others, state.pictures is
        // null and showImagePaths does nothing. Focus follows 150 ms later with the temp-content
        // flag set.
        if (inputType == 3) {
            showImagePaths(state.pictures);
            view.getPresenter().focusDelayed(true, 150);
        }
    }

    @Override
    public void deleteImages(String[] images) {
        // A null or empty array queues nothing.
        if (images == null || images.length == 0) {
            return;
        }
        List<NetDiskDownloadItem> downloads = new ArrayList<>();
        // Each entry is queued as a download to a new .jpg in the image directory, named by the
        // current millisecond time and the entry's position.
        for (String image : images) {
            String picPath = FileUtils.getImageDir(app) + File.separator
                    + System.currentTimeMillis() + "_" + downloads.size() + ".jpg";
            NetDiskDownloadItem item = new NetDiskDownloadItem(image, picPath);
            downloads.add(item);
        }
        showNetDiskDownloads(downloads);
    }

    @Override
    public void showImagePaths(String[] picturePaths) {
        if (picturePaths != null && picturePaths.length > 0) {
            // prepareHtmlForJs may add entries to downloadItems. Those are queued only after the
            // HTML has been placed in the editor, and noteInfo must be set for its absPath.
            String blankGroup = NoteHtmlUtil.buildImageHtml(picturePaths, false);
            List<NetDiskDownloadItem> downloadItems = new ArrayList<>();
            blankGroup = NoteHtmlUtil.prepareHtmlForJs(blankGroup, app, noteInfo.absPath,
                    downloadItems);

            view.getPresenter().setImageHtml(blankGroup);

            showNetDiskDownloads(downloadItems);
        }
    }

    private void handleIntent(Intent intent) {
        if (intent == null) {
            return;
        }

        // The handler and state are built only here, so a null intent leaves both null.
        handler = new EditorHandler(this);
        // Defaults when extras are absent: note id -1, input type 2, source 0.
        noteId = intent.getLongExtra("note_id", -1);
        noteInfo = (NoteListItemInfo) intent.getSerializableExtra("note_info");
        inputType = intent.getIntExtra("note_input_type", 2);
        state = new EditorState();
        state.inputFrom = intent.getIntExtra("note_from_type", 0);

        // Neither a note nor an id means a new note. A passed noteInfo wins over an id. An id
        // alone loads the note asynchronously, and a null result or an error closes the activity.
        if (noteInfo == null && noteId == -1) {
            createNewNote(intent);
        } else if (noteInfo != null) {
            loadNoteInfo();
        } else if (noteId != -1) {
            //编辑已有笔记
            StatApiManager.sendEvent(app, 210003);
            app.getNoteOperator().loadNote(noteId, new ResultCallback<NoteListItemInfo>() {
                @Override
                public void onSuccess(NoteListItemInfo info) {
                    if (info != null) {
                        noteInfo = info;
                        loadNoteInfo();
                    } else {
                        activity.finish();
                    }
                }

                @Override
                public void onError(Throwable cause) {
                    activity.finish();
                }
            });
        }
    }


    private void createNewNote(Intent intent) {
        // 新建模式
        state.isNewNote = true;
        // A fresh id, the current account's uid, the config option id and a newly generated folder
        // path are set, and the note is marked local.
        noteInfo = new NoteListItemInfo();
        noteInfo.id = NoteUtil.generateNoteId();
        noteInfo.userId = NoteUtil.nullToEmpty(AccountManager.getInstance(app).getDefaultUid());
        noteInfo.optionid = app.getConfig().getOptionId();
        noteInfo.isLocalNote = true;
        noteInfo.relPath = NoteUtil.generateNoteFolderPath();
        noteInfo.absPath = NoteUtil.resolveAbsPath(noteInfo.relPath);
        if (inputType == 3) {
            // The pictures are kept until refreshView inserts them.
            state.pictures = intent.getStringArrayExtra("pictures");
        }
    }

    private void loadNoteInfo() {
        if (noteInfo == null) {
            Logger.root.tag("EditorContorller").error("initNoteInfo: noteInfo can not be null");
            return;
        }
        // Snapshot of the loaded values. updateNoteState compares them with noteInfo to tell
        // whether the reminder or top state changed since load. noteRemindInfo is read without a
        // null check, so a loaded note must carry it.
        state.hasRemind = noteInfo.isHasRemind;
        state.topState = noteInfo.topState;
        state.remindTime = noteInfo.noteRemindInfo.reminderTime;
        noteInfo.content = NoteHtmlUtil.appendTrailingParagraph(noteInfo.content);
        // Media file names already in the content seed imageSrcSet, the baseline for finding added
        // and removed media on save.
        state.imageSrcSet.addAll(NoteHtmlUtil.getMediaFileNames(noteInfo.content));
        GuideNoteLoader noteDraftStore = app.getGuideNoteLoader();
        // 编辑已有笔记时，如果笔记对应的文件夹路径为空则生成新的路径
        if (StringUtils.isEmpty(noteInfo.absPath)
                && !noteDraftStore.isGuideItem(noteInfo)) {
            // Guide items keep an empty path; any other note without one gets a new folder.
            noteInfo.relPath = NoteUtil.generateNoteFolderPath();
            noteInfo.absPath = NoteUtil.resolveAbsPath(noteInfo.relPath);
        }
    }

    private void requestSave(boolean shouldSync) {
        // Only forwards the flag to the presenter; nothing is saved here.
        view.getPresenter().requestUpdateNote(shouldSync);
    }

    @Override
    public void updateNoteState(boolean isUserAction, String content, boolean shouldSync) {
        // Filled by collectAudioFilesAndRewrite, then compared with imageSrcSet to find media that
        // was added or dropped.
        List<String> audioPaths = new ArrayList<>();
        if (noteInfo == null) {
            noteInfo = new NoteListItemInfo();
        }

        GuideNoteLoader noteDraftStore = app.getGuideNoteLoader();
        // Content is processed only for a user action, or when the reminder flag, reminder time or
        // top state differs from the load snapshot. Otherwise the stored content and times are
        // kept.
        if (isUserAction
                || state.hasRemind != noteInfo.isHasRemind
                || state.remindTime != noteInfo.noteRemindInfo.reminderTime
                || state.topState != noteInfo.topState) {

            // Cleaning comes first so that media collection, brief text and the file name lists
            // all see the normalized HTML.
            content = HtmlCleaner.cleanHtml(content);
            content = NoteHtmlUtil.collectAudioFilesAndRewrite(app, content, audioPaths, noteInfo.absPath);
            String brief = NoteHtmlUtil.extractPlainText(content);
            if (!noteDraftStore.isGuideItem(noteInfo)) {
                noteInfo.lastModifyTime = System.currentTimeMillis();
                // orderTime follows lastModifyTime on the first save and when the top state
                // changed. Plain text edits leave the order untouched.
                if (state.topState != noteInfo.topState || noteInfo.orderTime == 0) {
                    noteInfo.orderTime = noteInfo.lastModifyTime;
                }
            }
            noteInfo.isNoteModified = true;
            state.needsSave = true;
            noteInfo.content = content;
            noteInfo.contentBrief = brief;
            noteInfo.originImageList = NoteHtmlUtil.getImageFileNames(content);
            noteInfo.originVoiceList = NoteHtmlUtil.getAudioFileNames(content);
            // Tags and the favorite record are refreshed, then searchIndx is rebuilt from the
            // brief title plus the favorite text.
            noteInfo.noteTags = noteInfo.createTag();
            app.getFavoriteWriter().saveNoteItem(noteInfo);
            noteInfo.searchIndx = NoteUtil.resolveBriefTitle(noteInfo, brief);
            noteInfo.searchIndx += NoteUtil.concatFavoriteText(noteInfo.attachFavorite);
        }

        // An empty new note not yet saved this session is not stored: only the success flag is
        // set, and its reminder is cancelled on a synced save. An empty note that was loaded, or
        // saved earlier, gets noteDeleteState -1 instead.
        if (noteInfo.isEmpty()) {
            if (state.isNewNote && !state.saveDone) {
                if (shouldSync && noteInfo.isHasRemind) {
                    app.getReminderManager().cancelReminder(app, noteInfo);
                }
                // 编辑空白笔记
                state.saveSucceeded = true;
                return;
            }
            noteInfo.noteDeleteState = -1;
            noteInfo.isNoteModified = true;
        }

        // 确认删除
        if (state.deleteState == -2) {
            // -2 comes from showPage; guide items keep their modify time.
            noteInfo.noteDeleteState = -2;
            //非引导卡片更新时间
            if (!noteDraftStore.isGuideItem(noteInfo)) {
                noteInfo.lastModifyTime = System.currentTimeMillis();
            }
            noteInfo.isNoteModified = true;
        }

        // deleteState -1 skips persisting and syncing but still reports success.
        if (state.deleteState == -1) {
            state.saveSucceeded = true;
        } else {
            // 保存引导卡片不备份图片
            if (!noteDraftStore.isGuideItem(noteInfo)) {
                List<ResItemInfo> backupImageSet = new ArrayList<>();
                // 将现有的所有图片放入一个set，从编辑内容中依次匹配，如果匹配不上则放入{@code
                // backupImageSet}进行备份
                List<String> temp = new ArrayList<>();
                // temp starts as every known media name, and names found in audioPaths are removed
                // from it, so what remains is gone from the content. E.g. known {a.jpg, b.jpg}
                // with paths [x/b.jpg, x/c.jpg]: c.jpg is backed up, b.jpg matches, and a.jpg is
                // deleted.
                temp.addAll(state.imageSrcSet);
                for (String image : audioPaths) {
                    String[] relativePaths = image.split("/");
                    if (relativePaths != null && relativePaths.length > 0) {
                        // Only the last path segment is compared, since imageSrcSet holds bare
                        // file names.
                        String name = relativePaths[relativePaths.length - 1];
                        if (!state.imageSrcSet.contains(name)) {
                            // 备份新添加的图片
                            backupImageSet.add(new ResItemInfo(getNoteInfo().id, image, noteInfo.absPath));
                        }
                        temp.remove(name);
                    }
                }
                // 添加笔记缓存中保存的图片路径
                state.imageSrcSet.addAll(NoteHtmlUtil.getMediaFileNames(noteInfo.content));
                // 删除已经不在编辑内容中的图片
                if (!temp.isEmpty()) {
                    app.getUploadResRepository().deleteByFileNames(temp, null);
                }

                // 备份图片
                if (!backupImageSet.isEmpty()) {
                    // On success the upload queue reloads pending resources; an error is ignored
                    // here.
                    app.getUploadResRepository().upsertItems(backupImageSet, new ResultCallback<Boolean>() {

                        @Override
                        public void onSuccess(Boolean result) {
                            app.getResUploadQueue().loadPendingResources();
                        }

                        @Override
                        public void onError(Throwable cause) {
                        }
                    });
                }
            }

            noteInfo.optionid = app.getConfig().getOptionId();
            AccountManager accountManager = AccountManager.getInstance(activity);
            // A note created before login carries the placeholder user default_user; once the user
            // is logged in, it moves to the account's uid.
            if (accountManager.isLoggedIn() && "default_user".equals(noteInfo.userId)) {
                noteInfo.userId = accountManager.getDefaultUid();
            }

            // saveSucceeded and saveDone are set only after saveNote returns. saveDone makes a
            // later empty save of a new note mark it deleted instead of skipping it.
            app.saveNote(noteInfo);
            state.saveSucceeded = true;
            state.saveDone = true;
            if (shouldSync) {
                syncNote();
            }
        }
    }

    /**
     * Checks run in order: failed save, over-long content (40000 characters or more), then empty
     * note. Each shows a toast or returns early. Upload is attempted only when needsSave is set
     * and the note did not come from source 3.
     */
    private void syncNote() {
        if (!state.saveSucceeded) {
            Toast.makeText(app, app.getString(R.string.edit_view_save_fail), Toast.LENGTH_SHORT)
                    .show();
            return;
        }

        if (noteInfo == null) {
            return;
        } else if (!StringUtils.isEmpty(noteInfo.content) && noteInfo.content.length() >= 40000) {
            Toast.makeText(app, app.getString(R.string.edit_view_too_long), Toast.LENGTH_SHORT).show();
            return;
        }
        // An empty note still has its reminder updated, and an empty new note stops here.
        if (noteInfo.isEmpty()) {
            if (noteInfo.isHasRemind) {
                app.getReminderManager().updateNote(app, noteInfo);
            }
            if (state.isNewNote) {
                return;
            }
        }
        // 笔记已改变且不是来自图片卡片
        if (state.needsSave && state.inputFrom != 3) {
            // Clears a -1 left by an earlier empty save once the note has content again and no
            // delete was requested.
            if (state.deleteState == 0 && !noteInfo.isEmpty()) {
                noteInfo.noteDeleteState = 0;
            }
            List<NoteListItemInfo> updateInfoList = new ArrayList<>();
            updateInfoList.add(noteInfo);
            // New notes post a create event; existing ones post an update with the same
            // one-element list.
            if (state.isNewNote) {
                EventPoster.postNoteSave(noteInfo, updateInfoList, NoteSaveRequest.SaveSource.EDITOR_CREATE);
            } else {
                EventPoster.postNoteWithList(noteInfo, updateInfoList);
            }
            GuideNoteLoader noteDraftStore = app.getGuideNoteLoader();
            // 非引导卡片更新保存至云端
            if (!noteDraftStore.isGuideItem(noteInfo) && !noteDraftStore.isGuideNote(noteId)) {
                // Cloud sync runs only for non-guide notes when the account is ready; otherwise
                // the note stays saved locally only.
                if (app.isAccountReady()) {
                    app.syncNote(noteInfo);
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleDeletePhotoEvent(DeletePhotoEvent deletePhotoEvent) {
        // Events for other notes are ignored by comparing ids; this relies on noteInfo having been
        // set by handleIntent.
        if (deletePhotoEvent.noteId == noteInfo.id) {
            view.getPresenter().deleteImageByIndex(deletePhotoEvent.index);
            app.getAttachmentCleaner().deleteAttachment(deletePhotoEvent.path);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handlePhotoCropEvent(ImageTask photoCropTask) {
        if (photoCropTask.id == noteInfo.id) {
            // The cropped file is rendered as one image that replaces the image at position, and
            // page is then passed as the rotation for that index.
            String[] picturePaths = {photoCropTask.src};
            String blankGroup = NoteHtmlUtil.buildImageHtml(picturePaths, false);
            List<NetDiskDownloadItem> downloadItems = new ArrayList<>();
            blankGroup = NoteHtmlUtil.prepareHtmlForJs(blankGroup, app, noteInfo.absPath, downloadItems);

            view.getPresenter().replaceImageByIndex(photoCropTask.position, blankGroup);
            view.getPresenter().rotateImage(photoCropTask.position, photoCropTask.page);

            showNetDiskDownloads(downloadItems);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onImageRotate(ImageRotateEvent imageRotateEvent) {
        if (imageRotateEvent == null) {
            return;
        }

        // There is no note id check here, so every rotate event is applied to this editor.
        view.getPresenter().rotateImage(imageRotateEvent.index, imageRotateEvent.rotation);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleLongPressDeleteEvent(IdNameHolder longPressDeleteEvent) {
        if (longPressDeleteEvent.id == noteInfo.id) {
            view.getPresenter().deleteLongPressImage();
            app.getAttachmentCleaner().deleteAttachment(longPressDeleteEvent.name);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleLongPressORCEvent(LongPressOcrEvent ocrPressEvent) {
        // Nothing happens when the OCR service rejects the path; otherwise the mask is shown
        // before the crop screen opens.
        if (ocrPressEvent.noteId == noteInfo.id
                && app.getOcrService().canRecognize(activity, ocrPressEvent.path)) {
            view.getPresenter().showOcrMask();
            IntentNavigator.openOcrCrop(activity, ocrPressEvent.path,
                    getNoteInfo(), ocrPressEvent.index);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handlePhotoOcrEvent(PhotoOcrEvent photoOcrEvent) {
        if (photoOcrEvent.noteId == noteInfo.id) {
            view.getPresenter().showOcrMaskByIndex(photoOcrEvent.index);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleOcrResultEvent(OcrResultHolder ocrResultEvent) {
        Set<OcrImageInfo> images = ocrResultEvent.images;
        if (images != null) {
            // Only the first image belonging to this note is acted on, and break ends the loop, so
            // text is inserted at most once per event. A finished result with empty text shows the
            // no-content toast; any other state shows the error toast.
            for (OcrImageInfo image : images) {
                if (image.mNoteId == noteInfo.id) {
                    if (ocrResultEvent.ocrInfo.state == OcrInfo.OcrState.FINISH) {
                        if (TextUtils.isEmpty(ocrResultEvent.ocrInfo.content)) {
                            Toast.makeText(activity, R.string.ocr_no_content_text, Toast.LENGTH_SHORT).show();
                        } else {
                            if (image.mIndex == -1) {
                                view.getPresenter().insertOcrText(ocrResultEvent.ocrInfo.content);
                            } else {
                                view.getPresenter().insertOcrText(ocrResultEvent.ocrInfo.content);
                            }
                        }
                    } else {
                        Toast.makeText(activity, R.string.ocr_error_text, Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleUpdateAudioPath(TextHolder path) {
        view.getPresenter().updateAudioPath(path.text);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleUpdateImageEvent(StringPairHolder updateImageEvent) {
        // first is the new local file and second is the current src. If the file is missing, the
        // src is replaced by itself, keeping the old image.
        File file = new File(updateImageEvent.first);
        if (file.exists()) {
            view.getPresenter().replaceImageSrc(updateImageEvent.second, updateImageEvent.first);
        } else {
            view.getPresenter().replaceImageSrc(updateImageEvent.second, updateImageEvent.second);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleAddImageOver(StringArrayHolder holder) {
        // A missing or empty list shows the file-not-found toast instead of inserting anything.
        if (holder.values == null || holder.values.length <= 0) {
            Toast.makeText(activity, R.string.img_file_not_found, Toast.LENGTH_SHORT).show();
        } else {
            showImagePaths(holder.values);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleEditFavoriteDeleteEvent(IdHolder favoriteDeleteEvent) {
        // The event's id is not used; the delete command is sent as is.
        view.getPresenter().deleteLinkCard();
    }

    /**
     * Per-screen save and edit state, created once in handleIntent.
     */
    private class EditorState {
        private boolean isNewNote = false;
        /**
         * Set by showPage or a content change; syncNote uploads only while it is true.
         */
        private boolean needsSave = false;
        /**
         * True after the first persisted save this session; clearSaveFlags resets it.
         */
        private boolean saveDone = false;
        private boolean hasRemind = false;
        private int topState = 0;
        /**
         * 0 is normal, -1 skips persisting, -2 marks the note deleted; set by showPage.
         */
        private int deleteState = 0;
        /**
         * Taken from note_from_type; the value 3 keeps syncNote from uploading.
         */
        private int inputFrom = 0;
        private boolean saveSucceeded = false;
        private long remindTime;
        private String[] pictures;
        /**
         * Bare media file names known for this note; entries are only added during the session,
         * never removed.
         */
        private Set<String> imageSrcSet = new HashSet<>();
        /**
         * Set by refreshView; it gates scheduleAutoSave and onStop.
         */
        private boolean initialized = false;
    }

    private static final int MSG_SAVE_DELAY = 1;

    /**
     * Holds the controller weakly so a delayed save waiting in the queue does not keep a finished
     * screen alive; it runs on the main looper.
     */
    private static class EditorHandler extends Handler {
        private WeakReference<NoteEditorController> controllerRef;

        public EditorHandler(NoteEditorController controller) {
            super(Looper.getMainLooper());
            controllerRef = new WeakReference<>(controller);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SAVE_DELAY:
                    NoteEditorController controller = controllerRef.get();
                    // The delete state is checked again when the message fires, since it can
                    // change during the one-second delay. Autosaves never ask for a sync.
                    if (controller != null && controller.noteInfo != null
                            && controller.noteInfo.noteDeleteState != -2) {
                        controller.requestSave(false);
                    }
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    }
}
