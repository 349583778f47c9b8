/*
 * Routes link strings to an in-app web dialog, a vendor app store or the system browser, in the
 * same steps as GameUtils.openUrl and its store helpers. The one difference is that the in-app
 * dialog is titled with the privacy agreement string resource.
 */
package com.fenvabex.utils;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.fenvabex.R;
import com.fenvabex.dialog.WebDialogFragment;

/**
 * 链接跳转单位,处理网页、其他应用的商店、其他应用之间的跳转
 * <ol>
 * <li>打开网页</li>
 * <li>打开指定应用的商店页面，已处理国内常用商店: 使用 market:// 前缀</li>
 * <li>打开指定的其他 App: 使用指定 App 的 scheme 处理</li>
 * <li>TODO: 应用间的传参，待处理</li>
 * </ol>
 */
public final class LinkHelper {

    public static void openUrl(Activity parentActivity, String urlAddr) {
        String[] split = urlAddr.split("\\|\\|\\|");
        // Any "|||" in the address sends the part before it to the dialog; for "A|||B", A is shown
        // and B is ignored.
        if (split.length > 1) {
            openInInnerWindow(parentActivity, parentActivity.getString(R.string.privacy_agreement_text_title), split[0]);
        } else {
            try {
                String address = urlAddr;
                // A leading "appmarket" turns the address into a market one; every occurrence in
                // the string is replaced.
                if (urlAddr.startsWith("appmarket")) {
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
            // NEW_TASK is needed because context may not be an Activity.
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
        // Unmatched channel values fall through to the default store helper.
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
        // With a fixed package, a missing store app raises ActivityNotFoundException up to
        // openUrl.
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
        // The '&' join assumes the URL already has a query part.
        url += "&caller=" + context.getPackageName();
        try {
            // getApplicationInfo throws NameNotFoundException for an uninstalled package, which
            // selects the fallback store package.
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
        // Left unbound, the market URI goes to whichever installed app can handle it.
        intent.setData(Uri.parse(url));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void sendMessageToThirdApp(){

    }
}
