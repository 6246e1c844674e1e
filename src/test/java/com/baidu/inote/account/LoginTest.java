package com.baidu.inote.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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

import localserver.LocalServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * J15: signing in from the drawer's login button through LoginActivity's form, the drawer with
 * the account and its net disk quota, the sync that follows, and signing out from the settings.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private static LocalServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AppTestSupport.server();
    }

    @Before
    public void freshAccount() throws Exception {
        AppTestSupport.resetComponents();
        ((NoteApplication) RuntimeEnvironment.getApplication()).fillDeviceInfo(false);
        AppTestSupport.resetSingletons(AccountManager.class, SapiAccountManager.class);
        AccountManager.getInstance(RuntimeEnvironment.getApplication()).initialize();
    }

    @Test
    public void loginFromTheDrawerShowsTheAccountWithQuotaAndSyncs() throws Exception {
        NoteApplication app = (NoteApplication) RuntimeEnvironment.getApplication();
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        AppTestSupport.waitFor(() -> main.findViewById(R.id.main_btm_text) != null);
        final NoteListItemInfo note = guestNote(app);
        View loginButton = main.findViewById(R.id.no_login_btn);
        assertEquals(View.VISIBLE, main.findViewById(R.id.no_login_frame).getVisibility());
        loginButton.performClick();
        Intent started;
        do {
            started = shadowOf(main).getNextStartedActivity();
        } while (!started.getComponent().getClassName().equals(LoginActivity.class.getName()));

        AppTestSupport.login("j-account-login");
        final String bduss = SapiAccountManager.getInstance().getSession().bduss;
        final TextView quota = main.findViewById(R.id.cloud_text);
        AppTestSupport.waitFor(() -> quota.getText().toString().endsWith("/2GB"));
        assertEquals("j-account-login", ((TextView) main.findViewById(R.id.user_name)).getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.login_frame).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.no_login_frame).getVisibility());
        AppTestSupport.waitFor(() -> {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            return server.getNote(bduss, note.id) != null;
        });

        UserCenterActivity center = Robolectric.buildActivity(UserCenterActivity.class).setup().visible().get();
        assertEquals("j-account-login", ((TextView) center.findViewById(R.id.user_label)).getText().toString());
        assertTrue(center.findViewById(R.id.scan_login).isShown());
        final TextView centerQuota = center.findViewById(R.id.cloud_text);
        AppTestSupport.waitFor(() -> centerQuota.getText().toString().endsWith("/2GB"));

        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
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
        assertEquals(3, stored.size());
        for (Object value : stored.values()) {
            assertFalse(value.toString().isEmpty());
            assertFalse(value.equals("j-account-store") || value.equals(session.uid) || value.equals(session.bduss));
        }

        // The sign-in SDK drops its session; a new start reads the account from the stored copy.
        SapiAccountManager.getInstance().logout();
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
        assertEquals("default_user", accounts.getDefaultUid());
    }

    /** A note written before signing in, saved as the default user's. */
    static NoteListItemInfo guestNote(NoteApplication app) throws Exception {
        final NoteListItemInfo note = new NoteListItemInfo();
        note.id = NoteUtil.generateNoteId();
        note.userId = AccountManager.getInstance(app).getDefaultUid();
        note.optionid = app.getConfig().getOptionId();
        note.isLocalNote = true;
        note.content = "<p>written as a guest</p>";
        note.orderTime = System.currentTimeMillis();
        note.lastModifyTime = note.orderTime;
        note.isNoteModified = true;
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
