/*
 * Schedules delayed reload attempts for ad classes: subclasses call startRetry when a load fails
 * and cancelRetry when one succeeds, and each scheduled run calls onExecute. Retries run on the
 * main looper, 10 seconds apart, at most three in a row.
 */
package com.fenvabex.ads;

import android.os.Handler;
import android.os.Looper;

import com.fenvabex.utils.LogUtils;

/**
 * 可重试加载的广告：加载失败后延时重试，连续重试次数有上限；加载成功时 cancelRetry 清零
 */
public abstract class AbstractRetryableAd {
    /**
     * 重试间隔
     */
    private static final long RETRY_DELAY = 10 * 1000;
    /**
     * 最大连续重试次数
     */
    private static final int MAX_RETRY_TIME = 3;

    private final Handler mRetryHandler = new Handler(Looper.getMainLooper());
    private final Runnable mRetryTask = new Runnable() {
        @Override
        public void run() {
            // The flag is cleared before onExecute so that a failure reported during this reload
            // can schedule the next attempt.
            mRetryTaskRunning = false;
            // Counts runs, not failures: after the third run mRetryTime is 3 and startRetry stops,
            // so a steady failure gives the first load plus three reloads over about 30 seconds.
            mRetryTime++;
            onExecute();
        }
    };
    private boolean mRetryTaskRunning;
    private int mRetryTime;

    /**
     * 延时执行一次 onExecute；已有等待中的任务或已达上限时不再安排
     */
    protected void startRetry() {
        if (mRetryTaskRunning) {
            return;
        }
        if (isReachMaxRetryTime()) {
            LogUtils.D("Reach max retry time, stop retry.");
            return;
        }
        mRetryTaskRunning = true;
        mRetryHandler.postDelayed(mRetryTask, RETRY_DELAY);
    }

    /**
     * 取消等待中的任务，重试次数清零
     */
    protected void cancelRetry() {
        mRetryHandler.removeCallbacks(mRetryTask);
        mRetryTaskRunning = false;
        mRetryTime = 0;
    }

    protected boolean isRetryTaskRunning() {
        return mRetryTaskRunning;
    }

    protected boolean isReachMaxRetryTime() {
        return mRetryTime >= MAX_RETRY_TIME;
    }

    /**
     * 重试时执行，一般为重新加载
     */
    protected abstract void onExecute();
}
