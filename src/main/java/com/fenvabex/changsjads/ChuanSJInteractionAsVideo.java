/*
 * Loads a full-screen video from TTAdSdk and offers it to the game as a rewarded ad. load requests
 * one ad at a time, guarded by isLoading; success stores the ad and cancels retries, while failure
 * schedules a retry through AbstractRetryableAd. While showing, it messages the native side on
 * start, click, completion (the reward) and close, and closing at once starts loading the next ad.
 */
package com.fenvabex.changsjads;

import android.app.Activity;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.fenvabex.ads.AbstractRetryableAd;
import com.fenvabex.ads.IGameRewardedAd;
import com.fenvabex.utils.LogUtils;
import com.fenvabex.utils.MetaDataUtils;

import wj.utils.WJUtils;

/**
 * 穿山甲全屏视频，作为激励视频使用：开始、看完（发奖励）、关闭依次通知游戏 54、53、55
 */
public class ChuanSJInteractionAsVideo extends AbstractRetryableAd implements IGameRewardedAd {

    private Activity mActivity;

    private TTAdNative adNative;
    private TTFullScreenVideoAd mVideoAd;
    private AdSlot adSlot;

    private boolean isLoaded = false;
    private boolean isLoading = false;

    public ChuanSJInteractionAsVideo(Activity activity, String codeId) {
        // Stored before the id check, so it is set even when the id is invalid; adNative then
        // stays null, and load, show and the readiness check do nothing or report false.
        mActivity = activity;
        if (!Validator.idIsValid(codeId)) {
            LogUtils.D("Interaction as video ads id is empty.");
            return;
        }

        adNative = TTAdSdk.getAdManager().createAdNative(activity);
        // Any game_orientation other than "portrait" gives HORIZONTAL.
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
        if (isLoading) {
            LogUtils.D("ads  isLoading...");
            return;
        }
        // Cleared before the request, so showRewardedAd ignores the held mVideoAd until the new
        // load succeeds.
        isLoaded = false;
        isLoading = true;

        adNative.loadFullScreenVideoAd(adSlot, new TTAdNative.FullScreenVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                LogUtils.E("load interaction as video error code = " + code + " msg = " + message);
                startRetry();
                isLoading = false;
                isLoaded = false;
            }

            @Override
            public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
                cancelRetry();
                isLoaded = true;
                isLoading = false;
                mVideoAd = ad;
                mVideoAd.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
                    @Override
                    public void onAdShow() {
                        LogUtils.I("interaction as video onAdShow");
                        WJUtils.sendMessageToCpp(WJUtils._ACTION_VOID_CALLBACK_ADCOLONY_VIDEO_START, 0, "3");
                    }

                    @Override
                    public void onAdVideoBarClick() {
                        WJUtils.sendMessageToCpp(WJUtils._ACTION_VOID_CALLBACK_ADS_CLICK, 0, "3");
                    }

                    @Override
                    public void onAdClose() {
                        LogUtils.I("interaction as video onAdClose");
                        // isLoading is false by now, so this load goes ahead and clears isLoaded,
                        // which keeps the ad that just closed from being shown a second time.
                        load();
                        WJUtils.sendMessageToCpp(WJUtils._ACTION_VOID_CALLBACK_ADCOLONY_VIDEO_STOP, 0, "3");
                    }

                    @Override
                    public void onVideoComplete() {
                        // 看完视频即发放奖励
                        WJUtils.sendMessageToCpp(WJUtils._ACTION_VOID_CALLBACK_ADCOLONY_REWARD, 0, "3");
                    }

                    @Override
                    public void onSkippedVideo() {
                        // Skipping sends no message, so a skipped video gives no reward.
                        LogUtils.I("interaction as video onSkippedVideo");
                    }
                });
            }

            @Override
            public void onFullScreenVideoCached() {
                LogUtils.D("interaction as video cached");
            }

            @Override
            public void onFullScreenVideoCached(TTFullScreenVideoAd ad) {
                LogUtils.D("interaction as video cached (TTFullScreenVideoAd)");
            }
        });
    }

    @Override
    public void doCacheCheck() {
        // Reloads unless a retry is pending below the limit; for example, after three failed
        // retries mRetryTime is 3, so cancelRetry resets it to 0 and a new cycle of three retries
        // can start.
        if (!isRetryTaskRunning() || isReachMaxRetryTime()) {
            cancelRetry();
            load();
        }
    }

    @Override
    public void showRewardedAd() {
        if (mVideoAd != null && isLoaded) {
            mVideoAd.showFullScreenVideoAd(mActivity, TTAdConstant.RitScenes.CUSTOMIZE_SCENES, "scenes_video");
        } else {
            // When nothing is ready the call only starts a load; the game gets no start or stop
            // message.
            load();
        }
    }

    @Override
    public boolean isRewardedAdReady() {
        if (!isLoaded) {
            // Checking readiness can start a load, and still returns false for this call.
            load();
        }
        return isLoaded;
    }

    @Override
    public void destroyRewardedAd() {
        mVideoAd = null;
        isLoaded = false;
    }

    @Override
    protected void onExecute() {
        LogUtils.D("Interaction as video reload..");
        load();
    }
}
