/*
 * Schedules, cancels and delivers note reminders. A time picked in showReminderPicker, or passed
 * to setReminderAtTime, is stored on the note in seconds and saved through the note operator. It
 * is also armed as an AlarmManager broadcast whose request code is the note id, and that alarm
 * fires early by the user's preferred offset. When it fires, RemindReceiver loads the note and
 * calls showNotification, which posts a notification that opens the editor and then marks the note
 * reminded. Clearing a reminder persists the change and cancels the alarm by rebuilding the same
 * PendingIntent.
 */
package com.baidu.inote.manager;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.widget.Toast;

import com.baidu.inote.NoteApplication;
import com.baidu.inote.R;
import com.baidu.inote.account.AccountManager;
import com.baidu.inote.database.ResultCallback;
import com.baidu.inote.event.EventPoster;
import com.baidu.inote.mob.AMApplication;
import com.baidu.inote.mob.util.StringUtils;
import com.baidu.inote.remind.ReminderManager;
import com.baidu.inote.service.bean.NoteListItemInfo;
import com.baidu.inote.ui.editor.EditorActivity;
import com.baidu.inote.ui.widget.CommonDialog;
import com.baidu.inote.ui.widget.DateTimePicker;

import java.util.Calendar;

/**
 * Reminder Related Logic
 *
 */
public class RemindManager {
    /**
     * Reminder Options
     */
    public enum ReminderOption {
        /**
         * Each option pairs a display string with a lead time: 0, 300000 ms (5 minutes) and 600000
         * ms (10 minutes).
         */
        ON_TIME_VALUE(R.string.setting_reminder_on_time, 0),
        EARLY_5_VALUE(R.string.setting_reminder_early_5, 300000),
        EARLY_10_VALUE(R.string.setting_reminder_early_10, 600000);

        public int displayTextResId;
        public long advanceMillis; // milliseconds before the reminder time at which the alarm fires

        ReminderOption(int displayTextResId, long advanceMillis) {
            this.displayTextResId = displayTextResId;
            this.advanceMillis = advanceMillis;
        }
    }

    /**
     * Reminder Receive
     */
    public static class RemindReceiver extends BroadcastReceiver {

        /**
         * Runs when an alarm armed by saveReminder or scheduleReminder fires. The note id arrives
         * as the "id" extra, and 0 is used when it is absent. Loading is asynchronous, so the
         * notification is posted from the callback.
         */
        @Override
        public void onReceive(final Context context, Intent intent) {
            final long id = intent.getLongExtra("id", 0);
            NoteApplication noteApplication = (NoteApplication) AMApplication.getInstance();
            noteApplication.getNoteOperator().loadNote(id, new ResultCallback<NoteListItemInfo>() {

                @Override
                public void onSuccess(NoteListItemInfo itemInfo) {
                    if (itemInfo != null) {
                        // 注意：不是自己的笔记推送闹钟，不做提示
                        if (AccountManager.getInstance(AMApplication.getInstance()).getDefaultUid().equals(itemInfo.userId)) {
                            // overdue is false because this path is the alarm firing at its
                            // scheduled time.
                            RemindManager.showNotification(context, itemInfo.id, itemInfo.contentBrief, false);
                        }
                    } else {
                        // note not found: notify with the default title
                        RemindManager.showNotification(context, id, "", false);
                    }
                }

                // A failed load posts no notification and does not re-arm the alarm.
                @Override
                public void onError(Throwable e) {
                }
            });
        }
    }

    /**
     * Supplies the note operator and the app preferences that hold the early-reminder offset.
     */
    private NoteApplication noteApplication;

    public RemindManager(NoteApplication application) {
        noteApplication = application;
    }

    public interface DateSelectListener {
        void onDateSelected(Calendar date);
    }

