package com.jalmetec.utilitygeneral3;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * When this app was first installed.
 */
public class AppInstallRecord {

    /**
     * The package's first install time in ms, or 0 when the package manager cannot say.
     */
    public static long getInstallTime(Context context) {
        // Callers cannot tell this 0 from a real time, so 0 must be read as unknown.
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
