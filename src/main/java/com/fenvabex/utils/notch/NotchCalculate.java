/*
 * Computes where a notch cutout of a given width and height sits on the screen, as a Rect in
 * pixels. calculateNotchRect takes the full screen size from getScreenSize and the orientation
 * from isPortrait. In portrait it centers the notch along the top edge; in landscape it centers it
 * along the left edge.
 */
package com.fenvabex.utils.notch;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

/**
 * 辅助计算
 *
 */
class NotchCalculate {

    /**
     * 根据屏幕宽高计算应该绘制区域
     *
     * @param context context
     * @param width 刘海宽
     * @param height 刘海高
     * @return 绘制
     */
    static Rect calculateNotchRect(Context context, int width, int height) {
        int screenWidth;
        int screenHeight;

        // Holds [width, height], taken from getRealSize when that call succeeds and from
        // DisplayMetrics otherwise.
        int[] displaySize = getScreenSize(context);
        screenWidth = displaySize[0];
        screenHeight = displaySize[1];

        boolean isPortrait = isPortrait(context);
        Rect rect;
        if (isPortrait) {// 竖屏模式
            // Portrait case, notch centered on the top edge: a screen width of 1080 with notch
            // width 200 and height 80 gives padding 440 and Rect(440, 0, 640, 80).
            int padding = (screenWidth - width) / 2;
            int top = 0;
            int bottom = height;
            int right = (padding + width);
            rect = new Rect(padding, top, right, bottom);
        } else {
            // Landscape case, notch on the left edge, so its width runs along the screen height: a
            // screen height of 1080 with width 200 and height 80 gives Rect(0, 440, 80, 640).
            int padding = (screenHeight - width) / 2;
            int top = padding;
            int bottom = padding + width;

            int right = height;
            rect = new Rect(0, top, right, bottom);
        }
        return rect;
    }

    /**
     * 通过比较 Configuration 获取当前是什么模式
     *
     * @param context context
     * @return true: 竖屏模式，false: 横屏模式
     */
    static boolean isPortrait(Context context) {
        Configuration configuration = context.getResources().getConfiguration();
        return configuration.orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * 获取屏幕大小，且对于有虚拟按钮的手机，会计算上虚拟按钮的高度。
     *
     * @param context context
     * @return 大小数据 -> [width, height]
     */
    private static int[] getScreenSize(Context context) {
        int[] displaySize = new int[2];

        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
        int w = displayMetrics.widthPixels;
        int h = displayMetrics.heightPixels;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            try {
                Point realSize = new Point();
                // getRealSize is called through reflection. Any Throwable is swallowed, and the
                // DisplayMetrics width and height are kept.
                Display.class.getMethod("getRealSize", Point.class).invoke(display, realSize);
                w = realSize.x;
                h = realSize.y;
            } catch (Throwable e) {
            }
        }

        displaySize[0] = w;
        displaySize[1] = h;
        return displaySize;
    }

}
