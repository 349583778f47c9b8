/*
 * Plain holder for rewarded ad rules: an immediate-reward flag, a source priority and a video-only
 * flag, all stored without checks.
 */
package com.fenvabex.ads.manager;

/**
 * 激励广告规则
 */
public class RewardedAdRulesBean {
    /**
     * False by default, like rewardedVideoOnly, so an unset bean enables neither.
     */
    private boolean enableRewardImmediately;
    /**
     * 广告源优先级，"|" 分隔
     */
    private String rewardedPriority = "";
    /**
     * 只使用视频广告源（SDK_VIDEO）
     */
    private boolean rewardedVideoOnly;

    public boolean isEnableRewardImmediately() {
        return enableRewardImmediately;
    }

    public void setEnableRewardImmediately(boolean enableRewardImmediately) {
        this.enableRewardImmediately = enableRewardImmediately;
    }

    public String getRewardedPriority() {
        return rewardedPriority;
    }

    /**
     * Null is stored as given, replacing the empty default.
     */
    public void setRewardedPriority(String rewardedPriority) {
        this.rewardedPriority = rewardedPriority;
    }

    public boolean isRewardedVideoOnly() {
        return rewardedVideoOnly;
    }

    public void setRewardedVideoOnly(boolean rewardedVideoOnly) {
        this.rewardedVideoOnly = rewardedVideoOnly;
    }
}
