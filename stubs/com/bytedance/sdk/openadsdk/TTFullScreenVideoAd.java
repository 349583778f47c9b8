// Stand-in for the ad network SDK (not served; it is outside this project): a loaded full-screen video. A
// show reports the start, then SHOW_TIME later the video's end and the close.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;

public class TTFullScreenVideoAd {
    private FullScreenVideoAdInteractionListener listener;

    public void setFullScreenVideoAdInteractionListener(FullScreenVideoAdInteractionListener listener) {
        this.listener = listener;
    }

    public void showFullScreenVideoAd(Activity activity, TTAdConstant.RitScenes scenes, String sceneName) {
        TTAdNative.MAIN.post(listener::onAdShow);
        TTAdNative.MAIN.postDelayed(() -> {
            listener.onVideoComplete();
            listener.onAdClose();
        }, TTAdNative.SHOW_TIME);
    }

    public interface FullScreenVideoAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onSkippedVideo();
    }
}
