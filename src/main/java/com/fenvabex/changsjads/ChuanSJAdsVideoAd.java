/*
 * Wraps one rewarded video slot of the ad SDK; the constructor checks the code id, builds an
 * AdSlot and starts the first load, with the class itself as the load listener. load opens the
 * loading state, and onError, onRewardVideoAdLoad and onRewardVideoCached close it. A loaded ad
 * gets an interaction listener that forwards show, click, close and verified-reward events to
 * native code and reloads after close. showRewardedAd plays a loaded ad, or else sets immShow so
 * the next successful load plays at once. Load and playback errors call the base class startRetry,
 * a successful load calls cancelRetry, and onExecute reloads.
 */
package com.fenvabex.changsjads;

import android.app.Activity;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.fenvabex.ads.AbstractRetryableAd;
import com.fenvabex.ads.IGameRewardedAd;
import com.fenvabex.utils.LogUtils;
import com.fenvabex.utils.NetworkUtils;
import com.fenvabex.utils.ToastUtils;

import wj.utils.WJUtils;

public class ChuanSJAdsVideoAd extends AbstractRetryableAd implements TTAdNative.RewardVideoAdListener, IGameRewardedAd {

    private Activity activity;

    private TTRewardVideoAd rewardVideoAd;
    private TTAdNative ttAdNative;
    private AdSlot adSlot;

    /**
     * True from a non-null load result until the ad closes or destroyRewardedAd runs;
     * showRewardedAd and isRewardedAdReady decide from it alone.
     */
    private boolean isLoaded = false;
    /**
     * Set by load and cleared by each load callback; while true, further load calls return without
     * sending a second request.
     */
    private boolean isLoading = false;
    /**
     * Set only by loadAndShow and cleared after one automatic show in onRewardVideoAdLoad.
     */
    private boolean immShow = false;

    public ChuanSJAdsVideoAd(Activity activity, String codeId) {
        this.activity = activity;
        // Returning here leaves ttAdNative null, which turns load and showRewardedAd into no-ops
        // for this instance.
        if (!Validator.idIsValid(codeId)) {
            LogUtils.D("Video ads id is empty.");
            return;
        }

        ttAdNative = TTAdSdk.getAdManager().createAdNative(activity);

        adSlot = new AdSlot.Builder().setCodeId(codeId)
                .setSupportDeepLink(true)
                .setRewardName("激励视频奖励")
                .setRewardAmount(1)
                .setUserID("")
                .setExpressViewAcceptedSize(500, 500)
                .setImageAcceptedSize(1920, 1080)
                .build();

        load();
    }

    public void load() {
        if (ttAdNative == null) {
            return;
        }
        // Calls from isRewardedAdReady, doCacheCheck, onExecute and onAdClose can overlap, so only
        // the first one while a request is pending is sent.
        if (isLoading) {
            LogUtils.D("is loading.");
            return;
        }
        isLoading = true;
        ttAdNative.loadRewardVideoAd(adSlot, this);
    }

    private void loadAndShow() {
        immShow = true;
        load();
    }

    public boolean isLoaded() {
        return isLoaded;
    }

    @Override
    public void onError(int code, String message) {
        LogUtils.E("load rewarded video error " + code + " > " + message);
        // Both flags are cleared before startRetry so the retry's load is not dropped by the
        // isLoading guard.
        isLoaded = false;
        isLoading = false;
        startRetry();
    }

    @Override
    public void onRewardVideoCached(TTRewardVideoAd ttRewardVideoAd) {
        isLoading = false;
    }

