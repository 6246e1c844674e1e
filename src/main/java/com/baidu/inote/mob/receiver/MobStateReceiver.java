package com.baidu.inote.mob.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Message;

import com.baidu.inote.mob.AMApplication;

/**
 * Passes connectivity changes to the application handler as message 100 (NETWORK_CHANGE) with
 * the active NetworkInfo (null when offline) as obj.
 * 
 */

public class MobStateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null && ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            Message msg = Message.obtain();
            msg.what = 100;
            msg.obj = cm != null ? cm.getActiveNetworkInfo() : null;
            AMApplication.getInstance().postMessage(msg);
        }
    }
}
