/*
 * Holds the module's global state in static fields and carries out the StatApi calls. init must
 * run first: it creates the ServiceLocator and fills DeviceParam. Until then, onResume, onPause
 * and sendEvent return early, or throw in debug mode. onPause stores the pause time and reports
 * the current session's page path. onResume compares the gap since that stored time with the
 * session timeout, reports a new launch and starts a fresh session when the gap is longer, then
 * appends the resumed page. Events go to the EventRecorder, which batches their upload.
 */
package com.dorvevo.statistics.core;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.dorvevo.statistics.StatApi;
import com.dorvevo.statistics.event.AppEventHandler;
import com.dorvevo.statistics.event.TaskFactory;
import com.dorvevo.statistics.report.model.AppLaunchTaskMark;
import com.dorvevo.statistics.report.model.DependentTaskMark;
import com.dorvevo.statistics.model.DeviceParam;
import com.dorvevo.statistics.model.SessionInfo;
import com.dorvevo.statistics.model.StatConfig;
import com.dorvevo.statistics.util.PermissionChecker;
import com.dorvevo.statistics.util.StatUtil;

import java.util.Arrays;

public class StatManager {
    private static DeviceParam deviceParam = new DeviceParam();
    private static Application application;
    /**
     * Created when the class loads, so setDebugMode, setChannel and the other setters take effect
     * even if they are called before init.
     */
    private static StatConfig config = new StatConfig();
    /**
     * The current visit session; null until the first onResume and cleared again whenever a
     * timeout is detected.
     */
    private static SessionInfo currentSession;
    private static ServiceLocator serviceLocator;

    public static void reportStart() {
        // The launch time is in seconds. serviceLocator is used here without the isInitialized
        // check, so init must already have run.
        long currentTime = System.currentTimeMillis() / 1000;
        AppEventHandler uploader = serviceLocator.getEventUploader();
        TaskFactory factory = serviceLocator.getReportFactory();
        AppLaunchTaskMark taskMark = factory.newTimedTask(currentTime);
        uploader.handleAppLaunch(null, taskMark, taskMark.getAppLaunchTime());
    }

    public static void setClientMark(int clientMark) {
        if (config != null) {
            config.setClientMark(clientMark);
        }
    }

    public static void setSessionTimeout(long sessionTimeout) {
        if (config != null) {
            config.setSessionTimeout(sessionTimeout);
        }
    }

