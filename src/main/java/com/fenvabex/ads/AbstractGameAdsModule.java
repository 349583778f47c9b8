/*
 * Adapts native (C++) ad requests to a set of abstract ad operations that a concrete subclass
 * implements. onReceiveCppMessage routes commands by id to banner, interstitial, rewarded and
 * feed-list calls, and checks the PurchaseRule flags before anything is shown.
 * onReceiveCppMessageAndReturn answers status queries with short strings. Every interstitial
 * request goes through showInterstitial, which checks, in order, the time since construction, a
 * promoted interstitial, the purchase flag and then the monetized interstitial. The isNewAdApi
 * flag links the two entry points: a version query sets it, and it decides how a rewarded-video
 * command is served.
 */
package com.fenvabex.ads;

import android.content.Intent;
import android.content.res.Configuration;
import android.text.TextUtils;

import com.fenvabex.ads.manager.AdManager;
import com.fenvabex.iap.PurchaseRule;
import com.fenvabex.modules.IModule;
import com.fenvabex.utils.LogUtils;

import wj.utils.WJUtils;

/**
 * 广告，旧接口适配类
 */
public abstract class AbstractGameAdsModule implements IModule {
    /**
     * Set once when the module is constructed. firstShowRestricted measures elapsed time from this
     * point, not from any earlier show.
     */
    private final long launchTime = System.currentTimeMillis();

    /**
     * 显示插屏
     *
     * @param interstitialTrigger 广告触发点。
     */
    protected void showInterstitial(int interstitialTrigger) {
        // The order matters. A promoted interstitial can still appear when interstitials are
        // disabled by purchase, because only the monetized one is skipped by the flag below.
        if (firstShowRestricted()) {
            LogUtils.D("Interstitial show restricted. (first show restricted)");
            return;
        }
        // 推广插屏 优先展示
        if (showPromoteInterstitial(interstitialTrigger)) {
            return;
        }
        // 去广告不显示后续的广告
        if (PurchaseRule.getInstance().isDisableInterstitial()) {
            return;
        }
        // 商业化插屏
        showMonetizeInterstitial(interstitialTrigger);
    }

    /**
     * 判断是否需要限制第一次的展示
     *
     * @return true:限制
     */
    private boolean firstShowRestricted() {
        int interFirstShowInterval = AdManager.get().getInterstitialRules().getInterFirstShowInterval();
        // The interval is compared with a millisecond difference. Example: with an interval of
        // 30000 and 10000 ms since construction, 10000 < 30000, so the show is blocked.
        return (System.currentTimeMillis() - launchTime) < interFirstShowInterval;
    }

    /**
     * 显示推广插屏，如果要继续走上线逻辑，需要重写showInterstitial
     *
     * @param interstitialTrigger 游戏定义的插屏触发点。
     * @return true：展示推广插屏，false：显示商业化插屏。
     */
    protected abstract boolean showPromoteInterstitial(int interstitialTrigger);


    /**
     * 显示商业化插屏
     *
     * @param interstitialTrigger 游戏定义的插屏触发点。
     */
    protected abstract void showMonetizeInterstitial(int interstitialTrigger);

    /**
     * 移除所有广告
     */
    protected void removeAllAds() {
        hideBanner();
    }

    protected abstract void showBanner(String placement);

    protected abstract void hideBanner();

    protected abstract String getBannerSize();

    protected abstract boolean bannerIsShown();

    protected abstract boolean isInterstitialReady();

    protected abstract boolean isRewardedAdReady();

    protected abstract void showRewardedAd();

    /**
     * The IModule lifecycle callbacks below do nothing here, so a subclass overrides only the ones
     * it needs.
     */
    @Override
    public void onApplicationCreate() {
    }

    @Override
    public void onActivityCreate() {
    }

    @Override
    public void onActivityResume() {
    }

    @Override
    public void onActivityPause() {
    }

    @Override
    public void onActivityDestroy() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onTerminate() {
    }

    @Override
    public void onRestart() {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }

