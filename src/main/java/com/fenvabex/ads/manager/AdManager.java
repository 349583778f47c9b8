/*
 * Process-wide singleton that holds the ad rule beans set by modules and the on/off switch for
 * each ad type. Only the splash switch can change; the interstitial, banner and rewarded switches
 * always return true.
 */
package com.fenvabex.ads.manager;

/**
 * 广告规则与开关：模块设定默认规则，当前规则即默认规则，未设定时为新的规则对象
 */
public final class AdManager {
    /**
     * Created eagerly when the class loads, so get never returns null.
     */
    private static final AdManager sInstance = new AdManager();

    private BannerRulesBean mBannerRules;
    private InterstitialRulesBean mInterstitialRules;
    private RewardedAdRulesBean mRewardedAdRules;
    private SplashRulesBean mSplashRules;
    private boolean mEnableSplashAd = true;

    private AdManager() {
    }

    public static AdManager get() {
        return sInstance;
    }

    public void setDefaultBannerRules(BannerRulesBean rules) {
        mBannerRules = rules;
    }

    public void setDefaultInterstitialRules(InterstitialRulesBean rules) {
        mInterstitialRules = rules;
    }

    public void setDefaultRewardedAdRules(RewardedAdRulesBean rules) {
        mRewardedAdRules = rules;
    }

    public void setDefaultSplashRules(SplashRulesBean rules) {
        mSplashRules = rules;
    }

    public BannerRulesBean getBannerRules() {
        // Until a default is set, each call returns a new empty bean, so changes made to it are
        // lost; once one is set, every caller shares and can change the same instance.
        return mBannerRules != null ? mBannerRules : new BannerRulesBean();
    }

    public InterstitialRulesBean getInterstitialRules() {
        return mInterstitialRules != null ? mInterstitialRules : new InterstitialRulesBean();
    }

    public RewardedAdRulesBean getRewardedAdRules() {
        return mRewardedAdRules != null ? mRewardedAdRules : new RewardedAdRulesBean();
    }

    public SplashRulesBean getSplashRules() {
        return mSplashRules != null ? mSplashRules : new SplashRulesBean();
    }

    /**
     * 开屏广告总开关，默认打开
     */
    public boolean isEnableSplashAd() {
        return mEnableSplashAd;
    }

    public void setEnableSplashAd(boolean enable) {
        mEnableSplashAd = enable;
    }

    public boolean isEnableInterstitialAd() {
        return true;
    }

    public boolean isEnableBannerAd() {
        return true;
    }

    public boolean isEnableRewardedAd() {
        return true;
    }
}
