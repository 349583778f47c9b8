/*
 * Answers whether the internet is connected by delegating to the fcm NetworkUtils object with the
 * application held by ModuleProvider.
 */
package com.fenvabex.utils;

import com.fenvabex.modules.ModuleProvider;

/**
 * 网络状态（由 fcm.utils.NetworkUtils 判断）
 */
public final class NetworkUtils {

    public static boolean isInternetConnected() {
        return com.fenvabex.fcm.utils.NetworkUtils.INSTANCE.isInternetConnected(ModuleProvider.get().getApplication());
    }
}
