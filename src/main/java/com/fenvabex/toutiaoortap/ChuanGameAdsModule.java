/*
 * Connects a set of ad units to the game's abstract ad module. At application start it registers
 * ad activities for navigation-bar hiding. At activity creation it installs default rules in
 * AdManager, reads the effective rules back into fields, and builds a banner, a two-member
 * interstitial group, two rewarded sources, a feed ad and a promotional interstitial. The
 * overridden show, ready and hide hooks check AdManager's enable switches and reuse readiness
 * results for two seconds. Promotional-ad events and test-server connection results arrive through
 * the two listener interfaces, and outcomes reach the game as WJUtils messages.
 */
package com.fenvabex.toutiaoortap;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.widget.Toast;

import com.fenvabex.ads.AbstractGameAdsModule;
import com.fenvabex.ads.InterstitialMultipleAd;
import com.fenvabex.ads.manager.AdManager;
import com.fenvabex.ads.manager.BannerRulesBean;
import com.fenvabex.ads.manager.InterstitialRulesBean;
import com.fenvabex.ads.manager.RewardedAdRulesBean;
import com.fenvabex.changsjads.ChanSJID;
import com.fenvabex.changsjads.ChuanSJAdsVideoAd;
import com.fenvabex.changsjads.ChuanSJBanner;
import com.fenvabex.changsjads.ChuanSJInteraction;
import com.fenvabex.changsjads.ChuanSJInteractionAsVideo;
import com.fenvabex.changsjads.ChuanSJNativeExpressAd;
import com.fenvabex.changsjads.ChuanSjNativeInterstitial;
import com.fenvabex.libgametest.FenvabexGameTestServer;
import com.fenvabex.libgametest.ServiceConnectionListener;
import com.fenvabex.libpromo.IPromoteAdListener;
import com.fenvabex.libpromo.PromoteInterstitialAd;
import com.fenvabex.modules.ModuleProvider;
import com.fenvabex.utils.AdsEventRecord;
import com.fenvabex.utils.AppHelper;
import com.fenvabex.utils.ConvertUtils;
import com.fenvabex.utils.GameUtils;
import com.fenvabex.utils.LogUtils;
import com.fenvabex.utils.NetworkUtils;

import wj.utils.WJUtils;

public class ChuanGameAdsModule extends AbstractGameAdsModule implements IPromoteAdListener, ServiceConnectionListener {

    /**
     * Taken from ModuleProvider in the constructor and used as the Toast context, so the message
     * does not depend on an activity.
     */
    private Application application;
    /**
     * Set in onActivityCreate, which is also where every ad object in this class is created, so
     * they are all null before that call.
     */
    private Activity mActivity;
    private ChuanSJBanner mBanner;//穿山甲横幅
    private InterstitialMultipleAd mInter;//多种插屏广告组
    private ChuanSJInteraction mVideoInter;//穿山甲小视频插屏广告
    private ChuanSjNativeInterstitial mNativeInter;//穿山甲模板插屏广告
    private ChuanSJAdsVideoAd mRewarded;//穿山甲激励视频广告
    private ChuanSJInteractionAsVideo mInteractionAsRewarded; // 穿山甲小视频（作为激励视频）
    private ChuanSJNativeExpressAd mFeedList;//穿山甲in list广告
    private PromoteInterstitialAd promoInter;//推广组件广告

    /**
     * Used as a divisor in showPromoteInterstitial, so it must be nonzero; every
     * promoAdShowTime-th interstitial exposure goes to the promotional ad.
     */
    private int promoAdShowTime;
    /**
     * Time and result of the last real readiness check; calls within CALL_INTERREADY_LIMIT_TIME of
     * it reuse the result instead of querying the group again.
     */
    private long interLastTime;//插屏准备时间
    private boolean interLastStatus;//插屏上次准备状态
    private long videoLastTime;//视频广告准备时间
    private boolean videoLastStatus;//视频广告上次状态
    /**
     * Both banner values are filled by getAdsStates and passed to the banner when it is built.
     */
    private boolean isEnableBannerClickRefresh;
    private long bannerRefreshTime;
    private long bannerShowTime; //每次横幅广告显示的CD时间

    /**
     * When true, showRewardedAd grants the reward without showing any ad.
     */
    private boolean isEnableRewardImmediately;//是否开启直接获得激励

    private static final long CALL_INTERREADY_LIMIT_TIME = 2 * 1000;//如果插屏广告2s内多次检测，则重复利用上次的状态值

    public ChuanGameAdsModule() {
        application = ModuleProvider.get().getApplication();
    }

    @Override
    public void onApplicationCreate() {
        super.onApplicationCreate();
        // Runs at application create so the activity list is registered from the start.
        initAdsSdk();
    }

