/*
 * Receives broadcasts from the client-update notifications and routes each action to an update
 * step: the download-failed action calls downloadLatest, the cancel action sent by
 * DownloadNotification's button stops the download, and the install action records event 120005
 * and installs the APK named by the file_path extra.
 */
package com.baidu.inote;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.baidu.inote.mob.Logger2;
import com.baidu.inote.mob.analytics.AnalyticsManager;
import com.baidu.inote.mob.analytics.StatApiManager;
import com.baidu.inote.mob.util.ApkInstaller;
import com.baidu.inote.mob.util.StringUtils;
import com.baidu.inote.update.UpdateManager;

public class NotificationReceiver extends BroadcastReceiver {

    private static final String TAG = "NotificationReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Both debug logs pass false as their flag, so nothing is logged by default.
        Logger2.debugIf(false, TAG, "intent: " + intent);
        if (intent != null) {
            String action = intent.getAction();
            Logger2.debugIf(false, TAG, "action: " + action + "intent: "+ intent );
            if ("com.baidu.inote.NOTIFY_ACTION_CLIENT_UPDATE_FAIL".equals(action)) {
                UpdateManager.getInstance(context).downloadLatest(true);
            } else if ("com.baidu.inote.NOTIFY_ACTION_CANCEL_CLIENT_UPDATE".equals(action)) {
                UpdateManager.getInstance(context).stopDownload();
            } else if ("com.baidu.inote.NOTIFY_ACTION_INSTALL_UPDATE_CLIENT".equals(action)) {
                //记录安装事件
                StatApiManager.sendEvent(context, 120005);
                AnalyticsManager.onEventId(context, 120005);
                String path = intent.getStringExtra("file_path");
                // Nothing is installed when the file_path extra is missing or empty.
                if (!StringUtils.isEmpty(path)) {
                    ApkInstaller.install(context, path);
                }
            }
        }
    }
}
