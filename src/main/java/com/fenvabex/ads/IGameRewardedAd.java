/*
 * Contract for a rewarded ad that the game shows, checks, reloads and destroys.
 */
package com.fenvabex.ads;

/**
 * 激励广告
 */
public interface IGameRewardedAd {
    void showRewardedAd();

    /**
     * 缓存检查：没有可用广告时重新加载
     */
    void doCacheCheck();

    boolean isRewardedAdReady();

    void destroyRewardedAd();
}
