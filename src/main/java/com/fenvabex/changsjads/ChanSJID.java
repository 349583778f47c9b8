/*
 * Ad library identifiers, each read once by meta-data key through MetaDataUtils when the class is
 * first used. The fields are public and non-final, so code anywhere can overwrite them at runtime.
 * ChangSJAdsSplash, for example, treats an empty SPLASH_ID or the literal "****" as having no
 * splash slot.
 */
package com.fenvabex.changsjads;

import com.fenvabex.utils.MetaDataUtils;

public class ChanSJID {

    //APP_ID 广告后台 APPID
    public static String APP_ID = MetaDataUtils.getValueCaseToString("TT_APP_ID");
    //开屏广告位ID
    public static String SPLASH_ID = MetaDataUtils.getValueCaseToString("TT_SPLASH");
    //横幅广告位ID
    public static String BANNER_ID = MetaDataUtils.getValueCaseToString("TT_BANNER");
    //插屏
    public static String INTER_ID = MetaDataUtils.getValueCaseToString("TT_INTER");
    //视频
    public static String VIDEO_ID = MetaDataUtils.getValueCaseToString("TT_VIDEO_REWARDED");
    //用插屏代替视频
    public static String INTER_AS_VIDEO_ID = MetaDataUtils.getValueCaseToString("TT_INTERACTION_AS_VIDEO");

    public static String NATIVE_INTER_ID = MetaDataUtils.getValueCaseToString("TT_NATIVE_INTER");
    // 信息流
    public static String FEED_ADS = MetaDataUtils.getValueCaseToString("TT_FEED_ADS");
    // 插屏广告以视频形式播放
    public static String INTER_AS_VIDEO = MetaDataUtils.getValueCaseToString("TT_INTER_AS_VIDEO");
}
