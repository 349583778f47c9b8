/*
 * Plain holder for the splash countdown in seconds and the splash source priority string.
 */
package com.fenvabex.ads.manager;

/**
 * 开屏广告规则
 */
public class SplashRulesBean {
    /**
     * 倒计时（秒）
     */
    private int splashCountdown;
    /**
     * 广告源优先级，"|" 分隔
     */
    private String splashPriority = "";

    public int getSplashCountdown() {
        return splashCountdown;
    }

    public void setSplashCountdown(int splashCountdown) {
        // Defaults to 0 seconds; negative values are stored unchanged, with no check here.
        this.splashCountdown = splashCountdown;
    }

    public String getSplashPriority() {
        return splashPriority;
    }

    public void setSplashPriority(String splashPriority) {
        this.splashPriority = splashPriority;
    }
}
