/*
 * Returns the screen size in pixels as a Point, with width as x and height as y.
 */
package com.fenvabex.utils;

import android.graphics.Point;
import android.util.DisplayMetrics;

public final class ScreenUtils {

    /**
     * @return 屏幕宽高（像素）
     */
    public static Point getScreenMetrics() {
        DisplayMetrics dm = ActivityUtils.getScreenMetrics();
        return new Point(dm.widthPixels, dm.heightPixels);
    }
}
