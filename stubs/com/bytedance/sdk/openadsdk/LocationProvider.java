// Stand-in for the ad network SDK (not served; it is outside this project): a location that the app may
// hand to the SDK (the stand-in reads none).
package com.bytedance.sdk.openadsdk;

public interface LocationProvider {
}
