/*
 * Singleton that runs the real-name check and the anti-addiction flow for one host activity. Calls
 * must come in order: setDebuggable if needed, because setHostActivity reads that flag; then
 * setHostActivity, which loads or creates the user and builds the Authenticator, FcmPolicyManager
 * and repository; then setCallback and start. start branches on the stored classification.
 * Authenticator and FcmPolicyManager report back through onAction codes, which drive
 * re-authentication, delayed polling, the error and curfew dialogs and, on exit, the callback.
 * destroy cancels requests, marks the user offline and clears the references.
 */
package com.fenvabex.fcm

import android.app.Activity
import android.app.DialogFragment
import android.content.Context
import android.view.View
import android.widget.Toast
import com.fenvabex.account.R
import com.fenvabex.fcm.data.AccDataCenter
import com.fenvabex.fcm.data.FcmRepository
import com.fenvabex.fcm.data.model.RealNameInfo
import com.fenvabex.fcm.data.model.User
import com.fenvabex.fcm.ui.CustomDialog
import com.fenvabex.fcm.utils.FcmLog
import com.fenvabex.fcm.utils.FcmUtils
import java.lang.ref.WeakReference
import wj.utils.WJUtils

/**
 * 防沉迷系统：统一调度整个防沉迷流程
 */
object AuthFcmSystem {

    private const val ACTION_EXIT = 1000

    /**
     * Weak references keep the singleton from holding the activity; every get()!! throws if the
     * referent is gone or destroy has cleared it.
     */
    private lateinit var activityReference: WeakReference<Activity>
    private lateinit var contextReference: WeakReference<Context>
    private var callback: Callback? = null
    /**
     * Read in setHostActivity for user-id generation and repository init, so it must be set before
     * that call.
     */
    private var debuggable: Boolean = false
    private lateinit var user: User
    private lateinit var authenticator: Authenticator
    private lateinit var fcmPolicyManager: FcmPolicyManager

    fun setDebuggable(debug: Boolean): AuthFcmSystem {
        debuggable = debug
        return this
    }

    fun setHostActivity(activity: Activity): AuthFcmSystem {
        activityReference = WeakReference(activity)
        // contextReference is assigned before getUser runs, because getUser reads it.
        contextReference = WeakReference(activity.applicationContext)
        user = getUser()
        authenticator = Authenticator(user)
        fcmPolicyManager = FcmPolicyManager(user)
        FcmRepository.init(FcmUtils.getBizId(activity.applicationContext), debuggable)
        return this
    }

    fun setCallback(callback: Callback): AuthFcmSystem {
        this.callback = callback
        return this
    }

    /**
     * Needs setHostActivity first, since calling it earlier throws on the uninitialized lateinit
     * user. A classify value other than the three listed does nothing.
     */
    fun start() {
        FcmLog.d("Start fcm System.")
        // 开启防沉迷流程，未认证先实名认证，成人直接放行，未成年人启动防沉迷策略
        when (user.realNameInfo.classify) {
            RealNameInfo.USER_TYPE_UNKNOWN -> {
                authenticator.doAuth(activityReference.get()!!)
            }
            RealNameInfo.USER_TYPE_ADULT -> {
                FcmLog.d("Current user is adult.")
                sendFcmPassEvent()
            }
            RealNameInfo.USER_TYPE_JUVENILE -> {
                FcmLog.d("Current user is juvenile.")
                fcmPolicyManager.launchFcmPolicy(contextReference.get()!!)
            }
        }
    }

    fun destroy() {
        FcmRepository.cancelAll()
        // userOffline still needs the context, so it runs before the references are cleared; with
        // callback nulled, a later exit action does nothing.
        fcmPolicyManager.userOffline(contextReference.get()!!)
        callback = null
        contextReference.clear()
        activityReference.clear()
    }

    /**
     * With unfinished = true the existing pi is kept; in both cases the whole user record is then
     * persisted.
     */
    internal fun updateUser(name: String, num: String, pi: String, unfinished: Boolean = false) {
        user.realNameInfo.name = name
        user.realNameInfo.idNum = num
        if (!unfinished) user.realNameInfo.pi = pi
        user.realNameInfo.unfinished = unfinished
        AccDataCenter.updateUserInfo(contextReference.get()!!, user)
    }

    /**
     * Changes only the in-memory user; AccDataCenter is not written here.
     */
    internal fun resetUserRealNameInfo() {
        user.realNameInfo.name = ""
        user.realNameInfo.idNum = ""
        user.realNameInfo.pi = ""
        user.realNameInfo.unfinished = false
    }

