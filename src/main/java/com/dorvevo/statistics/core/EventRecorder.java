/*
 * Records in-app interaction events and uploads them in batches on the main thread. recordEvent
 * builds a StatEvent and posts it to the handler, which adds it to pendingEvents, then schedules a
 * send one second later. Each new event first removes any send still waiting, so a batch goes out
 * only after a full second with no new events. On send, the handler copies pendingEvents, passes
 * the copy to the event uploader with a new record task, and clears the list. In the shown code,
 * pendingEvents is touched only inside the handler.
 */
package com.dorvevo.statistics.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.dorvevo.statistics.StatApi;
import com.dorvevo.statistics.event.AppEventHandler;
import com.dorvevo.statistics.model.StatEvent;
import com.dorvevo.statistics.util.StatUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用内交互事件记录
 */
public class EventRecorder {
    private Handler handler;
    private List<StatEvent> pendingEvents = new ArrayList<StatEvent>();

    /**
     * 记录事件
     * @param context 上下文对象
     * @param actionId 事件ID
     * @param params 事件参数
     */
    void recordEvent(Context context, int actionId, String...params){
        // Cancels the send already scheduled so that the one-second timer restarts from this
        // event; a steady stream of events keeps putting off the upload.
        handler.removeMessages(EventHandler.MWHAT_SEND_EVENT);
        long current = System.currentTimeMillis();
        StatEvent event = new StatEvent();
        // The id is the time in milliseconds and actionTime is the same instant in seconds, e.g.
        // 1700000000123 ms gives 1700000000; two events in the same millisecond get the same id.
        event.setId(Long.toString(current));
        event.setActionId(actionId);
        event.setActionTime(current / 1000);
        event.setContext(context.getClass().getName());
        // With no params, param stays unset. Otherwise params are numbered from e1 in a
        // single-quoted object, e.g. ("a", "b'c") gives {'e1':'a','e2':'b\'c'}; the one-param
        // branch produces the same form as the loop.
        if (params == null || params.length <= 0){
        }else if (params.length == 1){
            StringBuilder builder = new StringBuilder();
            builder.append('{');
            builder.append("'e1':'");
            builder.append(escapeParam(params[0])).append("'");
            builder.append('}');
            event.setParam(builder.toString());
        }else{
            StringBuilder builder = new StringBuilder();
            builder.append('{');
            for (int i = 0; i < params.length; i++) {
                builder.append("'e").append(i + 1).append("':'").append(escapeParam(params[i])).append("'");
                if (i < params.length - 1){
                    builder.append(',');
                }
            }
            builder.append('}');
            event.setParam(builder.toString());
        }
        // The try/catch means a failure while formatting the event for the log is itself logged
        // and does not stop the event from being queued.
        if (StatManager.getConfig().isDebugMode()){
            try {
                Log.v(StatApi.TAG, "写入行为统计:" + StatUtil.buildEventParams(event));
            }catch(Exception e){
                Log.d(StatApi.TAG, "行为日志写入错误", e);
            }
        }
        // The event is handed to the handler rather than added to the list here, so pendingEvents
        // changes only on the main looper's thread, in posting order.
        Message message = handler.obtainMessage(EventHandler.MWHAT_NEW_EVENT);
        message.obj = event;
        message.sendToTarget();

        // 1秒内没有新事件时批量上报
        handler.sendEmptyMessageDelayed(EventHandler.MWHAT_SEND_EVENT, 1000);
    }

    public EventRecorder(){
        handler = new EventHandler();
    }

    /**
     * Backslashes are doubled before quotes are escaped, so the backslash added in front of a
     * quote is not doubled again. A null value passes through and StringBuilder then appends it as
     * the text null.
     */
    private static String escapeParam(String value) {
        if (value == null) {
            return null;
        }
        return value.replace("\\", "\\\\").replace("'", "\\'");
    }

    /**
     * Bound to the main looper, so new-event and send messages run one at a time on the main
     * thread in the order they were posted.
     */
    private class EventHandler extends Handler{
        private static final int MWHAT_NEW_EVENT = 1;
        private static final int MWHAT_SEND_EVENT = 2;

        public EventHandler(){
            super(Looper.getMainLooper());
        }


        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MWHAT_NEW_EVENT:
                    StatEvent event = (StatEvent) msg.obj;
                    pendingEvents.add(event);
                    break;
                case MWHAT_SEND_EVENT:
                    ServiceLocator serviceLocator = StatManager.getServiceLocator();
                    // The list is copied before it is handed off, so the clear below does not
                    // empty the batch that was passed to the uploader.
                    ArrayList<StatEvent> events = new ArrayList<StatEvent>(pendingEvents);
                    AppEventHandler eventHandler = serviceLocator.getEventUploader();
                    eventHandler.handleSendEvent(null, serviceLocator.getReportFactory().newRecordTask(),events);
                    pendingEvents.clear();
                    break;
                default:
            }
        }
    }
}
