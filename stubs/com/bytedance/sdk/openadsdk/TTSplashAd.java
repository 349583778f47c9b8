// Stand-in for the ad network SDK (not served; it is outside this project): a loaded splash ad. Its
// view is a placeholder; once on screen it reports the show, a click reports a click, and unless
// the app turned the SDK's countdown off, the ad's time runs out after SPLASH_TIME.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.view.View;

public class TTSplashAd {
    private static final long SPLASH_TIME = 5000;

    private final View view;
    private AdInteractionListener listener;
    private boolean sdkCountdown = true;

    TTSplashAd(Context context, AdSlot slot) {
        view = TTAdNative.placeholder(context, "开屏广告 " + slot.codeId, 0, 0);
        view.setOnClickListener(v -> listener.onAdClicked(v, TTAdConstant.INTERACTION_TYPE_BROWSER));
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                // reported once the view is on screen, after the app's own set-up
                TTAdNative.MAIN.post(() -> listener.onAdShow(v, TTAdConstant.INTERACTION_TYPE_BROWSER));
                if (sdkCountdown) {
                    TTAdNative.MAIN.postDelayed(() -> listener.onAdTimeOver(), SPLASH_TIME);
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
    }

    public View getSplashView() {
        return view;
    }

    public void setNotAllowSdkCountdown() {
        sdkCountdown = false;
    }

    public void setSplashInteractionListener(AdInteractionListener listener) {
        this.listener = listener;
    }

    public interface AdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onAdSkip();

        void onAdTimeOver();
    }
}
