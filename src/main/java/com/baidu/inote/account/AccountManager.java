/*
 * Wraps the SAPI account SDK in a single process-wide instance and copies the logged-in session
 * into a SharedPreferences file. Each non-empty value is passed through NativeCrypto before it is
 * stored. Reads such as getBduss, getUidOrDefault and getAccountInfo use the live SDK session
 * first and fall back to the stored copy, so a user counts as logged in while either one exists.
 * initialize configures the SDK once, checks an existing session with the server when online, and
 * registers listeners for logins shared from elsewhere. Logout and failed session checks clear the
 * stored copy and post an AccountEvent on the default EventBus, and avatar changes go to each
 * registered AvatarListener.
 */
package com.baidu.inote.account;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.baidu.inote.account.a.AccountInfo;
import com.baidu.inote.account.b.AccountEvent;
import com.baidu.inote.mob.image.network.NetworkUtils;
import com.baidu.inote.mob.util.StringUtils;
import com.baidu.sapi2.SapiAccount;
import com.baidu.sapi2.SapiAccountManager;
import com.baidu.sapi2.SapiConfiguration;
import com.baidu.sapi2.callback.GetUserInfoCallback;
import com.baidu.sapi2.callback.Web2NativeLoginCallback;
import com.baidu.sapi2.result.GetUserInfoResult;
import com.baidu.sapi2.result.SapiResult;
import com.baidu.sapi2.result.Web2NativeLoginResult;
import com.baidu.sapi2.utils.SapiUtils;
import com.baidu.sapi2.utils.enums.Domain;
import com.baidu.sapi2.utils.enums.FastLoginFeature;
import com.baidu.sapi2.utils.enums.LoginShareStrategy;
import com.note.ndklib.NativeCrypto;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;

public final class AccountManager {

    /**
     * Preferences file that holds the copied session; the four keys below are its entries, and
     * clearing writes "" to them instead of removing them.
     */
    private static final String PREFS_NAME = "user_settings";

    private static final String KEY_USER_ID = "uu";  // 百度用户ID

    private static final String KEY_NICK_NAME = "un"; // 用户昵称

    private static final String KEY_B_DUSS = "wdbd";  // 用户登录凭证

    private static final String KEY_AVATAR = "p_url";  // 用户的头像

    /**
     * Uid returned by getDefaultUid when neither the SDK session nor the stored copy has a
     * non-empty uid.
     */
    private static final String NO_USER_ID = "default_user";

    /**
     * The application context is kept, not the caller's context, so the singleton does not hold on
     * to an Activity.
     */
    private Context appContext;

    /**
     * Set only after SDK init returns without throwing; initSapi checks it, so the SDK is
     * configured at most once, even when re-entered from onReceiveShare.
     */
    private boolean initialized;

    private static AccountManager instance = null;

    /**
     * A HashSet, so adding the same listener twice registers it once.
     */
    private Set<AvatarListener> listeners = new HashSet<AvatarListener>();

    private AccountManager(Context context) {
        appContext = context.getApplicationContext();
    }

    /**
     * Runs SDK setup before the share listeners are registered, so the listeners' calls to
     * SapiAccountManager find a configured SDK.
     */
    public void initialize() {
        initSapi();
        registerShareListeners();
    }

