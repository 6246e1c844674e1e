package com.baidu.inote.mob.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.baidu.inote.mob.util.DateUtils2;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Mob Preferences
 * 
 */

public class MobPreferences {

    protected SharedPreferences prefs;

    public MobPreferences(Context context) {
        // All flags share one private preferences file. The key strings below are the stored
        // format, so renaming a key loses values already saved under it.
        prefs = context.getSharedPreferences("mob_config_pref", Context.MODE_PRIVATE);
    }

    /**
     * Store uuid
     * 
     * @param uuid
     */
    public void setUserUuid(String uuid) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("user_uuid", uuid);
        // commit writes synchronously and blocks the caller, so the uuid is on disk when this
        // returns. The methods below use apply, which writes in the background.
        editor.commit();
    }

    /**
     * Get uuid
     * 
     * @return
     */
    public String getUserUuid() {
        // Returns null until setUserUuid has been called.
        return prefs.getString("user_uuid", null);
    }

    /**
     * Whether the login guide should be shown today
     * 
     * @return
     */
    public boolean shouldShowLoginGuide() {
        // Once-per-day check. The stored value is the last day shown, formatted yyyy-MM-dd in the
        // default time zone. The empty default never matches a date, so the first call returns
        // true.
        String date = DateUtils2.formatDate(System.currentTimeMillis());
        return !date.equals(prefs.getString("show_login_guide_date", ""));
    }

    /**
     * Mark the login guide as shown today
     */
    public void markLoginGuideShown() {
        String date = DateUtils2.formatDate(System.currentTimeMillis());
        // apply updates the in-memory value at once, so a check right after this already returns
        // false.
        prefs.edit().putString("show_login_guide_date", date).apply();
    }

    /**
     * Determine whether to display the first creation of a note to log in to guide pop-up
     * 
     * @return true When it is logged in to guide pop-up
     */
    public boolean shouldShowFirstNoteGuide() {
        // One-shot flag. It is true until markFirstNoteGuideShown runs and false from then on.
        return !prefs.getBoolean("show_first_note_created_login_guide_dialog", false);
    }

    /**
     * Marked as a first-time creation of notes to show the login has been guided to pop-up
     */
    public void markFirstNoteGuideShown() {
        prefs.edit().putBoolean("show_first_note_created_login_guide_dialog", true).apply();
    }

    /**
     *
     * Mark should show upgrade pop-up
     * 
     * @return
     */
    public boolean shouldShowClientUpdate() {
        String date = DateUtils2.formatDate(System.currentTimeMillis());
        return !prefs.getString("show_client_update_date", "").equals(date);
    }

    /**
     * Mark the upgrade pop-up as shown today
     */
    public void markClientUpdateShown() {
        String date = DateUtils2.formatDate(System.currentTimeMillis());
        prefs.edit().putString("show_client_update_date", date).apply();
    }

    /**
     * Whether the user center hint should be shown today
     * 
     * @return
     */
    public boolean shouldShowUserCenterHint() {
        String date = DateUtils2.formatDate(System.currentTimeMillis());
        return !prefs.getString("show_user_center_hint_date", "").equals(date);
    }

    /**
     * Mark the user center hint as shown today
     */
    public void markUserCenterHintShown() {
        String date = DateUtils2.formatDate(System.currentTimeMillis());
        prefs.edit().putString("show_user_center_hint_date", date).apply();
    }

    /**
     * Set asset information note id
     * 
     * @param ids
     */
    public void setAssetNoteIds(List<Long> ids) {
        // The set drops duplicate ids and does not keep the list order.
        Set<String> set = new HashSet<String>();

        // ids must not contain null; unboxing a null element throws.
        for (Long id : ids) {
            set.add(Long.toString(id));
        }

        prefs.edit().putStringSet("asset_note_id", set).apply();
    }

    /**
     * Returns an empty list when nothing is stored. Order follows set iteration, not the order
     * originally passed in.
     */
    public List<Long> getAssetNoteIds() {
        List<Long> ids = new ArrayList<>();
        Set<String> set = prefs.getStringSet("asset_note_id", null);
        if (set != null) {
            for (String element : set) {
                ids.add(Long.parseLong(element));
            }
        }
        return ids;
    }

}
