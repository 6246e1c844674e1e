/*
 * Drives sign-in, sign-out and forced logout through the UI against the local server. Each test
 * signs in with its own user name through AppTestSupport.login. Tests inspect activity starts
 * through loginScreenOpened, which drains Robolectric's started-activity queue, so each check sees
 * only the starts since the previous one. changedNote saves a modified note through the app's note
 * operator and waits for the save callback. One test first creates the note as a guest and expects
 * it on the server under the new session; another forces a code-40 answer by pointing the server
 * URL property at a temporary HTTP server.
 */
package com.baidu.inote.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.baidu.inote.AppTestSupport;
import com.baidu.inote.NoteApplication;
import com.baidu.inote.R;
import com.baidu.inote.database.ResultCallback;
import com.baidu.inote.editor.NoteUtil;
import com.baidu.inote.service.bean.NoteListItemInfo;
import com.baidu.inote.ui.MainActivity;
import com.baidu.inote.ui.SettingActivity;
import com.baidu.inote.ui.UserCenterActivity;
import com.baidu.inote.account.a.AccountInfo;
import com.baidu.sapi2.SapiAccount;
import com.baidu.sapi2.SapiAccountManager;

import com.sun.net.httpserver.HttpServer;

import localserver.LocalServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Signing in from the drawer's login button through LoginActivity's form, the drawer and the
 * user center with the account and its net disk quota, the sync that follows, signing out from
 * the settings; the stored account copy; the logout reasons.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * Set once per class and used to check what the app uploaded under the signed-in session.
     */
    private static LocalServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AppTestSupport.server();
    }

    @Test
    public void loginFromTheDrawerShowsTheAccountWithQuotaAndSyncs() throws Exception {
        NoteApplication app = (NoteApplication) RuntimeEnvironment.getApplication();
        // The home screen is built before login, so the drawer has to switch from its guest state
        // to the account state while it is live.
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        AppTestSupport.waitFor(() -> main.findViewById(R.id.main_btm_text) != null);
        // Created while still a guest, so its owner is the guest's default uid; the later server
        // check shows that sign-in uploads the guest's changes under the new session.
        final NoteListItemInfo note = changedNote(app);
        assertEquals(View.VISIBLE, main.findViewById(R.id.no_login_frame).getVisibility());
        main.findViewById(R.id.no_login_btn).performClick();
        // Clicking the drawer's login button must start LoginActivity; the actual sign-in below
        // builds its own LoginActivity.
        assertTrue(loginScreenOpened(app));

        AppTestSupport.login("j-account-login");
        final String bduss = SapiAccountManager.getInstance().getSession().bduss;
        final TextView quota = main.findViewById(R.id.cloud_text);
        // The quota is fetched in the background after sign-in, so its text is polled until it
        // ends with the server's total.
        AppTestSupport.waitFor(() -> quota.getText().toString().endsWith("/2GB"));
        assertEquals("j-account-login", ((TextView) main.findViewById(R.id.user_name)).getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.login_frame).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.no_login_frame).getVisibility());
        AppTestSupport.waitFor(() -> {
            // The extra idle advances the main looper's clock by 100 ms each round, which runs
            // tasks posted with a delay as well as ready ones.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            return server.getNote(bduss, note.id) != null;
        });

        UserCenterActivity center = Robolectric.buildActivity(UserCenterActivity.class).setup().visible().get();
        assertEquals("j-account-login", ((TextView) center.findViewById(R.id.user_label)).getText().toString());
        assertTrue(center.findViewById(R.id.scan_login).isShown());
        final TextView centerQuota = center.findViewById(R.id.cloud_text);
        AppTestSupport.waitFor(() -> centerQuota.getText().toString().endsWith("/2GB"));

        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // The assertions follow the click without idling, so the logout and the drawer's switch
        // back to the guest state must finish within the click itself.
        settings.findViewById(R.id.logout).performClick();
        assertFalse(AccountManager.getInstance(main).isLoggedIn());
        assertEquals(View.VISIBLE, main.findViewById(R.id.no_login_frame).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.login_frame).getVisibility());
    }

    @Test
    public void storedAccountOutlivesTheSignInSessionUntilLogout() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        AppTestSupport.login("j-account-store");
        SapiAccount session = SapiAccountManager.getInstance().getSession();
        Map<String, ?> stored = app.getSharedPreferences("user_settings", Context.MODE_PRIVATE).getAll();
        // The stored copy has exactly three entries, each non-empty, and none of them equals the
        // plain name, uid or BDUSS.
        assertEquals(3, stored.size());
        for (Object value : stored.values()) {
            assertFalse(value.toString().isEmpty());
            assertFalse(value.equals("j-account-store") || value.equals(session.uid) || value.equals(session.bduss));
        }

        // The sign-in SDK drops its session; a new start reads the account from the stored copy.
        SapiAccountManager.getInstance().logout();
        // Dropping the AccountManager singleton makes the next getInstance read the account again,
        // as a new start would, now from the stored copy only.
        AppTestSupport.resetSingletons(AccountManager.class);
        AccountManager accounts = AccountManager.getInstance(app);
        assertTrue(accounts.isLoggedIn());
        AccountInfo info = accounts.getAccountInfo();
        assertEquals("j-account-store", info.nick);
        assertEquals(session.uid, info.userId);
        assertEquals(session.bduss, info.sessionId);
        assertEquals(session.bduss, accounts.getBduss());
        assertEquals(session.uid, accounts.getDefaultUid());

        accounts.logout();
        assertFalse(accounts.isLoggedIn());
        assertNull(accounts.getAccountInfo());
        // Once logged out, the default uid falls back to the guest id "default_user".
        assertEquals("default_user", accounts.getDefaultUid());
    }

    @Test
    public void invalidSessionLogsOutToTheLoginScreenButManualLogoutDoesNot() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppTestSupport.login("j-account-reasons");
        // Manual logout from the settings; the assertions below require it to end the session
        // without opening the login screen.
        Robolectric.buildActivity(SettingActivity.class).setup().get().findViewById(R.id.logout).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(AccountManager.getInstance(app).isLoggedIn());
        // LoginActivity built by AppTestSupport.login is not started through an intent, so only a
        // start made by the app is counted here.
        assertFalse(loginScreenOpened(app));

        // The sign-in SDK no longer knows the session the app has stored: the drawer's avatar
        // refresh finds the BDUSS expired.
        AppTestSupport.login("j-account-reasons");
        // Only the sign-in SDK's session is dropped, while the app still holds its stored account.
        SapiAccountManager.getInstance().logout();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idling runs the home screen's start work, in which the expired session is found and the
        // app logs out.
        ShadowLooper.idleMainLooper();
        assertTrue(loginScreenOpened(app));
        assertFalse(AccountManager.getInstance(app).isLoggedIn());
        assertEquals(View.VISIBLE, main.findViewById(R.id.no_login_frame).getVisibility());

        // The note service answers code 40 (session invalid) to the upload of a changed note.
        AppTestSupport.login("j-account-reasons");
        NoteListItemInfo note = changedNote((NoteApplication) app);
        // Port 0 lets the system pick a free port. The handler answers every path with HTTP 200
        // and code 40 in the JSON body, so the error has to be read from the body, not from the
        // status.
        HttpServer expired = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        expired.createContext("/", exchange -> {
            byte[] body = "{\"code\":40,\"msg\":\"session invalid\"}".getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        expired.start();
        // Saved so the finally block can point the app back at the local server.
        String serverUrl = System.getProperty("inote.server.url");
        System.setProperty("inote.server.url", "http://127.0.0.1:" + expired.getAddress().getPort() + "/service/");
        try {
            // The app's components were built with the old URL, so they are dropped and rebuilt on
            // the property just set.
            AppTestSupport.resetComponents();
            ((NoteApplication) app).fillDeviceInfo(false);
            // Clears earlier toasts, so the assertion below reads the toast caused by this sync.
            ShadowToast.reset();
            ((NoteApplication) app).syncNote(note);
            // The code-40 answer arrives on a background request, so the logged-out state is
            // polled.
            AppTestSupport.waitFor(() -> !AccountManager.getInstance(app).isLoggedIn());
            ShadowLooper.idleMainLooper();
            assertTrue(loginScreenOpened(app));
            assertEquals(app.getString(R.string.login_time_out), ShadowToast.getTextOfLatestToast());
        } finally {
            // The property is restored and the components are dropped again, so later use rebuilds
            // them against the local server; the temporary server stops with no delay.
            System.setProperty("inote.server.url", serverUrl);
            AppTestSupport.resetComponents();
            expired.stop(0);
        }
    }

    /** Whether LoginActivity was started since the last call. */
    private static boolean loginScreenOpened(Application app) {
        boolean opened = false;
        for (Intent started = shadowOf(app).getNextStartedActivity(); started != null;
                started = shadowOf(app).getNextStartedActivity()) {
            // A single LoginActivity start among all the drained intents is enough; intents
            // without a component never match.
            opened |= started.getComponent() != null
                    && LoginActivity.class.getName().equals(started.getComponent().getClassName());
        }
        return opened;
    }

    /** A changed note saved on the device for the current user (the default user for a guest). */
    static NoteListItemInfo changedNote(NoteApplication app) throws Exception {
        final NoteListItemInfo note = new NoteListItemInfo();
        note.id = NoteUtil.generateNoteId();
        // The default uid is the signed-in user's, or the guest id when nobody is signed in.
        note.userId = AccountManager.getInstance(app).getDefaultUid();
        note.optionid = app.getConfig().getOptionId();
        note.isLocalNote = true;
        note.content = "<p>written as a guest</p>";
        note.orderTime = System.currentTimeMillis();
        note.lastModifyTime = note.orderTime;
        note.isNoteModified = true;
        // Set from the save callback and polled by waitFor until the note is stored.
        final boolean[] saved = new boolean[1];
        app.getNoteOperator().saveNotes(new ArrayList<>(Collections.singletonList(note)),
                new ResultCallback<Boolean>() {
                    @Override
                    public void onSuccess(Boolean result) {
                        saved[0] = true;
                    }

                    @Override
                    public void onError(Throwable e) {
                    }
                });
        AppTestSupport.waitFor(() -> saved[0]);
        return note;
    }
}
