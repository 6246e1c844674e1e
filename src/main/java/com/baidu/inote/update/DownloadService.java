/*
 * Runs one apk update download at a time as a started Android service. A start intent carries the
 * update info, and the task is looked up in (or added to) the task cache shared with
 * UpdateManager. Any other running download is cancelled, and the download then runs on an Rx io
 * thread with its result delivered on the main thread. The url and OkHttp call of the running
 * download sit in fields guarded by a lock, so a later intent can cancel it. Success means the
 * file's md5 equals the expected one; the task's listener is told, and the service stops itself
 * unless a replacing download has taken over.
 */
package com.baidu.inote.update;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.baidu.inote.NoteApplication;
import com.baidu.inote.download.BaseDownloadTask;
import com.baidu.inote.download.DownloadStatus;
import com.baidu.inote.mob.util.FileUtils;
import com.baidu.inote.service.bean.ClientUpdateInfo;
import com.note.ndklib.NativeCrypto;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

public class DownloadService extends Service {
    /**
     * The in-flight OkHttp call that cancelTask cancels; clearState sets it back to null.
     */
    private Call call;
    /**
     * Written under the lock on the io thread and read without it on the main thread in
     * onStartCommand; null or empty means no download is running.
     */
    private volatile String downloadUrl;
    // guards downloadUrl and call
    private final byte[] lock = new byte[0];

    /**
     * The same cache object the UpdateManager singleton owns, so task status outlives this service
     * instance while the process lives.
     */
    private TaskCache<UpdateTask> tasks;

    @Override
    public void onCreate() {
        super.onCreate();
        tasks = UpdateManager.getInstance(this.getApplicationContext()).taskMap;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Started only; binding is not offered.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A START_STICKY service restarted by the system gets a null intent, and with no update
        // info to resume it just stops.
        if (null == intent) {
            stopSelf();
            return super.onStartCommand(intent, flags, startId);
        }
        String action = intent.getAction();

        if ("com.baidu.inote.SERVICE_ACTION_START_DOWNLOAD".equals(action)) {
            ClientUpdateInfo clientUpdateInfo =
                    (ClientUpdateInfo) intent.getSerializableExtra("app_info");
            if (null != clientUpdateInfo) {
                boolean manual = intent.getBooleanExtra("manual", false);
                // Reusing a cached task also resets any leftover cancel reason in getOrCreateTask.
                UpdateTask task = getOrCreateTask(clientUpdateInfo);
                if (null != task) {
                    // MANUAL is kept once set, so a later silent request for the same url cannot
                    // turn a user's download silent.
                    if (!task.getMode().equals(UpdateTask.UpdateMode.MANUAL)) {
                        task.setMode(manual? UpdateTask.UpdateMode.MANUAL : UpdateTask.UpdateMode.SILENT);
                    }
                    // A different url still downloading is cancelled with CANCEL_AUTO, so its
                    // failure callback leaves the state and the service to this new download.
                    if (!TextUtils.isEmpty(downloadUrl) && !task.getUrl().equals(downloadUrl)) {
                        cancelDownload(downloadUrl, UpdateTask.CancelReason.CANCEL_AUTO);
                    }
                    if (task.getMode().equals(UpdateTask.UpdateMode.MANUAL)) {
                        ((NoteApplication) getApplication()).getUpdateNotifier().showDownloadStarted(task);
                    }
                    // A task already DOWN is not started twice, while a FINISH or ERROR task is
                    // run again and reuses an intact file through the md5 check.
                    if (task.getStatus() != DownloadStatus.DOWN) {
                        startDownload(task);
                    }
                }
            }
        } else if ("com.baidu.inote.SERVICE_ACTION_STOP_DOWNLOAD".equals(action)) {
            // Whatever is running is cancelled as CANCEL_MANUAL, which also stops the service.
            if (!TextUtils.isEmpty(downloadUrl)) {
                cancelDownloadByUrl(downloadUrl);
            }
        }
        // Asks the system to recreate the service after it is killed; that restart lands in the
        // null-intent branch above.
        return START_STICKY;
    }

