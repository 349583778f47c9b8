/*
 * Runs the online anti-addiction check for one User and ends it when the user leaves.
 * launchFcmPolicy acts only when realNameInfo.classify is USER_TYPE_JUVENILE: it asks
 * FcmRepository.syncFcmStatus for the server status and maps each callback code either to a
 * scheduled FcmWorker plus an online report, or to an AuthFcmSystem.onAction code. userOffline
 * cancels work by the shared "FcmWorker" tag and sends the offline report through the same
 * UserBehaviorReport.
 */
package com.fenvabex.fcm

import android.content.Context
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.fenvabex.fcm.data.FcmRepository
import com.fenvabex.fcm.data.model.RealNameInfo
import com.fenvabex.fcm.data.model.User
import com.fenvabex.fcm.data.model.UserFcmStatus
import com.fenvabex.fcm.utils.FcmLog
import com.fenvabex.fcm.utils.FcmUtils
import com.fenvabex.fcm.utils.NetworkUtils
import com.fenvabex.fcm.worker.FcmWorker
import java.util.concurrent.TimeUnit

/**
 * 防沉迷在线策略控制模块
 */
class FcmPolicyManager(private val user: User) {

    /**
     * FCM_POLICY_TRIGGER is sent when the server denies online play; FCM_POLICY_HTTP_ERROR covers
     * a missing connection and each failed sync code handled below.
     */
    companion object {
        const val FCM_POLICY_TRIGGER = 5000
        const val FCM_POLICY_HTTP_ERROR = 5001
    }

    /**
     * One report object per manager, so launch and userOffline share its session id and online
     * flag.
     */
    private val behaviorReport = UserBehaviorReport(user)

    /**
     * 启动防沉迷在线策略
     */
    fun launchFcmPolicy(context: Context) {
        //探测当前网络状态，未网络连接直接停止防沉迷策略
        if (user.realNameInfo.classify == RealNameInfo.USER_TYPE_JUVENILE && !NetworkUtils.isInternetConnected(context)) {
            // Reached only for a juvenile user with no connection, so no sync request is made.
            AuthFcmSystem.onAction(FCM_POLICY_HTTP_ERROR)
            return
        }

        //防沉迷策略仅针对未成年人
        if (user.realNameInfo.classify == RealNameInfo.USER_TYPE_JUVENILE) {
            FcmLog.d("Fcm policy launched, sync fcm status.")
            FcmRepository.syncFcmStatus(object : FcmRepository.ApiCallback {
                override fun onResult(code: Int, param: Any?) {
                    when (code) {
                        FcmRepository.CODE_SUCCESS -> {
                            val status = param as UserFcmStatus
                            if (status.allow_online) {
                                //计算时间戳设置后台任务
                                val delayMillis = FcmUtils.offsetTime9(status.current_time_stamp)
                                // delayMillis comes from FcmUtils.offsetTime9 applied to the
                                // server's current_time_stamp, not the device clock; the log
                                // divides by 1000 and 60, so 5400000 ms shows as 90 minutes.
                                FcmLog.d("Has ${delayMillis / 1000 / 60} minutes until 21:00.")
                                // The "FcmWorker" tag lets userOffline cancel this request; a
                                // second successful launch enqueues another request instead of
                                // replacing the first.
                                WorkManager.getInstance(context).enqueue(
                                    OneTimeWorkRequest.Builder(FcmWorker::class.java)
                                        .addTag("FcmWorker")
                                        .setInitialDelay(delayMillis, TimeUnit.MILLISECONDS)
                                        .build()
                                )
                                //用户行为上报
                                behaviorReport.reportOnline()
                                //防沉迷策略通过回调
                                AuthFcmSystem.sendFcmPassEvent()
                            } else {
                                //防沉迷策略提示用户退出游戏
                                AuthFcmSystem.onAction(FCM_POLICY_TRIGGER)
                            }
                        }
                        FcmRepository.CODE_FAILED_HTTP -> {
                            FcmLog.e("Fcm task http error.")
                            AuthFcmSystem.onAction(FCM_POLICY_HTTP_ERROR)
                        }
                        FcmRepository.CODE_FAILED_SERVER_ERROR_CODE -> {
                            FcmLog.e("Fcm task server error.")
                            AuthFcmSystem.onAction(FCM_POLICY_HTTP_ERROR)
                        }
                        FcmRepository.CODE_FAILED_NULL -> {
                            FcmLog.e("Fcm task server null error.")
                            AuthFcmSystem.onAction(FCM_POLICY_HTTP_ERROR)
                        }
                        FcmRepository.CODE_FAILED_JSON_EXCEPTION -> {
                            FcmLog.e("Fcm task json error.")
                            AuthFcmSystem.onAction(FCM_POLICY_HTTP_ERROR)
                        }
                        else -> {
                            // Other codes are only logged, so no onAction code is sent for them.
                            FcmLog.e("Fcm task unknown error.")
                        }
                    }
                }
            })
        }
    }

    /**
     * 使用者结束游戏
     */
    fun userOffline(context: Context) {
        // Cancelling by tag removes every pending request from launchFcmPolicy, including those
        // from earlier launches.
        WorkManager.getInstance(context).cancelAllWorkByTag("FcmWorker")
        behaviorReport.reportOffline()
    }

}
