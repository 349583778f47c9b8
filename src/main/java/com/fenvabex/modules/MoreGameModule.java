/*
 * Drives the promotional "more games" button and dialog in response to numbered messages from
 * native code, forwarding each request to the PromoteMoreGameAd singleton and reporting show and
 * click events through PromoteTracker. On audit channels, which are fixed at construction, native
 * show, hide and dialog requests are ignored and the load queries answer "not loaded";
 * hideMoreGameButton and the two tracking messages still act. onActivityCreate initialises and
 * loads the ad and attaches a listener that reports shown and closed events back to native code.
 * The Activity for that call comes from ModuleProvider.
 */
package com.fenvabex.modules;

import android.content.Intent;
import android.content.res.Configuration;
import android.util.Log;

import com.fenvabex.libpromo.IPromoteAdListener;
import com.fenvabex.libpromo.PromoteMoreGameAd;
import com.fenvabex.libpromo.tracker.PromoteTracker;
import com.fenvabex.utils.MetaDataUtils;

import wj.utils.WJUtils;

@ModulePriority(999)
public class MoreGameModule implements IModule {


    /**
     * The last parameter string from a native show request, replayed by showMoreGameButton; it
     * stays null until the first such request.
     */
    private String mMoreGameShowParams;

    /**
     * Records what the native side last asked for, regardless of mForceHide; it is read through
     * moreGameLastTimeIsVisible.
     */
    private boolean mLastTimeIsVisible;

    /**
     * Set by hideMoreGameButton and cleared by showMoreGameButton. While it is set, native show
     * requests still store their params and visibility but do not display the button.
     */
    private boolean mForceHide;

    /**
     * Set by a native click-tracking message. The next dialog request then skips its own click
     * event, so one click is tracked once, and clears the flag.
     */
    private boolean MGClickEventSended;

    /**
     * Fixed at construction from the FENVABEX_CHANNEL meta-data; on these channels every show request
     * and load query is ignored.
     */
    private boolean auditChannel;

    public MoreGameModule() {
        String channel = MetaDataUtils.getStringValue("FENVABEX_CHANNEL");
        auditChannel = "AUDIT".equals(channel) || "AIYOUXI".equals(channel);
    }

    public boolean moreGameLastTimeIsVisible() {
        return mLastTimeIsVisible;
    }

    /**
     * Redisplays the button with the stored params without checking mLastTimeIsVisible.
     */
    public void showMoreGameButton() {
        mForceHide = false;
        if (!auditChannel) {
            PromoteMoreGameAd.getInstance().showMoreGameButton(mMoreGameShowParams);
        }
    }

    /**
     * Hides the button at once, on audit channels too, and blocks later native show requests until
     * showMoreGameButton is called.
     */
    public void hideMoreGameButton() {
        mForceHide = true;
        PromoteMoreGameAd.getInstance().hideMoreGameButton();
    }

    @Override
    public void onReceiveCppMessage(int id, String message) {
        switch (id) {
            /*显示更多游戏按钮*/
            case WJUtils._ACTION_VOID_MOREGAME_SHOW_BUTTON:
                Log.d("WJUtilsAndroid", "MoreGame button shown.");
                if (!auditChannel) {
                    mLastTimeIsVisible = true;
                    mMoreGameShowParams = message;
                    // The request is stored above even while it is blocked, so showMoreGameButton
                    // can replay it later.
                    if (!mForceHide) {
                        PromoteMoreGameAd.getInstance().showMoreGameButton(message);
                    }
                }
                break;
            /*隐藏更多游戏按钮*/
            case WJUtils._ACTION_VOID_MOREGAME_HIDE_BUTTON:
                Log.d("WJUtilsAndroid", "MoreGame button hide.");
                if (!auditChannel) {
                    mLastTimeIsVisible = false;
                    PromoteMoreGameAd.getInstance().hideMoreGameButton();
                }
                break;
            /*显示更多游戏对话框*/
            case WJUtils._ACTION_VOID_MOREGAME_SHOW_DIALOG:
                Log.d("WJUtilsAndroid", "MoreGame dialog show.");
                if (!auditChannel) {
                    // If BUTTON_CLICK arrived first, this event is skipped; a dialog opened
                    // without that message is tracked as a click here.
                    if (!MGClickEventSended) {
                        PromoteTracker.trackMoreGameEntry().click().entry("moregame_butt_game_own").start();
                    }
                    PromoteMoreGameAd.getInstance().show();
                    // Reset after each dialog, so the next dialog tracks its own click unless
                    // another BUTTON_CLICK comes before it.
                    MGClickEventSended = false;
                }
                break;
            /*更多游戏按钮展示统计*/
            case WJUtils._ACTION_VOID_MOREGAME_BUTTON_SHOW:
                PromoteTracker.trackMoreGameEntry().show().entry("moregame_butt_game_own").start();
                break;
            /*更多游戏按钮点击统计*/
            case WJUtils._ACTION_VOID_MOREGAME_BUTTON_CLICK:
                MGClickEventSended = true;
                PromoteTracker.trackMoreGameEntry().click().entry("moregame_butt_game_own").start();
                break;
            default:
                break;
        }
    }

    @Override
    public String onReceiveCppMessageAndReturn(int id, String message) {
        switch (id) {
            /*获取更多游戏是否可用（加载了资源）*/
            case WJUtils._ACTION_RETSTR_GET_MOREGAME_ENABLED:
                if (auditChannel) {
                    // Audit channels report "not loaded", which matches their ignored show
                    // requests.
                    return "0";
                }
                return PromoteMoreGameAd.getInstance().isLoaded() ? "1" : "0";
            // Same query as _ACTION_RETSTR_GET_MOREGAME_ENABLED but answers "Y" or "N" instead of
            // "1" or "0".
            case 1107:
                if (auditChannel) {
                    return "N";
                }
                return PromoteMoreGameAd.getInstance().isLoaded() ? "Y" : "N";
            default:
                // Any other id returns null.
                return null;
        }
    }

    @Override
    public void onActivityResume() {
        PromoteMoreGameAd.getInstance().onResume();
    }

    @Override
    public void onActivityPause() {
        // The Activity pause is passed on as the ad's onStop.
        PromoteMoreGameAd.getInstance().onStop();
    }

    @Override
    public void onActivityDestroy() {
        PromoteMoreGameAd.getInstance().onDestroy();
    }

    @Override
    public void onActivityCreate() {
        Log.d("WJUtilsAndroid", "MoreGame ad create.");
        // Passes the Activity held by ModuleProvider, which stays null until something assigns it.
        PromoteMoreGameAd.initMoreGameAd(ModuleProvider.get().getActivity());
        PromoteMoreGameAd.getInstance().loadAd();
        // Only onShown and onClose are overridden; each sends its callback id with 0 and an empty
        // string through sendMessageToCppOnlyUnity, and the other events keep the default
        // listener's behaviour.
        PromoteMoreGameAd.getInstance().setPromoteAdListener(new IPromoteAdListener.PromoteAdDefaultListener() {
            @Override
            public void onShown() {
                WJUtils.sendMessageToCppOnlyUnity(WJUtils._ACTION_VOID_CALLBACK_MOREGAME_SHOW, 0, "");
            }

            @Override
            public void onClose() {
                WJUtils.sendMessageToCppOnlyUnity(WJUtils._ACTION_VOID_CALLBACK_MOREGAME_CLOSE, 0, "");
            }
        });
    }

    @Override
    public void onRestart() {

    }

    @Override
    public void onNewIntent(Intent intent) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onApplicationCreate() {

    }

    @Override
    public void onTerminate() {

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }
}