    @Override
    public void onNewIntent(Intent intent) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    @Override
    public void onReceiveCppMessage(int id, String body) {
        switch (id) {
            case WJUtils._ACTION_VOID_SHOW_ADS: // c++ 主动调用显示Banner
                // A disabled banner returns before the switch ends, so the banner simply stays
                // unshown.
                if (PurchaseRule.getInstance().isDisableBanner()) {
                    return;
                }
                showBanner(body);
                break;
            case WJUtils._ACTION_VOID_HIDE_ADS: // c++ 主动调用隐藏Banner
                hideBanner();
                break;
            case WJUtils.ACTION_VOID_CHARTBOOST: // c++ 主动调用显示插屏
                showInterstitial(getTriggerCompatible(body)); // body = interstitialTrigger
                break;
            case WJUtils._ACTION_VOID_REMOVE_ADS:
                removeAllAds();  // 主动移除所有广告
                break;
            case WJUtils.ACTION_VOID_ADCOLONY_PLAY_VIDEO:
                // isNewAdApi stays false until the native side sends the version query handled in
                // onReceiveCppMessageAndReturn. Until then, a rewarded-video command is served as
                // an interstitial with trigger 5, and the rewarded-ad purchase flag is not
                // checked.
                if (isNewAdApi) {
                    if (PurchaseRule.getInstance().isDisableRewardedAd()) {
                        return;
                    }
                    showRewardedAd();
                } else {
                    // Trigger 5 is the same value that getTriggerCompatible gives for the old code
                    // "3".
                    showInterstitial(5);
                }
                break;
            case WJUtils._ACTION_VOID_FENVABEX_CROSS_INTERSTITIAL:
                showInterstitial(getTriggerCompatible(body));
                break;
            case WJUtils._ACTION_VOID_HIDE_FEEDLIST:
            case WJUtils._ACTION_VOID_HIDE_FEED_LIST_AD:
                hideFeedListAd();
                break;
            case WJUtils._ACTION_VOID_SHOW_FEEDLIST:
            case WJUtils._ACTION_VOID_SHOW_FEED_LIST_AD:
                if (PurchaseRule.getInstance().isDisableFeedListAd()) {
                    return;
                }
                showFeedListAd(body);
                break;
            case 2000:
                // Id 2000 carries the trigger as a plain number instead of an old code. A body
                // that is not a decimal integer, including null, makes Integer.parseInt throw
                // NumberFormatException.
                showInterstitial(Integer.parseInt(body));
                break;
            default:
                break;
        }
    }

    /**
     * 兼容旧版本的插屏类型
     */
    private int getTriggerCompatible(String body) {
        // Maps old code strings to triggers: "1" gives 0, "2" gives 2 and "3" gives 5. Null, an
        // empty string or any other string gives -1.
        if (TextUtils.isEmpty(body)) {
            return -1;
        }
        switch (body) {
            case "1":
                return 0;
            case "2":
                return 2;
            case "3":
                return 5;
            default:
                return -1;
        }
    }

    /**
     * true代表c++走新的广告接口。
     */
    private boolean isNewAdApi;

    public boolean isNewAdApi() {
        return isNewAdApi;
    }

    @Override
    public String onReceiveCppMessageAndReturn(int id, String body) {
        switch (id) {
            case WJUtils._ACTION_RETSTR_ADS_VISIBLE:  // c++ 主动调用banner是否是显示状态
            case WJUtils._ACTION_RETSTR_ADS_REALLY_VISIBLE:
                // Both visibility ids give the same answer, "Y" or "N". The ready queries below
                // answer "1" or "0".
                return bannerIsShown() ? "Y" : "N";
            case WJUtils.ACTION_RETSTR_ADCOLONY_IS_READY:
                return isRewardedAdReady() ? "1" : "0";
            case WJUtils._ACTION_RETSTR_GET_ADS_REAL_SIZE:
                return getBannerSize();  // banner大小
            case WJUtils._ACTION_RETSTR_INTERSTITIAL_READY: // c++ 向 java 请求插屏广告是否加载就绪
                return isInterstitialReady() ? "1" : "0";
            case WJUtils._ACTION_RETSTR_FENVABEX_ANDROID_NATIVE_VERSION:
                // 新插屏激励设置
                isNewAdApi = true;
                return "Y";
            default:
                // Null means the id is not handled by this module.
                return null;
        }
    }

    /**
     * 信息流广告
     */
    protected void showFeedListAd(String adSize) {
    }

    protected void hideFeedListAd() {
    }
}
