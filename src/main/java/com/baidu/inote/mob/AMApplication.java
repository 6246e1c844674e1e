/*
 * Base Application that runs onPreInit, initialize and onPostInit from onCreate, and sets the
 * initialized flag only when none of them throws. initialize builds the main-looper MessageHandler
 * and the component provider first, because fillDeviceInfo reads DeviceConfig through that
 * provider. It then gathers device details, calls the subclass onInit, refreshes network state,
 * registers a connectivity receiver and starts analytics. Messages sent through postMessage or
 * postEmptyMessage run on the main thread. Built-in ids are handled here and other ids go to
 * onHandleMessage; unless arg1 was set to MEMORY_HANDLED, the handler's listeners and
 * onPostMessage then see the message too.
 */
package com.baidu.inote.mob;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Toast;

import com.baidu.inote.mob.analytics.AnalyticsManager;
import com.baidu.inote.mob.config.ContextConfig;
import com.baidu.inote.mob.config.DeviceConfig;
import com.baidu.inote.mob.prefs.MobPreferences;
import com.baidu.inote.mob.receiver.MobStateReceiver;
import com.baidu.inote.mob.util.ApkInstaller;
import com.baidu.inote.mob.util.ImageConstants;
import com.baidu.inote.mob.util.ScreenUtils;
import com.baidu.inote.mob.image.network.NetworkUtils;
import com.dorvevo.statistics.StatApi;

import java.util.ArrayList;
import java.util.List;

/**
 * A is the provider returned by createProvider, B is the store that keeps the user uuid, and C is
 * the config that supplies the channel name and the analytics cid.
 */
public abstract class AMApplication<A extends AppComponentProvider, B extends MobPreferences, C extends ContextConfig, D> extends Application implements android.support.v4.os.IResultReceiver {

	/**
	 * Assigned in onCreate before the init hooks run, so getInstance returns null until then; the
	 * analytics managers reach the app through it.
	 */
	private static AMApplication instance;
	public static final String TAG = AMApplication.class.getSimpleName();
	protected volatile long startTime;

	/** id store */
	public abstract B getIdStore();
	
	public abstract C getAppConfig();

	protected A component;
	private String processName;

	/**
	 * True when the process name equals the package name, so a second process named, for example,
	 * "pkg:remote" gets false.
	 */
	protected boolean isMainProcess;
	/**
	 * Stays false if any onCreate step throws, because the exception is printed and swallowed;
	 * isInitialized lets callers check whether setup finished.
	 */
	private boolean initialized = false;

