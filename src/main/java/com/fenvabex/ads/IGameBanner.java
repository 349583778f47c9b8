/*
 * Contract for a banner ad that the game can show at a placement, hide, destroy, and query for
 * size and readiness.
 */
package com.fenvabex.ads;

/**
 * 横幅广告
 */
public interface IGameBanner {
    void showBanner(String placement);

    void hideBanner();

    void destroyBanner();

    boolean isBannerShown();

    boolean isBannerReady();

    /**
     * @return "{宽,高}"，单位像素
     */
    String getBannerSize();

    void setCDCalculator(CDCalculator cdCalculator);
}
