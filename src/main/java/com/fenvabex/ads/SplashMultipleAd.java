/*
 * Shows splash ads from a fallback chain. showSplash reads a "|"-separated priority string from
 * the ad manager's splash rules, and showSplashByPriority tries each key in turn, showing the
 * first splash registered under it and listening to it. When that splash reports onError, the next
 * key is tried. When the list runs out, onNext is passed on to the listener given to
 * setNextListener.
 */
package com.fenvabex.ads;

import com.fenvabex.ads.manager.AdManager;

public class SplashMultipleAd extends BaseMultipleAd<AbstractGameSplash> implements IGameSplashAd, AbstractGameSplash.ISplashActionListener {
    private IGameSplashAd currentGameSplash;
    private String[] priorityArray;
    private int currentIndex;
    private AbstractGameSplash.ISplashActionListener mSplashActionListener;

    public void setNextListener(AbstractGameSplash.ISplashActionListener splashActionListener) {
        mSplashActionListener = splashActionListener;
    }

    @Override
    public void showSplash() {
        String splashPriority = AdManager.get().getSplashRules().getSplashPriority();
        // split takes a regex, so the pipe must be escaped; for example "a|b" gives ["a", "b"].
        priorityArray = splashPriority.split("\\|");
        showSplashByPriority();
    }

    protected void showSplashByPriority() {
        if (currentIndex < priorityArray.length) {
            // The post-increment leaves currentIndex on the following key, so a later onError
            // resumes the search there instead of retrying the same key.
            String key = priorityArray[currentIndex++];
            currentGameSplash = mMultipleAdContainer.get(key);
            if (currentGameSplash != null) {
                currentGameSplash.showSplash();
                ((AbstractGameSplash) currentGameSplash).setNextListener(this);
            } else {
                // A key with no registered splash is skipped by recursing straight to the next
                // key.
                showSplashByPriority();
            }

        } else {
            onNext();
        }
    }

    @Override
    public void destroySplash() {
        if (currentGameSplash != null) {
            currentGameSplash.destroySplash();
        }
    }

    @Override
    public void onNext() {
        if (mSplashActionListener != null) {
            mSplashActionListener.onNext();
        }
    }

    @Override
    public void onError() {
        showSplashByPriority();
    }
}
