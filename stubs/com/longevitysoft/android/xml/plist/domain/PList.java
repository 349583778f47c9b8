// Replacement for the plist reader library (not served): a parsed plist document.
package com.longevitysoft.android.xml.plist.domain;

import java.util.ArrayDeque;
import java.util.Deque;

public class PList {
    private PListObject root;
    private final Deque<PListObject> open = new ArrayDeque<>();
    private final Deque<java.lang.String> keys = new ArrayDeque<>();

    public PListObject getRootElement() {
        return root;
    }

    /** Adds a value to the open array or dict (under the last key read), or makes it the root. */
    public void add(PListObject value) {
        PListObject parent = open.peek();
        if (parent instanceof Array) {
            ((Array) parent).add(value);
        } else if (parent instanceof Dict) {
            ((Dict) parent).put(keys.pop(), value);
        } else if (root == null) {
            root = value;
        }
    }

    public void open(PListObject container) {
        add(container);
        open.push(container);
    }

    public void close() {
        open.pop();
    }

    public void key(java.lang.String key) {
        keys.push(key);
    }
}
