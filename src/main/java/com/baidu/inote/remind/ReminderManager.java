/*
 * Sets, saves, cancels and shows note reminders. A time picked in showReminderPicker flows into
 * setReminderForNote, which fills the note's reminder fields. saveReminder then asks
 * RemindDaemonService to set an alarm through an ACTION_SET_ALARM intent and persists the reminder
 * through the note operator. Cancellation goes through an ACTION_CANCEL_ALARM intent to the same
 * service. The daemon calls the static showNotification, which posts the notification keyed by the
 * note id and marks the note reminded. Reminder times are stored on the note in seconds and sent
 * to the daemon in milliseconds.
 */
package com.baidu.inote.remind;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.widget.Toast;

import com.baidu.inote.NoteApplication;
import com.baidu.inote.R;
import com.baidu.inote.database.ResultCallback;
import com.baidu.inote.event.EventPoster;
import com.baidu.inote.mob.analytics.StatApiManager;
import com.baidu.inote.mob.util.StringUtils;
import com.baidu.inote.service.bean.NoteListItemInfo;
import com.baidu.inote.ui.editor.EditorActivity;
import com.baidu.inote.ui.widget.CommonDialog;
import com.baidu.inote.ui.widget.DateTimePicker;

import java.util.Calendar;

/**
 * 提醒的管理类
 */
public class ReminderManager {

    private NoteApplication app;

    /**
     * User-selectable lead time. offsetMillis is subtracted from the reminder time by
     * RemindDaemonService.scheduleAlarm and sets the minimum lead the picker accepts; labelRes is
     * the string resource shown for the choice.
     */
    public enum ReminderOffset {
        //准时提醒
        ON_TIME_VALUE(R.string.setting_reminder_on_time, 0),

        //提前5分钟提醒
        EARLY_5_VALUE(R.string.setting_reminder_early_5, 5 * 60 * 1000),

        //提前10分钟提醒
        EARLY_10_VALUE(R.string.setting_reminder_early_10, 10 * 60 * 1000);

        public int labelRes;

        /**
         * Milliseconds the alarm fires ahead of the reminder time, for example 600000 for
         * EARLY_10_VALUE.
         */
        public long offsetMillis;

        ReminderOffset(int titleRes, long offset) {
            this.labelRes = titleRes;
            this.offsetMillis = offset;
        }
    }

    /**
     * Called by showReminderPicker only after a valid time has passed the check and the reminder
     * has been set.
     */
    public interface ReminderCallback {

        void onTimeSelected(Calendar calendar);
    }

    public ReminderManager(NoteApplication app) {
        this.app = app;
    }

