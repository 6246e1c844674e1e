/*
 * Coordinates one-time startup work for the shared instance: a delayed data-analysis task on its
 * own looper thread, and a CacheLoadThread that loads stored data. checkStartLoadCache triggers
 * both. initNeededData loads config, stats, the last session and the header, then sets finished.
 * waitForLoadCache blocks callers until that flag is set. The started, finished and
 * analyzeScheduled flags keep repeated calls from redoing the work.
 */
package com.baidu.mobstat;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

public class LoadCache {
	private volatile boolean started = false;
	private volatile boolean finished = false;
	Context appContext;
	private static final LoadCache instance = new LoadCache();
	private HandlerThread analyzeThread;
	private Handler analyzeHandler;
	volatile boolean analyzeScheduled = false;

	public static LoadCache instance() {
		return instance;
	}

	private LoadCache() {
	}

	/**
	 * Schedules data analysis and starts loading the cache once.
	 */
	public void checkStartLoadCache(final Context context, final boolean cdeEnabled) {
		try {
			// Any failure while scheduling analysis is swallowed so the cache load below still
			// starts.
			instance().doDataAnalyze(context.getApplicationContext());
		} catch (Throwable e) {
		}
		instance().startCacheLoad(context.getApplicationContext(), cdeEnabled);
	}

	public void checkStartLoadCache(final Context context) {
		this.checkStartLoadCache(context, false);
	}

	/**
	 * trigger analyze client data
	 */
	public synchronized void doDataAnalyze(Context context) {
		if (this.analyzeScheduled) {
			return;
		}

		if (context == null) {
			return;
		}

		// A missing or dead thread is replaced, so a handler bound to a stopped looper is not
		// reused.
		if (this.analyzeThread == null || (!this.analyzeThread.isAlive())) {
			this.analyzeThread = new HandlerThread("dataAnalyzeThread");
			this.analyzeThread.start();
			Looper looper = analyzeThread.getLooper();
			if (looper != null) {
				this.analyzeHandler = new Handler(looper);
			}
		}
		// The flag is set only when a handler exists, so a null looper leaves a later call free to
		// retry.
		if (this.analyzeHandler != null) {
			this.analyzeHandler.postDelayed(new AnalyzeDelayTask(this, context), 5 * 1000);
			this.analyzeScheduled = true;
		}
	}

	private synchronized void startCacheLoad(Context context, boolean cdeEnabled) {
		if (context == null) {
			return;
		}
		if (started) {
			return;
		}
		appContext = context.getApplicationContext();
		startLoadThread(cdeEnabled);
		// Set only after the load thread is started; the synchronized method keeps two callers
		// from both starting one.
		this.started = true;
	}

	public synchronized boolean hasBeenStarted() {
		return started;
	}

	public synchronized boolean hasFinished() {
		return finished;
	}

	private synchronized void startLoadThread(boolean cdeEnabled) {
		CacheLoadThread loader = new CacheLoadThread(this, cdeEnabled);
		loader.setPriority(10);
		loader.start();
	}

	public void waitForLoadCache() {
		// Volatile fast path that skips the lock once loading is done.
		if (this.finished) {
			return;
		}
		synchronized (this) {
			while (!this.finished) {
				try {
					// Nothing in this class calls notify, so the 50 ms timeout is what lets the
					// loop see finished; an interrupt is logged and waiting continues.
					wait(50);
				} catch (InterruptedException e) {
					LogUtil2.log(e.getMessage());
				}
			}
		}
	}

	public void initNeededData(Context context, boolean isOpenCDE, boolean logSendWifiOnly) {
		if (this.finished) {
			return;
		}
		// DataCore loads run in this order, and the optional send follows them.
		PrefOperate.loadMetaDataConfig(context);
		DataCore.instance().loadStatData(context);
		DataCore.instance().loadLastSession(context);
		DataCore.instance().installHeader(context);
		if (isOpenCDE) {
			DataCore.instance().saveLogDataToSend(context, true, logSendWifiOnly);
		}
		// Set last, so waiters are released only after every load above has returned.
		this.finished = true;
	}
}
