/*
 * Tracks when an ad was last shown and how many times it has played, so callers can check the show
 * interval and the play-count caps. The interval check compares wall-clock milliseconds with the
 * time stored by refreshOnPlayFinish. The count check uses two counts: one for this instance and
 * one for the day. The daily count is kept in shared preferences as JSON together with a record
 * time; it is loaded at construction when a cap is given and rewritten after each play.
 */
package com.fenvabex.ads;

import android.text.TextUtils;
import android.text.format.DateUtils;

import com.fenvabex.utils.SPUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 共享cd计算器
 */
public class CDCalculator {
    private static final String SP_TAG = "game_ads";

    private long mCDTime;
    /**
     * Starts at 0. Before the first play, isCDLimited therefore compares the full epoch time with
     * mCDTime, which is false for any realistic interval.
     */
    private long mLastShowTime;
    private int mGameDayTimeLimit;
    private int mGameSingleTimeLimit;
    /**
     * Counts plays since this instance was created. Unlike mGameDayTime, this count is never
     * stored.
     */
    private int mGameSingleTime;
    private int mGameDayTime;

    public CDCalculator() {
        this(0);
    }

    public CDCalculator(long CDTime) {
        this(CDTime, -1, -1);
    }

    /**
     * 共享cd计算器
     *
     * @param CDTime               时间间隔
     * @param gameSingleTimeLimit  单次时间次数上限
     * @param gameDayTimeLimit     一天次数上限
     */
    public CDCalculator(long CDTime, int gameSingleTimeLimit, int gameDayTimeLimit) {
        mCDTime = CDTime;
        mGameDayTimeLimit = gameDayTimeLimit;
        mGameSingleTimeLimit = gameSingleTimeLimit;
        // A value of -1 for both caps means no count tracking, so the stored daily count is read
        // only when a cap is given.
        if (gameSingleTimeLimit != -1 || gameDayTimeLimit != -1){
            getCurrentPlayTime();
        }
    }

    public void setCDTime(long CDTime) {
        mCDTime = CDTime;
    }

    public void refreshOnPlayFinish(){
        mLastShowTime = System.currentTimeMillis();
        // The time is recorded on every play, but the counts and the stored entry are updated only
        // when a cap is in use.
        if (mGameDayTimeLimit!=-1 || mGameSingleTimeLimit!=-1){
            mGameSingleTime += 1;
            mGameDayTime += 1;
            setCurrentPlayTime(mGameDayTime);
        }
    }

    /**
     * 是否在间隔时间内
     */
    public boolean isCDLimited() {
        // Example: with mCDTime 30000 and the last show 20000 ms ago, 20000 <= 30000, so the show
        // is limited. Exactly 30000 ms is still limited.
        return System.currentTimeMillis() - mLastShowTime <= mCDTime;
    }

    /**
     * 是否达到播放次数限制
     */
    public boolean isPlayTimeLimited(){
        // Both caps must be non-negative for counting to apply; one negative cap turns off both
        // checks. Example: with a single cap of 3, a day cap of 10 and 3 plays this session, the
        // result is true.
        if (mGameSingleTimeLimit < 0 || mGameDayTimeLimit < 0){
            return false;
        }
        return (mGameSingleTime >= mGameSingleTimeLimit || mGameDayTime >= mGameDayTimeLimit);
    }

    private void getCurrentPlayTime(){
        try {
            String intersState = SPUtils.getInstance(SP_TAG).getString("inter_play_time");
            if (TextUtils.isEmpty(intersState)){
                return;
            }

            JSONObject intersStateJson = new JSONObject(intersState);
            int playDayTime = intersStateJson.getInt("play_day_time");
            long recordTime = intersStateJson.getLong("record_time");
            // An entry from an earlier day is deleted, and mGameDayTime stays at 0.
            boolean today = DateUtils.isToday(recordTime);
            if (today){
                mGameDayTime = playDayTime;
            } else {
                SPUtils.getInstance(SP_TAG).remove("inter_play_time");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void setCurrentPlayTime(int currentTimes) {
        try {
            long recordTime = System.currentTimeMillis();
            String intersState = SPUtils.getInstance(SP_TAG).getString("inter_play_time");

            if (!TextUtils.isEmpty(intersState)){
                JSONObject intersStateJson = new JSONObject(intersState);
                // record_time keeps the time of the day's first write, not the time of this play,
                // so the day check stays tied to that first record.
                recordTime = intersStateJson.getLong("record_time");
            }

            boolean today = DateUtils.isToday(recordTime);
            // A stored record from an earlier day sets the daily count to 0 and removes the entry
            // instead of saving currentTimes. The next play then writes a new entry that carries
            // the current time.
            if (recordTime != 0 && !today) {
                mGameDayTime = 0;
                SPUtils.getInstance(SP_TAG).remove("inter_play_time");
            } else {
                JSONObject intersStateJson = new JSONObject();
                intersStateJson.put("record_time", recordTime);
                intersStateJson.put("play_day_time", currentTimes);
                SPUtils.getInstance(SP_TAG).put("inter_play_time", intersStateJson.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
