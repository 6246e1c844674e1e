/*
 * Shows the system notifications for an app update download: a progress notification while it
 * runs, then one of three outcome notifications for ready to install, stopped or cancelled. The
 * downloadNotification field is the shared state. It is non-null only between showDownloadStarted
 * and the clearDownloadNotification call that each outcome method makes first. Every kind of
 * notification uses its own resource id as the notification id, so posting one again replaces the
 * earlier one of that kind. The outcome notifications carry custom RemoteViews layouts and
 * broadcast PendingIntents limited to this app's package.
 */
package com.baidu.inote.event;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.text.format.DateUtils;
import android.widget.RemoteViews;

import com.baidu.inote.DownloadNotification;
import com.baidu.inote.NoteApplication;
import com.baidu.inote.R;
import com.baidu.inote.download.BaseDownloadTask;
import com.baidu.inote.mob.analytics.AnalyticsManager;
import com.baidu.inote.mob.analytics.StatApiManager;
import com.baidu.inote.update.UpdateTask;

public class UpdateNotifier {

    private NoteApplication application;

    /**
     * Wraps the progress notification; null means none is showing, which lets showDownloadStarted
     * build at most one.
     */
    private DownloadNotification downloadNotification;

    protected NotificationManager notificationManager;

    public UpdateNotifier(NoteApplication app) {
        application = app;
        notificationManager = (NotificationManager) application
                .getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public void showDownloadStarted(UpdateTask updateTask) {
        // Outcome notifications left from an earlier download are removed before the new one
        // starts.
        cancelNotification(R.id.notify_client_update_info);
        cancelNotification(R.id.notify_client_update_failed);
        cancelNotification(R.id.notify_client_update_cancel);
        // 检查有无notification
        if (downloadNotification == null) {
            String tips = application
                    .getString(R.string.notify_client_update_download_title);
            Notification notification = new NotificationCompat.Builder(application)
                    .setSmallIcon(R.drawable.notify_small_icon)
                    .setWhen(System.currentTimeMillis()).setAutoCancel(true).build();

            // The DownloadNotification gets the task's file path and size along with the manager,
            // the downloading id and the title text; the plain notification is posted under that
            // same id right after.
            downloadNotification = new DownloadNotification(notification,
                    updateTask.getFilePath(), updateTask.getSize(),
                    notificationManager, R.id.notify_client_downloading,
                    application, tips);
            notificationManager
                    .notify(R.id.notify_client_downloading, notification);
        }
    }

    public void showUpdateReady(BaseDownloadTask task) {
        // Each outcome method clears the progress notification first, which also lets the next
        // showDownloadStarted build a fresh one.
        clearDownloadNotification();
        NotificationCompat.Builder builder = new NotificationCompat.Builder(application);
        builder.setSmallIcon(R.drawable.notify_small_icon);
        builder.setTicker(application.getResources().getString(
                R.string.notify_client_new_version_text));
        builder.setWhen(System.currentTimeMillis());
        builder.setAutoCancel(true);

        Notification notification = builder.build();
        // 自定义通知视图
        RemoteViews contentView = new RemoteViews(
                application.getPackageName(),
                R.layout.notification_client_update);
        contentView.setTextViewText(R.id.notifyTitle,
                application.getResources().getString(R.string.notify_client_live_update_title));
        contentView.setTextViewText(R.id.notifyContent, application.getResources().getString(
                R.string.notify_client_live_update_content));
        // The install broadcast carries the downloaded file's path as the file_path extra and is
        // restricted to this package by setPackage.
        Intent intent = new Intent("com.baidu.inote.NOTIFY_ACTION_INSTALL_UPDATE_CLIENT");
        intent.setPackage(application.getPackageName());
        intent.putExtra("file_path", task.getFilePath());
        // The request code comes from elapsedRealtime, so each call yields a distinct
        // PendingIntent rather than sharing one with an earlier notification; FLAG_UPDATE_CURRENT
        // only matters when two calls get the same code.
        PendingIntent pend = PendingIntent.getBroadcast(application,
                (int) SystemClock.elapsedRealtime(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        notification.contentView = contentView;
        notification.contentIntent = pend;
        notificationManager.notify(R.id.notify_client_update_info,
                notification);
        // The same event id goes to both analytics services.
        StatApiManager.sendEvent(application, 120004);
        AnalyticsManager.onEventId(application, 120004);
    }

    public void showDownloadStopped() {
        clearDownloadNotification();
        NotificationCompat.Builder builder = new NotificationCompat.Builder(application);
        builder.setSmallIcon(R.drawable.notify_small_icon);
        builder.setTicker(application.getResources().getString(R.string.notify_client_update_download_stop_text));
        builder.setWhen(System.currentTimeMillis());
        builder.setAutoCancel(true);
        Notification notification = builder.build();
        // 自定义通知视图
        RemoteViews contentView = new RemoteViews(application.getPackageName(),
                R.layout.notification_normal);
        // The stopped and cancelled layouts also show the current time of day, formatted by
        // DateUtils.
        contentView.setTextViewText(
                R.id.notifyTime,
                DateUtils.formatDateTime(application,
                        System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME));
        contentView.setTextViewText(
                R.id.notifyTitle,
                application.getResources().getString(R.string.notify_client_update_download_stop_title));
        contentView.setTextViewText(
                R.id.notifyContent,
                application.getResources().getString(R.string.notify_client_update_download_stop_content));

        // Stopped and cancelled notifications send the same fail action but post under different
        // ids, so both can be shown at once.
        Intent intent = new Intent("com.baidu.inote.NOTIFY_ACTION_CLIENT_UPDATE_FAIL");
        intent.setPackage(application.getPackageName());
        PendingIntent pend = PendingIntent.getBroadcast(application,
                (int) SystemClock.elapsedRealtime(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        notification.contentView = contentView;
        notification.contentIntent = pend;
        notificationManager.notify(R.id.notify_client_update_failed, notification);
    }

    public void showDownloadCancelled() {
        clearDownloadNotification();
        NotificationCompat.Builder builder = new NotificationCompat.Builder(application);
        builder.setSmallIcon(R.drawable.notify_small_icon);
        builder.setTicker(application.getResources().getString(R.string.notify_client_update_download_cancel_text));
        builder.setWhen(System.currentTimeMillis());
        builder.setAutoCancel(true);
        Notification notification = builder.build();
        // 自定义通知视图
        RemoteViews contentView = new RemoteViews(application.getPackageName(),
                R.layout.notification_normal);
        contentView.setTextViewText(
                R.id.notifyTime,
                DateUtils.formatDateTime(application,
                        System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME));
        contentView.setTextViewText(
                R.id.notifyTitle,
                application.getResources().getString(R.string.notify_client_update_download_cancel_title));
        contentView.setTextViewText(
                R.id.notifyContent,
                application.getResources().getString(R.string.notify_client_update_download_cancel_content));

        Intent intent = new Intent("com.baidu.inote.NOTIFY_ACTION_CLIENT_UPDATE_FAIL");
        intent.setPackage(application.getPackageName());
        PendingIntent pend = PendingIntent.getBroadcast(application,
                (int) SystemClock.elapsedRealtime(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        notification.contentView = contentView;
        notification.contentIntent = pend;
        notificationManager.notify(R.id.notify_client_update_cancel, notification);
    }

    public void clearDownloadNotification() {
        // Does nothing when no progress notification exists; otherwise it cancels it through the
        // wrapper and drops the reference.
        if (downloadNotification != null) {
            downloadNotification
                    .cancelNotification(R.id.notify_client_downloading);
            downloadNotification = null;
        }
    }

    /**
     * Cancels by id on the system manager, whether or not that notification is showing.
     */
    public void cancelNotification(int id) {
        notificationManager.cancel(id);
    }
}
