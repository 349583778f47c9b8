/*
 * Shows one express banner inside a container view sized by screen orientation and added hidden to
 * the SDK view frame. The class is its own load listener: a result destroys the previous ad, takes
 * the first new one, sets its slide interval and renders it, and only render success marks the
 * banner loaded and puts its view into the container. Load errors, empty results and render
 * failures call the base class startRetry; render success calls cancelRetry. showBanner and
 * hideBanner switch container visibility and the needShow flag, which decides whether a newly
 * rendered banner appears. Clicks can trigger a refresh, and choosing a dislike reason removes the
 * banner, reloads it and updates the CD calculator and the exposure record.
 */
package com.fenvabex.changsjads;

import android.app.Activity;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.DislikeInfo;
import com.bytedance.sdk.openadsdk.FilterWord;
import com.bytedance.sdk.openadsdk.PersonalizationPrompt;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.fenvabex.ads.AbstractRetryableAd;
import com.fenvabex.ads.CDCalculator;
import com.fenvabex.ads.IGameBanner;
import com.fenvabex.utils.AdsEventRecord;
import com.fenvabex.utils.AdsUtils;
import com.fenvabex.utils.ConvertUtils;
import com.fenvabex.utils.GameUtils;
import com.fenvabex.utils.LogUtils;
import com.fenvabex.utils.ScreenUtils;

import java.util.List;
import java.util.Locale;

import wj.utils.WJUtils;

public class ChuanSJBanner extends AbstractRetryableAd implements TTAdNative.NativeExpressAdListener, IGameBanner {

    private Activity mActivity;

    private TTAdNative mTTAdNative;
    private RelativeLayout bannerContainer;
    private TTNativeExpressAd mTTAd;
    /**
     * Passed to setSlideIntervalTime after a cast to int.
     */
    private final long mRefreshTime;
    private AdSlot adSlot;

    /**
     * Set through setIsEnableBannerClickRefresh; when true, a click hides the container and loads
     * a new banner.
     */
    private boolean isEnableBannerClickRefresh;
    private boolean isLoaded = false;
    private boolean isLoading = false;
    /**
     * Set by showBanner once a banner is loaded and cleared by hideBanner, so a banner rendered
     * later by a click refresh or reload reappears only if the last call was showBanner.
     */
    private boolean needShow = false;

    /**
     * Optional; each use is null-checked, and only a dislike selection refreshes it.
     */
    private CDCalculator cdCalculator;