    /**
     * If init throws, the exception is printed and initialized stays false, so a later call to
     * initSapi (for example from onReceiveShare) tries again.
     */
    private void initSapi() {
        if (!initialized) {
            SapiConfiguration configuration = new SapiConfiguration.Builder(appContext)
                    .setProductLineInfo("baidu_note", "1", "YOUR_APP_SIGN_KEY")
                    .setRuntimeEnvironment(Domain.DOMAIN_ONLINE)
                    .sofireSdkConfig("YOUR_SOFIRE_APP_ID", "YOUR_SOFIRE_APP_KEY", 200049)
                    .fastLoginSupport(FastLoginFeature.TX_WEIXIN_SSO, FastLoginFeature.TX_QQ_WEBVIEW)
                    .wxAppID("YOUR_WX_APP_ID")
                    .initialShareStrategy(LoginShareStrategy.SILENT)
                    .debug(false)
                    .build();
            try {
                SapiAccountManager manager = SapiAccountManager.getInstance();
                manager.init(configuration);

                initialized = true;
                // The server check runs only when the device is online and the SDK holds a
                // session, so starting offline never logs the user out.
                if (NetworkUtils.isNetworkConnected((Application) appContext.getApplicationContext()) && manager.isLogin()) {
                    SapiAccount currentAccount = manager.getSession();
                    if (null != currentAccount) {
                        // 校验当前会话是否仍然有效
                        manager.getAccountService().getUserInfo(new GetUserInfoCallback() {
                            @Override
                            public void onBdussExpired(final GetUserInfoResult result) {
                                handleBdussExpired(result);
                            }

                            @Override
                            public void onFailure(final GetUserInfoResult result) {
                                handleFailure(result);
                            }

                            @Override
                            public void onSuccess(GetUserInfoResult result) {
                                handleSuccess(result);
                            }

                            public void handleBdussExpired(GetUserInfoResult result) {
                                // An expired credential logs out with SESSION_INVALID, which
                                // clears the stored session and posts a LOGOUT event.
                                logout(AccountEvent.LogoutReason.SESSION_INVALID);
                            }

                            public void handleSuccess(GetUserInfoResult result) {
                            }

                            public void handleFailure(final GetUserInfoResult result) {
                                // Result codes -201, -202 and -203 leave the session in place;
                                // every other failure code logs out with SESSION_INVALID.
                                switch (result.getResultCode()) {
                                    case -203:
                                    case -202:
                                    case -201:
                                        break;
                                    default:
                                        logout(AccountEvent.LogoutReason.SESSION_INVALID);
                                        break;
                                }
                            }

                            @Override
                            public void onStart() {

                            }

                            @Override
                            public void onFinish() {

                            }
                        }, currentAccount.bduss);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void registerShareListeners() {
        SapiAccountManager.registerSilentShareListener(new SapiAccountManager.SilentShareListener() {
            @Override
            public void onSilentShare() {
                // The listener unregisters itself first, so one registration reacts to at most one
                // silent share.
                SapiAccountManager.unregisterSilentShareListener();

                if (SapiAccountManager.getInstance().isLogin()) {
                    // The web-to-native login is started without waiting for it; the session is
                    // saved and the LOGIN event posted right away, tagged SHARE_LOGIN.
                    SapiAccountManager.getInstance().getAccountService().web2NativeLogin(new NativeLoginCallback());
                    saveSession(SapiAccountManager.getInstance().getSession());
                    EventBus.getDefault().post(new AccountEvent(AccountEvent.EventType.LOGIN, AccountEvent.LogoutReason.SHARE_LOGIN));
                }
            }
        });

        SapiAccountManager.registerReceiveShareListener(new SapiAccountManager.ReceiveShareListener() {
            @Override
            public void onReceiveShare() {
                // Has no effect once initialized is true; it only configures the SDK if no earlier
                // init has succeeded.
                initSapi();
            }
        });
    }

    /**
     * Double-checked lazy creation: only the first caller's context is used, and later calls
     * ignore their argument.
     */
    public static AccountManager getInstance(Context context) {
        if (instance == null) {
            synchronized (AccountManager.class) {
                if (instance == null) {
                    instance = new AccountManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * Stores nickname, uid and BDUSS, each encrypted, and the nickname falls back to the username
     * when the display name is empty. The avatar is not touched here, and apply writes to disk
     * asynchronously.
     */
    public void saveSession(SapiAccount account) {
        SharedPreferences preferences = getPrefs();
        SharedPreferences.Editor editor = preferences.edit();
        String displayName = account.displayname;
        if (StringUtils.isEmpty(displayName)) {
            displayName = account.username;
        }
        editor.putString(KEY_NICK_NAME, encrypt(displayName));
        editor.putString(KEY_USER_ID, encrypt(account.uid));
        editor.putString(KEY_B_DUSS, encrypt(account.bduss));
        editor.apply();

    }

    public void saveProfileUrl(String url) {
        SharedPreferences preferences = getPrefs();
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(KEY_AVATAR, encrypt(url));
        editor.apply();
    }

    /**
     * True if the SDK has a session or a non-empty stored BDUSS remains, so the stored copy alone
     * keeps a user logged in.
     */
    public boolean isLoggedIn() {
        return SapiAccountManager.getInstance().isLogin() || hasLocalSession();
    }

    private boolean hasLocalSession() {
        // The check is made on the stored (encrypted) string; encrypt and the clearing code both
        // write "" for no value, so "" means no stored session.
        return !StringUtils.isEmpty(getStoredBduss());
    }

    private String getStoredBduss() {
        SharedPreferences preferences = getPrefs();
        return preferences.getString(KEY_B_DUSS, "");
    }

    private SharedPreferences getPrefs() {
        return appContext.getSharedPreferences(PREFS_NAME, 0);
    }

    /**
     * When the SDK has no session, the stored value is decrypted; an unset key yields "", because
     * decrypt passes empty input through unchanged.
     */
    public String getBduss() {
        if (SapiAccountManager.getInstance().isLogin()) {
            return SapiAccountManager.getInstance().getSession().bduss;
        } else {
            return decrypt(getStoredBduss());
        }
    }

    public String getDefaultUid() {
        return getUidOrDefault(NO_USER_ID);
    }

    /**
     * Example: the SDK is logged out and no uid is stored, so decrypt returns "", and
     * getDefaultUid then yields "default_user".
     */
    public String getUidOrDefault(String defaultUid) {
        String uid = "";
        if (SapiAccountManager.getInstance().isLogin()) {
            uid = SapiAccountManager.getInstance().getSession().uid;
        } else {
            uid = decrypt(getStoredUid());
        }
        return !StringUtils.isEmpty(uid) ? uid : defaultUid;
    }

    private String getStoredUid() {
        SharedPreferences preferences = getPrefs();
        return preferences.getString(KEY_USER_ID, "");
    }

    /**
     * Returns null when there is neither an SDK session nor a stored BDUSS. On the SDK path,
     * identity comes from the session and only the avatar comes from preferences; on the local
     * path, all four fields are decrypted from preferences.
     */
    public AccountInfo getAccountInfo() {
        AccountInfo info = null;

        SharedPreferences settings = getPrefs();
        SapiAccountManager manager = SapiAccountManager.getInstance();

        if (manager.isLogin()) {
            SapiAccount current = manager.getSession();
            info = new AccountInfo(current);
            info.avatar = decrypt(settings.getString(KEY_AVATAR, ""));
        } else if (hasLocalSession()) {
            info = new AccountInfo();
            info.userId = decrypt(settings.getString(KEY_USER_ID, ""));
            info.nick = decrypt(settings.getString(KEY_NICK_NAME, ""));
            info.sessionId = decrypt(settings.getString(KEY_B_DUSS, ""));
            info.avatar = decrypt(settings.getString(KEY_AVATAR, ""));
        }

        return info;
    }

    /**
     * Empty input is stored as "" without calling NativeCrypto, which keeps cleared keys
     * recognizable to hasLocalSession.
     */
    private String encrypt(String input) {
        return !StringUtils.isEmpty(input) ? NativeCrypto.getInstance().encrypt(input) : "";
    }

    /**
     * Empty input is returned as it is, so unset keys read back as "" without a decrypt call.
     */
    private String decrypt(String input) {
        return !StringUtils.isEmpty(input) ? NativeCrypto.getInstance().decrypt(input) : input;
    }

    public void logout() {
        logout(AccountEvent.LogoutReason.MANUAL);
    }

    /**
     * Any exception from the SDK or cookie steps is printed and ignored, so the stored session is
     * still cleared and the event still posted.
     */
    public void logout(AccountEvent.LogoutReason reason) {
        try {
            if (SapiAccountManager.getInstance().isLogin()) {
                SapiAccountManager.getInstance().logout();
            }

            SapiUtils.webLogout(appContext);

            // CookieSyncManager.createInstance must run before CookieSyncManager.getInstance,
            // which throws if no instance exists.
            CookieSyncManager.createInstance(appContext);
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            cookieManager.removeSessionCookie();
            CookieSyncManager.getInstance().sync();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Runs after the try block, so the local copy is cleared even when the SDK logout fails.
        clearStoredBduss();
        clearStoredAccount();

        EventBus.getDefault().post(new AccountEvent(AccountEvent.EventType.LOGOUT, reason));
    }

    private void clearStoredBduss() {
        SharedPreferences preferences = appContext.getSharedPreferences(PREFS_NAME, 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(KEY_B_DUSS, "");
        editor.apply();
    }

    /**
     * Together with clearStoredBduss, this blanks all four keys.
     */
    private void clearStoredAccount() {
        SharedPreferences preferences = appContext.getSharedPreferences(PREFS_NAME, 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(KEY_NICK_NAME, "");
        editor.putString(KEY_USER_ID, "");
        editor.putString(KEY_AVATAR, "");
        editor.apply();
    }

    /**
     * Does nothing unless isLoggedIn. It first pushes the stored avatar to listeners, then fetches
     * user info for the current session id.
     */
    public void refreshUserInfo() {
        if (isLoggedIn()) {
            AccountInfo info = getAccountInfo();
            // 尝试加载本地存储的头像
            if (!StringUtils.isEmpty(info.avatar)) {
                notifyPortraitChanged(info.avatar);
            }

            SapiAccountManager manager = SapiAccountManager.getInstance();

            manager.getAccountService().getUserInfo(new GetUserInfoCallback() {
                @Override
                public void onBdussExpired(final GetUserInfoResult result) {
                    handleBdussExpired(result);
                }

                @Override
                public void onFailure(final GetUserInfoResult result) {
                    handleFailure(result);
                }

                @Override
                public void onSuccess(GetUserInfoResult result) {
                    handleSuccess(result);
                }

                public void handleBdussExpired(GetUserInfoResult result) {
                    logout(AccountEvent.LogoutReason.SESSION_INVALID);
                }

                public void handleSuccess(GetUserInfoResult result) {
                    if (result != null && !TextUtils.isEmpty(result.portrait)) {
                        String cloudAvatar = result.portrait;
                        // Compared against the avatar read before the request, so an unchanged
                        // portrait is neither saved again nor re-announced.
                        if (!StringUtils.isEmpty(cloudAvatar) && !cloudAvatar.equals(info.avatar)) {
                            saveProfileUrl(cloudAvatar);
                            notifyPortraitChanged(cloudAvatar);
                        }
                    }
                }

                public void handleFailure(final GetUserInfoResult result) {
                    // Only code 400021 logs out here; other failures leave the session as it is.
                    if (result.getResultCode() == 400021) {
                        logout(AccountEvent.LogoutReason.SESSION_INVALID);
                    }
                }

                @Override
                public void onStart() {

                }

                @Override
                public void onFinish() {

                }
            }, info.sessionId);
        }
    }

    /**
     * Calls each listener in turn on the calling thread, which for the success path is whatever
     * thread the SDK callback runs on.
     */
    private void notifyPortraitChanged(String url) {
        Iterator<AvatarListener> iterator = listeners.iterator();
        while (iterator.hasNext()) {
            iterator.next().onAvatarChanged(url);
        }
    }

    public void addListener(AvatarListener listener) {
        listeners.add(listener);
    }

    public void removeListener(AvatarListener listener) {
        listeners.remove(listener);
    }

    /**
     * Runs encrypt over whatever string each key currently holds and writes the results back in
     * one apply; keys holding "" stay "".
     */
    public void reencryptStoredData() {
        SharedPreferences preferences = getPrefs();
        SharedPreferences.Editor editor = preferences.edit();

        editor.putString(KEY_NICK_NAME, encrypt(preferences.getString(KEY_NICK_NAME, "")));
        editor.putString(KEY_USER_ID, encrypt(preferences.getString(KEY_USER_ID, "")));
        editor.putString(KEY_B_DUSS, encrypt(preferences.getString(KEY_B_DUSS, "")));
        editor.putString(KEY_AVATAR, encrypt(preferences.getString(KEY_AVATAR, "")));

        editor.apply();
    }

    /**
     * Callback for the web-to-native login started on silent share; every handler is empty, so the
     * outcome of that login is not acted on.
     */
    public static class NativeLoginCallback extends Web2NativeLoginCallback {
        @Override
        public void onBdussExpired(final Web2NativeLoginResult result) {
            handleBdussExpired(result);
        }

        @Override
        public void onBdussEmpty(final Web2NativeLoginResult result) {
        }

        @Override
        public void onFailure(final Web2NativeLoginResult result) {
            handleFailure(result);

        }

        @Override
        public void onSuccess(final Web2NativeLoginResult result) {
            handleSuccess(result);
        }

        public void handleBdussExpired(Web2NativeLoginResult result) {
        }

        public void handleSuccess(Web2NativeLoginResult result) {

        }

        public void handleFailure(Web2NativeLoginResult result) {
        }

        @Override
        public void onStart() {
        }

        @Override
        public void onFinish() {
        }
    }

    /**
     * Receives the stored portrait URL first, then a newly fetched one if it differs.
     */
    public interface AvatarListener {
        void onAvatarChanged(String portraitUrl);
    }
}
