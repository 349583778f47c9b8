/*
 * Singleton that answers whether a purchase is recorded. It reads the game_iap preferences on
 * every call, so a new write is seen at once, and each ad-kind check returns that same answer.
 */
package com.fenvabex.iap;

import com.fenvabex.utils.SPUtils;

/**
 * 购买状态（保存在设备上）：已购买即去广告，横幅、插屏、激励、信息流都不再展示
 */
public final class PurchaseRule {
    private static final String SP_TAG = "game_iap";
    private static final String KEY_PURCHASED = "purchased";
    private static final PurchaseRule sInstance = new PurchaseRule();

    private PurchaseRule() {
    }

    public static PurchaseRule getInstance() {
        return sInstance;
    }

    public boolean isPurchased() {
        // Only the exact string "true" counts; a key that was never written reads as not
        // purchased.
        return "true".equals(SPUtils.getInstance(SP_TAG).getString(KEY_PURCHASED));
    }

    public boolean isDisableBanner() {
        return isPurchased();
    }

    public boolean isDisableInterstitial() {
        return isPurchased();
    }

    public boolean isDisableRewardedAd() {
        return isPurchased();
    }

    public boolean isDisableFeedListAd() {
        return isPurchased();
    }
}
