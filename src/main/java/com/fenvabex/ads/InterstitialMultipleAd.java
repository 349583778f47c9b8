/*
 * Combines several interstitial sources, keyed by source type, and decides which one shows. In
 * priority mode it walks a list of keys separated by '|' and shows the first ready source, subject
 * to the shared interval. In probability mode (rule type "pro") it draws a source type from
 * configured weights, keeps that draw in currentAdSourceType until a show uses it, and falls back
 * to any other ready source. Both modes first apply the play-count caps of one CDCalculator, which
 * is also given to every added source. Each source passed over as not ready is asked to
 * doCacheCheck.
 */
package com.fenvabex.ads;

import android.util.Log;

import com.fenvabex.ads.manager.AdManager;
import com.fenvabex.ads.manager.InterstitialRulesBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class InterstitialMultipleAd extends BaseMultipleAd<IGameInterstitial> implements IGameInterstitial {
    /**
     * Key of the video source. It is also the label used for the video weight range.
     */
    public static final String SDK_VIDEO = "SDK_VIDEO";
    private CDCalculator mCdCalculator;
    private InterstitialRulesBean mInterstitialRulesBean;
    private boolean enableProbability = false;
    private String[] mPriorityArray;
    private Random random = new Random();
    private String currentAdSourceType;
    /**
     * 空号计数，未选中广告源时 +1；达到空号阈值后放大概率并重置为1。
     */
    private int currentVacancyValue = 1;

    public InterstitialMultipleAd() {
        mInterstitialRulesBean = AdManager.get().getInterstitialRules();
        // Only the exact string "pro" turns on weighted selection. Any other value, including
        // null, uses the priority list.
        this.enableProbability = "pro".equals(mInterstitialRulesBean.getInterRulesType());
        if (!enableProbability) {
            // The list is parsed only in priority mode, so mPriorityArray stays null in
            // probability mode.
            mPriorityArray = mInterstitialRulesBean.getInterPriority().split("\\|");
        }
        // The three values are the interval between shows, the cap per instance and the daily cap.
        setCDCalculator(new CDCalculator(mInterstitialRulesBean.getInterShowInterval(),
                mInterstitialRulesBean.getInterPlaySingleLimit(),
                mInterstitialRulesBean.getInterPlayDayLimit()));
    }

    @Override
    public void showInterstitial() {
        if (mCdCalculator.isPlayTimeLimited()) {
            Log.i("WJUtilsAndroid", "inter is limited by play times.");
            return;
        }
        if (enableProbability) {
            // A draw made by an earlier isInterstitialReady call is reused here, so the source
            // reported ready is the one that gets shown.
            if (currentAdSourceType == null) {
                getInterProbabilityAd();
            }
            Log.d("WJUtilsAndroid", "current interstitial source type = " + currentAdSourceType);
            IGameInterstitial igi = mMultipleAdContainer.get(currentAdSourceType);
            // 显示后重置 currentAdSourceType
            currentAdSourceType = null;
            // An "UNKNOWN" draw, or a key with no registered source, ends the call here without
            // trying the other sources.
            if (igi == null) {
                return;
            }
            // 当前key已经加载好广告，显示
            if (igi.isInterstitialReady()) {
                igi.showInterstitial();
                return;
            }
            // 缓存检查
            igi.doCacheCheck();
            // 遍历其他key去寻找已经加载好的广告
            for (String key : mMultipleAdContainer.keySet()) {
                IGameInterstitial others = mMultipleAdContainer.get(key);
                // Skips the drawn source, which was already checked above.
                if (others == null || igi == others) {
                    continue;
                }
                if (others.isInterstitialReady()) {
                    others.showInterstitial();
                    return;
                }
                others.doCacheCheck();
            }
        } else {
            if (mPriorityArray == null) {
                return;
            }
            // The interval is checked only in priority mode; the probability branch does not call
            // isCDLimited.
            if (mCdCalculator.isCDLimited()) {
                Log.i("WJUtilsAndroid", "inter is limited by CD.");
                return;
            }
            // Keys with no registered source are skipped; the first ready source in list order is
            // shown.
            for (String key : mPriorityArray) {
                IGameInterstitial iGameInterstitial = mMultipleAdContainer.get(key);
                if (iGameInterstitial == null) {
                    continue;
                }
                if (iGameInterstitial.isInterstitialReady()) {
                    iGameInterstitial.showInterstitial();
                    return;
                }
                iGameInterstitial.doCacheCheck();
            }
        }
    }

    @Override
    public void doCacheCheck() {
        // 组合插屏本身不做缓存检查
    }

    @Override
    public void destroyInterstitial() {
        for (String key : mMultipleAdContainer.keySet()) {
            IGameInterstitial iGameInterstitial = mMultipleAdContainer.get(key);
            if (iGameInterstitial != null) {
                iGameInterstitial.destroyInterstitial();
            }
        }
    }

    public CDCalculator getCdCalculator() {
        return mCdCalculator;
    }

    @Override
    public void addAdElement(String adSourceType, IGameInterstitial ads) {
        ads.setCDCalculator(mCdCalculator);
        super.addAdElement(adSourceType, ads);
    }

    @Override
    public void setCDCalculator(CDCalculator cdCalculator) {
        this.mCdCalculator = cdCalculator;
        if (mMultipleAdContainer.isEmpty()) {
            return;
        }
        for (String key : mMultipleAdContainer.keySet()) {
            IGameInterstitial iGameInterstitial = mMultipleAdContainer.get(key);
            if (iGameInterstitial != null) {
                iGameInterstitial.setCDCalculator(cdCalculator);
            }
        }
    }

    @Override
    public boolean isInterstitialReady() {
        // Reaching either play-count cap reports not ready before any source is asked.
        if (mCdCalculator.isPlayTimeLimited()) {
            return false;
        }
        if (enableProbability) {
            // The draw made here is kept for the next showInterstitial call.
            if (currentAdSourceType == null) {
                getInterProbabilityAd();
            }
            IGameInterstitial igi = mMultipleAdContainer.get(currentAdSourceType);
            // Unlike showInterstitial, a missing drawn source still falls through to the scan of
            // the other sources.
            if (igi != null) {
                // 当前key已经加载好广告
                if (igi.isInterstitialReady()) {
                    return true;
                }
                // 缓存检查
                igi.doCacheCheck();
            }
            // 遍历其他key去寻找已经加载好的广告
            for (String key : mMultipleAdContainer.keySet()) {
                IGameInterstitial others = mMultipleAdContainer.get(key);
                if (others == null || igi == others) {
                    continue;
                }
                if (others.isInterstitialReady()) {
                    return true;
                }
                others.doCacheCheck();
            }
        } else {
            if (mCdCalculator.isCDLimited()) {
                return false;
            }
            // This scan covers every registered source, not only the keys in mPriorityArray.
            for (String key : mMultipleAdContainer.keySet()) {
                IGameInterstitial iGameInterstitial = mMultipleAdContainer.get(key);
                if (iGameInterstitial == null) {
                    continue;
                }
                if (iGameInterstitial.isInterstitialReady()) {
                    return true;
                }
                iGameInterstitial.doCacheCheck();
            }
        }
        return false;
    }

    /**
     * Draws a source type from the four configured weights and stores it in currentAdSourceType.
     * Each miss raises the vacancy count. Example with a vacancy value of 3: the first draw misses
     * (count becomes 2), the second misses (count becomes 3), so the third draw uses magnified
     * weights and the count goes back to 1.
     */
    private void getInterProbabilityAd() {
        int sdkProbabilityValue = 0, apiProbabilityValue = 0, videoProbabilityValue = 0, nativeProbabilityValue = 0;
        apiProbabilityValue = mInterstitialRulesBean.getApiInterProbabilityValue();
        sdkProbabilityValue = mInterstitialRulesBean.getSdkInterProbabilityValue();
        videoProbabilityValue = mInterstitialRulesBean.getVideoInterProbabilityValue();
        nativeProbabilityValue = mInterstitialRulesBean.getNativeInterProbabilityValue();
        int vacancyValue = mInterstitialRulesBean.getInterVacancyValue();

        // Magnifying scales the weights so they sum to about 100. Example: 10, 20, 10 and 0 have a
        // total of 40 and become 25, 50, 25 and 0, so the draw cannot miss. Rounding can leave 99:
        // three weights of 1 become 33 each.
        if (currentVacancyValue >= vacancyValue) {
            currentVacancyValue = 1;
            int apiProbabilityValueClone = apiProbabilityValue;
            int sdkProbabilityValueClone = sdkProbabilityValue;
            int videoProbabilityValueClone = videoProbabilityValue;
            int nativeProbabilityValueClone = nativeProbabilityValue;

            // If all four weights are 0, the total is 0, each division gives NaN and the cast
            // gives 0, so no range is built and the draw is "UNKNOWN".
            float totalValue = apiProbabilityValueClone + sdkProbabilityValueClone + videoProbabilityValue + nativeProbabilityValueClone;
            apiProbabilityValue = (int) (apiProbabilityValueClone / totalValue * 100 + 0.5);
            sdkProbabilityValue = (int) (sdkProbabilityValueClone / totalValue * 100 + 0.5);
            videoProbabilityValue = (int) (videoProbabilityValueClone / totalValue * 100 + 0.5);
            nativeProbabilityValue = (int) (nativeProbabilityValueClone / totalValue * 100 + 0.5);
            Log.d("WJUtils", "Magnify the probability.");
        }
        Log.v("WJUtils", "[videoProbabilityValue=" + videoProbabilityValue
                + ", nativeProbabilityValue=" + nativeProbabilityValue
                + ", sdkProbabilityValue = " + sdkProbabilityValue
                + ", apiProbabilityValue = " + apiProbabilityValue + "]");

        currentAdSourceType = getInterProbabilityAdNormal(apiProbabilityValue, sdkProbabilityValue, videoProbabilityValue, nativeProbabilityValue);
        // A draw that misses leaves "UNKNOWN" as the current type, and showInterstitial then finds
        // no source for that key.
        if ("UNKNOWN".equals(currentAdSourceType)) {
            // 没有选到，空号+1
            currentVacancyValue += 1;
        }
    }

    /**
     * Lays the positive weights end to end in the fixed order API, SDK, video, native. Example:
     * API 10, SDK 20 and video 10 give [0,10), [10,30) and [30,40). Weights of 0 or less get no
     * range.
     */
    private String getInterProbabilityAdNormal(int apiProbabilityValue, int sdkProbabilityValue, int videoProbabilityValue, int nativeProbabilityValue) {
        int previousRandomValue = 0;
        List<Range> ranges = new ArrayList<>();
        if (apiProbabilityValue > 0) {
            ranges.add(new Range(previousRandomValue, previousRandomValue + apiProbabilityValue, "API"));
            previousRandomValue += apiProbabilityValue;
        }
        if (sdkProbabilityValue > 0) {
            ranges.add(new Range(previousRandomValue, previousRandomValue + sdkProbabilityValue, "SDK"));
            previousRandomValue += sdkProbabilityValue;
        }
        if (videoProbabilityValue > 0) {
            ranges.add(new Range(previousRandomValue, previousRandomValue + videoProbabilityValue, InterstitialMultipleAd.SDK_VIDEO));
            previousRandomValue += videoProbabilityValue;
        }
        if (nativeProbabilityValue > 0) {
            // This is the last range, so the offset is not advanced.
            ranges.add(new Range(previousRandomValue, previousRandomValue + nativeProbabilityValue, "NATIVE"));
        }
        // rand is 0 to 99, so weights that sum to less than 100 leave a gap. Weights summing to 40
        // give "UNKNOWN" for rand 40 to 99, a 60% miss.
        int rand = random.nextInt(100);
        for (Range r : ranges) {
            if (r.include(rand)) {
                return r.adSourceType;
            }
        }
        return "UNKNOWN";
    }

    /**
     * Half-open interval [min, max) tagged with a source type. Adjacent ranges share a bound but
     * never overlap.
     */
    private static class Range {
        int min;
        int max;
        String adSourceType;

        Range(int min, int max, String source) {
            this.min = min;
            this.max = max;
            this.adSourceType = source;
        }

        boolean include(int element) {
            return element >= min && element < max;
        }

        @Override
        public String toString() {
            return "Range{" +
                    "min=" + min +
                    ", max=" + max +
                    ", adSourceType='" + adSourceType + '\'' +
                    '}';
        }
    }
}
