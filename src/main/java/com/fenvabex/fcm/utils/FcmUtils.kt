/*
 * Groups stateless helpers: reading the biz_id manifest metadata, opening a URL, validating
 * Chinese names and 18-character ID numbers, and deciding adulthood from the birth date inside an
 * ID. It also compares and offsets timestamps and derives an MD5-hashed user ID. The methods share
 * no state. Time helpers use the device's default time zone, except offsetTime9, which fixes
 * GMT+8.
 */
package com.fenvabex.fcm.utils

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import com.fenvabex.utils.DeviceUtils
import java.util.Calendar
import java.util.TimeZone

object FcmUtils {

    private const val REGEX_NAME = "^[\\u4e00-\\u9fa5]+$"
    private const val REGEX_NAME_2 = "^[\\u4e00-\\u9fa5]+[·•][\\u4e00-\\u9fa5]+$"
    /**
     * Matches the whole input as 17 digits followed by a digit or X/x, so exactly 18 characters;
     * only this shape is tested.
     */
    private const val REGEX_IDNUM = "(^\\d{17}([0-9]|X|x)\$)"

    /**
     * 获取业务方ID
     *
     * @return 业务方ID
     */
    fun getBizId(context: Context): String {
        // A manifest without meta-data, or without a "biz_id" entry, gives "".
        return context.packageManager.getApplicationInfo(
            context.packageName,
            PackageManager.GET_META_DATA
        ).metaData?.getString(
            "biz_id", ""
        ) ?: ""
    }

    /**
     * 跳转系统浏览器
     *
     * @param context 响应跳转的 context
     * @param url     即将跳转的 URL
     */
    fun openUrlBySystemBrowser(context: Context, url: String) {
        val intent = Intent(Intent.ACTION_VIEW)
        intent.data = Uri.parse(url)
        context.startActivity(intent)
    }

    /**
     * 检查是否是全中文名，包含 `·` 或者 `•` 字符，姓~\~名
     *
     * @param name 姓名
     * @return 判定结果
     */
    fun checkName(name: CharSequence?): Boolean {
        // Null gives false; otherwise the name must be all Chinese characters, or two such runs
        // joined by one · or •, e.g. "张三" or "阿·木".
        return name?.matches(REGEX_NAME.toRegex()) ?: false || name?.matches(REGEX_NAME_2.toRegex())
            ?: false
    }

    /**
     * 检查身份证是否合法
     *
     * @param idNum 身份证号
     * @return true=合法，false=不合法
     */
    fun checkIdNum(idNum: CharSequence?): Boolean {
        return idNum?.matches(REGEX_IDNUM.toRegex()) ?: false
    }

    /**
     * 根据用户的身份证判断是否已成年
     *
     * @param idNum 身份证号
     * @return true=已成年，false=未成年
     */
    fun isAdult(idNum: String): Boolean {
        if (idNum.length != 18) return false
        val calendar = Calendar.getInstance()
        // The birth date sits at characters 6 to 13 as yyyyMMdd; Calendar months are zero-based,
        // hence the -1, and the current time of day is kept.
        calendar[Calendar.YEAR] = idNum.substring(6, 10).toInt()
        calendar[Calendar.MONTH] = idNum.substring(10, 12).toInt() - 1
        calendar[Calendar.DATE] = idNum.substring(12, 14).toInt()
        calendar.add(Calendar.YEAR, 18)
        val nowTime = Calendar.getInstance()
        // Adult only if now is after the birth day moved 18 years on at the current time of day;
        // non-digit date characters throw NumberFormatException.
        return nowTime.after(calendar)
    }

    /**
     * 判断两个时间戳是否是同一天
     *
     * @param time1 时间戳 1
     * @param time2 时间戳 2
     */
    fun isSameDay(time1: Long, time2: Long): Boolean {
        val cal1 = Calendar.getInstance()
        cal1.timeInMillis = time1
        val cal2 = Calendar.getInstance()
        cal2.timeInMillis = time2
        // Compares year and day-of-year in the default time zone, so the same pair of instants can
        // give different answers in different zones.
        return cal1[Calendar.YEAR] == cal2[Calendar.YEAR] &&
                cal1[Calendar.DAY_OF_YEAR] == cal2[Calendar.DAY_OF_YEAR]
    }

    /**
     * 是否不在同一天
     */
    fun isNotSameDay(time1: Long, time2: Long): Boolean = !isSameDay(time1, time2)

    /**
     * 计算今天21点整的偏移量
     *
     * @param current 需要计算的时间戳（单位秒）
     * @return [current]距离当天21点的偏移量（已经超过21点返回值为0，否则为正数）
     */
    fun offsetTime9(current: Long): Long {
        // The input is in seconds but the result is in milliseconds, measured in fixed GMT+8:
        // 20:00 gives 3,600,000, and 21:00 or later gives 0.
        val mCalendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"))
        mCalendar.timeInMillis = current * 1000
        val mTime = mCalendar.timeInMillis
        mCalendar[Calendar.HOUR_OF_DAY] = 21
        mCalendar[Calendar.MINUTE] = 0
        mCalendar[Calendar.SECOND] = 0
        mCalendar[Calendar.MILLISECOND] = 0
        val mTime9 = mCalendar.timeInMillis
        val offset = mTime9 - mTime
        return if (offset <= 0L) 0L else offset
    }

    /**
     * 计算两个时间戳的偏移量
     *
     * @param time1 时间戳 1
     * @param time2 时间戳 2
     * @return [time1] 距离 [time2] 偏移的毫秒数
     */
    fun offsetTime(time1: Long, time2: Long): Long {
        return time1 - time2
    }

    /**
     * 获取当前时间距离晚22点的偏移量
     *
     * @return -1=不在8点到22点之间，非负数=距离22点的偏移量
     */
    fun offsetsNight(): Long {
        val calendar = Calendar.getInstance()
        val calendarStart = Calendar.getInstance()
        calendarStart[Calendar.MINUTE] = 0
        calendarStart[Calendar.SECOND] = 0
        calendarStart[Calendar.HOUR_OF_DAY] = 8
        val calendarEnd = Calendar.getInstance()
        calendarEnd[Calendar.MINUTE] = 0
        calendarEnd[Calendar.SECOND] = 0
        calendarEnd[Calendar.HOUR_OF_DAY] = 22
        // Both bounds are inclusive, so times from 8:00 through 22:00 return the milliseconds left
        // until 22:00 (21:00 gives about 3,600,000); any other time returns -1.
        return if (!calendar.before(calendarStart) && !calendar.after(calendarEnd)) {
            calendarEnd.timeInMillis - calendar.timeInMillis
        } else {
            -1
        }
    }

    @SuppressLint("HardwareIds")
    fun generateUserId(context: Context, debuggable: Boolean): String {
        // Debuggable builds read ANDROID_ID; other builds use DeviceUtils.getDeviceIdentifiers.
        val id = if (debuggable) {
            Settings.System.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
        } else {
            @Suppress("DEPRECATION")
            DeviceUtils.getDeviceIdentifiers()
        }
        // Either source is MD5-hashed, giving a 32-character lowercase hex ID.
        return EncryptUtils.md5Hash(id)
    }
}
