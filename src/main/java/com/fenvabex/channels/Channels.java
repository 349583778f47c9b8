/*
 * Recognises the channel name a build was packaged for and classifies it. getCurrentChannel reads
 * the FENVABEX_CHANNEL metadata string through MetaDataUtils. It keeps that string only if
 * isLegalChannel finds it among the value strings of MDPublish or LBPublish. isForeignChannel
 * consults LBPublish alone. Matching is exact and case-sensitive, done by linear scans over enum
 * values, so a new channel needs a constant whose value string equals the metadata text.
 */
package com.fenvabex.channels;

import com.fenvabex.utils.MetaDataUtils;

/**
 * 渠道管理类
 */
public final class Channels {

    /**
     * 获取当前渠道名
     *
     * @return 当前渠道名
     */
    public static String getCurrentChannel() {
        // An unset or unrecognised FENVABEX_CHANNEL value becomes the empty string, so callers never
        // receive a name outside the two enums.
        String channel = MetaDataUtils.getStringValue("FENVABEX_CHANNEL");
        return (isLegalChannel(channel)) ? channel : "";
    }

    /**
     * 判断渠道名合法性
     *
     * @param channel 渠道名
     * @return 渠道名合法则返回true，否则返回false
     */
    public static boolean isLegalChannel(String channel) {
        // LBPublish is checked first and the || short-circuits. "XYX233" therefore matches in
        // LBPublish, while "MD_XYX233" matches only in MDPublish. A null name yields false in
        // both, because equals is always called on a constant's value, never on the argument.
        return LBPublish.isLegal(channel) || MDPublish.isLegal(channel);
    }

    /**
     * 根据渠道名判断是否为海外渠道
     *
     * @param channel 渠道名
     * @return 海外渠道返回true，否则返回false
     */
    public static boolean isForeignChannel(String channel) {
        // Only LBPublish is consulted, so every MDPublish name, MD_OPPO included, counts as
        // domestic here. The argument need not be legal: an unknown name just yields false.
        return LBPublish.isForeign(channel);
    }

    /**
     * Channel names with the MD_ prefix. Each constant's value string is identical to its constant
     * name, so the metadata text and the identifier always agree here.
     */
    public enum MDPublish {

        /**
         * OPPO
         */
        MD_OPPO("MD_OPPO"),

        /**
         * 4399
         */
        MD_M4399("MD_M4399"),

        /**
         * 小游戏
         */
        MD_XYX233("MD_XYX233"),

        MD_XIAOMI("MD_XIAOMI"),

        MD_TAPTAP("MD_TAPTAP"),

        /**
         * 头条
         */
        MD_TOUTIAO("MD_TOUTIAO"),

        /**
         * 快手
         */
        MD_KUAISHOU("MD_KUAISHOU"),

        MD_TOUTIAO_CW("MD_TOUTIAO_CW"),

        MD_TOUTIAO_EXT_CW("MD_TOUTIAO_EXT_CW"),

        MD_TOUTIAO_EXT_GDT("MD_TOUTIAO_EXT_GDT"),

        MD_TOUTIAO_EXT_UROI_CW("MD_TOUTIAO_EXT_UROI_CW"),

        MD_TOUTIAO_EXT("MD_TOUTIAO_EXT"),

        MD_TOUTIAO_EXT_UROI("MD_TOUTIAO_EXT_UROI"),

        MD_TOUTIAO_EXT_KUAISHOU("MD_TOUTIAO_EXT_KUAISHOU");

        /**
         * This string is what FENVABEX_CHANNEL must hold; renaming the constant alone keeps matching,
         * but editing this string changes which builds are recognised.
         */
        public String value;

        // 定义枚举的构造函数
        MDPublish(String channelName) {
            this.value = channelName;
        }

