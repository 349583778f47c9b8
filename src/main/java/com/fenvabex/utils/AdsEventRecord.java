/*
 * Keeps per-ad-type exposure counts and last exposure times in memory for the life of the process,
 * shared through the one instance returned by get(). Each ad type key maps to its own small map
 * that holds a count under one key and a millisecond timestamp under another. The record methods
 * create that map on first use. The read methods return 0 for a type, or an entry, that was never
 * recorded.
 */
package com.fenvabex.utils;

import android.os.Build;

import java.util.HashMap;
import java.util.Map;

public class AdsEventRecord {
    private static final String EXPOSURE_COUNT = "exposure_count";
    private static final String EXPOSURE_TIME= "exposure_time";

    private Map<String,Map<String,Object>> mAdEventRecordMap = new HashMap<>();
    private static AdsEventRecord instance = new AdsEventRecord();

    private AdsEventRecord(){

    }

    public static AdsEventRecord get(){
        return instance;
    }

    public void recordAdExposureCount(String adType){
        Map<String,Object> adMap = mAdEventRecordMap.get(adType);
        if(adMap == null){
            adMap = new HashMap<>();
        }

        int count;
        if(adMap.containsKey(EXPOSURE_COUNT)){
            count = (int) adMap.get(EXPOSURE_COUNT);
        }else{
            count = 0;
        }

        // The first call for a type finds no entry, so the count starts at 0 and is stored as 1.
        // The next call reads 1 and stores 2.
        ++ count;
        adMap.put(EXPOSURE_COUNT,count);
        // Putting the map back only matters for a newly created map, since an existing one was
        // changed in place.
        mAdEventRecordMap.put(adType,adMap);
    }
    public int getAdExposureCount(String adType){
        Map<String,Object> adMap = mAdEventRecordMap.get(adType);
        if(adMap == null){
            return 0;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return (int) adMap.getOrDefault(EXPOSURE_COUNT,0);
        }else{
            Object count = adMap.get(EXPOSURE_COUNT);
            return count != null ? (int) count : 0;
        }
    }

    public void recordAdLastExposureTime(String adType){
        Map<String,Object> adMap = mAdEventRecordMap.get(adType);
        if(adMap == null){
            adMap = new HashMap<>();
        }

        adMap.put(EXPOSURE_TIME,System.currentTimeMillis());
        mAdEventRecordMap.put(adType,adMap);
    }

    public long getAdLastExposureTime(String adType){
        Map<String,Object> adMap = mAdEventRecordMap.get(adType);
        if(adMap == null){
            return 0;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The default must be 0L. The cast to long unboxes a Long, so an Integer default of 0
            // would throw ClassCastException here; stored times are Longs from currentTimeMillis.
            return (long) adMap.getOrDefault(EXPOSURE_TIME,0L);
        }else{
            Object time = adMap.get(EXPOSURE_TIME);
            return time != null ? (long) time : 0;
        }
    }

}
