// Stand-in for the ad network SDK (not served; it is outside this project): its entry point. init
// succeeds when the configuration names an app id.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public final class TTAdSdk {
    private static final TTAdManager sManager = new TTAdManager();

    public static void init(Context context, TTAdConfig config, InitCallback callback) {
        if (config.appId == null || config.appId.isEmpty()) {
            callback.fail(1, "app id is empty");
        } else {
            callback.success();
        }
    }

    public static TTAdManager getAdManager() {
        return sManager;
    }

    public interface InitCallback {
        void success();

        void fail(int code, String msg);
    }
}