    @Override
    public void onActivityCreate() {
        super.onActivityCreate();
        mActivity = ModuleProvider.get().getActivity();

        // Must run before the banner is built below, because it fills bannerRefreshTime and
        // isEnableBannerClickRefresh, which the banner constructor and setter read.
        getAdsStates();

        // Connects only once; when already connected, onConnected is called directly so the debug
        // log and ID dialog still appear for this activity.
        if (!FenvabexGameTestServer.isConnected()) {
            FenvabexGameTestServer.connect(mActivity, this);
        } else {
            onConnected();
        }

        //Banner Ad
        mBanner = new ChuanSJBanner(mActivity, ChanSJID.BANNER_ID, bannerRefreshTime);
        mBanner.setIsEnableBannerClickRefresh(isEnableBannerClickRefresh);

        //初始化插屏广告组 Inter Ad
        mInter = new InterstitialMultipleAd();
        mVideoInter = new ChuanSJInteraction(mActivity, ChanSJID.INTER_ID);
        mNativeInter = new ChuanSjNativeInterstitial(mActivity, ChanSJID.NATIVE_INTER_ID);
        // These keys match the "SDK_VIDEO|NATIVE" priority string set in getAdsStates.
        mInter.addAdElement("SDK_VIDEO", mVideoInter);
        mInter.addAdElement("NATIVE", mNativeInter);

        //初始化穿山甲激励视频 Video Ad
        mRewarded = new ChuanSJAdsVideoAd(mActivity, ChanSJID.VIDEO_ID);

        // 初始化穿山甲小视频（作为激励视频）
        mInteractionAsRewarded = new ChuanSJInteractionAsVideo(mActivity, ChanSJID.INTER_AS_VIDEO_ID);

        // 初始化穿山甲Feed原生广告
        mFeedList = new ChuanSJNativeExpressAd(mActivity, ChanSJID.FEED_ADS);

        //Promote Ad
        promoInter = new PromoteInterstitialAd(mActivity);
        // Loaded at creation so showPromoteInterstitial can find it ready; the listener then
        // receives onShown, onClose and onClick.
        promoInter.loadAd();
        promoInter.setPromoteAdListener(this);
    }

    private void getAdsStates() {
        //设定Banner默认参数
        BannerRulesBean bannerRules = new BannerRulesBean();
        // These are only defaults; the fields at the end are read from AdManager's current rules,
        // which may differ from them.
        bannerRules.setBannerShowInterval(15);
        bannerRules.setBannerRefreshInterval(10);
        bannerRules.setEnableBannerClickRefresh(true);
        AdManager.get().setDefaultBannerRules(bannerRules);

        //设定插屏广告默认参数
        InterstitialRulesBean interRules = new InterstitialRulesBean();
        interRules.setInterShowInterval(45);
        interRules.setPromoteAdShowTime(6);
        // The probability values below are kept alongside this rules type.
        interRules.setInterRulesType("pro");
        interRules.setInterVacancyValue(5);
        interRules.setInterPriority("SDK_VIDEO|NATIVE");
        interRules.setApiInterProbabilityValue(0);
        interRules.setNativeInterProbabilityValue(15);
        interRules.setSdkInterProbabilityValue(0);
        interRules.setVideoInterProbabilityValue(15);
        interRules.setInterPlayDayLimit(300);
        interRules.setInterPlaySingleLimit(200);
        interRules.setInterFirstShowInterval(150);
        AdManager.get().setDefaultInterstitialRules(interRules);

        //设定激励视频默认参数
        RewardedAdRulesBean rewardedRules = new RewardedAdRulesBean();
        rewardedRules.setEnableRewardImmediately(false);
        AdManager.get().setDefaultRewardedAdRules(rewardedRules);

        //读取当前广告规则
        bannerRefreshTime = AdManager.get().getBannerRules().getBannerRefreshInterval();
        isEnableBannerClickRefresh = AdManager.get().getBannerRules().isEnableBannerClickRefresh();

        promoAdShowTime = AdManager.get().getInterstitialRules().getPromoteAdShowTime();
        bannerShowTime = AdManager.get().getBannerRules().getBannerShowInterval();
        isEnableRewardImmediately = AdManager.get().getRewardedAdRules().isEnableRewardImmediately();
    }

    @Override
    public void onActivityResume() {
        super.onActivityResume();
    }

    @Override
    public void onActivityDestroy() {
        super.onActivityDestroy();
        //Banner
        if (mBanner != null) {
            mBanner.destroyBanner();
        }
        // feedListAd
        if (mFeedList != null) {
            mFeedList.destroyFeedListAd();
        }
        //Inter
        if (mInter != null) {
            mInter.destroyInterstitial();
        }
        FenvabexGameTestServer.disConnect(mActivity);
    }

