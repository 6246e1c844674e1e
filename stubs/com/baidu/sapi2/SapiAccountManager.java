// Stand-in for the Baidu account (SAPI) sign-in SDK com.baidu.sapi2 (not served by any registry):
// holds the session. A session exists only after a user name was submitted through the
// stand-in's SapiWebView login form; it is kept in the app's private preferences until logout.
// No other app shares a login here, so the share listeners are kept but never called.
package com.baidu.sapi2;

import android.content.Context;
import android.content.SharedPreferences;

import java.nio.charset.Charset;
import java.security.MessageDigest;

public class SapiAccountManager {

    private static final String PREFS_NAME = "sapi_stand_in_session";
    private static final String KEY_UID = "uid";
    private static final String KEY_USERNAME = "username";
    private static final String KEY_DISPLAYNAME = "displayname";
    private static final String KEY_BDUSS = "bduss";

    private static SapiAccountManager instance;
    private static SilentShareListener silentShareListener;
    private static ReceiveShareListener receiveShareListener;

    private Context context;
    private SapiAccount session;
    private final SapiAccountService accountService = new SapiAccountService(this);

    private SapiAccountManager() {
    }

    public static synchronized SapiAccountManager getInstance() {
        if (instance == null) {
            instance = new SapiAccountManager();
        }
        return instance;
    }

    /**
     * Reads back the session of an earlier login, if any.
     */
    public synchronized void init(SapiConfiguration configuration) {
        context = configuration.context;
        session = readSession(context);
    }

    public synchronized boolean isLogin() {
        return session != null;
    }

    public synchronized SapiAccount getSession() {
        return session;
    }

    /**
     * One field of the session by name (uid, username, displayname, bduss); defaultValue when
     * there is no session or the field is empty.
     */
    public synchronized String getSession(String key, String defaultValue) {
        if (session == null) {
            return defaultValue;
        }
        String value = null;
        if (KEY_UID.equals(key)) {
            value = session.uid;
        } else if (KEY_USERNAME.equals(key)) {
            value = session.username;
        } else if (KEY_DISPLAYNAME.equals(key)) {
            value = session.displayname;
        } else if (KEY_BDUSS.equals(key)) {
            value = session.bduss;
        }
        return value == null || value.length() == 0 ? defaultValue : value;
    }

    public synchronized void logout() {
        session = null;
        if (context != null) {
            context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().clear().commit();
        }
    }

    public SapiAccountService getAccountService() {
        return accountService;
    }

    public static synchronized void registerSilentShareListener(SilentShareListener listener) {
        silentShareListener = listener;
    }

    public static synchronized void unregisterSilentShareListener() {
        silentShareListener = null;
    }

    public static synchronized void registerReceiveShareListener(ReceiveShareListener listener) {
        receiveShareListener = listener;
    }

    /**
     * Called by SapiWebView when its form is submitted: the account's bduss is derived from the
     * user name, its uid from the bduss, and the session is stored.
     */
    synchronized SapiAccount loginWithName(Context context, String name) {
        if (this.context == null) {
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
        String bduss = sha256Hex("bduss:" + name).toUpperCase();
        // The local server applies the same rule (LocalServer.uidOf), as a note service knows
        // its user from the session.
        String uid = String.valueOf(Long.parseLong(bduss.substring(0, 15), 16));
        session = new SapiAccount(uid, name, name, bduss);
        this.context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putString(KEY_UID, session.uid)
                .putString(KEY_USERNAME, session.username)
                .putString(KEY_DISPLAYNAME, session.displayname)
                .putString(KEY_BDUSS, session.bduss)
                .commit();
        return session;
    }

    private static SapiAccount readSession(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String username = prefs.getString(KEY_USERNAME, null);
        String bduss = prefs.getString(KEY_BDUSS, null);
        if (username == null || bduss == null) {
            return null;
        }
        return new SapiAccount(prefs.getString(KEY_UID, ""), username, prefs.getString(KEY_DISPLAYNAME, username), bduss);
    }

    private static String sha256Hex(String text) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(text.getBytes(Charset.forName("UTF-8")));
            StringBuilder builder = new StringBuilder(hash.length * 2);
            for (byte b : hash) {
                builder.append(Character.forDigit((b >> 4) & 0xf, 16));
                builder.append(Character.forDigit(b & 0xf, 16));
            }
            return builder.toString();
        } catch (Exception e) {
            throw new IllegalStateException("SHA-256 unavailable", e);
        }
    }

    /**
     * Told when another app shares its login silently.
     */
    public interface SilentShareListener {
        void onSilentShare();
    }

    /**
     * Told when another app's login share is received.
     */
    public interface ReceiveShareListener {
        void onReceiveShare();
    }
}
