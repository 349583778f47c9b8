/*
 * Tests the ad rules on fake sources: the weighted and priority choice of interstitials, cooldown
 * and play limits, the daily play count kept in preferences, banner and rewarded priority with
 * their error toasts, and the splash chain. Source stands in for all three ad kinds and counts its
 * shows and cache checks. Each show also reports to the CDCalculator handed to the source, so the
 * container's cooldown and counts move as they would with real ads. Every test sets its rules on
 * AdManager before it builds the container that reads them.
 */
package com.fenvabex.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.text.format.DateUtils;

import com.fenvabex.R;
import com.fenvabex.StandInApplication;
import com.fenvabex.ads.manager.AdManager;
import com.fenvabex.ads.manager.BannerRulesBean;
import com.fenvabex.ads.manager.InterstitialRulesBean;
import com.fenvabex.ads.manager.RewardedAdRulesBean;
import com.fenvabex.ads.manager.SplashRulesBean;
import com.fenvabex.utils.SPUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The rules the ads rest on. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApplication.class)
public class AdRulesTest {

    /** An ad source; a show restarts the shared cooldown, as the network's ads do on close. */
    static class Source implements IGameInterstitial, IGameBanner, IGameRewardedAd {
        /**
         * ready is the answer of every is…Ready method, and tests flip it to take a source out of
         * play; cacheChecks counts the doCacheCheck calls a container makes on a source it cannot
         * use.
         */
        boolean ready;
        int shows, cacheChecks;
        CDCalculator cd;

        Source(boolean ready) { this.ready = ready; }
        /**
         * The null check lets a source show before any calculator is set; once one is set, every
         * show counts a play and restarts the cooldown.
         */
        private void show() { shows++; if (cd != null) cd.refreshOnPlayFinish(); }
        public void showInterstitial() { show(); }
        public void showBanner(String placement) { show(); }
        public void showRewardedAd() { show(); }
        public void doCacheCheck() { cacheChecks++; }
        public boolean isInterstitialReady() { return ready; }
        public boolean isBannerReady() { return ready; }
        public boolean isRewardedAdReady() { return ready; }
        /**
         * Reports the banner as shown once any show happened; hideBanner does not reset it.
         */
        public boolean isBannerShown() { return shows > 0; }
        public String getBannerSize() { return "{1,1}"; }
        public void setCDCalculator(CDCalculator cd) { this.cd = cd; }
        public void hideBanner() { }
        public void destroyBanner() { }
        public void destroyInterstitial() { }
        public void destroyRewardedAd() { }
    }

    static class Splash extends AbstractGameSplash {
        int shows;
        public void showSplash() { shows++; }
        public void destroySplash() { }
    }

    /**
     * Registers the sources under SDK_VIDEO and NATIVE, the names that rule priority strings refer
     * to; the rules go to AdManager first.
     */
    private static InterstitialMultipleAd inter(InterstitialRulesBean rules, Source video, Source nativeAd) {
        AdManager.get().setDefaultInterstitialRules(rules);
        InterstitialMultipleAd inter = new InterstitialMultipleAd();
        inter.addAdElement("SDK_VIDEO", video);
        inter.addAdElement("NATIVE", nativeAd);
        return inter;
    }

    /**
     * Builds "pro" rules: draw weights for video and native, plus the vacancy value the
     * magnification case below relies on.
     */
    private static InterstitialRulesBean pro(int video, int nativeAd, int vacancy) {
        InterstitialRulesBean rules = new InterstitialRulesBean();
        rules.setInterRulesType("pro");
        rules.setVideoInterProbabilityValue(video);
        rules.setNativeInterProbabilityValue(nativeAd);
        rules.setInterVacancyValue(vacancy);
        return rules;
    }

