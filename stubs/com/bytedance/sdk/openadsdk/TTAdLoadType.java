// Stand-in for the ad network SDK (not served; it is outside this project): how a request is meant
// (the stand-in loads every request the same way).
package com.bytedance.sdk.openadsdk;

public enum TTAdLoadType {
    LOAD
}
