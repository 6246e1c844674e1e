// Stand-in for the system helper of the Tencent QQ open SDK (com.tencent.open.d.h, not served by
// any registry): asks the package manager about an installed app.
package com.tencent.open.d;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class h {

    /**
     * The version name of the installed package, or null when it is not installed.
     */
    public static String a(Context context, String packageName) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            return info.versionName != null ? info.versionName : "";
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
