/*
 * Keeps the last-active time and the device cuid in the private SharedPreferences file stat_conf.
 * StatManager writes the time on pause and reads it on resume to decide whether a session has
 * timed out.
 */
package com.dorvevo.statistics.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

public class PreferenceStore {
    private SharedPreferences prefs;
    public PreferenceStore(Context context){
        prefs = context.getSharedPreferences("stat_conf", 0);
    }
    /**
     * apply writes in the background and exists from Gingerbread on; older releases fall back to
     * the blocking commit.
     */
    private void commitEditor(SharedPreferences.Editor editor){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD){
            editor.apply();
        }else{
            editor.commit();
        }
    }
    public long getLastActiveTime() {
        return prefs.getLong("lp", 0);
    }
    public void setLastActiveTime(long lastPause) {
        commitEditor(prefs.edit().putLong("lp" , lastPause));
    }

    public void setCuid(String cuid) {
        commitEditor(prefs.edit().putString("cid" , cuid));
    }

    public String getCuid() {
        return prefs.getString("cid", null);
    }
}