    @Override
    protected void showInterstitial(int interstitialTrigger) {
        // Triggers 0, 1 and 2 skip the superclass display. Every trigger, these included, still
        // increments the "interstitial" exposure count that showPromoteInterstitial uses for its
        // cadence.
        switch (interstitialTrigger) {
            case 0:
            case 1:
            case 2:
                break;
            default:
                super.showInterstitial(interstitialTrigger);
        }
        AdsEventRecord.get().recordAdExposureCount("interstitial");
    }

    @Override
    protected boolean isInterstitialReady() {
        if (!AdManager.get().isEnableInterstitialAd()) {
            return false;
        }
        //对该函数的调用做限制，防止频繁调起插屏导致卡顿
        long currentTime = System.currentTimeMillis();
        // With the 2000 ms limit, a check at t=1000 queries the group, a call at t=2500 reuses
        // that result (1500 < 2000), and a call at t=3000 queries again. The first call always
        // queries, because interLastTime starts at 0.
        if (currentTime - interLastTime < CALL_INTERREADY_LIMIT_TIME) {
            return interLastStatus;
        }
        interLastTime = currentTime;
        // The stored result also covers calls that arrive while the limit window is open.
        interLastStatus = mInter.isInterstitialReady();
        return interLastStatus;
    }

    @Override
    protected void showMonetizeInterstitial(int interstitialTrigger) {
        if (!AdManager.get().isEnableInterstitialAd()) {
            return;
        }
        // Which member of the group is shown is decided inside InterstitialMultipleAd.
        mInter.showInterstitial();
    }

    @Override
    protected boolean showPromoteInterstitial(int interstitialTrigger) {
        // The count is checked as if this exposure had already happened. With the default of 6, a
        // count of 5 gives (5+1) % 6 == 0, so the promo is due; a count of 6 gives 7 % 6 == 1, so
        // it is not.
        boolean isTime = (AdsEventRecord.get().getAdExposureCount("interstitial") + 1) % promoAdShowTime == 0;
        if (isTime) {
            if (promoInter.isLoaded()) {
                promoInter.show();
                return true;
            } else {
                // When the promo is due but not loaded, this starts a load and returns false, so
                // this exposure goes unpromoted.
                promoInter.loadAd();
            }
        }
        LogUtils.D("Promote inter isn't time to show.");
        return false;
    }

    @Override
    protected boolean isRewardedAdReady() {
        long now = System.currentTimeMillis();
        // Uses the same 2000 ms reuse window as isInterstitialReady, with separate time and status
        // fields.
        if (now - videoLastTime < CALL_INTERREADY_LIMIT_TIME) {
            return videoLastStatus;
        }
        videoLastTime = now;
        // Ready when the network is up and mRewarded is ready, or when mInteractionAsRewarded is
        // ready, which needs no network check.
        videoLastStatus = (NetworkUtils.isInternetConnected() && mRewarded.isRewardedAdReady())
                || mInteractionAsRewarded.isRewardedAdReady();
        return videoLastStatus;
    }

