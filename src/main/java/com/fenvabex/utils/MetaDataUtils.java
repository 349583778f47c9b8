/*
 * Reads the application's manifest meta-data anew on each call through getMetaData(). That method
 * returns an empty Bundle when there is no meta-data or the package lookup fails, so the getters
 * return defaults instead of throwing.
 */
package com.fenvabex.utils;

import android.content.pm.PackageManager;
import android.os.Bundle;

import com.fenvabex.modules.ModuleProvider;

/**
 * 读取 AndroidManifest.xml 中 application 的 meta-data
 */
public final class MetaDataUtils {

    private static Bundle getMetaData() {
        try {
            Bundle metaData = ModuleProvider.get().getApplication().getPackageManager()
                    .getApplicationInfo(ModuleProvider.get().getApplication().getPackageName(), PackageManager.GET_META_DATA).metaData;
            return metaData == null ? new Bundle() : metaData;
        } catch (PackageManager.NameNotFoundException e) {
            return new Bundle();
        }
    }

    public static String getStringValue(String key) {
        return getMetaData().getString(key);
    }

    /**
     * 数字形式的值（aapt 存为 Integer 等）也以字符串返回；不存在时为 null
     */
    public static String getValueCaseToString(String key) {
        Object value = getMetaData().get(key);
        return value == null ? null : String.valueOf(value);
    }

    /**
     * A missing key and a value of another type both read as false.
     */
    public static boolean getBooleanValue(String key) {
        return getMetaData().getBoolean(key);
    }
}
