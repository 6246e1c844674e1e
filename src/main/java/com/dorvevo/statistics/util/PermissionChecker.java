/*
 * Asks the system whether this app's own process holds a named permission.
 */
package com.dorvevo.statistics.util;

import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Process;

public class PermissionChecker {

    /**
     * @return PackageManager.PERMISSION_GRANTED or PackageManager.PERMISSION_DENIED for this process
     */
    public static int checkPermission(Application application, String permission) {
        try {
            return application.checkPermission(permission, Process.myPid(), Process.myUid());
        } catch (Exception e) {
            // Any exception is reported as a denial.
            return PackageManager.PERMISSION_DENIED;
        }
    }
}