        /**
         * Linear scan over all constants comparing value strings. Null or empty input returns
         * false, since String.equals(null) is false and no value here is null or empty.
         */
        public static boolean isLegal(String channelName) {
            for (MDPublish channel : MDPublish.values()) {
                if (channel.value.equals(channelName)) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Channel names without a prefix. Unlike MDPublish, two value strings differ from their
     * constant names: GOOGLEPLAY holds "GOOGLE_PLAY" and CAFEBAZAAR holds "CAFE_BAZAAR", so the
     * metadata must use the underscored form.
     */
    public enum LBPublish {
        MMY("MMY"),

        CHUANYIN("CHUANYIN"),

        ZHOUYI("ZHOUYI"),

        YYY("YYY"),

        XQ2345("XQ2345"),

        BAZHANG("BAZHANG"),

        CHONGCHONG("CHONGCHONG"),

        ZS2345("ZS2345"),

        /**
         * 美图游戏平台
         */
        MEITU("MEITU"),

        /**
         * 掌阅
         */
        ZHANGYUE("ZHANGYUE"),

        /**
         * 顺玩
         */
        SHUNWAN("SHUNWAN"),

        XYX233("XYX233"),

        /**
         * google play
         */
        GOOGLEPLAY("GOOGLE_PLAY"),

        /**
         * amazon
         */
        AMAZON("AMAZON"),

        /**
         * 360游戏平台
         */
        M360("M360"),

        /**
         * 百度
         */
        BAIDU("BAIDU"),

        /**
         * 腾讯游戏平台
         */
        TENCENT("TENCENT"),

        /**
         * 小米游戏平台
         */
        XIAOMI_CPS("XIAOMI_CPS"),

        /**
         * 小米游戏平台
         */
        XIAOMI("XIAOMI"),

        /**
         * 华为游戏平台（海外版）
         */
        HIAPP("HIAPP"),

        /**
         * 华为游戏平台
         */
        HUAWEI("HUAWEI"),

        /**
         * 华为游戏平台
         */
        HUAWEI_GAME("HUAWEI_GAME"),

        /**
         * OPPO游戏平台
         */
        OPPO_APP("OPPO_APP"),

        /**
         * OPPO
         */
        OPPO("OPPO"),

        /**
         * VIVO
         */
        VIVO("VIVO"),

        /**
         * Meizu
         */
        MEIZU("MEIZU"),

        /**
         * 三星游戏平台
         */
        SAMSUNG("SAMSUNG"),

        /**
         * 4399游戏平台
         */
        M4399("M4399"),

        /**
         * sougo游戏平台
         */
        SOGOU("SOGOU"),

        /**
         * 爱奇艺游戏平台
         */
        IQIYI("IQIYI"),

        AIYOUXI("AIYOUXI"),

        /**
         * 安智游戏平台
         */
        ANZHI("ANZHI"),

        /**
         * 应用汇游戏平台
         */
        YINGYONGHUI("YINGYONGHUI"),

        /**
         * 当乐
         */
        DANGLE("DANGLE"),

        /**
         * 咪咕
         */
        MIGU("MIGU"),

        /**
         * 豌豆荚平台
         */
        WANDOUJIA("WANDOUJIA"),

        /**
         * 审核包
         */
        AUDIT("AUDIT"),

        /**
         * oppo印度版
         */
        OPPO_INDIA("OPPO_INDIA"),

        YOUTOU("YOUTOU"),

        TAPTAP("TAPTAP"),

        /**
         * 头条
         */
        TOUTIAO("TOUTIAO"),

        TOUTIAO_EXT("TOUTIAO_EXT"),

        /**
         * 快手
         */
        KUAISHOU("KUAISHOU"),

        CAFEBAZAAR("CAFE_BAZAAR");

        /**
         * The text compared by isLegal and isForeign. Editing it changes which metadata strings
         * are accepted, even though the constant name stays the same.
         */
        public String value;

        // 定义枚举的构造函数
        LBPublish(String channelName) {
            this.value = channelName;
        }

        public static boolean isLegal(String channelName) {
            for (LBPublish channel : values()) {
                if (channel.value.equals(channelName)) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Seven channels count as foreign: GOOGLEPLAY, AMAZON, SAMSUNG, CAFEBAZAAR, HIAPP,
         * OPPO_INDIA and CHUANYIN. For example, "GOOGLE_PLAY" returns true at the first check,
         * while "GOOGLEPLAY" passes all seven checks and returns false. Null input also falls
         * through every check.
         */
        public static boolean isForeign(String channelName) {
            if (GOOGLEPLAY.value.equals(channelName)) {
                return true;
            }
            if (AMAZON.value.equals(channelName)) {
                return true;
            }
            if (SAMSUNG.value.equals(channelName)) {
                return true;
            }
            if (CAFEBAZAAR.value.equals(channelName)) {
                return true;
            }
            if (HIAPP.value.equals(channelName)) {
                return true;
            }
            if (OPPO_INDIA.value.equals(channelName)) {
                return true;
            }
            if (CHUANYIN.value.equals(channelName)) {
                return true;
            }
            // Every other name ends here, including OPPO, HUAWEI and names outside the enum.
            return false;
        }
    }
}