    /**
     * Shows a date-time picker in a dialog. The sure button dismisses the dialog and saves only
     * when the chosen time is far enough ahead, otherwise it shows a toast. On success the
     * reminder is saved before the listener is told.
     */
    public void showReminderPicker(final Context context, final NoteListItemInfo itemInfo, Calendar intialDate, final DateSelectListener dateSelectListener) {
        final DateTimePicker datePicker = new DateTimePicker(context, intialDate);
        final CommonDialog dialog = CommonDialog.create(context).setContentRes(datePicker, R.string.reminder_sure_btn, R.string.reminder_cancel_btn);
        dialog.setSureListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                long selectedReminderTime = datePicker.getDate().getTimeInMillis();
                // Truncates now to the start of the current minute, e.g. 10:04:37.250 becomes
                // 10:04:00.000.
                long currentTime = System.currentTimeMillis() / (1000 * 60) * (1000 * 60);
                ReminderManager.ReminderOffset reminderOption = noteApplication.getAppPreferences().getRemindEarlyTime();
                // The chosen time must lie at least one minute plus the early offset after that
                // minute. With a 300000 ms offset the gap must be at least 360000 ms, so the alarm
                // itself still fires at least a minute out.
                long minAheadMillis = 1000 * 60 + reminderOption.offsetMillis;
                boolean valid = selectedReminderTime - currentTime >= minAheadMillis;
                if (valid) {
                    dialog.dismiss();
                    setReminderFromCalendar(v.getContext(), datePicker.getDate(), itemInfo, null);

                    if (dateSelectListener != null) {
                        dateSelectListener.onDateSelected(datePicker.getDate());
                    }
                } else {
                    // The toast shows the offset in minutes when one is set (300000 ms gives 5),
                    // else the one-minute minimum (60000 ms gives 1).
                    long placeholder = reminderOption.offsetMillis != 0 ? reminderOption.offsetMillis : minAheadMillis;
                    Toast.makeText(noteApplication,
                            noteApplication.getString(R.string.reminder_time_to_early, placeholder / (60 * 1000)),
                            Toast.LENGTH_SHORT).show();
                }
            }
        }, false).show();
    }

    public void setReminderFromCalendar(Context context, Calendar calendar, final NoteListItemInfo itemInfo, final ResultCallback<NoteListItemInfo> resultCallback) {
        setReminderAtTime(context, calendar.getTimeInMillis(), itemInfo, resultCallback);
    }

    /**
     * @param reminderTime in millis
     */
    public void setReminderAtTime(final Context context, long reminderTime, final NoteListItemInfo itemInfo, final ResultCallback<NoteListItemInfo> resultCallback) {
        // Falls back to the note's brief as the reminder title when none is set.
        if (StringUtils.isEmpty(itemInfo.noteRemindInfo.title)) {
            itemInfo.noteRemindInfo.title = itemInfo.contentBrief;
        }

        itemInfo.isHasRemind = true;
        itemInfo.noteRemindInfo.isSetReminder = true;
        itemInfo.noteRemindInfo.isReminded = false;
        // Stored in seconds with the milliseconds truncated, e.g. 90500 ms becomes 90.
        // saveReminder multiplies it back by 1000 when arming the alarm.
        itemInfo.noteRemindInfo.reminderTime = reminderTime / 1000L;
        // Here orderTime follows the existing lastModifyTime, whereas clearReminder first moves
        // lastModifyTime to now.
        itemInfo.orderTime = itemInfo.lastModifyTime;

        saveReminder(context, itemInfo.id, itemInfo.noteRemindInfo, resultCallback);
    }

    /**
     * Arms the alarm first and then persists the reminder; resultCallback reports only the
     * persistence result.
     */
    private void saveReminder(final Context context, final long noteId, final NoteListItemInfo.RemindersInfo reminderObj, final ResultCallback<NoteListItemInfo> resultCallback) {
        reminderObj.isSetReminder = true;
        reminderObj.isReminded = false;

        // 启动闹钟
        Intent intent = new Intent(context, RemindReceiver.class);
        intent.putExtra("id", noteId);
        // The request code is the note id cast to int, so each note has one alarm slot. Arming
        // again for the same note replaces the earlier alarm, and cancelAlarm can rebuild this
        // PendingIntent to remove it.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, (int) noteId, intent, 0);
        scheduleAlarm(context, reminderObj.reminderTime * 1000L, pendingIntent);

        noteApplication.getNoteOperator().setNoteReminder(noteId, reminderObj, resultCallback);
    }

    /**
     * Same as clearReminder with no callback.
     */
    public void cancelReminder(Context context, NoteListItemInfo itemInfo) {
        clearReminder(context, itemInfo, null);
    }

    /**
     * Marks the note modified and without a reminder, and moves lastModifyTime and orderTime to
     * now. It then persists the note and cancels its alarm. The fields inside noteRemindInfo are
     * left as they are.
     */
    public void clearReminder(Context context, final NoteListItemInfo itemInfo, final ResultCallback<Boolean> resultCallback) {
        itemInfo.isNoteModified = true;
        itemInfo.isHasRemind = false;
        itemInfo.lastModifyTime = System.currentTimeMillis();
        itemInfo.orderTime = itemInfo.lastModifyTime;
        noteApplication.getNoteOperator().updateNote(itemInfo, resultCallback);

        cancelReminderAlarm(context, itemInfo);
    }

    public void cancelReminderAlarm(Context context, NoteListItemInfo itemInfo) {
        cancelAlarm(context, itemInfo.id, itemInfo.noteRemindInfo.title);
    }

    /**
     * Rebuilds the same component and request code used when scheduling; AlarmManager matches the
     * PendingIntent on these, so the cancel reaches this note's alarm.
     */
    public void cancelAlarm(Context context, long noteId, String reminderTitle) {
        Intent intent = new Intent(context, RemindReceiver.class);
        intent.putExtra("id", noteId);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, (int) noteId, intent, 0);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
    }

    /**
     * Re-arms the alarm from the reminder time already stored on the note, in seconds, and updates
     * the note's flags in memory only. Unlike saveReminder, it persists nothing and leaves
     * isReminded untouched.
     */
    public void scheduleReminder(Context context, NoteListItemInfo itemInfo, boolean isNoteModified) {
        Intent intent = new Intent(context, RemindReceiver.class);
        itemInfo.isNoteModified = isNoteModified;
        itemInfo.isHasRemind = true;

        if (StringUtils.isEmpty(itemInfo.noteRemindInfo.title)) {
            itemInfo.noteRemindInfo.title = itemInfo.contentBrief;
        }

        itemInfo.noteRemindInfo.isSetReminder = true;

        // 启动闹钟
        intent.putExtra("id", itemInfo.id);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, (int) itemInfo.id, intent, 0);
        scheduleAlarm(context, itemInfo.noteRemindInfo.reminderTime * 1000L, pendingIntent);
    }

    private void scheduleAlarm(Context context, long reminderTime, PendingIntent pendingIntent) {
        // The alarm fires earlier than the reminder by the offset read now: a 10:00 reminder with
        // a 600000 ms offset fires at 9:50. Changing the preference later does not move alarms
        // already set.
        long alarmTime = reminderTime - noteApplication.getAppPreferences().getRemindEarlyTime().offsetMillis;
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // From KitKat on, set() may be deferred and batched, so setExact keeps the alarm on time;
        // RTC_WAKEUP wakes the device at that wall-clock time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, alarmTime, pendingIntent);
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, alarmTime, pendingIntent);
        }
    }

    /**
     * Static so the receiver can call it without a RemindManager instance; the note operator comes
     * from NoteApplication.getInstance().
     */
    public static void showNotification(Context appContext, long noteId, String title, boolean overdue) {
        NotificationManager notificationManager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(appContext);

        // A blank title, including one made only of spaces, is replaced by the default reminder
        // title.
        if (StringUtils.isEmpty(title.trim())) {
            title = appContext.getString(R.string.reminder_title_default);
        }
        // Titles over 100 characters are cut to 100 and suffixed with "...", so a 150-character
        // title becomes 103 characters.
        if (title.length() > 100) {
            title = title.substring(0, 100) + "...";
        }
        notificationBuilder.setTicker(title);

        String subTitle;
        if (!overdue) {
            subTitle = appContext.getString(R.string.reminder_title);
        } else {
            subTitle = appContext.getString(R.string.reminder_title_expired);
        }

        notificationBuilder.setContentTitle(title);
        notificationBuilder.setContentText(subTitle);
        notificationBuilder.setSmallIcon(R.drawable.notify_small_icon);
        Resources res = appContext.getResources();
        Bitmap picture = BitmapFactory.decodeResource(res, R.drawable.notify_icon);
        notificationBuilder.setLargeIcon(picture);
        notificationBuilder.setAutoCancel(true);
        notificationBuilder.setColor(Color.parseColor("#81bcfe"));
        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        notificationBuilder.setSound(alarmSound);
        // Pattern: wait 0 ms, vibrate 500, pause 100, vibrate 500.
        notificationBuilder.setVibrate(new long[]{0, 500, 100, 500});

        Intent notificationIntent;
        notificationIntent = new Intent(appContext, EditorActivity.class);

        notificationIntent.putExtra("note_id", noteId);

        // The note id serves as both the activity request code and the notification id, so a later
        // reminder for the same note replaces the earlier notification.
        PendingIntent contentIntent = PendingIntent.getActivity(appContext, (int) noteId, notificationIntent, 0);
        notificationBuilder.setContentIntent(contentIntent);

        // Cancelling first removes any notification already shown for this note before the new one
        // is posted.
        notificationManager.cancel((int) noteId);
        notificationManager.notify((int) noteId, notificationBuilder.build());

        // mark the note as reminded
        NoteApplication noteApplication = (NoteApplication) NoteApplication.getInstance();
        // Marks the note reminded only after posting. On success a sync-done event is posted; a
        // failure is ignored.
        noteApplication.getNoteOperator().markReminded(noteId, new ResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean aBoolean) {
                EventPoster.postSyncDone();
            }

            @Override
            public void onError(Throwable throwable) {

            }
        });
    }

    /**
     * Removes every notification this app has posted, not only reminders.
     */
    public static void cancelAllNotifications(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
    }
}
