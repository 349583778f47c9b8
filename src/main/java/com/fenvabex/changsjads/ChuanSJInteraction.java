/*
 * Loads SDK full-screen video ads to use as interstitials, with a new anonymous listener for each
 * load request. load clears isLoaded and sets isLoading, and the callbacks settle both. A loaded
 * ad gets an interaction listener that, in Unity games, forwards show, click and close to native
 * code. On close it also reloads, records the interstitial exposure time and refreshes the CD
 * calculator. showInterstitial plays a loaded ad or else starts a load; errors call the base class
 * startRetry, a successful load calls cancelRetry, and onExecute reloads.
 */
package com.fenvabex.changsjads;

import android.app.Activity;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.fenvabex.ads.AbstractRetryableAd;
import com.fenvabex.ads.CDCalculator;
import com.fenvabex.ads.IGameInterstitial;
import com.fenvabex.utils.AdsEventRecord;
import com.fenvabex.utils.GameUtils;
import com.fenvabex.utils.LogUtils;
import com.fenvabex.utils.MetaDataUtils;

import wj.utils.WJUtils;

public class ChuanSJInteraction extends AbstractRetryableAd implements IGameInterstitial {

    private Activity mActivity;

    private TTAdNative adNative;
    private TTFullScreenVideoAd mVideoAd;
    private AdSlot adSlot;

    /**
     * Cleared at the start of every load and set only when a full-screen ad arrives.
     */
    private boolean isLoaded = false;
    private boolean isLoading = false;

    private CDCalculator cdCalculator;

    public ChuanSJInteraction(Activity activity, String codeId) {
        mActivity = activity;
        // Returning here leaves adNative null, so load does nothing and showInterstitial and
        // isInterstitialReady always find nothing loaded.
        if (!Validator.idIsValid(codeId)) {
            LogUtils.D("TTFullScreenVideo ads id is empty.");
            return;
        }

        adNative = TTAdSdk.getAdManager().createAdNative(activity);
        // The slot uses the codeId argument; any game_orientation other than "portrait" requests
        // horizontal.
        adSlot = new AdSlot.Builder()
                .setCodeId(codeId)
                .setSupportDeepLink(true)
                .setExpressViewAcceptedSize(500, 500)
                .setImageAcceptedSize(1080, 1920)
                .setOrientation(!MetaDataUtils.getValueCaseToString("game_orientation").equals("portrait") ? TTAdConstant.HORIZONTAL : TTAdConstant.VERTICAL)
                .build();

        load();
    }

    public void load() {
        if (adNative == null) {
            return;
        }
        // Overlapping calls from showInterstitial, isInterstitialReady, doCacheCheck, onExecute
        // and onAdClose send only one request.
        if (isLoading) {
            LogUtils.D("ads  isLoading...");
            return;
        }
        // Starting a load marks the current ad as not ready, even though mVideoAd still refers to
        // it.
        isLoaded = false;
        isLoading = true;

        adNative.loadFullScreenVideoAd(adSlot, new TTAdNative.FullScreenVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                LogUtils.E("load FullVideoAd ad error code = " + code + " msg = " + message);
                // startRetry runs before the flags are reset here, unlike the other ad classes.
                startRetry();
                isLoading = false;
                isLoaded = false;
            }

            @Override
            public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
                // A result ends the retry cycle, marks the ad ready and keeps it for
                // showInterstitial.
                cancelRetry();
                isLoaded = true;
                isLoading = false;
                mVideoAd = ad;
                mVideoAd.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {

                    @Override
                    public void onAdShow() {
                        LogUtils.I("onAdShow");
                        if (GameUtils.isUnityGame()) {
                            WJUtils.sendMessageToCpp(WJUtils._ACTION_VOID_CALLBACK_INTERSTITIAL_START, 0, "2");
                        }
                    }

                    @Override
                    public void onAdVideoBarClick() {
                        LogUtils.I("onAdVideoBarClick");
                        if (GameUtils.isUnityGame()) {
                            WJUtils.sendMessageToCpp(WJUtils._ACTION_VOID_CALLBACK_ADS_CLICK, 0, "2");
                        }
                    }

                    @Override
                    public void onAdClose() {
                        LogUtils.I("onAdClose");
                        // The reload clears isLoaded at once, so the closed ad cannot be shown
                        // again.
                        load();
                        if (GameUtils.isUnityGame()) {
                            WJUtils.sendMessageToCpp(WJUtils._ACTION_VOID_CALLBACK_INTERSTITIAL_STOP, 0, "2");
                        }
                        // The exposure time and the CD refresh are recorded for every close,
                        // whether or not the game is Unity.
                        AdsEventRecord.get().recordAdLastExposureTime("interstitial");
                        if (cdCalculator != null) {
                            cdCalculator.refreshOnPlayFinish();
                        }
                    }

                    @Override
                    public void onVideoComplete() {
                        LogUtils.I("onVideoComplete");
                    }

                    @Override
                    public void onSkippedVideo() {
                        LogUtils.I("onSkippedVideo");
                    }
                });
            }

            @Override
            public void onFullScreenVideoCached() {
                LogUtils.D("FullVideoAd video cached");
            }

            @Override
            public void onFullScreenVideoCached(TTFullScreenVideoAd ad) {
                LogUtils.D("FullVideoAd video cached (TTFullScreenVideoAd)");
            }
        });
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
    public void showInterstitial() {
        // Both checks are needed: mVideoAd keeps the last ad after load has reset isLoaded.
        if (mVideoAd != null && isLoaded) {
            // Shown with the GAME_GIFT_BONUS scene and no custom scene name.
            mVideoAd.showFullScreenVideoAd(mActivity, TTAdConstant.RitScenes.GAME_GIFT_BONUS, null);
        } else {
            load();
            LogUtils.E("mVideoAd is null");
        }
    }

    @Override
    public void setCDCalculator(CDCalculator cdCalculator) {
        this.cdCalculator = cdCalculator;
    }

    @Override
    public void destroyInterstitial() {

    }

    @Override
    public boolean isInterstitialReady() {
        // A readiness check also starts a load when nothing is loaded.
        if (!isLoaded) {
            load();
        }
        return isLoaded;
    }


    @Override
    protected void onExecute() {
        LogUtils.D("Interaction reload..");
        // Goes through load, so a run while a request is pending does nothing.
        load();
    }

}
