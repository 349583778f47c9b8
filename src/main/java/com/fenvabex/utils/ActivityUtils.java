/*
 * Returns the display metrics of the resources of the application held by ModuleProvider.
 */
package com.fenvabex.utils;

import android.util.DisplayMetrics;

import com.fenvabex.modules.ModuleProvider;

public final class ActivityUtils {

    public static DisplayMetrics getScreenMetrics() {
        return ModuleProvider.get().getApplication().getResources().getDisplayMetrics();
    }
}
