// Replacement for the plist reader library (not served): an <array> of values.
package com.longevitysoft.android.xml.plist.domain;

import java.util.ArrayList;

public class Array extends PListObject {
    private final java.util.List<PListObject> items = new ArrayList<>();

    void add(PListObject item) {
        items.add(item);
    }

    public int size() {
        return items.size();
    }

    public PListObject get(int index) {
        return items.get(index);
    }
}
