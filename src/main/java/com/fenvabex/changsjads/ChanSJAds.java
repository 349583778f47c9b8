/*
 * Wraps setup of the TTAdSdk ad library. init builds the SDK configuration with the app id from
 * ChanSJID. Its custom controller grants location and phone-state access only while the privacy
 * policy status is granted, supplies the OAID from MdidSupport, and leaves the other hooks at SDK
 * defaults. Initialization is asynchronous, and its result is only logged. The remaining helpers
 * ask the SDK to request its permissions and list the permissions the ads use.
 */
package com.fenvabex.changsjads;

import android.content.Context;

import com.bytedance.sdk.openadsdk.LocationProvider;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTCustomController;
import com.fenvabex.mdidsupport.MdidSupport;
import com.fenvabex.privacypolicy.PPManager;
import com.fenvabex.utils.AppInfoUtils;
import com.fenvabex.utils.LogUtils;

public final class ChanSJAds {

    /**
     * 获取权限
     * @param mContext 上下文
     */
    public static void requestPermissionByTT(Context mContext){
        TTAdSdk.getAdManager().requestPermissionIfNecessary(mContext);
    }

    /**
     * 初始化穿山甲广告
     * @param mContext 上下文
     * @param debug    是否打印log
     */
    public static void init(Context mContext , boolean debug){
        // Logs the consent status at init time; the controller below checks it again on each call.
        LogUtils.D("PPManager.getStatus() = " + PPManager.getStatus() );

        // init returns before the SDK finishes; success or failure arrives only through the
        // callback below and only reaches the log.
        TTAdSdk.init(mContext,
                new TTAdConfig.Builder()
                        .appId(ChanSJID.APP_ID)
                        .useTextureView(true) //使用TextureView控件播放视频
                        .appName(AppInfoUtils.getAppName())
                        .titleBarTheme(1)
                        .allowShowNotify(true) //是否允许sdk展示通知栏提示
                        .directDownloadNetworkType(4) //允许直接下载的网络状态集合
                        .supportMultiProcess(false)//是否支持多进程，true支持
                        .customController(new TTCustomController() {
                            @Override
                            public boolean isCanUseLocation() {
                                // Evaluated whenever the SDK asks, so a consent change after init
                                // takes effect without re-initializing.
                                return PPManager.getStatus() == PPManager.POLICY_GRANTED;
                            }

                            @Override
                            public LocationProvider getTTLocation() {
                                // The overrides that call super keep the SDK's own defaults for
                                // those checks.
                                return  super.getTTLocation();
                            }

                            @Override
                            public boolean alist() {
                                return super.alist();
                            }

                            @Override
                            public boolean isCanUsePhoneState() {
                                return PPManager.getStatus() == PPManager.POLICY_GRANTED;
                            }

                            @Override
                            public String getDevImei() {
                                return super.getDevImei();
                            }

                            @Override
                            public boolean isCanUseWifiState() {
                                return  super.isCanUseWifiState();
                            }

                            @Override
                            public boolean isCanUseWriteExternal() {
                                return super.isCanUseWriteExternal();
                            }

                            @Override
                            public String getDevOaid() {
                                // The device OAID comes from MdidSupport rather than from the SDK.
                                return MdidSupport.getOaid();
                            }
                        })
                        .debug(debug)
                        .build(),
                new TTAdSdk.InitCallback() {
                    @Override
                    public void success() {
                        LogUtils.D("TTAdSdk init is success..");
                    }
                    @Override
                    public void fail(int code, String msg) {
                        LogUtils.D("TTAdSdk init is fail,msg is"+ msg);
                    }
                });
        // Runs right after init is requested, not after the init callback.
        LogUtils.I("TTSdkVersion: " + TTAdSdk.getAdManager().getSDKVersion());
    }

    /**
     * 广告权限列表
     * @return AD permission
     */
    public static String[] getPermission() {
        // A new array is built on each call, so callers may modify it. It covers phone state,
        // external storage and fine location.
        return new String[] {
                "android.permission.READ_PHONE_STATE",
                "android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.ACCESS_FINE_LOCATION"
        };
    }
}
