// Stand-in for the ad network SDK (not served; it is outside this project): a loaded rewarded video. A
// show reports the start, then SHOW_TIME later the video's end, the reward named in the slot and
// the close.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;

public class TTRewardVideoAd {
    private final AdSlot slot;
    private RewardAdInteractionListener listener;

    TTRewardVideoAd(AdSlot slot) {
        this.slot = slot;
    }

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        this.listener = listener;
    }

    /** Stand-in ads open web pages, so no download is ever reported. */
    public void setDownloadListener(TTAppDownloadListener listener) {
    }

    public void showRewardVideoAd(Activity activity, TTAdConstant.RitScenes scenes, String sceneName) {
        TTAdNative.MAIN.post(listener::onAdShow);
        TTAdNative.MAIN.postDelayed(() -> {
            listener.onVideoComplete();
            // Always verified here; in the SDK the reward check can report false.
            listener.onRewardVerify(true, slot.rewardAmount, slot.rewardName, 0, "");
            listener.onAdClose();
        }, TTAdNative.SHOW_TIME);
    }

    public interface RewardAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onVideoError();

        void onRewardVerify(boolean verify, int amount, String name, int errorCode, String errorMsg);

        void onSkippedVideo();
    }
}
