/*
 * Drives the settings screens under Robolectric and checks each choice in two places: in
 * AppPreferences, and in the config map that the local server keeps for the logged-in account's
 * bduss, where key 1 holds the reminder offset and key 2 the language. Uploads and downloads
 * finish on other threads. Every server or preference check therefore polls with
 * AppTestSupport.waitFor instead of asserting at once. follow and clickRow stand in for a user's
 * taps between screens.
 */
package com.baidu.inote.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.inote.AppTestSupport;
import com.baidu.inote.NoteApplication;
import com.baidu.inote.R;
import com.baidu.inote.account.AccountManager;
import com.baidu.inote.database.AppPreferences;
import com.baidu.inote.event.SettingSyncManager;
import com.baidu.inote.mob.bean.HttpResult;
import com.baidu.inote.mob.request.HttpCallback;
import com.baidu.inote.remind.ReminderManager.ReminderOffset;

import localserver.LocalServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The reminder offset and the voice language chosen in the settings are stored and sent with
 * configAdd; the settings on the server come back through configList on login.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Started once for the class and shared by all three tests, each of which logs in under its
     * own name.
     */
    private static LocalServer server;

    private NoteApplication app;

    /**
     * Discards the reply; the test that uses it watches the server's config map instead.
     */
    private final HttpCallback<HttpResult<Object>> ignored = new HttpCallback<HttpResult<Object>>() {
        @Override
        public void onSuccess(HttpResult<Object> result) {
        }

        @Override
        public void onFinish() {
        }

        @Override
        public void onError(int code, HttpResult<Object> result, Throwable e) {
        }
    };

    @BeforeClass
    public static void startServer() throws Exception {
        server = AppTestSupport.server();
    }

    @Before
    public void freshSingletons() throws Exception {
        app = (NoteApplication) RuntimeEnvironment.getApplication();
    }

    /**
     * Takes the intent the activity last started, asserts that it targets type, and builds that
     * activity with the same intent so its extras arrive; if nothing was started, the null intent
     * throws.
     */
    static <T> T follow(android.app.Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return type.cast(Robolectric.buildActivity(type.asSubclass(android.app.Activity.class), intent).setup().get());
    }

    /**
     * Builds the row view from the adapter and passes the position as the id too, which fires the
     * list's item click listener as a tap on that row would.
     */
    static void clickRow(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    @Test
    public void reminderOffsetAndLanguageAreStoredAndSent() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppTestSupport.login("j-settings-change");
        final String bduss = AccountManager.getInstance(app).getBduss();

        main.findViewById(R.id.setting_layout).performClick();
        SettingActivity settings = follow(main, SettingActivity.class);

        settings.findViewById(R.id.reminder_layout).performClick();
        RemindSettingActivity remind = follow(settings, RemindSettingActivity.class);
        // The third row; the assertion below pins it to EARLY_10_VALUE, which reaches the server
        // as 600 whole seconds.
        clickRow((ListView) remind.findViewById(R.id.remind_listview), 2);
        assertEquals(ReminderOffset.EARLY_10_VALUE, app.getAppPreferences().getRemindEarlyTime());
        AppTestSupport.waitFor(() -> "600".equals(server.getConfigs(bduss).get(1)));

        settings.findViewById(R.id.language_layout).performClick();
        VoiceLanguageSettingActivity language = follow(settings, VoiceLanguageSettingActivity.class);
        // Third row of the language list; on the server it shows up as "3", its 1-based position
        // in lanuage_value.
        clickRow((ListView) language.findViewById(R.id.language_list), 2);
        assertEquals("英语", app.getAppPreferences().getVoiceLanguageKey());
        assertEquals("en-GB", app.getAppPreferences().getVoiceLanguageValue());
        AppTestSupport.waitFor(() -> "3".equals(server.getConfigs(bduss).get(2)));

        // back on the settings screen the subtitles show the new choices
        SettingActivity shown = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // A new instance fills its subtitles from the stored preferences during setup, so this
        // checks the saved values rather than the views changed by the clicks.
        assertEquals(app.getString(R.string.setting_reminder_early_10),
                ((TextView) shown.findViewById(R.id.setting_remind_sub)).getText().toString());
        assertEquals("英语", ((TextView) shown.findViewById(R.id.setting_language_sub)).getText().toString());
    }

    @Test
    public void settingsOnTheServerApplyOnLogin() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppTestSupport.login("j-settings-login");
        final String bduss = AccountManager.getInstance(app).getBduss();
        // another device stored these settings
        SettingSyncManager.getInstance().setTimeoutSetting(ReminderOffset.EARLY_5_VALUE.offsetMillis);
        SettingSyncManager.getInstance().setLanguageSetting("yue-Hans-CN");
        // Config type 3, the attachment path prefix; waiting for all three entries makes sure
        // every upload landed before logout.
        app.getNoteRequester().updateNoteStatus(ignored, 3, "/apps/other/attachment/");
        AppTestSupport.waitFor(() -> server.getConfigs(bduss).size() == 3);
        AccountManager.getInstance(app).logout();
        AppPreferences prefs = app.getAppPreferences();
        // Local values are wiped after logout so that, after the next login, matching values can
        // only come from configList.
        prefs.setRemindEarlyTime(0);
        prefs.setVoiceLanguage("", "cmn-Hans-CN");

        AppTestSupport.login("j-settings-login");
        // The server holds only a position, so seeing the key proves it was mapped back to its key
        // and value pair.
        AppTestSupport.waitFor(() -> "粤语".equals(prefs.getVoiceLanguageKey()));
        assertEquals("yue-Hans-CN", prefs.getVoiceLanguageValue());
        assertEquals(ReminderOffset.EARLY_5_VALUE, prefs.getRemindEarlyTime());
        assertEquals("/apps/other/attachment/", prefs.getNoteAbsPathPrefix());
        assertFalse(main.isFinishing());
    }

    @Test
    public void configTypesMapBothWays() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        AppTestSupport.login("j-settings-types");
        final String bduss = AccountManager.getInstance(app).getBduss();
        SettingSyncManager sync = SettingSyncManager.getInstance();
        AppPreferences prefs = app.getAppPreferences();
        String[] keys = app.getResources().getStringArray(R.array.lanuage_key);
        String[] values = app.getResources().getStringArray(R.array.lanuage_value);

        // type 1 carries whole seconds, type 2 the 1-based position in lanuage_value
        sync.setTimeoutSetting(90500);
        AppTestSupport.waitFor(() -> "90".equals(server.getConfigs(bduss).get(1)));
        for (int i = 0; i < values.length; i++) {
            final String position = String.valueOf(i + 1);
            sync.setLanguageSetting(values[i]);
            AppTestSupport.waitFor(() -> position.equals(server.getConfigs(bduss).get(2)));
        }
        // An unknown value is sent as the last position, values.length; the reminder upload after
        // it is awaited first, which relies on the two reaching the server in call order.
        sync.setLanguageSetting("xx-unknown");
        sync.setTimeoutSetting(ReminderOffset.EARLY_10_VALUE.offsetMillis);
        AppTestSupport.waitFor(() -> "600".equals(server.getConfigs(bduss).get(1)));
        assertEquals(String.valueOf(values.length), server.getConfigs(bduss).get(2));

        // back from configList: seconds to milliseconds, the position to its key and value
        for (int i = 0; i < values.length; i++) {
            final String position = String.valueOf(i + 1);
            sync.setLanguageSetting(values[i]);
            AppTestSupport.waitFor(() -> position.equals(server.getConfigs(bduss).get(2)));
            // Cleared so that the key and value can only be refilled by the configList read that
            // release(true) leads to, as the wait below shows.
            prefs.setVoiceLanguage("", "");
            sync.release(true);
            final int index = i;
            AppTestSupport.waitFor(() -> keys[index].equals(prefs.getVoiceLanguageKey()));
            assertEquals(values[i], prefs.getVoiceLanguageValue());
        }
        // The 600 seconds left on the server come back as milliseconds equal to EARLY_10_VALUE.
        assertEquals(ReminderOffset.EARLY_10_VALUE, prefs.getRemindEarlyTime());
    }
}
