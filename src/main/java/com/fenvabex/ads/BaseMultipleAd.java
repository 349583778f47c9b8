/*
 * Keyed store of ad sources shared by the multi-source ad groups; adding the same key twice throws
 * IllegalArgumentException.
 */
package com.fenvabex.ads;

import java.util.HashMap;
import java.util.Map;

/**
 * 多SDK广告
 */
public abstract class BaseMultipleAd<T> {
    Map<String, T> mMultipleAdContainer = new HashMap<>();

    public void addAdElement(String adSourceType, T element) {
        if (mMultipleAdContainer.containsKey(adSourceType)) {
            throw new IllegalArgumentException("Ads type is already added. " + adSourceType);
        }
        mMultipleAdContainer.put(adSourceType, element);
    }
}
