/*
 * Hooks the anti-addiction flow and native-side messages into the host's module lifecycle. When
 * the activity is created, a delayed task configures AuthFcmSystem with the current activity and
 * an exit callback, then starts it. That callback and the logout confirmation both send
 * ACTION_VOID_CONFIRM_QUIT to native code and then finish all activities. fcmStarted is set inside
 * the delayed task and tells onActivityDestroy whether AuthFcmSystem needs tearing down. Native
 * code can also read the current user's level synchronously through onReceiveCppMessageAndReturn.
 */
package com.fenvabex.fcm

import android.app.DialogFragment
import android.content.Intent
import android.content.res.Configuration
import android.os.Handler
import android.view.View
import com.fenvabex.account.R
import com.fenvabex.fcm.data.AccDataCenter
import com.fenvabex.fcm.ui.CustomDialog
import com.fenvabex.fcm.utils.FcmLog
import com.fenvabex.modules.IModule
import com.fenvabex.modules.ModuleProvider
import com.fenvabex.utils.AppHelper
import wj.utils.WJUtils

/**
 * 防沉迷模块
 *
 * 此模块的任务如下：
 * 1. 防沉迷系统：延时启动防沉迷系统，并在系统要求时退出游戏。
 * 2. 登陆退出：处理退出登录消息，确认后移除当前用户并退出游戏。
 * 3. 等级查询：返回当前用户的游戏等级。
 */
class AuthFcmModule : IModule {

    /**
     * Created in onActivityCreate; onActivityDestroy also uses it to drop the pending start.
     */
    private lateinit var fcmHandler: Handler
    /**
     * Becomes true only when the delayed task actually runs, so a destroy within the first 3000 ms
     * skips AuthFcmSystem.destroy.
     */
    private var fcmStarted = false

    override fun onApplicationCreate() {}

    override fun onActivityCreate() {
        // 延时启动防沉迷系统
        fcmHandler = Handler()
        // Handler() with no Looper argument binds to the calling thread's looper, so the start
        // runs on that thread about 3000 ms later.
        fcmHandler.postDelayed({
            fcmStarted = true
            AuthFcmSystem.setHostActivity(ModuleProvider.get().activity)
                .setCallback(object : AuthFcmSystem.Callback {

                    override fun onFcmEffect() {
                        // Native code is told to quit before every activity is finished.
                        FcmLog.d("exit game")
                        WJUtils.sendMessageToCpp(WJUtils.ACTION_VOID_CONFIRM_QUIT, "")
                        AppHelper.finishAll()
                    }

                }).start()
        }, 3000)
    }

    override fun onActivityPause() {
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    }

    override fun onActivityResume() {
    }

    override fun onRestart() {
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
    }

    override fun onNewIntent(intent: Intent?) {
    }

    override fun onActivityDestroy() {
        // Needs onActivityCreate to have run, because fcmHandler is lateinit. Pending posts are
        // removed first; AuthFcmSystem is torn down only if the delayed start ran.
        fcmHandler.removeCallbacksAndMessages(null)
        if (fcmStarted) AuthFcmSystem.destroy()
        fcmStarted = false
    }

    override fun onTerminate() {
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
    }

    override fun onReceiveCppMessage(type: Int, payload: String) {
        when (type) {
            // 退出登录
            116 -> {

                CustomDialog.newInstance().setContent(R.string.logout_confirmation)
                    .setPositiveButton(
                        R.string.logout_sure,
                        object : CustomDialog.OnButtonClickListener {
                            override fun onClick(dialogFragment: DialogFragment, view: View) {
                                // The stored current user is removed before quitting, so on the
                                // next launch AuthFcmSystem.getUser finds none and creates a new
                                // user.
                                AccDataCenter.removeCurrentUser(ModuleProvider.get().application)
                                WJUtils.sendMessageToCpp(WJUtils.ACTION_VOID_CONFIRM_QUIT, "")
                                AppHelper.finishAll()
                                FcmLog.d("User logout finish.")
                            }
                        }).setNegativeButton(R.string.logout_cancel).show(ModuleProvider.get().activity)
            }
        }
    }

    override fun onReceiveCppMessageAndReturn(type: Int, payload: String): String? {
        when (type) {
            // 查询当前用户等级
            WJUtils._ACTION_RETSTR_USER_INFO -> {
                // Falls back to "0" when there is no current user, gameInfo is null, or level is
                // null; for example, a user whose gameInfo is null yields "0".
                return AccDataCenter.getCurrentUser(ModuleProvider.get().application)?.let {
                    it.gameInfo?.level?.toString()
                } ?: "0"
            }
        }
        // Any other type is not handled here and yields null.
        return null
    }
}
