// Stand-in for the ad network SDK (not served; it is outside this project): makes the ad loaders.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdManager {

    public TTAdNative createAdNative(Context context) {
        return new TTAdNative(context);
    }

    /** The stand-in needs no permission, so it asks for none. */
    public void requestPermissionIfNecessary(Context context) {
    }

    /**
     * Gives a fixed string, unlike the SDK, which gives its version.
     */
    public String getSDKVersion() {
        return "stand-in";
    }
}
