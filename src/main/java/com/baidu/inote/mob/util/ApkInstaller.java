/*
 * Static helpers for app and device state. Two helpers query ActivityManager, about this app's own
 * process and about a running service class. install hands an apk file to the system through an
 * ACTION_VIEW intent. The keyboard helpers go through InputMethodManager, and showSoftInput defers
 * showKeyboard until the EditText has processed its pending work.
 */
package com.baidu.inote.mob.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.io.File;
import java.util.List;

/**
 * App, service, install and soft keyboard helpers
 * 
 */

public class ApkInstaller {

    /**
     * True when this app's process is in the foreground.
     */
    public static boolean isForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        // A null process list is treated as not in the foreground.
        if (processes == null) {
            return false;
        }
        // Only a process whose name equals the package name matches, so a process named with a
        // suffix after the package is skipped. The first match decides the result.
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (process.processName.equals(context.getPackageName())) {
                // Only IMPORTANCE_FOREGROUND counts; a visible or service importance gives false.
                return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }

    public static boolean isServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every running service, so the limit never hides a match.
        List<ActivityManager.RunningServiceInfo> services = am.getRunningServices(Integer.MAX_VALUE);
        if (services == null) {
            return false;
        }
        for (ActivityManager.RunningServiceInfo service : services) {
            // The match uses the class name only, whatever package the running service belongs to.
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Opens the system installer for the apk at path.
     */
    public static void install(Context context, String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The MIME type for apk archives makes the system's package installer handle the file URI.
        intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
        // This flag is required when context is not an Activity; otherwise startActivity throws.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void hideKeyboard(Context context, EditText editText) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    public static void showKeyboard(Context context, EditText editText) {
        // Focus is requested first because the input method attaches to the focused view.
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Shows the keyboard once the view is laid out.
     */
    public static void showSoftInput(final Context context, final EditText editText) {
        // post runs the request after the view's pending layout on the UI thread, so the keyboard
        // is asked for once the view is laid out.
        editText.post(new Runnable() {
            @Override
            public void run() {
                showKeyboard(context, editText);
            }
        });
    }
}
