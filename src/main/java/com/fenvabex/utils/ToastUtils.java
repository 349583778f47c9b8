/*
 * Shows a short toast from a string or a string resource. Posting to the application's main
 * handler lets any thread call it, and no activity is needed.
 */
package com.fenvabex.utils;

import android.widget.Toast;

import com.fenvabex.MyApplication;
import com.fenvabex.modules.ModuleProvider;

public final class ToastUtils {

    public static void show(int resId) {
        show(ModuleProvider.get().getApplication().getString(resId));
    }

    public static void show(String text) {
        MyApplication application = ModuleProvider.get().getApplication();
        application.getMainHandler().post(() -> Toast.makeText(application, text, Toast.LENGTH_SHORT).show());
    }
}
