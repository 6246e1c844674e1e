/*
 * Coordinates client updates through a process-wide singleton. It asks the note requester for
 * update info, keeps the latest valid answer and decides whether that is newer than the running
 * version. It starts or stops DownloadService with intents and owns the task cache that service
 * reads. A finished download found in that cache is checked by md5 and installed or announced
 * without downloading again. Downloaded apks matching the installed one can be removed. Without
 * write external storage permission, downloadUpdate and deleteOldApk do nothing.
 */
package com.baidu.inote.update;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.widget.Toast;

import com.baidu.inote.NoteApplication;
import com.baidu.inote.R;
import com.baidu.inote.download.DownloadStatus;
import com.baidu.inote.event.EventPoster;
import com.baidu.inote.mob.bean.HttpResult;
import com.baidu.inote.mob.config.ContextConfig;
import com.baidu.inote.mob.request.HttpCallback;
import com.baidu.inote.mob.util.ApkInstaller;
import com.baidu.inote.mob.util.FileUtils;
import com.baidu.inote.mob.image.network.NetworkUtils;
import com.baidu.inote.service.bean.ClientUpdateInfo;
import com.note.ndklib.NativeCrypto;

import rx.Observable;

import java.io.File;

public final class UpdateManager {
    /**
     * Also read directly by CheckResultCallback to store the info it accepts.
     */
    private static UpdateManager instance = null;

    /**
     * The last answer that had both a url and an md5; null until the first one arrives.
     */
    private ClientUpdateInfo updateInfo;

    private NoteApplication app;

    private CheckResultCallback checkCallback;

    /**
     * Package-private so DownloadService can share the same cache.
     */
    TaskCache<UpdateTask> taskMap;

    private UpdateManager(Context context) {
        // Only the application context is kept and cast, so the context given must belong to
        // NoteApplication.
        this.app = (NoteApplication) context.getApplicationContext();
        taskMap = new TaskCache<>();
    }

