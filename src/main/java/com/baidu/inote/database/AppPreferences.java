/*
 * Stores app settings in four private SharedPreferences files, all opened once in the constructor:
 * search history, upload files, a common file for flags and user choices, and per-account sync
 * times. Most setters use apply(), which writes in the background, while clearUploadFiles and
 * setLastCollectUrl use commit(), which blocks until the write finishes. Sync-time entries are
 * keyed by the default account uid from AccountManager, so each account keeps its own values, and
 * the tag sync time adds a "_tag" suffix to that uid. Getters return a fixed default when a key is
 * absent.
 */
package com.baidu.inote.database;

import android.content.Context;
import android.content.SharedPreferences;

import com.baidu.inote.NoteApplication;
import com.baidu.inote.account.AccountManager;
import com.baidu.inote.mob.prefs.MobPreferences;
import com.baidu.inote.remind.ReminderManager.ReminderOffset;

import java.util.Map;

/**
 * description: self config preference
 */

public class AppPreferences extends MobPreferences {

    /**
     * Kept so the sync-time methods can look up the current default uid through AccountManager on
     * every call.
     */
    private NoteApplication app;

    private SharedPreferences searchHistoryPrefs;
    private SharedPreferences uploadFilePrefs;
    private SharedPreferences commonPrefs;
    /**
     * Keys are account uids, with or without the "_tag" suffix, and values are long times; no
     * fixed key names are used in this file.
     */
    private SharedPreferences asyncTimePrefs;

    public AppPreferences(NoteApplication app) {
        super(app);
        this.app = app;
        searchHistoryPrefs = app.getSharedPreferences("search_history_pref", Context.MODE_PRIVATE);
        uploadFilePrefs = app.getSharedPreferences("upload_file_pref", Context.MODE_PRIVATE);
        commonPrefs = app.getSharedPreferences("common_pref", Context.MODE_PRIVATE);
        asyncTimePrefs = app.getSharedPreferences("async_time_pref", Context.MODE_PRIVATE);
    }

    /**
     * The whole history is stored as one string whose format the caller owns; getSearchHistory
     * returns null until this has been called once.
     */
    public void setSearchHistory(String historyJson) {
        searchHistoryPrefs.edit().putString("search_history", historyJson).apply();
    }

    public void markFirstDeleteHintShown() {
        commonPrefs.edit().putBoolean("show_first_delete_move_to_recycle", true).apply();
    }

    /**
     * Key and value go through one editor, so they are stored together and a reader never sees one
     * updated without the other.
     */
    public void setVoiceLanguage(final String key, final String value) {
        commonPrefs.edit().putString("voice_language_key", key).
                putString("voice_language_value", value).apply();
    }

    public String getVoiceLanguageKey() {
        return commonPrefs.getString("voice_language_key", "");
    }

    public String getVoiceLanguageValue() {
        return commonPrefs.getString("voice_language_value", "cmn-Hans-CN");
    }

    public void setNoteAbsPathPrefix(String path) {
        commonPrefs.edit().putString("note_abs_path_prefix", path).apply();
    }

    public String getNoteAbsPathPrefix() {
        return commonPrefs.getString("note_abs_path_prefix", "/apps/BaiJi/attachment/");
    }

    public boolean isFirstDeleteHintShown() {
        return commonPrefs.getBoolean("show_first_delete_move_to_recycle", false);
    }

    public String getSearchHistory() {
        return searchHistoryPrefs.getString("search_history", null);
    }

    /**
     * The uid is looked up at each call, so a time written while one account is the default is not
     * seen after the default account changes.
     */
    public void setLastAsyncTime(long asyncTime) {
        String uid = AccountManager.getInstance(app).getDefaultUid();
        asyncTimePrefs.edit().putLong(uid, asyncTime).apply();
    }

    public long getLastAsyncTime() {
        String uid = AccountManager.getInstance(app).getDefaultUid();
        // 0 means no time has been stored for this account.
        return asyncTimePrefs.getLong(uid, 0L);
    }

    public void setNoteCompatClientVersion(int version) {
        commonPrefs.edit().putInt("note_compat_client_version", version).apply();
    }

    public int getNoteCompatClientVersion() {
        return commonPrefs.getInt("note_compat_client_version", 0);
    }

    /**
     * Returns every entry of the upload file store as is, typed as a map of strings.
     */
    public Map<String, String> getUploadFileMap() {
        return (Map<String, String>) uploadFilePrefs.getAll();
    }

    public void clearUploadFiles(){
        // commit() writes synchronously on the calling thread, and its success result is dropped.
        uploadFilePrefs.edit().clear().commit();
    }

    // 闹钟提示早于时间
    public void setRemindEarlyTime(long millis) {
        commonPrefs.edit().putLong("remind_early_time", millis).apply();
    }

    /**
     * Maps the stored millis back to an enum constant by matching offsetMillis. ON_TIME_VALUE is
     * returned both when nothing is stored and when the stored value matches no constant, for
     * example a value such as 12345 that no offset carries.
     */
    public ReminderOffset getRemindEarlyTime() {
        long offsetMillis = commonPrefs.getLong("remind_early_time", ReminderOffset.ON_TIME_VALUE.offsetMillis);
        ReminderOffset retOffset = ReminderOffset.ON_TIME_VALUE;
        for (ReminderOffset offset : ReminderOffset.values()) {
            if (offsetMillis == offset.offsetMillis) {
                retOffset = offset;
                break;
            }
        }
        return retOffset;
    }

    //用户选择相机模式的存储
    public void setCameraGridView(final boolean isGrideMode) {
        commonPrefs.edit().putBoolean("camera_grid_view", isGrideMode).apply();
    }

    public boolean isCameraGridView() {
        // Defaults to grid mode until the user makes a choice.
        return commonPrefs.getBoolean("camera_grid_view", true);
    }

    //保存最后同步标签的时间
    public void setLastTagSyncTime(long asyncTime) {
        String uid = AccountManager.getInstance(app).getDefaultUid();
        // The "_tag" suffix keeps the tag sync time apart from the note sync time for the same uid
        // within the same file.
        asyncTimePrefs.edit().putLong(uid + "_tag", asyncTime).apply();
    }

    public long getLastTagSyncTime() {
        String uid = AccountManager.getInstance(app).getDefaultUid();
        return asyncTimePrefs.getLong(uid + "_tag", 0L);
    }

    public void setTagAddThreeTags(boolean tagAddThreeTags) {
        commonPrefs.edit().putBoolean("tag_add_three_tags", tagAddThreeTags).apply();
    }

    public boolean isTagAddThreeTags() {
        return commonPrefs.getBoolean("tag_add_three_tags", false);
    }

    public String getLastCollectUrl() {
        return commonPrefs.getString("last_collect_url", null);
    }

    public void setLastCollectUrl(String url) {
        // Unlike most setters this uses commit(), so the URL is on disk before the method returns.
        commonPrefs.edit().putString("last_collect_url", url).commit();
    }

    public void setNeedAfterSyncUpdate(boolean needAfterSyncUpdate) {
        commonPrefs.edit().putBoolean("need_after_sync_update", needAfterSyncUpdate).apply();
    }

    public boolean isNeedAfterSyncUpdate() {
        return commonPrefs.getBoolean("need_after_sync_update", false);
    }
}
