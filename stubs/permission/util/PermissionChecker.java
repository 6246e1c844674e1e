// Stand-in for the permission helper library permission.util (not served by any registry):
// runtime permission checks, handed on to the PermissionsDispatcher stand-in's PermissionUtils.
package permission.util;

import android.app.Activity;
import android.content.Context;

import permissions.dispatcher.PermissionUtils;

public final class PermissionChecker {

    private PermissionChecker() {
    }

    /**
     * True when every permission is granted to the app.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        return PermissionUtils.hasSelfPermissions(context, permissions);
    }

    /**
     * True when the system asks to explain at least one of the permissions before requesting it.
     */
    public static boolean shouldShowRationale(Activity activity, String... permissions) {
        return PermissionUtils.shouldShowRequestPermissionRationale(activity, permissions);
    }

    /**
     * True when the request result granted every permission asked for; false for an empty result
     * (a cancelled request).
     */
    public static boolean verifyPermissions(int... grantResults) {
        return PermissionUtils.verifyPermissions(grantResults);
    }
}