    /**
     * Idles the looper first so a toast posted to it has been shown before its text is compared
     * with the string resource.
     */
    private static void assertToast(int text) {
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(RuntimeEnvironment.getApplication().getString(text), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void interstitialProDrawsByWeightAndMagnifiesAfterVacancies() {
        Source video = new Source(true), nativeAd = new Source(true);
        InterstitialMultipleAd inter = inter(pro(30, 70, 1000), video, nativeAd);
        // The weights 30 and 70 add up to 100, so no draw comes out empty and all 1000 calls show
        // something; about 300 should be videos, and 230–370 leaves room for chance.
        for (int i = 0; i < 1000; i++) inter.showInterstitial();
        assertEquals(1000, video.shows + nativeAd.shows);
        assertTrue("video " + video.shows, video.shows > 230 && video.shows < 370);

        video = new Source(true); // weight 10: after two empty draws the third is magnified to 100
        inter = inter(pro(10, 0, 3), video, new Source(true));
        for (int i = 0; i < 30; i++) inter.showInterstitial();
        // With weight 10, at worst only every third call shows, the magnified one, which gives 10
        // shows in 30 calls; that floor is what is asserted.
        assertTrue("shown " + video.shows, video.shows >= 10);
    }

    @Test
    public void interstitialPriorityWithCooldownAndPlayLimits() {
        InterstitialRulesBean rules = new InterstitialRulesBean();
        // NATIVE comes first but is not ready, so the first call checks its cache and falls back
        // to SDK_VIDEO; the second call falls inside the 60 s interval and shows nothing.
        rules.setInterPriority("NATIVE|SDK_VIDEO");
        rules.setInterShowInterval(60000);
        Source video = new Source(true), nativeAd = new Source(false);
        InterstitialMultipleAd inter = inter(rules, video, nativeAd);
        inter.showInterstitial();
        inter.showInterstitial();
        // Only one cache check: the second call was stopped before any source was asked.
        assertEquals(1, nativeAd.cacheChecks);
        assertEquals(1, video.shows);
        assertFalse(inter.isInterstitialReady());

        rules.setInterShowInterval(0);
        // With no interval, the single limit of 2 blocks the third to fifth calls; the day limit
        // of 10 is never reached here.
        rules.setInterPlaySingleLimit(2);
        rules.setInterPlayDayLimit(10);
        inter = inter(rules, video = new Source(true), new Source(false));
        for (int i = 0; i < 5; i++) inter.showInterstitial();
        assertEquals(2, video.shows);
        assertFalse(inter.isInterstitialReady());
    }

    @Test
    public void dailyPlayCountIsKeptAcrossLaunchesAndResetOnANewDay() throws Exception {
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis()); // the framework's "today" is the app's
        CDCalculator launch = new CDCalculator(0, 2, 3);
        // As the assertions trace it: two plays reach this instance's limit of 2, and a new
        // instance starts its own count but shares the stored day count, so its first play makes 3
        // and hits the day limit.
        launch.refreshOnPlayFinish();
        launch.refreshOnPlayFinish();
        assertTrue(launch.isPlayTimeLimited());
        launch = new CDCalculator(0, 2, 3);
        assertFalse(launch.isPlayTimeLimited());
        launch.refreshOnPlayFinish();
        assertTrue(launch.isPlayTimeLimited());

        // The day count lives in the game_ads preferences under inter_play_time; moving
        // record_time back one day must make a new calculator start from zero.
        SPUtils sp = SPUtils.getInstance("game_ads");
        JSONObject record = new JSONObject(sp.getString("inter_play_time"));
        sp.put("inter_play_time", record.put("record_time", System.currentTimeMillis() - DateUtils.DAY_IN_MILLIS).toString());
        assertFalse(new CDCalculator(0, 2, 3).isPlayTimeLimited());
    }

    @Test
    public void bannerAndRewardedFollowTheirPriority() {
        BannerRulesBean bannerRules = new BannerRulesBean();
        bannerRules.setBannerPriority("A|B");
        bannerRules.setBannerShowInterval(60000);
        AdManager.get().setDefaultBannerRules(bannerRules);
        BannerMultipleAd banner = new BannerMultipleAd();
        Source a = new Source(false), b = new Source(true);
        banner.addAdElement("A", a);
        banner.addAdElement("B", b);
        // A is not ready, so the first call shows B; the second call falls inside the 60 s banner
        // interval, so B stays at one show.
        banner.showBanner("0,0");
        banner.showBanner("0,0");
        assertEquals(1, b.shows);

        RewardedAdRulesBean rules = new RewardedAdRulesBean();
        rules.setRewardedPriority("A|SDK_VIDEO");
        AdManager.get().setDefaultRewardedAdRules(rules);
        RewardedMultipleAd rewarded = new RewardedMultipleAd();
        Source video = new Source(true);
        rewarded.addAdElement("A", a);
        rewarded.addAdElement("SDK_VIDEO", video);
        // A is not ready here, so its cache is checked and SDK_VIDEO shows.
        rewarded.showRewardedAd();
        assertEquals(1, a.cacheChecks);
        assertEquals(1, video.shows);
        video.ready = false;
        // With no source ready, the user gets the rewarded-error toast.
        rewarded.showRewardedAd();
        assertToast(R.string.notify_rewarded_video_error);

        // Video-only skips A even though A is ready; the unready video gets a cache check instead
        // of a show, its second after the one in the call above.
        rules.setRewardedVideoOnly(true);
        rewarded = new RewardedMultipleAd();
        rewarded.addAdElement("A", a = new Source(true));
        rewarded.addAdElement("SDK_VIDEO", video);
        rewarded.showRewardedAd();
        assertEquals(0, a.shows);
        assertEquals(2, video.cacheChecks);

        // With no active network the call shows the network-error toast before any source is
        // tried, so the cache count stays at 2.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        rewarded.showRewardedAd();
        assertToast(R.string.notify_rewarded_video_network_error);
        assertEquals(2, video.cacheChecks);
    }

    @Test
    public void splashWalksItsPriorityList() {
        SplashRulesBean rules = new SplashRulesBean();
        // A has no source, so the walk starts at B; B's onError moves on to C, and C's onNext
        // reaches the listener set on the container.
        rules.setSplashPriority("A|B|C");
        AdManager.get().setDefaultSplashRules(rules);
        SplashMultipleAd splash = new SplashMultipleAd();
        Splash b = new Splash(), c = new Splash();
        splash.addAdElement("B", b);
        splash.addAdElement("C", c);
        // A one-slot array lets the anonymous listener count its calls.
        int[] next = {0};
        splash.setNextListener(new AbstractGameSplash.ISplashActionListener() {
            public void onNext() { next[0]++; }
            public void onError() { }
        });
        splash.showSplash();
        assertEquals(1, b.shows);
        b.mSplashActionListener.onError();
        assertEquals(1, c.shows);
        c.mSplashActionListener.onNext();
        assertEquals(1, next[0]);
    }
}
