/*
 * Keeps two user settings in step with the server. The setters encode a local value as a numbered
 * setting type with a string payload and send it through updateNoteStatus without acting on the
 * reply. release, when active, fetches the server's list, and syncCallback writes each known type
 * back into app preferences. Types 1 and 2 round-trip: reminder time travels as whole seconds and
 * language as a 1-based position in the lanuage_value array. A single lazily created instance
 * holds the application taken from NoteApplication.getInstance().
 */
package com.baidu.inote.event;

import com.baidu.inote.NoteApplication;
import com.baidu.inote.R;
import com.baidu.inote.mob.bean.HttpResult;
import com.baidu.inote.mob.request.HttpCallback;
import com.baidu.inote.service.bean.SettingConfig;

import java.util.List;

public final class SettingSyncManager {
    public static SettingSyncManager instance;
    private NoteApplication application;

    public static SettingSyncManager getInstance() {
        if (instance == null){
            instance = new SettingSyncManager();
        }
        return instance;
    }

    private SettingSyncManager(){
        application = (NoteApplication) NoteApplication.getInstance();
    }

    /**
     * Milliseconds are cut to whole seconds by integer division, so 90500 becomes "90", sent as
     * type 1.
     */
    public void setTimeoutSetting(long displayTime){
        uploadSetting(1, String.valueOf(displayTime/1000));
    }

    public void setLanguageSetting(String language){
        String[] values = application.getResources().getStringArray(R.array.lanuage_value);
        int position = -1;
        // The loop does not stop at a match, so a value listed twice yields its last position; a
        // language at index 0 gives the payload "1", and an unknown language sends nothing.
        for (int i =0 ; i < values.length; i++) {
            if (language.equals(values[i])){
                position = i + 1;
            }
        }

        if (position != -1) {
            uploadSetting(2, String.valueOf(position));
        }

    }

    private void uploadSetting(int type, String setting){
        // All three callbacks are empty, so a failed upload is neither retried nor reported.
        application.getNoteRequester().updateNoteStatus(new HttpCallback<HttpResult<Object>>() {
            @Override
            public void onSuccess(HttpResult<Object> resultObject) {}
            @Override
            public void onFinish() {}
            @Override
            public void onError(int statusCode, HttpResult<Object> errorResponse, Throwable throwable) {}
        }, type, setting);
    }

    public void release(boolean isActive){
        // Only an active call fetches; release(false) does nothing.
        if (isActive) {
            application.getNoteRequester().getSettings(syncCallback);
        }
    }

    private HttpCallback<HttpResult<List<SettingConfig>>> syncCallback = new HttpCallback<HttpResult<List<SettingConfig>>>() {
        @Override
        public void onSuccess(HttpResult<List<SettingConfig>> result) {
            List<SettingConfig> configs = result.getData();
            for (SettingConfig config : configs) {
                // Types other than 1, 2 and 3 are skipped.
                switch (config.type) {
                    case 1:
                        applyRemindEarlyTime(config.content);
                        break;
                    case 2:
                        applyLanguage(config.content);
                        break;
                    case 3:
                        applyUploadSetting(config.content);
                        break;
                }
            }
        }

        @Override
        public void onFinish() {}

        @Override
        public void onError(int statusCode, HttpResult<List<SettingConfig>> errorResponse, Throwable throwable) {
            throwable.printStackTrace();
        }

        private void applyRemindEarlyTime(String earlyTime) {
            try {
                int seconds = Integer.valueOf(earlyTime);
                // The server's seconds are scaled back to milliseconds, so "300" becomes 300000;
                // text that is not a number is caught and the stored time is left unchanged.
                long displayTime = seconds * 1000;
                application.getAppPreferences().setRemindEarlyTime(displayTime);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        private void applyLanguage(String language) {
            if (language != null) {
                String[] keys = application.getResources().getStringArray(R.array.lanuage_value);
                String[] values = application.getResources().getStringArray(R.array.lanuage_key);
                try {
                    // Undoes the 1-based encoding of setLanguageSetting: "3" selects index 2,
                    // while 0, negatives or numbers past the end change nothing. The lanuage_key
                    // entry is passed first and the lanuage_value entry second.
                    int position = Integer.valueOf(language) - 1;
                    if (position >= 0 && position < keys.length) {
                        application.getAppPreferences().setVoiceLanguage(values[position], keys[position]);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        private void applyUploadSetting(String uploadSetting) {
            // Stored as received, with no parsing.
            application.getAppPreferences().setNoteAbsPathPrefix(uploadSetting);
        }
    };
}