    private void startDownload(final UpdateTask task) {
        // Set before the async work so repeated start intents and cancelDownload already see the
        // task as running.
        task.setStatus(DownloadStatus.DOWN);
        rx.functions.Action1<Boolean> onSuccess = new rx.functions.Action1<Boolean>() {
            @Override
            public void call(Boolean result) {
                if (result) {
                    onDownloadFinished(task);
                } else {
                    onDownloadFailed(task);
                }
            }
        };

        rx.functions.Action1<Throwable> onError = new rx.functions.Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                onDownloadFailed(task);
            }
        };

        // The map yields true only for a file whose md5 matches. An exception inside the try ends
        // as false, while one thrown before it reaches onError.
        rx.Observable.just(task)
                .map(new rx.functions.Func1<UpdateTask, Boolean>() {
            @Override
            public Boolean call(UpdateTask task) {
                // the write check needs the download directory to exist
                new File(task.getFilePath()).getParentFile().mkdirs();
                if (!FileUtils.canWriteDir(task.getFilePath())) {
                    return false;
                }

                File file = new File(task.getFilePath());
                if (file.exists()) {
                    // an intact earlier download is reused
                    String fileMd5 = NativeCrypto.getInstance().getFileMd5(task.getFilePath());
                    // An empty expected md5 never matches, so such a file is deleted and
                    // downloaded again.
                    if (!TextUtils.isEmpty(task.getMd5()) && task.getMd5().equals(fileMd5)) {
                        return true;
                    } else {
                        file.delete();
                    }
                }

                Response acResponse = null;
                try {
                    OkHttpClient.Builder builder = new OkHttpClient.Builder();
                    // The connect timeout comes from the task, in seconds.
                    builder.connectTimeout(task.getTimeout(), TimeUnit.SECONDS);
                    builder.retryOnConnectionFailure(true);
                    OkHttpClient client = builder.build();
                    Request request = new Request.Builder().get().url(task.getUrl()).build();
                    // Publishing the url and call under the lock lets a cancel from the main
                    // thread reach this exact call. A cancelled OkHttp call makes execute or the
                    // body read throw, and the catch turns that into false.
                    synchronized(lock) {
                        downloadUrl = task.getUrl();
                        call = client.newCall(request);
                    }
                    acResponse = call.execute();
                    // Any status other than 200 fails before the file is created.
                    if (acResponse.code() != 200) {
                        return false;
                    }

                    ResponseBody body = acResponse.body();
                    writeResponseBody(body, file, task);
                    String fileMd5 = NativeCrypto.getInstance().getFileMd5(task.getFilePath());
                    // Success needs the written file's md5 to equal the expected one. An empty
                    // expected md5 always fails, and a file that fails is deleted.
                    boolean same = !TextUtils.isEmpty(task.getMd5()) && task.getMd5().equals(fileMd5);
                    if (!same) {
                        file.delete();
                    }
                    return same;
                }  catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (acResponse != null) {
                        // Closing the response frees its connection whether writing succeeded or
                        // threw.
                        acResponse.close();
                    }
                }

                // Reached only after an exception was caught.
                return false;
            }
        })
        .subscribeOn(rx.schedulers.Schedulers.io())
        .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
        .subscribe(onSuccess, onError);
    }

    /**
     * Runs on the main thread. The task keeps FINISH, so UpdateManager.downloadUpdate can later
     * verify and use the file without downloading again.
     */
    private void onDownloadFinished(UpdateTask task) {
        final UpdateTask.TaskStatusListener listener = task.getListener();

        task.setStatus(DownloadStatus.FINISH);
        clearState();
        if (listener != null) {
            listener.onFinish(task);
        }

        stopSelf();
    }

    /**
     * Handles real failures and cancels alike, since a cancelled call also ends here. A task with
     * a cancel reason is reported through onCancel, and any other through onError.
     */
    private void onDownloadFailed(UpdateTask task) {
        final UpdateTask.TaskStatusListener listener = task.getListener();

        task.setStatus(DownloadStatus.ERROR);
        // an automatic cancel means a replacing download owns the state and the service
        boolean replaced = task.getCancelReason() == UpdateTask.CancelReason.CANCEL_AUTO;
        if (!replaced) {
            clearState();
        }
        if (listener != null) {
            if (task.isCancellable()) {
                listener.onCancel(task, task.getCancelReason());
            } else {
                listener.onError(task);
            }
        }

        if (!replaced) {
            stopSelf();
        }
    }

    private void cancelDownloadByUrl(final String url) {
        cancelDownload(url, UpdateTask.CancelReason.CANCEL_MANUAL);
    }

    /**
     * Only a cached task that is still DOWN is cancelled; a finished or failed one is left alone.
     */
    private void cancelDownload(String url, UpdateTask.CancelReason reason) {
        UpdateTask task = tasks.get(url);
        if (task.getStatus() == DownloadStatus.DOWN) {
            cancelTask(task, reason);
        }
    }

    /**
     * The reason is set before the call is cancelled, so onDownloadFailed, reached later from the
     * io thread's failure, reports a cancel and not an error. Only a manual cancel stops the
     * service here; after an automatic one the replacing download keeps it running.
     */
    private void cancelTask(UpdateTask task, UpdateTask.CancelReason reason) {
        task.setCancelReason(reason);
        call.cancel();
        clearState();
        if (reason == UpdateTask.CancelReason.CANCEL_MANUAL) {
            stopSelf();
        }
    }

    /**
     * Marks the service idle; the lock pairs this with the publish in startDownload.
     */
    private void clearState() {
        synchronized(lock) {
            downloadUrl = null;
            call = null;
        }
    }

    /**
     * Tasks are keyed by download url. A reused task that had been cancelled gets NO_CANCEL again,
     * so a failure in the new attempt is reported as an error.
     */
    private UpdateTask getOrCreateTask(ClientUpdateInfo updateInfo) {
        UpdateTask task = tasks.get(updateInfo.downloadUrl);
        if (null == task) {
            task = createTask(updateInfo);
            tasks.put(task.getUrl(), task);
        } else if (task.isCancellable()) {
            task.setCancelReason(UpdateTask.CancelReason.NO_CANCEL);
        }
        return task;
    }

    /**
     * A new task keeps the SILENT default mode, starts at START, and reports to a
     * DefaultTaskListener.
     */
    private UpdateTask createTask(ClientUpdateInfo updateInfo) {
        UpdateTask task = new UpdateTask(updateInfo.downloadUrl);
        task.setDownloadDir(UpdateManager.getInstance(getApplicationContext()).getDownloadDir());
        task.setMd5(updateInfo.md5);
        task.setListener(new DefaultTaskListener());
        task.setSize(updateInfo.size);
        task.setStatus(DownloadStatus.START);
        return task;
    }

    /**
     * Copies the body to the file in 8 KiB chunks through a buffered stream, overwriting what was
     * there. I/O errors propagate to the catch in startDownload.
     */
    private void writeResponseBody(ResponseBody body, File file, BaseDownloadTask task) throws IOException {
        InputStream inputStream = null;
        OutputStream outputStream = null;
        byte[] fileReader = new byte[8 * 1024];
        int read;
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }

        try {
            outputStream = new BufferedOutputStream(new FileOutputStream(file), 8 * 1024);
            inputStream = body.byteStream();
            while (true) {
                read = inputStream.read(fileReader);
                if (read == -1) {
                    break;
                }
                outputStream.write(fileReader, 0, read);
            }
            // Flushing ensures every byte is on disk before the md5 of the file is taken.
            outputStream.flush();
            return;
        } finally {
            if (outputStream != null) {
                outputStream.close();
            }

            body.byteStream().close();
        }
    }
}