    @Override
    public void onRewardVideoAdLoad(TTRewardVideoAd ttRewardVideoAd) {
        LogUtils.D("video loaded.");
        // Any result, even a null ad, ends the retry cycle started by earlier errors.
        cancelRetry();
        isLoading = false;
        if (ttRewardVideoAd == null) {
            LogUtils.E("ttInteraction ad is null. ");
            return;
        }
        isLoaded = true;
        rewardVideoAd = ttRewardVideoAd;
        rewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
            @Override
            public void onAdShow() {
                LogUtils.D("video onShow.");
                WJUtils.sendMessageToCpp(WJUtils._ACTION_VOID_CALLBACK_ADCOLONY_VIDEO_START, 0, "3");
            }

            @Override
            public void onAdVideoBarClick() {
                WJUtils.sendMessageToCpp(WJUtils._ACTION_VOID_CALLBACK_ADS_CLICK, 0, "3");
            }

            @Override
            public void onAdClose() {
                // isLoaded is cleared before the reload so a closed ad is not shown again while
                // the next one loads.
                isLoaded = false;
                load();
                // Every native callback in this class passes the same tag "3".
                WJUtils.sendMessageToCpp(WJUtils._ACTION_VOID_CALLBACK_ADCOLONY_VIDEO_STOP, 0, "3");
            }

            @Override
            public void onVideoComplete() {
                LogUtils.D("onVideoComplete");
            }

            @Override
            public void onVideoError() {
                LogUtils.E("video error. ");
                // A playback error starts the same retry as a load error.
                startRetry();
            }

            @Override
            public void onRewardVerify(boolean verify, int i, String s, int i1, String s1) {
                LogUtils.D("onRewardVerify");
                // The reward message is sent only when the SDK reports the reward as verified.
                if (verify) {
                    WJUtils.sendMessageToCpp(WJUtils._ACTION_VOID_CALLBACK_ADCOLONY_REWARD, 0, "3");
                }
            }

            @Override
            public void onSkippedVideo() {

            }
        });
        rewardVideoAd.setDownloadListener(new TTAppDownloadListener() {
            @Override
            public void onIdle() {

            }

            @Override
            public void onDownloadActive(long l, long l1, String s, String s1) {

            }

            @Override
            public void onDownloadPaused(long l, long l1, String s, String s1) {

            }

            @Override
            public void onDownloadFailed(long l, long l1, String s, String s1) {

            }

            @Override
            public void onDownloadFinished(long l, String s, String s1) {

            }

            @Override
            public void onInstalled(String s, String s1) {

            }
        });

        // Covers the case where showRewardedAd was called with no ad ready: the ad plays as soon
        // as it arrives, and immShow is reset so later loads only cache.
        if (immShow) {
            rewardVideoAd.showRewardVideoAd(activity, TTAdConstant.RitScenes.CUSTOMIZE_SCENES, "scenes_video");
            immShow = false;
        }
    }

    @Override
    public void doCacheCheck() {
        // Reloads now when no retry task is running or the retries are used up, cancelling any
        // pending retry first so both do not load.
        if (!isRetryTaskRunning() || isReachMaxRetryTime()) {
            cancelRetry();
            load();
        }
    }

    @Override
    public void showRewardedAd() {
        if (ttAdNative == null) {
            return;
        }
        if (isLoaded) {
            rewardVideoAd.showRewardVideoAd(activity, TTAdConstant.RitScenes.CUSTOMIZE_SCENES, "scenes_video");
        } else {
            // The toast depends only on connectivity; the load is started in either case.
            loadAndShow();
            if (NetworkUtils.isInternetConnected()) {
                ToastUtils.show("正在获取...");
            } else {
                ToastUtils.show("网络错误，请连接网络后重试。");
            }
        }
    }

    @Override
    public boolean isRewardedAdReady() {
        // A readiness check also starts a load when nothing is loaded, so polling this method
        // keeps a load going.
        if (!isLoaded) {
            load();
        }
        return isLoaded;
    }

    @Override
    public void destroyRewardedAd() {
        // Drops the reference and clears isLoaded, so showRewardedAd after this loads a new ad.
        if (rewardVideoAd != null) {
            rewardVideoAd = null;
        }
        isLoaded = false;
    }

    @Override
    protected void onExecute() {
        LogUtils.D("video reload..");
        // Goes through load, so a run while a request is pending does nothing.
        load();
    }

    @Override
    public void onRewardVideoCached() {

    }

}
