/*
 * Contract for an interstitial ad that the game shows, checks, reloads through doCacheCheck and
 * ties to a CDCalculator.
 */
package com.fenvabex.ads;

/**
 * 插屏广告
 */
public interface IGameInterstitial {
    void showInterstitial();

    /**
     * 缓存检查：没有可用广告时重新加载
     */
    void doCacheCheck();

    void destroyInterstitial();

    boolean isInterstitialReady();

    void setCDCalculator(CDCalculator cdCalculator);
}
