// Replacement for the plist reader library (not served): a value read from a plist file.
package com.longevitysoft.android.xml.plist.domain;

public abstract class PListObject {
}
