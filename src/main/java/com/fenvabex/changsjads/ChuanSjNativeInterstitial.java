/*
 * Loads one template interstitial from TTAdSdk and treats it as ready only after it renders. Load
 * errors, empty results and render failures schedule retries through AbstractRetryableAd, and a
 * successful render cancels them. When a shown ad is dismissed it loads the next one, records the
 * exposure time, refreshes the CDCalculator if one is set, and messages the native side only in
 * Unity games; show and click messages are likewise sent only for Unity games.
 */
package com.fenvabex.changsjads;

import android.app.Activity;
import android.view.View;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.fenvabex.ads.AbstractRetryableAd;
import com.fenvabex.ads.CDCalculator;
import com.fenvabex.ads.IGameInterstitial;
import com.fenvabex.utils.AdsEventRecord;
import com.fenvabex.utils.GameUtils;
import com.fenvabex.utils.LogUtils;

import java.util.List;

import wj.utils.WJUtils;

/**
 * 穿山甲模板插屏：渲染成功才算就绪；关闭时重新加载，并计入共享的 cd
 */
public class ChuanSjNativeInterstitial extends AbstractRetryableAd implements IGameInterstitial, TTAdNative.NativeExpressAdListener {

    private Activity mActivity;

    private TTAdNative adNative;
    private TTNativeExpressAd mTTAd;
    private AdSlot adSlot;

    private boolean isLoaded = false;
    private boolean isLoading = false;

    private CDCalculator cdCalculator;

    public ChuanSjNativeInterstitial(Activity activity, String codeId) {
        // Kept even when the id check fails; adNative then stays null and load returns at once, so
        // this ad never becomes ready.
        mActivity = activity;
        if (!Validator.idIsValid(codeId)) {
            LogUtils.D("Native interstitial ads id is empty.");
            return;
        }

        adNative = TTAdSdk.getAdManager().createAdNative(activity);
        adSlot = new AdSlot.Builder()
                .setCodeId(codeId)
                .setSupportDeepLink(true)
                .setExpressViewAcceptedSize(300, 450)
                .setAdCount(1)
                .build();

        load();
    }

    public void load() {
        if (adNative == null) {
            return;
        }
        if (isLoading) {
            LogUtils.D("ads  isLoading...");
            return;
        }
        // Cleared before the request so a previously rendered ad cannot be shown until the new one
        // renders.
        isLoaded = false;
        isLoading = true;
        adNative.loadInteractionExpressAd(adSlot, this);
    }

    @Override
    public void onError(int code, String message) {
        LogUtils.E("load native interstitial error code = " + code + " msg = " + message);
        startRetry();
        isLoading = false;
        isLoaded = false;
    }

    @Override
    public void onNativeExpressAdLoad(List<TTNativeExpressAd> list) {
        if (list == null || list.size() == 0) {
            LogUtils.E("native interstitial data is null or empty");
            isLoading = false;
            startRetry();
            return;
        }
        mTTAd = list.get(0);
        mTTAd.setExpressInteractionListener(new TTNativeExpressAd.AdInteractionListener() {
            @Override
            public void onAdDismiss() {
                LogUtils.I("onAdDismiss");
                // Reloading first replaces the dismissed ad; isLoaded stays false until the new
                // render succeeds.
                load();
                if (GameUtils.isUnityGame()) {
                    WJUtils.sendMessageToCpp(WJUtils._ACTION_VOID_CALLBACK_INTERSTITIAL_STOP, 0, "2");
                }
                AdsEventRecord.get().recordAdLastExposureTime("interstitial");
                // setCDCalculator may never be called, so a null calculator is skipped.
                if (cdCalculator != null) {
                    cdCalculator.refreshOnPlayFinish();
                }
            }

            @Override
            public void onAdClicked(View view, int type) {
                LogUtils.I("onAdClicked");
                if (GameUtils.isUnityGame()) {
                    WJUtils.sendMessageToCpp(WJUtils._ACTION_VOID_CALLBACK_ADS_CLICK, 0, "2");
                }
            }

            @Override
            public void onAdShow(View view, int type) {
                LogUtils.I("onAdShow");
                if (GameUtils.isUnityGame()) {
                    WJUtils.sendMessageToCpp(WJUtils._ACTION_VOID_CALLBACK_INTERSTITIAL_START, 0, "2");
                }
            }

            @Override
            public void onRenderFail(View view, String msg, int code) {
                LogUtils.E("native interstitial render fail " + code + " " + msg);
                // isLoaded was already cleared by load, so a failed render only frees the loader
                // and schedules a retry.
                isLoading = false;
                startRetry();
            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                cancelRetry();
                isLoaded = true;
                isLoading = false;
            }
        });
        mTTAd.render();
    }

    @Override
    public void doCacheCheck() {
        // Reloads when no retry is waiting or all three retries are spent, with cancelRetry
        // resetting the count to 0; a pending retry under the limit is left to run.
        if (!isRetryTaskRunning() || isReachMaxRetryTime()) {
            cancelRetry();
            load();
        }
    }

    @Override
    public void showInterstitial() {
        if (mTTAd != null && isLoaded) {
            mTTAd.showInteractionExpressAd(mActivity);
        } else {
            // An unready show only starts a load; no start or stop message reaches the game.
            load();
            LogUtils.E("native interstitial is not ready");
        }
    }

    @Override
    public void destroyInterstitial() {
        if (mTTAd != null) {
            // Destroying drops the rendered ad; a later load, from a retry or a readiness check,
            // can fetch a new one.
            mTTAd.destroy();
            mTTAd = null;
        }
        isLoaded = false;
    }

    @Override
    public boolean isInterstitialReady() {
        // The readiness check itself can start a load, and still returns false for this call.
        if (!isLoaded) {
            load();
        }
        return isLoaded;
    }

    @Override
    public void setCDCalculator(CDCalculator cdCalculator) {
        this.cdCalculator = cdCalculator;
    }

    @Override
    protected void onExecute() {
        LogUtils.D("Native interstitial reload..");
        load();
    }
}
