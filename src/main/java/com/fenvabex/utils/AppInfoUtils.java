/*
 * Reads the app's display label through the package manager and the version name from the
 * application held by ModuleProvider; both are read fresh on each call.
 */
package com.fenvabex.utils;

import com.fenvabex.MyApplication;
import com.fenvabex.modules.ModuleProvider;

public final class AppInfoUtils {

    public static String getAppName() {
        MyApplication application = ModuleProvider.get().getApplication();
        return application.getPackageManager().getApplicationLabel(application.getApplicationInfo()).toString();
    }

    public static String getVersionName() {
        return ModuleProvider.get().getApplication().getVersionName();
    }
}