    public ChuanSJBanner(Activity activity, String codeId, long time) {
        mActivity = activity;
        mRefreshTime = time;
        // Returning here leaves mTTAdNative and bannerContainer null; load returns at once, so
        // isLoaded stays false.
        if (!Validator.idIsValid(codeId)) {
            LogUtils.D("Banner ads id is empty.");
            return;
        }

        int adViewWidth, adViewHeight;
        // Landscape asks for a 320x50 dp express view and portrait for 416x65 dp; only the height
        // also sizes the container.
        boolean isLandscape = mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        if (isLandscape) {
            //横屏的宽高(单位dp)
            adViewWidth = 320;
            adViewHeight = 50;
        } else {
            //竖屏的宽高(单位dp)
            adViewWidth = 416;
            adViewHeight = 65;
        }

        bannerContainer = (RelativeLayout) LayoutInflater.from(mActivity).inflate(R.layout.native_insert_ad_layout, null, false);
        // The height is converted to pixels (65 dp is 130 px at density 2), while the width wraps
        // the rendered view.
        bannerContainer.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ConvertUtils.dip2px(activity, adViewHeight)));

        mTTAdNative = TTAdSdk.getAdManager().createAdNative(activity);
        adSlot = new AdSlot.Builder()
                .setCodeId(codeId) //广告位类型id
                .setSupportDeepLink(true)
                .setExpressViewAcceptedSize(adViewWidth, adViewHeight)
                .setImageAcceptedSize(ScreenUtils.getScreenMetrics().x, 175)
                .setAdCount(1)
                .build();
        // The container is attached hidden; it becomes visible only through showBanner or a render
        // with needShow set.
        bannerContainer.setVisibility(View.GONE);
        AdsUtils.getSDKViewFrame().addView(bannerContainer);

        load();
    }

    public void load() {
        if (mTTAdNative == null) {
            return;
        }
        LogUtils.D("load banner");

        // isLoading stays true from the request until a render callback or an error, so load calls
        // in that window are dropped.
        if (isLoading) {
            LogUtils.D("is loading.");
            return;
        }
        isLoading = true;
        mTTAdNative.loadBannerExpressAd(adSlot, this);
    }

    @Override
    public void onError(int code, String message) {
        LogUtils.E("load banner error code=" + code + " errorMsg = " + message);
        isLoading = false;
        isLoaded = false;
        startRetry();
    }

    @Override
    public void onNativeExpressAdLoad(List<TTNativeExpressAd> list) {
        // An empty result ends the load like an error, so a retry starts.
        if (list == null || list.size() == 0) {
            LogUtils.E("banner data is null or empty");
            isLoading = false;
            startRetry();
            return;
        }
        // The previous ad is destroyed before the reference is replaced, so only one SDK banner is
        // held at a time.
        if (mTTAd != null) {
            mTTAd.destroy();
        }
        mTTAd = list.get(0);
        //设置广告轮播时间
        mTTAd.setSlideIntervalTime((int) mRefreshTime);
        bindAdListener(mTTAd);
        // Loading is not finished yet: isLoaded and isLoading are settled only by onRenderSuccess
        // or onRenderFail.
        mTTAd.render();
    }

    private void bindAdListener(TTNativeExpressAd ad) {
        ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
            @Override
            public void onAdClicked(View view, int type) {
                LogUtils.D("onAdClicked");
                // The click message goes to native code only for Unity games, with the tag "1".
                if (GameUtils.isUnityGame()) {
                    WJUtils.sendMessageToCpp(WJUtils._ACTION_VOID_CALLBACK_ADS_CLICK, 0, "1");
                }
                //用于控制自刷新时，点击刷新
                if (isEnableBannerClickRefresh) {
                    // isLoaded stays true here, so isBannerReady still reports ready while the
                    // replacement loads.
                    bannerContainer.setVisibility(View.GONE);
                    load();
                }
            }

            @Override
            public void onAdShow(View view, int type) {
                LogUtils.D("onAdShow");
            }

            @Override
            public void onRenderFail(View view, String msg, int code) {
                LogUtils.D("onRenderFail");
                // A render failure is treated like a load error and starts the retry.
                isLoading = false;
                isLoaded = false;
                startRetry();
            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                LogUtils.D("onRenderSuccess:渲染成功");
                isLoaded = true;
                isLoading = false;
                // The container is revealed only if showBanner asked for it; the old view is then
                // swapped for the new one.
                if (needShow) {
                    bannerContainer.setVisibility(View.VISIBLE);
                }
                bannerContainer.removeAllViews();
                bannerContainer.addView(view);
                cancelRetry();
            }
        });
        //dislike设置
        bindDislike(ad, false);


        // The download listener is attached only to ads whose interaction type is download; its
        // callbacks only log.
        if (ad.getInteractionType() != TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
            return;
        }
        ad.setDownloadListener(new TTAppDownloadListener() {
            @Override
            public void onIdle() {
                LogUtils.D("点击开始下载");
            }

            @Override
            public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                LogUtils.D("下载中，点击暂停");
            }

            @Override
            public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                LogUtils.D("下载暂停，点击继续");
            }

            @Override
            public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                LogUtils.D("下载失败，点击重新下载");
            }

            @Override
            public void onInstalled(String fileName, String appName) {
                LogUtils.D("安装完成，点击图片打开");
            }

            @Override
            public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                LogUtils.D("点击安装");
            }
        });
    }

    //设置不喜欢处理逻辑
    private void bindDislike(TTNativeExpressAd ad, boolean customStyle) {
        // The custom dialog is built only when the ad offers filter words; with none, the method
        // returns without attaching any dislike handling.
        if (customStyle) {
            DislikeInfo dislikeInfo = ad.getDislikeInfo();
            if (dislikeInfo == null || dislikeInfo.getFilterWords() == null || dislikeInfo.getFilterWords().isEmpty()) {
                return;
            }

            final DislikeDialog dislikeDialog = new DislikeDialog(mActivity, dislikeInfo);
            dislikeDialog.setOnDislikeItemClick(new DislikeDialog.OnDislikeItemClick() {
                @Override
                public void onItemClick(FilterWord filterWord) {
                    LogUtils.D("点击 " + filterWord.getName());
                    bannerContainer.removeAllViews();
                    // hideBanner also clears needShow, so the reloaded banner renders hidden until
                    // showBanner is called again.
                    hideBanner();
                    isLoaded = false;
                    isLoading = false;
                    load();
                }
            });
            dislikeDialog.setOnPersonalizationPromptClick(new DislikeDialog.OnPersonalizationPromptClick() {
                @Override
                public void onClick(PersonalizationPrompt personalizationPrompt) {
                }
            });
            ad.setDislikeDialog(dislikeDialog);
            return;
        }
        ad.setDislikeCallback(mActivity, new TTAdDislike.DislikeInteractionCallback() {
            @Override
            public void onSelected(int position, String value, boolean enforce) {
                LogUtils.I("点击" + value);
                //用户选择不喜欢原因后，移除广告展示
                bannerContainer.removeAllViews();
                hideBanner();
                isLoaded = false;
                isLoading = false;
                load();
                // The CD calculator and the banner exposure time are updated as if a show had
                // finished.
                if (cdCalculator != null) {
                    cdCalculator.refreshOnPlayFinish();
                }
                AdsEventRecord.get().recordAdLastExposureTime("banner");
            }

            @Override
            public void onCancel() {
                LogUtils.I("点击取消");
            }

            @Override
            public void onShow() {
            }
        });
    }

    @Override
    public void showBanner(String pos) {
        // When nothing is loaded, this starts a load and returns without setting needShow, so the
        // banner stays hidden after rendering until showBanner is called again.
        if (!isLoaded) {
            load();
            return;
        }
        if (mTTAdNative != null) {
            needShow = true;
            // The container is aligned to the top or bottom according to pos before it is shown.
            AdsUtils.changeBannerTopOrBottomAlign(pos, bannerContainer);
            bannerContainer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideBanner() {
        // needShow is cleared even when mTTAdNative is null.
        needShow = false;
        if (mTTAdNative != null) {
            bannerContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void destroyBanner() {
        if (bannerContainer != null) {
            bannerContainer.removeAllViews();
        }
        if (mTTAd != null) {
            mTTAd.destroy();
        }
    }

    @Override
    public boolean isBannerShown() {
        // View.isShown also needs the container to be attached and every ancestor to be visible,
        // not just the container's own visibility.
        return isLoaded && bannerContainer.isShown();
    }

    @Override
    public boolean isBannerReady() {
        return isLoaded;
    }

    @Override
    public String getBannerSize() {
        // Reports the container's current pixel size, such as "{1080,130}", and "{0,0}" before it
        // has been laid out.
        return String.format(Locale.CHINA, "{%d,%d}", bannerContainer.getWidth(), bannerContainer.getHeight());
    }

    @Override
    public void setCDCalculator(CDCalculator cdCalculator) {
        this.cdCalculator = cdCalculator;
    }

    @Override
    protected void onExecute() {
        LogUtils.D("Banner reload..");
        // Goes through load, so a run while a request or render is pending does nothing.
        load();
    }

    public void setIsEnableBannerClickRefresh(boolean isEnableBannerClickRefresh) {
        this.isEnableBannerClickRefresh = isEnableBannerClickRefresh;
    }
}
