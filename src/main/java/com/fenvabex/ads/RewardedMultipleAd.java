/*
 * Combines several rewarded-ad sources and shows one of them; a toast tells the player when none
 * can play. With no internet connection it only shows the network toast. In video-only mode it
 * uses the source keyed "SDK_VIDEO". Otherwise it walks the priority list, separated by '|', and
 * shows the first ready source. Sources passed over as not ready are asked to doCacheCheck, and
 * the readiness check, cache check and destroy calls also reach every source in the map.
 */
package com.fenvabex.ads;

import com.fenvabex.R;
import com.fenvabex.ads.manager.AdManager;
import com.fenvabex.ads.manager.RewardedAdRulesBean;
import com.fenvabex.utils.NetworkUtils;
import com.fenvabex.utils.ToastUtils;

public class RewardedMultipleAd extends BaseMultipleAd<IGameRewardedAd> implements IGameRewardedAd {
    private RewardedAdRulesBean mRewardedAdRulesBean;
    private String[] mPriorityArray;

    public RewardedMultipleAd() {
        mRewardedAdRulesBean = AdManager.get().getRewardedAdRules();
        // Parsed once at construction and used only when video-only mode is off.
        mPriorityArray = mRewardedAdRulesBean.getRewardedPriority().split("\\|");
    }

    @Override
    public void showRewardedAd() {
        // The connectivity check comes before any source is asked, so no cache check runs while
        // offline.
        if (!NetworkUtils.isInternetConnected()) {
            ToastUtils.show(R.string.notify_rewarded_video_network_error);
            return;
        }
        if (mRewardedAdRulesBean.isRewardedVideoOnly()) {
            // Same key as InterstitialMultipleAd.SDK_VIDEO. If no source is registered under it,
            // nothing is shown and no toast appears.
            IGameRewardedAd iGameRewardedAd = mMultipleAdContainer.get("SDK_VIDEO");
            if (iGameRewardedAd != null) {
                // 缓存查看
                if (iGameRewardedAd.isRewardedAdReady()) {
                    iGameRewardedAd.showRewardedAd();
                } else {
                    // A reload is requested before the error toast, so a later request may find
                    // the ad ready.
                    iGameRewardedAd.doCacheCheck();
                    ToastUtils.show(R.string.notify_rewarded_video_error);
                }
            }
        } else {
            // 列表查看
            for (String key : mPriorityArray) {
                IGameRewardedAd iGameRewardedAd = mMultipleAdContainer.get(key);
                if (iGameRewardedAd != null) {
                    // 缓存查看
                    if (iGameRewardedAd.isRewardedAdReady()) {
                        iGameRewardedAd.showRewardedAd();
                        return;
                    }
                    iGameRewardedAd.doCacheCheck();
                }
            }
            // Reached when no listed source is ready, including when the list names no registered
            // key.
            ToastUtils.show(R.string.notify_rewarded_video_error);
        }
    }

    @Override
    public void doCacheCheck() {
        for (String key : mMultipleAdContainer.keySet()) {
            IGameRewardedAd iGameRewardedAd = mMultipleAdContainer.get(key);
            if (iGameRewardedAd != null) {
                iGameRewardedAd.doCacheCheck();
            }
        }
    }

    @Override
    public boolean isRewardedAdReady() {
        // Stops at the first ready source in HashMap order, so sources after it get no cache check
        // on that call.
        for (String key : mMultipleAdContainer.keySet()) {
            IGameRewardedAd iGameRewardedAd = mMultipleAdContainer.get(key);
            if (iGameRewardedAd != null) {
                if (iGameRewardedAd.isRewardedAdReady()) {
                    return true;
                } else {
                    iGameRewardedAd.doCacheCheck();
                }
            }
        }
        return false;
    }

    @Override
    public void destroyRewardedAd() {
        for (String key : mMultipleAdContainer.keySet()) {
            IGameRewardedAd iGameRewardedAd = mMultipleAdContainer.get(key);
            if (iGameRewardedAd != null) {
                iGameRewardedAd.destroyRewardedAd();
            }
        }
    }
}