    /**
     * Shows a DateTimePicker in a dialog. Pressing confirm either sets the reminder and closes the
     * dialog, or keeps the dialog open and shows a toast when the time is too soon.
     */
    public void showReminderPicker(Context context, final NoteListItemInfo note,
                                   Calendar calendar, final ReminderCallback callback) {
        final DateTimePicker timePicker = new DateTimePicker(context, calendar);

        final CommonDialog dialog = CommonDialog.create(context).setContentRes(timePicker,
                R.string.reminder_sure_btn,
                R.string.reminder_cancel_btn);

        dialog.setSureListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                long time = timePicker.getDate().getTimeInMillis();

                // Truncates the current time to the start of the minute, for example 125500 ms
                // becomes 120000 ms.
                long updateTime = System.currentTimeMillis() / 60 / 1000 * 60 * 1000;
                ReminderOffset offset = app.getAppPreferences().getRemindEarlyTime();
                // The required lead is the early offset plus one minute. With EARLY_5_VALUE that
                // is 360000 ms, so the picked time must be at least six minutes after the start of
                // the current minute.
                long earlyTime = offset.offsetMillis + 60 * 1000;

                if (time - updateTime >= earlyTime) {
                    dialog.dismiss();

                    // Saved with no result callback, so the caller learns of success only through
                    // ReminderCallback, which gets the picker's date.
                    setReminderAt(v.getContext(), timePicker.getDate(), note, null);

                    if (callback != null) {
                        callback.onTimeSelected(timePicker.getDate());
                    }
                } else {
                    // The toast shows the offset alone when one is set, or one minute when it is
                    // zero (60000 / 1000 / 60 = 1). With EARLY_10_VALUE the toast says 10 even
                    // though the check needed 11.
                    if (offset.offsetMillis != 0) {
                        earlyTime = offset.offsetMillis;
                    }
                    String msg = app.getString(R.string.reminder_time_to_early,
                            earlyTime / 1000 / 60);
                    Toast.makeText(app, msg, Toast.LENGTH_SHORT).show();

                }
            }
        }, false).show();
    }

    /**
     * 在指定时间设置提醒
     */
    public void setReminderAt(Context context, Calendar calendar, NoteListItemInfo note,
                              final ResultCallback<NoteListItemInfo> callback) {
        long time = calendar.getTimeInMillis();
        setReminderForNote(context, time, note, callback);
    }

    public void setReminderForNote(Context context, long time, NoteListItemInfo note,
                                   final ResultCallback<NoteListItemInfo> callback) {
        // A blank reminder title falls back to the note's brief content. noteRemindInfo must
        // already be non-null.
        if (StringUtils.isEmpty(note.noteRemindInfo.title)) {
            note.noteRemindInfo.title = note.contentBrief;
        }
        note.isHasRemind = true;
        note.noteRemindInfo.isSetReminder = true;
        note.noteRemindInfo.isReminded = false;
        // Stored in whole seconds, so 90500 ms becomes 90 and the sub-second part is lost.
        note.noteRemindInfo.reminderTime = time / 1000;
        saveReminder(context, note.id, note.noteRemindInfo, callback);
    }

    /**
     * The alarm request goes out before the reminder is persisted, and the callback reports only
     * the persistence result.
     */
    private void saveReminder(Context context, long noteId,
                              final NoteListItemInfo.RemindersInfo reminderInfo,
                              final ResultCallback<NoteListItemInfo> callback) {
        reminderInfo.isSetReminder = true;
        reminderInfo.isReminded = false;
        // Converts stored seconds back to the milliseconds the daemon expects.
        setAlarm(context, noteId, reminderInfo.reminderTime * 1000);
        app.getNoteOperator().setNoteReminder(noteId, reminderInfo, callback);
    }

    public void updateNote(Context context, NoteListItemInfo note) {
        updateNote(context, note, null);
    }

    /**
     * Marks the note modified and clears its reminder flag, then saves it and cancels its alarm.
     * lastModifyTime is left as is for notes of type 1.
     */
    public void updateNote(Context context, NoteListItemInfo note,
                           final ResultCallback<Boolean> callback) {
        note.isNoteModified = true;
        note.isHasRemind = false;
        if (note.type != 1) {
            note.lastModifyTime = System.currentTimeMillis();
        }

        app.getNoteOperator().saveNote(note, callback);
        cancelReminder(context, note);
    }

    public void cancelReminder(Context context, NoteListItemInfo note) {
        cancelAlarm(context, note.id);
    }

    /**
     * The action string must match RemindDaemonService's ACTION_CANCEL_ALARM constant.
     */
    public void cancelAlarm(Context context, long noteId) {
        Intent i = new Intent(context, RemindDaemonService.class);
        i.putExtra("id", noteId);
        i.setAction("ACTION_CANCEL_ALARM");
        context.startService(i);
    }

    /**
     * Re-arms the reminder already on the note without changing its time. Unlike saveReminder, it
     * persists silently with no callback and does so before requesting the alarm.
     */
    public void scheduleReminder(Context context, NoteListItemInfo note) {
        note.isHasRemind = true;
        note.noteRemindInfo.isSetReminder = true;
        note.noteRemindInfo.isReminded = false;
        app.getNoteOperator().setNoteReminderSilently(note.id, note.noteRemindInfo);
        setAlarm(context, note.id, note.noteRemindInfo.reminderTime * 1000);
    }

    /**
     * time is epoch milliseconds of the reminder; the daemon applies the early offset itself.
     */
    private void setAlarm(Context context, long noteId, long time) {
        Intent i = new Intent(context, RemindDaemonService.class);
        i.putExtra("id", noteId);
        i.putExtra("time", time);
        i.setAction("ACTION_SET_ALARM");
        context.startService(i);
    }

    /**
     * Static so the alarm receiver and the daemon can call it without an instance. isExpired
     * selects the wording and the statistics event.
     */
    public static void showNotification(Context context, long noteId, String title,
                                        boolean isExpired) {
        NotificationManager mNotifyMgr = (NotificationManager) context.getSystemService(
                Context.NOTIFICATION_SERVICE);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);

        // A blank title is replaced with the default reminder title.
        if (StringUtils.isEmpty(title.trim())) {
            title = context.getString(R.string.reminder_title_default);
        }

        // Longer titles are cut to 100 characters plus "...", so a 150-character title becomes 103
        // characters.
        if (title.length() > 100) {
            title = title.substring(0, 100) + "...";
        }
        String type;
        if (!isExpired) {
            type = context.getString(R.string.reminder_title);
            StatApiManager.sendEvent(context, 210002);
        } else {
            type = context.getString(R.string.reminder_title_expired);
            StatApiManager.sendEvent(context, 210001);
        }
        mBuilder.setTicker(title);
        mBuilder.setContentTitle(title);
        mBuilder.setContentText(type);
        mBuilder.setSmallIcon(R.drawable.notify_small_icon);
        Bitmap icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.notify_icon);
        mBuilder.setLargeIcon(icon);
        mBuilder.setAutoCancel(true);
        mBuilder.setColor(Color.parseColor("#81bcfe"));

        mBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        // Vibration pattern: no delay, 500 ms on, 100 ms off, 500 ms on.
        mBuilder.setVibrate(new long[]{0, 500, 100, 500});

        // Tapping opens the editor for this note. The request code is the note id, so notes get
        // distinct PendingIntents even though their intents differ only in extras.
        Intent broadcastIntent = new Intent(context, EditorActivity.class);
        broadcastIntent.putExtra("note_id", noteId);
        PendingIntent broadcastPendingIntent = PendingIntent.getActivity(context,
                (int) noteId, broadcastIntent, 0);
        mBuilder.setContentIntent(broadcastPendingIntent);

        mNotifyMgr.cancel((int) noteId);
        mNotifyMgr.notify((int) noteId, mBuilder.build());

        NoteApplication app = (NoteApplication) NoteApplication.getInstance();
        // Each shown notification marks its note reminded; on success a sync-done event is posted,
        // and errors are ignored.
        app.getNoteOperator().markReminded(noteId, new ResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                EventPoster.postSyncDone();
            }

            @Override
            public void onError(Throwable t) {
            }
        });
    }

    public static void cancelAllNotifications(Context context) {
        NotificationManager notificationMgr = (NotificationManager) context.getSystemService(
                Context.NOTIFICATION_SERVICE);
        // Clears every notification this app has posted, not only reminders.
        notificationMgr.cancelAll();
    }
}
