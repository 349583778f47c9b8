/*
 * Plain holder for banner show and refresh intervals, refresh-on-click and source priority, with
 * getters and setters that check no values.
 */
package com.fenvabex.ads.manager;

/**
 * 横幅广告规则
 */
public class BannerRulesBean {
    /**
     * Both intervals default to 0 and refresh-on-click defaults to false when no rules were set.
     */
    private int bannerShowInterval;
    private int bannerRefreshInterval;
    private boolean enableBannerClickRefresh;
    /**
     * 广告源优先级，"|" 分隔
     */
    private String bannerPriority = "";

    public int getBannerShowInterval() {
        return bannerShowInterval;
    }

    public void setBannerShowInterval(int bannerShowInterval) {
        this.bannerShowInterval = bannerShowInterval;
    }

    public int getBannerRefreshInterval() {
        return bannerRefreshInterval;
    }

    public void setBannerRefreshInterval(int bannerRefreshInterval) {
        this.bannerRefreshInterval = bannerRefreshInterval;
    }

    public boolean isEnableBannerClickRefresh() {
        return enableBannerClickRefresh;
    }

    public void setEnableBannerClickRefresh(boolean enableBannerClickRefresh) {
        this.enableBannerClickRefresh = enableBannerClickRefresh;
    }

    public String getBannerPriority() {
        return bannerPriority;
    }

    public void setBannerPriority(String bannerPriority) {
        // Accepts null; the getter then returns null instead of the empty default.
        this.bannerPriority = bannerPriority;
    }
}