    /**
     * 获取当前用户，未登录时生成新用户并保存
     */
    private fun getUser(): User {
        // Returns the stored user if one exists; otherwise a new User with a generated id is saved
        // as current and returned.
        var user = AccDataCenter.getCurrentUser(contextReference.get()!!)
        if (user != null) {
            FcmLog.d("User already login.")
        } else {
            FcmLog.d("User not login.")
            val userId = FcmUtils.generateUserId(contextReference.get()!!, debuggable)
            user = User(userId)
            AccDataCenter.saveCurrentUser(contextReference.get()!!, user)
        }
        return user
    }

    internal fun onAction(action: Int, params: Any? = null) {
        when (action) {
            // ACTION_EXIT (1000) comes from this object's own dialogs, and AUTH_EXIT comes from
            // Authenticator; both just forward to the callback, if one is set.
            ACTION_EXIT, Authenticator.AUTH_EXIT -> callback?.onFcmEffect()
            // A server error while querying restarts the full authentication rather than retrying
            // only the query.
            Authenticator.AUTH_QUERY_SERVER_ERROR -> authenticator.doAuth(activityReference.get()!!)
            FcmPolicyManager.FCM_POLICY_HTTP_ERROR -> showHttpErrorDialog()
            Authenticator.AUTH_SUCCESS, Authenticator.AUTH_QUERY_SUCCESS -> {
                // 认证成功后未成年人启动防沉迷策略，成人直接放行
                Toast.makeText(contextReference.get()!!, R.string.fcm_auth_success_toast, Toast.LENGTH_SHORT).show()
                // If classify is still unknown after success, neither branch runs and the flow
                // stops here.
                when {
                    user.realNameInfo.classify == RealNameInfo.USER_TYPE_JUVENILE -> {
                        fcmPolicyManager.launchFcmPolicy(contextReference.get()!!)
                    }
                    user.realNameInfo.classify == RealNameInfo.USER_TYPE_ADULT -> {
                        sendFcmPassEvent()
                    }
                }
            }
            Authenticator.AUTH_IN_PROGRESS, Authenticator.AUTH_QUERY_IN_PROGRESS -> {
                // The delayed re-query reports back through onAction, so polling repeats until a
                // code other than the two in-progress ones arrives.
                authenticator.queryAuthResultDelay(activityReference.get()!!)
            }
            FcmPolicyManager.FCM_POLICY_TRIGGER -> {
                // The dialog is shown on the activity's UI thread; if the activity has been
                // collected, nothing is shown.
                activityReference.get()?.runOnUiThread {
                    showOfflineGuide()
                }
            }
        }
    }

    /**
     * 接口错误弹窗
     */
    private fun showHttpErrorDialog() {
        // The only button exits, so a failed policy fetch always ends the session once the user
        // dismisses it.
        CustomDialog.newInstance()
            .setContent(R.string.fcm_policy_get_failed)
            .setPositiveButton(R.string.fcm_ok, object : CustomDialog.OnButtonClickListener {
                override fun onClick(dialogFragment: DialogFragment, view: View) {
                    onAction(ACTION_EXIT)
                }
            }).show(activityReference.get()!!)
    }

    /**
     * 宵禁警告弹窗
     */
    private fun showOfflineGuide() {
        CustomDialog.newInstance()
            .setContent(R.string.fcm_juvenile_night_policy)
            .setCountDown(6, object : CustomDialog.OnCountdownFinishListener {

                override fun onFinish(dialogFragment: DialogFragment) {
                    dialogFragment?.dismissAllowingStateLoss()
                    onAction(ACTION_EXIT)
                }
            })
            .setPositiveButton(R.string.fcm_exit_now, object : CustomDialog.OnButtonClickListener {

                override fun onClick(dialogFragment: DialogFragment, view: View) {
                    onAction(ACTION_EXIT)
                }
            })
            .show(activityReference.get()!!)
    }

    /**
     * 通知Unity，允许用户进入
     */
    internal fun sendFcmPassEvent() {
        // Sends the fixed type 8002 with the payload "fcm_pass" to the Unity side only.
        WJUtils.sendMessageToCppOnlyUnity(8002, "fcm_pass")
    }

    interface Callback {

        /**
         * Called for every exit action routed through onAction.
         */
        fun onFcmEffect()
    }
}
