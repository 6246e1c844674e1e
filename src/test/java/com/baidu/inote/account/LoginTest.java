package com.baidu.inote.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.baidu.inote.AppTestSupport;
import com.baidu.inote.R;
import com.baidu.inote.ui.MainActivity;
import com.baidu.inote.ui.SettingActivity;
import com.baidu.sapi2.SapiAccountManager;

import localserver.LocalServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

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
        resetSingleton(AccountManager.class, "instance");
        resetSingleton(SapiAccountManager.class, "instance");
        AccountManager.getInstance(RuntimeEnvironment.getApplication()).initialize();
    }

    static void resetSingleton(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    @Test
    public void loginFromTheDrawerShowsTheAccountWithQuotaAndSyncs() throws Exception {
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        View loginButton = main.findViewById(R.id.no_login_btn);
        assertEquals(View.VISIBLE, main.findViewById(R.id.no_login_frame).getVisibility());
        loginButton.performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), started.getComponent().getClassName());

        AppTestSupport.login("j-account-login");
        final String bduss = SapiAccountManager.getInstance().getSession().bduss;
        final TextView quota = main.findViewById(R.id.cloud_text);
        AppTestSupport.waitFor(() -> quota.getText().toString().endsWith("/2GB"));
        assertEquals("j-account-login", ((TextView) main.findViewById(R.id.user_name)).getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.login_frame).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.no_login_frame).getVisibility());
        AppTestSupport.waitFor(() -> !server.getNotes(bduss).isEmpty());

        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.logout).performClick();
        assertFalse(AccountManager.getInstance(main).isLoggedIn());
        assertEquals(View.VISIBLE, main.findViewById(R.id.no_login_frame).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.login_frame).getVisibility());
    }
}
