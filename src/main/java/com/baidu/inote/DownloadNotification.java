/*
 * Shows an ongoing notification with a progress bar for a file being downloaded, by polling the
 * size of the target file rather than receiving callbacks from the downloader. The constructor
 * builds the notification's RemoteViews and starts a background ProgressThread, which re-reads the
 * file every 500 ms and posts messages to a ProgressHandler bound to the main looper. The handler
 * repaints the title and bar and re-posts the notification, then removes it once the thread stops,
 * whether by completion or interruption. The fields downloadedSize, totalSize and notification are
 * shared between the polling thread and the handler.
 */
package com.baidu.inote;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.widget.RemoteViews;

import com.baidu.inote.mob.util.StringUtils;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * 下载通知栏
 *         
 */
public class DownloadNotification {
    /**
     * 更新下载完成进度
     */
    private static final int MSG_UPDATE_SYNC_PROCESS = 1;

    /**
     * 下载结束或失败
     */
    private static final int MSG_SYNC_FAIL = 2;

    /**
     * 监听下载进度线程
     */
    private ProgressThread progressThread;

    /**
     * 更新进度
     */
    private ProgressHandler progressHandler;

    private Notification notification;

    private String filePath;

    /**
     * Expected size of the download; it is compared directly with downloadedSize, so it must be
     * given in kilobytes for the percentage and the completion check to line up.
     */
    private long totalSize;

    private NotificationManager notificationManager;

    private int notificationId;

    private File file;

    /**
     * Kilobytes already on disk (file length divided by 1024, truncated), written by the polling
     * thread and read on the main thread when the percentage is computed.
     */
    private long downloadedSize;

    private NoteApplication app = (NoteApplication) NoteApplication.getInstance();

    public DownloadNotification(Notification notification, String filePath, long totalSize,
            NotificationManager notificationManager, int notificationId, Context context,
            String title) {
        super();
        this.notification = notification;
        this.filePath = filePath;
        this.totalSize = totalSize;
        this.notificationManager = notificationManager;
        this.notificationId = notificationId;
        // With no path or a non-positive size the constructor stops here: the notification keeps
        // whatever content view it had, is not marked ongoing, and no polling thread starts.
        if (StringUtils.isEmpty(this.filePath) || totalSize <= 0) {
            return;
        }

        file = new File(this.filePath);

        // Seeds progress from a partly written file, e.g. 256000 bytes gives 250 KB, so the first
        // bar drawn already reflects data that is on disk.
        this.downloadedSize = file.exists() ? (int) (file.length() / 1024) : 0;

        RemoteViews remoteViews =
                new RemoteViews(context.getPackageName(),
                        R.layout.notification_downloading_progress);
        // 设置通知标题
        remoteViews.setTextViewText(R.id.notification_title, title);
        // 设置通知内容
        remoteViews.setProgressBar(R.id.notification_progress, 100, getProgressPercent(), false);
        // Tapping the cancel button broadcasts this action within the app's own package, where
        // NotificationReceiver stops the download; the request code taken from elapsedRealtime
        // gives each construction its own PendingIntent.
        Intent i = new Intent("com.baidu.inote.NOTIFY_ACTION_CANCEL_CLIENT_UPDATE");
        i.setPackage(app.getPackageName());
        // 添加可取消下载点击事件
        remoteViews.setOnClickPendingIntent(R.id.notify_immediately_cancel, PendingIntent
                .getBroadcast(context, (int) SystemClock.elapsedRealtime(), i,
                        PendingIntent.FLAG_UPDATE_CURRENT));
        this.notification.contentView = remoteViews;
        // The ongoing flag keeps the user from swiping the notification away while polling runs;
        // it is removed only through a cancel call.
        this.notification.flags |= Notification.FLAG_ONGOING_EVENT;
        startProgressThread();
    }

    public Notification getNotification() {
        return notification;
    }



