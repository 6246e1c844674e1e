/*
 * Application singleton that wires the note client's services together and runs its startup and
 * account lifecycle. Most getters fetch shared objects from the ComponentProvider returned by
 * createProvider, so they depend on that component having been built. Startup work is split across
 * onPreInit (logging, native crypto, SQLCipher libraries), onInit (channel settings from assets)
 * and initialize (account, statistics, old APK cleanup, reminder service). The instance registers
 * on EventPoster in onCreate to receive login and logout events and unregisters in onAppTerminate,
 * which also closes the three DAOs. Single-note syncs go through NoteListSyncer with callbacks
 * that store the server sync time and post the result as events.
 */
package com.baidu.inote;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.util.Xml;

import com.baidu.inote.account.AccountManager;
import com.baidu.inote.account.LoginActivity;
import com.baidu.inote.account.b.AccountEvent;
import com.baidu.inote.database.AppPreferences;
import com.baidu.inote.database.FavoriteCache;
import com.baidu.inote.database.GuideNoteLoader;
import com.baidu.inote.database.NoteDao;
import com.baidu.inote.database.NoteListRepository;
import com.baidu.inote.database.NoteSyncer;
import com.baidu.inote.database.ResultCallback;
import com.baidu.inote.database.SearchHistory;
import com.baidu.inote.database.TagNoteDao;
import com.baidu.inote.database.TagRepository;
import com.baidu.inote.database.UploadResDao;
import com.baidu.inote.database.UploadResRepository;
import com.baidu.inote.event.AttachmentCleaner;
import com.baidu.inote.event.ClipboardHelper;
import com.baidu.inote.event.ComponentProvider;
import com.baidu.inote.event.EventPoster;
import com.baidu.inote.event.FavoriteWriter;
import com.baidu.inote.event.NetDiskDownloadQueue;
import com.baidu.inote.event.NetDiskSyncQueue;
import com.baidu.inote.event.NoteListSyncer;
import com.baidu.inote.event.ResUploadQueue;
import com.baidu.inote.event.SettingSyncManager;
import com.baidu.inote.event.TagInitializer;
import com.baidu.inote.event.UpdateNotifier;
import com.baidu.inote.model.NoteSaveRequest;
import com.baidu.inote.mob.AppComponentProvider;
import com.baidu.inote.mob.AMApplication;
import com.baidu.inote.mob.analytics.StatApiManager;
import com.baidu.inote.mob.bean.HttpResult;
import com.baidu.inote.mob.config.ContextConfig;
import com.baidu.inote.mob.prefs.MobPreferences;
import com.baidu.inote.mob.util.ApkInstaller;
import com.baidu.inote.mob.util.StringUtils;
import com.baidu.inote.mob.image.network.NetworkUtils;
import com.baidu.inote.ocr.ImageCorrector;
import com.baidu.inote.ocr.OcrManager;
import com.baidu.inote.remind.RemindDaemonService;
import com.baidu.inote.remind.ReminderManager;
import com.baidu.inote.service.NetDiskClient;
import com.baidu.inote.service.NoteResultCallback;
import com.baidu.inote.service.request.NoteRequester;
import com.baidu.inote.service.bean.NoteListItemInfo;
import com.baidu.inote.service.bean.NoteListSyncInfo;
import com.baidu.inote.ui.ClientUpdateDialog;
import com.baidu.inote.ui.IntentNavigator;
import com.baidu.inote.update.UpdateManager;
import com.pridevik.Logger;
import com.note.ndklib.NativeCrypto;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

/**
 * Application单例
 * 
 */
public class NoteApplication extends AMApplication {

    /**
     * {@inheritDoc}
     */
    @Override
    public ContextConfig getAppConfig() {
        // The configuration is the ChannelConfig held by the component, the same object onInit
        // fills with vid, root path and channel id.
        return getChannelConfig();
    }

