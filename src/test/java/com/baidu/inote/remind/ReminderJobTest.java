/*
 * Drives the reminder flow end to end under Robolectric: each test logs in through AppTestSupport
 * against its shared server, acts through real activities and dialogs, then checks what the shadow
 * AlarmManager and NotificationManager hold. Robolectric does not run started services by itself,
 * so runStartedServices plays the device: it hands every queued start aimed at RemindDaemonService
 * to one lazily built daemon kept in the daemon field. The tests depend on the order UI action,
 * then runStartedServices, then the alarm check; the check fails if starts are not drained first.
 * The helpers write a note through the editor page's JS callback, turn a picker wheel, and find a
 * home list row by its text.
 */
package com.baidu.inote.remind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.baidu.inote.AppTestSupport;
import com.baidu.inote.NoteApplication;
import com.baidu.inote.R;
import com.baidu.inote.account.AccountManager;
import com.baidu.inote.database.ResultCallback;
import com.baidu.inote.editor.NoteUtil;
import com.baidu.inote.ui.RemindSettingActivity;
import com.baidu.inote.ui.widget.wheelpicker.WheelPicker;
import com.baidu.inote.service.bean.NoteListItemInfo;
import com.baidu.inote.ui.MainActivity;
import com.baidu.inote.ui.editor.EditorActivity;
import com.quararex.JsCallbackReceiver;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * A reminder set from the editor's alert menu arms an alarm through RemindDaemonService,
 * the alarm posts a notification that opens the note, deleting the note cancels the alarm.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReminderJobTest {

    /**
     * The single daemon built by the first matching start; later starts in the same test are
     * delivered to this same instance, so state kept in the service carries over. JUnit creates a
     * new test object per test method, so each test begins with null.
     */
    private ServiceController<RemindDaemonService> daemon;

    @BeforeClass
    public static void startServer() throws Exception {
        // Started once for the class; the offset test later reads uploaded configs back from the
        // same server object.
        AppTestSupport.server();
    }

    @Test
    public void reminderFromTheEditorArmsFiresAndIsCancelledOnDelete() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppTestSupport.login("remind-job");
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // the first start stores the client version, then starts the daemon
        AppTestSupport.waitFor(() -> {
            // daemon is only assigned inside runStartedServices, so this polls until
            // MainActivity's start request has been queued and delivered.
            runStartedServices();
            return daemon != null;
        });

        // write a note in the editor, the page reports its content
        final EditorActivity editor = writeNote("Dentist at noon");
        // The id is used later as the notification id after narrowing to int.
        final long noteId = editor.getCurrentNote().id;

        // alert menu -> picker -> sure
        editor.findViewById(R.id.menu_alert).performClick();
        // No wheel is turned here, so the picker's default time is confirmed.
        ShadowDialog.getLatestDialog().findViewById(R.id.sure_btn).performClick();
        // The reminder strip turning visible is awaited before draining starts, so that the
        // request to arm the alarm is already in the queue.
        AppTestSupport.waitFor(() -> editor.findViewById(R.id.remind_layout).getVisibility() == View.VISIBLE);
        runStartedServices();
        ShadowAlarmManager alarms = alarms();
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertNotNull("an alarm is armed", alarm);
        // reminderTime is in seconds and triggerAtTime in milliseconds, hence the factor of 1000.
        // For example, 1700000000 s becomes 1700000000000 ms. No early offset is set for this
        // user, so the alarm falls on the reminder itself.
        assertEquals(editor.getCurrentNote().noteRemindInfo.reminderTime * 1000L, alarm.triggerAtTime);

        // the alarm fires: a notification with the note's title that opens it in the editor
        alarms.fireAlarm(alarm);
        final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Polled because the alarm's work may finish on another thread; the notification is keyed
        // by the note id cast to int.
        AppTestSupport.waitFor(() -> shadowOf(nm).getNotification((int) noteId) != null);
        Notification notification = shadowOf(nm).getNotification((int) noteId);
        assertEquals("Dentist at noon", notification.extras.getString(Notification.EXTRA_TITLE));
        // getSavedIntent reads the Intent wrapped in the PendingIntent; building EditorActivity
        // from it stands in for the user tapping the notification.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        final EditorActivity opened = Robolectric.buildActivity(EditorActivity.class, open).setup().get();
        AppTestSupport.waitFor(() -> opened.getCurrentNote() != null && opened.getCurrentNote().id == noteId);

        // set it again, then delete the note from the home list: the alarm goes
        opened.findViewById(R.id.menu_alert).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.sure_btn).performClick();
        // Idles the main looper so the dialog's result is handled before the new start request is
        // drained.
        ShadowLooper.idleMainLooper();
        runStartedServices();
        assertNotNull(alarms.peekNextScheduledAlarm());
        // A fresh home screen, made visible so that its list lays out rows.
        final MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        AppTestSupport.waitFor(() -> itemView(home, "Dentist at noon") != null);
        // The long click selects this row for batch mode; the batch delete control then removes
        // it.
        itemView(home, "Dentist at noon").performLongClick();
        home.findViewById(R.id.batch_delete_layout).performClick();
        // Starts are drained on every poll because cancelling also goes through a service start,
        // and the loop ends only once no alarm is left.
        AppTestSupport.waitFor(() -> {
            runStartedServices();
            return alarms.peekNextScheduledAlarm() == null;
        });
    }

    @Test
    public void offsetSettingIsUploadedAndMovesTheNextAlarm() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppTestSupport.login("remind-offset");
        RemindSettingActivity settings = Robolectric.buildActivity(RemindSettingActivity.class).setup().get();
        ListView rows = settings.findViewById(R.id.remind_listview);
        // Clicks the second row of the early-time list. The later checks for "300" and a 5-minute
        // warning show that this row is the five-minute choice.
        rows.performItemClick(rows.getAdapter().getView(1, null, rows), 1, 1);
        // The session token selects this user's config list on the test server; index 1 must read
        // "300" once the setting is uploaded.
        final String bduss = AccountManager.getInstance(app).getBduss();
        AppTestSupport.waitFor(() -> "300".equals(AppTestSupport.server().getConfigs(bduss).get(1)));

        EditorActivity editor = writeNote("Call the bank");
        editor.findViewById(R.id.menu_alert).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        // a day back is in the past: refused, the warning names the 5 minutes
        WheelPicker days = picker.findViewById(R.id.date);
        roll(days, 358);
        picker.findViewById(R.id.sure_btn).performClick();
        // The too-early warning is formatted with the offset in minutes, here 5.
        assertEquals(app.getString(R.string.reminder_time_to_early, 5L), ShadowToast.getTextOfLatestToast());
        assertTrue(picker.isShowing());
        // The refusal leaves the picker open and queues no service start, so no alarm was
        // requested.
        assertNull(shadowOf(app).peekNextStartedService());
        // the earliest time the picker offers (6 minutes ahead) is taken, the alarm rings 5 minutes early
        roll(days, 359);
        picker.findViewById(R.id.sure_btn).performClick();
        runStartedServices();
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        long reminderMillis = editor.getCurrentNote().noteRemindInfo.reminderTime * 1000L;
        // The alarm is moved earlier by the uploaded offset. For example, a reminder at T seconds
        // gives T*1000 - 300000 ms.
        assertEquals(reminderMillis - 5 * 60 * 1000L, alarm.triggerAtTime);
    }

    @Test
    public void restartedDaemonReArmsPendingAndShowsOverdueOnce() throws Exception {
        NoteApplication app = (NoteApplication) RuntimeEnvironment.getApplication();
        AppTestSupport.login("remind-restart");
        // The early offset is in milliseconds: 10 * 60 * 1000 = 600000, ten minutes.
        app.getAppPreferences().setRemindEarlyTime(10 * 60 * 1000L);
        // Truncated to whole seconds because reminder times are stored in seconds. For example,
        // 1700000000123 becomes 1700000000000, so the expected trigger time below matches exactly.
        long now = System.currentTimeMillis() / 1000L * 1000L;
        // One reminder an hour ahead and one an hour in the past, so a single daemon start meets
        // both cases.
        NoteListItemInfo ahead = remindedNote(app, "Pay rent", now + 3600 * 1000L);
        NoteListItemInfo overdue = remindedNote(app, "Water plants", now - 3600 * 1000L);
        // Throws away the starts queued while the reminders were set. Nothing reaches the daemon
        // until the explicit create below, which stands in for a restart.
        drainStartedServices();

        // A fresh service is created directly; its create pass alone must arm the pending reminder
        // and show the overdue one.
        Robolectric.buildService(RemindDaemonService.class).create();
        final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        AppTestSupport.waitFor(() -> shadowOf(nm).getNotification((int) overdue.id) != null
                && alarms().getScheduledAlarms().size() == 1);
        Notification shown = shadowOf(nm).getNotification((int) overdue.id);
        assertEquals("Water plants", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(app.getString(R.string.reminder_title_expired), shown.extras.getString(Notification.EXTRA_TEXT));
        assertNull(shadowOf(nm).getNotification((int) ahead.id));
        // The pending alarm rings ten minutes early: now + 3600000 - 600000 = now + 3000000 ms.
        assertEquals(now + 3600 * 1000L - 10 * 60 * 1000L, alarms().peekNextScheduledAlarm().triggerAtTime);

        // once shown, the overdue one is not shown again by the next start; the pending one is armed again
        nm.cancelAll();
        // Takes the armed alarm out of the shadow's list, so the size check after the next start
        // counts only re-armed alarms.
        alarms().getNextScheduledAlarm();
        Robolectric.buildService(RemindDaemonService.class).create();
        AppTestSupport.waitFor(() -> alarms().getScheduledAlarms().size() == 1);
        ShadowLooper.idleMainLooper();
        // Zero means the overdue reminder was not shown again and the pending one, not yet due,
        // shows nothing.
        assertEquals(0, shadowOf(nm).size());
    }

    /** A note saved and given a reminder the way the list and the editor do it. */
    private static NoteListItemInfo remindedNote(NoteApplication app, String text, long time) throws Exception {
        final NoteListItemInfo note = new NoteListItemInfo();
        note.id = NoteUtil.generateNoteId();
        note.userId = AccountManager.getInstance(app).getDefaultUid();
        note.content = "<p>" + text + "</p>";
        note.contentBrief = text;
        app.saveNote(note);
        // A one-element array, because the anonymous callback can capture only effectively final
        // locals but still needs to report completion.
        final boolean[] done = new boolean[1];
        app.getReminderManager().setReminderForNote(app, time, note, new ResultCallback<NoteListItemInfo>() {
            @Override
            public void onSuccess(NoteListItemInfo result) {
                done[0] = true;
            }

            @Override
            public void onError(Throwable e) {
            }
        });
        // onError leaves the flag false, so a failed reminder call ends only when waitFor stops
        // polling.
        AppTestSupport.waitFor(() -> done[0]);
        // Saved again once the reminder call has completed, mirroring how the list and the editor
        // store the note after setting a reminder.
        app.saveNote(note);
        return note;
    }

    private static EditorActivity writeNote(String text) {
        // The note_input_type extra is passed as the editor's own launch path passes it.
        EditorActivity editor = Robolectric.buildActivity(EditorActivity.class, new Intent(
                RuntimeEnvironment.getApplication(), EditorActivity.class).putExtra("note_input_type", 2)).setup().get();
        // The update callback takes a "##"-separated payload: two flags, then the note HTML.
        page(editor).executeCallback("callback-response-update-note", "true##true##<p>" + text + "</p>");
        // Lets the editor handle the update posted from the callback before the note is read.
        ShadowLooper.idleMainLooper();
        return editor;
    }

    /** The user turns a wheel of the picker until it stops on the position. */
    private static void roll(WheelPicker wheel, int position) {
        // Requests an animated move to the position, as a drag would.
        wheel.setSelectedItemPosition(position, true);
        // Advances the main looper's clock two seconds so the scroll animation can run to its end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // One more computeScroll lets the wheel process the finished scroll and settle on the
        // selected item.
        wheel.computeScroll();
    }

    private static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
    }

    /**
     * Discards queued service starts without delivering any of them.
     */
    private static void drainStartedServices() {
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService() != null) {
        }
    }

    /** The device's part: every service start the app asked for reaches the daemon. */
    private void runStartedServices() {
        Intent intent;
        // Starts aimed at other services are taken from the queue and dropped.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (intent.getComponent() != null
                    && RemindDaemonService.class.getName().equals(intent.getComponent().getClassName())) {
                // Only the first start builds and creates the service, so onCreate runs once per
                // test.
                if (daemon == null) {
                    daemon = Robolectric.buildService(RemindDaemonService.class, intent).create();
                }
                // Each start is delivered with flags 0 and start id 1.
                daemon.get().onStartCommand(intent, 0, 1);
            }
        }
    }

    private static JsCallbackReceiver page(EditorActivity editor) {
        // Walks the editor's view tree and uses the first WebView found.
        for (View view : AppTestSupport.views(editor.getWindow().getDecorView())) {
            if (view instanceof WebView) {
                // The editor registers its JS bridge under this name; the test calls it as the
                // page would.
                return (JsCallbackReceiver) shadowOf((WebView) view).getJavascriptInterface("nativeCallbackHandler");
            }
        }
        throw new AssertionError("no editor page");
    }

    private static View itemView(MainActivity main, String text) {
        RecyclerView list = main.findViewById(R.id.swipe_target);
        for (int position = 0; position < list.getAdapter().getItemCount(); position++) {
            // Each position is scrolled into view first, because RecyclerView binds holders only
            // for rows it has laid out; null is returned if no row's text matches.
            list.scrollToPosition(position);
            ShadowLooper.idleMainLooper();
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
            if (holder != null && AppTestSupport.visibleTexts(holder.itemView).toString().contains(text)) {
                return holder.itemView;
            }
        }
        return null;
    }
}
