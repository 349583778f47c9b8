/*
 * Base for splash ads that holds the listener to be told to go on (onNext) or to report a failure
 * (onError).
 */
package com.fenvabex.ads;

public abstract class AbstractGameSplash implements IGameSplashAd {

    protected ISplashActionListener mSplashActionListener;

    public void setNextListener(ISplashActionListener splashActionListener) {
        this.mSplashActionListener = splashActionListener;
    }

    public interface ISplashActionListener {
        void onNext();

        void onError();
    }
}
