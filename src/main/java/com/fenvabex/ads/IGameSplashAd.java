/*
 * Contract for a splash ad that can be shown and destroyed.
 */
package com.fenvabex.ads;

/**
 * 开屏广告
 */
public interface IGameSplashAd {
    void showSplash();

    void destroySplash();
}