    /**
     * 取消notification下载通知栏
     * 
     * @param id
     *            通知id
     */
    public void cancelNotification(int id) {
        // Interrupting makes the poller's loop end or its sleep throw, after which it posts
        // MSG_SYNC_FAIL and the handler cancels the notification again; the direct cancel here
        // removes it at once.
        if (progressThread != null) {
            progressThread.interrupt();
        }
        notificationManager.cancel(id);
    }

    /**
     * 启动监听进度线程
     */
    private void startProgressThread() {
        // A previous poller is interrupted before being replaced, so the old thread winds down
        // instead of running alongside the new one.
        if (progressThread != null) {
            progressThread.interrupt();
        }

        progressThread = new ProgressThread();
        if (progressHandler == null) {
            progressHandler = new ProgressHandler(this);
        }
        progressThread.start();
    }

    /**
     * 文件下载的监听线程，获取文件的下载完成进度
     * 
     */

    private class ProgressThread extends Thread {

        @Override
        public void run() {
            try {
                // Each pass samples the file size; reaching totalSize ends the loop without a
                // progress message, so the last drawn percentage can be below 100 just before the
                // notification is removed.
                while (!progressThread.isInterrupted()) {
                    downloadedSize =
                            file.exists() ? (int) (file.length() / 1024) : 0;
                    if (downloadedSize >= totalSize) {
                        break;
                    }

                    progressHandler.sendEmptyMessage(MSG_UPDATE_SYNC_PROCESS);

                    // An interrupt during this sleep throws InterruptedException, which the catch
                    // below swallows, leading to the same final message as normal completion.
                    Thread.sleep(500);
                }
            } catch (Exception e) {
            }

            // Sent on every exit path, including completion, interruption and any exception, so
            // the handler removes the notification whenever polling stops.
            progressHandler.sendEmptyMessage(MSG_SYNC_FAIL);
        }
    }

    /**
     * 获取当前下载进度百分比
     */
    private int getProgressPercent() {
        // Integer math truncates: 250 KB of 1000 KB gives 25; a zero totalSize is replaced by 1 to
        // avoid division by zero.
        return (int) (downloadedSize * 100 / (totalSize == 0 ? 1 : totalSize));
    }

    /**
     * 响应更新进度信息
     * 
     */
    private static class ProgressHandler extends Handler {

        /**
         * The weak reference lets the DownloadNotification be collected while messages are still
         * queued; handleMessage then does nothing.
         */
        private final WeakReference<DownloadNotification> owner;

        public ProgressHandler(DownloadNotification downloadNotification) {
            super(Looper.getMainLooper());
            owner = new WeakReference<DownloadNotification>(downloadNotification);
        }

        @Override
        public void handleMessage(Message msg) {

            DownloadNotification downloadNotification = owner.get();
            if (downloadNotification == null) {
                return;
            }

            Notification notification = downloadNotification.getNotification();

            switch (msg.what) {
            case MSG_UPDATE_SYNC_PROCESS:
                // Updates that arrive after the poller was interrupted or has finished are
                // dropped, so a late message cannot re-post a notification that was just
                // cancelled.
                if (notification != null && !downloadNotification.progressThread.isInterrupted()
                        && downloadNotification.progressThread.isAlive()) {

                    int progress = downloadNotification.getProgressPercent();
                    String title =
                            downloadNotification.app.getResources().getString(
                                    R.string.notify_client_update_download_title_percentage,
                                    progress)
                                    + "%";
                    // Progress appears both in the title, formatted from a string resource with
                    // the percentage plus a percent sign, and in the bar.
                    notification.contentView.setTextViewText(R.id.notification_title, title);
                    notification.contentView.setProgressBar(R.id.notification_progress, 100,
                            progress, false);

                    downloadNotification.notificationManager.notify(
                            downloadNotification.notificationId, notification);
                }
                break;
            case MSG_SYNC_FAIL: {
                downloadNotification.notificationManager
                        .cancel(downloadNotification.notificationId);
            }
                break;
            default:
                break;
            }
        }
    }
}
