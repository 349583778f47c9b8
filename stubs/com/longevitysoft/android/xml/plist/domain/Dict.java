// Replacement for the plist reader library (not served): a <dict> of keyed values.
package com.longevitysoft.android.xml.plist.domain;

import java.util.LinkedHashMap;
import java.util.Map;

public class Dict extends PListObject {
    private final Map<java.lang.String, PListObject> entries = new LinkedHashMap<>();

    void put(java.lang.String key, PListObject value) {
        entries.put(key, value);
    }

    /** The value under key, or null. */
    public PListObject getConfiguration(java.lang.String key) {
        return entries.get(key);
    }
}
