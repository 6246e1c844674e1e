/*
 * Keeps reminder alarms for notes in AlarmManager and turns fired alarms into notifications.
 * Callers start the service with ACTION_SET_ALARM or ACTION_CANCEL_ALARM and an "id" extra; set
 * requests also carry a "time" in milliseconds. onStartCommand routes these to scheduleAlarm or
 * cancelAlarm, and both build the same broadcast PendingIntent keyed by the id cast to int, so a
 * cancel matches the alarm set for that id. When an alarm fires, RemindReceiver loads the note and
 * posts the notification. Each time the service is created, it first notifies reminders as expired
 * and then reschedules alarms from the stored reminder times.
 */
package com.baidu.inote.remind;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.baidu.inote.NoteApplication;
import com.baidu.inote.account.AccountManager;
import com.baidu.inote.database.ResultCallback;
import com.baidu.inote.mob.AMApplication;
import com.baidu.inote.service.bean.NoteListItemInfo;
import com.pridevik.Logger;

import java.util.List;

public class RemindDaemonService extends Service {

    private static final String TAG = RemindDaemonService.class.getSimpleName();

    /**
     * Must equal the literal action string that ReminderManager.cancelAlarm puts on its intent, or
     * cancel requests fall through the switch unhandled.
     */
    private static final String ACTION_CANCEL_ALARM = "ACTION_CANCEL_ALARM";

    /**
     * Must equal the literal action string that ReminderManager.setAlarm puts on its intent.
     */
    private static final String ACTION_SET_ALARM = "ACTION_SET_ALARM";

    /**
     * Target of every alarm PendingIntent built by scheduleAlarm. It reads the note id from the
     * "id" extra, which defaults to 0, and loads that note asynchronously before notifying.
     */
    public static class RemindReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(final Context context, Intent intent) {
            final long reminderId = intent.getLongExtra("id", 0);
            NoteApplication app = (NoteApplication) AMApplication.getInstance();

            app.getNoteOperator().loadNote(reminderId, new ResultCallback<NoteListItemInfo>() {
                @Override
                public void onSuccess(NoteListItemInfo reminder) {
                    // A found note is notified only when it belongs to the default account, so
                    // reminders of other accounts stay silent. A missing note is still notified
                    // with an empty title, which showNotification replaces with the default title.
                    if (reminder != null) {
                        AccountManager accountManager =
                                AccountManager.getInstance(AMApplication.getInstance());
                        if (accountManager.getDefaultUid().equals(reminder.userId)) {
                            ReminderManager.showNotification(context, reminder.id,
                                    reminder.contentBrief, false);
                        }
                    } else {
                        ReminderManager.showNotification(context, reminderId, "", false);
                    }
                }

                // A failed load is dropped, so no notification appears for that alarm.
                @Override
                public void onError(Throwable throwable) {
                }
            });
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported, so the service is only driven through startService intents.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.get(TAG).debug("闹钟进程启动");
        // 通知已过期的提醒
        showDueReminders();

        //重设所有的提醒
        rescheduleAllReminders();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            // The id defaults to 0 when the extra is absent, and that 0 is then used as the
            // alarm's request code.
            final long reminderId = intent.getLongExtra("id", 0);
            if (null != action) {
                switch (action) {
                    case ACTION_CANCEL_ALARM:
                        cancelAlarm(getApplicationContext(), reminderId);
                        break;
                    case ACTION_SET_ALARM:
                        // The time defaults to 0. scheduleAlarm then subtracts the early offset,
                        // which leaves a moment already in the past.
                        long alarmTime = intent.getLongExtra("time", 0);
                        scheduleAlarm(reminderId, alarmTime);
                        break;
                }
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * alarmTime is epoch milliseconds of the reminder itself, and the user's early offset is taken
     * off here. For example, a reminder at T with EARLY_5_VALUE fires at T minus 300000 ms. The
     * request code is the id cast to int, so scheduling the same id again yields the same
     * PendingIntent and AlarmManager replaces the earlier alarm.
     */
    private void scheduleAlarm(long reminderId, long alarmTime) {
        NoteApplication app;
        app = (NoteApplication) getApplicationContext();
        alarmTime -= app.getAppPreferences().getRemindEarlyTime().offsetMillis;

        Intent intent = new Intent(getApplicationContext(), RemindReceiver.class);
        intent.putExtra("id", reminderId);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(),
                (int) reminderId, intent, 0);
        AlarmManager am = (AlarmManager) getApplicationContext().getSystemService(
                Context.ALARM_SERVICE);
        // API levels above M use setExactAndAllowWhileIdle. KitKat up to M use setExact. Levels
        // below KitKat use set.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, alarmTime, pendingIntent);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                am.setExact(AlarmManager.RTC_WAKEUP, alarmTime, pendingIntent);
            } else {
                am.set(AlarmManager.RTC_WAKEUP, alarmTime, pendingIntent);
            }
        }
    }

    /**
     * Rebuilds the intent exactly as scheduleAlarm does: same receiver class and same request
     * code. PendingIntent matching ignores extras, so this cancels whatever alarm was set for that
     * request code.
     */
    public void cancelAlarm(Context context, long reminderId) {
        Intent i = new Intent(context, RemindReceiver.class);
        i.putExtra("id", reminderId);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
                (int) reminderId, i, 0);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(pendingIntent);
    }

    private void showDueReminders() {
        final NoteApplication app = (NoteApplication) getApplicationContext();

        // Reminder times are stored in seconds (see ReminderManager.setReminderForNote), so the
        // query time is in seconds too.
        long now = System.currentTimeMillis() / 1000L;
        app.getNoteOperator().loadNotesByFolder(now, new ResultCallback<List<NoteListItemInfo>>() {
            @Override
            public void onSuccess(List<NoteListItemInfo> result) {
                // Each returned note is notified with isExpired set. This picks the expired
                // wording, and showNotification also marks the note reminded. Load errors are
                // ignored.
                for (NoteListItemInfo reminder : result) {
                    ReminderManager.showNotification(app, reminder.id, reminder.contentBrief, true);
                }
            }

            @Override
            public void onError(Throwable throwable) {
            }
        });
    }

    private void rescheduleAllReminders() {
        long now = System.currentTimeMillis() / 1000L;
        final NoteApplication app = (NoteApplication) getApplicationContext();
        app.getNoteOperator().loadNotesByTag(now, new ResultCallback<List<NoteListItemInfo>>() {
            @Override
            public void onSuccess(List<NoteListItemInfo> result) {
                Logger.get(TAG).debug("数据库查询成功");
                for (NoteListItemInfo reminder : result) {
                    Logger.get(TAG).debug("成功查询到有数据");
                    // Stored seconds become milliseconds before scheduling, for example 600 s
                    // becomes 600000 ms. scheduleAlarm then subtracts the early offset, so the
                    // offset must not be applied here as well.
                    scheduleAlarm(reminder.id, reminder.noteRemindInfo.reminderTime * 1000);
                }
            }

            @Override
            public void onError(Throwable throwable) {
                Logger.get(TAG).debug("数据库查询失败");
            }
        });
    }
}
