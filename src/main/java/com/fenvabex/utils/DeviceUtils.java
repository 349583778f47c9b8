/*
 * Returns the device identifiers string that TrackerUtils builds from the application held by
 * ModuleProvider.
 */
package com.fenvabex.utils;

import com.fenvabex.modules.ModuleProvider;
import com.fenvabex.statistics.utils.TrackerUtils;

public final class DeviceUtils {

    public static String getDeviceIdentifiers() {
        return TrackerUtils.getDeviceIdentifiers(ModuleProvider.get().getApplication());
    }
}
