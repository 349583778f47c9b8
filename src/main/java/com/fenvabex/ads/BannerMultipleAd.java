/*
 * Combines several banner sources, keyed by source type, behind one banner interface. showBanner
 * walks the configured priority list and uses the first ready source, subject to a CD calculator
 * built from the banner show interval. Hide and destroy go to every source, and the status queries
 * report on the first source found shown or ready. One CDCalculator instance is given to every
 * added source, so all of them share one interval timer.
 */
package com.fenvabex.ads;

import com.fenvabex.ads.manager.AdManager;
import com.fenvabex.ads.manager.BannerRulesBean;

/**
 * Banner广告
 */
public class BannerMultipleAd extends BaseMultipleAd<IGameBanner> implements IGameBanner {
    private BannerRulesBean mBannerRules;
    /**
     * Shared with every child. showBanner here only reads it, and nothing in this class calls
     * refreshOnPlayFinish on it.
     */
    private CDCalculator cdCalculator;

    public BannerMultipleAd() {
        mBannerRules = AdManager.get().getBannerRules();
        setCDCalculator(new CDCalculator(mBannerRules.getBannerShowInterval()));
    }

    @Override
    public void showBanner(String placement) {
        // 限制cd
        if (cdCalculator.isCDLimited()) {
            return;
        }

        // Priority is a list of source keys separated by '|'. With "A|B", B is tried only when A
        // is missing or not ready. Keys with no registered source are skipped, and if no source is
        // ready, nothing is shown.
        String[] bannerKeySplit = mBannerRules.getBannerPriority().split("\\|");
        for (String bannerKey : bannerKeySplit) {
            IGameBanner iGameBanner = mMultipleAdContainer.get(bannerKey);
            if (iGameBanner != null && iGameBanner.isBannerReady()) {
                iGameBanner.showBanner(placement);
                return;
            }
        }
    }

    @Override
    public void hideBanner() {
        for (String key : mMultipleAdContainer.keySet()) {
            IGameBanner iGameBanner = mMultipleAdContainer.get(key);
            if (iGameBanner != null) {
                iGameBanner.hideBanner();
            }
        }
    }

    @Override
    public void destroyBanner() {
        for (String key : mMultipleAdContainer.keySet()) {
            IGameBanner iGameBanner = mMultipleAdContainer.get(key);
            if (iGameBanner != null) {
                iGameBanner.destroyBanner();
            }
        }
    }

    @Override
    public boolean isBannerShown() {
        for (String key : mMultipleAdContainer.keySet()) {
            IGameBanner iGameBanner = mMultipleAdContainer.get(key);
            boolean shown = iGameBanner != null && iGameBanner.isBannerShown();
            if (shown) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isBannerReady() {
        for (String key : mMultipleAdContainer.keySet()) {
            IGameBanner iGameBanner = mMultipleAdContainer.get(key);
            boolean ready = iGameBanner != null && iGameBanner.isBannerReady();
            if (ready) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String getBannerSize() {
        // Iteration follows HashMap order, so when several sources are shown, the size comes from
        // whichever one the map yields first.
        for (String key : mMultipleAdContainer.keySet()) {
            IGameBanner iGameBanner = mMultipleAdContainer.get(key);
            boolean shown = iGameBanner != null && iGameBanner.isBannerShown();
            if (shown) {
                return iGameBanner.getBannerSize();
            }
        }
        // Size string returned when no source is shown.
        return "{0,0}";
    }

    @Override
    public void addAdElement(String adSourceType, IGameBanner ads) {
        // Each new source gets the group's current calculator, so a source added after
        // setCDCalculator shares the replacement too.
        ads.setCDCalculator(cdCalculator);
        super.addAdElement(adSourceType, ads);
    }

    @Override
    public void setCDCalculator(CDCalculator cdCalculator) {
        // The constructor calls this while the map is still empty. Later calls also push the new
        // calculator to every source already added.
        this.cdCalculator = cdCalculator;
        if (mMultipleAdContainer.isEmpty()){
            return;
        }
        for (String key : mMultipleAdContainer.keySet()) {
            IGameBanner iGameBanner = mMultipleAdContainer.get(key);
            if (iGameBanner != null) {
                iGameBanner.setCDCalculator(cdCalculator);
            }
        }
    }
}
