/*
 * Asks the package manager for the launcher package's ApplicationInfo and reports its enabled
 * flag, treating a package that is not installed as not enabled.
 */
package com.norletor.commonframework.iqpro;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * Tells whether the iQ Pro launcher is installed and enabled on this display.
 */
public final class SMARTIQProManager {
    public static final String IQ_PRO_LAUNCHER_PACKAGE = "com.norletor.iqpro.launcher";

    private final Context mContext;

    public SMARTIQProManager(Context context) {
        // Holding the application context keeps an activity passed in from being retained by this
        // object.
        mContext = context.getApplicationContext();
    }

    public boolean checkIQProLauncherEnabled() {
        try {
            ApplicationInfo info = mContext.getPackageManager().getApplicationInfo(IQ_PRO_LAUNCHER_PACKAGE, 0);
            return info.enabled;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
