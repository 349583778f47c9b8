/*
 * Detects at class load which game engine is bundled, by probing for a Unity player class and a
 * Cocos JavaScript bridge class. It also offers helpers for starting the game Activity, hiding the
 * navigation bar and opening links. openUrl routes a link string to an in-app web dialog, to a
 * store app chosen by the FENVABEX_CHANNEL metadata value, or to the system browser. Each store
 * helper builds a view Intent, sometimes bound to one store package, and starts it as a new task.
 */
package com.fenvabex.utils;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.view.Window;

import com.fenvabex.AppActivity;
import com.fenvabex.dialog.WebDialogFragment;

/**
 * 游戏相关的工具方法
 */
public final class GameUtils {

    /**
     * 是否是 U3D 游戏
     */
    private static boolean UNITY_GAME;

    static {
        try {
            // Class.forName only loads the class; success just means the Unity runtime is present
            // in the app.
            Class.forName("com.unity3d.player.UnityPlayer");
            UNITY_GAME = true;
        } catch (ClassNotFoundException ignored) {
            UNITY_GAME = false;
        }
    }

    /**
     * 主动调用 Unity 游戏的 Activity，不限定调用者
     *
     * @param activity 调用者
     */
    public static void startAppActivity(Activity activity) {
        // No flags are set, so the launch follows AppActivity's declared launch mode.
        Intent intent = new Intent(activity, AppActivity.class);
        activity.startActivity(intent);
    }

    public static void hideWindowNavigationBar(Window window) {
        if (window == null) {
            return;
        }
        // 如果版本 ≥ KitKat，隐藏导航栏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // IMMERSIVE_STICKY keeps the bar hidden after a swipe briefly reveals it.
            // LAYOUT_STABLE with LAYOUT_FULLSCREEN lays content out under the system bars, so it
            // does not jump when they show or hide. Below KitKat the call does nothing.
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    /**
     * 是否 U3D 游戏
     */
    public static boolean isUnityGame() {
        return UNITY_GAME;
    }

    /**
     * Set by the static block below: true when the Cocos bridge class can be loaded.
     */
    private static boolean H5_GAME;

    static {
        try {
            Class.forName("com.cocos.lib.CocosJavascriptJavaBridge");
            H5_GAME = true;
        } catch (ClassNotFoundException ignored) {
            H5_GAME = false;
        }
    }

    /**
     * 是否 Cocos H5 游戏
     */
    public static boolean isH5Game() {
        return H5_GAME;
    }


    public static void openUrl(Activity parentActivity, String urlAddr) {
        // A link with the "|||" separator, such as "A|||B", opens only A in the in-app dialog,
        // with an empty title.
        String[] split = urlAddr.split("\\|\\|\\|");
        if (split.length > 1) {
            openInInnerWindow(parentActivity, "", split[0]);
        } else {
            try {
                String address = urlAddr;
                if (urlAddr.startsWith("appmarket")) {
                    // replace swaps every "appmarket" occurrence, not only the leading one.
                    address = urlAddr.replace("appmarket", "market");
                }
                if (address.startsWith("market")) {
                    openAppMarket(parentActivity, address);
                } else {
                    openWebUrl(parentActivity, address);
                }
            } catch (ActivityNotFoundException ignored) {
            }
        }
    }

    private static void openInInnerWindow(Activity parentActivity, String title, String url) {
        FragmentManager fragmentManager = parentActivity.getFragmentManager();
        WebDialogFragment.show(fragmentManager, title, url);
    }

    /**
     * 打开网页
     */
    public static void openWebUrl(Context context, String urlAddr) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(urlAddr));
            // NEW_TASK lets this start from a non-Activity context such as the application
            // context.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (ActivityNotFoundException ignored) {
        }
    }

    /**
     * 通过应用市场打开指定 App 的评分页
     *
     * @param context 调用者上下文
     * @param url     跳转标记
     */
    public static void openAppMarket(Context context, String url) throws ActivityNotFoundException {
        // Dispatch depends on the channel value from build metadata; any value not listed uses the
        // unbound market Intent.
        String channel = MetaDataUtils.getStringValue("FENVABEX_CHANNEL");
        switch (channel) {
            case "HUAWEI":
            case "HUAWEI_GAME":
                toHuaweiAppStore(context, url);
                break;
            case "OPPO_APP":
            case "OPPO":
                toOppoAppStore(context, url);
                break;
            case "XIAOMI":
                toXiaomiAppStore(context, url);
                break;
            case "VIVO":
                toVivoAppStore(context, url);
                break;
            default:
                toDefaultAppStore(context, url);
                break;
        }
    }

    /**
     * 前往华为应用商店
     */
    private static void toHuaweiAppStore(Context context, String url) throws ActivityNotFoundException {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Binding the package makes startActivity throw ActivityNotFoundException when that store
        // app is missing, instead of offering another handler.
        intent.setPackage("com.huawei.appmarket");
        intent.setData(Uri.parse(url));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 前往VIVO应用商店
     */
    private static void toVivoAppStore(Context context, String url) throws ActivityNotFoundException {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setPackage("com.bbk.appstore");
        intent.setData(Uri.parse(url));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 跳转至oppo应用商店
     */
    private static void toOppoAppStore(Context context, String url) throws ActivityNotFoundException {
        String packageName = "com.heytap.market";
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The caller package is joined with '&', so the incoming URL is expected to already carry
        // a query string.
        url += "&caller=" + context.getPackageName();
        try {
            // Probes for the first store package; if it is not installed, NameNotFoundException
            // switches to the fallback package name.
            context.getPackageManager().getApplicationInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            packageName = "com.oppo.market";
        }
        intent.setPackage(packageName);
        intent.setData(Uri.parse(url));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 跳转至小米应用商店
     */
    private static void toXiaomiAppStore(Context context, String url) throws ActivityNotFoundException {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setPackage("com.xiaomi.market");
        intent.setData(Uri.parse(url));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 跳转至默认应用商店（一般为Google Play）
     */
    private static void toDefaultAppStore(Context context, String url) throws ActivityNotFoundException {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // With no package set, the system resolves the URI to any installed app that handles it,
        // or throws if none does.
        intent.setData(Uri.parse(url));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void sendMessageToThirdApp() {

    }
}
