/*
 * Each getInstance call wraps the named private preferences file of the application held by
 * ModuleProvider. put and remove use apply(), which updates memory at once and writes to disk in
 * the background.
 */
package com.fenvabex.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.fenvabex.modules.ModuleProvider;

/**
 * SharedPreferences 的简单封装，一个名字对应一个文件
 */
public final class SPUtils {

    private final SharedPreferences sp;

    private SPUtils(String name) {
        sp = ModuleProvider.get().getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static SPUtils getInstance(String name) {
        return new SPUtils(name);
    }

    /**
     * @return 保存的值，不存在时为 ""
     */
    public String getString(String key) {
        return sp.getString(key, "");
    }

    public void put(String key, String value) {
        sp.edit().putString(key, value).apply();
    }

    public void remove(String key) {
        sp.edit().remove(key).apply();
    }
}