    public ChannelConfig getChannelConfig() {
        // The cast relies on createProvider returning a ComponentProvider; a subclass overriding
        // buildComponent must keep returning one or every getter here fails.
        return ((ComponentProvider) component).getChannelConfig();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public MobPreferences getIdStore() {
        return getAppPreferences();
    }

    public AppPreferences getAppPreferences() {
        // A new AppPreferences wrapper is built on each call rather than cached.
        return new AppPreferences(this);
    }

    public NetDiskClient getNetDiskClient() {
        return ((ComponentProvider) component).getNetDiskClient();
    }

    public NoteRequester getNoteRequester() {
        return ((ComponentProvider) component).getNoteRequester();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate() {
        super.onCreate();
        // Registration enables onLoginStatusChanged to receive account events; it is paired with
        // the unregister in onAppTerminate.
        EventPoster.register(this);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected AppComponentProvider createProvider() {
        return buildComponent();
    }

    protected ComponentProvider buildComponent() {
        return new ComponentProvider(this);
    }

    /**
     * 初始化Logger
     */
    @Override
    protected void onPreInit() {
        super.onPreInit();
        // Two different literals are compared, so isReleaseMode is always false as written: the
        // logger gets level 1006 and catchCrash receives false.
        boolean isReleaseMode = "qa".equals("online");
        // 初始化Logger日志库
        Logger.init(this, "log.properties", isReleaseMode ? 1002 : 1006);
        Logger.catchCrash(isReleaseMode);
        // init nativecryto
        NativeCrypto.getInstance().init(this);
        NativeCrypto.getInstance().setEnvironment("release");

        // SQLCipher's native libraries have to be loaded before any SQLCipher database is opened.
        SQLiteDatabase.loadLibs(this);
    }

    /**
     * 执行初始化操作
     * 
     * @throws Exception
     *             异常
     */
    @Override
    protected void initialize() throws Exception {
        super.initialize();

        // Account state is initialised first because the statistics user id, the setting sync flag
        // and the reminder service check below all read it.
        AccountManager.getInstance(this).initialize();
        //初始化stat统计模块
        StatApiManager.setDebugMode(false);
        StatApiManager.setEnabled(true);
        StatApiManager.init();
        StatApiManager.setUserId(AccountManager.getInstance(this).getUidOrDefault(null));
        // 删除过期客户端
        UpdateManager.getInstance(this).deleteOldApk();
        SettingSyncManager.getInstance().release(
                AccountManager.getInstance(this).isLoggedIn());
        // 开启提醒守护服务
        if (!ApkInstaller.isServiceRunning(this, RemindDaemonService.class) && hasValidUserSession()) {
            startService(new Intent(this, RemindDaemonService.class));
        }
    }


    public void notifyUpdateProgress(int progress) {
        // The progress value is passed straight to NoteSyncer.syncNotes with no extra logic here.
        getNoteSyncer().syncNotes(progress);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onAppTerminate() {
        // Unregistering first stops login events from reaching this object while the DAOs below
        // are being closed.
        EventPoster.unregister(this);
        getUploadResDao().close();
        getTagNoteDao().close();
        getNoteDao().close();
    }

    /**
     * 从assets读取c_config.json和渠道号配置
     */
    @Override
    protected void onInit() throws Exception {
        InputStream stream = null;
        ChannelConfig config = getChannelConfig();
        StringBuilder builder = new StringBuilder();
        BufferedReader reader = null;
        try {
            // Any failure reading or parsing c_config.json is only printed, leaving vid and root
            // path unset; missing keys do not throw because optString is used.
            reader = new BufferedReader(new InputStreamReader(getAssets().open("c_config.json")));
            String line;
            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }
            JSONObject object = new JSONObject(builder.toString());
            // The JSON key div feeds vid and rp feeds the root path name.
            config.setVid(object.optString("div"));
            config.setRootPathName(object.optString("rp"));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Unlike the JSON step, errors here such as a missing asset or malformed XML are not
        // caught and propagate out of onInit; only closing the stream is guarded.
        try {
            XmlPullParser parser = Xml.newPullParser();
            stream = getResources().getAssets().open("NdChannelId.xml");
            parser.setInput(stream, "utf-8");
            for (int eventType = parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT;
                    eventType = parser.next()) {
                // Every chl start tag sets the channel id, so if the file holds several, the last
                // one wins.
                if (eventType == XmlPullParser.START_TAG && parser.getName().equals("chl")) {
                    config.setCid(parser.nextText());
                }
            }
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onHandleMessage(Message msg) {
    }

    /**
     * 处理消息
     * 
     * @param msg
     *            消息
     */
    @Override
    protected void onPostMessage(final Message msg) {
        // Message code 100 triggers EventPoster.postEmptyF; all other codes are ignored.
        switch (msg.what) {
            case 100:
                EventPoster.postEmptyF();
                break;
            default:
                break;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getBuildType() {
        return 1;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getServerUrl() {
        // The server base URL can be overridden with the inote.server.url system property;
        // otherwise the built-in default is returned.
        return System.getProperty("inote.server.url", "https://api.example/service/");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getAppKey() {
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getSecretKey() {
        // The secret key is the account's BDUSS from AccountManager; isAccountReady treats an
        // empty value as not ready.
        return AccountManager.getInstance(this).getBduss();
    }

    /**
     * 已登录且网络可用
     */
    public boolean isAccountReady() {
        // True only when that key is non-empty and a network connection is reported.
        return !StringUtils.isEmpty(getSecretKey()) && NetworkUtils.isNetworkConnected((Application) this);
    }

    @Override
    public IBinder asBinder() {
        return null;
    }

    @Override
    public void send(int type, Bundle bundle) throws RemoteException {

    }

    public NoteListRepository getNoteOperator() {
        return ((ComponentProvider) component).getNoteRepository();
    }

    public NoteSyncer getNoteSyncer() {
        return ((ComponentProvider) component).getNoteSyncer();
    }

    public SearchHistory getSearchHistory() {
        return ((ComponentProvider) component).getSearchHistory();
    }

    public NoteListSyncer getNoteUploader() {
        return ((ComponentProvider) component).getNoteListSyncer();
    }

    public UploadResDao getUploadResDao() {
        return ((ComponentProvider) component).getUploadResDao();
    }

    public TagNoteDao getTagNoteDao() {
        return ((ComponentProvider) component).getTagNoteDao();
    }

    public TagRepository getTagRepository() {
        return ((ComponentProvider) component).getTagRepository();
    }
    
    public TagInitializer getTagInitializer() {
        return ((ComponentProvider) component).getTagInitializer();
    }
    
    public UploadResRepository getUploadResRepository() {
        return ((ComponentProvider) component).getUploadResRepository();
    }

    public NoteDao getNoteDao() {
        return ((ComponentProvider) component).getNoteDao();
    }

    public ReminderManager getReminderManager() {
        return ((ComponentProvider) component).getReminderManager();
    }

    public UpdateNotifier getUpdateNotifier() {
        return ((ComponentProvider) component).getUpdateNotifier();
    }

    public ResUploadQueue getResUploadQueue() {
        return ((ComponentProvider) component).getResUploadQueue();
    }

    public NetDiskDownloadQueue getNetDiskDownloadQueue() {
        return ((ComponentProvider) component).getNetDiskDownloadQueue();
    }

    public NetDiskSyncQueue getNetDiskSyncQueue() {
        return ((ComponentProvider) component).getNetDiskSyncQueue();
    }

    public OcrManager getOcrService() {
        return ((ComponentProvider) component).getOcrManager();
    }

    public AttachmentCleaner getAttachmentCleaner() {
        return ((ComponentProvider) component).getAttachmentCleaner();
    }

    public ImageCorrector getImageCorrector() {
        return ((ComponentProvider) component).getImageCorrector();
    }

    public GuideNoteLoader getGuideNoteLoader() {
        return ((ComponentProvider) component).getGuideNoteLoader();
    }

    public ClipboardHelper getClipboardHelper() {
        return ((ComponentProvider) component).getClipboardHelper();
    }

    public FavoriteCache getFavoriteCache() {
        return ((ComponentProvider) component).getFavoriteCache();
    }

    public FavoriteWriter getFavoriteWriter() {
        return ((ComponentProvider) component).getFavoriteWriter();
    }

    /**
     * 删除笔记保存的图片附件
     */
    public void saveNoteList(final List<NoteListItemInfo> noteList) {
        // Hands the list to AttachmentCleaner.deleteNoteAttachments; no note records are written
        // by this method.
        getAttachmentCleaner().deleteNoteAttachments(noteList);
    }

    public void saveNote(final NoteListItemInfo note) {
        // The callback is empty, so callers get no signal of success or failure.
        getNoteOperator().saveNote(note, new ResultCallback() {

            @Override
            public void onSuccess(Object result) {}

            @Override
            public void onError(Throwable e) {}
        });
    }

    /**
     * 提供同步单条笔记的方法
     */
    public void syncNote(NoteListItemInfo note) {
        // A null note is ignored; local and server notes get different callbacks that differ only
        // in the event posted on success.
        if (note != null) {
            if (note.isLocalNote) {
                // A fresh callback per call carries its own note, so overlapping syncs do not
                // overwrite each other's note field; the shared callback fields below are not used
                // here.
                NoteResultCallback<HttpResult<NoteListSyncInfo>> callback = newLocalNoteCallback();
                callback.note = note;
                getNoteUploader().syncNoteItem(note, callback);
            } else {
                NoteResultCallback<HttpResult<NoteListSyncInfo>> callback = newRemoteNoteCallback();
                callback.note = note;
                getNoteUploader().syncNoteItem(note, callback);
            }
        }
    }

    /**
     * Shared instance for outside callers; since onSuccess posts its note field, that field must
     * be set before each use.
     */
    public NoteResultCallback<HttpResult<NoteListSyncInfo>> localNoteCallback = newLocalNoteCallback();

    private NoteResultCallback<HttpResult<NoteListSyncInfo>> newLocalNoteCallback() {
        return new NoteResultCallback<HttpResult<NoteListSyncInfo>>() {

        @Override
        public void onSuccess(HttpResult<NoteListSyncInfo> args) {
            // getData is dereferenced without a null check, so a success response has to carry
            // sync info.
            NoteListSyncInfo syncInfo = args.getData();
            // The server's sync time is saved as the last sync time, then the returned list is
            // posted as a save with source ASYNC_SERVER and the tag list is uploaded.
            getAppPreferences().setLastAsyncTime(syncInfo.sysnctime);
            EventPoster.postNoteSave(note, syncInfo.notelist,
                    NoteSaveRequest.SaveSource.ASYNC_SERVER);
            getTagInitializer().uploadTagList();
        }

        @Override
        public void onFinish() {}
        
        @Override
        public void onError(int httpCode, HttpResult<NoteListSyncInfo> response, Throwable e) {
            // The base handler runs first; posting sync-done afterwards signals completion even on
            // failure, so listeners are not left waiting for a success event.
            super.onError(httpCode, response, e);
            EventPoster.postSyncDone();
        }
    };
    }

    public NoteResultCallback<HttpResult<NoteListSyncInfo>> remoteNoteCallback = newRemoteNoteCallback();

    private NoteResultCallback<HttpResult<NoteListSyncInfo>> newRemoteNoteCallback() {
        return new NoteResultCallback<HttpResult<NoteListSyncInfo>>() {

        @Override
        public void onSuccess(HttpResult<NoteListSyncInfo> args) {
            NoteListSyncInfo syncInfo = args.getData();
            getAppPreferences().setLastAsyncTime(syncInfo.sysnctime);
            // Server notes are posted with the returned list via postNoteWithList instead of a
            // save request; the rest matches the local callback.
            EventPoster.postNoteWithList(note, syncInfo.notelist);
            getTagInitializer().uploadTagList();
        }

        @Override
        public void onFinish() {}
        
        @Override
        public void onError(int httpCode, HttpResult<NoteListSyncInfo> response, Throwable e) {
            super.onError(httpCode, response, e);
            EventPoster.postSyncDone();
        }
    };
    }

    /**
     * 检测是否应该更新客户端，如果force为真，直接弹出更新提示
     */
    public void checkClientUpdate(boolean force) {
        // With force true the dialog opens and the shown mark is left untouched; with force false
        // it opens only when preferences allow, then is marked shown so it is not repeated.
        if (force || getAppPreferences().shouldShowClientUpdate()) {
            IntentNavigator.startActivityFromApp(this, ClientUpdateDialog.class);
            if (!force) {
                getAppPreferences().markClientUpdateShown();
            }
        }
    }

    /**
     * 登录状态改变的响应函数
     * 
     * @param event
     *            事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginStatusChanged(AccountEvent event) {
        switch (event.type) {
            case LOGIN:
                // Notes and tags are recounted and upload records reassigned from the default user
                // only when the compat client version matches; each call gets null as its
                // argument.
                if (hasValidUserSession()) {
                    getNoteOperator().countNotes(null);
                    getTagRepository().countTags(null);
                    getUploadResRepository().replaceDefaultUser(null);
                }
                //stat统计模块切换帐号模式信息
                StatApiManager.start(AccountManager.getInstance(this).getUidOrDefault(null));

                break;
            case LOGOUT:
                // Only a logout caused by an invalid session sends the user to the login screen;
                // other logouts do not.
                if (event.reason == AccountEvent.LogoutReason.SESSION_INVALID) {
                    LoginActivity.start(this);
                }
                //stat统计模块退出帐号去除用户信息
                StatApiManager.setUserId(AccountManager.getInstance(this).getUidOrDefault(null));
                // 取消掉所有闹钟提醒
                ReminderManager.cancelAllNotifications(this);
                break;
            default:
                break;
        }
    }
    /**
     * 当前用户是否拥有有效的服务端session信息
     * 
     * @return true 拥有 false 无效
     */
    public boolean hasValidUserSession() {
        int clientVersion = getAppPreferences().getNoteCompatClientVersion();
        // A stored 0 is rejected outright; otherwise it must equal the build's version code, e.g.
        // stored 57 with versionCode 57 gives true and stored 56 gives false.
        return clientVersion != 0 && clientVersion == getConfig().getVersionCode();
    }
}