    public static void init(Application sApplication) {
        application = sApplication;
        // An existing serviceLocator is kept across repeated init calls, including one that
        // getPreferenceStore created before init.
        if (serviceLocator == null) {
            serviceLocator = new ServiceLocator(application);
        }
        if (deviceParam == null){
            deviceParam = new DeviceParam();
        }
        // A failure while reading device info is logged only in debug mode and does not stop init;
        // fields set before the failure keep their values.
        try {
            collectDeviceInfo(deviceParam);
        } catch (Exception e) {
            DebugLog.error(config.isDebugMode(), StatApi.TAG, "Exception:" + e.getMessage(), e);
            if (deviceParam == null){
                deviceParam = new DeviceParam();
            }
        }
        if (config == null) {
            config = new StatConfig();
        }
    }
    public static void onResume(Context context){
        if (!isInitialized()){
            return;
        }
        long currentTime = System.currentTimeMillis();
        // currentTime is in milliseconds to match the stored pause time; startTime is in seconds
        // and is used for reports and the session id.
        long startTime = currentTime / 1000;
        long lpt = serviceLocator.getPreferenceStore().getLastActiveTime();
        // E.g. with the default 30000 ms timeout, a resume 45 s after the last pause reports a
        // launch and starts a new session, while a resume 10 s later adds to the current one. A
        // stored time of 0 makes the first resume count as a launch; after a process restart
        // within the timeout, no launch is reported, but a new session still starts because
        // currentSession is null.
        if (currentTime -lpt > config.getSessionTimeout()){
            AppEventHandler uploader = serviceLocator.getEventUploader();
            TaskFactory factory = serviceLocator.getReportFactory();
            DebugLog.debug(config.isDebugMode(), StatApi.TAG, "应用启动:" + startTime);
            AppLaunchTaskMark taskMark = factory.newTimedTask(startTime);
            uploader.handleAppLaunch(null, taskMark, taskMark.getAppLaunchTime());
            uploader.reportVisitRecord(null, factory.newTask());
            // Clearing the session forces the block below to open a new one stamped with this
            // resume's time.
            currentSession = null;
        }
        if (currentSession == null){
            currentSession = new SessionInfo();
            currentSession.setId(Long.toString(startTime));
            currentSession.setStartTime(startTime);
        }
        // Path entries are Activity class names joined by >, e.g. MainActivity>DetailActivity, one
        // entry for each resume.
        String className = context.getClass().getName();
        currentSession.addPage(className);
    }
    public static void sendEvent(Context context,int actionId, String...params){
        if (!isInitialized()){
            return;
        }
        // The debug line reads e.g. action id:5 value:[a, b]; the value part is added only when
        // params are present.
        if (config.isDebugMode()){
            StringBuilder builder = new StringBuilder();
            builder.append("action id:").append(actionId);
            if (params != null && params.length > 0){
                builder.append(" value:").append(Arrays.toString(params));
            }
            Log.i(StatApi.TAG, builder.toString());
        }
        EventRecorder eventRecorder = serviceLocator.getEventRecorder();
        eventRecorder.recordEvent(context, actionId, params);
    }
    /**
     * 收集设备信息
     *
     * @param deviceParam 保存设备信息的容器对象
     * @throws Exception 获取信息失败时会抛出异常
     */
    private static void collectDeviceInfo(DeviceParam deviceParam) throws Exception {
        deviceParam.setSystemVersionName(Build.VERSION.RELEASE);
        deviceParam.setModel(Build.MODEL);
        deviceParam.setClientPackageName(application.getPackageName());
        // For an unknown package name, getPackageInfo throws NameNotFoundException; that goes to
        // init's catch and skips the fields below.
        PackageInfo packageInfo = application.getPackageManager().getPackageInfo(application.getPackageName(), 0);
        if (packageInfo != null) {
            deviceParam.setClientVersionName(packageInfo.versionName);
            deviceParam.setClientVersionCode(packageInfo.versionCode);
        } else {
            deviceParam.setClientVersionName("未知");
            deviceParam.setClientVersionCode(0);
        }
        // The IMEI is read only when READ_PHONE_STATE is granted, and an empty device id falls
        // back to the subscriber id. Without the permission, imei stays unset.
        int imeiPerm = PermissionChecker.checkPermission(application, Manifest.permission.READ_PHONE_STATE);
        if (imeiPerm == PackageManager.PERMISSION_GRANTED) {// 检查是否有读取IMEI的权限
            TelephonyManager telephonyManager = (TelephonyManager) application.getSystemService(Context.TELEPHONY_SERVICE);
            String id = telephonyManager.getDeviceId();
            if (TextUtils.isEmpty(id)) {
                id = telephonyManager.getSubscriberId();
            }
            deviceParam.setImei(id);
        }
        // The cuid is generated once and saved in preferences, so later launches reuse the stored
        // value; if generation fails, cuid stays unset and the failure is logged only in debug
        // mode.
        String cuid = serviceLocator.getPreferenceStore().getCuid();
        if (!TextUtils.isEmpty(cuid)) {
            deviceParam.setCuid(cuid);
        } else {
            try {
                cuid = StatUtil.generateCuid(application);
                deviceParam.setCuid(cuid);
                serviceLocator.getPreferenceStore().setCuid(cuid);
            } catch (Exception e) {
                DebugLog.verbose(config.isDebugMode(), StatApi.TAG, "获取CUID失败!\n" + Log.getStackTraceString(e));
            }
        }
        if (config.isDebugMode()) {
            Log.d(StatApi.TAG, "本机信息:" + StatUtil.buildBaseParams(deviceParam));
        }
    }
    public static void setChannel(String channel) {
        if (config != null) {
            config.setChannel(channel);
        }
    }

    public static void setDebugMode(boolean debugMode) {
        if (config != null) {
            config.setDebugMode(debugMode);
        }
    }

    public static ServiceLocator getServiceLocator() {
        return serviceLocator;
    }

    /**
     * Works before init: it builds the locator from the given Application so stored values can be
     * read early, and init later keeps this same locator.
     */
    public static PreferenceStore getPreferenceStore(Application app) {
        if (serviceLocator == null) {
            serviceLocator = new ServiceLocator(app);
        }
        return serviceLocator.getPreferenceStore();
    }

    public static void onPause(Context context) {
        if (!isInitialized()){
            return;
        }
        long currentTime = System.currentTimeMillis();
        // The pause time is saved in milliseconds before the session check, so onResume can
        // measure the gap even when there is no session.
        serviceLocator.getPreferenceStore().setLastActiveTime(currentTime);
        if (currentSession != null){
            // End and pause times are both set to this pause, in seconds. A resume within the
            // timeout keeps the same session, so its end time moves forward with each pause before
            // it is reported again.
            currentTime = currentTime/1000;
            currentSession.setEndTime(currentTime);
            currentSession.setPauseTime(currentTime);
            TaskFactory factory = serviceLocator.getReportFactory();
            DependentTaskMark task = factory.newStatTask();
            //处理页面访问流
            AppEventHandler uploader = serviceLocator.getEventUploader();
            uploader.handleVisitUpdate(null, task, currentSession);
        }
    }

    public static void setUserId(String userId) {
        if (config != null){
            config.setUserId(userId);
        }
    }

    public static Application getApplication() {
        return application;
    }

    public static StatConfig getConfig() {
        return config;
    }

    public static DeviceParam getDeviceParam() {
        return deviceParam;
    }

    /**
     * When init has not run, debug mode throws IllegalStateException; otherwise the error is
     * logged and false is returned, and the caller skips its work.
     */
    public static boolean isInitialized() throws IllegalStateException {
        if (serviceLocator == null) {
            IllegalStateException exception = new IllegalStateException("Call StatApi.init() first.");
            if (getConfig().isDebugMode()) {
                throw exception;
            } else {
                Log.e(StatApi.TAG, exception.getMessage(), exception);
                return false;
            }
        }
        return true;
    }
}
