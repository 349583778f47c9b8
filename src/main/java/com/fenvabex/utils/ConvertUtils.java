/*
 * Converts dp to pixels, rounded to nearest: at density 2.75, 10 dp gives 27.5 + 0.5 = 28 px.
 */
package com.fenvabex.utils;

import android.content.Context;

import com.fenvabex.modules.ModuleProvider;

public final class ConvertUtils {

    public static int dip2px(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dip2px(int dp) {
        return dip2px(ModuleProvider.get().getApplication(), dp);
    }
}
