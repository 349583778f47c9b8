/*
 * Plain holder for the interstitial rules: show interval, promote-ad frequency, source choice by
 * probability or by priority, per-day and per-launch play caps, and a quiet period after launch.
 * Values are stored as given, with no range checks.
 */
package com.fenvabex.ads.manager;

/**
 * 插屏广告规则
 */
public class InterstitialRulesBean {
    /**
     * 插屏间隔（毫秒）
     */
    private int interShowInterval;
    /**
     * 每第几次插屏展示推广插屏
     */
    private int promoteAdShowTime;
    /**
     * "pro"：按概率选广告源；其他：按优先级
     */
    private String interRulesType = "";
    /**
     * 连续空号达到此值后放大概率
     */
    private int interVacancyValue;
    /**
     * 广告源优先级，"|" 分隔
     */
    private String interPriority = "";
    /**
     * Per-source weights for the "pro" rules type; all four start at 0 and are stored as given,
     * with no check that they add up to any total.
     */
    private int apiInterProbabilityValue;
    private int sdkInterProbabilityValue;
    private int videoInterProbabilityValue;
    private int nativeInterProbabilityValue;
    /**
     * 每天播放次数上限，-1 不限
     */
    private int interPlayDayLimit = -1;
    /**
     * 单次启动播放次数上限，-1 不限
     */
    private int interPlaySingleLimit = -1;
    /**
     * 启动后多久（毫秒）内不展示插屏
     */
    private int interFirstShowInterval;

    public int getInterShowInterval() {
        return interShowInterval;
    }

    /**
     * Milliseconds per the field note; an int holds at most 2147483647 ms, about 24.8 days.
     */
    public void setInterShowInterval(int interShowInterval) {
        this.interShowInterval = interShowInterval;
    }

    public int getPromoteAdShowTime() {
        return promoteAdShowTime;
    }

    public void setPromoteAdShowTime(int promoteAdShowTime) {
        this.promoteAdShowTime = promoteAdShowTime;
    }

    public String getInterRulesType() {
        return interRulesType;
    }

    /**
     * The default "" is not "pro", so an unset bean chooses sources by priority per the field
     * note.
     */
    public void setInterRulesType(String interRulesType) {
        this.interRulesType = interRulesType;
    }

    public int getInterVacancyValue() {
        return interVacancyValue;
    }

    public void setInterVacancyValue(int interVacancyValue) {
        this.interVacancyValue = interVacancyValue;
    }

    public String getInterPriority() {
        return interPriority;
    }

    public void setInterPriority(String interPriority) {
        this.interPriority = interPriority;
    }

    public int getApiInterProbabilityValue() {
        return apiInterProbabilityValue;
    }

    public void setApiInterProbabilityValue(int apiInterProbabilityValue) {
        this.apiInterProbabilityValue = apiInterProbabilityValue;
    }

    public int getSdkInterProbabilityValue() {
        return sdkInterProbabilityValue;
    }

    public void setSdkInterProbabilityValue(int sdkInterProbabilityValue) {
        this.sdkInterProbabilityValue = sdkInterProbabilityValue;
    }

    public int getVideoInterProbabilityValue() {
        return videoInterProbabilityValue;
    }

    public void setVideoInterProbabilityValue(int videoInterProbabilityValue) {
        this.videoInterProbabilityValue = videoInterProbabilityValue;
    }

    public int getNativeInterProbabilityValue() {
        return nativeInterProbabilityValue;
    }

    public void setNativeInterProbabilityValue(int nativeInterProbabilityValue) {
        this.nativeInterProbabilityValue = nativeInterProbabilityValue;
    }

    public int getInterPlayDayLimit() {
        return interPlayDayLimit;
    }

    /**
     * Only -1 is documented as unlimited; the default is -1, so a fresh bean has no daily cap.
     */
    public void setInterPlayDayLimit(int interPlayDayLimit) {
        this.interPlayDayLimit = interPlayDayLimit;
    }

    public int getInterPlaySingleLimit() {
        return interPlaySingleLimit;
    }

    /**
     * Same -1 convention as the daily cap, counted per launch instead of per day.
     */
    public void setInterPlaySingleLimit(int interPlaySingleLimit) {
        this.interPlaySingleLimit = interPlaySingleLimit;
    }

    public int getInterFirstShowInterval() {
        return interFirstShowInterval;
    }

    /**
     * Milliseconds after launch; with the default 0 the quiet period is empty.
     */
    public void setInterFirstShowInterval(int interFirstShowInterval) {
        this.interFirstShowInterval = interFirstShowInterval;
    }
}