	public static AMApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		try {
			String msg = getCurrentProcessName(this);
			processName = msg;
			isMainProcess = getPackageName().equals(msg);
			// Set before initialize so that code run from the hooks, such as initStatService, can
			// already call getInstance.
			instance = this;
			onPreInit();
			initialize();
			onPostInit();
			initialized = true;
		} catch (Exception e) {
			e.printStackTrace();
			initialized = false;
		}
	}

	protected void onPostInit() {

	}

	@Override
	public final void onLowMemory() {
		super.onLowMemory();
		// LOW_MEMORY is posted only when no app screen is in the foreground; the handler marks it
		// handled, so listeners and onPostMessage skip it. Image memory is cleared in either case.
		if (!ApkInstaller.isForeground(this)) {
			postEmptyMessage(500);
		}
		clearImageMemory();
	}

	@Override
	public void onTrimMemory(int level) {
		super.onTrimMemory(level);
		// Glide shrinks its caches according to the trim level passed in.
		com.bumptech.glide.Glide.get(this).trimMemory(level);
	}

	/**
	 * 需要清除图片缓存的时候, 可实现这个方法
	 */
	protected void clearImageMemory() {
		com.bumptech.glide.Glide.get(this).clearMemory();
	}

	@Override
	public final void onTerminate() {
		super.onTerminate();
		onAppTerminate();
	}

	protected void onAppTerminate() {

	}

	@Override
	public final void onConfigurationChanged(Configuration configuration) {
		super.onConfigurationChanged(configuration);
		onConfigChange();
	}

	protected void onConfigChange() {

	}

	protected void onPreInit() {
	}

	protected void initialize() throws Exception {
		startTime = System.currentTimeMillis();
		handler = new MessageHandler(getMainLooper());
		// Order matters here: the handler must exist before anything posts, and component must be
		// set before fillDeviceInfo calls getConfig, which dereferences it.
		component = createProvider();
		fillDeviceInfo(false);
		onInit();
		initNetworkMonitor();
		registerNetworkReceiver();
		initAnalytics();
	}

	public abstract String getAppKey();

	public abstract String getServerUrl();

	public abstract int getBuildType();

	public abstract String getSecretKey();

	protected abstract void onInit() throws Exception;

	protected abstract A createProvider();

	/** 填充设备信息 */
	public void fillDeviceInfo(boolean updateUuid) throws Exception {
		DeviceConfig deviceConfig = this.getConfig();
		B idStore = getIdStore();
		DeviceConfig config = deviceConfig;
		config.setModel(Build.MODEL);
		PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
		// When there is no package info, the version falls back to "1.0" and the version code to
		// 1.
		if (packageInfo != null) {
			config.setVersion(packageInfo.versionName);
			config.setVersionCode(packageInfo.versionCode);
		} else {
			config.setVersion("1.0");
			config.setVersionCode(1);
		}
		// The key string is built by casting each int in ImageConstants.codes to a char, in order.
		StringBuffer sb = new StringBuffer();
		for (int i : ImageConstants.codes) {
			sb.append((char) i);
		}
		config.setDesKey(sb.toString());
		config.setEmulator(false);
		config.setFirmware(Build.VERSION.RELEASE);
		config.setSdkVersion(Integer.toString(Build.VERSION.SDK_INT));
		config.setAbi(ScreenUtils.getCpuAbi2());
		WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
		DisplayMetrics displayMetrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(displayMetrics);
		int width = displayMetrics.widthPixels;
		int height = displayMetrics.heightPixels;
		config.setWidth(width);
		config.setHeight(height);
		// For example, a display of 1080 by 1920 pixels gives "1080x1920".
		config.setResolution(width + "x" + height);
		config.setDensity(String.valueOf(ScreenUtils.getDensityDpi(displayMetrics)));
		String deviceId = null;
		String mac = null;
		// If the MAC lookup fails, the error is printed and mac stays null, both in the config and
		// for the token below.
		try {
			WifiManager wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
			mac = wifiManager.getConnectionInfo().getMacAddress();
			config.setMac(mac);
		} catch (Exception e) {
			e.printStackTrace();
		}
		String cuid = null;
		// If StatApi.getCUID fails, cuid stays null and is still stored in the config.
		try {
			cuid = StatApi.getCUID(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		config.setCuid(cuid);

		// The subscriber id and IMEI are read only when READ_PHONE_STATE is granted; otherwise
		// deviceId stays null when passed to generateToken and infoComplete is false.
		if (android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
			TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
			config.setSimId(tm.getSubscriberId());
			deviceId = tm.getDeviceId();
			config.setImei(deviceId);
			config.setInfoComplete(true);
		} else {
			config.setInfoComplete(false);
		}

		// With updateUuid the token is regenerated and overwrites the stored one. Otherwise the
		// stored uuid wins, and a new one is generated and stored only when none exists.
		if (updateUuid) {
			String s2 = ScreenUtils.generateToken(deviceId, mac);
			idStore.setUserUuid(s2);
			config.setUserUuid(s2);
		} else {
			String uuid = idStore.getUserUuid();
			if (uuid == null) {
				uuid = ScreenUtils.generateToken(deviceId, mac);
				idStore.setUserUuid(uuid);
			}
			config.setUserUuid(uuid);
		}

	}

	/**
	 * Delegates to the provider, so calling it before initialize has set component fails.
	 */
	public DeviceConfig getConfig() {
		return component.getConfig();
	}

	/**
	 * Each call registers a new MobStateReceiver for connectivity broadcasts; nothing in this
	 * class unregisters it.
	 */
	protected void registerNetworkReceiver() {
		MobStateReceiver mobStateReceiver = new MobStateReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(mobStateReceiver, filter);
	}

	protected void initNetworkMonitor() throws Exception {
		try {
			// Passes null NetworkInfo here, whereas handleNetworkChange passes the NetworkInfo
			// carried in the message.
			NetworkUtils.refreshNetworkState(null, this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void initAnalytics() {
		// Always enabled here before initStatService, which only logs when analytics are disabled.
		AnalyticsManager.setEnabled(true);
		AnalyticsManager.initStatService(this);
	}

	protected abstract void onPostMessage(Message msg);

	protected abstract void onHandleMessage(Message msg);

	/** ids */
	private static final int NETWORK_CHANGE = 100;
	protected static final int LOW_MEMORY = 500;
	protected static final int CLEAR_WEB_CACHE = 501;
	protected static final int MEMORY_HANDLED = -494949;

	/**
	 * Runs on the looper given at construction, which initialize sets to the main looper, so its
	 * work, including the WebView and the toasts, happens on the main thread.
	 */
	public class MessageHandler extends Handler {

		private List<MainThreadHandler> listeners;

		public MessageHandler(Looper looper) {
			super(looper);
			listeners = new ArrayList<MainThreadHandler>();
		}

		@Override
		public void handleMessage(Message message) {
			try {
				switch (message.what) {
				case NETWORK_CHANGE:
					handleNetworkChange(message);
					// After the state refresh, a short toast warns that the connection is now
					// mobile data, shown only when it is connected, not Wi-Fi, and an app screen
					// is in the foreground.
					if (NetworkUtils.isNetworkConnected(instance) && !NetworkUtils.isWifi(instance)) {
						if (ApkInstaller.isForeground(instance)) {
							Toast.makeText(instance, getResources().getString(R.string.net_work_change_mobile_toast), Toast.LENGTH_SHORT).show();
						}
					}
					break;
				case CLEAR_WEB_CACHE:
					clearWebCache();
					break;
				case LOW_MEMORY:
					// LOW_MEMORY gets no work beyond the marker, which suppresses the listener and
					// onPostMessage steps below.
					markMessageHandled(message);
					break;
				default:
					onHandleMessage(message);
					break;
				}
				// Checked after the switch so that any branch, including onHandleMessage through
				// markMessageHandled, can stop further delivery.
				if (message.arg1 != MEMORY_HANDLED) {
					for (MainThreadHandler handler : listeners) {
						handler.handleMessage(message);
					}
				}
				if (message.arg1 != MEMORY_HANDLED) {
					onPostMessage(message);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	protected void markMessageHandled(Message message) {
		// This overwrites arg1, so a message marked this way loses any value the sender put there.
		message.arg1 = MEMORY_HANDLED;
	}

	private void clearWebCache() {
		// A throwaway WebView exists only to call clearCache(true), which also removes the cached
		// disk files.
		new WebView(this).clearCache(true);
	}

	public String getAppProcessName() {
		return processName;
	}

	public boolean isInitialized() {
		return initialized;
	}

	public String getChannelName() {
		return getAppConfig().getRootPathName();
	}

	/**
	 * Null until initialize runs; postMessage and postEmptyMessage silently drop messages while it
	 * is null.
	 */
	private AMApplication<A, B, C, D>.MessageHandler handler;

	private void handleNetworkChange(Message msg) {
		NetworkUtils.refreshNetworkState((NetworkInfo) msg.obj, this);
	}

	/**
	 * Looks up this pid among the running app processes. If the lookup fails or finds nothing, it
	 * falls back to the package name, because isMainProcess is still false when onCreate calls
	 * this; the process is then treated as main.
	 */
	private String getCurrentProcessName(Context context) {
		String mainProcessName = null;
		int pid = android.os.Process.myPid();
		try {
			ActivityManager mActivityManager = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);
			List<ActivityManager.RunningAppProcessInfo> processes = mActivityManager.getRunningAppProcesses();
			if (processes != null) {
				for (ActivityManager.RunningAppProcessInfo appProcess : processes) {
					if (appProcess.pid == pid) {
						mainProcessName = appProcess.processName;
						break;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (mainProcessName == null && !isMainProcess) {
			mainProcessName = getPackageName();
		}
		return mainProcessName;
	}

	public void postMessage(Message msg) {
		if (handler != null) {
			handler.sendMessage(msg);
		}
	}

	public void postEmptyMessage(int msg) {
		if (handler != null) {
			handler.sendEmptyMessage(msg);
		}
	}

	public MessageHandler getHandler() {
		return handler;
	}
}