    @Override
    protected void showRewardedAd() {
        // Sends start, reward and stop in that order, all with the same argument, so the game sees
        // a complete video cycle. This runs before the AdManager switch is checked.
        if (isEnableRewardImmediately) {
            //直接通知游戏端发放奖励
            WJUtils.sendMessageToCpp(WJUtils._ACTION_VOID_CALLBACK_ADCOLONY_VIDEO_START, 0, "3");
            WJUtils.sendMessageToCpp(WJUtils._ACTION_VOID_CALLBACK_ADCOLONY_REWARD, 0, "3");
            WJUtils.sendMessageToCpp(WJUtils._ACTION_VOID_CALLBACK_ADCOLONY_VIDEO_STOP, 0, "3");
            return;
        }
        if (!AdManager.get().isEnableRewardedAd()) {
            return;
        }
        // Prefers mRewarded and falls back to mInteractionAsRewarded. Unlike isRewardedAdReady,
        // this does not check the network.
        if (mRewarded.isRewardedAdReady()) {
            mRewarded.showRewardedAd();
        } else if (mInteractionAsRewarded.isRewardedAdReady()) {
            mInteractionAsRewarded.showRewardedAd();
        } else {
            Toast.makeText(application, "暂无广告，请稍后再试。", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void showBanner(String data) {
        if (!AdManager.get().isEnableBannerAd()) {
            return;
        }
        // With the default interval of 15, the banner shows again only once 15000 ms have passed
        // since the last recorded "banner" exposure.
        long showTime = AdsEventRecord.get().getAdLastExposureTime("banner");
        // bannerShowTime holds the banner show interval from the rules in seconds; the banner shows
        // again once that long has passed since the last exposure.
        boolean isTime = System.currentTimeMillis() - showTime >= bannerShowTime * 1000;
        if (isTime) {
            mBanner.showBanner(data);
        } else {
            LogUtils.D("Monetize banner isn't cd finish.");
        }
    }

    @Override
    protected void hideBanner() {
        mBanner.hideBanner();
    }

    @Override
    protected boolean bannerIsShown() {
        return mBanner.isBannerShown();
    }

    @Override
    protected String getBannerSize() {
        // Reports the live banner's size only while it is shown.
        if (mBanner != null && mBanner.isBannerShown()) {
            return mBanner.getBannerSize();
        } else {
            // Otherwise returns a fixed size string whose height is 65dp in pixels, for example
            // "{100,130}" on a screen where 65dp is 130 px.
            return "{100," + ConvertUtils.dip2px(65) + "}";
        }
    }

    /**
     * feedListAd
     */
    @Override
    protected void showFeedListAd(String data) {
        // The superclass handles the call first, then the feed ad shows with the same data.
        super.showFeedListAd(data);
        mFeedList.showFeedListAd(data);
    }

    @Override
    protected void hideFeedListAd() {
        super.hideFeedListAd();
        mFeedList.hideFeedListAd();
    }

    //----------------------以下为推广主端------------------------//

    @Override
    public void onShown() {
        // Promotional events are forwarded only for Unity games, each with the argument "2".
        if (GameUtils.isUnityGame()) {
            WJUtils.sendMessageToCpp(WJUtils._ACTION_VOID_CALLBACK_INTERSTITIAL_START, "2");
        }
    }

    @Override
    public void onClose() {
        if (GameUtils.isUnityGame()) {
            WJUtils.sendMessageToCpp(WJUtils._ACTION_VOID_CALLBACK_INTERSTITIAL_STOP, "2");
        }
    }

    @Override
    public void onClick() {
        if (GameUtils.isUnityGame()) {
            WJUtils.sendMessageToCpp(WJUtils._ACTION_VOID_CALLBACK_ADS_CLICK, "2");
        }
    }

    @Override
    public void onConnected() {
        // Reads the test-server switches and logs them together, then shows the ID dialog, which
        // only appears if its own switch is on.
        boolean admobTestId = FenvabexGameTestServer.enableAdmobTestId();
        boolean adIdsDialog = FenvabexGameTestServer.enableAdIdsDialog();
        boolean huaweiIapTest = FenvabexGameTestServer.enableHuaweiIapTest();
        String amount = FenvabexGameTestServer.getHuaweiIAPTestAmount();
        LogUtils.I(new StringBuilder("ALL Builder Info :")
                .append("enable AdmobTest: " + admobTestId
                +"\nenable AdIdsDialog: " + adIdsDialog
                + "\nenable Huawei iap test: " + huaweiIapTest
                +"\nhuawei iap test amount: " + amount).toString());

        showIdDialog();
    }

    @Override
    public void onConnectFailed() {
        LogUtils.I("connect failed.");
    }

    private void showIdDialog() {
        //For test
        if (FenvabexGameTestServer.enableAdIdsDialog()) {
            LogUtils.I("Show ID Dialog");
            String[] array = {
                    "app id ：" + ChanSJID.APP_ID,
                    "splash id : " + ChanSJID.SPLASH_ID,
                    "banner id : " + ChanSJID.BANNER_ID,
                    "inter id : " + ChanSJID.INTER_ID,
                    "video id : " + ChanSJID.VIDEO_ID,
                    "native inter id : " + ChanSJID.NATIVE_INTER_ID,
                    "feed id : " + ChanSJID.FEED_ADS
            };
            new AlertDialog.Builder(mActivity)
                    .setIcon(com.fenvabex.changsjads.R.drawable.ic_launcher).setTitle("id 列表")
                    .setItems(array, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).create().show();
        }
    }

    private void initAdsSdk() {

        // Registers the ad SDK's full-screen video and web-page activity classes with AppHelper,
        // so their navigation bar is hidden.
        AppHelper.addNeedHideNavigationBarClass("com.bytedance.sdk.openadsdk.activity.base.TTRewardExpressVideoActivity",
                "com.bytedance.sdk.openadsdk.activity.base.TTFullScreenExpressVideoActivity",
                "com.bytedance.sdk.openadsdk.activity.base.TTVideoWebPageActivity",
                "com.bytedance.sdk.openadsdk.activity.base.TTWebPageActivity",
                "com.bytedance.sdk.openadsdk.activity.TTRewardVideoActivity");
    }

    @Override
    public void onReceiveCppMessage(int msgid, String data) {
        super.onReceiveCppMessage(msgid, data);
        // The superclass handles every message first; these three ids, including the literal 124,
        // are only logged here.
        if (msgid == WJUtils._ACTION_VOID_RATE_CHECK_ONSTARTUP || msgid == WJUtils._ACTION_VOID_RATE_PROMPT || msgid == 124) {
            LogUtils.D("rate dialog ...");
        }
    }
}
