/*
 * Base for in-app purchase modules. It takes message IDs sent from the native game side and routes
 * each one to an overridable hook. When the only_iap_module flag is set, it also answers a set of
 * ad queries with fixed values that report no ad. Every lifecycle callback shown here is empty, so
 * a subclass overrides only what it uses. Purchase rules come from the shared PurchaseRule
 * instance.
 */
package com.fenvabex.iap;

import android.content.Intent;
import android.content.res.Configuration;

import com.fenvabex.modules.IModule;
import com.fenvabex.utils.MetaDataUtils;
import com.fenvabex.utils.ToastUtils;

import wj.utils.WJUtils;

public abstract class AbstractGameIapModule implements IModule {
    /**
     * Read once from the app's metadata when the module is constructed. When true, this module
     * also handles the rewarded-video message and the ad queries below.
     */
    private boolean onlyIap = MetaDataUtils.getBooleanValue("only_iap_module");

    public PurchaseRule getRule() {
        return PurchaseRule.getInstance();
    }

    protected void doPurchase(String strPayCode) {

    }

    public void onActivityCreate() {

    }

    public void onActivityDestroy() {

    }

    public void onActivityPause() {

    }

    public void onActivityResume() {

    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    public void onNewIntent(final Intent intent) {

    }

    public void onRestart() {

    }

    public void onConfigurationChanged(Configuration newConfig) {

    }


    public void onApplicationCreate() {
    }

    @Override
    public void onTerminate() {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    /**
     * IDs not listed here have no effect. value is passed unchanged to the hooks that take it; for
     * a purchase it is the pay code.
     */
    public void onReceiveCppMessage(int nMessageID,String value) {
        switch (nMessageID) {
            case WJUtils._ACTION_VOID_CALLBACK_INAPP_PURCHASE:
                doPurchase(value);
                break;
            case WJUtils.ACTION_VOID_CONFIRM_QUIT:
                // enableCustomExitDialog returns false by default, so a quit confirmation does
                // nothing here unless a subclass overrides both methods.
                if (enableCustomExitDialog()) {
                    showCustomExitDialog();
                }
                break;
            case WJUtils.ACTION_VOID_ADCOLONY_PLAY_VIDEO:
                // Without the flag the video request is ignored here. With it, the default
                // reaction is only a toast.
                if (onlyIap) {
                    reviewChannelRewardedAction();
                }
                break;
            case WJUtils._ACTION_VOID_SHOW_HUAWEI_SIGNIN_BUTTON:
                showSignInButton(value);
                break;
            case WJUtils._ACTION_VOID_HIDE_HUAWEI_SIGNIN_BUTTON:
                hideSignInButton(value);
                break;
            case WJUtils._ACTION_VOID_CHECK_IAP_PURCHASE_FINISH:
                checkUnFinishOrder();
                break;
            case WJUtils._ACTION_VOID_PLATFORM_GAME_PROMO:
                openCasualGamesPage();
                break;
        }
    }

    /**
     * Returns null for any ID not listed here, and for every ID when onlyIap is false. null means
     * this module gives no answer.
     */
    public String onReceiveCppMessageAndReturn(int nMessageID, String value) {
        if (onlyIap) {
            switch (nMessageID) {
                case WJUtils._ACTION_RETSTR_GET_ADS_REAL_SIZE:
                    // Ad size comes back as zero width and height, and readiness and visibility as
                    // "0" or "N", so no ad is reported as ready or shown.
                    return "{0,0}";
                case WJUtils.ACTION_RETSTR_ADCOLONY_IS_READY:
                    return "0";
                case WJUtils._ACTION_RETSTR_ADS_REALLY_VISIBLE:
                    return "N";
                case WJUtils._ACTION_RETSTR_INTERSTITIAL_READY:
                    return "0";
                case WJUtils._ACTION_RETSTR_ADS_VISIBLE:
                    return "N";
            }
        }
        return null;
    }

    protected boolean enableCustomExitDialog() {
        return false;
    }

    protected void hideSignInButton(String value) {

    }

    protected void showSignInButton(String value) {

    }

    /**
     * 打开自家休闲游戏页面
     */
    protected void openCasualGamesPage() {

    }

    protected void checkUnFinishOrder() {
    }

    protected void showCustomExitDialog() {
    }

    /**
     * Default reaction to a rewarded-video request in IAP-only mode: a toast saying no ad is
     * available now and to try again later.
     */
    protected void reviewChannelRewardedAction() {
        ToastUtils.show("暂无广告，请稍后再试");
    }
}
