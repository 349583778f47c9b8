/*
 * Forwards debug, warning and error messages to Android's Log under one shared tag.
 */
package com.fenvabex.fcm.utils

import android.util.Log

object FcmLog {
    // 所有 Log 日志的 TAG
    private const val TAG = "WJUtils#FcmSystem"

    fun d(msg: String) {
        Log.d(TAG, msg)
    }

    fun w(msg: String) {
        Log.w(TAG, msg)
    }

    fun e(msg: String) {
        Log.e(TAG, msg)
    }
}
