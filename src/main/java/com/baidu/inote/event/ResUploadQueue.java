/*
 * Uploads pending resource files to the net disk one at a time through a chain of callbacks.
 * loadPendingResources moves entries from the preference upload map into the upload repository and
 * starts uploading if idle and the account is ready. Each step asks the repository for an item,
 * stores status 1 and uploads it with this object as the callback. onSuccess or onFailure then
 * stores status 2 or 3, and nextAfterUpdate fetches the next item. The chain stops and uploading
 * is cleared when no item comes back, the account is not ready, or the lookup fails.
 */
package com.baidu.inote.event;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.inote.NoteApplication;
import com.baidu.inote.database.ResultCallback;
import com.baidu.inote.mob.analytics.StatApiManager;
import com.baidu.inote.service.NetDiskCallback;
import com.baidu.inote.service.bean.ResItemInfo;
import com.baidu.inote.service.bean.UploadInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ResUploadQueue implements NetDiskCallback<UploadInfo> {

    private NoteApplication app;

    /**
     * volatile so that a write made inside a repository callback is visible to the idle check in
     * loadPendingResources.
     */
    private volatile boolean uploading = false;

    public ResUploadQueue(Context context) {
        app = (NoteApplication) context.getApplicationContext();
    }

    /**
     * A missing file has its row deleted and the next item requested at once, with no network
     * call.
     */
    private void uploadResItem(ResItemInfo resItem) {
        File file = new File(resItem.localPath);

        if (file.exists()) {
            app.getUploadResRepository().updateUploadStatus(resItem.localPath, 1, null);
            app.getNetDiskClient().uploadFile(resItem.absPath, file.getName(), file, this);
        } else {
            app.getUploadResRepository().deleteByLocalPath(resItem.localPath, null);
            uploadNext();
        }
    }

    public synchronized void loadPendingResources() {
        // get pending-upload resources
        Map<String, String> resReadyToSave = app.getAppPreferences().getUploadFileMap();

        // save pending-upload ones
        if (!resReadyToSave.isEmpty()) {
            List<ResItemInfo> resList = new ArrayList<ResItemInfo>();
            for (String path : resReadyToSave.keySet()) {
                String type = resReadyToSave.get(path);
                // Each map entry, a path mapped to a type, becomes an item with id -1L.
                resList.add(new ResItemInfo(-1L, path, type));
            }
            // The preferences are cleared before the upsert, so from here on these entries live
            // only in the repository.
            app.getAppPreferences().clearUploadFiles();
            app.getUploadResRepository().upsertItems(resList, null);
        }

        // start uploading
        if (!uploading && app.isAccountReady()) {
            // Starting only when idle keeps a second chain from running alongside the current one.
            startUpload();
        }
    }

    public synchronized void uploadNext() {
        app.getUploadResRepository().getUploadItem(new ResultCallback<ResItemInfo>() {
            @Override
            public void onSuccess(ResItemInfo ret) {
                if (ret != null && app.isAccountReady()) {
                    uploadResItem(ret);
                } else {
                    uploading = false;
                }
            }

            @Override
            public void onError(Throwable error) {
                uploading = false;
            }
        });
    }

    /**
     * Same lookup as uploadNext, except that it sets uploading to true first.
     */
    private synchronized void startUpload() {
        uploading = true;
        app.getUploadResRepository().getUploadItem(new ResultCallback<ResItemInfo>() {
            @Override
            public void onSuccess(ResItemInfo ret) {
                if (ret != null && app.isAccountReady()) {
                    uploadResItem(ret);
                } else {
                    uploading = false;
                }
            }

            @Override
            public void onError(Throwable error) {
                uploading = false;
            }
        });
    }

    @Override
    public void onSuccess(UploadInfo uploadInfo) {
        if (uploadInfo != null) {
            // The next lookup waits for the stored state, or it would find this row still at 1.
            app.getUploadResRepository().updateUploadStatus(uploadInfo.localPath, 2, nextAfterUpdate);
            // The statistics event is sent only for paths containing "img".
            if (!TextUtils.isEmpty(uploadInfo.localPath) && uploadInfo.localPath.contains("img")) {
                StatApiManager.sendEvent(app, 160001);
            }
        }
    }

    @Override
    public void onFailure(UploadInfo uploadInfo, Throwable error) {
        // A failed upload is stored as 3, and the chain moves on through nextAfterUpdate.
        app.getUploadResRepository().updateUploadStatus(uploadInfo.localPath, 3, nextAfterUpdate);
    }

    /**
     * Both outcomes of the status write call uploadNext, so a failed write does not stall the
     * queue.
     */
    private final ResultCallback<Integer> nextAfterUpdate = new ResultCallback<Integer>() {
        @Override
        public void onSuccess(Integer result) {
            uploadNext();
        }

        @Override
        public void onError(Throwable error) {
            uploadNext();
        }
    };
}
