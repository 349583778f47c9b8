/*
 * Loads one template feed ad from TTAdSdk, renders it and puts the rendered view in a container
 * inside the SDK view frame. showFeedListAd positions the container and shows it if a render has
 * already succeeded; otherwise it sets needShow and loads, so onRenderSuccess shows it later. Load
 * errors, empty results and render failures schedule retries through AbstractRetryableAd, and a
 * successful render cancels them.
 */
package com.fenvabex.changsjads;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.fenvabex.ads.AbstractRetryableAd;
import com.fenvabex.utils.AdsUtils;
import com.fenvabex.utils.LogUtils;

import java.util.List;

/**
 * 穿山甲信息流（模板）广告：放在 SDK 视图容器中游戏指定的位置，可隐藏、销毁
 */
public class ChuanSJNativeExpressAd extends AbstractRetryableAd implements TTAdNative.NativeExpressAdListener {

    private TTAdNative mTTAdNative;
    private TTNativeExpressAd mTTAd;
    private AdSlot adSlot;
    private FrameLayout feedContainer;

    private boolean isLoaded = false;
    private boolean isLoading = false;
    private boolean needShow = false;

    public ChuanSJNativeExpressAd(Activity activity, String codeId) {
        // An invalid id returns before the container exists, so showFeedListAd stops on the null
        // mTTAdNative, and hide and destroy skip the null container.
        if (!Validator.idIsValid(codeId)) {
            LogUtils.D("Feed ads id is empty.");
            return;
        }

        feedContainer = new FrameLayout(activity);
        // Starts hidden; it becomes visible only through showFeedListAd or through a render that
        // finds needShow set.
        feedContainer.setVisibility(View.GONE);
        AdsUtils.getSDKViewFrame().addView(feedContainer, new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        mTTAdNative = TTAdSdk.getAdManager().createAdNative(activity);
        adSlot = new AdSlot.Builder()
                .setCodeId(codeId)
                .setSupportDeepLink(true)
                .setExpressViewAcceptedSize(320, 0)
                .setAdCount(1)
                .build();

        load();
    }

    public void load() {
        if (mTTAdNative == null) {
            return;
        }
        if (isLoading) {
            LogUtils.D("is loading.");
            return;
        }
        // Unlike the other loaders, isLoaded is not cleared here, so a shown feed stays visible
        // while its replacement loads.
        isLoading = true;
        mTTAdNative.loadNativeExpressAd(adSlot, this);
    }

    @Override
    public void onError(int code, String message) {
        LogUtils.E("load feed ad error code=" + code + " errorMsg = " + message);
        isLoading = false;
        isLoaded = false;
        startRetry();
    }

    @Override
    public void onNativeExpressAdLoad(List<TTNativeExpressAd> list) {
        if (list == null || list.size() == 0) {
            LogUtils.E("feed ad data is null or empty");
            isLoading = false;
            startRetry();
            return;
        }
        mTTAd = list.get(0);
        mTTAd.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
            @Override
            public void onAdClicked(View view, int type) {
                LogUtils.D("feed ad onAdClicked");
            }

            @Override
            public void onAdShow(View view, int type) {
                LogUtils.D("feed ad onAdShow");
            }

            @Override
            public void onRenderFail(View view, String msg, int code) {
                LogUtils.D("feed ad onRenderFail");
                isLoading = false;
                isLoaded = false;
                startRetry();
            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                isLoaded = true;
                isLoading = false;
                // Any older ad view is removed first, so the container holds one view, sized to
                // fill it.
                feedContainer.removeAllViews();
                feedContainer.addView(view, new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                // Shows the ad if the game asked for it before it was ready.
                if (needShow) {
                    feedContainer.setVisibility(View.VISIBLE);
                }
                cancelRetry();
            }
        });
        mTTAd.render();
    }

    /**
     * @param data 位置和大小（像素，相对 SDK 视图容器左上角）："x,y,宽,高"
     */
    public void showFeedListAd(String data) {
        if (mTTAdNative == null) {
            return;
        }
        // Example: "10, 20, 300, 200" gives a 300 by 200 container placed 10 pixels from the left
        // and 20 from the top; trim allows spaces, fields after the fourth are ignored, and a
        // non-number throws NumberFormatException.
        String[] args = data.split(",");
        if (args.length < 4) {
            LogUtils.E("feed ad param error: " + data);
            return;
        }
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                Integer.parseInt(args[2].trim()), Integer.parseInt(args[3].trim()));
        params.leftMargin = Integer.parseInt(args[0].trim());
        params.topMargin = Integer.parseInt(args[1].trim());
        feedContainer.setLayoutParams(params);
        // Set before the ready check so that a render finishing later still shows the ad.
        needShow = true;
        if (isLoaded) {
            feedContainer.setVisibility(View.VISIBLE);
        } else {
            load();
        }
    }

    public void hideFeedListAd() {
        // Cleared so that a render finishing after this call leaves the container hidden.
        needShow = false;
        if (feedContainer != null) {
            feedContainer.setVisibility(View.GONE);
        }
    }

    public void destroyFeedListAd() {
        hideFeedListAd();
        if (feedContainer != null) {
            feedContainer.removeAllViews();
        }
        if (mTTAd != null) {
            mTTAd.destroy();
            mTTAd = null;
        }
        // The container stays attached to the frame, so a later showFeedListAd can load and show
        // again; retries and isLoading are left as they are.
        isLoaded = false;
    }

    @Override
    protected void onExecute() {
        LogUtils.D("Feed ad reload..");
        load();
    }
}
