/*
 * Background job run when the curfew is reached: it logs the event, passes the trigger policy
 * action to AuthFcmSystem, and reports success once that call returns, so the job is not retried.
 */
package com.fenvabex.fcm.worker

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.fenvabex.fcm.AuthFcmSystem
import com.fenvabex.fcm.FcmPolicyManager
import com.fenvabex.fcm.utils.FcmLog

/**
 * 21 点（GMT+8）触发的宵禁任务：通知防沉迷系统提示未成年人退出游戏
 */
class FcmWorker(context: Context, workerParams: WorkerParameters) : Worker(context, workerParams) {

    override fun doWork(): Result {
        FcmLog.d("Fcm curfew reached.")
        AuthFcmSystem.onAction(FcmPolicyManager.FCM_POLICY_TRIGGER)
        return Result.success()
    }
}