    // deletes the downloaded apk once it matches the installed one
    public void deleteOldApk() {
        if (ContextCompat.checkSelfPermission(app, "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED) {
            Observable.just(getDownloadDir())
            .flatMap(
                new rx.functions.Func1<String, Observable<File>>() {
                    @Override
                    public Observable<File> call(String path) {
                        // each file in the download directory, not the directory itself
                        File[] files = new File(path).listFiles();
                        // listFiles gives null for a missing directory, which becomes an empty
                        // stream.
                        return files == null ? Observable.<File>empty() : Observable.from(files);
                    }
                })
            .filter(new rx.functions.Func1<File, Boolean>() {
                @Override
                public Boolean call(File file) {
                    return file.exists();
                }
            })
            .filter(new rx.functions.Func1<File, Boolean>() {
                @Override
                public Boolean call(File file) {
                    // Each file is hashed along with the installed package, so this is the slow
                    // step and runs on the io thread.
                    return isSameAsInstalled(file);
                }
            })
            .map(new rx.functions.Func1<File, Boolean>() {
                @Override
                public Boolean call(File file) {
                    return file.delete();
                }
            })
            .subscribeOn(rx.schedulers.Schedulers.io())
            .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe(new rx.functions.Action1<Boolean>() {
                @Override
                public void call(Boolean result) {
                    // A toast is shown for each file actually deleted.
                    if (result) {
                        Toast.makeText(app, R.string.update_apk_deleted, Toast.LENGTH_SHORT).show();
                    }
                }
            }, new rx.functions.Action1<Throwable>() {
                @Override
                public void call(Throwable error) {
                    error.printStackTrace();
                }
            });
        }
    }

    private Boolean isSameAsInstalled(File file) {
                    String fileMd5 = NativeCrypto.getInstance().getFileMd5(file.getPath());

                    String installedMd5 = NativeCrypto.getInstance().getFileMd5(app.getPackageResourcePath());
                    // A null md5 for the installed package never matches, so nothing is deleted
                    // then.
                    return (null != installedMd5 && installedMd5.equals(fileMd5));
    }

    /**
     * The first caller's context fixes the application; contexts passed later are ignored.
     */
    public static UpdateManager getInstance(Context context) {
        if (null == instance) {
            synchronized (UpdateManager.class) {
                if (null == instance) {
                    instance = new UpdateManager(context);
                }
            }
        }

        return instance;
    }

    /**
     * Besides storing the callback, each call starts an update check. The single
     * CheckResultCallback is reused, so only the most recent CheckCallback gets the result.
     */
    public void setCheckCallback(CheckCallback callback) {
        if (checkCallback == null) {
            checkCallback = new CheckResultCallback();
        }

        checkCallback.setCallback(callback);
        app.getNoteRequester().checkClientUpdate(checkCallback);
    }

    public void setUpdateInfo(ClientUpdateInfo updateInfo) {
        this.updateInfo = updateInfo;
    }

    public ClientUpdateInfo getUpdateInfo() {
        return updateInfo;
    }

    public boolean hasNewVersion() {
        // With a running version code of 5, info with versionCode 6 is newer and 5 is not; no
        // stored info means no update.
        return null != updateInfo && NoteApplication.getInstance().getConfig().getVersionCode() < updateInfo.versionCode;
    }

    /**
     * A cached FINISH task is hashed again on an io thread. If it still matches info.md5, a manual
     * request installs it and a silent one returns to the application's update check. Otherwise
     * the service downloads it again.
     */
    public void downloadUpdate(final ClientUpdateInfo info, final boolean manual) {
        if (ContextCompat.checkSelfPermission(app, "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED) {
            final UpdateTask task = taskMap.get(info.downloadUrl);
            if (task != null && task.getStatus() == DownloadStatus.FINISH) {
                Observable.just(task.getFilePath())
                .map(new rx.functions.Func1<String, String>() {
                    @Override
                    public String call(String s) {
                        return NativeCrypto.getInstance().getFileMd5(s);
                    }
                 })
                .subscribeOn(rx.schedulers.Schedulers.io())
                .map(new rx.functions.Func1<String, Boolean>() {
                    @Override
                    public Boolean call(String md5) {
                        return info.md5.equals(md5);
                    }
                })
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new rx.functions.Action1<Boolean>() {
                    @Override
                    public void call(Boolean result) {
                        if (result) {
                            if (manual) {
                                ApkInstaller.install(app, task.getFilePath());
                            } else {
                                app.checkClientUpdate(false);
                            }
                        } else {
                            startDownloadService(info, manual);
                        }
                    }
                });
            } else {
                // With no cached task, or one not finished, the service decides; it skips a task
                // still DOWN.
                startDownloadService(info, manual);
            }
        }
    }

    private void startDownloadService(ClientUpdateInfo info, boolean manual) {
        Intent intent = new Intent(app, DownloadService.class);
        // Extra names and the action match what DownloadService.onStartCommand reads.
        intent.putExtra("app_info", info);
        intent.putExtra("manual", manual);
        intent.setAction("com.baidu.inote.SERVICE_ACTION_START_DOWNLOAD");
        app.startService(intent);
    }

    /**
     * The directory DownloadService gives new tasks and deleteOldApk scans.
     */
    public String getDownloadDir() {
        ContextConfig contextConfig = app.getAppConfig();
        return FileUtils.getPreferredRootPath()
                + File.separator + contextConfig.getRootPathName() + File.separator + "download";
    }

    /**
     * Needs info stored by an earlier successful check.
     */
    public void downloadLatest(boolean manual) {
        downloadUpdate(updateInfo, manual);
    }

    /**
     * The service cancels its running download as a manual cancel and stops.
     */
    public void stopDownload() {
        Intent intent = new Intent(app, DownloadService.class);
        intent.setAction("com.baidu.inote.SERVICE_ACTION_STOP_DOWNLOAD");
        app.startService(intent);
    }

    private static class CheckResultCallback implements HttpCallback<HttpResult<ClientUpdateInfo>> {
        private CheckCallback callback;

        public void setCallback(CheckCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onSuccess(HttpResult<ClientUpdateInfo> result) {
            ClientUpdateInfo clientUpdateInfo = result.getData();
            if (null != clientUpdateInfo) {
                // An answer lacking a url or an md5 counts as no answer, so it is neither stored
                // nor reported as success.
                if (TextUtils.isEmpty(clientUpdateInfo.downloadUrl)
                        || TextUtils.isEmpty(clientUpdateInfo.md5)) {
                    clientUpdateInfo = null;
                }
            }

            if (null != clientUpdateInfo) {
                // A rejected answer leaves any earlier stored info in place.
                instance.setUpdateInfo(clientUpdateInfo);
            }

            if (callback != null) {
                if (null != clientUpdateInfo) {
                    callback.onCheckSuccess(clientUpdateInfo);
                } else {
                    callback.onCheckFailed(0, "no clientUpdateInfo received.", null);
                }
            }
        }

        @Override
        public void onFinish() {

        }

        @Override
        public void onError(final int code, HttpResult<ClientUpdateInfo> result, Throwable e) {
            if (callback != null) {
                callback.onCheckFailed(code, e.getMessage(), e);
            }
        }
    }

    public interface CheckCallback {
        void onCheckSuccess(ClientUpdateInfo updateInfo);
        void onCheckFailed(final int code, String msg, Throwable e);
    }

    /**
     * Handles automatic checks; every successful check first posts a note refresh.
     */
    public static class AutoCheckCallback implements UpdateManager.CheckCallback {
        private boolean silent;

        public AutoCheckCallback(boolean silent) {
            this.silent = silent;
        }

        @Override
        public void onCheckSuccess(ClientUpdateInfo updateInfo) {
            EventPoster.postNoteRefresh();

            NoteApplication app = (NoteApplication) NoteApplication.getInstance();
            // Only a newer version code is offered.
            if (!UpdateManager.getInstance(app).hasNewVersion()) {
                return;
            }
            boolean allowWrite = ContextCompat.checkSelfPermission(app, "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED;
            // Only a non-silent check on Wi-Fi with storage permission starts a download, in
            // silent mode. Every other newer-version case goes to the application's update check
            // with the silent flag.
            if (allowWrite && !silent && NetworkUtils.isWifi(app)) {
                UpdateManager.getInstance(app).downloadLatest(false);
            } else {
                app.checkClientUpdate(silent);
            }
        }

        @Override
        public void onCheckFailed(int code, String msg, Throwable e) {}
    }
}
