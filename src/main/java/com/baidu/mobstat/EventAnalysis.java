/*
 * Records analytics events through one shared instance that owns a dedicated looper thread. The
 * flushEvent overloads store an event through DataCore and flush it at once on the caller's
 * thread. The onEvent, onEventStart, onEventEnd and onEventDuration methods instead wrap their
 * arguments in task objects that receive this instance and post them to the handler, so they
 * return immediately. generateKeyword builds the string keys for analysisMap.
 */
package com.baidu.mobstat;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

public class EventAnalysis {
	public static final String KEY_WORD_SEP = "$|$";
	HashMap<String, CacheEntry> analysisMap = new HashMap<>();
	/**
	 * Declared before instance so this thread already exists when the static instance's
	 * constructor starts it; swapping the two fields would make the constructor dereference null.
	 */
	private static HandlerThread handlerThread = new HandlerThread("EventHandleThread");
	private static EventAnalysis instance = new EventAnalysis();
	private static Handler handler;

	private EventAnalysis() {
		handlerThread.start();
		// 10 is Java's maximum thread priority.
		handlerThread.setPriority(10);
		// getLooper blocks until the started thread has prepared its looper, so the handler is
		// usable before getInstance can return.
		handler = new Handler(handlerThread.getLooper());
	}

	public static EventAnalysis getInstance() {
		return instance;
	}

	public void flushEvent(Context context, String eventId, String label, int time, long durationTime, long startTime,
			ExtraInfo extraInfo, Map<String, String> parameter) {
		// The argument just before the extraInfo slot is 0 here, 1 and 2 in the other two
		// overloads.
		DataCore.instance().putEvent(context, eventId, label, time, durationTime, startTime, "", "", 0, 0, extraInfo,
				parameter);
		DataCore.instance().flush(context);
	}

	public void flushEvent(Context context, String eventId, String label, int time, long duration, long startTime,
			String eventBody, String methodName, int methodId) {
		DataCore.instance().putEvent(context, eventId, label, time, duration, startTime, eventBody, methodName,
				methodId, 1, null, null);
		DataCore.instance().flush(context);
	}

	public void flushEvent(Context context, String eventId, String label, int time, long duration, JSONArray label0,
			JSONArray label1, String activityFullName, String viewPath, String methodName, Map<String, String> ext) {
		DataCore.instance().putEvent(context, eventId, label, time, duration, 0L, "", label0, label1, activityFullName,
				viewPath, methodName, Config.EventViewType.EDIT.getValue(), 2, null, ext);
		DataCore.instance().flush(context);
	}

	public void onEvent(Context context, String eventId, String label, int time, long durationTime, String methodName,
			String eventBody, int methodId) {
		// All posting methods share one looper thread, so their tasks run one at a time in posting
		// order; a start posted before its matching end is therefore processed first.
		handler.post(
				new EventPostTask(this, context, eventId, label, time, durationTime, methodName, eventBody, methodId));
	}

	public void onEvent(Context context, String eventId, String label, int time, long durationTime,
			ExtraInfo extraInfo, Map<String, String> paramters) {
		handler.post(new EventInfoPostTask(this, context, eventId, label, time, durationTime, extraInfo, paramters));
	}

	public void onEvent(Context context, String eventId, String label, int time, long durationTime, JSONArray label0,
			JSONArray label1, String activityFullName, String viewPath, String methodName, Map<String, String> ext) {
		handler.post(new EventJsonPostTask(this, context, eventId, label, time, durationTime, label0, label1,
				activityFullName, viewPath, methodName, ext));
	}

	public void onEventStart(Context context, String eventId, String label, long tag) {
		handler.post(new EventStartTask(this, tag, eventId, label));
	}

	public void onEventEnd(Context context, String eventId, String label, long tag, ExtraInfo extraInfo,
			Map<String, String> parameter) {
		handler.post(new EventEndTask(this, eventId, label, tag, context, extraInfo, parameter));
	}

	public void onEventDuration(Context context, String eventId, String label, long duration, ExtraInfo extraInfo,
			Map<String, String> parameter) {
		handler.post(new EventDurationTask(this, duration, context, eventId, label, extraInfo, parameter));
	}

	public String generateKeyword(String eventId, String label) {
		// Keys join the id and label with KEY_WORD_SEP behind a fixed prefix, e.g. eventId "login"
		// and label "a" give "__sdk_login$|$a".
		return "__sdk_" + eventId + KEY_WORD_SEP + label;
	}
}
