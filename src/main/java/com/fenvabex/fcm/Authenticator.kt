/*
 * Chooses and shows the real-name authentication dialog for one User on a given Activity. doAuth
 * branches on realNameInfo.unfinished: when it is set, QueryAuthResultDialog fetches the outcome
 * of an earlier submission, otherwise RealNameDialog starts a new one. queryAuthResultDelay always
 * opens the query dialog, calling setDelay(3000) first. Each dialog is built with newInstance,
 * given the same User through setUser, then shown.
 */
package com.fenvabex.fcm

import android.app.Activity
import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.fenvabex.fcm.data.model.User
import com.fenvabex.fcm.ui.QueryAuthResultDialog
import com.fenvabex.fcm.ui.RealNameDialog
import com.fenvabex.fcm.utils.FcmLog

/**
 * 用户实名认证类
 */
internal class Authenticator(private val user: User) {

    companion object {
        const val AUTH_SUCCESS = 2100
        const val AUTH_IN_PROGRESS = 2101
        const val AUTH_QUERY_SUCCESS = 2102
        const val AUTH_QUERY_IN_PROGRESS = 2103
        const val AUTH_QUERY_HTTP_ERROR = 2104
        const val AUTH_QUERY_SERVER_ERROR = 2105
        const val AUTH_EXIT = 2000
    }

    /**
     * 执行实名认证主流程
     */
    fun doAuth(activity: Activity) {
        //现有用户标记添加新编字段为 unfinished 代表用户上次提交认证中途被退出，需要手动查询认证结果，否则弹窗提示用户需要认证
        if (user.realNameInfo.unfinished) {
            FcmLog.d("Current user authentication in progress, do query.")
            QueryAuthResultDialog
                .newInstance()
                .setUser(user)
                .show(activity)
        } else {
            FcmLog.d("Current user need authentication.")
            RealNameDialog
                .newInstance()
                .setUser(user)
                .show(activity)
        }
    }

    /**
     * Unlike doAuth, this never reads realNameInfo.unfinished, so the query dialog opens whatever
     * that flag holds.
     */
    fun queryAuthResultDelay(activity: Activity) {
        QueryAuthResultDialog
            .newInstance()
            .setUser(user)
            .setDelay(3000)
            .show(activity)
    }

    private class AuthQueryWorker(context: Context, workerParams: WorkerParameters)
        : Worker(context, workerParams) {
        override fun doWork(): Result {
            return Result.success()
        }

    }

}
